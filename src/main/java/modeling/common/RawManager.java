/*
 * Generates Java source text for activity classes from schema DataSets, compiles it in memory with
 * the platform Java compiler and returns the class bytes. CreateAssy and CheckCode assemble a
 * class header, table fields and one method per command, then hand the text to compileSrc, which
 * relies on the home path and classpath fixed by the constructor. A static family of
 * Make_*_Function methods appends per-command methods to caller-owned buffers, each returning the
 * next command's number and recording commands without a successor in a second buffer. Other
 * static helpers map column schemas to descriptor tables and back, and assemble SQL text with
 * named parameters.
 */
package modeling.common;

import common.DotNetSpliter;

import dataset.DataColumn;
import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import dataset.converter.DotNetXmlDataSetConverter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

/**
 * An instance holds only the two path strings set in its constructor and compileSrc never changes
 * them, so one instance can compile any number of sources in turn; the static helpers need no
 * instance at all.
 */
public class RawManager {
	
	/**
	 * Home directory with forward slashes and no trailing slash, for example "C:/app"; compileSrc
	 * builds the nominal source file name from it.
	 */
	private String homePath;
	/**
	 * The three server jars joined by the platform path separator; compileSrc appends the caller's
	 * extra path after one more separator.
	 */
	private String classpath;
	
	public RawManager() throws Exception {
		// The property has to be set, since trim is called on the value directly; only an empty or
		// all-blank value reaches the explicit check below.
		String bizactorHome = System.getProperty("BIZACTOR_HOME").trim();
		String pathSep = System.getProperty("path.separator");

		if (bizactorHome.length() == 0) throw new Exception("Invalid BIZACTOR_HOME");
			
		// Normalising separators first lets one trailing-slash test cover both styles: "C:\app\"
		// becomes "C:/app/" and then "C:/app".
		bizactorHome = bizactorHome.replace('\\', '/');
		if (bizactorHome.endsWith("/")) bizactorHome = bizactorHome.substring(0, bizactorHome.length()-1);
		
		this.homePath = bizactorHome;
		StringBuilder sb = new StringBuilder();
		// With home "/opt/x" on a system whose separator is ':', this yields
		// "/opt/x/Server/bizactor.server.jar:/opt/x/Server/bizactor.dataset.jar:/opt/x/Server/bizactor.exception.jar";
		// the last entry gets no separator so compileSrc can add its own.
		sb.append(bizactorHome).append("/Server/bizactor.server.jar").append(pathSep);
		sb.append(bizactorHome).append("/Server/bizactor.dataset.jar").append(pathSep);
		sb.append(bizactorHome).append("/Server/bizactor.exception.jar");
		this.classpath = sb.toString(); 
	}

	
	/**
	 * Compiles one source string without touching disk and returns the bytes the file manager
	 * wrapper captured under fileName, which must therefore equal the public class name inside
	 * source. A failed compilation throws an Exception whose message is the compiler log followed
	 * by every diagnostic, which is what CheckCode hands back as its validation text.
	 */
	public byte[] compileSrc(String source, String fileName, String path) throws Exception {
		// The name homePath/fileName.java is used both as the -sourcepath option and as the name
		// of the in-memory compilation unit; the text compiled comes from source.
		String srcFileName = homePath + "/" + fileName + ".java";
		String class_path = classpath;
		// A null path leaves the base classpath unchanged; any other value, even an empty one, is
		// appended after a separator.
		if (path != null) class_path += System.getProperty("path.separator") + path;
		
		JavaCompiler compiler = null;
		StringWriter sw = null;
		PrintWriter compilerLog = null;
		StandardJavaFileManager stdFileManager = null;
		BizFowJavaFileManager bjfm = null;
		
		try {
			sw = new StringWriter();
			// The PrintWriter flushes automatically into the StringWriter, so whatever the
			// compiler prints is already in sw when the failure message is built.
			compilerLog = new PrintWriter(sw, true);
			
			List<String> options = new ArrayList<String>();
			options.add("-sourcepath");
			options.add(srcFileName);
			options.add("-classpath");	
			options.add(class_path);
			
			// This needs a runtime that ships the compiler; on one without it the call returns
			// null and the next line fails.
			compiler = ToolProvider.getSystemJavaCompiler();
			stdFileManager = compiler.getStandardFileManager(null, null, null);
			// Class files go through this wrapper rather than the standard manager, which is how
			// the compiled bytes are read back from getClassBytes after the task runs.
			bjfm = new BizFowJavaFileManager(stdFileManager);
			
			List<JavaFileObject> compilationUnits = new ArrayList<JavaFileObject>(1);
			compilationUnits.add(bjfm.makeStringSource(srcFileName, source));
			DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
			// No annotation processing classes are named, and exactly one unit is compiled; call
			// returns false when any error occurred, while warnings alone still count as success.
			boolean ok = compiler.getTask(compilerLog, bjfm, diagnostics, options, null, compilationUnits).call();
			
			if (ok==false) {
				// Diagnostics are printed after any text the compiler already wrote, so the thrown
				// message holds both in that order.
				for(Diagnostic<?> d : diagnostics.getDiagnostics() ) {
					compilerLog.println(d);
				}
				throw new Exception(sw.toString());
			}
			
			// The lookup uses the bare fileName as key, so when the source declares a different
			// class name no entry matches that name.
			return bjfm.getClassBytes().get(fileName);
		} finally {
			// Runs on success and failure alike; the writers are closed before the file managers,
			// and each null check covers a failure part way through setup.
			if (compilerLog != null) { compilerLog.close(); compilerLog = null; }
			if (sw != null)  { sw.close(); sw = null; }
			if (bjfm != null) { bjfm.close(); bjfm = null;  }
			if (stdFileManager != null) { stdFileManager.close(); stdFileManager = null; }
		}
	}
	
	/**
	 * Builds and compiles the activity named by the first SYS_BM_ACT row. The header string is
	 * passed on as buildActionSource's third argument and lands verbatim before the generated
	 * imports, while path only extends the classpath.
	 */
	public byte[] CreateAssy(DataSet schemaDS, String path, String header) throws Exception {
		String actID = schemaDS.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID");	
		// Passing null as the activity ID makes buildActionSource fall back to the same first row,
		// so the class name used for compiling and the class declared in the source agree.
		String source = buildActionSource(schemaDS, null, header);
		return compileSrc(source, actID, path);
	}
	
	/**
	 * Builds the full source for one activity: it finds the activity row, decodes its SBA_DATA
	 * into a working DataSet, folds this activity's SYS_BM_ACT, SYS_BM_CMD and SYS_BM_NXT rows
	 * into it, and then emits the header followed by one method per command row. The third
	 * parameter is the text placed before the imports, not a classpath.
	 */
	private String buildActionSource(DataSet schemaDS, String actID, String path) throws Exception {
		// A null or empty ID selects the first SYS_BM_ACT row, matching the choice CreateAssy
		// makes for the class name.
		if (actID == null || actID.length()==0) 
			actID = schemaDS.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID");
		
		DataRow actRow = null;
		// IDs are compared ignoring case and the first matching row wins, so a later duplicate row
		// is not used for SBA_DATA, SBA_LANG or SBA_INDX.
		for (int i = 0; i < schemaDS.getTable("SYS_BM_ACT").getRowCount(); i++) {
			if (schemaDS.getTable("SYS_BM_ACT").getRow(i).getString("SBA_ID").equalsIgnoreCase(actID)) {
				actRow = schemaDS.getTable("SYS_BM_ACT").getRow(i);
				break;
			}
		}
		// The assert only acts when assertions are enabled; otherwise an unmatched ID fails on the
		// next line when the null row is read.
		assert(actRow!=null);
		// SBA_DATA holds the activity's table set as XML; every table in it other than the three
		// SYS_BM tables later becomes a field of the generated class.
		DataSet actSet = DotNetXmlDataSetConverter.convertToDataSet(actRow.getString("SBA_DATA"));
		
		
		// All rows with this activity's ID are collected, duplicates included, so rows belonging
		// to other activities never reach the working set.
		ArrayList<DataRow> reserved_actRows = new ArrayList<DataRow>();
		ArrayList<DataRow> reserved_cmdRows = new ArrayList<DataRow>();
		ArrayList<DataRow> reserved_nxtRows = new ArrayList<DataRow>();
		
		for (int i = 0; i < schemaDS.getTable("SYS_BM_ACT").getRowCount(); i++) {
			DataRow row = schemaDS.getTable("SYS_BM_ACT").getRow(i);
			if (row.getString("SBA_ID").equalsIgnoreCase(actID)) reserved_actRows.add(row);
		}
		for (int i = 0; i < schemaDS.getTable("SYS_BM_CMD").getRowCount(); i++) {
			DataRow row = schemaDS.getTable("SYS_BM_CMD").getRow(i);
			if (row.getString("SBA_ID").equalsIgnoreCase(actID)) reserved_cmdRows.add(row);
		}
		for (int i = 0; i < schemaDS.getTable("SYS_BM_NXT").getRowCount(); i++) {
			DataRow row = schemaDS.getTable("SYS_BM_NXT").getRow(i);
			if (row.getString("SBA_ID").equalsIgnoreCase(actID)) reserved_nxtRows.add(row);
		}

		
		// Each schema table is cloned, given only the selected rows through merge, and the clone
		// is merged into actSet, so command and next-step lookups below see this activity's rows
		// alone.
		DataTable actTable = schemaDS.getTable("SYS_BM_ACT").cloneDataTable();
		DataTable cmdTable = schemaDS.getTable("SYS_BM_CMD").cloneDataTable();
		DataTable nxtTable = schemaDS.getTable("SYS_BM_NXT").cloneDataTable();
		actTable.merge(reserved_actRows, schemaDS.getTable("SYS_BM_ACT"));
		cmdTable.merge(reserved_cmdRows, schemaDS.getTable("SYS_BM_CMD"));
		nxtTable.merge(reserved_nxtRows, schemaDS.getTable("SYS_BM_NXT"));
		actSet.merge(actTable);
		actSet.merge(cmdTable);
		actSet.merge(nxtTable);
		
		StringBuilder buf = new StringBuilder();

	
		// SBA_LANG decides whether the method builders emit anything: each writes code only for
		// "JAVA" in any case, so another language yields a class with the header and nothing more.
		String lang = actRow.getString("SBA_LANG");
		String INTfieldlist = "";
		// SBA_INDX is a comma list of int field names; a null value becomes empty, which adds no
		// int fields.
		if (actRow.getString("SBA_INDX") != null) INTfieldlist = actRow.getString("SBA_INDX");
		
		buf.append(buildClassHeader(actID, INTfieldlist, actSet, path));

		// Commands are emitted in the row order of actSet's SYS_BM_CMD, each as a method named
		// actID_SBC_NUM; a non-numeric SBC_NUM makes Integer.parseInt throw and stops the build.
		for (int i = 0; i < actSet.getTable("SYS_BM_CMD").getRowCount(); i++) {
			String cmdType = actSet.getTable("SYS_BM_CMD").getRow(i).getString("SBC_TYPE");
			int cmdNum = Integer.parseInt(actSet.getTable("SYS_BM_CMD").getRow(i).getString("SBC_NUM"));
			// Null SBC_RAW or SBC_INDX become empty strings, so the builders never append the text
			// "null".
			String cmdRaw = actSet.getTable("SYS_BM_CMD").getRow(i).getString("SBC_RAW") == null ? "" : actSet.getTable("SYS_BM_CMD").getRow(i).getString("SBC_RAW");
			String indxRaw = actSet.getTable("SYS_BM_CMD").getRow(i).getString("SBC_INDX") == null ? "" : actSet.getTable("SYS_BM_CMD").getRow(i).getString("SBC_INDX"); 
			
			// Command types are matched ignoring case; a type outside these five still adds the
			// blank line below but no method.
			if (cmdType.equalsIgnoreCase("LOOP")) {
				buf.append(buildLoopMethod(actID, cmdNum, cmdRaw, lang, indxRaw));
			} else if (cmdType.equalsIgnoreCase("TRFS")) {
				buf.append(buildTransferMethod(actID, cmdNum, cmdRaw, lang));				
			} else if (cmdType.equalsIgnoreCase("USCR")) {
				buf.append(buildScriptMethod(actID, cmdNum, cmdRaw, lang));
			} else if (cmdType.equalsIgnoreCase("SWCH")) {
				buf.append(buildSwitchMethod(actID, cmdNum, cmdRaw, lang, actSet));
			} else if (cmdType.equalsIgnoreCase("EXPR")) {
				buf.append(buildExprMethod(actID, cmdNum, cmdRaw, lang));
			}
			buf.append("\n");
		}
		// Closes the class body opened by the header; every command method sits between the two.
		buf.append("}\n");

		return buf.toString();
	}
	
	
	/**
	 * Writes everything the generated class holds before its command methods: optional prefix
	 * text, fixed imports, the class named actID, shared public fields, one field per data table,
	 * an empty constructor, InitIndx, and helper methods that command code can call. The host is
	 * expected to set refDS before calling InitIndx, because InitIndx reads tables from it.
	 */
	private String buildClassHeader(String actID, String INTfieldlist, DataSet actSet, String path) {
		StringBuilder buf = new StringBuilder();
			
		// The prefix is appended with no line break added, so a package line passed here must end
		// with its own newline.
		if (path != null) {
			buf.append(path);
		}
		
		buf.append("import java.io.File;\n");
		buf.append("import java.io.FileWriter;\n");
		buf.append("import java.lang.reflect.Method;\n");
		buf.append("import java.sql.Connection;\n");
		buf.append("import java.text.SimpleDateFormat;\n");
		buf.append("import java.util.ArrayList;\n");
		buf.append("import java.util.HashMap;\n");
		buf.append("\n");
		buf.append("import running.common.BizActorInfo;\n");
		buf.append("import running.common.RunningServerStatus;\n");
		buf.append("import running.common.ServerType;\n");
		buf.append("import running.exception.RunningServerScriptException;\n");
		buf.append("import dataset.DataColumn;\n");
		buf.append("import dataset.DataRow;\n");
		buf.append("import dataset.DataSet;\n");
		buf.append("import dataset.DataTable;\n");
		buf.append("import dataset.MissingSchemaAction;\n");
		buf.append("import dataset.converter.DotNetXmlDataSetConverter;\n");
		buf.append("\n");
		buf.append("public class ").append(actID).append("\n");
		buf.append("{\n");
		// None of these fields is set by the generated constructor: refDS is read by InitIndx,
		// AddRowToSet and the debug helpers, runningServerStatus by the batch and ExecuteService
		// methods, bizactorInfo by LogPrint and BizActorSetInfo, connectionHM by the batch
		// methods, while intlHM and intlDS are filled by DynaCallSvcInfo.
		buf.append("    public DataSet refDS = null;\n");
		buf.append("    public int RsltNum = 0;\n");
		buf.append("    public String RsltMsg = null;\n");
		buf.append("    public RunningServerStatus runningServerStatus = null;\n");
		buf.append("    public BizActorInfo bizactorInfo = null;\n");
		buf.append("    public HashMap<String, Connection> connectionHM = null;\n");
		buf.append("    public HashMap<String, DataSet> intlHM = null;\n");
		buf.append("    public DataSet intlDS = null;\n");
		// Table and int field declarations come from declareTables, which must skip the same
		// tables as assignTables so every assignment in InitIndx has a declared target.
		buf.append(declareTables(INTfieldlist, actSet));
		buf.append("\n");
		buf.append("    public ").append(actID).append("() { }\n");
		buf.append("\n");
		// InitIndx binds the table fields to refDS and resets the int fields to zero, so calling
		// it again after refDS changes re-points every field.
		buf.append("    public void InitIndx() throws Exception\n");
		buf.append("    {\n");
		buf.append(assignTables(INTfieldlist, actSet));
		buf.append("    }\n");
		buf.append("\n");
		buf.append("    public DataRow AddRowToSet(String setname) throws Exception\n");
		buf.append("    {\n");
		buf.append("        return refDS.getTable(setname).addRow();\n");
		buf.append("    }\n");
		buf.append("\n");
		// The BIZACTOR_EXEC_DEBUG table with its single MESSAGE column is created on first use,
		// and each call adds one row to it.
		buf.append("    public void DebugPrint(String message) throws Exception\n");
		buf.append("    {\n");
		buf.append("        if (!refDS.isExistTable(\"BIZACTOR_EXEC_DEBUG\"))\n");
		buf.append("        {\n");
		buf.append("            DataTable dt = new DataTable(\"BIZACTOR_EXEC_DEBUG\");\n");
		buf.append("            dt.addColumn(\"MESSAGE\");\n");
		buf.append("            refDS.addTable(dt);\n");
		buf.append("        }\n");
		buf.append("        refDS.getTable(\"BIZACTOR_EXEC_DEBUG\").addRow().setString(\"MESSAGE\", message);\n");
		buf.append("    }\n");
		buf.append("\n");
		// LogPrint returns at once when the log path is null or empty and swallows every write
		// error, so logging never interrupts the command that called it; each line is appended,
		// not overwritten.
		buf.append("    public void LogPrint(String message)\n");
		buf.append("    {\n");
		buf.append("        if (bizactorInfo.getJJobsLogPath() == null || bizactorInfo.getJJobsLogPath().length() < 1)\n");
		buf.append("            return;\n");
		buf.append("        File f = f = new File(bizactorInfo.getJJobsLogPath());\n");
		buf.append("        FileWriter fw = null;\n");
		buf.append("        try\n");
		buf.append("        {\n");
		buf.append("            fw = new FileWriter(f, true);\n");
		// Each log line is the current time in pattern "yyyy-MM-dd HH:mm:ss.SSS : " followed by
		// the message and a newline.
		buf.append("            fw.write(new SimpleDateFormat(\"yyyy-MM-dd HH:mm:ss.SSS : \").format(System.currentTimeMillis()) + message + \"\\n\");\n");
		buf.append("            fw.flush();\n");
		buf.append("            fw.close();\n");
		buf.append("        }\n");
		buf.append("        catch (Exception ex)\n");
		buf.append("        {\n");
		buf.append("        }\n");
		buf.append("        finally\n");
		buf.append("        {\n");
		buf.append("            try\n");
		buf.append("            {\n");
		buf.append("                if (fw != null)\n");
		buf.append("                    fw.close();\n");
		buf.append("            }\n");
		buf.append("            catch (Exception e)\n");
		buf.append("            {\n");
		buf.append("            }\n");
		buf.append("        }\n");
		buf.append("    }\n");
		buf.append("\n");
		// BatchCommit commits every non-null connection, adds a debug row when running under the
		// test server type, then closes and removes the connections whose key begins with
		// __#BIZA_MULTITHREAD#__; an empty or null map does nothing.
		buf.append("    public void BatchCommit() throws Exception\n");
		buf.append("    {\n");		
		buf.append("        if (connectionHM != null && !connectionHM.isEmpty())\n");
		buf.append("        {\n");
		buf.append("            for (String key : connectionHM.keySet())\n");
		buf.append("            {\n");
		// This fragment carries no newline, so the if and its statement share one generated line;
		// the Java compiler accepts that.
		buf.append("                if (connectionHM.get(key) != null)");
		buf.append("                    connectionHM.get(key).commit();\n");
		buf.append("            }\n");
		buf.append("            if (this.runningServerStatus.ServerType == ServerType.TestSyncServer)\n");
		buf.append("            {\n");
		buf.append("                if (refDS.isExistTable(\"BIZACTOR_EXEC_DEBUG\") == false)\n");
		buf.append("                {\n");
		buf.append("                    DataTable dt = new DataTable(\"BIZACTOR_EXEC_DEBUG\");\n");
		buf.append("                    dt.addColumn(\"MESSAGE\");\n");
		buf.append("                    refDS.addTable(dt);\n");
		buf.append("                }\n");
		buf.append("                refDS.getTable(\"BIZACTOR_EXEC_DEBUG\").addRow().setString(\"MESSAGE\", \"Batch Commit was processed.\");\n");
		buf.append("            }\n");
		// Keys are gathered first and removed in a later loop, since removing from the HashMap
		// while iterating its keySet would throw ConcurrentModificationException.
		buf.append("            ArrayList<String> removeList = new ArrayList<String>();");
		buf.append("            for (String key : connectionHM.keySet())\n");
		buf.append("            {\n");
		buf.append("                if (key.startsWith(\"__#BIZA_MULTITHREAD#__\") == true)\n");
		buf.append("                {\n");
		buf.append("                    if (connectionHM.get(key) != null)");
		buf.append("                        connectionHM.get(key).close();\n");
		buf.append("                    removeList.add(key);\n");
		buf.append("                }\n");
		buf.append("            }\n");
		buf.append("            for (String key : removeList)\n");
		buf.append("            {\n");
		buf.append("                connectionHM.remove(key);\n");		
		buf.append("            }\n");
		buf.append("        }\n");
		buf.append("    }\n");
		buf.append("\n");
		// Mirrors BatchCommit with rollback and its own debug message, then releases the same
		// prefixed connections the same way.
		buf.append("    public void BatchRollback() throws Exception\n");
		buf.append("    {\n");
		buf.append("        if (connectionHM != null && !connectionHM.isEmpty())\n");
		buf.append("        {\n");
		buf.append("            for (String key : connectionHM.keySet())\n");
		buf.append("            {\n");
		buf.append("                if (connectionHM.get(key) != null)");
		buf.append("                    connectionHM.get(key).rollback();\n");
		buf.append("            }\n");
		buf.append("            if (this.runningServerStatus.ServerType == ServerType.TestSyncServer)\n");
		buf.append("            {\n");
		buf.append("                if (!refDS.isExistTable(\"BIZACTOR_EXEC_DEBUG\"))\n");
		buf.append("                {\n");
		buf.append("                    DataTable dt = new DataTable(\"BIZACTOR_EXEC_DEBUG\");\n");
		buf.append("                    dt.addColumn(\"MESSAGE\");\n");
		buf.append("                    refDS.addTable(dt);\n");
		buf.append("                }\n");
		buf.append("                refDS.getTable(\"BIZACTOR_EXEC_DEBUG\").addRow().setString(\"MESSAGE\", \"Batch Rollback was processed.\");\n");
		buf.append("            }\n");
		buf.append("            ArrayList<String> removeList = new ArrayList<String>();");
		buf.append("            for (String key : connectionHM.keySet())\n");
		buf.append("            {\n");
		buf.append("                if (key.startsWith(\"__#BIZA_MULTITHREAD#__\") == true)\n");
		buf.append("                {\n");
		buf.append("                    if (connectionHM.get(key) != null)");
		buf.append("                        connectionHM.get(key).close();\n");
		buf.append("                    removeList.add(key);\n");
		buf.append("                }\n");
		buf.append("            }\n");
		buf.append("            for (String key : removeList)\n");
		buf.append("            {\n");
		buf.append("                connectionHM.remove(key);\n");
		buf.append("            }\n");
		buf.append("        }\n");
		buf.append("    }\n");
		buf.append("\n");
		// Throws a script exception instead of silently dropping the value when bizactorInfo has
		// not been set.
		buf.append("    public void BizActorSetInfo(String key, String value) throws Exception\n");
		buf.append("    {\n");
		buf.append("        if (bizactorInfo != null)\n");
		buf.append("            bizactorInfo.setInfo(key, value);\n");
		buf.append("        else\n");
		buf.append("            throw new RunningServerScriptException(\"BizAcorInfo is Null.\");\n");
		buf.append("    }\n");
		buf.append("\n");
		// Starts a dynamic internal call: it creates intlHM on first use, rejects a key already
		// present, stores a fresh DataSet under the key in intlHM and intlDS, and describes the
		// call in one BIZACTOR_INTL_CALL row with SBC_TYPE "INTL". The other DynaCall helpers look
		// the set up by the same key, so this must run first.
		buf.append("    public void DynaCallSvcInfo(String dynamicKey, String actID, String inDTName, String outDTName) throws Exception\n");
		buf.append("    {\n");
		buf.append("        if (intlHM == null)\n");
		buf.append("            intlHM = new HashMap<String, DataSet>();\n");
		buf.append("        if (intlHM.containsKey(dynamicKey) == true)\n");
		buf.append("            throw new RunningServerScriptException(\"Key duplicated.\");\n");
		buf.append("        intlDS = new DataSet();\n");
		buf.append("        intlHM.put(dynamicKey, intlDS);\n");
		buf.append("        intlDS.addTable(\"BIZACTOR_INTL_CALL\");\n");
		buf.append("        intlDS.getTable(\"BIZACTOR_INTL_CALL\").addColumn(\"SBC_MTHD\");\n");
		buf.append("        intlDS.getTable(\"BIZACTOR_INTL_CALL\").addColumn(\"SBC_RQST\");\n");
		buf.append("        intlDS.getTable(\"BIZACTOR_INTL_CALL\").addColumn(\"SBC_RSLT\");\n");
		buf.append("        intlDS.getTable(\"BIZACTOR_INTL_CALL\").addColumn(\"SBC_TYPE\");\n");
		buf.append("        intlDS.getTable(\"BIZACTOR_INTL_CALL\").addColumn(\"SBC_NUM\");\n");
		buf.append("        intlDS.getTable(\"BIZACTOR_INTL_CALL\").addColumn(\"SBC_PRE\");\n");
		buf.append("        intlDS.getTable(\"BIZACTOR_INTL_CALL\").addColumn(\"INTL_KEY\");\n");
		buf.append("        DataRow dr = intlDS.getTable(\"BIZACTOR_INTL_CALL\").addRow();\n");
		buf.append("        dr.setString(\"SBC_MTHD\", actID);\n");
		buf.append("        dr.setString(\"SBC_RQST\", inDTName);\n");
		buf.append("        dr.setString(\"SBC_RSLT\", outDTName);\n");
		buf.append("        dr.setString(\"SBC_TYPE\", \"INTL\");\n");
		buf.append("        dr.setString(\"INTL_KEY\", dynamicKey);\n");
		buf.append("    }\n");
		buf.append("\n");
		// An unregistered key makes HashMap.get return null and the merge call fails with a
		// NullPointerException.
		buf.append("    public void DynaCallAddDSetFromXML(String dynamicKey, String schemaXml) throws Exception\n");
		buf.append("    {\n");
		buf.append("        ((DataSet) intlHM.get(dynamicKey)).merge(DotNetXmlDataSetConverter.convertToDataSet(schemaXml));\n");
		buf.append("    }\n");
		buf.append("\n");
		// The descriptor table is removed before conversion, so the XML carries only the data
		// tables added for the call.
		buf.append("    public String DynaCallGetDSetToXML(String dynamicKey) throws Exception\n");
		buf.append("    {\n");
		buf.append("        ((DataSet) intlHM.get(dynamicKey)).removeTable(\"BIZACTOR_INTL_CALL\");\n");
		// No newline follows this fragment, so the method's closing brace sits on the same
		// generated line.
		buf.append("        return DotNetXmlDataSetConverter.convertFromDataSet(((DataSet) intlHM.get(dynamicKey)));");
		buf.append("    }\n");
		buf.append("\n");
		buf.append("    public void DynaCallAddTable(String dynamicKey, DataTable dataTable) throws Exception\n");
		buf.append("    {\n");
		buf.append("        ((DataSet) intlHM.get(dynamicKey)).addTable(dataTable);\n");
		buf.append("    }\n");
		buf.append("\n");
		buf.append("    public DataTable DynaCallGetTable(String dynamicKey, String tableName) throws Exception\n");
		buf.append("    {\n");
		buf.append("        return ((DataSet) intlHM.get(dynamicKey)).getTable(tableName);\n");
		buf.append("    }\n");
		buf.append("\n");
		// The six ThrowException overloads each forward their arguments to the
		// RunningServerScriptException constructor of the same shape, so command code can raise
		// script errors in one call.
		buf.append("    public void ThrowException(int number, String code, String[] args) throws Exception\n");
		buf.append("    {\n");
		buf.append("        throw new RunningServerScriptException(number, code, args);\n");
		buf.append("    }\n");
		buf.append("\n");
		buf.append("    public void ThrowException(int number, String code) throws Exception\n");
		buf.append("    {\n");
		buf.append("        throw new RunningServerScriptException(number, code);\n");
		buf.append("    }\n");
		buf.append("\n");
		buf.append("    public void ThrowException(int number, String[] args) throws Exception\n");
		buf.append("    {\n");
		buf.append("        throw new RunningServerScriptException(number, args);\n");
		buf.append("    }\n");
		buf.append("\n");
		buf.append("    public void ThrowException(int number) throws Exception\n");
		buf.append("    {\n");
		buf.append("        throw new RunningServerScriptException(number);\n");
		buf.append("    }\n");
		buf.append("\n");
		buf.append("    public void ThrowException(String code, String[] args) throws Exception\n");
		buf.append("    {\n");
		buf.append("        throw new RunningServerScriptException(code, args);\n");
		buf.append("    }\n");
		buf.append("\n");
		buf.append("    public void ThrowException(String code) throws Exception\n");
		buf.append("    {\n");
		buf.append("        throw new RunningServerScriptException(code);\n");
		buf.append("    }\n");
		buf.append("\n");
		// Runs another service by loading the server class by name, picking the test server class
		// when ServerType is TestSyncServer and the normal one otherwise, and invoking
		// ExecuteServiceForScript with this object's bizactorInfo and connectionHM. Exceptions
		// thrown by the target arrive wrapped in InvocationTargetException, as Method.invoke does.
		buf.append("    public DataSet ExecuteService(String actID2, DataSet inds, String indata, String outdata) throws Exception\n");
		buf.append("    {\n");
		buf.append("        DataSet outds = null;\n");
		buf.append("\n");
		buf.append("        if (this.runningServerStatus.ServerType == ServerType.TestSyncServer)\n");
		buf.append("        {\n");
		buf.append("            Class obj = Class.forName(\"running.server.TestSyncServer\");\n");
		buf.append("            Method m = obj.getMethod(\"ExecuteServiceForScript\", new Class[] { String.class, DataSet.class, String.class, String.class, BizActorInfo.class, HashMap.class });\n");
		buf.append("            outds = (DataSet)m.invoke(obj.newInstance(), new Object[] { actID2, inds, indata, outdata, bizactorInfo, connectionHM} );\n");
		buf.append("        }\n");
		buf.append("        else\n");
		buf.append("        {\n");
		buf.append("            Class obj = Class.forName(\"running.server.SyncServer\");\n");
		buf.append("            Method m = obj.getMethod(\"ExecuteServiceForScript\", new Class[] { String.class, DataSet.class, String.class, String.class, BizActorInfo.class, HashMap.class });\n");
		buf.append("            outds = (DataSet)m.invoke(obj.newInstance(), new Object[] { actID2, inds, indata, outdata, bizactorInfo, connectionHM} );\n");
		buf.append("        }\n");
		buf.append("\n");
		buf.append("        return outds;\n");
		buf.append("    }\n");
		return buf.toString();
	}
	
	/**
	 * Emits one private DataTable field per actSet table, named exactly as the table, except that
	 * the three SYS_BM tables are skipped and SYS_BM_SVS becomes the DataRow field SV. Table names
	 * must therefore be valid Java identifiers.
	 */
	private String declareTables(String INTfieldlist, DataSet actSet) {
		StringBuilder buf = new StringBuilder();
		
		
		for (int i = 0; i < actSet.getTableCount(); i++) {
			if (actSet.getTable(i).getName().equalsIgnoreCase("SYS_BM_ACT")
				|| actSet.getTable(i).getName().equalsIgnoreCase("SYS_BM_CMD")
				|| actSet.getTable(i).getName().equalsIgnoreCase("SYS_BM_NXT"))
				continue;
			else if (actSet.getTable(i).getName().equalsIgnoreCase("SYS_BM_SVS"))
				buf.append("    private DataRow SV;\n");
			else
				buf.append("    private DataTable ").append(actSet.getTable(i).getName()).append(";\n");
		}
		
		// Int names are used as split, untrimmed: "IDX,CNT" gives "public int IDX;" and "public
		// int CNT;"; a blank list adds none.
		if (INTfieldlist != null && INTfieldlist.trim().length()>0) {
			String[] arrIntFields = INTfieldlist.split(",");
			for (String fname : arrIntFields) buf.append("    public int ").append(fname).append(";").append("\n");
		}

		return buf.toString();
	}
	
	/**
	 * Writes the InitIndx body in the same table order and with the same skip rules as
	 * declareTables, so each declared field gets exactly one assignment.
	 */
	private String assignTables(String INTfieldlist, DataSet actSet) {
		StringBuilder buf = new StringBuilder();

		for (int i = 0; i < actSet.getTableCount(); i++) {
			if (actSet.getTable(i).getName().equalsIgnoreCase("SYS_BM_ACT")
					|| actSet.getTable(i).getName().equalsIgnoreCase("SYS_BM_CMD")
					|| actSet.getTable(i).getName().equalsIgnoreCase("SYS_BM_NXT"))
					continue;
			else if (actSet.getTable(i).getName().equalsIgnoreCase("SYS_BM_SVS")) {
				// SV ends up bound to row 0 of refDS's SYS_BM_SVS after the two addRow calls, so
				// the table may start empty.
				buf.append("        DataRow dr = refDS.getTable(\"SYS_BM_SVS\").addRow();\n");
				buf.append("        refDS.getTable(\"SYS_BM_SVS\").addRow(dr);\n");
				buf.append("        SV = refDS.getTable(\"").append(actSet.getTable(i).getName()).append("\").getRow(0);\n");
			} else {
				buf.append("        ").append(actSet.getTable(i).getName());
				buf.append(" = refDS.getTable(\"").append(actSet.getTable(i).getName()).append("\");\n");
			}
		}

		
		// Every int field is reset to 0 on each InitIndx call, using the same split as its
		// declaration.
		if (INTfieldlist != null && INTfieldlist.trim().length()>0) {
			String[] arrIntFields = INTfieldlist.split(",");			
			for (String fname : arrIntFields) buf.append("        ").append(fname).append(" = 0;").append("\n");
		}
		
		return buf.toString();
	}
	
	
	
	/**
	 * Builds a stateful loop test. indxRaw "init,step" gives code run on the first call and on
	 * later calls, and cmdRaw is the condition; while it holds the method returns 1, and when it
	 * fails it re-arms the First flag and returns 0. With indxRaw "i = 0,i++" and cmdRaw "i < 3",
	 * four calls return 1, 1, 1, 0, with i at 0, 1, 2, 3, and the next call starts again from i =
	 * 0.
	 */
	private String buildLoopMethod(String actID, int cmdNum, String cmdRaw, String lang, String indxRaw) {
		String fndCode = null, incCode = null;
		// Without a comma no init or step code is emitted; pieces after the second comma-separated
		// part are ignored.
		if (indxRaw != null && indxRaw.contains(",")) {
			fndCode = indxRaw.split(",")[0];
			incCode = indxRaw.split(",")[1];
		}

		StringBuilder buf = new StringBuilder();
		// The per-instance First flag is declared just above its method, so each loop command
		// keeps its own state.
		if (lang.equalsIgnoreCase("JAVA")) {
			buf.append("    private boolean ").append(actID).append("_").append(cmdNum).append("First = true;\n");
			buf.append("    public int ").append(actID).append("_").append(cmdNum).append("() throws Exception\n");
			buf.append("    {\n");
			buf.append("        if ( ").append(actID).append("_").append(cmdNum).append("First )\n");
			buf.append("        {\n");
			buf.append("            ").append(actID).append("_").append(cmdNum).append("First = false;\n");
			if (fndCode != null) buf.append("            ").append(fndCode).append(";\n");
			buf.append("        }\n");
			buf.append("        else\n");
			buf.append("        {\n");
			if (incCode != null) buf.append("            ").append(incCode).append(";\n");
			buf.append("        }\n");
			buf.append("        if ( ").append(cmdRaw).append(" )\n");
			buf.append("        {\n");
			buf.append("            return 1;\n");
			buf.append("        }\n");
			buf.append("        else\n");
			buf.append("        {\n");
			buf.append("            ").append(actID).append("_").append(cmdNum).append("First = true;\n");
			buf.append("            return 0;\n");
			buf.append("        }\n");
			buf.append("    }\n");
		}
		
		return buf.toString();
	}
	
	
	/**
	 * Wraps cmdRaw as a boolean condition on its own lines and maps true to 1 and false to 0; the
	 * raw text must be a complete expression.
	 */
	private String buildTransferMethod(String actID, int cmdNum, String cmdRaw, String lang) {
		StringBuilder buf = new StringBuilder();
		if (lang.equalsIgnoreCase("JAVA")) {
			buf.append("    public int ").append(actID).append("_").append(cmdNum).append("() throws Exception\n");
			buf.append("    {\n");
			buf.append("        if (\n").append(cmdRaw).append("\n)\n");
			buf.append("        {\n");
			buf.append("            return 1;\n");
			buf.append("        }\n");
			buf.append("        else\n");
			buf.append("        {\n");
			buf.append("            return 0;\n");
			buf.append("        }\n");
			buf.append("    }\n");
		}
		return buf.toString();
	}
	
	/**
	 * Places raw verbatim as the method body and returns 1 once it completes, so the script
	 * signals other outcomes only by throwing.
	 */
	private String buildScriptMethod(String actionID, int num, String raw, String lang) {
		StringBuilder sb = new StringBuilder();
		if (lang.equalsIgnoreCase("JAVA")) {
			sb.append("    public int ").append(actionID).append("_").append(num).append("() throws Exception\n");
			sb.append("    {\n");
			sb.append("        ").append(raw).append("\n");
			sb.append("        return 1;\n");
			sb.append("    }\n");
		}
		
		return sb.toString();
	}

	/**
	 * Output is identical to buildScriptMethod; EXPR and USCR commands differ only in how they are
	 * dispatched.
	 */
	private String buildExprMethod(String actionID, int num, String raw, String lang) {
		StringBuilder sb = new StringBuilder();
		if (lang.equalsIgnoreCase("JAVA")) {
			sb.append("    public int ").append(actionID).append("_").append(num).append("() throws Exception\n");
			sb.append("    {\n");
			sb.append("        ").append(raw).append("\n");
			sb.append("        return 1;\n");
			sb.append("    }\n");
		}
		
		return sb.toString();
	}

	/**
	 * Builds a multi-way branch from the SYS_BM_NXT rows whose SBC_NUM equals num: each row's
	 * SBN_CVAL becomes a test on raw that returns that row's SBN_CMIN, and a DEFAULT row supplies
	 * the final return. With raw "code", a row with cval "\"A\",\"B\"" and CMIN 2, and a DEFAULT
	 * row with CMIN 3, the method tests code.equals("A") || code.equals("B") to return 2 and
	 * otherwise returns 3.
	 */
	private String buildSwitchMethod(String actionID, int num, String raw, String lang, DataSet actSet) {
		StringBuilder sb = new StringBuilder();
		// When no DEFAULT row exists the method ends by throwing, so an unmatched value surfaces
		// as an exception instead of a number.
		String defaultString = "throw new Exception(\"Error : Default Path does not Exist!\");\r\n";
		
		ArrayList<DataRow> drlist = new ArrayList<DataRow>();
		for (int j = 0; j < actSet.getTable("SYS_BM_NXT").getRowCount(); j++) {
			DataRow row = actSet.getTable("SYS_BM_NXT").getRow(j);
			// Matching rows keep their table order, which is also the order the generated tests
			// run in.
			if (row.getInt("SBC_NUM") == num) {
				drlist.add(row);
			}
		}
		
		if (lang.equalsIgnoreCase("JAVA")) {
			sb.append("    public int ").append(actionID).append("_").append(num).append("() throws Exception\n");
			sb.append("    {\n");
			for (DataRow row : drlist) {
				String cval = row.getString("SBN_CVAL");
				int CMIN = row.getInt("SBN_CMIN");
				// A row is the default when its last dot-separated segment, quotes removed and
				// trimmed, equals DEFAULT in any case, so "X.DEFAULT" and "\"default\"" both
				// qualify; a later default row replaces an earlier one.
				if (cval.split("\\.")[cval.split("\\.").length - 1].replaceAll("\"", "").trim().equalsIgnoreCase("DEFAULT")) {
					defaultString = "        return " + CMIN + ";\n";					
				} else {	
					sb.append("        if ( ").append(buildCondition(raw, cval, lang)).append(" ) return ").append(CMIN).append(";\n");
				}
			}
			sb.append(defaultString);
			sb.append("    }\n");
		}
		
		return sb.toString();
	}
	
	/**
	 * Turns a case value into an OR of comparisons against cmdRaw. Without a dot the whole value
	 * is split on commas; with a dot only the second segment is. Quoted items become equals calls
	 * and others become ==, so cval "T.1,2" with raw "n" gives "n == 1 || n == 2".
	 */
	private String buildCondition(String cmdRaw, String cval, String lang) {
		String[] arrCval = cval.split("\\.");
		String[] arrComp = null;
		if (arrCval.length == 1) arrComp = cval.split(",");
		else arrComp = arrCval[1].split(",");
		
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < arrComp.length; i++) {
			if (lang.equalsIgnoreCase("JAVA")) {
				// Quote detection needs both a leading and a trailing double quote; anything else
				// is compared with ==.
				if (arrComp[i].startsWith("\"") && arrComp[i].endsWith("\"")) {
					sb.append(cmdRaw).append(".equals(").append(arrComp[i]).append(") ");
				} else {
					sb.append(cmdRaw).append(" == ").append(arrComp[i]);
				}
			}
			if (i != arrComp.length - 1) {
				if (lang.equalsIgnoreCase("JAVA")) sb.append(" || ");
			}
		}
		return sb.toString();
	}
	
	
	
	/**
	 * Checks one command in isolation by compiling a class around it and returns the compiler
	 * output, or an empty string when it compiles. The language is fixed to JAVA. path extends the
	 * classpath, while extendVarSetRaw becomes the text placed before the imports; the compiled
	 * bytes are discarded.
	 */
	public String CheckCode(
			String actID, int cmdNum, String cmdRaw, String cmdType, String[] SI_comps, String[] SI_comps_expr, String INTfieldList, String indxRaw, String[] refTables, String path, String extendVarSetRaw) {
		
		String lang = "JAVA";
		String validation = "";

		String source = buildCommandMethod(actID, cmdNum, cmdRaw, lang, cmdType, SI_comps, SI_comps_expr, INTfieldList, indxRaw, refTables, extendVarSetRaw);
		try {
			this.compileSrc(source, actID, path);
		} catch(Exception ex) {
			// Every exception, not only a compile failure, is reported through its message, so
			// setup problems also come back as validation text.
			validation = ex.getMessage();
		}
		return validation;
	}


	/**
	 * Same dispatch as buildActionSource but for a single command, taking the switch cases from
	 * arrays instead of SYS_BM_NXT rows.
	 */
	private String buildCommandMethod(String actID, int cmdNum, String cmdRaw, String lang, String cmdType, String[] SI_comps, String[] SI_comps_expr, String INTfieldlist, String indxRaw, String[] refTables, String extendVarSetRaw) {
		StringBuilder buf = new StringBuilder();
		
		buf.append(buildClassHeaderFromArray(actID, INTfieldlist, refTables, extendVarSetRaw));
				
		if (cmdType.equalsIgnoreCase("LOOP")) {
			buf.append(buildLoopMethod(actID, cmdNum, cmdRaw, lang, indxRaw));
		} else if (cmdType.equalsIgnoreCase("TRFS")) {
			buf.append(buildTransferMethod(actID, cmdNum, cmdRaw, lang));				
		} else if (cmdType.equalsIgnoreCase("USCR")) {
			buf.append(buildScriptMethod(actID, cmdNum, cmdRaw, lang));
		} else if (cmdType.equalsIgnoreCase("SWCH")) {
			buf.append(buildSwitchMethodFromArrays(actID, cmdNum, cmdRaw, lang, SI_comps, SI_comps_expr));
		} else if (cmdType.equalsIgnoreCase("EXPR")) {
			buf.append(buildExprMethod(actID, cmdNum, cmdRaw, lang));				
		}
	
		// This brace closes the class opened by buildClassHeaderFromArray.
		buf.append("}\n");

		return buf.toString();
	}
	
	
	/**
	 * Produces the same imports, shared fields and helper methods as buildClassHeader, so command
	 * code checked by CheckCode compiles against the same members; table fields come from the
	 * refTables names instead of a DataSet. The path parameter receives extendVarSetRaw and is
	 * emitted verbatim before the imports.
	 */
	private String buildClassHeaderFromArray(String actID, String INTfieldlist, String[] refTables, String path) {
		StringBuilder buf = new StringBuilder();
		
		if (path != null) {
			buf.append(path);
		}
		
		buf.append("import java.io.File;\n");
		buf.append("import java.io.FileWriter;\n");
		buf.append("import java.lang.reflect.Method;\n");
		buf.append("import java.sql.Connection;\n");
		buf.append("import java.text.SimpleDateFormat;\n");
		buf.append("import java.util.ArrayList;\n");
		buf.append("import java.util.HashMap;\n");
		buf.append("\n");
		buf.append("import running.common.BizActorInfo;\n");
		buf.append("import running.common.RunningServerStatus;\n");
		buf.append("import running.common.ServerType;\n");
		buf.append("import running.exception.RunningServerScriptException;\n");
		buf.append("import dataset.DataColumn;\n");
		buf.append("import dataset.DataRow;\n");
		buf.append("import dataset.DataSet;\n");
		buf.append("import dataset.DataTable;\n");
		buf.append("import dataset.MissingSchemaAction;\n");
		buf.append("import dataset.converter.DotNetXmlDataSetConverter;\n");
		buf.append("\n");
		buf.append("public class ").append(actID).append("\n");
		buf.append("{\n");
		buf.append("    public DataSet refDS = null;\n");
		buf.append("    public int RsltNum = 0;\n");
		buf.append("    public String RsltMsg = null;\n");
		buf.append("    public RunningServerStatus runningServerStatus = null;\n");
		buf.append("    public BizActorInfo bizactorInfo = null;\n");
		buf.append("    public HashMap<String, Connection> connectionHM = null;\n");
		buf.append("    public HashMap<String, DataSet> intlHM = null;\n");
		buf.append("    public DataSet intlDS = null;\n");
		// Declarations and InitIndx assignments both come from refTables, keeping the two lists in
		// step.
		buf.append(declareTablesFromArray(INTfieldlist, refTables));
		buf.append("\n");
		buf.append("    public ").append(actID).append("() { }\n");
		buf.append("\n");
		buf.append("    public void InitIndx() throws Exception\n");
		buf.append("    {\n");
		buf.append(assignTablesFromArray(INTfieldlist, refTables));
		buf.append("    }\n");
		buf.append("\n");
		buf.append("    public DataRow AddRowToSet(String setname) throws Exception\n");
		buf.append("    {\n");
		buf.append("        return refDS.getTable(setname).addRow();\n");
		buf.append("    }\n");
		buf.append("\n");
		buf.append("    public void DebugPrint(String message) throws Exception\n");
		buf.append("    {\n");
		buf.append("        if (!refDS.isExistTable(\"BIZACTOR_EXEC_DEBUG\"))\n");
		buf.append("        {\n");
		buf.append("            DataTable dt = new DataTable(\"BIZACTOR_EXEC_DEBUG\");\n");
		buf.append("            dt.addColumn(\"MESSAGE\");\n");
		buf.append("            refDS.addTable(dt);\n");
		buf.append("        }\n");
		buf.append("        refDS.getTable(\"BIZACTOR_EXEC_DEBUG\").addRow().setString(\"MESSAGE\", message);\n");
		buf.append("    }\n");
		buf.append("\n");
		buf.append("    public void LogPrint(String message)\n");
		buf.append("    {\n");
		buf.append("        if (bizactorInfo.getJJobsLogPath() == null || bizactorInfo.getJJobsLogPath().length() < 1)\n");
		buf.append("            return;\n");
		buf.append("        File f = f = new File(bizactorInfo.getJJobsLogPath());\n");
		buf.append("        FileWriter fw = null;\n");
		buf.append("        try\n");
		buf.append("        {\n");
		buf.append("            fw = new FileWriter(f, true);\n");
		buf.append("            fw.write(new SimpleDateFormat(\"yyyy-MM-dd HH:mm:ss.SSS : \").format(System.currentTimeMillis()) + message + \"\\n\");\n");
		buf.append("            fw.flush();\n");
		buf.append("            fw.close();\n");
		buf.append("        }\n");
		buf.append("        catch (Exception ex)\n");
		buf.append("        {\n");
		buf.append("        }\n");
		buf.append("        finally\n");
		buf.append("        {\n");
		buf.append("            try\n");
		buf.append("            {\n");
		buf.append("                if (fw != null)\n");
		buf.append("                    fw.close();\n");
		buf.append("            }\n");
		buf.append("            catch (Exception e)\n");
		buf.append("            {\n");
		buf.append("            }\n");
		buf.append("        }\n");
		buf.append("    }\n");
		buf.append("\n");
		buf.append("    public void BatchCommit() throws Exception\n");
		buf.append("    {\n");		
		buf.append("        if (connectionHM != null && !connectionHM.isEmpty())\n");
		buf.append("        {\n");
		buf.append("            for (String key : connectionHM.keySet())\n");
		buf.append("            {\n");
		buf.append("                if (connectionHM.get(key) != null)");
		buf.append("                    connectionHM.get(key).commit();\n");
		buf.append("            }\n");
		buf.append("            if (this.runningServerStatus.ServerType == ServerType.TestSyncServer)\n");
		buf.append("            {\n");
		buf.append("                if (refDS.isExistTable(\"BIZACTOR_EXEC_DEBUG\") == false)\n");
		buf.append("                {\n");
		buf.append("                    DataTable dt = new DataTable(\"BIZACTOR_EXEC_DEBUG\");\n");
		buf.append("                    dt.addColumn(\"MESSAGE\");\n");
		buf.append("                    refDS.addTable(dt);\n");
		buf.append("                }\n");
		buf.append("                refDS.getTable(\"BIZACTOR_EXEC_DEBUG\").addRow().setString(\"MESSAGE\", \"Batch Commit was processed.\");\n");
		buf.append("            }\n");
		buf.append("            ArrayList<String> removeList = new ArrayList<String>();");
		buf.append("            for (String key : connectionHM.keySet())\n");
		buf.append("            {\n");
		buf.append("                if (key.startsWith(\"__#BIZA_MULTITHREAD#__\") == true)\n");
		buf.append("                {\n");
		buf.append("                    if (connectionHM.get(key) != null)");
		buf.append("                        connectionHM.get(key).close();\n");
		buf.append("                    removeList.add(key);\n");
		buf.append("                }\n");
		buf.append("            }\n");
		buf.append("            for (String key : removeList)\n");
		buf.append("            {\n");
		buf.append("                connectionHM.remove(key);\n");		
		buf.append("            }\n");
		buf.append("        }\n");
		buf.append("    }\n");
		buf.append("\n");
		buf.append("    public void BatchRollback() throws Exception\n");
		buf.append("    {\n");
		buf.append("        if (connectionHM != null && !connectionHM.isEmpty())\n");
		buf.append("        {\n");
		buf.append("            for (String key : connectionHM.keySet())\n");
		buf.append("            {\n");
		buf.append("                if (connectionHM.get(key) != null)");
		buf.append("                    connectionHM.get(key).rollback();\n");
		buf.append("            }\n");
		buf.append("            if (this.runningServerStatus.ServerType == ServerType.TestSyncServer)\n");
		buf.append("            {\n");
		buf.append("                if (!refDS.isExistTable(\"BIZACTOR_EXEC_DEBUG\"))\n");
		buf.append("                {\n");
		buf.append("                    DataTable dt = new DataTable(\"BIZACTOR_EXEC_DEBUG\");\n");
		buf.append("                    dt.addColumn(\"MESSAGE\");\n");
		buf.append("                    refDS.addTable(dt);\n");
		buf.append("                }\n");
		buf.append("                refDS.getTable(\"BIZACTOR_EXEC_DEBUG\").addRow().setString(\"MESSAGE\", \"Batch Rollback was processed.\");\n");
		buf.append("            }\n");
		buf.append("            ArrayList<String> removeList = new ArrayList<String>();");
		buf.append("            for (String key : connectionHM.keySet())\n");
		buf.append("            {\n");
		buf.append("                if (key.startsWith(\"__#BIZA_MULTITHREAD#__\") == true)\n");
		buf.append("                {\n");
		buf.append("                    if (connectionHM.get(key) != null)");
		buf.append("                        connectionHM.get(key).close();\n");
		buf.append("                    removeList.add(key);\n");
		buf.append("                }\n");
		buf.append("            }\n");
		buf.append("            for (String key : removeList)\n");
		buf.append("            {\n");
		buf.append("                connectionHM.remove(key);\n");		
		buf.append("            }\n");
		buf.append("        }\n");
		buf.append("    }\n");
		buf.append("\n");
		buf.append("    public void BizActorSetInfo(String key, String value) throws Exception\n");
		buf.append("    {\n");
		buf.append("        if (bizactorInfo != null)\n");
		buf.append("            bizactorInfo.setInfo(key, value);\n");
		buf.append("        else\n");
		buf.append("            throw new RunningServerScriptException(\"BizAcorInfo is Null.\");\n");
		buf.append("    }\n");
		buf.append("\n");
		buf.append("    public void DynaCallSvcInfo(String dynamicKey, String actID, String inDTName, String outDTName) throws Exception\n");
		buf.append("    {\n");
		buf.append("        if (intlHM == null)\n");
		buf.append("            intlHM = new HashMap<String, DataSet>();\n");
		buf.append("        if (intlHM.containsKey(dynamicKey) == true)\n");
		buf.append("            throw new RunningServerScriptException(\"Key duplicated.\");\n");
		buf.append("        intlDS = new DataSet();\n");
		buf.append("        intlHM.put(dynamicKey, intlDS);\n");
		buf.append("        intlDS.addTable(\"BIZACTOR_INTL_CALL\");\n");
		buf.append("        intlDS.getTable(\"BIZACTOR_INTL_CALL\").addColumn(\"SBC_MTHD\");\n");
		buf.append("        intlDS.getTable(\"BIZACTOR_INTL_CALL\").addColumn(\"SBC_RQST\");\n");
		buf.append("        intlDS.getTable(\"BIZACTOR_INTL_CALL\").addColumn(\"SBC_RSLT\");\n");
		buf.append("        intlDS.getTable(\"BIZACTOR_INTL_CALL\").addColumn(\"SBC_TYPE\");\n");
		buf.append("        intlDS.getTable(\"BIZACTOR_INTL_CALL\").addColumn(\"SBC_NUM\");\n");
		buf.append("        intlDS.getTable(\"BIZACTOR_INTL_CALL\").addColumn(\"SBC_PRE\");\n");
		buf.append("        intlDS.getTable(\"BIZACTOR_INTL_CALL\").addColumn(\"INTL_KEY\");\n");
		buf.append("        DataRow dr = intlDS.getTable(\"BIZACTOR_INTL_CALL\").addRow();\n");
		buf.append("        dr.setString(\"SBC_MTHD\", actID);\n");
		buf.append("        dr.setString(\"SBC_RQST\", inDTName);\n");
		buf.append("        dr.setString(\"SBC_RSLT\", outDTName);\n");
		buf.append("        dr.setString(\"SBC_TYPE\", \"INTL\");\n");
		buf.append("        dr.setString(\"INTL_KEY\", dynamicKey);\n");
		buf.append("    }\n");
		buf.append("\n");
		buf.append("    public void DynaCallAddDSetFromXML(String dynamicKey, String schemaXml) throws Exception\n");
		buf.append("    {\n");
		buf.append("        ((DataSet) intlHM.get(dynamicKey)).merge(DotNetXmlDataSetConverter.convertToDataSet(schemaXml));\n");
		buf.append("    }\n");
		buf.append("\n");
		buf.append("    public String DynaCallGetDSetToXML(String dynamicKey) throws Exception\n");
		buf.append("    {\n");
		buf.append("        ((DataSet) intlHM.get(dynamicKey)).removeTable(\"BIZACTOR_INTL_CALL\");\n");
		buf.append("        return DotNetXmlDataSetConverter.convertFromDataSet(((DataSet) intlHM.get(dynamicKey)));");
		buf.append("    }\n");
		buf.append("\n");
		buf.append("    public void DynaCallAddTable(String dynamicKey, DataTable dataTable) throws Exception\n");
		buf.append("    {\n");
		buf.append("        ((DataSet) intlHM.get(dynamicKey)).addTable(dataTable);\n");
		buf.append("    }\n");
		buf.append("\n");
		buf.append("    public DataTable DynaCallGetTable(String dynamicKey, String tableName) throws Exception\n");
		buf.append("    {\n");
		buf.append("        return ((DataSet) intlHM.get(dynamicKey)).getTable(tableName);\n");
		buf.append("    }\n");
		buf.append("\n");
		buf.append("    public void ThrowException(int number, String code, String[] args) throws Exception\n");
		buf.append("    {\n");
		buf.append("        throw new RunningServerScriptException(number, code, args);\n");
		buf.append("    }\n");
		buf.append("\n");
		buf.append("    public void ThrowException(int number, String code) throws Exception\n");
		buf.append("    {\n");
		buf.append("        throw new RunningServerScriptException(number, code);\n");
		buf.append("    }\n");
		buf.append("\n");
		buf.append("    public void ThrowException(int number, String[] args) throws Exception\n");
		buf.append("    {\n");
		buf.append("        throw new RunningServerScriptException(number, args);\n");
		buf.append("    }\n");
		buf.append("\n");
		buf.append("    public void ThrowException(int number) throws Exception\n");
		buf.append("    {\n");
		buf.append("        throw new RunningServerScriptException(number);\n");
		buf.append("    }\n");
		buf.append("\n");
		buf.append("    public void ThrowException(String code, String[] args) throws Exception\n");
		buf.append("    {\n");
		buf.append("        throw new RunningServerScriptException(code, args);\n");
		buf.append("    }\n");
		buf.append("\n");
		buf.append("    public void ThrowException(String code) throws Exception\n");
		buf.append("    {\n");
		buf.append("        throw new RunningServerScriptException(code);\n");
		buf.append("    }\n");
		buf.append("\n");
		buf.append("    public DataSet ExecuteService(String actID2, DataSet inds, String indata, String outdata) throws Exception\n");
		buf.append("    {\n");
		buf.append("        DataSet outds = null;\n");
		buf.append("\n");
		buf.append("        if (this.runningServerStatus.ServerType == ServerType.TestSyncServer)\n");
		buf.append("        {\n");
		buf.append("            Class obj = Class.forName(\"running.server.TestSyncServer\");\n");
		buf.append("            Method m = obj.getMethod(\"ExecuteServiceForScript\", new Class[] { String.class, DataSet.class, String.class, String.class, BizActorInfo.class, HashMap.class });\n");
		buf.append("            outds = (DataSet)m.invoke(obj.newInstance(), new Object[] { actID2, inds, indata, outdata, bizactorInfo, connectionHM } );\n");
		buf.append("        }\n");
		buf.append("        else\n");
		buf.append("        {\n");
		buf.append("            Class obj = Class.forName(\"running.server.SyncServer\");\n");
		buf.append("            Method m = obj.getMethod(\"ExecuteServiceForScript\", new Class[] { String.class, DataSet.class, String.class, String.class, BizActorInfo.class, HashMap.class });\n");
		buf.append("            outds = (DataSet)m.invoke(obj.newInstance(), new Object[] { actID2, inds, indata, outdata, bizactorInfo, connectionHM } );\n");
		buf.append("        }\n");
		buf.append("\n");
		buf.append("        return outds;\n");
		buf.append("    }\n");
		return buf.toString();
	}

	/**
	 * Declares a field for each name in refTables, with SYS_BM_SVS becoming the DataRow SV, then
	 * the int fields. refTables must be null or hold at least one element, since element 0 is read
	 * before the loop.
	 */
	private String declareTablesFromArray(String INTfieldlist, String[] refTables) {
		StringBuilder buf = new StringBuilder();
		
		// The empty statement makes a null array or a blank first name produce no table fields;
		// later entries are not checked.
		if (refTables == null || refTables[0] == null || refTables[0].trim().length()==0);
		else {
			for (String tbName : refTables) {
				if (tbName.equalsIgnoreCase("SYS_BM_SVS"))
					buf.append("    private DataRow SV;\n");
				else
					buf.append("    private DataTable ").append(tbName).append(";\n");
			}
		}
		
		if (INTfieldlist != null && INTfieldlist.trim().length()>0) {
			String[] arrIntFields = INTfieldlist.split(",");
			for (String fname : arrIntFields) buf.append("    public int ").append(fname).append(";").append("\n");
		}
		
		return buf.toString();
	}
	
	/**
	 * Binds fields as assignTables does; the SYS_BM_SVS name is matched ignoring case, as in
	 * declareTablesFromArray.
	 */
	private String assignTablesFromArray(String INTfieldlist, String[] refTables) {
		StringBuilder buf = new StringBuilder();

		// Uses the same guard as declareTablesFromArray, so assignments are emitted exactly when
		// declarations were.
		if (refTables == null || refTables[0] == null || refTables[0].trim().length()==0);
		else {
			for (String tbName : refTables) {
				if (tbName.equalsIgnoreCase("SYS_BM_SVS")) {
					buf.append("        DataRow dr = refDS.getTable(\"SYS_BM_SVS\").addRow();\n");
					buf.append("        refDS.getTable(\"SYS_BM_SVS\").addRow(dr);\n");
					buf.append("        SV = refDS.getTable(\"").append(tbName).append("\").getRow(0);\n");
				}
				else
					buf.append("        ").append(tbName).append(" = refDS.getTable(\"").append(tbName).append("\");\n");
			}
		}
		
		if (INTfieldlist != null && INTfieldlist.trim().length()>0) {
			String[] arrIntFields = INTfieldlist.split(",");			
			for (String fname : arrIntFields) buf.append("        ").append(fname).append(" = 0;").append("\n");
		}
		
		return buf.toString();
	}



	/**
	 * Like buildSwitchMethod, but SI_comps[k] supplies the case value and SI_comps_expr[k] the
	 * returned expression, emitted verbatim, so SI_comps_expr needs at least as many entries as
	 * SI_comps. With comps {"\"Y\"", "DEFAULT"} and exprs {"1", "0"} and raw "flag", the method
	 * returns 1 when flag.equals("Y") and 0 otherwise.
	 */
	private String buildSwitchMethodFromArrays(String actionID, int num, String raw, String lang, String[] SI_comps, String[] SI_comps_expr) {
		StringBuilder sb = new StringBuilder();
		String defaultString = "throw new Exception(\"Error : Default Path does not Exist!\");\r\n";
		
		if (lang.equalsIgnoreCase("JAVA")) {
			sb.append("    public int ").append(actionID).append("_").append(num).append("() throws Exception\n");
			sb.append("    {\n");
			for (int k=0; k<SI_comps.length; k++) {
				String cval = SI_comps[k];
				if (cval.split("\\.")[cval.split("\\.").length - 1].replaceAll("\"", "").trim().equalsIgnoreCase("DEFAULT")) {
					defaultString = "        return " + SI_comps_expr[k] + ";\n";					
				} else {	
					sb.append("        if ( ").append(buildCondition(raw, cval, lang)).append(" ) return ").append(SI_comps_expr[k]).append(";\n");
				}
			}
			sb.append(defaultString);
			// This closes the command method; buildCommandMethod adds the class's closing brace
			// afterwards.
			sb.append("} \r\n");
		}
		
		return sb.toString();
	}

	
	
	/**
	 * Same OR-of-comparisons scheme as buildCondition, but splitting with
	 * DotNetSpliter.ParseToArrayForGen and with no language check; Make_SWCH_Function uses it for
	 * its branch conditions.
	 */
	private static String buildEqualsCondition(String cmdRaw, String cval) {
		String[] arrCval = DotNetSpliter.ParseToArrayForGen(cval,   ".");
		String[] arrComp = null;
		if (arrCval.length == 1) arrComp = DotNetSpliter.ParseToArrayForGen(cval,  ",");
		else arrComp = DotNetSpliter.ParseToArrayForGen(arrCval[1], ",");
		
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < arrComp.length; i++) {
			if (arrComp[i].startsWith("\"") && arrComp[i].endsWith("\"")) {
				sb.append(cmdRaw).append(".equals(").append(arrComp[i]).append(") ");
			} else {
				sb.append(cmdRaw).append(" == ").append(arrComp[i]);
			}
			if (i != arrComp.length - 1) sb.append(" || ");
		}
		return sb.toString();
	}
	
	/**
	 * Emits a pass-through method for a disabled command: it does nothing and returns the SBN_NUM
	 * of the first SYS_BM_NXT row whose SBC_NUM matches num. Like the other Make_* methods that
	 * look up a successor, it returns -1 when there is none and writes ": actionID_num()" to
	 * sbDelayed so the caller can see which commands lack a next step.
	 */
	public static void Make_DISABLED_Function(String actionID, DataRow row, String num, DataSet ds, StringBuilder sb, StringBuilder sbDelayed) {
		
		sb.append("	private int ").append(actionID).append("_").append(num).append("() throws Exception {\r\n");

		ArrayList<DataRow> drlist = selectRows(ds.getTable("SYS_BM_NXT"), "SBC_NUM", num);
		

		if (drlist.size() > 0) {
			sb.append("		return ").append(drlist.get(0).getString("SBN_NUM")).append(";\r\n");
		} else {
			sb.append("		return -1;\r\n");
			sbDelayed.append(": ").append(actionID).append("_").append(num).append("()\r\n");
		}
		sb.append("	}\r\n");
	}
	
	/**
	 * Emits a method that always throws a RunningServerBizException built from the SYS_ERR row
	 * whose SE_NUM matches SBC_MTHD. With SE_DESC "Item %1 missing" and SBC_MTHD "7:ITEMS,0,NAME",
	 * the message becomes "Item " + ITEMS.getRow(0).getString("NAME") + " missing". Without a
	 * matching row desc, type and code stay null and append as the text null.
	 */
	public static void Make_ERRR_Function(String actionID, DataRow row,String num,  DataSet ds, StringBuilder sb) {
		String desc = null;
		String type = null;
		String code = null;
		// A colon marks SBC_MTHD as an error number followed by placeholder sources; the first
		// part is the SE_NUM to look up.
		if (row.getString("SBC_MTHD").contains(":")) {
			String[] x = DotNetSpliter.ParseToArrayForGen(row.getString("SBC_MTHD"), ":");
			ArrayList<DataRow> drlist = selectRows(ds.getTable("SYS_ERR"), "SE_NUM", x[0]);
			if (drlist.size() > 0) {
				// Backslashes are escaped before quotes and newlines so the backslashes added for
				// those are not doubled again; the result is safe to place inside a Java string
				// literal.
				desc = drlist.get(0).getString("SE_DESC").replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
				for (int i = 1; i < x.length; i++) {
					String[] y = DotNetSpliter.ParseToArrayForGen(x[i], ",");
					// Part i fills placeholder %i and must split into table, row index and column;
					// it closes the literal, concatenates the lookup, and reopens it.
					desc = desc.replace("%" + i, "\" + " + y[0] + ".getRow(" + y[1] + ").getString(\"" + y[2] + "\") + \"");
				}
				// Null SE_TYPE or SE_CODE become the literal null in the generated put calls;
				// other values are quoted as-is.
				type = drlist.get(0).getString("SE_TYPE") == null ? "null" : "\"" + drlist.get(0).getString("SE_TYPE") + "\"";
				code = drlist.get(0).getString("SE_CODE") == null ? "null" : "\"" + drlist.get(0).getString("SE_CODE") + "\"";
			}
		} else {
			ArrayList<DataRow> drlist = selectRows(ds.getTable("SYS_ERR"), "SE_NUM", row.getString("SBC_MTHD"));
			if (drlist.size() > 0) {
				desc = drlist.get(0).getString("SE_DESC").replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
				type = drlist.get(0).getString("SE_TYPE") == null ? "null" : "\"" + drlist.get(0).getString("SE_TYPE") + "\"";
				code = drlist.get(0).getString("SE_CODE") == null ? "null" : "\"" + drlist.get(0).getString("SE_CODE") + "\"";
			}
		}
		
		sb.append("	private int ").append(actionID).append("_").append(num).append("() throws Exception {\r\n");
		sb.append("		RunningServerBizException e = new RunningServerBizException(\"").append(desc).append("\");\r\n");
		sb.append("		e.data.put(\"TYPE\", ").append(type).append(");\r\n");
		sb.append("		e.data.put(\"CODE\", ").append(code).append(");\r\n");
		sb.append("		throw e;\r\n");
		sb.append("	}\r\n");
	}
	
	/**
	 * Emits an if/else-if chain over the SYS_BM_NXT rows for num, testing the command's SBC_RAW
	 * with buildEqualsCondition; each branch sets RsltNum to SBN_CMIN and returns SBN_NUM. A
	 * DEFAULT row becomes the trailing else, and without one the method throws when no branch
	 * matches.
	 */
	public static void Make_SWCH_Function(String actionID, DataRow row, String num, DataSet ds, StringBuilder sb, StringBuilder sbDelayed) {
		String cval, CMIN, jnum;
		StringBuilder defterm = new StringBuilder();
		sb.append("	private int ").append(actionID).append("_").append(num).append("() throws Exception {\r\n");

		ArrayList<DataRow> drlist = selectRows(ds.getTable("SYS_BM_NXT"), "SBC_NUM", num);
		
		boolean firstflag = true;
		if (drlist.size() > 0) {
			for (DataRow rw : drlist) {
				cval = rw.getString("SBN_CVAL");
				CMIN = rw.getString("SBN_CMIN");
				jnum = rw.getString("SBN_NUM");
				
			
				// A default row's block is held in defterm and added after the chain, whatever
				// that row's position in the table.
				if (DotNetSpliter.ParseToArrayForGen(cval, ".")[DotNetSpliter.ParseToArrayForGen(cval, ".").length - 1].replace("\"", "").trim().toUpperCase().equals("DEFAULT")) {
					defterm.append(" else {\r\n");
					defterm.append("			RsltNum = ").append(CMIN).append(";\r\n");
					defterm.append("			return ").append(jnum).append(";\r\n");
					defterm.append("		}\r\n");
					continue;
				} 
				
				// The first non-default row opens with "if", every later one chains with "else
				// if", keeping a single branch active per call.
				if (firstflag) {
					sb.append("		if ");
					firstflag = false;
				} else {
					sb.append(" else if ");
				}
		
				sb.append("(").append(buildEqualsCondition(row.getString("SBC_RAW"), cval)).append(") {\r\n");
				sb.append("			RsltNum = ").append(CMIN).append(";\r\n");
				sb.append("			return ").append(jnum).append(";\r\n");
				sb.append("		}");
			}
	
			if (defterm.length() > 0) {
				// When DEFAULT is the only row, no if was written, so the leading " else " is
				// swapped for two tabs and the block stands alone as a plain brace block.
				sb.append(firstflag ? defterm.toString().replaceFirst(" else ", "\t\t") : defterm.toString());
			} else {
				// Reached only when no DEFAULT row exists; the throw runs after every test has
				// failed.
				sb.append("\r\n	throw new Exception(\"Error : Default Path does not Exist!\");\r\n");
			}
		} else {
			// Without any SYS_BM_NXT row the switch has no targets, so it returns -1 and is
			// recorded in sbDelayed like the other builders.
			sb.append("		return -1;\r\n");
			sbDelayed.append(": ").append(actionID).append("_").append(num).append("()\r\n");
		}
		sb.append("	}\r\n");
	}
	
	/**
	 * Emits a method that optionally runs the SBC_PRE record-copy code, then executes the sname
	 * component with this.bizactorInfo on refDS, storing its result in RsltNum, and returns the
	 * first successor's SBN_NUM. Null request or result names become empty strings in the
	 * generated literals.
	 */
	public static void Make_BISN_Function(String actionID, String sname, DataRow row, String num, DataSet ds, StringBuilder sb, StringBuilder sbDelayed) {
		sb.append("	private int ").append(actionID).append("_").append(num).append("() throws Exception {\r\n");
		
		if (row.getString("SBC_PRE") != null && row.getString("SBC_PRE").length() > 0) {
			appendAddRecordCode(row.getString("SBC_PRE"), sb);
		}
		
		String request = (row.getString("SBC_RQST") != null) ? row.getString("SBC_RQST") : "";
		String result = (row.getString("SBC_RSLT") != null) ? row.getString("SBC_RSLT") : "";
		sb.append("		RsltNum = new ").append(sname).append("(this.bizactorInfo).ExecuteService(refDS, \"").append(request).append("\", \"").append(result).append("\");\r\n");
	
		ArrayList<DataRow> drlist = selectRows(ds.getTable("SYS_BM_NXT"), "SBC_NUM", num);
		if (drlist.size() > 0) {
			sb.append("		return ").append(drlist.get(0).getString("SBN_NUM")).append(";\r\n");
		} else {
			sb.append("		return -1;\r\n");
			sbDelayed.append(": ").append(actionID).append("_").append(num).append("()\r\n");
		}
		sb.append("	}\r\n");		
	}

	/**
	 * Same shape as Make_BISN_Function, but the dacname instance is wrapped in DACommon before
	 * ExecuteService runs.
	 */
	public static void Make_DATA_Function(String actionID, String dacname, DataRow row, String num,	DataSet ds, StringBuilder sb, StringBuilder sbDelayed) {
		sb.append("	private int ").append(actionID).append("_").append(num).append("() throws Exception {\r\n");

		if (row.getString("SBC_PRE") != null && row.getString("SBC_PRE").length() > 0) {
			appendAddRecordCode(row.getString("SBC_PRE"), sb);
		}
		
		String request = (row.getString("SBC_RQST") != null) ? row.getString("SBC_RQST") : "";
		String result = (row.getString("SBC_RSLT") != null) ? row.getString("SBC_RSLT") : "";
		sb.append("		RsltNum = new DACommon(new ").append(dacname).append("(), this.bizactorInfo).ExecuteService(refDS, \"").append(request).append("\", \"").append(result).append("\");\r\n");
		
		ArrayList<DataRow> drlist = selectRows(ds.getTable("SYS_BM_NXT"), "SBC_NUM", num);
		if (drlist.size() > 0) {
			sb.append("		return ").append(drlist.get(0).getString("SBN_NUM")).append(";\r\n");
		} else {
			sb.append("		return -1;\r\n");
			sbDelayed.append(": ").append(actionID).append("_").append(num).append("()\r\n");
		}
		sb.append("	}\r\n");
	}

	/**
	 * Same shape again, with the sbcname instance wrapped in SACommon.
	 */
	public static void Make_OCOM_Function(String actionID, String sbcname, DataRow row, String num, DataSet ds, StringBuilder sb, StringBuilder sbDelayed) {
		sb.append("	private int ").append(actionID).append("_").append(num).append("() throws Exception {\r\n");

		if (row.getString("SBC_PRE") != null && row.getString("SBC_PRE").length() > 0) {
			appendAddRecordCode(row.getString("SBC_PRE"), sb);
		}
		
		String request = (row.getString("SBC_RQST") != null) ? row.getString("SBC_RQST") : "";
		String result = (row.getString("SBC_RSLT") != null) ? row.getString("SBC_RSLT") : "";
		sb.append("		RsltNum = new SACommon(new ").append(sbcname).append("(), this.bizactorInfo).ExecuteService(refDS, \"").append(request).append("\", \"").append(result).append("\");\r\n");
		
		ArrayList<DataRow> drlist = selectRows(ds.getTable("SYS_BM_NXT"), "SBC_NUM", num);
		if (drlist.size() > 0) {
			sb.append("		return ").append(drlist.get(0).getString("SBN_NUM")).append(";\r\n");
		} else {
			sb.append("		return -1;\r\n");
			sbDelayed.append(": ").append(actionID).append("_").append(num).append("()\r\n");
		}
		sb.append("	}\r\n");
	}
	

	/**
	 * Emits the command's SBC_RAW as the method body, sets RsltNum to 1 and returns the first
	 * successor; a null SBC_RAW leaves an empty line.
	 */
	public static void Make_EXPR_Function(String actionID, DataRow row, String num, DataSet ds, StringBuilder sb, StringBuilder sbDelayed) {	
		sb.append("	private int ").append(actionID).append("_").append(num).append("() throws Exception {\r\n");
		// Each newline becomes CRLF plus two tabs, so multi-line code stays indented inside the
		// generated method.
		sb.append("		").append(row.getString("SBC_RAW") != null ? row.getString("SBC_RAW").replace("\n", "\r\n\t\t") : "").append("\r\n");
		sb.append("		RsltNum = 1;\r\n");
		
		ArrayList<DataRow> drlist = selectRows(ds.getTable("SYS_BM_NXT"), "SBC_NUM", num);
		if (drlist.size() > 0) {
			sb.append("		return ").append(drlist.get(0).getString("SBN_NUM")).append(";\r\n");
		} else {
			sb.append("		return -1;\r\n");
			sbDelayed.append(": ").append(actionID).append("_").append(num).append("()\r\n");
		}
		sb.append("	}\r\n");
	}
	
	/**
	 * Produces the same method text as Make_EXPR_Function for a USCR command row.
	 */
	public static void Make_USCR_Function(String actionID, DataRow row, String num, DataSet ds, StringBuilder sb, StringBuilder sbDelayed) {
		sb.append("	private int ").append(actionID).append("_").append(num).append("() throws Exception {\r\n");
		sb.append("		").append(row.getString("SBC_RAW") != null ? row.getString("SBC_RAW").replace("\n", "\r\n\t\t") : "").append("\r\n");
		sb.append("		RsltNum = 1;\r\n");
		
		ArrayList<DataRow> drlist = selectRows(ds.getTable("SYS_BM_NXT"), "SBC_NUM", num);
		if (drlist.size() > 0) {
			sb.append("		return ").append(drlist.get(0).getString("SBN_NUM")).append(";\r\n");
		} else {
			sb.append("		return -1;\r\n");
			sbDelayed.append(": ").append(actionID).append("_").append(num).append("()\r\n");
		}
		sb.append("	}\r\n");
	}

	/**
	 * A start command does no work and jumps straight to its first successor.
	 */
	public static void Make_START_Function(String actionID, String num, DataSet ds, StringBuilder sb, StringBuilder sbDelayed) {
		sb.append("	private int ").append(actionID).append("_").append(num).append("() throws Exception {\r\n");

		ArrayList<DataRow> drlist = selectRows(ds.getTable("SYS_BM_NXT"), "SBC_NUM", num);
		if (drlist.size() > 0) {
			sb.append("		return ").append(drlist.get(0).getString("SBN_NUM")).append(";\r\n");
		} else {
			sb.append("		return -1;\r\n");
			sbDelayed.append(": ").append(actionID).append("_").append(num).append("()\r\n");			
		}
		sb.append("	}\r\n");
	}

	/**
	 * An end command returns -1 and, unlike the others, records nothing in sbDelayed, so sbDelayed
	 * lists only non-end commands that lack a successor.
	 */
	public static void Make_END_Function(String actionID, String num, StringBuilder sb) {
		sb.append("	private int ").append(actionID).append("_").append(num).append("() {\r\n");
		sb.append("		return -1;\r\n");
		sb.append("	}\r\n");
	}

	/**
	 * Emits a two-way branch on SBC_RAW: the SYS_BM_NXT row whose SBN_CMIN is "1" is the true
	 * target and the other row the false one. With rows (CMIN "0", SBN_NUM 5) and (CMIN "1",
	 * SBN_NUM 3), true sets RsltNum 1 and returns 3, false sets RsltNum 0 and returns 5. At least
	 * two rows are needed, since get(1) is read.
	 */
	public static void Make_IF_Function(String actionID, DataRow row, String num, DataSet ds, StringBuilder sb, StringBuilder sbDelayed) {
		sb.append("	private int ").append(actionID).append("_").append(num).append("() throws Exception {\r\n");

		ArrayList<DataRow> drlist = selectRows(ds.getTable("SYS_BM_NXT"), "SBC_NUM", num);
		if (drlist.size() > 0) {
			String truecmd, falsecmd;
			if (drlist.get(0).getString("SBN_CMIN").equals("1")) {
				truecmd = drlist.get(0).getString("SBN_NUM");
				falsecmd = drlist.get(1).getString("SBN_NUM");
			} else {
				truecmd = drlist.get(1).getString("SBN_NUM");
				falsecmd = drlist.get(0).getString("SBN_NUM");
			}
			// The condition's line breaks are re-indented three tabs deep so it reads as one block
			// inside the if.
			sb.append("		if (\r\n			").append(row.getString("SBC_RAW").replace("\n", "\r\n\t\t\t"));
			sb.append("\r\n		) {\r\n");
			sb.append("			RsltNum = 1;\r\n");
			sb.append("			return ").append(truecmd).append(";\r\n");
			sb.append("		} else {\r\n");
			sb.append("			RsltNum = 0;\r\n");
			sb.append("			return ").append(falsecmd).append(";\r\n");
			sb.append("		}\r\n");
		} else {
			sb.append("		return -1;\r\n");
			sbDelayed.append(": ").append(actionID).append("_").append(num).append("()\r\n");
		}
		sb.append("	}\r\n");
	}

	/**
	 * Combines the stateful loop of buildLoopMethod with successor routing: the row with SBN_CMIN
	 * "1" is the target while the condition holds, the other the exit target, and RsltNum is 1 or
	 * 0 to match. A non-null SBC_INDX must split into at least two parts.
	 */
	public static void Make_LOOP_Function(String actionID, DataRow row, String num, DataSet ds, StringBuilder sb, StringBuilder sbDelayed) {
		ArrayList<DataRow> drlist = selectRows(ds.getTable("SYS_BM_NXT"), "SBC_NUM", num);
		String truecmd, falsecmd;
		if (drlist.size() > 0) {
			if (drlist.get(0).getString("SBN_CMIN").equals("1")) {
				truecmd = drlist.get(0).getString("SBN_NUM");
				falsecmd = drlist.get(1).getString("SBN_NUM");
			} else {
				truecmd = drlist.get(1).getString("SBN_NUM");
				falsecmd = drlist.get(0).getString("SBN_NUM");
			}
			String[] sFTIcodes = null;
			
			String indx = null, fndcode, inccode;
			if (( indx = row.getString("SBC_INDX")) != null) {
				sFTIcodes = DotNetSpliter.ParseToArrayForGen(indx, ",");
				fndcode = sFTIcodes[0];
				inccode = sFTIcodes[1];
			} else fndcode = inccode = null;
			
			// The First flag field precedes the method and is reset on exit, so re-entering the
			// loop later runs its init code again.
			sb.append("	private boolean ").append(actionID).append("_").append(num).append("First = true;\r\n");
			sb.append("	public int ").append(actionID).append("_").append(num).append("() throws Exception {\r\n");
			sb.append("		if (").append(actionID).append("_").append(num).append("First) {\r\n");
			sb.append("			").append(actionID).append("_").append(num).append("First = false;\r\n");
			if (fndcode != null) sb.append("			").append(fndcode).append(";\r\n");
			sb.append("		} else {\r\n");
			if (inccode != null) sb.append("			").append(inccode).append(";\r\n");
			sb.append("		}\r\n");
			sb.append("		if (\r\n").append(row.getString("SBC_RAW").replace("\n", "\r\n\t\t"));
			sb.append("\r\n			) {\r\n");
			sb.append("			RsltNum = 1;\r\n");
			sb.append("			return ").append(truecmd).append(";\r\n");
			sb.append("		} else {\r\n");
			sb.append("			").append(actionID).append("_").append(num).append("First = true;\r\n");
			sb.append("			RsltNum = 0;\r\n");
			sb.append("			return ").append(falsecmd).append(";\r\n");
			sb.append("		}\r\n");
			sb.append("	}\r\n");
		} else {
			// Without successor rows the method still exists and returns -1, and it is recorded in
			// sbDelayed.
			sb.append("	public int ").append(actionID).append("_").append(num).append("() throws Exception {\r\n");
			sb.append("		return -1;\r\n");
			sb.append("	}\r\n");
			sbDelayed.append(": ").append(actionID).append("_").append(num).append("()\r\n");
		}
	}

	/**
	 * Returns the rows whose colname value equals colvalue ignoring case, in table order, or an
	 * empty list; every row needs a non-null value in colname.
	 */
	private static ArrayList<DataRow> selectRows(DataTable table, String colname, String colvalue) {
		ArrayList<DataRow> drlist = new ArrayList<DataRow>();
		for (int i = 0; i < table.getRowCount(); i++) {
			DataRow row = table.getRow(i);
			if (row.getString(colname).equalsIgnoreCase(colvalue)) {
				drlist.add(row);
			}
		}
		return drlist;
	}
	
	// Each event is "CMD:SRC:NEW:OPTION:PKEY:PARAM", events separated by ';'
	private static void appendAddRecordCode(String preEvent, StringBuilder sb) {
		// Events are handled in order; the first one that fails a check ends processing, and later
		// events are never reached.
		String[] evt = DotNetSpliter.ParseToArray(preEvent, ";");
		for (int i=0; i<evt.length; i++) {
			String[] evts = DotNetSpliter.ParseToArray(evt[i], ":");
			if (evts.length != 6) break;
			
			// The clear and the dr declaration are written for the first event before any
			// validation, so they stay in the output even if that event is then rejected.
			if (i == 0) {
				sb.append("		").append(evts[2]).append(".clear();\r\n");
				sb.append("		").append("DataRow dr = null;\r\n");		
			}
			
			int optval = 0;
			try {
				// A non-numeric OPTION ends the whole method at once.
				optval = Integer.parseInt(evts[3]);
			} catch (Exception ex) { return; }
	
			if (evts[0].equals("ADDREC") == false) {
				break;
			}
			String srcName = evts[1];
			String newName = evts[2];
			String[] pKey = DotNetSpliter.ParseToArray(evts[4], ",");
			String[] param = DotNetSpliter.ParseToArray(evts[5],  ",");
			
			String[] srcParam = new String[param.length];
			String[] newParam = new String[param.length];
			for (int j=0; j<param.length; j++) {
				// Each PARAM entry is "source=target"; without '=' the target column name is
				// empty.
				int eqPos = param[j].indexOf("=");
				if (eqPos >= 0) {
					srcParam[j] = param[j].substring(0, eqPos);
					newParam[j] = param[j].substring(eqPos+1);
				} else {
					srcParam[j] = param[j];
					newParam[j] = "";
				}
			}
	
			// Code is emitted only when OPTION is negative, PKEY splits to no entries and PARAM
			// has at least one entry.
			if (optval >= 0 || pKey.length != 0 || param.length <= 0) {
				break;
			}
			// The first event copies each source row into a new row of the target table, mapping
			// columns by the PARAM pairs.
			if (i == 0) {
				sb.append("		").append("if (").append(srcName).append(".getRowCount() > 0) {\r\n");
				sb.append("		").append("	for (int i = 0; i < ").append(srcName).append(".getRowCount(); i++) {\r\n");
				sb.append("		").append("		dr = ").append(newName).append(".addRow();\r\n");
				for (int j=0; j<param.length; j++) {
					sb.append("		").append("		dr.setObject(\"").append(newParam[j]).append("\", ").append(srcName).append(".getRow(i).getObject(\"").append(srcParam[j]).append("\"));\r\n");
				}
				sb.append("		").append("	}\r\n");
				sb.append("		").append("}\r\n");
			} else {
				// Later events, when the target already has rows, multiply them by the source
				// rows: row i is updated from source row 0 and a copy of it is inserted for each
				// further source row. Target rows 2 and source rows 3 give 6 rows, each original
				// paired with each source row; an empty target just gets one row per source row.
				sb.append("		").append("if (").append(srcName).append(".getRowCount() > 0) {\r\n");
				sb.append("		").append("	if (").append(newName).append(".getRowCount() > 0) {\r\n");	
				sb.append("		").append("		for (int k, j, i = 0; i < ").append(newName).append(".getRowCount(); i++) {\r\n");
				sb.append("		").append("			for (j = 0; j < ").append(srcName).append(".getRowCount(); j++) {\r\n");	
				sb.append("		").append("				if (j != 0) {\r\n");
				sb.append("		").append("					dr = ").append(newName).append(".insertRow(i + 1);\r\n");
				sb.append("		").append("					for (k = 0; k < ").append(newName).append(".getColumnCount(); k++)\r\n");
				sb.append("		").append("						dr.setObject(k, ").append(newName).append(".getRow(i).getObject(k));\r\n");
				sb.append("		").append("					i++;\r\n");
				sb.append("		").append("				}\r\n");
				sb.append("		").append("				dr = ").append(newName).append(".getRow(i);\r\n");
				for (int j=0; j<param.length; j++) {
					sb.append("		").append("				dr.setObject(\"").append(newParam[j]).append("\", ").append(srcName).append(".getRow(j).getObject(\"").append(srcParam[j]).append("\"));\r\n");
				}
				sb.append("		").append("			}\r\n");
				sb.append("		").append("		}\r\n");
				sb.append("		").append("	} else {\r\n");
				sb.append("		").append("		for (int i = 0; i < ").append(srcName).append(".getRowCount(); i++) {\r\n");
				sb.append("		").append("			dr = ").append(newName).append(".addRow();\r\n");
				for (int j=0; j<param.length; j++) {
					sb.append("		").append("			dr.setObject(\"").append(newParam[j]).append("\", ").append(srcName).append(".getRow(i).getObject(\"").append(srcParam[j]).append("\"));\r\n");
				}
				sb.append("		").append("		}\r\n");
				sb.append("		").append("	}\r\n");
				sb.append("		").append("}\r\n");				
			}
		}
	}
	
	/**
	 * Emits statements that rebuild dt's columns in generated Java, each line prefixed by sp;
	 * exists assigns to an existing variable instead of declaring one. Table T with one column A
	 * of code 112 gives T = new DataTable("T"); and T.addColumn("A", DataType.STRING);.
	 */
	public static String CreateDataTableSchemaCodeForJava(String sp, DataTable dt, boolean exists) {
		StringBuilder sb = new StringBuilder();
		if (exists) {
			sb.append(sp).append(dt.getName()).append(" = ").append("new DataTable(\"").append(dt.getName()).append("\");\r\n");
		} else {
			sb.append(sp).append("DataTable ").append(dt.getName()).append(" = ").append("new DataTable(\"").append(dt.getName()).append("\");\r\n");
		}
		for (int n=0; n<dt.getColumnCount(); n++) {
			sb.append(sp).append(dt.getName()).append(".addColumn(\"").append(dt.getColumn(n).getName()).append("\", ");
			sb.append(dataTypeName(dt.getColumn(n).getDataType()));
			sb.append(");\r\n");
		}	
		return sb.toString();
	}

	/**
	 * Maps each listed type code to its DataType constant name; any other code yields the text NOT
	 * SUPPORTED. dataTypeCode is the inverse for every name listed here.
	 */
	private static String dataTypeName(int typeCode) {
		switch (typeCode) {
			case 101:	return "DataType.BOOLEAN";
			case 105: 	return "DataType.BYTE";
			case 102: 	return "DataType.BYTEARRAY";
			case 103:	return "DataType.TIMESTAMP";
			case 104:	return "DataType.BIGDECIMAL";
			case 110:	return "DataType.DOUBLE";
			case 106:	return "DataType.SHORT";
			case 107:	return "DataType.INTEGER";
			case 108:	return "DataType.LONG";
			case 109:	return "DataType.FLOAT";
			case 112:	return "DataType.STRING";
			case 114:	return "DataType.USHORT";
			case 115:	return "DataType.UINTEGER";
			default: 	return "NOT SUPPORTED";
		}
	}
	
	/**
	 * Normalises line endings to CRLF: one pass collapses "\r\r" into "\r", then each newline not
	 * already preceded by a carriage return gets one. For "a\nb" the result is "a\r\nb"; the
	 * search then meets the same newline again, now after "\r", and leaves it.
	 */
	public static String makeCRNewLine(String stmt) {
		String worker = stmt.replace("\r\r", "\r");
		int newline_idx = worker.indexOf("\n", 0);

		while(newline_idx > -1) {
			String S1 = worker.substring(0, newline_idx);
			String S2 = "";
			if (worker.length() > newline_idx+1) S2 = worker.substring(newline_idx+1);
			String prevChar = "";
			// A newline at index 0 has no previous character, so it is always converted.
			if (newline_idx != 0) prevChar = worker.substring(newline_idx-1, newline_idx);
			if (prevChar.equals("\r") == false) {
				worker = S1 + "\r\n" + S2;
			}
			// Stops when the newline is the last character, since no later position exists to
			// search from.
			if (worker.length() > newline_idx+1) newline_idx = worker.indexOf("\n", newline_idx+1);
			else newline_idx = -1;
		}
		return worker;
	}
	
	public static String makeSQLScript(DataTable actcmdtable) {
		String parameters, rawtext;
		String ls = System.getProperty("line.separator");
		StringBuilder result = null;		
		for (int k = 0; k < actcmdtable.getRowCount(); k++) {
			DataRow row = actcmdtable.getRow(k);
			parameters = row.getString("SDC_PARA");
			// Only the part of SDC_PARA before the first ';' names parameters.
			if (parameters != null && parameters.contains(";")) parameters = DotNetSpliter.ParseToArray(parameters, ";")[0];
			if (parameters == null) parameters = "";

			// Parameter names become "@name" entries: "A,B" becomes "@A,@B", and an empty list
			// stays empty.
			String param_filtered = parameters.replace(",", ",@");
			if (param_filtered.trim().length() != 0) param_filtered = "@" + param_filtered;     
			rawtext = ConvertParameter(param_filtered, row.getString("SDC_RAW"));
			boolean conjunction =  rawtext.trim().toUpperCase().startsWith("ORDER BY") 
					|| rawtext.trim().toUpperCase().startsWith("GROUP BY") 
					|| rawtext.trim().toUpperCase().startsWith("HAVING")
					|| rawtext.trim().toUpperCase().startsWith("UNION") 
					|| rawtext.toUpperCase().startsWith("INTERSECT")
					|| rawtext.toUpperCase().startsWith("MINUS")
					|| rawtext.toUpperCase().startsWith("START WITH");
			
			if (k == 0) {
				// Newlines inside each fragment are replaced with the platform line separator, the
				// same separator used between fragments.
				result = new StringBuilder(rawtext.replace("\n", ls));								
			} else if (k == 1) {
				if (conjunction) {
					result.append(ls).append(rawtext.replace("\n", ls));					
				} else { 
					result.append(ls).append(" WHERE ").append(rawtext.replace("\n", ls));
				}
			} else {
				if (conjunction) {
					result.append(ls).append(rawtext.replace("\n", ls));					
				} else {
					result.append(ls).append(" AND ").append(rawtext.replace("\n", ls));
				}
			}
		}
		assert(result != null);
		return result.toString();
	}
	
	public static String ConvertParameter(String parameters, String rawtext) {
		final int QUESTION = 63;
		final String LINE_COMMENT = "--";
		final int NL = 10;
		final String BLOCK_COMMENT_START = "/*";
		final String BLOCK_COMMENT_END = "*/";		
		StringBuilder set = new StringBuilder();
		String[] variable  = DotNetSpliter.ParseToArray(parameters, ",");
		// The three positions persist across parameters, so each search continues after the
		// previous replacement instead of restarting from the beginning.
		int currentPosition = 0, currentPosition1 = 0, currentPosition2 = 0;
		int blockCommentStartPosition, blockCommentEndPosition, lineCommentPosition, min;
		for(int i=0; i<variable.length; i++) {
			if(variable[i].equals("")==false) {
				while((currentPosition = rawtext.indexOf(QUESTION, currentPosition)) != -1) {
					if((currentPosition1 = rawtext.indexOf(LINE_COMMENT, currentPosition1)) == -1) {
						currentPosition1 = rawtext.length();
					}
					if((currentPosition2 = rawtext.indexOf(BLOCK_COMMENT_START, currentPosition2)) == -1) {
						currentPosition2 = rawtext.length();
					}
					min = Math.min(blockCommentStartPosition = currentPosition2, lineCommentPosition = currentPosition1);
					// A question mark before the next comment start is the one to replace, so the
					// search ends here.
					if(currentPosition < min) {
						break;
					} else if(blockCommentStartPosition < lineCommentPosition) {
						currentPosition = (blockCommentEndPosition = rawtext.indexOf(BLOCK_COMMENT_END, min)) == -1 ? rawtext.length() : blockCommentEndPosition + 1;
						currentPosition2 = currentPosition;
					} else {
						if((blockCommentEndPosition = rawtext.indexOf(NL, min)) == -1) {
							currentPosition++;
						} else {
							// Inside a line comment the search resumes after the next newline.
							currentPosition = rawtext.indexOf(NL, min) + 1;
						}
						currentPosition1 = currentPosition;
					}
				}
				// When no question mark remains the position is -1, nothing is replaced, and the
				// increment below restarts the next parameter's search at 0.
				if(currentPosition > -1) rawtext = rawtext.substring(0, currentPosition) + variable[i] + rawtext.substring(currentPosition + 1);
				currentPosition++;
				if(set.toString().contains(variable[i] + ",") == false) set.append(variable[i]).append(",");
			}
		}
		return rawtext;		
	}
	
	/**
	 * Reads only the first row's COL value, splits it on commas, and adds one row to NDT with NAME
	 * set for each non-empty name; an empty DT or a null value adds nothing.
	 */
	public static void ExtendVarSetList(DataTable DT, String COL, DataTable NDT) {
		if (DT.getRowCount() > 0 && DT.getRow(0).getString(COL) != null) {
			for (String var : DotNetSpliter.ParseToArray((DT.getRow(0).getString(COL)), ",")) {
				if (var.equals("")==false) {
					NDT.addRow().setString("NAME", var);
				}
			}
		}
	}
	
	/**
	 * Returns the value of a leading "Data Source" entry, skipping one character after the key and
	 * stopping at the next ';': "Data Source=db1;User Id=x" gives "db1". The prefix test is
	 * case-sensitive, other strings return "", and a matching string needs a ';' after the value.
	 */
	public static String getDataSourceName(String host) {
		String DataSourceName = "";
		String tmpS = "Data Source";
		if (host.startsWith(tmpS) == true)
			DataSourceName = host.substring(tmpS.length() + 1, host.indexOf(';', tmpS.length() + 1)).trim();
		return DataSourceName;
	}
	
	/**
	 * Describes each table of ds by a same-named table with columns NAME, TYPE, DEFAULT and
	 * DESCRIPTION holding one row per source column; data rows are not copied. RecoverSchema
	 * reverses it.
	 */
	public static DataSet TransferSchema(DataSet ds) {
		DataSet nds = new DataSet();
		for (int i=0; i<ds.getTableCount(); i++) {
			String tname = ds.getTable(i).getName();
			nds.addTable(tname);
			nds.getTable(tname).addColumn("NAME");
			nds.getTable(tname).addColumn("TYPE");
			nds.getTable(tname).addColumn("DEFAULT");
			nds.getTable(tname).addColumn("DESCRIPTION");
			for (int j=0; j<ds.getTable(i).getColumnCount(); j++) {
				DataRow row = nds.getTable(tname).addRow();
				row.setString("NAME", ds.getTable(tname).getColumn(j).getName());
				row.setString("TYPE", dataTypeName(ds.getTable(tname).getColumn(j).getDataType()));
				row.setObject("DEFAULT", ds.getTable(tname).getColumn(j).getDefaultValue());
				row.setString("DESCRIPTION", ds.getTable(tname).getColumn(j).getDescription());
			}
		}
		return nds;
	}

	/**
	 * Rebuilds empty tables from TransferSchema-style descriptor rows, mapping TYPE back through
	 * dataTypeCode; a TYPE of NOT SUPPORTED or any unknown name comes back as code 112.
	 */
	public static DataSet RecoverSchema(DataSet ds) {
		DataSet nds = new DataSet();
		for (int i=0; i<ds.getTableCount(); i++) {
			String tname = ds.getTable(i).getName();
			DataTable nt = nds.addTable(tname);
			for (int j=0; j<ds.getTable(i).getRowCount(); j++) {
				DataColumn col = nt.addColumn(
						ds.getTable(i).getRow(j).getString("NAME"), 
						dataTypeCode(ds.getTable(i).getRow(j).getString("TYPE")));
				col.setDefaultValue(ds.getTable(i).getRow(j).getObject("DEFAULT"));
				col.setDescription(ds.getTable(i).getRow(j).getString("DESCRIPTION"));
			}
		}
		return nds;
	}
	
	/**
	 * Like CreateDataTableSchemaCodeForJava but reads a descriptor table, taking the column name
	 * from position 0 and emitting position 1 verbatim as the type expression, which fits the
	 * NAME, TYPE order that TransferSchema creates.
	 */
	public static String CreateDataTableSchemaCodeForJavaWithDataTypeString(String sp, DataTable dt, boolean exists) {
		StringBuilder sb = new StringBuilder();
		if (exists) {
			sb.append(sp).append(dt.getName()).append(" = ").append("new DataTable(\"").append(dt.getName()).append("\");\r\n");
		} else {
			sb.append(sp).append("DataTable ").append(dt.getName()).append(" = ").append("new DataTable(\"").append(dt.getName()).append("\");\r\n");
		}
		for (DataRow row : dt.getRowArray()) {
			sb.append(sp).append(dt.getName()).append(".addColumn(\"").append(row.getString(0)).append("\", ");
			sb.append(row.getString(1));
			sb.append(");\r\n");
		}	
		return sb.toString();
	}

	/**
	 * Reverses dataTypeName; the BIGDECIMAL name must match exactly, while the other names ignore
	 * case.
	 */
	private static int dataTypeCode(String typeName) {
		if ("DataType.BOOLEAN".equalsIgnoreCase(typeName)) return 101;
		else if ("DataType.BYTE".equalsIgnoreCase(typeName)) return 105;
		else if ("DataType.BYTEARRAY".equalsIgnoreCase(typeName)) return 102;
		else if ("DataType.TIMESTAMP".equalsIgnoreCase(typeName)) return 103;
		else if ("DataType.BIGDECIMAL".equals(typeName)) return 104;
		else if ("DataType.DOUBLE".equalsIgnoreCase(typeName)) return 110;
		else if ("DataType.SHORT".equalsIgnoreCase(typeName)) return 106;
		else if ("DataType.INTEGER".equalsIgnoreCase(typeName)) return 107;
		else if ("DataType.LONG".equalsIgnoreCase(typeName)) return 108;
		else if ("DataType.FLOAT".equalsIgnoreCase(typeName)) return 109;
		else if ("DataType.STRING".equalsIgnoreCase(typeName)) return 112;
		else if ("DataType.USHORT".equalsIgnoreCase(typeName)) return 114;
		else if ("DataType.UINTEGER".equalsIgnoreCase(typeName)) return 115;
		// Any unmatched name, including null, falls back to 112, the code dataTypeName maps to
		// DataType.STRING.
		return 112;
	}
	
}
