package modeling.component;

import common.adapter.ResultSetReader;
import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import modeling.common.ExceptionUtil;
import modeling.common.InputParameterChecker;
import modeling.common.MsgTbl;
import modeling.common.RawManager;

import repository.RepositoryUtil;

public class BRManager {
    /**
     * Static, so every BRManager instance shares the same repository for connections.
     */
    private static RepositoryUtil rep;
    private String userId;

    /**
     * Loads the methods a rule's commands call from three layers (BR, DA, SA), each selected by
     * its own SBC_TYPE pair. On an exception the finally block closes only what is still open.
     */
    private void loadMethodComposition(Connection con, String saId, DataSet ds) throws Exception {
        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            StringBuilder sqlBuf = new StringBuilder();
            sqlBuf.append("SELECT 'BR'       AS LAYER            ");
            sqlBuf.append("     , A.SBA_ID   AS SBA_ID           ");
            sqlBuf.append("     , A.SBC_NUM  AS SBC_NUM          ");
            sqlBuf.append("     , A.SBC_MTHD AS SBC_MTHD         ");
            sqlBuf.append("     , A.SBC_TYPE AS SBC_TYPE         ");
            sqlBuf.append("     , B.SBA_ID   AS ID               ");
            sqlBuf.append("     , B.SBA_ID2  AS ID2              ");
            sqlBuf.append("     , B.SBA_NAME AS NAME             ");
            sqlBuf.append("     , B.SBO_ID   AS COM_ID           ");
            sqlBuf.append("     , C.SBO_ID2  AS COM_ID2          ");
            sqlBuf.append("     , D.SBA_DATA AS DATA             ");
            sqlBuf.append("     , B.SBA_RQST AS RQST             ");
            sqlBuf.append("     , B.SBA_RSLT AS RSLT             ");
            sqlBuf.append("     , B.SBA_DESC AS DATA_DESC        ");
            sqlBuf.append("     , B.SBA_LOCK AS LOCK             ");
            sqlBuf.append("     , B.SBA_SVC AS SVC               ");
            sqlBuf.append("  FROM SYS_BM_CMD A                   ");
            sqlBuf.append("       INNER JOIN SYS_BM_ACT B        ");
            sqlBuf.append("               ON B.SBA_ID = A.SBC_MTHD ");
            // Inner joins drop any command row whose action, extension or object row is missing.
            sqlBuf.append("       INNER JOIN SYS_BM_ACT_EXT D    ");
            sqlBuf.append("               ON D.SBA_ID = B.SBA_ID ");
            sqlBuf.append("       INNER JOIN SYS_BM_OBJ C        ");
            sqlBuf.append("               ON C.SBO_ID = B.SBO_ID ");
            sqlBuf.append(" WHERE A.SBA_ID = ?                   ");
            // Disabled entries are included, so each command row of this layer is returned
            // whatever its enabled state.
            sqlBuf.append("   AND (A.SBC_TYPE = 'BISN' OR A.SBC_TYPE = 'BISN_DISABLED') ");
            // Positional ordering: LAYER, SBA_ID, SBC_NUM, SBC_MTHD, SBC_TYPE. It must follow the
            // select list if columns are reordered.
            sqlBuf.append(" ORDER BY 1,2,3,4,5            ");

            st = con.prepareStatement(sqlBuf.toString());
            st.clearParameters();

            st.setString(1, saId);

            rs = st.executeQuery();
            // All three queries merge into the same table name SYS_BM_CMD_MTHD_COMP, so their
            // column aliases and column order must stay identical. The LAYER literal ('BR', 'DA'
            // or 'SA') is the only field that tells the rows apart.
            ds.merge(ResultSetReader.read("SYS_BM_CMD_MTHD_COMP", rs));

            // The result set and statement are closed and nulled before the variables are reused,
            // so the finally block closes only the last pair and never closes one twice.
            rs.close();
            rs = null;

            st.close();
            st = null;

            StringBuilder sqlBuf2 = new StringBuilder();
            sqlBuf2.append("SELECT 'DA'       AS LAYER,    ");
            sqlBuf2.append("       A.SBA_ID   AS SBA_ID,   ");
            sqlBuf2.append("       A.SBC_NUM  AS SBC_NUM,  ");
            sqlBuf2.append("       A.SBC_MTHD AS SBC_MTHD, ");
            sqlBuf2.append("       A.SBC_TYPE AS SBC_TYPE, ");
            sqlBuf2.append("       B.SDA_ID   AS ID,       ");
            sqlBuf2.append("       B.SDA_ID2  AS ID2,      ");
            sqlBuf2.append("       B.SDA_NAME AS NAME,     ");
            sqlBuf2.append("       B.SDE_ID   AS COM_ID,   ");
            sqlBuf2.append("       C.SDE_ID2  AS COM_ID2,  ");
            sqlBuf2.append("       D.SDA_DATA AS DATA,     ");
            sqlBuf2.append("       B.SDA_RQST AS RQST,     ");
            sqlBuf2.append("       B.SDA_RSLT AS RSLT,     ");
            sqlBuf2.append("       B.SDA_DESC AS DATA_DESC ");
            sqlBuf2.append("     , B.SDA_LOCK AS LOCK      ");
            sqlBuf2.append("     , B.SDA_SVC AS SVC        ");
            sqlBuf2.append("  FROM SYS_BM_CMD A            ");
            sqlBuf2.append("       INNER JOIN SYS_DM_ACT B        ");
            sqlBuf2.append("               ON B.SDA_ID = A.SBC_MTHD ");
            sqlBuf2.append("       INNER JOIN SYS_DM_ACT_EXT D    ");
            sqlBuf2.append("               ON D.SDA_ID = B.SDA_ID ");
            sqlBuf2.append("       INNER JOIN SYS_DM_ENT C        ");
            sqlBuf2.append("               ON C.SDE_ID = B.SDE_ID ");
            sqlBuf2.append(" WHERE A.SBA_ID   = ?          ");
            sqlBuf2.append("   AND (A.SBC_TYPE = 'DATA' OR A.SBC_TYPE = 'DATA_DISABLED') ");
            sqlBuf2.append(" ORDER BY 1,2,3,4,5            ");

            st = con.prepareStatement(sqlBuf2.toString());
            st.clearParameters();

            st.setString(1, saId);

            rs = st.executeQuery();
            ds.merge(ResultSetReader.read("SYS_BM_CMD_MTHD_COMP", rs));

            rs.close();
            rs = null;

            st.close();
            st = null;

            StringBuilder sqlBuf3 = new StringBuilder();
            sqlBuf3.append("SELECT 'SA'       AS LAYER,    ");
            sqlBuf3.append("       A.SBA_ID   AS SBA_ID,   ");
            sqlBuf3.append("       A.SBC_NUM  AS SBC_NUM,  ");
            sqlBuf3.append("       A.SBC_MTHD AS SBC_MTHD, ");
            sqlBuf3.append("       A.SBC_TYPE AS SBC_TYPE, ");
            sqlBuf3.append("       B.SOA_ID   AS ID,       ");
            sqlBuf3.append("       B.SOA_ID2  AS ID2,      ");
            sqlBuf3.append("       B.SOA_NAME AS NAME,     ");
            sqlBuf3.append("       B.SOC_ID   AS COM_ID,   ");
            sqlBuf3.append("       C.SOC_ID2  AS COM_ID2,  ");
            // For this layer DATA comes from the action table itself, so there is no
            // extension-table join.
            sqlBuf3.append("       B.SOA_DATA AS DATA,     ");
            sqlBuf3.append("       B.SOA_RQST AS RQST,     ");
            sqlBuf3.append("       B.SOA_RSLT AS RSLT,     ");
            sqlBuf3.append("       B.SOA_DESC AS DATA_DESC ");
            sqlBuf3.append("     , B.SOA_LOCK AS LOCK      ");
            sqlBuf3.append("     , B.SOA_SVC AS SVC        ");
            sqlBuf3.append("  FROM SYS_BM_CMD A            ");
            sqlBuf3.append("       INNER JOIN SYS_OM_ACT B          ");
            sqlBuf3.append("               ON B.SOA_ID = A.SBC_MTHD ");
            sqlBuf3.append("       INNER JOIN SYS_OM_CLS C          ");
            sqlBuf3.append("               ON C.SOC_ID = B.SOC_ID   ");
            sqlBuf3.append(" WHERE A.SBA_ID   = ?          ");
            sqlBuf3.append("   AND (A.SBC_TYPE = 'OCOM' OR A.SBC_TYPE = 'OCOM_DISABLED') ");
            sqlBuf3.append(" ORDER BY 1,2,3,4,5            ");

            st = con.prepareStatement(sqlBuf3.toString());
            st.clearParameters();

            st.setString(1, saId);

            rs = st.executeQuery();
            ds.merge(ResultSetReader.read("SYS_BM_CMD_MTHD_COMP", rs));

        } finally {
            if (rs != null) rs.close();
            if (st != null) st.close();
        }
    }

    /**
     * Merges the eight command-related tables for one SBA_ID into ds, each under its own table
     * name. A table with no matching rows still goes through the same merge.
     */
    private void loadCommandTables(Connection con, String actId, DataSet ds) throws Exception {
        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            // Only SYS_BM_CMD is read in a fixed order. The remaining tables are merged in
            // whatever order the database returns.
            st = con.prepareStatement("SELECT * FROM SYS_BM_CMD WHERE SBA_ID = ? ORDER BY 1,2,3");
            st.clearParameters();
            st.setString(1, actId);
            rs = st.executeQuery();
            ds.merge(ResultSetReader.read("SYS_BM_CMD", rs));
            rs.close();
            rs = null;
            st.close();
            st = null;


            st = con.prepareStatement("SELECT * FROM SYS_BM_CMD_DISP WHERE SBA_ID = ? ");
            st.clearParameters();
            st.setString(1, actId);
            rs = st.executeQuery();
            ds.merge(ResultSetReader.read("SYS_BM_CMD_DISP", rs));
            rs.close();
            rs = null;
            st.close();
            st = null;

            st = con.prepareStatement("SELECT * FROM SYS_BM_PRE WHERE SBA_ID = ?  ");
            st.clearParameters();
            st.setString(1, actId);
            rs = st.executeQuery();
            ds.merge(ResultSetReader.read("SYS_BM_PRE", rs));
            rs.close();
            rs = null;
            st.close();
            st = null;

            st = con.prepareStatement("SELECT * FROM SYS_BM_PRE_MAPP WHERE SBA_ID = ? ");
            st.clearParameters();
            st.setString(1, actId);
            rs = st.executeQuery();
            ds.merge(ResultSetReader.read("SYS_BM_PRE_MAPP", rs));
            rs.close();
            rs = null;
            st.close();
            st = null;

            st = con.prepareStatement("SELECT * FROM SYS_BM_POS WHERE SBA_ID = ?  ");
            st.clearParameters();
            st.setString(1, actId);
            rs = st.executeQuery();
            ds.merge(ResultSetReader.read("SYS_BM_POS", rs));
            rs.close();
            rs = null;
            st.close();
            st = null;

            st = con.prepareStatement("SELECT * FROM SYS_BM_POS_MAPP WHERE SBA_ID = ? ");
            st.clearParameters();
            st.setString(1, actId);
            rs = st.executeQuery();
            ds.merge(ResultSetReader.read("SYS_BM_POS_MAPP", rs));

            rs.close();
            rs = null;
            st.close();
            st = null;

            st = con.prepareStatement("SELECT * FROM SYS_BM_NXT WHERE SBA_ID = ? ");
            st.clearParameters();
            st.setString(1, actId);
            rs = st.executeQuery();
            ds.merge(ResultSetReader.read("SYS_BM_NXT", rs));
            rs.close();
            rs = null;
            st.close();
            st = null;

            st = con.prepareStatement("SELECT * FROM SYS_BM_NXT_DISP WHERE SBA_ID = ? ");
            st.clearParameters();
            st.setString(1, actId);
            rs = st.executeQuery();
            ds.merge(ResultSetReader.read("SYS_BM_NXT_DISP", rs));

        } finally {
            if(rs != null) rs.close();
            if(st != null) st.close();
        }
    }

    /**
     * Merges the display rows of one action into ds under SYS_BM_ACT_DISP.
     */
    private void loadActionDisplay(Connection con, String actId, DataSet ds) throws Exception {
        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            st = con.prepareStatement("SELECT * FROM SYS_BM_ACT_DISP WHERE SBA_ID = ? ");
            st.clearParameters();
            st.setString(1, actId);
            rs = st.executeQuery();
            ds.merge(ResultSetReader.read("SYS_BM_ACT_DISP", rs));
        } finally {
            if(rs != null) rs.close();
            if(st != null) st.close();
        }
    }

    /**
     * Loads one action with its extension data by SBA_ID, drops the assembly bytes and strips the
     * marker from ID2 for status M.
     */
    private void loadActionAndStripModifier(Connection con, String actId, DataSet ds) throws Exception {
        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            st = con.prepareStatement("SELECT A.*, B.SBA_DATA, B.SBA_ASSY FROM SYS_BM_ACT A INNER JOIN SYS_BM_ACT_EXT B ON B.SBA_ID = A.SBA_ID WHERE A.SBA_ID = ? ");
            st.clearParameters();
            st.setString(1, actId);
            rs = st.executeQuery();
            DataTable dt = ResultSetReader.read("SYS_BM_ACT", rs);
            ds.merge(dt);

            // This clears SBA_ASSY on row 0 of the DataSet's table. That is the row just read only
            // if ds held no SYS_BM_ACT rows before the merge.
            if(ds.getTable("SYS_BM_ACT") != null && ds.getTable("SYS_BM_ACT").getRowCount() > 0){
                ds.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_ASSY", null);
            }

            //Lock"MOD0123456789MOD"を剥がす
            if ( dt.getRowCount() > 0 && "M".equals(dt.getRow(0).getString("SBA_STAT")) ) {
                DataRow r = dt.getRow(0);
                // When status is M, every occurrence of the marker is removed from SBA_ID2 in the
                // table read here. An ID2 without the marker is left unchanged.
                String translatedid2 = r.getString("SBA_ID2").replace("_MOD0123456789MOD_","");
                r.setString("SBA_ID2", translatedid2);
            }
        } finally {
            if(rs != null) rs.close();
            if(st != null) st.close();
        }
    }

    private void loadActionById2(Connection con, String actId2, DataSet ds) throws Exception {
        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            // Same as the ID-based load, but the lookup is by SBA_ID2. Row 0 of the merged table
            // again has its SBA_ASSY cleared.
            st = con.prepareStatement("SELECT A.*, B.SBA_DATA, B.SBA_ASSY FROM SYS_BM_ACT A INNER JOIN SYS_BM_ACT_EXT B ON B.SBA_ID = A.SBA_ID WHERE A.SBA_ID2 = ? ");
            st.clearParameters();
            st.setString(1, actId2);
            rs = st.executeQuery();
            ds.merge(ResultSetReader.read("SYS_BM_ACT", rs));

            if(ds.getTable("SYS_BM_ACT") != null && ds.getTable("SYS_BM_ACT").getRowCount() > 0){
                ds.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_ASSY", null);
            }
        } finally {
            if(rs != null) rs.close();
            if(st != null) st.close();
        }
    }

    private void loadAction2(Connection con, String actId, DataSet ds) throws Exception {
        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            // Unlike the other action loaders, this one keeps SBA_ASSY in the merged row.
            st = con.prepareStatement("SELECT A.*, B.SBA_DATA, B.SBA_ASSY FROM SYS_BM_ACT A INNER JOIN SYS_BM_ACT_EXT B ON B.SBA_ID = A.SBA_ID WHERE A.SBA_ID = ? ");
            st.clearParameters();
            st.setString(1, actId);
            rs = st.executeQuery();
            ds.merge(ResultSetReader.read("SYS_BM_ACT", rs));

        } finally {
            if(rs != null) rs.close();
            if(st != null) st.close();
        }
    }

    /**
     * Validates, compiles and inserts a new business-rule method from ds2 inside its own
     * transaction, then returns the stored rule as a new DataSet. ds2 is changed in place: ID2 is
     * suffixed and the action row is filled in.
     */
    public DataSet BRMet_Ins(String suId, DataSet ds2) throws Exception{

        Connection con = null;
        try {
            // SYS_BM_PRE, SYS_BM_POS and their mapping tables use the Tbl check, while the other
            // tables use the TblNRow check.
            InputParameterChecker.ChkInParameterTblNRow(ds2, "SYS_BM_ACT");
            InputParameterChecker.ChkInParameterTblNRow(ds2, "SYS_BM_ACT_DISP");
            InputParameterChecker.ChkInParameterTblNRow(ds2, "SYS_BM_CMD");
            InputParameterChecker.ChkInParameterTblNRow(ds2, "SYS_BM_CMD_DISP");
            InputParameterChecker.ChkInParameterTbl(ds2, "SYS_BM_PRE");
            InputParameterChecker.ChkInParameterTbl(ds2, "SYS_BM_PRE_MAPP");
            InputParameterChecker.ChkInParameterTbl(ds2, "SYS_BM_POS");
            InputParameterChecker.ChkInParameterTbl(ds2, "SYS_BM_POS_MAPP");
            InputParameterChecker.ChkInParameterTblNRow(ds2, "SYS_BM_NXT");
            InputParameterChecker.ChkInParameterTblNRow(ds2, "SYS_BM_NXT_DISP");

            con = rep.getConnection();

            // Auto-commit is off, so the action, display and command inserts and the read-back
            // commit together. Any exception in the try rolls them all back.
            con.setAutoCommit(false);

            SysManager mgr = new SysManager(userId);

            // The component-owner check is made only when the service-ownership policy is off.
            if (!mgr.Policy_UseServiceOwnerShip()) {
                checkComponentOwner(con, suId, ds2.getTable("SYS_BM_ACT").getRow(0).getString("SBO_ID"));
            }

            // The analyzer gets a copy, so nothing it does to the data can reach the rows inserted
            // below.
            if (mgr.Policy_AnalyzeDiagram()) {
                //Structure Analyzer Execute.
                AnalyzeDiagram(ds2.copy());
            }

            // The duplicate check sees SBA_ID2 as supplied, before the timestamp suffix is added,
            // and a null ID2 is sent as an empty string.
            checkDuplicateId(con, ds2.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_ID2"));

            String id2 = ds2.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID2");
            // The suffixed ID2 is written back into every table of ds2 by replaceActionId before
            // compiling. The same value is then used to read the result back.
            id2 = appendTimestampSuffix(id2);
            replaceActionId(ds2, id2);

            String errorMessage = "";
            boolean isFail = false;
            byte[] assyData = null;

            //Validate, Build(Java) using "RawManager".
            try{
                String classPath = mgr.AppLib_CreateClassPath();
                String importStatements = mgr.AppLib_CreateImportStatement();

                //コンパイルを行う。
                RawManager rawMgr = new RawManager();
                // Any Throwable from compilation is only recorded here. The failure is raised
                // further down, once the parameter check has also run.
                assyData = rawMgr.CreateAssy(ds2, classPath, importStatements);

            }catch(Throwable e){
                errorMessage = e.getMessage();
                isFail = true;
            }

            //メソッドのパラメータ数の変更チェック
            String validateParameterNumberMessage = collectParameterChangeWarnings(con, ds2);
            // This check runs even when compilation failed, so both kinds of problem reach the
            // client in one exception.
            if ( validateParameterNumberMessage.length() > 0 ) {
                isFail = true;
            }

            //エラーの場合は、クライアントに通知
            if ( isFail ) {

                // The compiler text comes first, followed by the parameter-count warnings, and
                // either part may be empty.
                String msg = errorMessage + validateParameterNumberMessage;
                throw ExceptionUtil.createModelingServerException(
                    MsgTbl.ERR_METH_BR_VAL_FAIL,
                    msg,
                    true);
            }

            // A single timestamp is shared by SBA_STMP and SBA_CRET, so a new rule starts with
            // equal stamp and creation time.
            Timestamp nowTime = new Timestamp(System.currentTimeMillis());

            // Raw source is not stored. The row keeps the compiled assembly, the owner, status C
            // and SVC N.
            ds2.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_RAW", null);
            ds2.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_ASSY", assyData);
            ds2.getTable("SYS_BM_ACT").getRow(0).setObject("SU_ID", suId);
            ds2.getTable("SYS_BM_ACT").getRow(0).setTimestamp("SBA_STMP", nowTime);
            ds2.getTable("SYS_BM_ACT").getRow(0).setTimestamp("SBA_CRET", nowTime);
            ds2.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_STAT", "C");
            ds2.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_SVC", "N");

            // Business Rule Methodの情報INSERT
            insertAction(con, ds2);
            // Business Rule Methodの画面情報INSERT
            insertActionDisplays(con, ds2);
            // Business Rule Containerの情報INSERT
            insertCommands(con, ds2);

            DataSet rds = new DataSet();
            // The new rule is read back on the same connection before commit, so the still
            // uncommitted rows are visible. The caller gets only this fresh DataSet, not ds2.
            selectBrInfo(con, rds, null, 22, 1111, id2, suId);

            con.commit();

            return rds;

        } catch (SQLException e) {
            // Roll back first, then map the error, so a failed insert leaves no partial rule
            // behind.
            if (con != null) con.rollback();
            // 23505 is the standard SQLSTATE for a unique-constraint violation. It is reported as
            // a duplicated method, and every other SQL error is rethrown unchanged.
            if ("23505".equals(e.getSQLState())) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DUPLICATED);
            } else {
                throw e;
            }
        } catch (Exception e) {
            if (con != null) con.rollback();
            throw e;
        } finally {
            // The connection is always closed here because this overload opened it.
            if (con != null) con.close();
        }
    }

    /**
     * Variant that runs on a connection the caller supplies. It never changes auto-commit and
     * never commits, rolls back or closes, so the caller owns the transaction. A duplicate-key
     * SQLException is turned into ERR_METH_DUPLICATED without a rollback here.
     */
    public DataSet BRMet_Ins(String suId, DataSet ds2, Connection con) throws Exception{

        try {
            InputParameterChecker.ChkInParameterTblNRow(ds2, "SYS_BM_ACT");
            InputParameterChecker.ChkInParameterTblNRow(ds2, "SYS_BM_ACT_DISP");
            InputParameterChecker.ChkInParameterTblNRow(ds2, "SYS_BM_CMD");
            InputParameterChecker.ChkInParameterTblNRow(ds2, "SYS_BM_CMD_DISP");
            InputParameterChecker.ChkInParameterTbl(ds2, "SYS_BM_PRE");
            InputParameterChecker.ChkInParameterTbl(ds2, "SYS_BM_PRE_MAPP");
            InputParameterChecker.ChkInParameterTbl(ds2, "SYS_BM_POS");
            InputParameterChecker.ChkInParameterTbl(ds2, "SYS_BM_POS_MAPP");
            InputParameterChecker.ChkInParameterTblNRow(ds2, "SYS_BM_NXT");
            InputParameterChecker.ChkInParameterTblNRow(ds2, "SYS_BM_NXT_DISP");

            SysManager mgr = new SysManager(userId);

            if (!mgr.Policy_UseServiceOwnerShip()) {
                checkComponentOwner(con, suId, ds2.getTable("SYS_BM_ACT").getRow(0).getString("SBO_ID"));
            }

            if (mgr.Policy_AnalyzeDiagram()) {
                //Structure Analyzer Execute.
                AnalyzeDiagram(ds2.copy());
            }

            checkDuplicateId(con, ds2.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_ID2"));

            String id2 = ds2.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID2");
            id2 = appendTimestampSuffix(id2);
            replaceActionId(ds2, id2);

            String errorMessage = "";
            boolean isFail = false;
            byte[] assyData = null;

            //Validate, Build(Java) using "RawManager".
            try{
                String classPath = mgr.AppLib_CreateClassPath();
                String importStatements = mgr.AppLib_CreateImportStatement();

                //コンパイルを行う。
                RawManager rawMgr = new RawManager();
                assyData = rawMgr.CreateAssy(ds2, classPath, importStatements);

            }catch(Throwable e){
                errorMessage = e.getMessage();
                isFail = true;
            }

            //メソッドのパラメータ数の変更チェック
            String validateParameterNumberMessage = collectParameterChangeWarnings(con, ds2);
            if ( validateParameterNumberMessage.length() > 0 ) {
                isFail = true;
            }

            //エラーの場合は、クライアントに通知
            if ( isFail ) {

                String msg = errorMessage + validateParameterNumberMessage;
                throw ExceptionUtil.createModelingServerException(
                    MsgTbl.ERR_METH_BR_VAL_FAIL,
                    msg,
                    true);
            }

            Timestamp nowTime = new Timestamp(System.currentTimeMillis());

            ds2.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_RAW", null);
            ds2.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_ASSY", assyData);
            ds2.getTable("SYS_BM_ACT").getRow(0).setObject("SU_ID", suId);
            ds2.getTable("SYS_BM_ACT").getRow(0).setTimestamp("SBA_STMP", nowTime);
            ds2.getTable("SYS_BM_ACT").getRow(0).setTimestamp("SBA_CRET", nowTime);
            ds2.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_STAT", "C");
            ds2.getTable("SYS_BM_ACT").getRow(0).setObject("SBA_SVC", "N");

            // Business Rule Methodの情報INSERT
            insertAction(con, ds2);
            // Business Rule Methodの画面情報INSERT
            insertActionDisplays(con, ds2);
            // Business Rule Containerの情報INSERT
            insertCommands(con, ds2);

            DataSet rds = new DataSet();
            selectBrInfo(con, rds, null, 22, 1111, id2, suId);

            return rds;

        } catch (SQLException e) {
            if ("23505".equals(e.getSQLState())) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DUPLICATED);
            } else {
                throw e;
            }
        }
    }
}
