package modeling.component;
import common.adapter.ResultSetReader;
import dataset.DataSet;
import dataset.DataTable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import modeling.common.ExceptionUtil;
import modeling.common.InputParameterChecker;
import modeling.common.MsgTbl;

import repository.RepositoryUtil;

/**
 * Moves actions between components and lists actions for the modeling repository; each query
 * method closes only the statement and result set it opens.
 */
public class DAManager {
    private static RepositoryUtil repositoryUtil;
    private String userId;

    /**
     * Moves the action in the first SYS_DM_ACT row to that row's SDE_ID. All checks run before any
     * update, and the action updates and the command-type change commit together or are rolled
     * back together.
     */
    public DataSet DAMet_MoveToAnotherComponent(String userId, DataSet dataSet) throws Exception {
        Connection connection = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try{
            /**
             * 1. Input Parameter Check.
             *     Check input DataTable rowcount.
             */
            InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_DM_ACT");

            connection = repositoryUtil.getConnection();
            // Autocommit is off so the updates in steps 4 and 5 only become visible at the commit
            // after step 6.
            connection.setAutoCommit(false);        // Connection AutoCommit false

            // Only row 0 is read; any further rows in SYS_DM_ACT are ignored.
            String sdaId  = dataSet.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID");

            /**
             * 2. Check Action edit possible.
             */
            checkNotLocked(connection, sdaId);
            checkActionOwnership(connection, userId, sdaId);        // Check Action owner.

            String sdeId = dataSet.getTable("SYS_DM_ACT").getRow(0).getString("SDE_ID");

            // This checks ownership of the target component. checkActionOwnership already checks
            // the current one, and both are skipped when Policy_UseServiceOwnerShip is true.
            if(!(new SysManager(this.userId).Policy_UseServiceOwnerShip()))
                checkOwner(connection, userId, sdeId);

            DataSet setActionParam = new DataSet();

            loadAction(connection, sdaId, setActionParam);
            // An empty table here means no action has this SDA_ID.
            if(setActionParam.getTable("SYS_DM_ACT").getRowCount() == 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
            }

            // Status M can't be moved
            if("M".equalsIgnoreCase(
                    setActionParam.getTable("SYS_DM_ACT").getRow(0).getString("SDA_STAT")
            )) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_COPY_FAIL_STAT);
            }

            // Action with SDA_MOD set can't be moved
            if(setActionParam.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_MOD").length() != 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_COPY_FAIL_STAT);
            }

            // Action with a source action can't be moved
            if(setActionParam.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_SRC").length() != 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_COPY_FAIL_STAT);
            }

            /**
             * 3. Check Component Type
             */
            // Get Component information
            String SRC_COMPONENT = "SRC_COMPONENT";
            String TGT_COMPONENT = "TGT_COMPONENT";
            pstmt = connection.prepareStatement(
                    "SELECT * FROM SYS_DM_ENT WHERE SDE_ID= ?"
            );
            pstmt.clearParameters();
            // The source component comes from the loaded action row, so it is the component before
            // the update in step 4.
            pstmt.setString( 1, setActionParam.getTable("SYS_DM_ACT").getRow(0).getString("SDE_ID") );

            rs = pstmt.executeQuery();

            DataTable result0 = ResultSetReader.toDataTable(SRC_COMPONENT, rs);
            // Closed and nulled before the variables are reused, so the finally block only closes
            // the statement still open.
            rs.close();        rs = null;
            pstmt.close();    pstmt = null;

            pstmt = connection.prepareStatement(
                    "SELECT * FROM SYS_DM_ENT WHERE SDE_ID= ?"
            );
            pstmt.clearParameters();
            pstmt.setString( 1, sdeId );

            rs = pstmt.executeQuery();

            DataTable result1 = ResultSetReader.toDataTable(TGT_COMPONENT, rs);
            rs.close();        rs = null;
            pstmt.close();    pstmt = null;

            /**
             * 4. Move Action to another component.
             */
            pstmt = connection.prepareStatement(
                    "UPDATE SYS_DM_ACT SET SDE_ID = ? WHERE SDA_ID = ? "
            );
            pstmt.clearParameters();
            pstmt.setString( 1, sdeId );
            pstmt.setString( 2, sdaId );

            pstmt.executeUpdate();
            pstmt.close();     pstmt = null;

            /**
             * 5. Moving from a MNGR component to a NONE component sets the command type to H.
             */
            if("MNGR".equalsIgnoreCase(result0.getRow(0).getString("SDE_TYPE2"))) {
                if("NONE".equalsIgnoreCase(result1.getRow(0).getString("SDE_TYPE2"))) {
                    pstmt = connection.prepareStatement(
                            "UPDATE SYS_DM_CMD SET SDC_TYPE = ? WHERE SDA_ID = ? "
                    );
                    pstmt.clearParameters();
                    pstmt.setString( 1, "H");
                    pstmt.setString( 2, sdaId );

                    pstmt.executeUpdate();
                    pstmt.close();     pstmt = null;
                }
            }

            /**
             * 6. Result Select
             */
            DataSet res = new DataSet();
            // With chkTran 22 and type 1111, this returns the moved action in SYS_METH_INFO. When
            // check-in/out is off, the row appears only if SU_ID equals userId and SDA_MOD is
            // null; otherwise the inner joins give no row.
            selectActions(connection, res, null, 22, 1111, sdaId, userId);

            /**
             * 7. End Method.
             */
            connection.commit();
            return res;

        } catch (SQLException e){
            // The rollback undoes step 4 if step 5 or the result select fails, before the
            // exception is passed on.
            if (connection != null) {
                connection.rollback();    // Connection rollback
            }
            // SQLState 23505 is the standard unique-constraint violation, reported as a duplicate
            // error.
            if(e.getSQLState().equals("23505")){
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DUPLICATED);
            }
            throw e;
        } catch (Exception ee) {
            if (connection != null){
                connection.rollback();    // Connection rollback
            }
            throw ee;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (pstmt != null) {
                pstmt.close();
            }
            if (connection != null){
                // Always closed, after commit or rollback.
                connection.close();
            }
        }
    }

    /**
     * Fails unless the action exists and the user may edit it. With check-in/out on, the user must
     * hold SDA_LOCK; otherwise the user must be SU_ID. Both compare ignoring case.
     */
    private void checkActionOwnership(Connection connection, String userId, String sdaId) throws Exception {
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            //
            // Action lock check.
            //
           StringBuilder selActionLockQry = new StringBuilder();
               selActionLockQry.append("SELECT  SDA_ID2, SU_ID, SDA_LOCK, SDE_ID  ");
               selActionLockQry.append("  FROM  SYS_DM_ACT               ");
               selActionLockQry.append(" WHERE  SDA_ID = ?               ");

            pstmt = connection.prepareStatement(selActionLockQry.toString());
               pstmt.clearParameters();
               pstmt.setString( 1,  sdaId );

            rs = pstmt.executeQuery();

           DataTable dt = ResultSetReader.toDataTable("SYS_DM_ACT", rs);

           if(dt.getRowCount() < 1 ) {
               throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
           }

           SysManager sysMgr = new SysManager(this.userId);

           boolean useIsOut = sysMgr.Policy_UseCheckInOut();
            // Owner check for the component the action is in now.
            if(!(sysMgr.Policy_UseServiceOwnerShip()))
            checkOwner(connection, userId, dt.getRow(0).getString("SDE_ID"));

           if( useIsOut ){
            // A null SDA_LOCK or SU_ID is read as empty, so it never matches a non-empty user id.
            if( !(userId.equalsIgnoreCase( dt.getRow(0).getStringNullToEmpty("SDA_LOCK")) )){
                throw ExceptionUtil.createModelingServerException(
                        MsgTbl.ERR_NOT_CHECKOUT, "Service ID : "+ dt.getRow(0).getString("SDA_ID2"), true);
            }
           }else{
            if( !(userId.equalsIgnoreCase(dt.getRow(0).getStringNullToEmpty("SU_ID"))) ){
                throw ExceptionUtil.createModelingServerException(
                        MsgTbl.ERR_PERM_NOT_HAVE, "Service ID : "+ dt.getRow(0).getString("SDA_ID2"), true);
            }
        }

           // Checkin/Checkout end----------------------------------------------//
        } finally {
            if (rs != null) {
                rs.close();
            }

            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    // Check updated action.
    private void checkNotUpdated(String a_sAtnNo, String a_sTime) throws Exception {
        PreparedStatement   pstmt = null;
        Connection          con   = null;
        ResultSet           rs    = null;

        try {
            con = repositoryUtil.getConnection();

            pstmt = con.prepareStatement(
                    "SELECT SDA_MOD FROM SYS_DM_ACT WHERE SDA_ID = ? "
            );
            pstmt.clearParameters();
            pstmt.setString( 1, a_sAtnNo );

            rs = pstmt.executeQuery();

            DataTable dt = ResultSetReader.toDataTable("SYS_DM_ACT", rs);

            // An unknown SDA_ID passes this check, and the query below then finds no row either.
            if (dt.getRowCount() > 0) {
                String modDate = dt.getRow(0).getString("SDA_MOD");

                if (modDate != null && !modDate.isEmpty()) {
                    throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_UPD_FAIL_LATEST);
                }
            }

            rs.close();       rs = null;
            pstmt.close();    pstmt = null;

            StringBuilder selActionQry = new StringBuilder();
                selActionQry.append("SELECT 1            ");
                selActionQry.append("  FROM SYS_DM_ACT   ");
                selActionQry.append(" WHERE SDA_ID   = ? ");
                selActionQry.append("   AND SDA_STMP > ? ");
                // A stamp greater than a_sTime but equal on both DATE and TIME is not treated as
                // newer. For example, a stored time of 10:00:00.5 against 10:00:00 passes.
                selActionQry.append("   AND NOT (DATE(SDA_STMP) = DATE(?) AND TIME(SDA_STMP) = TIME(?)) ");

            pstmt = con.prepareStatement(selActionQry.toString());
            pstmt.clearParameters();
            pstmt.setString( 1, a_sAtnNo );
            pstmt.setString( 2, a_sTime );
            pstmt.setString( 3, a_sTime );
            pstmt.setString( 4, a_sTime );

            rs = pstmt.executeQuery();
            if (rs.next()) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_UPD_FAIL_LATEST);
            }

        } finally {
            if (rs != null) {
                rs.close();
            }
            if (pstmt != null) {
                pstmt.close();
            }
            if (con != null) {
                con.close();
            }
        }
    }

    /**
     * Appends the active actions ('A') that match every non-null filter to dataSet, under
     * strTableNm, with SYS_METH_INFO as the default.
     */
    public void DAMet_SelActivated(Connection connection, DataSet dataSet, String strTableNm, String strGroupId, String strComId, String strActId, String strEmpId) throws Exception {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try{
            
            ////////////  Select all activated actions ////////////
            if( strTableNm == null || strTableNm.length() == 0 ){
                  strTableNm = "SYS_METH_INFO";
                }
            StringBuilder selActiveQry = new StringBuilder();
                selActiveQry.append("SELECT 'DA'          AS LAYER    , ");
                selActiveQry.append("       A.SDG_NAME    AS GRP_NAME , ");
                selActiveQry.append("       B.SDE_ID      AS COM_ID   , ");
                selActiveQry.append("       B.SDE_ID2     AS COM_ID2  , ");
                selActiveQry.append("       C.SDA_ID      AS ID       , ");
                selActiveQry.append("       C.SDA_ID2     AS ID2      , ");
                selActiveQry.append("       C.SDA_RQST    AS RQST     , ");
                selActiveQry.append("       C.SDA_RSLT    AS RSLT     , ");
                selActiveQry.append("       C.SDA_NAME    AS NAME     , ");
                selActiveQry.append("       C.SDA_DESC    AS DESCR    , ");
                selActiveQry.append("       C.SDA_STAT    AS STAT     , ");
                selActiveQry.append("       B.SU_ID       AS COM_SU_ID, ");
                selActiveQry.append("       C.SU_ID       AS SU_ID      ");
                selActiveQry.append("  FROM SYS_DM_GRP A,               ");
                selActiveQry.append("       SYS_DM_ENT B,               ");
                selActiveQry.append("       SYS_DM_ACT C                ");
                selActiveQry.append(" WHERE A.SDG_NAME = B.SDG_NAME     ");
                selActiveQry.append("   AND B.SDE_ID = C.SDE_ID         ");
                selActiveQry.append("   AND C.SDA_STAT = 'A'            ");
                // Drops actions locked 'P' that are not services. A null lock is kept explicitly
                // because NOT on a null comparison would drop the row.
                selActiveQry.append("   AND (C.SDA_LOCK IS NULL OR NOT (C.SDA_LOCK = 'P' AND C.SDA_SVC = 'N')) ");

            // Each non-null filter adds one placeholder. An empty string is not null, so it
            // filters for empty values.
            if( strGroupId != null ){
                selActiveQry.append("   AND A.SDG_NAME = ? ");
            }
            if( strComId != null ){
                selActiveQry.append("   AND B.SDE_ID = ? ");
            }
            if( strActId != null ){
                selActiveQry.append("   AND C.SDA_ID = ? ");
            }
            if( strEmpId != null ){
                selActiveQry.append("   AND C.SU_ID = ? ");
            }
                // Ordinals map to LAYER, GRP_NAME, COM_ID2 and ID2.
                selActiveQry.append(" ORDER BY 1, 2, 4, 6 ");

            pstmt = connection.prepareStatement(selActiveQry.toString());

            int cnt = 0;
            // Binding must follow the order the filters were appended, or values land on the wrong
            // placeholder.
            if( strGroupId != null ){
                cnt++;
                pstmt.setString( cnt, strGroupId );
            }
            if( strComId != null ){
                cnt++;
                pstmt.setString( cnt, strComId );
            }
            if( strActId != null ){
                cnt++;
                pstmt.setString( cnt, strActId );
            }
            if( strEmpId != null ){
                cnt++;
                pstmt.setString( cnt, strEmpId );
            }

            rs = pstmt.executeQuery();
            dataSet.merge(ResultSetReader.toDataTable(strTableNm, rs));

        } finally {
            if (rs != null) {
                rs.close();
            }
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }


    /**
     * Like DAMet_SelActivated, but only for service actions (SDA_SVC 'Y'), and it adds SDA_DATA.
     */
    public void DAMet_SelExposed(Connection connection, DataSet dataSet, String strTableNm, String strGroupId, String strComId, String strActId, String strEmpId) throws Exception {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try{
            if( strTableNm == null || strTableNm.length() == 0 ){
                strTableNm = "SYS_METH_INFO";
            }

            StringBuilder selAllServiceQry = new StringBuilder();

            selAllServiceQry.append("SELECT 'DA'          AS LAYER             ");
            selAllServiceQry.append("     , A.SDG_NAME    AS GRP_NAME          ");
            selAllServiceQry.append("     , B.SDE_ID      AS COM_ID            ");
            selAllServiceQry.append("     , B.SDE_ID2     AS COM_ID2           ");
            selAllServiceQry.append("     , C.SDA_ID      AS ID                ");
            selAllServiceQry.append("     , C.SDA_ID2     AS ID2               ");
            selAllServiceQry.append("     , D.SDA_DATA    AS DATA              ");
            selAllServiceQry.append("     , C.SDA_RQST    AS RQST              ");
            selAllServiceQry.append("     , C.SDA_RSLT    AS RSLT              ");
            selAllServiceQry.append("     , C.SDA_NAME    AS NAME              ");
            selAllServiceQry.append("     , C.SDA_DESC    AS DESCR             ");
            selAllServiceQry.append("     , C.SDA_STAT    AS STAT              ");
            selAllServiceQry.append("     , B.SU_ID       AS COM_SU_ID         ");
            selAllServiceQry.append("     , C.SU_ID       AS SU_ID             ");
            selAllServiceQry.append("  FROM SYS_DM_GRP A                       ");
            selAllServiceQry.append("       INNER JOIN SYS_DM_ENT B            ");
            selAllServiceQry.append("               ON B.SDG_NAME = A.SDG_NAME ");
            selAllServiceQry.append("       INNER JOIN SYS_DM_ACT C            ");
            selAllServiceQry.append("               ON C.SDE_ID = B.SDE_ID     ");
            // The inner join leaves out actions that have no SYS_DM_ACT_EXT row.
            selAllServiceQry.append("       INNER JOIN SYS_DM_ACT_EXT D        ");
            selAllServiceQry.append("               ON D.SDA_ID = C.SDA_ID     ");
            selAllServiceQry.append(" WHERE C.SDA_STAT = 'A'                   ");
            selAllServiceQry.append("   AND C.SDA_SVC = 'Y'                    ");


            if( strGroupId != null ){
                selAllServiceQry.append("   AND A.SDG_NAME = ? ");
            }
            if( strComId != null ){
                selAllServiceQry.append("   AND B.SDE_ID = ? ");
            }
            if( strActId != null ){
                selAllServiceQry.append("   AND C.SDA_ID = ? ");
            }
            if( strEmpId != null ){
                selAllServiceQry.append("   AND C.SU_ID = ? ");
            }

            selAllServiceQry.append(" ORDER BY LAYER, GRP_NAME, COM_ID2, ID2   ");

            pstmt = connection.prepareStatement(selAllServiceQry.toString());

            int cnt = 0;
            if( strGroupId != null ){
                cnt++;
                pstmt.setString( cnt, strGroupId );
            }
            if( strComId != null ){
                cnt++;
                pstmt.setString( cnt, strComId );
            }
            if( strActId != null ){
                cnt++;
                pstmt.setString( cnt, strActId );
            }
            if( strEmpId != null ){
                cnt++;
                pstmt.setString( cnt, strEmpId );
            }

            rs = pstmt.executeQuery();
            dataSet.merge(ResultSetReader.toDataTable(strTableNm, rs));

        } finally {
            if (rs != null) {
                rs.close();
            }

            if (pstmt != null) {
                pstmt.close();
            }
        }
    }
    /**
     * actionType selects the shape. 1111 gives one action by id, 2222 the actions of one
     * component, 3333 a group by name ignoring case, and 4444 all groups. chkTran 22 limits rows
     * to the user's unmodified actions unless check-in/out is on; 33 limits them to active
     * actions.
     */
    private void selectActions(Connection connection, DataSet dataSet, String actionListTableId, int chkTran, int actionType, String componentIdOrActionId, String userId) throws Exception {
        PreparedStatement   pstmt = null;
        ResultSet           rs    = null;

        try{
            if(actionListTableId == null || actionListTableId.length() == 0 ){
                actionListTableId = "SYS_METH_INFO";
            }

            int     emptyGrp    = 0;
            boolean useIsOut    = false;

            StringBuilder getActionListQry = new StringBuilder();

            // COUNT(*) always returns one row. emptyGrp is 1 when the group has no components, and
            // then no component or action conditions are added.
            if( actionType == 3333 ){
                getActionListQry.append("SELECT COUNT(*) AS CNT              ");
                getActionListQry.append("  FROM SYS_DM_GRP A, SYS_DM_ENT B   ");
                getActionListQry.append(" WHERE A.SDG_NAME = B.SDG_NAME      ");
                getActionListQry.append("   AND UPPER(A.SDG_NAME) = UPPER(?) ");

                pstmt = connection.prepareStatement(getActionListQry.toString());
                pstmt.clearParameters();
                pstmt.setString( 1, componentIdOrActionId );

                rs = pstmt.executeQuery();

                if (ResultSetReader.toDataTable("EMPTY", rs).getRow(0).getInt("CNT") == 0) {
                    emptyGrp = 1;
                }

                rs.close();        rs = null;
                pstmt.close();    pstmt = null;
            }else if( actionType == 1111 ){
                // The policy is read only for 1111. For other types useIsOut stays false, so
                // chkTran 22 always adds the SU_ID filter.
                useIsOut = new SysManager(this.userId).Policy_UseCheckInOut();
            }

            // Clears the count query so the builder can hold the list query.
            if(getActionListQry.length() > 0)
                getActionListQry.setLength(0);

            getActionListQry.append("SELECT 'DA'        AS LAYER                      ");
            getActionListQry.append("     , A.SDG_NAME  AS GRP_NAME                   ");
            getActionListQry.append("     , B.SDE_ID    AS COM_ID                     ");
            getActionListQry.append("     , B.SDE_ID2   AS COM_ID2                    ");
            getActionListQry.append("     , B.SDE_NAME  AS COM_NAME                   ");
            getActionListQry.append("     , B.SDE_DESC  AS COM_DESC                   ");
            getActionListQry.append("     , B.SDE_TYPE2 AS COM_TYPE2                  ");
            // For status M rows, ID and SRC are swapped, so ID carries SDA_SRC and SRC carries
            // SDA_ID.
            getActionListQry.append("     , CASE WHEN C.SDA_STAT = 'M' THEN C.SDA_SRC ");
            getActionListQry.append("            ELSE C.SDA_ID                        ");
            getActionListQry.append("        END        AS ID                         ");
            // Drops the last 18 characters for status M rows; a 25-character SDA_ID2 yields its
            // first 7.
            getActionListQry.append("     , CASE WHEN C.SDA_STAT = 'M' THEN SUBSTR(C.SDA_ID2, 1, LENGTH(C.SDA_ID2) - 18) ");
            getActionListQry.append("            ELSE C.SDA_ID2                       ");
            getActionListQry.append("        END        AS ID2                        ");
            getActionListQry.append("     , ''          AS DATA                       ");
            getActionListQry.append("     , ''          AS RQST                       ");
            getActionListQry.append("     , ''          AS RSLT                       ");
            getActionListQry.append("     , C.SDA_NAME  AS NAME                       ");
            getActionListQry.append("     , C.SDA_DESC  AS DESCR                      ");
            getActionListQry.append("     , C.SDA_STAT  AS STAT                       ");
            getActionListQry.append("     , C.SDA_STMP  AS STMP                       ");
            getActionListQry.append("     , C.SDA_MIG   AS MIG                        ");
            getActionListQry.append("     , C.SDA_SVC   AS SVC                        ");
            getActionListQry.append("     , CASE WHEN C.SDA_STAT = 'M' THEN C.SDA_ID  ");
            getActionListQry.append("            ELSE C.SDA_SRC                       ");
            getActionListQry.append("        END        AS SRC                        ");
            getActionListQry.append("     , B.SU_ID     AS COM_SU_ID                  ");
            getActionListQry.append("     , C.SU_ID     AS SU_ID                      ");
            getActionListQry.append("     , C.SDA_LOCK  AS LOCK                       ");
            getActionListQry.append("     , C.SDA_TAG   AS CM_TAG                     ");
            getActionListQry.append("  FROM SYS_DM_GRP A                              ");

            // The left join keeps groups that have no components.
            if( (actionType == 4444) || (actionType == 3333) ){
                getActionListQry.append("       LEFT OUTER JOIN SYS_DM_ENT B          ");
            }else{
                getActionListQry.append("       INNER JOIN SYS_DM_ENT B               ");
            }

            getActionListQry.append("               ON B.SDG_NAME = A.SDG_NAME        ");

            // The component filter sits in the ON clause, so it limits joined components but does
            // not filter out groups.
            if( (emptyGrp == 0) && (actionType == 2222) ){
                getActionListQry.append("              AND B.SDE_ID = ?               ");
            }

            // Except for 1111, components without matching actions still give a row with empty
            // action columns.
            if( actionType != 1111 ){
                getActionListQry.append("       LEFT OUTER JOIN SYS_DM_ACT C          ");
            }else{
                getActionListQry.append("       INNER JOIN SYS_DM_ACT C               ");
            }

            getActionListQry.append("                    ON C.SDE_ID = B.SDE_ID       ");

            if( emptyGrp == 0 ){
                // These conditions sit in the ON clause of the action join, so for a left join
                // they blank out action columns rather than dropping the row.
                if( (useIsOut == false) && (chkTran == 22) ) {
                    getActionListQry.append("                   AND C.SU_ID = ?       ");
                    getActionListQry.append("                   AND C.SDA_MOD IS NULL ");
                }else if( chkTran == 33 ){
                    getActionListQry.append("                   AND C.SDA_STAT = 'A'  ");
                }

                if( actionType == 1111 ){
                    getActionListQry.append("                   AND C.SDA_ID = ?      ");
                }
            }

            if( actionType == 3333 ){
                getActionListQry.append(" WHERE UPPER(A.SDG_NAME) = UPPER(?)          ");
            }

            pstmt = connection.prepareStatement(getActionListQry.toString());
            pstmt.clearParameters();

            // Indexes follow placeholder order: component, user, action, group. For 1111 with
            // chkTran 22 and check-in/out off, userId is 1 and the action id is 2. For 3333 with
            // an empty group, the name is 1.
            int cnt = 1;

            if( emptyGrp == 0 ){
                if( actionType == 2222 ){
                    pstmt.setString( cnt++, componentIdOrActionId );
                }

                if( (useIsOut == false) && (chkTran == 22) ){
                    pstmt.setString( cnt++, userId  );
                }

                if( actionType == 1111 ){
                    // No increment is needed here because 1111 and 3333 never occur together.
                    pstmt.setString( cnt  , componentIdOrActionId );
                }
            }

            if( actionType == 3333 ){
                pstmt.setString( cnt, componentIdOrActionId );
            }

            rs = pstmt.executeQuery();
            dataSet.merge(ResultSetReader.toDataTable(actionListTableId, rs));

        } finally {
            if (rs != null) {
                rs.close();
            }
            if (pstmt != null) {
                pstmt.close();
            }
        }
    }
}
