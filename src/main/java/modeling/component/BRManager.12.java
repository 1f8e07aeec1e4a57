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

//Business Rule manager
public class BRManager {

    private static RepositoryUtil repositoryUtil;

    private String userId;

    public DataSet BRMet_MoveToAnotherComponent(String req_UserId, DataSet ds_ActionReq) throws Exception {
        Connection trCon = null;
        PreparedStatement pstmt = null;
        try {
            DataSet ds_Result;

            // check data
            InputParameterChecker.ChkInParameterTblNRow( ds_ActionReq, "SYS_BM_ACT" );

            trCon = repositoryUtil.getConnection();
            trCon.setAutoCommit( false );

            String SBA_ID = ds_ActionReq.getTable( "SYS_BM_ACT" ).getRow( 0 ).getString( "SBA_ID" );

            checkNotLocked( trCon, SBA_ID );
            checkActionPermission( trCon, req_UserId, SBA_ID );

            String SBO_ID = ds_ActionReq.getTable( "SYS_BM_ACT" ).getRow( 0 ).getString( "SBO_ID" );

            // Policy_UseServiceOwnerShip
            SysManager sysManager = new SysManager( userId );
            if (sysManager.Policy_UseServiceOwnerShip()) {
            }
            else {
                // of not using service ownership,
                // action 를 이동하기 전 대상 component 가 자신의 component 인지 체크한다.
                checkComponentOwner(trCon, req_UserId, SBO_ID);
            }

            DataSet ds_BmAct = new DataSet();
            loadAction( trCon, SBA_ID, ds_BmAct );

            DataTable dt_BmAct = ds_BmAct.getTable("SYS_BM_ACT");
            if (dt_BmAct.getRowCount() == 0) {
                throw ExceptionUtil.createModelingServerException( MsgTbl.ERR_METH_INVALID_ID );
            }

            String SBA_STAT = dt_BmAct.getRow(0).getString("SBA_STAT");
            if ("M".equalsIgnoreCase(SBA_STAT)) {
                throw ExceptionUtil.createModelingServerException( MsgTbl.ERR_METH_COPY_FAIL_STAT );
            }

            pstmt = trCon.prepareStatement( "UPDATE SYS_BM_ACT SET SBO_ID = ? " +
                    " WHERE SBA_ID = ? " );

            pstmt.clearParameters();
            pstmt.setString( 1, SBO_ID );
            pstmt.setString( 2, SBA_ID );
            pstmt.executeUpdate();

            DataSet rs = new DataSet();
            selectBrInfo(trCon, rs, null,
                    22, 1111, SBA_ID, req_UserId);

            ds_Result = rs;

            trCon.commit();

            return ds_Result;
        } // try
        catch (SQLException e) {
            if (trCon != null) {
                trCon.rollback();
            }
            if (e.getSQLState().equals( "23505" )) {
                throw ExceptionUtil.createModelingServerException( MsgTbl.ERR_METH_DUPLICATED );
            }
            throw e;
        } catch (Exception e) {
            if (trCon != null) {
                trCon.rollback();
            }
            throw e;
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
            if (trCon != null) {
                trCon.close();
            }
        }

    }

    public DataSet BRMet_SelAnotherUserMethodList(String req_UserId, DataSet ds_Condition) throws Exception {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {

            InputParameterChecker.ChkInParameterTblNRow(ds_Condition, "SYS_USER");

            conn = repositoryUtil.getConnection();

            StringBuilder sbQuery = new StringBuilder();

            sbQuery.append("SELECT 'BR'          AS LAYER    ,  ")
                .append("       A.SBG_NAME    AS GRP_NAME ,  ")
                .append("       B.SBO_ID      AS COM_ID   ,  ")
                .append("       B.SBO_ID2     AS COM_ID2  ,  ")
                .append("       B.SBO_NAME     AS COM_NAME,  ")
                .append("       C.SBA_ID      AS ID       ,  ")
                .append("       C.SBA_ID2     AS ID2      ,  ")
                .append("       ''            AS DATA     ,  ")
                .append("       ''            AS RQST     ,  ")
                .append("       ''            AS RSLT     ,  ")
                .append("       C.SBA_NAME    AS NAME     ,  ")
                .append("       C.SBA_DESC    AS DESCR    ,  ")
                .append("       B.SU_ID       AS COM_SU_ID , ")
                .append("       C.SU_ID       AS SU_ID       ")
                .append("  FROM SYS_BM_GRP A                 ")
                .append("       INNER JOIN SYS_BM_OBJ B      ")
                .append("               ON B.SBG_NAME = A.SBG_NAME ")
                .append("       INNER JOIN SYS_BM_ACT C      ")
                .append("               ON C.SBO_ID = B.SBO_ID ");

            if ("All".equalsIgnoreCase(ds_Condition.getTable("SYS_USER").getRow(0).getString("REQ_USER_ID"))) {
                sbQuery.append("              AND C.SU_ID <> ?  ");
            }
            else {
                sbQuery.append("              AND C.SU_ID = ?   ");
            }

            sbQuery.append("              AND C.SBA_STAT <> 'M' ")
                .append("   AND (C.SBA_LOCK IS NULL OR C.SBA_LOCK <> 'P')")
                .append("              AND C.SBA_MOD IS NULL ")
                .append(" ORDER BY 1,2,4,6                   ");

            pstmt = conn.prepareStatement(sbQuery.toString());

            pstmt.clearParameters();

            if ("All".equalsIgnoreCase(ds_Condition.getTable("SYS_USER").getRow(0).getString("REQ_USER_ID"))) {
                pstmt.setString( 1, req_UserId );
            }
            else {
                pstmt.setString( 1, ds_Condition.getTable("SYS_USER").getRow(0).getString("REQ_USER_ID") );
            }

            rs = pstmt.executeQuery();

            DataSet ds_Result = new DataSet();

            ds_Result.addTable( ResultSetReader.readTable("SYS_METH_INFO", rs) );

            return ds_Result;

        } // try
        finally {
            if (rs != null) {
                rs.close();
            }
            if (pstmt != null) {
                pstmt.close();
            }
            if (conn != null) {
                conn.close();
            }
        }

    }

    public DataSet BRMet_SelAnotherUserMethodListForChgOwner(String req_UserId, DataSet ds_Condition) throws Exception {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {

            InputParameterChecker.ChkInParameterTblNRow(ds_Condition, "SYS_USER");

            conn = repositoryUtil.getConnection();
            conn.setTransactionIsolation( Connection.TRANSACTION_READ_UNCOMMITTED );

            StringBuilder sbQuery = new StringBuilder();

            sbQuery.append("SELECT 'BR'          AS LAYER    ,  ")
                .append("       A.SBG_NAME    AS GRP_NAME ,  ")
                .append("       B.SBO_ID      AS COM_ID   ,  ")
                .append("       B.SBO_ID2     AS COM_ID2  ,  ")
                .append("       B.SBO_NAME    AS COM_NAME ,  ")
                .append("       C.SBA_ID      AS ID       ,  ")
                .append("       C.SBA_ID2     AS ID2      ,  ")
                .append("       ''            AS DATA     ,  ")
                .append("       ''            AS RQST     ,  ")
                .append("       ''            AS RSLT     ,  ")
                .append("       C.SBA_NAME    AS NAME     ,  ")
                .append("       C.SBA_DESC    AS DESCR    ,  ")
                .append("       C.SU_ID       AS SU_ID       ")
                .append("  FROM SYS_BM_GRP A                 ")
                .append("       INNER JOIN SYS_BM_OBJ B      ")
                .append("               ON B.SBG_NAME = A.SBG_NAME ")
                .append("       INNER JOIN SYS_BM_ACT C      ")
                .append("               ON C.SBO_ID = B.SBO_ID ");

            if ("All".equalsIgnoreCase(ds_Condition.getTable("SYS_USER").getRow(0).getString("REQ_USER_ID"))) {
                sbQuery.append("              AND C.SU_ID <> ?  ");
            }
            else {
                sbQuery.append("              AND C.SU_ID = ?   ");
            }

            sbQuery.append("              AND C.SBA_STAT <> 'M' ")
                .append("              AND C.SBA_MOD IS NULL ")
                .append("   AND (C.SBA_LOCK IS NULL OR C.SBA_LOCK <> 'P')")
                .append(" ORDER BY 1,2,4,6                   ");

            pstmt = conn.prepareStatement(sbQuery.toString());

            pstmt.clearParameters();

            if ("All".equalsIgnoreCase(ds_Condition.getTable("SYS_USER").getRow(0).getString("REQ_USER_ID"))) {
                pstmt.setString( 1, req_UserId );
            }
            else {
                pstmt.setString( 1, ds_Condition.getTable("SYS_USER").getRow(0).getString("REQ_USER_ID") );
            }

            rs = pstmt.executeQuery();

            DataSet ds_Result = new DataSet();
            ds_Result.addTable( ResultSetReader.readTable("SYS_METH_INFO", rs) );

            return ds_Result;

        } // try
        finally {
            if (rs != null) {
                rs.close();
            }
            if (pstmt != null) {
                pstmt.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
    }

    public DataSet BRMet_CopyAnotherUserMethod(String req_UserId, DataSet ds_ActionReq) throws Exception {
        Connection trCon = null;
        try {
            DataSet ds_Return;

            // check data
            // 오너쉽 사용이면, req_UserId 아무 작업 안함
            // 오너쉽 사용 아니면, action 를 복사하기 전 대상 component 가 자신의 component 인지 체크한다.
            InputParameterChecker.ChkInParameterTblNRow( ds_ActionReq, "SYS_BM_ACT" );

            trCon = repositoryUtil.getConnection();
            trCon.setAutoCommit( false );

            SysManager sysManager = new SysManager( userId );
            if (sysManager.Policy_UseServiceOwnerShip()) {
                // of using service ownship. do nothing
            }
            else {
                String SBO_ID = ds_ActionReq.getTable("SYS_BM_ACT").getRow(0).getString("SBO_ID_NEW");
                checkComponentOwner(trCon, req_UserId, SBO_ID);
            }

            String SBA_ID2 = ds_ActionReq.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_ID2_NEW");
            checkDuplicateId(trCon, SBA_ID2);

            //to be updated to destination
            DataSet ds_Action = new DataSet();
            String orgSbaId = ds_ActionReq.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_ID")
                    ;
            loadAction( trCon, orgSbaId, ds_Action );

            DataTable dt_Action = ds_Action.getTable("SYS_BM_ACT");
            if (dt_Action.getRowCount() == 0) {
                throw ExceptionUtil.createModelingServerException( MsgTbl.ERR_METH_INVALID_ID );
            }

            String SBA_STAT = dt_Action.getRow(0).getStringNullToEmpty("SBA_STAT");
            if ("M".equalsIgnoreCase(SBA_STAT)) {
                throw ExceptionUtil.createModelingServerException( MsgTbl.ERR_METH_COPY_FAIL_STAT );
            }

            SBA_STAT = dt_Action.getRow(0).getStringNullToEmpty("SBA_MOD");
            if (SBA_STAT.length() != 0) {
                throw ExceptionUtil.createModelingServerException( MsgTbl.ERR_METH_COPY_FAIL_STAT );
            }

            SBA_STAT = dt_Action.getRow(0).getStringNullToEmpty("SBA_SRC");
            if (SBA_STAT.length() != 0) {
                throw ExceptionUtil.createModelingServerException( MsgTbl.ERR_METH_COPY_FAIL_STAT );
            }

            String SBAId = appendTimestampSuffix(SBA_ID2);

            Timestamp timestamp = new Timestamp( System.currentTimeMillis() );

            dt_Action.getRow(0).setObject("SBA_ID", SBAId);
            dt_Action.getRow(0).setObject("SBA_ID2", SBA_ID2);

            dt_Action.getRow(0).setObject("SU_ID", req_UserId); // RQST_USER_ID
            dt_Action.getRow(0).setObject("SBO_ID", ds_ActionReq.getTable("SYS_BM_ACT").getRow(0).getObject("SBO_ID_NEW")); // new SBO_ID

            dt_Action.getRow(0).setObject("SBA_STAT", "C"); //상태값
            dt_Action.getRow(0).setObject("SBA_ORGN", ds_ActionReq.getTable("SYS_BM_ACT").getRow(0).getObject("SBA_ID")); //original SBA_ID
            dt_Action.getRow(0).setTimestamp("SBA_STMP", timestamp);
            dt_Action.getRow(0).setTimestamp("SBA_CRET", timestamp);
            dt_Action.getRow(0).setObject("SBA_STCH", null);
            dt_Action.getRow(0).setObject("SBA_UTST", null);
            dt_Action.getRow(0).setObject("SBA_ITST", null);
            dt_Action.getRow(0).setObject("SBA_SVC", "N");
            dt_Action.getRow(0).setObject("SBA_LOCK", null);

            // replace the copied action's id with the new one
            replaceActionId(ds_Action, SBAId);

            // Create assy and set assy
            String classPath = sysManager.AppLib_CreateClassPath();
            String importStr = sysManager.AppLib_CreateImportStatement();

            RawManager rawManager = new RawManager();
            byte[] dllAssy = rawManager.CreateAssy(ds_Action, classPath, importStr);

            dt_Action.getRow(0).setObject("SBA_ASSY", dllAssy);

            // insert into SYS_BM_ACT
            insertAll(trCon, ds_Action);

            // copy the test snapshots of the original action to the new one
            DataSet ds_Snapshot = new DataSet();
            mergeTestRows(trCon, ds_ActionReq.getTable("SYS_BM_ACT").getRow(0).getStringNullToEmpty("SBA_ID"), ds_Snapshot);

            if (ds_Snapshot.getTable("SYS_BM_TEST").getRowCount() > 0) {
                DataRow[] snapshots = ds_Snapshot.getTable("SYS_BM_TEST").getRowArray();
                for (DataRow snapshot : snapshots) {
                    snapshot.setString("SBA_ID", SBAId);
                }
                insertTestRows(trCon, ds_Snapshot);
            }

            DataSet rs = new DataSet();
            selectBrInfo(trCon, rs,
                    null, 22, 1111, SBAId, req_UserId);

            ds_Return = rs;

            trCon.commit();

            return ds_Return;
        } catch (SQLException e) {
            if (trCon != null) {
                trCon.rollback();
            }
            if (e.getSQLState().equals( "23505" )) {
                throw ExceptionUtil.createModelingServerException( MsgTbl.ERR_METH_DUPLICATED );
            }
            throw e;
        } catch (Exception e) {
            if (trCon != null) {
                trCon.rollback();
            }
            throw e;
        } finally {
            if (trCon != null) {
                trCon.close();
            }
        }
    }

    public DataSet BRMet_GetAnotherUserMethod(String req_UserId, DataSet ds_ActionReq) throws Exception {
        Connection trCon = null;
        PreparedStatement pstmt = null;
        try {

            InputParameterChecker.ChkInParameterTblNRow(ds_ActionReq, "SYS_BM_ACT");

            trCon = repositoryUtil.getConnection();
            trCon.setAutoCommit( false );

            String SBA_ID = ds_ActionReq.getTable( "SYS_BM_ACT" ).getRow(0).getString( "SBA_ID" );
            checkNotLocked(trCon, SBA_ID);

            String SBO_ID = ds_ActionReq.getTable( "SYS_BM_ACT" ).getRow(0).getString( "SBO_ID_NEW" );

            SysManager sysManager = new SysManager(userId);
            if (sysManager.Policy_UseServiceOwnerShip()) {
                // of using service ownship. do nothing
            }
            else {
                // of not using service ownship, check a component is own
                checkComponentOwner(trCon, req_UserId, SBO_ID);
            }

            checkNotLockedByOthers(trCon, SBA_ID, req_UserId);

            //to be updated to destination
            DataSet ds_Action  = new DataSet();

            loadAction( trCon, SBA_ID, ds_Action );

            DataTable dt_Action = ds_Action.getTable("SYS_BM_ACT");
            if (dt_Action.getRowCount() == 0) {
                throw ExceptionUtil.createModelingServerException( MsgTbl.ERR_METH_INVALID_ID );
            }

            String SBA_STAT = dt_Action.getRow(0).getStringNullToEmpty("SBA_STAT");

            if ("M".equalsIgnoreCase(SBA_STAT)) {
                throw ExceptionUtil.createModelingServerException( MsgTbl.ERR_METH_COPY_FAIL_STAT );
            }

            SBA_STAT = dt_Action.getRow(0).getStringNullToEmpty("SBA_MOD");
            if (SBA_STAT.length() != 0) {
                throw ExceptionUtil.createModelingServerException( MsgTbl.ERR_METH_COPY_FAIL_STAT );
            }

            String actionAssy = null;
            String destUserId = "";

            String UserId = sysManager.User_SelDbUserId(trCon, ds_ActionReq.getTable( "SYS_BM_ACT" ).getRow(0).getStringNullToEmpty( "SU_ID" )).getTable("SYS_USER").getRow(0).getString("SU_ID");

            // SBA_ID2, SBA_NAME 의 중복 체크하지 않음
            pstmt = trCon.prepareStatement( "UPDATE SYS_BM_ACT SET SU_ID = ?, SBO_ID = ? WHERE SBA_ID = ?   " );

            pstmt.clearParameters();

            pstmt.setString( 1, UserId );
            pstmt.setString( 2, SBO_ID );
            pstmt.setString( 3, SBA_ID );

            pstmt.executeUpdate();

            pstmt.close();
            pstmt = null;

            DataSet rs = new DataSet();
            selectBrInfo(trCon, rs, null,
                    22, 1111, SBA_ID, UserId);

            DataSet ds_Return = rs;

            trCon.commit();

            return ds_Return;
        } catch (SQLException e) {
            if (trCon != null) {
                trCon.rollback();
            }
            if (e.getSQLState().equals( "23505" )) {
                throw ExceptionUtil.createModelingServerException( MsgTbl.ERR_METH_DUPLICATED );
            }
            throw e;
        } catch (Exception e) {
            if (trCon != null) {
                trCon.rollback();
            }
            throw e;
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
            if (trCon != null) {
                trCon.close();
            }
        }
    }

}
