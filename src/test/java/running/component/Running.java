package running.component;

import static modeling.component.ServiceFixture.columns;
import static modeling.component.ServiceFixture.input;
import static modeling.component.ServiceFixture.row;
import static modeling.component.ServiceFixture.schema;

import common.ConfigurationManager;

import dataset.DataSet;
import dataset.DataTable;
import dataset.converter.DotNetXmlDataSetConverter;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import javax.naming.InitialContext;
import javax.sql.DataSource;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import modeling.common.ParameterManager;

import repository.TestRepository;

import running.common.BizActorInfo;
import running.common.RunningServerStatus;
import running.server.DebugServer;
import running.server.TestSyncServer;

/**
 * Test support for the running side, which starts behind the licence: the steps of
 * SyncServer.initialize() and TestSyncServer.init() after Licencer, the calls the two servers make
 * to their SvcManager, and the services the modeling side puts into the repository. The test home
 * has LOADING_ON_STARTUP=FALSE and REPOSITORY_CACHING=TRUE (TestRepository).
 */
final class Running {

	private Running() {
	}

	/**
	 * A server of the kind ("SERVICE" or "TEST") started on the repository as it is now: error
	 * descriptions, DB connections, entities, classes, the exposed service list (services then load
	 * on their first call) and policies. Run again after the repository changed, as a restart.
	 */
	static SvcManager start(String kind) throws Exception {
		TestRepository.start();
		SvcManager sm = new SvcManager(kind);
		sm.SetSharedPropertyErrorDesc();
		sm.SetSharedPropertyDBConn();
		sm.SetSharedPropertyEntity();
		sm.SetSharedPropertyClass();
		sm.StartActivityServiceList();
		PolicyManager.getSystemPolicy(kind);
		return sm;
	}

	/** SyncServer.ExecuteService: the table lists are the comma lists of input and output tables. */
	static DataSet execute(SvcManager sm, String service, DataSet in, String inTables, String outTables) throws Exception {
		RunningServerStatus stat = new RunningServerStatus();
		stat.ServerType = 2;
		stat.ClientType = 3;
		return sm.ExecuteService(service, in, inTables, outTables, new BizActorInfo(service, in, true), stat, null);
	}

	/** TestSyncServer.ExecuteServiceForTest without a debug session. */
	static DataSet test(SvcManager sm, String service, DataSet in, String inTables, String outTables) throws Exception {
		RunningServerStatus stat = new RunningServerStatus();
		stat.ServerType = 1;
		stat.ClientType = 1;
		return sm.ExecuteServiceForTest(service, in, inTables, outTables, "", new BizActorInfo(service, in, true), stat, null);
	}

	/**
	 * The debug socket's server behind the licence: TestSyncServer, whose init stops at the licence,
	 * gets the TEST SvcManager its init makes, and DebugServer binds DEBUG_PORT in its static init
	 * (once per JVM; the test running servlet may have done it and run its listen loop on it).
	 * Returns the port, where a DebugThread serves each client, as the listen loop starts one.
	 */
	static int debugServer() throws Exception {
		Field manager = TestSyncServer.class.getDeclaredField("svcManager");
		manager.setAccessible(true);
		manager.set(null, start("TEST"));
		new DebugServer();
		return Integer.parseInt(ConfigurationManager.get("DEBUG_PORT"));
	}

	static String innerFlow, mainFlow, parallelFlow, hiddenFlow, upperJar;

	/**
	 * Once per JVM, the services of the running tests, made as the modeling side stores them (BR
	 * flows compiled by BRMet_Ins): on PostgreSQL and MariaDB the table run_item (ID, NAME) and the
	 * DA services RunEcho (a query of its parameter), RunItemsPg/Mari (all rows), RunAddPg/Mari (an
	 * insert per input row); the SA class satest.Upper in a jar with
	 * its service "upper"; the legacy servers RUN_SAPN, _ASQS, _ASNS, _SOLA and _BIZA (this kind, on
	 * port 1: callers give the port) with the services EXT.echoSAPN ...; the error 100; the flows
	 * RunInner, RunMain and RunParallel (all active and exposed) and RunHidden (neither).
	 */
	static synchronized void services() throws Exception {
		if (mainFlow != null)
			return;
		TestRepository.start();
		for (String db : new String[] { "PG", "MARI" }) {
			try (Connection con = ((DataSource) new InitialContext().lookup(db)).getConnection(); Statement st = con.createStatement()) {
				st.execute("DROP TABLE IF EXISTS run_item");
				st.execute("CREATE TABLE run_item (id VARCHAR(10) PRIMARY KEY, name VARCHAR(20))");
			}
			String ent = "RUN_" + db + "_ENT", suffix = db.equals("PG") ? "Pg" : "Mari";
			daComponent(ent, db.equals("PG") ? "POST" : "MARI", db);
			daService("RunItems" + suffix, ent, schema("RSLTDT", "ID", "RSLTDT", "NAME"), 4, "SELECT id, name FROM run_item ORDER BY id", null);
			daService("RunAdd" + suffix, ent, schema("RQSTDT", "ID", "RQSTDT", "NAME"), 3, "INSERT INTO run_item (id, name) VALUES (?, ?)", "ID,NAME");
		}
		daService("RunEcho", "RUN_PG_ENT", schema("RQSTDT", "ID", "RSLTDT", "NAME"), 4, "SELECT CAST(? AS VARCHAR(20)) AS NAME", "ID");

		upperJar = jar("satest.Upper", "package satest;\n"
				+ "public class Upper extends running.common.SAProxy {\n"
				+ "  public dataset.DataSet upper(dataset.DataSet ds, String in, String out) throws Exception {\n"
				+ "    dataset.DataSet result = new dataset.DataSet();\n"
				+ "    result.addTable(out).addColumn(\"R\");\n"
				+ "    result.getTable(out).addRow().setString(\"R\", ds.getTable(in).getRow(0).getString(\"A\").toUpperCase());\n"
				+ "    return result;\n"
				+ "  }\n"
				+ "}\n").toString();
		saClass("RUN_UPPER_CLS", "satest.Upper", "JAR", upperJar, null);
		saService("RunUpper", "RUN_UPPER_CLS", "upper", schema("SA_IN", "A", "SA_OUT", "R"), "SA_IN", "SA_OUT");

		for (String type : new String[] { "SAPN", "ASQS", "ASNS", "SOLA", "BIZA" }) {
			sql("INSERT INTO SYS_SERV (SS_NAME, SS_TYPE, SS_DTYPE, SS_SCON, SS_DCON) VALUES (?, 'LEGACY', ?, ?, ?)", "RUN_" + type, type,
					"Protocol=http;Service Source=127.0.0.1;Port=1;", "Protocol=http;Service Source=127.0.0.1;Port=1;");
			saClass("RUN_" + type + "_CLS", "RUN_" + type + "_CLS", type, null, "RUN_" + type);
			saService("Run" + type, "RUN_" + type + "_CLS", "EXT.echo" + type, schema("SA_IN", "A", "SA_OUT", "A"), "SA_IN", "SA_OUT");
		}

		sql("INSERT INTO SYS_ERR (SE_NUM, SE_TYPE, SE_DESC, SE_CODE) VALUES (100, 'USER', 'Value %1 is refused', 'RUN_REFUSED')");

		String inner = "IN_DATA, A, OUT_DATA, R";
		innerFlow = flow("RunInner", inner, null, new Object[][] {
				{ "SBC_TYPE", "STRT" },
				{ "SBC_TYPE", "EXPR", "SBC_RAW", "OUT_DATA.addRow().setString(\"R\", IN_DATA.getRow(0).getString(\"A\") + \"-inner\");" },
				{ "SBC_TYPE", "ENDD" } }, null);
		String echo = "RQSTDT, ID, RSLTDT, NAME";
		mainFlow = flow("RunMain", "IN_DATA, A, OUT_DATA, R, DA_IN, ID, DA_OUT, NAME, SUB_OUT, R, SA_OUT, R, LOOPS, N", "i", new Object[][] {
				/* 1 */ { "SBC_TYPE", "STRT" },
				/* 2 */ { "SBC_TYPE", "EXPR", "SBC_RAW", "DA_IN.addRow().setString(\"ID\", IN_DATA.getRow(0).getString(\"A\"));"
						+ " DynaCallSvcInfo(\"k\", \"RunEcho\", \"Q\", \"R\"); DataTable q = new DataTable(\"Q\"); q.addColumn(\"ID\");"
						+ " q.addRow().setString(\"ID\", \"intl\"); DynaCallAddTable(\"k\", q);" },
				/* 3 */ { "SBC_TYPE", "DATA", "SBC_MTHD", "RunEcho", "SBC_RQST", "DA_IN", "SBC_RSLT", "DA_OUT", "SBC_SUBS", subs("RQSTDT", "RSLTDT", schema(echo.split(", "))) },
				/* 4 */ { "SBC_TYPE", "BISN", "SBC_MTHD", innerFlow, "SBC_RQST", "IN_DATA", "SBC_RSLT", "SUB_OUT", "SBC_SUBS", subs("IN_DATA", "OUT_DATA", schema(inner.split(", "))) },
				/* 5 */ { "SBC_TYPE", "OCOM", "SBC_MTHD", "RunUpper", "SBC_RQST", "IN_DATA", "SBC_RSLT", "SA_OUT", "SBC_SUBS", subs("SA_IN", "SA_OUT", schema("SA_IN", "A", "SA_OUT", "R")) },
				/* 6 */ { "SBC_TYPE", "INTL" },
				/* 7 */ { "SBC_TYPE", "LOOP", "SBC_RAW", "i < 3", "SBC_INDX", "i = 0,i++" },
				/* 8 */ { "SBC_TYPE", "EXPR", "SBC_RAW", "LOOPS.addRow();" },
				/* 9 */ { "SBC_TYPE", "SWCH", "SBC_RAW", "IN_DATA.getRow(0).getString(\"A\")" },
				/* 10 */ { "SBC_TYPE", "EXPR", "SBC_RAW", "OUT_DATA.addRow().setString(\"R\", DA_OUT.getRow(0).getString(\"NAME\") + \"|\" + SUB_OUT.getRow(0).getString(\"R\")"
						+ " + \"|\" + SA_OUT.getRow(0).getString(\"R\") + \"|\" + LOOPS.getRowCount() + \"|\" + DynaCallGetTable(\"k\", \"R\").getRow(0).getString(\"NAME\"));" },
				/* 11 */ { "SBC_TYPE", "ERRR", "SBC_MTHD", "100:IN_DATA,0,A" },
				/* 12 */ { "SBC_TYPE", "ENDD" } }, new Object[][] {
				{ 1, 2 }, { 2, 3 }, { 3, 4 }, { 4, 5 }, { 5, 6 }, { 6, 7 },
				{ 7, 8, 1, 1, null }, { 8, 7 }, { 7, 9, 0, 0, null },
				{ 9, 10, 1, 1, "\"abc\"" }, { 9, 11, 2, 2, "DEFAULT" }, { 10, 12 } });
		parallelFlow = flow("RunParallel", "IN_DATA, A, OUT_DATA, R, Q1, ID, R1, NAME, Q2, ID, R2, NAME", null, new Object[][] {
				{ "SBC_TYPE", "STRT" },
				{ "SBC_TYPE", "EXPR", "SBC_RAW", "Q1.addRow().setString(\"ID\", IN_DATA.getRow(0).getString(\"A\") + \"-1\");"
						+ " Q2.addRow().setString(\"ID\", IN_DATA.getRow(0).getString(\"A\") + \"-2\");" },
				{ "SBC_TYPE", "DATA", "SBC_MTHD", "RunEcho", "SBC_RQST", "Q1", "SBC_RSLT", "R1", "SBC_PROP", "MultiThread=TRUE", "SBC_SUBS", subs("RQSTDT", "RSLTDT", schema(echo.split(", "))) },
				{ "SBC_TYPE", "DATA", "SBC_MTHD", "RunEcho", "SBC_RQST", "Q2", "SBC_RSLT", "R2", "SBC_PROP", "MultiThread=TRUE", "SBC_SUBS", subs("RQSTDT", "RSLTDT", schema(echo.split(", "))) },
				{ "SBC_TYPE", "WAIT" },
				{ "SBC_TYPE", "EXPR", "SBC_RAW", "OUT_DATA.addRow().setString(\"R\", R1.getRow(0).getString(\"NAME\") + \"|\" + R2.getRow(0).getString(\"NAME\"));" },
				{ "SBC_TYPE", "ENDD" } }, null);
		hiddenFlow = flow("RunHidden", "IN_DATA, A, OUT_DATA, R, DA_IN, ID, DA_OUT, NAME", null, new Object[][] {
				{ "SBC_TYPE", "STRT" },
				{ "SBC_TYPE", "EXPR", "SBC_RAW", "DA_IN.addRow().setString(\"ID\", IN_DATA.getRow(0).getString(\"A\")); DebugPrint(\"hidden ran\");" },
				{ "SBC_TYPE", "DATA", "SBC_MTHD", "RunEcho", "SBC_RQST", "DA_IN", "SBC_RSLT", "DA_OUT", "SBC_SUBS", subs("RQSTDT", "RSLTDT", schema(echo.split(", "))) },
				{ "SBC_TYPE", "EXPR", "SBC_RAW", "OUT_DATA.addRow().setString(\"R\", DA_OUT.getRow(0).getString(\"NAME\"));" },
				{ "SBC_TYPE", "ENDD" } }, null);
		sql("UPDATE SYS_BM_ACT SET SBA_STAT = 'C', SBA_SVC = 'N' WHERE SBA_ID = ?", hiddenFlow);
	}

	/**
	 * brmet_ins of a flow in a component of its own, then made active and exposed: tables
	 * "table, column, ..." of SBA_DATA (IN_DATA in, OUT_DATA out), the public int fields of
	 * SBA_INDX, the steps (SBC_NUM 1, 2, ... in order) and the links {from, to[, min, max, value]}
	 * (null: each step to the next). Returns the SBA_ID.
	 */
	static String flow(String id2, String tables, String indx, Object[][] steps, Object[][] links) throws Exception {
		modeling.component.BRManager br = new modeling.component.BRManager("0");
		String comId = br.BRCom_Ins("admin", input("SYS_BM_OBJ", "SBO_ID2", id2 + "Com", "SBG_NAME", "RUN_GRP", "SBO_NAME", id2, "SBO_TYPE", "", "SBO_DESC", ""))
				.getTable("SYS_METH_INFO").getRow(0).getString("COM_ID");
		DataSet ds = new DataSet();
		DataTable act = ds.addTable(columns("SYS_BM_ACT", "SELECT A.*, B.SBA_DATA, B.SBA_ASSY FROM SYS_BM_ACT A, SYS_BM_ACT_EXT B"));
		act.addColumn("SBA_UPCHK");
		row(act, "SBA_ID", "", "SBA_ID2", id2, "SBA_NAME", id2, "SBO_ID", comId, "SU_ID", "admin", "SBA_LANG", "JAVA", "SBA_RQST", "IN_DATA",
				"SBA_RSLT", "OUT_DATA", "SBA_DATA", schema(tables.split(", ")), "SBA_INDX", indx, "SBA_UPCHK", "F");
		for (String t : new String[] { "SYS_BM_ACT_DISP", "SYS_BM_CMD", "SYS_BM_CMD_DISP", "SYS_BM_PRE", "SYS_BM_PRE_MAPP", "SYS_BM_POS",
				"SYS_BM_POS_MAPP", "SYS_BM_NXT", "SYS_BM_NXT_DISP" })
			ds.addTable(columns(t, "SELECT * FROM " + t));
		row(ds.getTable("SYS_BM_ACT_DISP"), "SBA_ID", "", "SBAD_GRID", "20", "SBAD_RATE", "100");
		for (int i = 0; i < steps.length; i++) {
			row(row(ds.getTable("SYS_BM_CMD"), steps[i]), "SBA_ID", "", "SBC_NUM", i + 1);
			row(ds.getTable("SYS_BM_CMD_DISP"), "SBA_ID", "", "SBC_NUM", i + 1, "SBCD_TYPE", steps[i][1], "SBCD_CELL", (i + 1) + ",1");
		}
		if (links == null) {
			links = new Object[steps.length - 1][];
			for (int i = 0; i < links.length; i++)
				links[i] = new Object[] { i + 1, i + 2 };
		}
		for (Object[] l : links) {
			row(ds.getTable("SYS_BM_NXT"), "SBA_ID", "", "SBC_NUM", l[0], "SBN_NUM", l[1]);
			if (l.length > 2)
				row(ds.getTable("SYS_BM_NXT").getRow(ds.getTable("SYS_BM_NXT").getRowCount() - 1), "SBN_CMIN", l[2], "SBN_CMAX", l[3], "SBN_CVAL", l[4]);
			row(ds.getTable("SYS_BM_NXT_DISP"), "SBA_ID", "", "SBC_NUM", l[0], "SBN_NUM", l[1]);
		}
		String sbaId = br.BRMet_Ins("admin", ds).getTable("SYS_METH_INFO").getRow(0).getString("ID");
		sql("UPDATE SYS_BM_ACT SET SBA_STAT = 'A', SBA_SVC = 'Y' WHERE SBA_ID = ?", sbaId);
		return sbaId;
	}

	/** One repository statement with its parameters. */
	static void sql(String statement, Object... params) throws Exception {
		try (Connection con = TestRepository.start().getConnection(); PreparedStatement ps = con.prepareStatement(statement)) {
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			ps.executeUpdate();
		}
	}

	/**
	 * An active, exposed DA service as the deploy of an asset stores it: component sdeId, in and
	 * out tables RQSTDT and RSLTDT (the names DAManager reads their schemas under), and one SQL
	 * command of SDC_STEP 3 (a statement) or 4 (a query) with its parameter columns.
	 */
	static void daService(String sdaId, String sdeId, String data, int step, String sql, String params) throws Exception {
		DataSet da = new DataSet();
		row(da.addTable(columns("SYS_DM_ACT", "SELECT A.*, B.SDA_DATA FROM SYS_DM_ACT A, SYS_DM_ACT_EXT B")), "SDA_ID", sdaId, "SDA_ID2", sdaId,
				"SDE_ID", sdeId, "SDA_RQST", "RQSTDT", "SDA_RSLT", "RSLTDT", "SDA_DATA", data, "SDA_STAT", "A", "SDA_SVC", "Y", "SU_ID", "admin");
		row(da.addTable(columns("SYS_DM_CMD", "SELECT * FROM SYS_DM_CMD")), "SDA_ID", sdaId, "SDC_STEP", step, "SDC_SEQ", 1, "SDC_TYPE", "S",
				"SDC_RAW", sql, "SDC_PARA", params);
		new modeling.component.DAManager("0").DAMet_InsForAsset("admin", da);
	}

	/** A DA component on the DataSource JNDI name of the given DB (type POST or MARI). */
	static void daComponent(String sdeId, String type, String jndiName) throws Exception {
		sql("INSERT INTO SYS_DM_ENT (SDE_ID, SDE_ID2, SDE_CONN, SDE_CON2, SDE_TYPE, SS_NAME, SU_ID) VALUES (?, ?, ?, ?, ?, ?, 'admin')",
				sdeId, sdeId, "Data Source=" + jndiName + ";", "Data Source=" + jndiName + ";", type, "RUN_" + jndiName);
	}

	/** An SA class: a Java class from the jar (type JAR), or a legacy server's (another type, the SYS_SERV row ssName). */
	static void saClass(String socId, String socId2, String type, String path, String ssName) throws Exception {
		sql("INSERT INTO SYS_OM_CLS (SOC_ID, SOC_ID2, SOC_TYPE, SOC_PATH, SS_NAME, SU_ID) VALUES (?, ?, ?, ?, ?, 'admin')", socId, socId2, type, path, ssName);
	}

	/** An active, exposed SA service of class socId: method SOA_ID2, in and out tables. */
	static void saService(String soaId, String socId, String method, String data, String rqst, String rslt) throws Exception {
		DataSet sa = new DataSet();
		row(sa.addTable(columns("SYS_OM_ACT", "SELECT * FROM SYS_OM_ACT")), "SOA_ID", soaId, "SOA_ID2", method, "SOC_ID", socId, "SOA_DATA", data,
				"SOA_RQST", rqst, "SOA_RSLT", rslt, "SOA_STAT", "A", "SOA_SVC", "Y", "SU_ID", "admin");
		new modeling.component.SAManager("0").SAMet_InsForAsset("admin", sa);
	}

	/**
	 * A jar in the test home holding the class compiled from source (one public class of that
	 * name), compiled against the home's jars as RawManager compiles flows.
	 */
	static Path jar(String className, String source) throws Exception {
		Path home = TestRepository.home();
		Path classes = Files.createTempDirectory(home, "classes");
		String cp = home.resolve("Server/bizactor.server.jar") + File.pathSeparator + home.resolve("Server/bizactor.dataset.jar");
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		try (StandardJavaFileManager files = javac.getStandardFileManager(null, null, null)) {
			JavaFileObject unit = new SimpleJavaFileObject(URI.create("string:///" + className.replace('.', '/') + ".java"), JavaFileObject.Kind.SOURCE) {
				@Override
				public CharSequence getCharContent(boolean ignoreEncodingErrors) {
					return source;
				}
			};
			if (!javac.getTask(null, files, null, List.of("-classpath", cp, "-d", classes.toString()), null, List.of(unit)).call())
				throw new IllegalStateException("does not compile: " + className);
		}
		Path jar = home.resolve(className + ".jar");
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar)); Stream<Path> walk = Files.walk(classes)) {
			for (Path f : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
				out.putNextEntry(new JarEntry(classes.relativize(f).toString().replace(File.separatorChar, '/')));
				out.write(Files.readAllBytes(f));
				out.closeEntry();
			}
		}
		return jar;
	}

	/** The parameter map of a step that calls a service with these in/out names and schema, as the client sends it. */
	static String subs(String rqst, String rslt, String data) throws Exception {
		return DotNetXmlDataSetConverter.convertFromDataSet(ParameterManager.CreateInOutPara(rqst, rslt, data));
	}
}
