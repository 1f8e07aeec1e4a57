/*
 * Serves the deploy side of a repository of groups, components (SYS_DM_ENT rows with their
 * SYS_DM_OBJ objects) and methods (SYS_DM_ACT rows with SYS_DM_ACT_EXT data, SYS_DM_CMD commands
 * and SYS_DM_TEST tests), reading and writing them over JDBC and keeping per-method history files
 * on disk. Most public methods first validate the request DataSet's named tables, then open a
 * connection from the shared static RepositoryUtil, then reject any caller whose ID is not "admin"
 * ignoring case, and then run private helpers on that one connection. Write operations turn off
 * auto-commit, commit at the end and roll back on any exception. File paths under the home
 * directory's History/DA and Deploy/Slave folders pass through checkWithin before use.
 * setRepositoryUtil must run before any method that opens a connection, because those methods call
 * getConnection on that static field.
 */
package controlling.component;

import common.FileUtil;
import common.adapter.ResultSetReader;

import java.io.File;
import java.nio.file.Path;

import controlling.common.ControlExceptionUtil;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

import modeling.common.InputParameterChecker;
import modeling.common.MsgTbl;
import modeling.common.ParameterManager;

import repository.RepositoryUtil;

public class DAManager {
    /**
     * Shared by every instance and thread; while it is null, each method that opens a connection
     * fails at getConnection, and the insert helpers also bind their parameters through it.
     */
    private static RepositoryUtil repositoryUtil;
    private String                name = null;
    
    
    /**
     * Constructor
     */
    public DAManager() {}
    
    
    /**
     * Constructor
     * @param name
     */
    public DAManager(String name) { this.name = name; }
    
    
    /**
     * Set repositoryUtil.
     */
    public synchronized static void setRepositoryUtil(RepositoryUtil repositoryUtil) {
        // Static assignment under the class lock, so one call replaces the helper for all
        // instances at once; connections already handed out are not affected.
        DAManager.repositoryUtil = repositoryUtil;
    }
    
    
    /**
     * Ensures that the given path resolves to a location inside the base folder.
     * @param baseDir
     * @param path
     * @throws Exception
     */
    private static void checkWithin(String baseDir, String path) throws Exception {
        // Both paths are made canonical first, which resolves "." and ".." segments and symbolic
        // links, so a method ID such as "../x" under History/DA turns into History/x and no longer
        // lies under the base.
        Path base = new File(baseDir).getCanonicalFile().toPath();
        Path target = new File(path).getCanonicalFile().toPath();
        // Path.startsWith compares whole name elements, not characters: a base of /h/DA accepts
        // /h/DA/S1 and /h/DA itself but rejects /h/DAX. A rejected path raises
        // IllegalArgumentException before any file is read, changed or deleted.
        if (!target.startsWith(base)) {
            throw new IllegalArgumentException("Invalid path: " + path);
        }
    }
    
    
    /**
     * Returns whether the group exists.
     * @param con
     * @param grpID
     * @return
     * @throws Exception
     */
    private boolean groupExists(Connection con, String grpID) throws Exception {
        // UPPER on both sides makes the lookup ignore case, so a request for "Sales" finds a
        // stored "SALES"; insertDAGrp, insertDACom and insertDAMet all depend on this loose match.
        StringBuilder qry = new StringBuilder(); 
        qry.append("Select 1 from SYS_DM_GRP where UPPER(SDG_NAME) = UPPER(?)");
        PreparedStatement stmt   = null;
        ResultSet         rs     = null;
        
        try {
            stmt = con.prepareStatement(qry.toString());
            stmt.clearParameters();
            stmt.setString(1, grpID);
            rs = stmt.executeQuery();
            
            // Only whether a first row exists matters; the selected constant is never read, and
            // several rows with the same name still return true.
            return rs.next();
        }
        finally {
          // The result set is closed before its statement, and both are null-checked because
          // prepareStatement or executeQuery may throw before they are assigned; the connection
          // belongs to the caller and stays open.
          if (rs != null) rs.close();
          if (stmt != null) stmt.close();
        }
    }
    
    
    /**
     * Returns whether the component exists.
     * @param con
     * @param comID
     * @return
     * @throws Exception
     */
    private boolean entityExists(Connection con, String comID) throws Exception {
        StringBuilder qry = new StringBuilder(); 
        // Exact match on the component key SDE_ID, unlike groupExists, which ignores case.
        qry.append("Select 1 from SYS_DM_ENT where SDE_ID = ?");
        PreparedStatement stmt   = null;
        ResultSet         rs     = null;

        try {
            stmt = con.prepareStatement(qry.toString());
            stmt.clearParameters();
            stmt.setString(1, comID);
            rs = stmt.executeQuery();
            
            return rs.next();
        }
        finally {
            if (rs != null) rs.close();
            if (stmt != null) stmt.close();
        }
    }
    
    
    /**
     * Returns whether the component alias exists.
     * @param con
     * @param comID
     * @param comAlias
     * @return
     * @throws Exception
     */
    private boolean entityAliasExists(Connection con, String comID, String comAlias) throws Exception {
        StringBuilder qry = new StringBuilder(); 
        // The SDE_ID <> ? clause leaves out the component itself, so redeploying a component under
        // the alias it already holds returns false and keeps the alias. Only another component
        // holding the same SDE_ID2 returns true and triggers the "_DUP" loop in insertDACom.
        qry.append("SELECT 1 FROM SYS_DM_ENT WHERE SDE_ID <> ? AND SDE_ID2 = ?");
        PreparedStatement stmt = null;
        ResultSet         rs   = null;

        try {
            stmt = con.prepareStatement(qry.toString());
            stmt.clearParameters();
            stmt.setString(1, comID);
            stmt.setString(2, comAlias);
            rs = stmt.executeQuery();
            
            return rs.next();
        }
        finally {
            if (rs != null) rs.close();
            if (stmt != null) stmt.close();
        }
    }
    
    
    /**
     * Returns whether the method exists.
     * @param con
     * @param metID
     * @return
     * @throws Exception
     */
    private boolean actionExists(Connection con, String metID) throws Exception {
        StringBuilder qry = new StringBuilder(); 
        // insertDAMet uses this to choose between a plain insert and delete-then-insert for the
        // same SDA_ID.
        qry.append("Select 1 from SYS_DM_ACT where SDA_ID = ?");
        PreparedStatement stmt   = null;
        ResultSet         rs     = null;
        
        try {
            stmt = con.prepareStatement(qry.toString());
            stmt.clearParameters();
            stmt.setString(1, metID);
            rs = stmt.executeQuery();
            
            return rs.next();
        }
        finally {
            if (rs != null) rs.close();
            if (stmt != null) stmt.close();
        }
    }
    
    
    /**
     * Returns whether the method alias exists.
     * @param con
     * @param metID
     * @param metAlias
     * @return
     * @throws Exception
     */
    private boolean actionAliasExists(Connection con, String metID, String metAlias) throws Exception {
        StringBuilder qry = new StringBuilder(); 
        // Same self-exclusion as entityAliasExists, applied to method aliases in SDA_ID2;
        // insertDAMet's renaming loop calls it once per candidate alias.
        qry.append("Select 1 from SYS_DM_ACT where SDA_ID <> ? AND SDA_ID2 = ?");
        PreparedStatement stmt   = null;
        ResultSet         rs     = null;
        
        try {
            stmt = con.prepareStatement(qry.toString());
            stmt.clearParameters();
            stmt.setString(1, metID);
            stmt.setString(2, metAlias);
            rs = stmt.executeQuery();
            
            return rs.next();
        }
        finally {
            if (rs != null) rs.close();
            if (stmt != null) stmt.close();
        }
    }
    
    
    /**
     * Returns whether the method is modified.
     * @param con
     * @param metID
     * @return
     */
    private boolean isActionModified(Connection con, String metID) throws Exception {
        StringBuilder qry = new StringBuilder(); 
        // Any non-null SDA_MOD counts as modified, whatever its content; insertDAMet, updateDAMet
        // and deleteDAMet all stop with an error when this returns true.
        qry.append("SELECT 1 FROM SYS_DM_ACT WHERE SDA_ID = ? AND SDA_MOD IS NOT NULL");
        PreparedStatement stmt   = null;
        ResultSet         rs     = null;
        
        try {
            stmt = con.prepareStatement(qry.toString());
            stmt.clearParameters();
            stmt.setString(1, metID);
            rs = stmt.executeQuery();
            
            return rs.next();
        }
        finally {
            if (rs != null) rs.close();
            if (stmt != null) stmt.close();
        }
    }
    
    
    /**
     * Returns whether the user exists.
     * @param con
     * @param suID
     * @return
     * @throws Exception
     */
    private boolean userExists(Connection con, String suID) throws Exception {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        
        try {
            // A false result makes insertDACom, insertDAMet and updateDAMet replace the owner with
            // "manager" before writing.
            String qry = " SELECT 1 FROM SYS_USER WHERE SU_ID = ? ";
            pstmt = con.prepareStatement(qry);
            pstmt.setString(1, suID);
            rs = pstmt.executeQuery();
            
            return rs.next();
        }
        finally {
            if (rs != null) rs.close();
            if (pstmt != null) pstmt.close();
        }
    }
    
    
    /**
     * Returns the method alias.
     * @param con
     * @param metID
     * @return
     * @throws Exception
     */
    private String getActionAlias(Connection con, String metID) throws Exception {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String result = null;
        
        try {
            // Yields null when no row matches and the alias of the first row otherwise;
            // insertDAMet calls it before deleteAction, while the old row can still be read.
            String qry = " SELECT SDA_ID2 FROM SYS_DM_ACT WHERE SDA_ID = ? ";
            pstmt = con.prepareStatement(qry);
            pstmt.setString(1, metID);
            rs = pstmt.executeQuery();
            
            if (rs.next()) {
                result = rs.getString(1);
            }
            
            return result;
        }
        finally {
            if (rs != null) rs.close();
            if (pstmt != null) pstmt.close();
        }
    }

    
    /**
     * Load service.
     * @param con
     * @param ssName
     * @return
     * @throws Exception
     */
    private DataTable loadService(Connection con, String ssName) throws Exception {
        StringBuilder qry = new StringBuilder(); 
        // The selected columns feed insertEntity and updateEntity: SS_SCON goes to SDE_CONN,
        // SS_DTYPE to SDE_TYPE and SS_DCON to SDE_CON2. An unknown service name yields a table
        // with zero rows, not an exception.
        qry.append("Select SS_NAME, SS_TYPE, SS_DIP, SS_SIP, SS_DTYPE, SS_DCON, SS_SCON ");
        qry.append("from SYS_SERV where SS_NAME= ? ");
        PreparedStatement stmt   = null;
        ResultSet         rs     = null;
        
        try {
            stmt = con.prepareStatement(qry.toString());
            stmt.clearParameters();
            stmt.setString(1, ssName);
            rs = stmt.executeQuery();
            
            return ResultSetReader.toDataTable("SYS_SERV", rs);
        }
        finally {
            if (rs != null) rs.close();
            if (stmt != null) stmt.close();
        }
    }
    
    
    /**
     * Returns the Group information related to deploy.
     * @param userID
     * @param deployIn
     * @return
     * @throws Exception
     */
    public DataSet selectDAGrp(String userID, DataSet deployIn) throws Exception {
        Connection        con    = null;
        StringBuilder     qry    = null;
        PreparedStatement stmt   = null;
        ResultSet         rs     = null;
        DataSet           result = null;
        DataTable         deploy = null;
        
        try {
            // input parameter check
            InputParameterChecker.ChkInParameterTblNRow(deployIn, "DEPLOY_ID");
            // Only row 0 of DEPLOY_ID is read; its GRP_NAME names the group to return.
            deploy = deployIn.getTable("DEPLOY_ID");
            
            // The connection is opened before the permission check, so a rejected caller still
            // passes through the finally block that closes it.
            con = repositoryUtil.getConnection();
            
            // permission check
            if (!userID.equalsIgnoreCase("admin")) {
                throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
            }
            
            qry = new StringBuilder();
            // Exact, case-sensitive match on SDG_NAME, unlike groupExists: a name that differs
            // only in case comes back as an empty table here, even though insertDAGrp would call
            // it a duplicate.
            qry.append("Select * from SYS_DM_GRP where SDG_NAME = ?");
            stmt = con.prepareStatement(qry.toString());
            stmt.clearParameters();
            stmt.setString(1, deploy.getRow(0).getString("GRP_NAME"));
            rs = stmt.executeQuery();
            
            result = new DataSet();
            // The result holds one table named SYS_DM_GRP with every column of the matching rows,
            // or with no rows when the name is unknown.
            result.addTable(ResultSetReader.toDataTable("SYS_DM_GRP", rs));
            
            return result;
        } finally {
            if (rs != null) rs.close();
            if (stmt != null) stmt.close();
            if (con != null) con.close();
        }
    }
    
    
    /**
     * Returns the Component Information related to deploy.
     * @param userID
     * @param deployIn
     * @return
     * @throws Exception
     */
    public DataSet selectDACom(String userID, DataSet deployIn) throws Exception {
        Connection   con    = null;
        DataSet      result = null;
        DataTable    deploy = null;

        try {
            // input parameter check
            InputParameterChecker.ChkInParameterTblNRow(deployIn, "DEPLOY_ID");
            deploy = deployIn.getTable("DEPLOY_ID");
            
            con = repositoryUtil.getConnection();
            
            // permission check
            if (!userID.equalsIgnoreCase("admin")) {
                throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
            }
            
            // The component key comes from the COM_ID column of the first DEPLOY_ID row.
            String comID = deploy.getRow(0).getString("COM_ID");
            
            // load
            result = new DataSet();
            // Both loaders share this connection; the result holds SYS_DM_ENT with the rows for
            // the key and SYS_DM_OBJ with every object of that component, and either may be empty.
            result.addTable(loadEntity(con, comID));
            result.addTable(loadObjects(con, comID));
            
            return result;
        } finally {
            if (con != null) con.close();
        }
    }
    
    
    /**
     * Load the component.
     * @param con
     * @param comID
     * @return
     * @throws Exception
     */
    private DataTable loadEntity(Connection con, String comID) throws Exception {
        StringBuilder qry = new StringBuilder(); 
        qry.append("Select * from SYS_DM_ENT where SDE_ID = ?");
        PreparedStatement stmt   = null;
        ResultSet         rs     = null;
        
        try {
            stmt = con.prepareStatement(qry.toString());
            stmt.clearParameters();
            stmt.setString(1, comID);
            rs = stmt.executeQuery();
            
            return ResultSetReader.toDataTable("SYS_DM_ENT", rs);
        }
        finally {
            if (rs != null) rs.close();
            if (stmt != null) stmt.close();
        }
    }
    
    
    /**
     * Load objects.
     * @param con
     * @param comID
     * @return
     * @throws Exception
     */
    private DataTable loadObjects(Connection con, String comID) throws Exception {
        StringBuilder qry = new StringBuilder(); 
        qry.append("Select * from SYS_DM_OBJ where SDE_ID = ?");
        PreparedStatement stmt   = null;
        ResultSet         rs     = null;
        
        try {
            stmt = con.prepareStatement(qry.toString());
            stmt.clearParameters();
            stmt.setString(1, comID);
            rs = stmt.executeQuery();
            
            return ResultSetReader.toDataTable("SYS_DM_OBJ", rs);
        }
        finally {
            if (rs != null) rs.close();
            if (stmt != null) stmt.close();
        }
    }
    
    
    /**
     * Returns the Method Information related to deploy.
     * 
     * @param userID
     * @param deployIn
     * @return
     * @throws Exception
     */
    public DataSet selectDAMet(String userID, DataSet deployIn) throws Exception {
        Connection   con    = null;
        DataSet      result = null;
        DataTable    deploy = null;

        try {
            // input parameter check
            InputParameterChecker.ChkInParameterTblNRow(deployIn, "DEPLOY_ID");
            deploy = deployIn.getTable("DEPLOY_ID");
            
            con = repositoryUtil.getConnection();
            
            // permission check
            if (!userID.equalsIgnoreCase("admin")) {
                throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
            }
            
            // The method key is taken from the ID column of the first DEPLOY_ID row.
            String metID = deploy.getRow(0).getString("ID");
            
            // load
            result = new DataSet();
            // loadAction uses an inner join to SYS_DM_ACT_EXT, so a method without an extension
            // row yields an empty SYS_DM_ACT table, while its commands still load.
            result.addTable(loadAction(con, metID));
            result.addTable(loadActionCommands(con, metID));
            
            // Tests are merged only when DEPLOY_ID has a TD_YN column whose first-row value is
            // "true" ignoring case; a missing column, null, "Y" or "1" all skip them.
            if (deployIn.getTable("DEPLOY_ID").isExistColumn("TD_YN") &&
                    "true".equalsIgnoreCase(deployIn.getTable("DEPLOY_ID").getRow(0).getStringNullToEmpty("TD_YN"))) {
                mergeTests(con, metID, result);
            }

            // A null commit number makes loadActionComments keep the last line of the comments
            // file, so the result also carries a SYS_DM_ACT_CM table with zero or one row.
            loadActionComments(metID, result, null);

            return result;
        } finally {
            if (con != null) con.close();
        }
    }
    
    
    /**
     * Returns the method history information related to deploy.
     * @param userID
     * @param deployIn
     * @return
     * @throws Exception
     */
    public DataSet selectDAMetHistory(String userID, DataSet deployIn) throws Exception {
        // Validation and the admin check run here without a connection; selectDAMet, called
        // further down, opens and closes a connection of its own.
        InputParameterChecker.ChkInParameterTblNRow(deployIn, "DEPLOY_ID");
        if (!userID.equalsIgnoreCase("admin")) {
            throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
        }
        
        String svcID   = deployIn.getTable("DEPLOY_ID").getRow(0).getString("ID");
        String cmNo = deployIn.getTable("DEPLOY_ID").getRow(0).getString("CM_NO");
        // The method's state for this commit number is read from its history snapshot file, not
        // from the database.
        DataSet result = DAMet_SelHistory(svcID, cmNo);

        // Adds a SYS_DM_ACT_CM table holding the comment line for exactly this commit number, or
        // no row if no line has that number.
        loadActionComments(svcID, result, cmNo);
        
        // The current database row supplies SDA_ID2 and SU_ID, which overwrite the snapshot's
        // values, so the returned history shows the alias and owner the method has now.
        DataRow oriAct = selectDAMet(userID, deployIn).getTable("SYS_DM_ACT").getRow(0);
        DataRow newAct = result.getTable("SYS_DM_ACT").getRow(0);
        newAct.setString("SDA_ID2", oriAct.getString("SDA_ID2"));
        newAct.setString("SU_ID", oriAct.getString("SU_ID"));

        return result;
    }
    
    
    /**
     * Load History of Actions
     * @param svcID
     * @param cmNo
     * @return
     * @throws Exception
     */
    public DataSet DAMet_SelHistory(String svcID, String cmNo) throws Exception {
        // The home directory comes from a system property and is trimmed; each method keeps its
        // history files in History/DA/<svcID> beneath it.
        String historyBase = System.getProperty("BIZACTOR_HOME").trim() + "/History/DA";
        String filePath = historyBase + "/" + svcID;
        String fileName = cmNo + "_" + svcID;
        // The three checks keep the method folder inside History/DA and both files inside the
        // method folder, so an svcID or cmNo that climbs out with ".." raises
        // IllegalArgumentException before any read. For svcID S1 and cmNo 7 the snapshot is
        // History/DA/S1/7_S1 and the tag comes from History/DA/S1/S1.txt.
        checkWithin(historyBase, filePath);
        checkWithin(filePath, filePath + "/" + fileName);
        checkWithin(filePath, filePath + "/" + svcID + ".txt");
        DataSet rtnDs = FileUtil.readHistory(filePath, fileName);
        // The SDA_TAG column is added here without first checking for it, unlike updateDAMet,
        // which adds it only when missing; row 0 then gets the tag recorded for this commit
        // number.
        rtnDs.getTable("SYS_DM_ACT").addColumn("SDA_TAG");
        String tag = FileUtil.readTag(filePath + "/" + svcID + ".txt", cmNo);
        rtnDs.getTable("SYS_DM_ACT").getRow(0).setString("SDA_TAG", tag);
        return rtnDs;
    }
    
    /**
     * Load the action comment
     * @param metID
     * @param result
     * @param cmNo
     * @throws Exception
     */
    private void loadActionComments(String metID, DataSet result, String cmNo) throws Exception {
        // Uses the same method folder and comments file as DAMet_SelHistory; only those two paths
        // are bounded here, since no snapshot is read.
        String historyBase = System.getProperty("BIZACTOR_HOME").trim() + "/History/DA";
        String filePath = historyBase + "/" + metID;
        checkWithin(historyBase, filePath);
        checkWithin(filePath, filePath + "/" + metID + ".txt");
    	String fileName = metID + ".txt";
        ArrayList<String> list = FileUtil.readFile(filePath, fileName);
        // The output table gets its five columns before any line is read, so callers find
        // SYS_DM_ACT_CM with the same columns even when no line matches or the file is empty.
        DataTable daCm = new DataTable("SYS_DM_ACT_CM");
        daCm.addColumn("CM_NO");
        daCm.addColumn("CM_HIST");
        daCm.addColumn("SDA_STAT");
        daCm.addColumn("SDA_SVC");
        daCm.addColumn("SU_ID");
        
    	// Reversing the list makes the loop scan from the end of the file, and the break after the
    	// first accepted line keeps one row: the last line when cmNo is null, or else the last
    	// line whose first field equals cmNo.
    	Collections.reverse(list);
    	for (String row : list) {
            // Each line splits on a literal pipe into CM_NO, CM_HIST, SDA_STAT, SDA_SVC and SU_ID;
            // for example "7|t|s|v|u" gives CM_NO 7 and SU_ID u. A kept line with fewer than five
            // fields raises ArrayIndexOutOfBoundsException, and because split drops trailing empty
            // fields, "7|t|s|v|" also counts as short.
            String[] arr = row.split("\\|");
            // Lines are skipped only when a number was asked for; arr[0] always exists, since
            // split returns at least one element.
            if (cmNo != null && !cmNo.equals(arr[0])) {
                continue;
            }

    	    DataRow newRow = daCm.addRow();
    	    newRow.setString("CM_NO", arr[0]);
            newRow.setString("CM_HIST", arr[1]);
            newRow.setString("SDA_STAT", arr[2]);
            newRow.setString("SDA_SVC", arr[3]);
            newRow.setString("SU_ID", arr[4]);

    	    break;
    	}
        result.addTable(daCm);
    }
    
    
    
    /**
     * Load the method.
     * 
     * @param con
     * @param metID
     * @return
     * @throws Exception
     */
    private DataTable loadAction(Connection con, String metID) throws Exception {
        StringBuilder qry = new StringBuilder(); 
        // Returns every SYS_DM_ACT column plus SDA_DATA from SYS_DM_ACT_EXT in one table, the same
        // two parts that insertAction and updateAction write with separate statements.
        qry.append("SELECT a.*, b.SDA_DATA FROM SYS_DM_ACT a ");
        qry.append("INNER JOIN SYS_DM_ACT_EXT b ");
        qry.append("ON b.SDA_ID = a.SDA_ID ");
        qry.append("WHERE a.SDA_ID = ?");
        PreparedStatement stmt   = null;
        ResultSet         rs     = null;
        
        try {
            stmt = con.prepareStatement(qry.toString());
            stmt.clearParameters();
            stmt.setString(1, metID);
            rs = stmt.executeQuery();
            
            return ResultSetReader.toDataTable("SYS_DM_ACT", rs);
        }
        finally {
            if (rs != null) rs.close();
            if (stmt != null) stmt.close();
        }
    }
    
    
    /**
     * Load the method commands.
     * 
     * @param con
     * @param metID
     * @return
     * @throws Exception
     */
    private DataTable loadActionCommands(Connection con, String metID) throws Exception {
        StringBuilder qry = new StringBuilder(); 
        // There is no ORDER BY, so command rows come back in whatever order the database returns
        // them; the step and sequence columns are not used to sort them.
        qry.append("SELECT * FROM SYS_DM_CMD WHERE SDA_ID = ?");
        PreparedStatement stmt   = null;
        ResultSet         rs     = null;
        
        try {
            stmt = con.prepareStatement(qry.toString());
            stmt.clearParameters();
            stmt.setString(1, metID);
            rs = stmt.executeQuery();
            
            return ResultSetReader.toDataTable("SYS_DM_CMD", rs);
        }
        finally {
            if (rs != null) rs.close();
            if (stmt != null) stmt.close();
        }
    }
    
    
    /**
     * Load tests and merge them into the result.
     * @param con
     * @param metID
     * @param result
     * @return
     * @throws Exception
     */
    private int mergeTests(Connection con, String metID, DataSet result) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Newest tests come first by SDT_CRET; the SDA_ID sort key has one value only, because of
        // the WHERE clause.
        sb.append("SELECT * FROM SYS_DM_TEST WHERE SDA_ID = ? ORDER BY SDA_ID, SDT_CRET DESC");
        PreparedStatement stmt   = null;
        ResultSet         rs     = null;
        
        try {
            stmt = con.prepareStatement(sb.toString());
            stmt.clearParameters();
            stmt.setString(1, metID);
            rs = stmt.executeQuery();
            
            DataTable testTable = ResultSetReader.toDataTable("SYS_DM_TEST", rs);
            // The loaded test table is merged into the caller's DataSet; the returned row count is
            // not used by selectDAMet.
            result.merge(testTable);
            
            return testTable.getRowCount();
        } finally {
            if (rs != null) rs.close();
            if (stmt != null) stmt.close();
        }
    }
    
    
    /**
     *  Group addition
     * @param userID
     * @param deployIn
     * @throws Exception
     */
    public boolean insertDAGrp(String userID, DataSet deployIn) throws Exception {
        Connection   con   = null;
        DataTable    group = null;

        try {
            // input parameter check
            InputParameterChecker.ChkInParameterTblNRow(deployIn, "SYS_DM_GRP");
            group = deployIn.getTable("SYS_DM_GRP");
            
            con = repositoryUtil.getConnection();
    
            // permission check
            if (!userID.equalsIgnoreCase("admin")) {
                throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
            }
            
            // The group name is read from SDG_NAME of the first SYS_DM_GRP row.
            String grpName = group.getRow(0).getString("SDG_NAME");
            
            // If there is already a group, returns false immediately.
            if (groupExists(con, grpName)) {
                return false;
            }

            // Because groupExists ignores case, a request for "sales" while "SALES" exists returns
            // false and inserts nothing. No commit call is made, so whether this insert persists
            // rests on the connection's auto-commit setting.
            insertGroup(con, grpName);
            return true;
        } finally {
            if (con != null) con.close();
        }
    }
    
    
    /**
     * Insert new group.
     * 
     * @param con
     * @param grpName
     * @throws Exception
     */
    private void insertGroup(Connection con, String grpName) throws Exception {
        StringBuilder qry = new StringBuilder(); 
        // Only SDG_NAME is given; every other SYS_DM_GRP column takes whatever the table defines
        // for a missing value.
        qry.append("Insert into SYS_DM_GRP ( SDG_NAME ) values ( ? ) ");
        PreparedStatement stmt = null;
        
        try {
            stmt = con.prepareStatement(qry.toString());
            stmt.clearParameters();
            stmt.setString(1, grpName);
            stmt.executeUpdate();
        }
        finally {
            if (stmt != null) stmt.close();
        }
    }
    
    
    /**
     *  Component addition (Add or Update Components and Objects)
     * @param userID
     * @param deployIn
     * @throws Exception
     */
    public boolean insertDACom(String userID, DataSet deployIn) throws Exception {
        Connection con = null;
        
        try {
            InputParameterChecker.ChkInParameterTblNRow(deployIn, "SYS_DM_ENT");
            InputParameterChecker.ChkInParameterTbl(deployIn, "SYS_DM_OBJ");
            
            con = repositoryUtil.getConnection();
            // Auto-commit is off so that the group, entity and object writes below commit or roll
            // back together.
            con.setAutoCommit(false);
            
            if (!userID.equalsIgnoreCase("admin")) {
                throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
            }
            
            // An SU_ID that names no row in SYS_USER is replaced by "manager" in the request row
            // itself, so the caller's DataSet changes too.
            if (!userExists(con, deployIn.getTable("SYS_DM_ENT").getRow(0).getString("SU_ID"))) {
                deployIn.getTable("SYS_DM_ENT").getRow(0).setString("SU_ID", "manager");
            }
            
            String comID = deployIn.getTable("SYS_DM_ENT").getRow(0).getString("SDE_ID");
            String comAlias = deployIn.getTable("SYS_DM_ENT").getRow(0).getString("SDE_ID2");
            
            // Appends "_DUP" until no other component holds the alias: if ORD and ORD_DUP both
            // belong to other IDs, ORD becomes ORD_DUP_DUP, one query per try.
            while (entityAliasExists(con, comID, comAlias)) {
                comAlias = comAlias + "_DUP";
            }
            
            // The final alias is written back both to the entity row and to COM_ID2 of the first
            // DEPLOY_ID row, so the caller sees the name that was stored.
            deployIn.getTable("SYS_DM_ENT").getRow(0).setString("SDE_ID2", comAlias);
            deployIn.getTable("DEPLOY_ID").getRow(0).setString("COM_ID2", comAlias);
            
            // An existing SDE_ID is updated in place; a new one is inserted along with its
            // objects, after its group is created if needed.
            if (entityExists(con, comID)) {
                // update component
                updateEntity(con, deployIn);
                
                // Objects are updated only for SDE_TYPE2 values MNGR or DIAG, ignoring case; a
                // null type reads as empty and matches neither, so other component types keep
                // their stored objects.
                if (deployIn.getTable("SYS_DM_ENT").getRow(0).getStringNullToEmpty("SDE_TYPE2").equalsIgnoreCase("MNGR") ||
                        deployIn.getTable("SYS_DM_ENT").getRow(0).getStringNullToEmpty("SDE_TYPE2").equalsIgnoreCase("DIAG")) {
                    // update objects
                    updateObjects(con, deployIn);
                }
            } else {
                String grpName = deployIn.getTable("SYS_DM_ENT").getRow(0).getString("SDG_NAME");
                // groupExists ignores case, so a group that differs only in case counts as present
                // and no second group is inserted.
                if (!groupExists(con, grpName)) {
                    insertGroup(con, grpName);
                }
                
                insertEntityAndObjects(con, deployIn);
            }

            // The commit covers every write above; any exception, including the permission and
            // service checks, rolls the connection back and is rethrown unchanged.
            con.commit();
            return true;
        } catch (Exception e) {
            if (con != null) con.rollback();
            throw e;
        } finally {
            if (con != null) { con.close(); }
        }
    }
    
    
    /**
     * Insert new component and objects.
     * 
     * @param con
     * @param deployIn
     * @throws Exception
     */
    private void insertEntityAndObjects(Connection con, DataSet deployIn) throws Exception {
        // insert new component
        insertEntity(con, deployIn);
        
        // insert new objects
        insertObjects(con, deployIn);
    }
    
    
    /**
     * Insert new component.
     * 
     * @param con
     * @param deployIn
     * @throws Exception
     */
    private void insertEntity(Connection con, DataSet deployIn) throws Exception {
        StringBuilder qry = new StringBuilder(); 
        qry.append("Insert into SYS_DM_ENT   (  SDE_ID,  SDE_CONN,  SDE_NAME,  SDE_DESC,  SDE_TYPE,  SDE_CON2,  SS_NAME,  SDG_NAME,  SU_ID,  SDE_TYPE2, SDE_ID2 ) ");
        qry.append("values   (       ?,         ?,         ?,         ?,         ?,         ?,        ?,         ?,      ?,          ?,       ? ) ");
        PreparedStatement stmt = null;

        try {
            // The service named in SS_NAME is resolved first; an unknown name raises
            // ERR_SERV_INVALID_SERV_NAME with that name before anything is inserted.
            DataTable serv = loadService(con, deployIn.getTable("SYS_DM_ENT").getRow(0).getString("SS_NAME"));
            
            if (serv.getRowCount() == 0) {
                throw ControlExceptionUtil.createControllingServerException(
                        MsgTbl.ERR_SERV_INVALID_SERV_NAME, deployIn.getTable("SYS_DM_ENT").getRow(0).getString("SS_NAME"), false);
            }
            
            stmt = con.prepareStatement(qry.toString());
            // inCount goes up after each bind, so the eleven values must stay in the same order as
            // the column list, from SDE_ID through SDE_ID2.
            int inCount = 1;
            stmt.clearParameters();
            
            repositoryUtil.setString(stmt, inCount++, deployIn.getTable("SYS_DM_ENT").getRow(0).getString("SDE_ID"));
            // Connection settings come from the service row (SS_SCON here, then SS_DTYPE and
            // SS_DCON) and not from the request.
            repositoryUtil.setString(stmt, inCount++, serv.getRow(0).getString("SS_SCON"));

            repositoryUtil.setString(stmt, inCount++, deployIn.getTable("SYS_DM_ENT").getRow(0).getString("SDE_NAME"));
            repositoryUtil.setString(stmt, inCount++, deployIn.getTable("SYS_DM_ENT").getRow(0).getString("SDE_DESC"));
            repositoryUtil.setString(stmt, inCount++, serv.getRow(0).getString("SS_DTYPE"));
            repositoryUtil.setString(stmt, inCount++, serv.getRow(0).getString("SS_DCON"));
            repositoryUtil.setString(stmt, inCount++, deployIn.getTable("SYS_DM_ENT").getRow(0).getString("SS_NAME"));
            repositoryUtil.setString(stmt, inCount++, deployIn.getTable("SYS_DM_ENT").getRow(0).getString("SDG_NAME"));
            repositoryUtil.setString(stmt, inCount++, deployIn.getTable("SYS_DM_ENT").getRow(0).getString("SU_ID"));
            repositoryUtil.setString(stmt, inCount++, deployIn.getTable("SYS_DM_ENT").getRow(0).getString("SDE_TYPE2"));
            repositoryUtil.setString(stmt, inCount++, deployIn.getTable("SYS_DM_ENT").getRow(0).getString("SDE_ID2"));

            stmt.executeUpdate();
        } 
        finally {
            if (stmt != null) stmt.close();
        }
    }

    
    /**
     * Insert new objects.
     * 
     * @param con
     * @param deployIn
     * @throws Exception
     */
    private void insertObjects(Connection con, DataSet deployIn) throws Exception {
        // The lookup joins objects to their components and keeps only components on the same
        // service, so an SDO_ID already used under another service does not count as a duplicate.
        String qry = "Select a.SDO_ID, b.SDE_ID2, b.SS_NAME from SYS_DM_OBJ a join SYS_DM_ENT b on b.SDE_ID = a.SDE_ID and b.SS_NAME = ? where a.SDO_ID = ? ";
        PreparedStatement stmt = null;
        ResultSet rs = null;
        DataTable objs = null;
        
        try {
            // Only the first incoming object's SDO_ID is checked; an empty SYS_DM_OBJ table skips
            // the check and then inserts nothing.
            if (deployIn.getTable("SYS_DM_OBJ").getRowCount() > 0) {
                stmt = con.prepareStatement(qry);
                stmt.clearParameters();
                repositoryUtil.setString(stmt, 1, deployIn.getTable("SYS_DM_ENT").getRow(0).getString("SS_NAME"));
                repositoryUtil.setString(stmt, 2, deployIn.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_ID"));
                rs = stmt.executeQuery();
                objs = ResultSetReader.toDataTable("SYS_DM_OBJ", rs);
                // The reader and statement are closed and set to null so that stmt can be reused
                // for the insert and the finally block does not close them a second time.
                rs.close();
                rs = null;
                stmt.close();
                stmt = null;

                // A clash raises ERR_COMP_TBL_DUPLICATED with the alias of the component that
                // already owns the object, wrapped as "@(" and ")", for example "@(ORDERS)".
                if (objs.getRowCount() > 0) {
                    throw ControlExceptionUtil.createControllingServerException(
                            MsgTbl.ERR_COMP_TBL_DUPLICATED, "@(" + objs.getRow(0).getString("SDE_ID2") + ")", false);
                }
            }
            
            qry  = "Insert into SYS_DM_OBJ   (  SDE_ID,  SDO_ID,  SDO_TYPE,  SDO_DATA,  SDO_RQST,  SDO_RSLT,  SDO_NAME,  SDO_DESC,  SDO_DDL,  SDO_SYN ) values " +
                       "  (       ?,       ?,         ?,         ?,         ?,         ?,         ?,         ?,        ?,        ? ) ";
            // One prepared insert is reused for every object row, with parameters cleared between
            // rows; each row gives its own SDE_ID instead of taking the entity's.
            stmt = con.prepareStatement(qry);
            
            for (DataRow row : deployIn.getTable("SYS_DM_OBJ").getRowArray()) {
                stmt.clearParameters();
                repositoryUtil.setString(stmt,    1, row.getString("SDE_ID"));
                repositoryUtil.setString(stmt,    2, row.getString("SDO_ID"));
                repositoryUtil.setString(stmt,    3, row.getString("SDO_TYPE"));
                repositoryUtil.setString(stmt,    4, row.getString("SDO_DATA"));
                repositoryUtil.setString(stmt,    5, row.getString("SDO_RQST"));
                repositoryUtil.setString(stmt,    6, row.getString("SDO_RSLT"));
                repositoryUtil.setString(stmt,    7, row.getString("SDO_NAME"));
                repositoryUtil.setString(stmt,    8, row.getString("SDO_DESC"));
                repositoryUtil.setString(stmt,    9, row.getString("SDO_DDL"));
                repositoryUtil.setTimestamp(stmt, 10, row.getTimestamp("SDO_SYN"));
    
                stmt.executeUpdate();
            }
        } finally {
            if (rs != null) rs.close();
            if (stmt != null) stmt.close();
        }
    }
    
    
    /**
     *  Method Addition (Add methods, commands and tests)
     * @param userID
     * @param deployIn
     * @return
     * @throws Exception
     */
    public DataSet insertDAMet(String userID, DataSet deployIn) throws Exception {
        Connection        con = null;

        try {
            // input parameter check
            InputParameterChecker.ChkInParameterTblNRow(deployIn, "SYS_DM_ACT");
            
            con = repositoryUtil.getConnection();
            con.setAutoCommit(false);
            
            // permission check
            if (!userID.equalsIgnoreCase("admin")) {
                throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
            }
            
            // The checks run in this order before any write: the DEPLOY_ID group must exist
            // (ignoring case), then the component SDE_ID must exist, and then the method must be
            // neither protected (SDA_LOCK 'P') nor modified (SDA_MOD set).
            if (!groupExists(con, deployIn.getTable("DEPLOY_ID").getRow(0).getString("GRP_NAME"))) {
                throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_GRUP_INVALID_NAME);
            }
            
            if (!entityExists(con, deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDE_ID"))) {
                throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_COMP_INVALID_ID);
            }
            
            String metID = deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID");
            
            if (isActionProtected(con, metID)) {
                throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_METH_UPD_FAIL_PROTECTED);
            }
            
            if (isActionModified(con, metID)) {
                throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_METH_INS_FAIL_ALREADY_MOD);
            }
            
            if (!userExists(con, deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SU_ID"))) {
                deployIn.getTable("SYS_DM_ACT").getRow(0).setString("SU_ID", "manager");
            }
            
            // org_alias keeps the requested alias for the rename remark, while metAlias is the one
            // that may grow.
            String org_alias = deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID2");
            String metAlias = deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID2");
            String org_ver = "";
            boolean isSame = false;
            // isSame becomes true as soon as one rename happens: a requested alias A held by
            // another method becomes A_DUP, or A_DUP_DUP if that is also taken.
            while (actionAliasExists(con, metID, metAlias)) {
                metAlias = metAlias + "_DUP";
                isSame = true;
            }
            
            // The final alias is written back to the method row and to ID2 of DEPLOY_ID, so the
            // caller and the history file both see the stored name.
            deployIn.getTable("SYS_DM_ACT").getRow(0).setString("SDA_ID2", metAlias);
            deployIn.getTable("DEPLOY_ID").getRow(0).setString("ID2", metAlias);

            // The column is added when the client sent none, so the read below finds it.
            if (!deployIn.getTable("SYS_DM_ACT").isExistColumn("SDA_TAG")) {
                deployIn.getTable("SYS_DM_ACT").addColumn("SDA_TAG");
            } 

            // An empty or null tag becomes "Deployed"; any other tag T becomes "Deployed(T)", for
            // example "v2" gives "Deployed(v2)". The new value replaces the tag in the request row
            // and is reused for the history record.
            String tag = "".equals(deployIn.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_TAG")) ? "Deployed" : "Deployed(" + deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_TAG") + ")";
            deployIn.getTable("SYS_DM_ACT").getRow(0).setString("SDA_TAG", tag);
            
            // Redeploying an existing method deletes its tests, commands and rows first and then
            // inserts afresh, so earlier stored tests are gone unless the request carries them
            // again.
            if (actionExists(con, metID)) {
                // replace the existing method
                if (isSame) {
                    // The old stored alias is read before deleteAction removes the row; it is used
                    // only in the rename remark.
                    org_ver = getActionAlias(con, metID);
                }
                
                deleteAction(con, metID);
            }

            insertActionAndCommands(con, deployIn);
            
            // Tests are optional: a missing SYS_DM_TEST table or one with no rows leads to no test
            // inserts.
            if (deployIn.isExistTable("SYS_DM_TEST") && deployIn.getTable("SYS_DM_TEST").getRowCount() > 0) {
                insertTests(con, deployIn);
            }
            
            // The CM table added to the request gives createHistory the tag, an empty description
            // and the CM_HIST timestamp from DEPLOY_ID; createHistory returns the commit number
            // used below.
            DataTable cm = new DataTable("CM");
            cm.addColumn("CM_TAG");
            cm.addColumn("CM_DESC");
            cm.addColumn("CM_HIST", 103);
            DataRow newRow = cm.addRow();
            newRow.setString("CM_TAG", tag);
            newRow.setString("CM_DESC", "");
            newRow.setTimestamp("CM_HIST", 
                deployIn.getTable("DEPLOY_ID").getRow(0).getTimestamp("CM_HIST"));
            deployIn.addTable(cm);

            String cmNo = FileUtil.createHistory(deployIn, "DA");

            // A second table, also named CM, holds the deploy record that is both written by
            // createDeployHistory and returned to the caller.
            DataTable cmno = new DataTable("CM");
            cmno.addColumn("CM_NO");
            cmno.addColumn("CM_HIST");
            cmno.addColumn("SVC_ID");
            cmno.addColumn("SVR_INFO");
            cmno.addColumn("CM_REMARKS");
            cmno.addColumn("SRC_CM_NO");
            DataRow cmnoRow = cmno.addRow();
            cmnoRow.setString("CM_NO", cmNo);
            // CM_HIST is reformatted as yyyyMMdd_HHmmss (eight date digits, an underscore and six
            // time digits) from the same DEPLOY_ID timestamp.
            cmnoRow.setString("CM_HIST", new SimpleDateFormat("yyyyMMdd_HHmmss").format(deployIn.getTable("DEPLOY_ID").getRow(0).getTimestamp("CM_HIST")));
            cmnoRow.setString("SVC_ID", metID);
            cmnoRow.setString("SVR_INFO", deployIn.getTable("DEPLOY_ID").getRow(0).getString("SVR_INFO"));
            // The remark is set only after a rename and reads "old -> new", a tab, then the
            // previous stored alias in parentheses, for example "A -> A_DUP\t(B)"; org_ver stays
            // "" when no earlier row existed.
            if (isSame) {
                cmnoRow.setString("CM_REMARKS", String.format("%s -> %s\t(%s)", org_alias, metAlias, org_ver));
            }
            DataSet cmnoDs = new DataSet();
            cmnoDs.addTable(cmno);            
            // Both history writes happen before the commit; if commit then fails, the catch block
            // rolls back only the database work.
            FileUtil.createDeployHistory(cmnoDs, false);
            con.commit();
            return cmnoDs;
        } catch (Exception e) {
            if (con != null) con.rollback();
            throw e;
        } finally {
            if (con != null) con.close();
        }
    }
    
    
    /**
     * Insert new method and commands.
     * 
     * @param con
     * @param deployIn
     * @throws Exception
     */
    private void insertActionAndCommands(Connection con, DataSet deployIn) throws Exception {
        // insert new method        
        insertAction(con, deployIn);
        
        // insert new commands
        insertCommands(con, deployIn);
    }
    
    
    /**
     * Insert new method.
     * 
     * @param con
     * @param deployIn
     * @throws Exception
     */
    private void insertAction(Connection con, DataSet deployIn) throws Exception {
        StringBuilder qry = new StringBuilder(); 
        qry.append(" Insert into SYS_DM_ACT ");
        qry.append("  (    SDA_ID,    SDA_ID2,   SDA_RQST,  SDA_TRGT,  SDA_RSLT,  SDA_TYPE,  SDA_NAME, ");
        qry.append("     SDA_DESC,     SDE_ID,  SDA_DEBUG,  SDA_STAT,     SU_ID,  SDA_ORGN,  SDA_FLAG, ");
        qry.append("     SDA_STMP,   SDA_CRET,   SDA_STCH,  SDA_UTST,  SDA_ITST,  SDA_TEST,   SDA_MIG, ");
        qry.append("      SDA_SVC,    SDA_MOD,    SDA_SRC,  SDA_PROP,  SDA_LOCK,  SDA_TAG  ) ");
        qry.append(" values ");
        qry.append("  (         ?,          ?,          ?,         ?,         ?,         ?,         ?, ");
        qry.append("            ?,          ?,          ?,         ?,         ?,         ?,         ?, ");
        qry.append("            ?,          ?,          ?,         ?,         ?,         ?,         ?, ");
        qry.append("            ?,          ?,          ?,         ?,         ?,         ? ) ");
        PreparedStatement stmt = null;
        
        try {
            stmt = con.prepareStatement(qry.toString());
            stmt.clearParameters();
            
            // The 27 bindings follow the column list one for one; positions 15 to 19 are
            // timestamps and the rest are strings, so any new column must be added at the same
            // place in both lists.
            repositoryUtil.setString(stmt,    1, deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID"));
            repositoryUtil.setString(stmt,    2, deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID2"));
            repositoryUtil.setString(stmt,    3, deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_RQST"));
            repositoryUtil.setString(stmt,    4, deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_TRGT"));
            repositoryUtil.setString(stmt,    5, deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_RSLT"));
            repositoryUtil.setString(stmt,    6, deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_TYPE"));
            repositoryUtil.setString(stmt,    7, deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_NAME"));
            repositoryUtil.setString(stmt,    8, deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_DESC"));
            repositoryUtil.setString(stmt,    9, deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDE_ID"));
            repositoryUtil.setString(stmt,   10, deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_DEBUG"));
            repositoryUtil.setString(stmt,   11, deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_STAT"));
            repositoryUtil.setString(stmt,   12, deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SU_ID"));
            repositoryUtil.setString(stmt,   13, deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ORGN"));
            repositoryUtil.setString(stmt,   14, deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_FLAG"));
            repositoryUtil.setTimestamp(stmt, 15, deployIn.getTable("SYS_DM_ACT").getRow(0).getTimestamp("SDA_STMP"));
            repositoryUtil.setTimestamp(stmt, 16, deployIn.getTable("SYS_DM_ACT").getRow(0).getTimestamp("SDA_CRET"));
            repositoryUtil.setTimestamp(stmt, 17, deployIn.getTable("SYS_DM_ACT").getRow(0).getTimestamp("SDA_STCH"));
            repositoryUtil.setTimestamp(stmt, 18, deployIn.getTable("SYS_DM_ACT").getRow(0).getTimestamp("SDA_UTST"));
            repositoryUtil.setTimestamp(stmt, 19, deployIn.getTable("SYS_DM_ACT").getRow(0).getTimestamp("SDA_ITST"));
            repositoryUtil.setString(stmt,   20, deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_TEST"));
            repositoryUtil.setString(stmt,   21, deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_MIG"));
            repositoryUtil.setString(stmt,   22, deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_SVC"));
            repositoryUtil.setString(stmt,   23, deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_MOD"));
            repositoryUtil.setString(stmt,   24, deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_SRC"));
            repositoryUtil.setString(stmt,   25, deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_PROP"));
            repositoryUtil.setString(stmt,   26, deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_LOCK"));
            repositoryUtil.setString(stmt,   27, deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_TAG"));

            stmt.executeUpdate();
            // The first statement is closed and set to null before the EXT insert reuses the
            // variable, so finally closes only the second statement.
            stmt.close();
            stmt = null;

            qry.setLength(0);
            qry.append("Insert into SYS_DM_ACT_EXT ");
            qry.append("(      SDA_ID   , ");
            qry.append("       SDA_DATA ) ");
            qry.append(" values   ");
            qry.append("(      ?, ");
            qry.append("       ?  ");
            qry.append(")         ");

            stmt = con.prepareStatement(qry.toString());
            stmt.clearParameters();
            
            // SYS_DM_ACT_EXT stores SDA_DATA under the same SDA_ID, and loadAction's inner join
            // needs this row to find the method again.
            repositoryUtil.setString(stmt,    1, deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID"));
            repositoryUtil.setString(stmt,    2, deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_DATA"));

            stmt.executeUpdate();
        } finally {
            if (stmt != null) stmt.close();
        }
    }
    
    
    /**
     * Insert new method commands.
     * 
     * @param con
     * @param deployIn
     * @throws Exception
     */
    private void insertCommands(Connection con, DataSet deployIn) throws Exception {
        StringBuilder qry = new StringBuilder(); 
        qry.append(" Insert into SYS_DM_CMD ");
        qry.append("  (    SDA_ID,   SDC_STEP,  SDC_SEQ,   SDC_RAW,  SDC_PARA,   SDC_KEY,  SDC_TYPE,  SDC_DATA, ");
        qry.append("     SDC_COND,  SDC_ADHOC,   SDO_ID,  SDC_OPTN,  SDO_NAME,  SDC_DAT2,  SDC_CON2 )");
        qry.append(" values ");
        qry.append("  (         ?,          ?,        ?,         ?,         ?,         ?,         ?,         ?, ");
        qry.append("            ?,          ?,        ?,         ?,         ?,         ?,         ? ) ");
        PreparedStatement stmt = null;
        
        try {
            stmt = con.prepareStatement(qry.toString());
            
            // Every SYS_DM_CMD row is inserted as given, each with its own SDA_ID; a table with no
            // rows inserts nothing.
            for (DataRow row : deployIn.getTable("SYS_DM_CMD").getRowArray()) {
                stmt.clearParameters();
                repositoryUtil.setString(stmt,    1, row.getString("SDA_ID"));
                // SDC_STEP and SDC_SEQ are handed to setInteger as raw objects, leaving their
                // conversion to the helper.
                repositoryUtil.setInteger(stmt,   2, row.getObject("SDC_STEP"));
                repositoryUtil.setInteger(stmt,   3, row.getObject("SDC_SEQ"));
                repositoryUtil.setString(stmt,    4, row.getString("SDC_RAW"));
                repositoryUtil.setString(stmt,    5, row.getString("SDC_PARA"));
                repositoryUtil.setString(stmt,    6, row.getString("SDC_KEY"));
                repositoryUtil.setString(stmt,    7, row.getString("SDC_TYPE"));
                repositoryUtil.setString(stmt,    8, row.getString("SDC_DATA"));
                repositoryUtil.setString(stmt,    9, row.getString("SDC_COND"));
                repositoryUtil.setString(stmt,   10, row.getString("SDC_ADHOC"));
                repositoryUtil.setString(stmt,   11, row.getString("SDO_ID"));
                repositoryUtil.setString(stmt,   12, row.getString("SDC_OPTN"));
                repositoryUtil.setString(stmt,   13, row.getString("SDO_NAME"));
                repositoryUtil.setString(stmt,   14, row.getString("SDC_DAT2"));
                repositoryUtil.setString(stmt,   15, row.getString("SDC_CON2"));
    
                stmt.executeUpdate();
            }
        } finally {
            if (stmt != null) stmt.close();
        }
    }
    
    
    /**
     * Insert a test data for method
     * 
     * @param con
     * @param deployIn
     * @throws Exception
     */
    private void insertTests(Connection con, DataSet deployIn) throws Exception {
        StringBuilder sb = new StringBuilder(); 
        // The next number is one past the highest SDT_SEQ stored for the method, or 1 when it has
        // none; it is worked out only for the SDA_ID of the first test row.
        sb.append("SELECT CASE WHEN MAX(SDT_SEQ) IS NULL THEN 1 ELSE MAX(SDT_SEQ) + 1 END AS SEQ ");
        sb.append("FROM SYS_DM_TEST WHERE SDA_ID = ?");
        PreparedStatement stmt = null;
        ResultSet         rs   = null;

        try {
            stmt = con.prepareStatement(sb.toString());
            stmt.clearParameters();
            stmt.setString(1, deployIn.getTable("SYS_DM_TEST").getRow(0).getString("SDA_ID"));
            rs = stmt.executeQuery();
            int maxSeq = ResultSetReader.toDataTable("SYS_DM_TEST", rs).getRow(0).getInt("SEQ");
            // Both are closed before stmt is reassigned; the finally block may close them again,
            // and JDBC treats close on a closed object as a no-op.
            rs.close();
            stmt.close();
            
            int testCnt = deployIn.getTable("SYS_DM_TEST").getRowCount();
            
            DataRow row = null;
            String qry = "INSERT INTO SYS_DM_TEST " + 
                            " (SDA_ID, SDT_SEQ, SDT_CRET, SU_ID, SDT_DESC, " + 
                                    "SDT_RLT, SDT_DATA, SDT_UDEF1, SDT_UDEF2, SDT_UDEF3, " + 
                                    "SDT_UDEF4, SDT_UDEF5, SDT_UTST )" +
                            "  VALUES " +
                            " (     ?,       ?,        ?,     ?,        ?, " +
                                    "      ?,        ?,         ?,         ?,         ?, " + 
                                    "        ?,         ?,     ? ) ";
            stmt = con.prepareStatement(qry);
            for (int i = 0; i < testCnt; i++) {
                row = deployIn.getTable("SYS_DM_TEST").getRow(i);
                stmt.clearParameters();
                
                repositoryUtil.setString(stmt, 1, row.getString("SDA_ID"));
                // maxSeq is written into the request row and then bound, so numbers follow on
                // without gaps: with a stored maximum of 4, three rows get 5, 6 and 7, and the
                // caller's rows keep those values.
                row.setInt("SDT_SEQ", maxSeq++);
                repositoryUtil.setInteger(stmt, 2, row.getInt("SDT_SEQ"));
                repositoryUtil.setTimestamp(stmt, 3, row.getTimestamp("SDT_CRET"));
                repositoryUtil.setString(stmt, 4, row.getString("SU_ID"));
                repositoryUtil.setString(stmt, 5, row.getString("SDT_DESC"));
                repositoryUtil.setString(stmt, 6, row.getString("SDT_RLT"));
                repositoryUtil.setString(stmt, 7, row.getString("SDT_DATA"));
                repositoryUtil.setString(stmt, 8, row.getString("SDT_UDEF1"));
                repositoryUtil.setString(stmt, 9, row.getString("SDT_UDEF2"));
                repositoryUtil.setString(stmt, 10, row.getString("SDT_UDEF3"));
                repositoryUtil.setString(stmt, 11, row.getString("SDT_UDEF4"));
                repositoryUtil.setString(stmt, 12, row.getString("SDT_UDEF5"));
                // SDT_UTST is bound as a string, while SDT_CRET goes in as a timestamp.
                repositoryUtil.setString(stmt, 13, row.getString("SDT_UTST"));
             
                stmt.executeUpdate();
            }
        } finally {
            if (rs != null) rs.close();
            if (stmt != null) stmt.close();
        } 
    }
    
    
    /**
     * Update the component informations.
     * 
     * @param con
     * @param deployIn
     * @throws Exception
     */
    private void updateEntity(Connection con, DataSet deployIn) throws Exception {
        PreparedStatement stmt = null;
        
        try {
            // Same service lookup as insertEntity, so the connection columns are refreshed from
            // the service on every update and an unknown service stops the update.
            DataTable serv = loadService(con, deployIn.getTable("SYS_DM_ENT").getRow(0).getString("SS_NAME"));
            
            if (serv.getRowCount() == 0) {
                throw ControlExceptionUtil.createControllingServerException(
                        MsgTbl.ERR_SERV_INVALID_SERV_NAME, deployIn.getTable("SYS_DM_ENT").getRow(0).getString("SS_NAME"), false);
            }
            
            StringBuilder qry = new StringBuilder();
            qry.append("Update SYS_DM_ENT     ");
            qry.append("   set SDE_CONN  = ?, ");
            qry.append("       SDE_NAME  = ?, ");
            qry.append("       SDE_DESC  = ?, ");
            qry.append("       SDE_TYPE  = ?, ");
            qry.append("       SDE_CON2  = ?, ");
            qry.append("       SS_NAME   = ?, ");
            qry.append("       SU_ID     = ?, ");
            qry.append("       SDE_TYPE2 = ?, ");
            qry.append("       SDG_NAME  = ?, ");
            qry.append("       SDE_ID2   = ?  ");
            qry.append(" where SDE_ID    = ?  ");
            stmt = con.prepareStatement(qry.toString());
            stmt.clearParameters();
            
            // These bind directly with setString, not through the repository helper; a null
            // SDE_ID2 is stored as an empty string.
            stmt.setString(1, serv.getRow(0).getString("SS_SCON"));
            stmt.setString(2, deployIn.getTable("SYS_DM_ENT").getRow(0).getString("SDE_NAME"));
            stmt.setString(3, deployIn.getTable("SYS_DM_ENT").getRow(0).getString("SDE_DESC"));
            stmt.setString(4, serv.getRow(0).getString("SS_DTYPE"));
            stmt.setString(5, serv.getRow(0).getString("SS_DCON"));
            stmt.setString(6, deployIn.getTable("SYS_DM_ENT").getRow(0).getString("SS_NAME"));
            stmt.setString(7, deployIn.getTable("SYS_DM_ENT").getRow(0).getString("SU_ID"));
            stmt.setString(8, deployIn.getTable("SYS_DM_ENT").getRow(0).getString("SDE_TYPE2"));
            stmt.setString(9, deployIn.getTable("SYS_DM_ENT").getRow(0).getString("SDG_NAME"));
            stmt.setString(10, deployIn.getTable("SYS_DM_ENT").getRow(0).getStringNullToEmpty("SDE_ID2"));
            stmt.setString(11, deployIn.getTable("SYS_DM_ENT").getRow(0).getString("SDE_ID"));
            
            int rowCnt = stmt.executeUpdate();
            
            // Zero updated rows means no row had this SDE_ID at update time, and
            // ERR_COMP_INVALID_ID makes insertDACom roll back.
            if (rowCnt == 0) {
                throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_COMP_INVALID_ID);
            }
        } finally {
            if (stmt != null) stmt.close();
        }
    }
    
    
    /**
     * Update the object by its object id.
     * 
     * @param con
     * @param deployIn
     * @throws Exception
     */
    private void updateObjects(Connection con, DataSet deployIn) throws Exception {
        PreparedStatement stmt = null;
        
        try {
            // compare old and new object data
            String comID = deployIn.getTable("SYS_DM_OBJ").getRow(0).getString("SDE_ID");
            // Only the first stored object of the component is compared with the first incoming
            // one, and the component key comes from the incoming object row.
            DataTable dbObjs = loadObjects(con, comID);
            String oriDoc = dbObjs.getRow(0).getStringNullToEmpty("SDO_DATA");
            String newDoc = deployIn.getTable("SYS_DM_OBJ").getRow(0).getStringNullToEmpty("SDO_DATA");
            
            // When IsDBSchemaChanged reports a change, every method of the component is flagged as
            // migrated before the object is rewritten.
            if (ParameterManager.IsDBSchemaChanged(oriDoc, newDoc)) {
                markActionMigrated(con, comID);
            }
            
            StringBuilder qry = new StringBuilder();
            qry.append("Update SYS_DM_OBJ    ");
            qry.append("   set SDO_TYPE = ?, ");
            qry.append("       SDO_DATA = ?, ");
            qry.append("       SDO_RQST = ?, ");
            qry.append("       SDO_RSLT = ?, ");
            qry.append("       SDO_NAME = ?, ");
            qry.append("       SDO_DESC = ?, ");
            qry.append("       SDE_ID   = ?, ");
            qry.append("       SDO_DDL  = ?, ");
            qry.append("       SDO_SYN  = ?  ");
            // Rows are matched by SDO_ID alone, and SDE_ID is set as well, so the matched object
            // ends up under this component.
            qry.append(" where SDO_ID   = ?  ");
            stmt = con.prepareStatement(qry.toString());
            
            stmt.clearParameters();
            
            stmt.setString(1, deployIn.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_TYPE"));
            stmt.setString(2, deployIn.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_DATA"));
            stmt.setString(3, deployIn.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_RQST"));
            stmt.setString(4, deployIn.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_RSLT"));
            stmt.setString(5, deployIn.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_NAME"));
            stmt.setString(6, deployIn.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_DESC"));
            stmt.setString(7, comID);
            stmt.setString(8, deployIn.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_DDL"));
            stmt.setTimestamp(9, deployIn.getTable("SYS_DM_OBJ").getRow(0).getTimestamp("SDO_SYN"));
            stmt.setString(10, deployIn.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_ID"));
            
            // Only row 0 of SYS_DM_OBJ is written, and an update that matches no row raises no
            // error here.
            stmt.executeUpdate();
        } finally {
            if (stmt != null) stmt.close();
        }
    }

    
    /**
     * Update a method from its previous history.
     * 
     * @param userID
     * @param deployIn
     * @throws Exception
     */
    public DataSet updateDAMet(String userID, DataSet deployIn) throws Exception {
        Connection        con       = null;

        try {
            // input parameter check
            InputParameterChecker.ChkInParameterTblNRow(deployIn, "DEPLOY_ROLLBACK");
            InputParameterChecker.ChkInParameterTblNRow(deployIn, "DEPY_HIST");
            
            con = repositoryUtil.getConnection();
            con.setAutoCommit(false);
            
            // permission check
            if (!userID.equalsIgnoreCase("admin")) {
                throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
            }
            
            // DEPLOY_ROLLBACK names the method (SVC_ID), the commit to restore (CM_NO_PREV) and
            // the commit being undone (CM_NO); DEPY_HIST names the deploy log folder and file.
            String svcID = deployIn.getTable("DEPLOY_ROLLBACK").getRow(0).getString("SVC_ID");
            String cmNo  = deployIn.getTable("DEPLOY_ROLLBACK").getRow(0).getString("CM_NO_PREV");
            
            // A modified method stops the rollback with ERR_METH_UPD_FAIL_ALREADY_MOD before any
            // row or file is touched.
            if (isActionModified(con, svcID)) {
                throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_METH_UPD_FAIL_ALREADY_MOD);
            }
            
            String historyBase = System.getProperty("BIZACTOR_HOME").trim() + "/History/DA";
            String filePath = historyBase + "/" + svcID;
            String fileName = cmNo + "_" + svcID;
            // Same bounds as DAMet_SelHistory: for svcID S1 and CM_NO_PREV 6, the restored
            // snapshot is History/DA/S1/6_S1.
            checkWithin(historyBase, filePath);
            checkWithin(filePath, filePath + "/" + fileName);
            checkWithin(filePath, filePath + "/" + svcID + ".txt");
            DataSet rtnDs = FileUtil.readHistory(filePath, fileName);
            // The tag column is added only when the snapshot lacks it, then filled from the
            // comments file for the restored commit.
            if (!rtnDs.getTable("SYS_DM_ACT").isExistColumn("SDA_TAG")) {
                rtnDs.getTable("SYS_DM_ACT").addColumn("SDA_TAG");
            } 
            String tag = FileUtil.readTag(String.format("%s/%s.txt", filePath, svcID), cmNo);
            rtnDs.getTable("SYS_DM_ACT").getRow(0).setString("SDA_TAG", tag);

            if (!userExists(con, rtnDs.getTable("SYS_DM_ACT").getRow(0).getString("SU_ID"))) {
                rtnDs.getTable("SYS_DM_ACT").getRow(0).setString("SU_ID", "manager");
            }

            // Commands are deleted and re-inserted, and the method and its EXT row are updated
            // from the snapshot; SYS_DM_TEST rows are left as they are.
            replaceActionCommands(con, rtnDs);

            // history file modify
            int historyIndex = 3;
            // The comments file is edited with "CM_NO|" as the key, for example "8|" when undoing
            // commit 8.
            fileName = svcID + ".txt";
            String curCmNo = deployIn.getTable("DEPLOY_ROLLBACK").getRow(0).getString("CM_NO");
            String cmNo2  = curCmNo + "|";
            boolean ret = false;
            // Up to three attempts: success sets the counter to 0, while a false result or an
            // exception counts it down, and after three failures the method goes on without
            // raising anything.
            do {
                try {
                    ret = FileUtil.modifyFile(filePath, fileName, cmNo2);
                    if (ret) { historyIndex = 0; }
                    else { historyIndex--; }
                } catch (Exception e) { historyIndex--; }
            } while (0 < historyIndex);

            // deploy history file modify
            int dmIndex = 3;
            // The deploy log is Deploy/Slave/<DEPY_MON>/<DEPY_DAY>.txt under the home directory,
            // and the two checks keep both parts inside Deploy/Slave.
            String dmPath = System.getProperty("BIZACTOR_HOME").trim() + "/Deploy/Slave/" + 
                deployIn.getTable("DEPY_HIST").getRow(0).getString("DEPY_MON");
            String dmFile = deployIn.getTable("DEPY_HIST").getRow(0).getString("DEPY_DAY") + ".txt";
            checkWithin(System.getProperty("BIZACTOR_HOME").trim() + "/Deploy/Slave", dmPath);
            checkWithin(dmPath, dmPath + "/" + dmFile);
            do {
                try {
                    // The deploy log is edited with the method ID as the key, under the same
                    // three-attempt rule.
                    ret = FileUtil.modifyFile(dmPath, dmFile, svcID);
                    if (ret) { dmIndex = 0; }
                    else { dmIndex--; }
                } catch (Exception e) { dmIndex--; }
            } while (0 < dmIndex);

            // delete history file
            int hfIndex = 3;
            String hfPath = System.getProperty("BIZACTOR_HOME").trim() + "/History/DA/" + 
                svcID;
            // The undone commit's snapshot, named CM_NO_svcID, lies in the method folder already
            // bounded above and is deleted under the same three-attempt rule.
            String hfFile = curCmNo + "_" + svcID;
            checkWithin(hfPath, hfPath + "/" + hfFile);
            do {
                try {
                    ret = FileUtil.deleteFile(hfPath, hfFile, false);
                    if (ret) { hfIndex = 0; }
                    else { hfIndex--; }
                } catch (Exception e) { hfIndex--; }
            } while (0 < hfIndex);

            // The commit comes after the file edits, so a database failure rolls back the rows
            // while the file changes remain.
            con.commit();
            return rtnDs;
        } catch (Exception e) {
            if (con != null) con.rollback();
            throw e;
        } finally {
            if (con != null) con.close();
        }
    }

    /**
     * Update the method and commands.
     * 
     * @param con
     * @param deployIn
     * @throws Exception
     */
    private void replaceActionCommands(Connection con, DataSet deployIn) throws Exception {
        // delete commands
        deleteCommands(con, deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID"));
        
        // update method
        updateAction(con, deployIn);
        
        // re-insert commands
        insertCommands(con, deployIn);
    }
    
    
    /**
     * Update a method.
     * 
     * @param con
     * @param deployIn
     * @throws Exception
     */
    private void updateAction(Connection con, DataSet deployIn) throws Exception {
        PreparedStatement stmt = null;
        
        try {
            // Unlike insertAction, this writes SDA_RELE and leaves SDA_LOCK untouched; the 27th
            // parameter is the key SDA_ID.
            StringBuilder qry = new StringBuilder();
            qry.append("Update SYS_DM_ACT      ");
            qry.append("   set SDA_RQST  =  ?, ");
            qry.append("       SDA_TRGT  =  ?, ");
            qry.append("       SDA_RSLT  =  ?, ");
            qry.append("       SDA_TYPE  =  ?, ");
            qry.append("       SDA_NAME  =  ?, ");
            qry.append("       SDA_DESC  =  ?, ");
            qry.append("       SDE_ID    =  ?, ");
            qry.append("       SDA_DEBUG =  ?, ");
            qry.append("       SDA_STAT  =  ?, ");
            qry.append("       SU_ID     =  ?, ");
            qry.append("       SDA_ORGN  =  ?, ");
            qry.append("       SDA_FLAG  =  ?, ");
            qry.append("       SDA_STMP  =  ?, ");
            qry.append("       SDA_CRET  =  ?, ");
            qry.append("       SDA_STCH  =  ?, ");
            qry.append("       SDA_UTST  =  ?, ");
            qry.append("       SDA_ITST  =  ?, ");
            qry.append("       SDA_TEST  =  ?, ");
            qry.append("       SDA_MIG   =  ?, ");
            qry.append("       SDA_SVC   =  ?, ");
            qry.append("       SDA_MOD   =  ?, ");
            qry.append("       SDA_SRC   =  ?, ");
            qry.append("       SDA_RELE  =  ?, ");
            qry.append("       SDA_PROP  =  ?, ");
            qry.append("       SDA_ID2   =  ?, ");
            qry.append("       SDA_TAG   =  ?  ");
            qry.append(" where SDA_ID    =  ?  ");
            stmt = con.prepareStatement(qry.toString());
            
            stmt.clearParameters();
            
            stmt.setString(1,  deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_RQST"));
            stmt.setString(2,  deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_TRGT"));
            stmt.setString(3,  deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_RSLT"));
            stmt.setString(4,  deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_TYPE"));
            stmt.setString(5,  deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_NAME"));
            stmt.setString(6,  deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_DESC"));
            stmt.setString(7,  deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDE_ID"));
            stmt.setString(8,  deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_DEBUG"));
            stmt.setString(9,  deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_STAT"));
            stmt.setString(10, deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SU_ID"));
            stmt.setString(11, deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ORGN"));
            stmt.setString(12, deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_FLAG"));
            stmt.setTimestamp(13, deployIn.getTable("SYS_DM_ACT").getRow(0).getTimestamp("SDA_STMP"));
            stmt.setTimestamp(14, deployIn.getTable("SYS_DM_ACT").getRow(0).getTimestamp("SDA_CRET"));
            stmt.setTimestamp(15, deployIn.getTable("SYS_DM_ACT").getRow(0).getTimestamp("SDA_STCH"));
            stmt.setTimestamp(16, deployIn.getTable("SYS_DM_ACT").getRow(0).getTimestamp("SDA_UTST"));
            stmt.setTimestamp(17, deployIn.getTable("SYS_DM_ACT").getRow(0).getTimestamp("SDA_ITST"));
            stmt.setString(18, deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_TEST"));
            stmt.setString(19, deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_MIG"));
            stmt.setString(20, deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_SVC"));
            stmt.setString(21, deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_MOD"));
            stmt.setString(22, deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_SRC"));
            stmt.setTimestamp(23, deployIn.getTable("SYS_DM_ACT").getRow(0).getTimestamp("SDA_RELE"));
            stmt.setString(24, deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_PROP"));
            stmt.setString(25, deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID2"));
            stmt.setString(26, deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_TAG"));
            stmt.setString(27, deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID"));
            
            stmt.executeUpdate(); 
            // Closed and set to null before the variable is reused for the EXT update, as in
            // insertAction.
            stmt.close();
            stmt = null;

            qry.setLength(0);
            qry.append("Update SYS_DM_ACT_EXT ");
            qry.append("   set SDA_DATA  = ?  ");
            qry.append(" where SDA_ID    = ?  ");
            stmt = con.prepareStatement(qry.toString());
            
            stmt.clearParameters();
            
            stmt.setString(1, deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_DATA"));
            stmt.setString(2, deployIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID"));
            
            // If no EXT row exists, this update changes nothing and raises nothing.
            stmt.executeUpdate(); 
        } finally {
            if (stmt != null) stmt.close();
        } 
    }
    
    
    /**
     * Mark as migrated.
     * 
     * @param con
     * @param comID
     * @throws Exception
     */
    private void markActionMigrated(Connection con, String comID) throws Exception {
        PreparedStatement stmt = null;
        
        try {
            // Flags every method of the component, not one: SDA_MIG becomes "Y" and SDA_RELE the
            // current time of this JVM.
            String qry = "Update SYS_DM_ACT set SDA_MIG = ?, SDA_RELE = ? where SDE_ID = ? ";
            stmt = con.prepareStatement(qry);
            stmt.clearParameters();
            stmt.setString(1, "Y");
            stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
            stmt.setString(3, comID);
            
            stmt.executeUpdate();
        } finally {
            if (stmt != null) stmt.close();
        }
    }
    
    
    /**
     * Delete the records related to the method.
     * @param userID
     * @param deployIn
     * @throws Exception
     */
    public void deleteDAMet(String userID, DataSet deployIn) throws Exception {
        Connection        con = null;
        
        try {
            // input parameter check
            InputParameterChecker.ChkInParameterTblNRow(deployIn, "DEPLOY_ROLLBACK");
            InputParameterChecker.ChkInParameterTblNRow(deployIn, "DEPY_HIST");
            
            con = repositoryUtil.getConnection();
            con.setAutoCommit(false);
            
            // permission check
            if (!userID.equalsIgnoreCase("admin")) {
                throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
            }
            
            // The method to remove is SVC_ID of the first DEPLOY_ROLLBACK row.
            String metID = deployIn.getTable("DEPLOY_ROLLBACK").getRow(0).getString("SVC_ID");
            
            // A modified method stops the deletion before any row or file is touched.
            if (isActionModified(con, metID)) {
                throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_METH_UPD_FAIL_ALREADY_MOD);
            }
            
            // Removes the tests, commands, method row and EXT row inside the open transaction, so
            // they return if a later step throws.
            deleteAction(con, metID);

            // deploy history file modify
            int dmIndex = 3;
            String dmPath = System.getProperty("BIZACTOR_HOME").trim() + "/Deploy/Slave/" + 
                deployIn.getTable("DEPY_HIST").getRow(0).getString("DEPY_MON");
            String dmFile = deployIn.getTable("DEPY_HIST").getRow(0).getString("DEPY_DAY") + ".txt";
            // The same Deploy/Slave bounds as updateDAMet; the log is edited with the method ID
            // under the three-attempt rule.
            checkWithin(System.getProperty("BIZACTOR_HOME").trim() + "/Deploy/Slave", dmPath);
            checkWithin(dmPath, dmPath + "/" + dmFile);
            boolean ret = false;
            do {
                try {
                    ret = FileUtil.modifyFile(dmPath, dmFile, metID);
                    if (ret) { dmIndex = 0; }
                    else { dmIndex--; }
                } catch (Exception e) { dmIndex--; }
            } while (0 < dmIndex);

            // delete history file
            int hfIndex = 3;
            String hfPath = System.getProperty("BIZACTOR_HOME").trim() + "/History/DA/" + 
                metID;
            // The snapshot file is CM_NO_metID, for example 8_S1 in History/DA/S1, and is deleted
            // with a false third argument.
            String hfFile = deployIn.getTable("DEPLOY_ROLLBACK").getRow(0).getString("CM_NO") + 
                "_" + metID;
            checkWithin(System.getProperty("BIZACTOR_HOME").trim() + "/History/DA", hfPath);
            checkWithin(hfPath, hfPath + "/" + hfFile);
            do {
                try {
                    ret = FileUtil.deleteFile(hfPath, hfFile, false);
                    if (ret) { hfIndex = 0; }
                    else { hfIndex--; }
                } catch (Exception e) { hfIndex--; }
            } while (0 < hfIndex);

            // delete history comment file
            int cmIndex = 3;
            // The comments file metID.txt is deleted last, with the third argument true, unlike
            // the snapshot delete.
            String cmFile = metID + ".txt";
            checkWithin(hfPath, hfPath + "/" + cmFile);
            do {
                try {
                    ret = FileUtil.deleteFile(hfPath, cmFile, true);
                    if (ret) { cmIndex = 0; }
                    else { cmIndex--; }
                } catch (Exception e) { cmIndex--; }
            } while (0 < cmIndex);

            // The commit runs only after every file step, each of which gives up without error
            // after three failed attempts.
            con.commit();
            return;
        } catch (Exception e) {
            if (con != null) con.rollback();
            throw e;
        } finally {
            if (con != null) { con.close(); }
        }
    }
    
    
    /**
     * Delete the records related to the method id.
     * 
     * @param con
     * @param metID
     * @throws Exception
     */
    private void deleteAction(Connection con, String metID) throws Exception {
        // delete test
        deleteTests(con, metID);
        
        // delete commands
        deleteCommands(con, metID);
        
        // delete method
        deleteActionRows(con, metID);
    }
    
    
    /**
     * Delete the method records.
     * 
     * @param con
     * @param metID
     * @throws Exception
     */
    private void deleteActionRows(Connection con, String metID) throws Exception {
        PreparedStatement stmt = null;
        
        try {
            // SYS_DM_ACT is deleted before SYS_DM_ACT_EXT, both by SDA_ID; finding no matching
            // rows is not an error.
            String qry = "Delete from SYS_DM_ACT where SDA_ID = ? ";
            stmt = con.prepareStatement(qry);
            stmt.clearParameters();
            stmt.setString(1, metID);
            
            stmt.executeUpdate();
            // Closed and set to null so the second delete can reuse the variable and finally does
            // not close it again.
            stmt.close();
            stmt = null;

            qry = "Delete from SYS_DM_ACT_EXT where SDA_ID = ? ";
            stmt = con.prepareStatement(qry);
            stmt.clearParameters();
            stmt.setString(1, metID);
            
            stmt.executeUpdate();
        } finally {
            if (stmt != null) stmt.close();
        } 
    }
    
    
    /**
     * Delete the records related to the action id.
     * @param con
     * @param metID
     * @throws Exception
     */
    private void deleteCommands(Connection con, String metID) throws Exception {
        PreparedStatement stmt = null;
        
        try {
            // Shared by replaceActionCommands and deleteAction; removes every command of the
            // method in one statement.
            String qry = "Delete from SYS_DM_CMD where SDA_ID = ? ";
            stmt = con.prepareStatement(qry);
            stmt.clearParameters();
            stmt.setString(1, metID);
            
            stmt.executeUpdate();
        } finally {
            if (stmt != null) stmt.close();
        }
    }
    
    
    /**
     * Delete the test related to the method id.
     * @param con
     * @param metID
     * @throws Exception
     */
    private void deleteTests(Connection con, String metID) throws Exception {
        PreparedStatement stmt = null;
        
        try {
            // Removes every stored test of the method; only deleteAction calls it.
            String qry = "DELETE FROM SYS_DM_TEST WHERE SDA_ID = ? ";
            stmt = con.prepareStatement(qry);
            stmt.clearParameters();
            stmt.setString(1, metID);

            stmt.executeUpdate();
        } finally {
            if (stmt != null) stmt.close();
        }
    }
    
    
    /**
     * Returns whether the method is protected (SDA_LOCK = 'P').
     * @param con
     * @param metID
     * @return
     * @throws Exception
     */
    private boolean isActionProtected(Connection con, String metID) throws Exception {
        PreparedStatement stmt = null;
        ResultSet         rs   = null;
        boolean result = false;

        try {
            StringBuilder qry = new StringBuilder();
            // Counts rows whose SDA_LOCK is exactly 'P'; COUNT without GROUP BY always yields one
            // row, so getRow(0) exists, and any count above zero means protected.
            qry.append("SELECT COUNT(1) AS CNT ");
            qry.append("  FROM SYS_DM_ACT ");
            qry.append(" WHERE SDA_ID = ? ");
            qry.append("   AND SDA_LOCK = 'P' ");
            stmt = con.prepareStatement(qry.toString());
            stmt.clearParameters();
            stmt.setString(1, metID);
            rs = stmt.executeQuery();
            if (ResultSetReader.toDataTable("CHECK_RLT", rs).getRow(0).getInt("CNT") > 0) {
                result = true;
            }

            return result;
        } finally {
             if (rs != null) rs.close();
             if (stmt != null) stmt.close();
        }
    }
}
