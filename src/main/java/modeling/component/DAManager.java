package modeling.component;

import common.adapter.ResultSetReader;

import dataset.DataRow;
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
 * Service methods over SYS_DM_GRP, SYS_DM_ENT, SYS_DM_OBJ and SYS_DM_ACT. Public entry points
 * open, commit or roll back, and close their own connection. Methods that take a Connection leave
 * that to the caller.
 */
public class DAManager {

    /**
     * Shared by all instances. It must be set through setRepositoryUtil before any service call,
     * since every public method takes its connection from it.
     */
    private static RepositoryUtil repositoryUtil;
    /**
     * Only passed on to SysManager. The service methods take a separate userId parameter for
     * ownership checks and SU_ID.
     */
    private String userId;

    /**
     * 생성자
     */
    public DAManager() {
    }

    /**
     * 생성자
     */
    public DAManager(String p_userid) {
        // May be null when the no-argument constructor is used.
        this.userId = p_userid;
    }

    /**
     * 
     * RepositoryUtil 을 설정한다.
     * 
     * @param repositoryUtil
     * 
     */
    public static synchronized void setRepositoryUtil(RepositoryUtil repositoryUtil) {
        DAManager.repositoryUtil = repositoryUtil;
    }

    /**
     * 이 서비스는 분석요소 그룹을 삭제한다.
     * 
     * 입력 데이터셋 : SYS_DM_GRP 그룹
     * 
     * 출력 데이터셋 : 없음
     * 
     * @param inputDataSet
     *            입력 데이터셋
     * @exception java.lang.Exception
     *                SQL 에러 또는 Modeling 에러
     * 
     */
    public void DAGrp_Del(DataSet inputDataSet) throws Exception {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            InputParameterChecker.ChkInParameterTblNRow(inputDataSet, "SYS_DM_GRP");

            conn = repositoryUtil.getConnection();
            conn.setAutoCommit(false);

            // 입력 변수 추출.
            String la_grp_name = inputDataSet.getTable("SYS_DM_GRP").getRow(0)
                .getString("SDG_NAME");

            // SYS_DM_ENT에 해당 분석요소 그룹의 요소가 있는 경우 에러를 발생한다.
            pstmt = conn.prepareStatement("SELECT 1 FROM SYS_DM_ENT WHERE SDG_NAME = ? ");
            pstmt.setString(1, la_grp_name);

            rs = pstmt.executeQuery();

            // Any entity still in the group blocks the delete. The check runs before the DELETE,
            // so a group in use is never removed.
            if (rs.next()) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_DEL_FAIL);
            }

            // Closed and nulled before reuse so that finally closes only the second statement.
            pstmt.close();
            pstmt = null;

            // 분석요소 그룹을 삭제한다.
            String query = "DELETE FROM SYS_DM_GRP WHERE SDG_NAME = ? ";

            pstmt = conn.prepareStatement(query);
            pstmt.clearParameters();
            pstmt.setString(1, la_grp_name);

            int affectedRowCount = pstmt.executeUpdate();

            // 영향받은 row 의 개수가 0 일 때는 그룹명이 존재하지 않는 것으로 에러를 발생한다.
            if (affectedRowCount == 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_INVALID_NAME);
            }

            // Reached only after both checks pass. Every exception path rolls back and rethrows.
            conn.commit();
        } catch (Exception e) {
            if (conn != null) {
                conn.rollback();
            }
            throw e;
        } finally {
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

    /**
     * 
     * 
     * 이 서비스는 분석요소 그룹을 추가한다. 그룹이 이미 있으면 추가하지 않는다.
     * 
     * 입력 데이터셋 : - SYS_DM_GRP 그룹
     * 
     * 출력 데이터셋 : 그룹 액션 데이터
     * 
     * @param userId
     *            사용자ID
     * @param inputDataSet
     *            입력 데이터셋
     * @return 출력 데이터 셋
     * @exception java.lang.Exception
     *                SQL 에러 또는 Modeling 에러
     * 
     */
    public DataSet DAGrp_Ins(String userId, DataSet inputDataSet) throws Exception {
        Connection conn = null;

        try {
            InputParameterChecker.ChkInParameterTblNRow(inputDataSet, "SYS_DM_GRP");

            conn = repositoryUtil.getConnection();
            // Autocommit is off so the group insert and the action lookup commit together or not
            // at all.
            conn.setAutoCommit(false);

            // 입력 변수 추출.
            String la_grp_name = inputDataSet.getTable("SYS_DM_GRP").getRow(0)
                .getString("SDG_NAME");

            DataSet returnDataSet = new DataSet();

            // An existing name is not an error. The actions are returned and the transaction
            // committed, so repeated calls with one name give the same result.
            if (this.isGroupNameExists(conn, la_grp_name)) {

                this.selectActions(conn, returnDataSet, null, 22, 3333, la_grp_name, userId);

                conn.commit();

                return returnDataSet;
            }

            this.insertGroup(conn, la_grp_name);

            this.selectActions(conn, returnDataSet, null, 22, 3333, la_grp_name, userId);
            conn.commit();

            return returnDataSet;
        } catch (SQLException e) {

            if (conn != null) {
                conn.rollback();
            }
            if (e.getSQLState().equals("23505")) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_DUPLICATED);
            }

            throw e;

        } catch (Exception e) {

            if (conn != null) {
                conn.rollback();
            }

            throw e;

        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * 분석요소 그룹을 SYS_DM_GRP 테이블에 추가한다.
     * 
     * @param aConnection
     *            JDBC connection
     * @param asGrpName
     *            분석요소 그룹 명
     * 
     * @exception java.lang.Exception
     */
    private void insertGroup(Connection aConnection, String asGrpName) throws Exception {

        // Does not commit, roll back or close the connection; the caller owns all three.
        PreparedStatement pstmt = null;

        try {

            // 분석요소 그룹을 추가한다.
            pstmt = aConnection.prepareStatement("INSERT INTO SYS_DM_GRP ( SDG_NAME ) VALUES ( ? ) ");
            pstmt.clearParameters();
            pstmt.setString(1, asGrpName);

            pstmt.executeUpdate();

        } catch (SQLException e) {

            // This SQLState is reported as a duplicate group. It also covers a name inserted by
            // another session after isGroupNameExists returned false.
            if (e.getSQLState().equals("23505")) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_DUPLICATED);
            }

            throw e;

        } finally {

            if (pstmt != null) {
                pstmt.close();
            }
        }
    }

    /**
     * 
     * 
     * 
     * 이 서비스는 분석요소 그룹을 이름을 변경한다.
     * 
     * 입력 데이터셋 : - SYS_DM_GRP 그룹
     * 
     * 출력 데이터셋 : 없음
     * 
     * @param userId
     *            사용자ID
     * @param inputDataSet
     *            입력 데이터셋
     * @exception java.lang.Exception
     *                SQL 에러 또는 Modeling 에러
     * 
     */
    public void DAGrp_Upd(String userId, DataSet inputDataSet) throws Exception {
        Connection conn = null;
        PreparedStatement pstmt = null;

        try {
            InputParameterChecker.ChkInParameterTblNRow(inputDataSet, "SYS_DM_GRP");

            conn = repositoryUtil.getConnection();
            // Autocommit is off so the insert, update and delete below commit together or all roll
            // back.
            conn.setAutoCommit(false);

            // 입력 변수 추출.
            String la_grp_name_new = inputDataSet.getTable("SYS_DM_GRP").getRow(0).getString(
                "SDG_NAME_NEW");
            String la_grp_name_old = inputDataSet.getTable("SYS_DM_GRP").getRow(0).getString(
                "SDG_NAME_OLD");

            // Checked before insertGroup so a taken new name fails with the duplicate-group
            // message. Passing the same name as both old and new also fails here, since that group
            // already exists.
            if (this.isGroupNameExists(conn, la_grp_name_new)) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_DUPLICATED);
            }

            // Renaming is done as insert-new, repoint entities, delete-old inside one transaction.
            // At every step each SYS_DM_ENT row names a SYS_DM_GRP row that exists. Updating
            // SYS_DM_ENT before this insert would leave entities pointing at a name with no group
            // row.
            this.insertGroup(conn, la_grp_name_new);

            // 분석요소 테이블(SYS_DM_ENT)에서 이름이 바뀐 그룹의 요소들의 그룹명을 변경한다.
            String query = "UPDATE SYS_DM_ENT SET SDG_NAME = ? WHERE SDG_NAME = ? ";

            pstmt = conn.prepareStatement(query);
            pstmt.clearParameters();
            pstmt.setString(1, la_grp_name_new);
            pstmt.setString(2, la_grp_name_old);

            pstmt.executeUpdate();

            pstmt.close();
            pstmt = null;

            // 이전 이름의 그룹을 지운다.
            query = "DELETE FROM SYS_DM_GRP WHERE SDG_NAME = ? ";

            pstmt = conn.prepareStatement(query);
            pstmt.clearParameters();
            pstmt.setString(1, la_grp_name_old);

            // The deleted count is not checked. An old name with no group row still commits,
            // leaving only the new group, and no entities are moved.
            pstmt.executeUpdate();

            conn.commit();

        } catch (SQLException e) {

            if (conn != null) {
                conn.rollback();
            }
            if (e.getSQLState().equals("23505")) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_DUPLICATED);
            }
            throw e;

        } catch (Exception e) {

            if (conn != null) {
                conn.rollback();
            }

            throw e;

        } finally {

            if (pstmt != null) {
                pstmt.close();
            }

            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * 이 서비스는 Asset 배포시 쓰이는 서비스로 DEPLOY_ID 의 GRP_NAME 에 해당하는 분석요소 그룹을 조회한다.
     * 
     * @param inputDataSet
     * @return DataSet
     * @throws Exception
     */
    public DataSet DAGrp_SelForAsset(DataSet inputDataSet) throws Exception {

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {

            InputParameterChecker.ChkInParameterTblNRow(inputDataSet, "DEPLOY_ID");

            conn = repositoryUtil.getConnection();

            pstmt = conn.prepareStatement("SELECT * FROM SYS_DM_GRP WHERE SDG_NAME = ?");
            pstmt.clearParameters();
            pstmt.setString(1, inputDataSet.getTable("DEPLOY_ID").getRow(0).getString(
                "GRP_NAME"));

            rs = pstmt.executeQuery();

            DataSet resultDataSet = new DataSet();

            // No match yields an empty SYS_DM_GRP table, not an error. Autocommit is left as the
            // connection provides it, since nothing is written.
            resultDataSet.addTable(ResultSetReader.readTable("SYS_DM_GRP", rs));

            return resultDataSet;

        } finally {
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

    /**
     * 이 서비스는 분석요소와 그에 딸린 액션, 디테일 데이터를 삭제한다. 액션의 SDA_STAT 가 하나라도 'C' 가 아니면 실패한다.
     * 
     * @param userId
     *            사용자ID
     * @param inputDataSet
     *            입력 데이터셋
     * @exception java.lang.Exception
     *                SQL 에러 또는 Modeling 에러
     * 
     */
    public void DACom_Del(String userId, DataSet inputDataSet) throws Exception {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {

            InputParameterChecker.ChkInParameterTblNRow(inputDataSet, "SYS_DM_ENT");

            conn = repositoryUtil.getConnection();
            // Autocommit is off so every delete in this method is undone if a later check fails.
            conn.setAutoCommit(false);

            // 입력 변수 추출.
            String la_compid = inputDataSet.getTable("SYS_DM_ENT").getRow(0).getString(
                "SDE_ID");

            // Ownership of the entity is checked before anything is read or deleted.
            this.checkOwner(conn, userId, la_compid);

            // SYS_DM_ACT 조회.
            String query = "SELECT SDA_ID, SDA_STAT FROM SYS_DM_ACT WHERE SDE_ID = ? ";

            pstmt = conn.prepareStatement(query);
            pstmt.clearParameters();
            pstmt.setString(1, la_compid);

            rs = pstmt.executeQuery();

            // SYS_DM_ACT.SDA_STAT이 'C'가 아닌것이 하나라도 존재하면 삭제를 실패한다.
            DataTable table = ResultSetReader.readTable("STAT", rs);

            // The whole action list is read into memory and the cursor and statement closed here,
            // because the loops below run further statements on this same connection.
            rs.close();
            rs = null;
            pstmt.close();
            pstmt = null;

            // An entity with no actions skips this loop and the delete loop below, and goes
            // straight to the detail and entity deletes.
            for (DataRow row : table.getRowArray()) {
                if (!"C".equals(row.getStringNullToEmpty("SDA_STAT"))) {
                    throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_DEL_FAIL);
                }

                // Every action's status and ownership is checked before the first delete, so a
                // refusal throws before any row is touched. A null SDA_STAT reads as empty and
                // also refuses the delete.
                this.checkActionOwnership(conn, userId, row.getString("SDA_ID"));
            }

            // SYS_DM_ACT를 삭제한다.
            for (DataRow row : table.getRowArray()) {
                this.deleteActionById(conn, row.getString("SDA_ID"));
            }

            // Runs after the actions are deleted and before the SYS_DM_OBJ and SYS_DM_ENT rows go,
            // and receives the whole input dataset rather than just the ID.
            this.DACom_DelChkRel(conn, inputDataSet);

            // SYS_DM_OBJ를 삭제한다.
            query = "DELETE FROM SYS_DM_OBJ WHERE SDE_ID = ? ";

            pstmt = conn.prepareStatement(query);
            pstmt.clearParameters();
            pstmt.setString(1, la_compid);

            pstmt.executeUpdate();

            pstmt.close();
            pstmt = null;

            // SYS_DM_ENT에서 입력된 ID의 컴포넌트를 삭제한다. 입력값과 일치하는 row가 없는 경우 에러를 발생한다.
            query = "DELETE FROM SYS_DM_ENT WHERE SDE_ID = ?";

            pstmt = conn.prepareStatement(query);
            pstmt.clearParameters();
            pstmt.setString(1, la_compid);

            // A zero count means no entity has this SDE_ID. The exception leads to rollback, which
            // also undoes the action and SYS_DM_OBJ deletes already done on this connection.
            if (pstmt.executeUpdate() == 0) {

                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);
            }

            for (DataRow row : table.getRowArray()) {

                // deleteHistory gets only the action ID, not this connection. It runs after the
                // entity delete has succeeded and before commit.
                this.deleteHistory(row.getString("SDA_ID"));
            }

            conn.commit();

        } catch (Exception e) {

            if (conn != null) {
                conn.rollback();
            }
            throw e;

        } finally {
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

    /**
     * 
     * 
     * 이 서비스는 새로운 분석요소를 생성한다.
     * 
     * 입력 데이터셋 : - SYS_DM_ENT 추가할 분석요소 엔터티 데이터 - SYS_DM_OBJ 추가할 분석요소 디테일 데이터
     * 
     * 출력 데이터셋 : SYS_DM_OBJ 분석요소 디테일 데이터(MNGR, DIAG, TOBJ 유형일 때), 액션 데이터
     * 
     * @param userId
     *            사용자ID
     * @param inputDataSet
     *            입력 데이터셋
     * @return 출력 데이터 셋
     * @exception java.lang.Exception
     *                SQL 에러 또는 Modeling 에러
     * 
     */
    public DataSet DACom_Ins(String userId, DataSet inputDataSet) throws Exception {
        Connection conn = null;
        PreparedStatement pstmt = null;

        try {
            InputParameterChecker.ChkInParameterTblNRow(inputDataSet, "SYS_DM_ENT");
            InputParameterChecker.ChkInParameterTbl(inputDataSet, "SYS_DM_OBJ");

            conn = repositoryUtil.getConnection();
            conn.setAutoCommit(false);

            // 입력 변수 추출.
            String la_sde_id2 = inputDataSet.getTable("SYS_DM_ENT").getRow(0).getString(
                "SDE_ID2");
            String la_sg_name = inputDataSet.getTable("SYS_DM_ENT").getRow(0).getString(
                "SDG_NAME");

            // Uniqueness is checked on SDE_ID2 before anything is written. A missing group is
            // created on the fly rather than rejected.
            this.checkIdDuplicated(conn, la_sde_id2);

            if (!this.isGroupNameExists(conn, la_sg_name)) {
                this.insertGroup(conn, la_sg_name);
            }

            // DB 서비스가 존재하는지 확인.
            SysManager sys_service = new SysManager(this.userId);

            // SysManager gets the instance userId from the constructor, not the userId parameter
            // that is stored in SU_ID. With the no-argument constructor it is null.
            String ls_ss_name = inputDataSet.getTable("SYS_DM_ENT").getRow(0).getString(
                "SS_NAME");

            DataSet serviceResultDS = sys_service.Svr_Sel(conn, ls_ss_name);

            // An unknown SS_NAME aborts the insert and is reported with that name. A group created
            // just above is rolled back with it.
            if (serviceResultDS.getTable("SYS_SERV").getRowCount() == 0) {

                throw ExceptionUtil.createModelingServerException(
                    MsgTbl.ERR_SERV_INVALID_SERV_NAME, ls_ss_name, false);
            }

            // ID를 생성한다.
            String la_sde_id = this.makeUniqueId(la_sde_id2);

            // SYS_DM_ENT에 추가한다.
            String ls_sde_type2 = inputDataSet.getTable("SYS_DM_ENT").getRow(0).getString(
                "SDE_TYPE2");

            // SDE_ID comes from makeUniqueId(SDE_ID2), not from the input row. SDE_CONN, SDE_TYPE
            // and SDE_CON2 are copied from the service row (SS_SCON, SS_DTYPE, SS_DCON) rather
            // than from the input.
            String query = "INSERT INTO SYS_DM_ENT   (  SDE_ID,  SDE_CONN,  SDE_NAME,  SDE_DESC,  SDE_TYPE,  SDE_CON2,  SS_NAME,  SDG_NAME,  SU_ID,  SDE_TYPE2, SDE_ID2 ) "
                + "values   (       ?,         ?,         ?,         ?,         ?,         ?,        ?,         ?,      ?,          ?,       ? ) ";

            pstmt = conn.prepareStatement(query);

            pstmt.clearParameters();

            repositoryUtil.setString(pstmt, 1, la_sde_id);
            repositoryUtil.setString(pstmt, 2, serviceResultDS.getTable("SYS_SERV").getRow(0)
                .getString("SS_SCON"));
            repositoryUtil.setString(pstmt, 3, inputDataSet.getTable("SYS_DM_ENT").getRow(0)
                .getString("SDE_NAME"));
            repositoryUtil.setString(pstmt, 4, inputDataSet.getTable("SYS_DM_ENT").getRow(0)
                .getString("SDE_DESC"));
            repositoryUtil.setString(pstmt, 5, serviceResultDS.getTable("SYS_SERV").getRow(0)
                .getString("SS_DTYPE"));
            repositoryUtil.setString(pstmt, 6, serviceResultDS.getTable("SYS_SERV").getRow(0)
                .getString("SS_DCON"));
            repositoryUtil.setString(pstmt, 7, inputDataSet.getTable("SYS_DM_ENT").getRow(0)
                .getString("SS_NAME"));
            repositoryUtil.setString(pstmt, 8, la_sg_name);
            repositoryUtil.setString(pstmt, 9, userId);
            repositoryUtil.setString(pstmt, 10, ls_sde_type2);
            repositoryUtil.setString(pstmt, 11, la_sde_id2);
            pstmt.executeUpdate();

            for (DataRow row : inputDataSet.getTable("SYS_DM_OBJ").getRowArray()) {
                // Writes the generated SDE_ID into every SYS_DM_OBJ row of the caller's input
                // dataset before inserting. The input stays changed even if the transaction later
                // rolls back.
                row.setString("SDE_ID", la_sde_id);
            }
            // SYS_DM_OBJ에 추가한다.
            this.DACom_InsSYS_DM_OBJ(conn, inputDataSet);

            DataSet returnDS = new DataSet();
            // Only these three types get SYS_DM_OBJ in the result, looked up by the SDO_ID of the
            // first input detail row.
            if ("MNGR".equals(ls_sde_type2) || "DIAG".equals(ls_sde_type2)
                || "TOBJ".equals(ls_sde_type2)) {
                this.DACom_SelSYS_DM_OBJ(
                    conn,
                    la_sde_id,
                    inputDataSet.getTable("SYS_DM_OBJ").getRow(0)
                        .getString("SDO_ID"), returnDS);
            }

            this.selectActions(conn, returnDS, null, 22, 2222, la_sde_id, userId);

            conn.commit();

            return returnDS;
        } catch (SQLException e) {

            if (conn != null) {
                conn.rollback();
            }
            // This SQLState is reported as a duplicate entity. Any other SQLException is rethrown
            // unchanged after rollback.
            if (e.getSQLState().equals("23505")) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_DUPLICATED);
            }

            throw e;

        } catch (Exception e) {

            if (conn != null) {
                conn.rollback();
            }

            throw e;

        } finally {

            if (pstmt != null) {
                pstmt.close();
            }

            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * 이 서비스는 Asset 배포시 쓰이는 서비스로 분석요소를 생성한다. 서비스가 없으면 SYS_SERV에 추가하고, SYS_DM_ENT, SYS_DM_OBJ 에 추가한다.
     * 
     * @param userId
     * @param inputDataSet
     * @return ResultDataSet
     * @throws Exception
     */
    public DataSet DACom_InsForAsset(String userId, DataSet inputDataSet) throws Exception {
        Connection conn = null;
        PreparedStatement pstmt = null;

        try {
            InputParameterChecker.ChkInParameterTblNRow(inputDataSet, "SYS_DM_ENT");
            InputParameterChecker.ChkInParameterTbl(inputDataSet, "SYS_DM_OBJ");

            conn = repositoryUtil.getConnection();
            conn.setAutoCommit(false);

            // 입력 변수 추출.
            String la_sde_id = inputDataSet.getTable("SYS_DM_ENT").getRow(0).getString(
                "SDE_ID");
            String la_sde_id2 = inputDataSet.getTable("SYS_DM_ENT").getRow(0).getString(
                "SDE_ID2");
            String la_sg_name = inputDataSet.getTable("SYS_DM_ENT").getRow(0).getString(
                "SDG_NAME");

            this.checkIdDuplicated(conn, la_sde_id2);

            if (!this.isGroupNameExists(conn, la_sg_name)) {
                this.insertGroup(conn, la_sg_name);
            }

            // DB 서비스가 존재하는지 확인.
            SysManager sys_service = new SysManager(this.userId);

            String ls_ss_name = inputDataSet.getTable("SYS_DM_ENT").getRow(0).getString(
                "SS_NAME");

            DataSet serviceResultDS = sys_service.Svr_Sel(conn, ls_ss_name);

            // Unlike DACom_Ins, a missing service is created (SS_TYPE "DBMS", SS_DTYPE from the
            // input SDE_TYPE) instead of raising an error.
            if (serviceResultDS.getTable("SYS_SERV").getRowCount() == 0) {

                // 서비스가 없으면 SYS_SERV에 추가한다.
                pstmt = conn.prepareStatement("INSERT INTO SYS_SERV ( SS_NAME, SS_TYPE, SS_DTYPE ) VALUES ( ?, ?, ? )");
                pstmt.clearParameters();

                repositoryUtil.setString(pstmt, 1, ls_ss_name);
                repositoryUtil.setString(pstmt, 2, "DBMS");
                repositoryUtil.setString(pstmt, 3, inputDataSet.getTable("SYS_DM_ENT").getRow(0)
                    .getString("SDE_TYPE"));

                pstmt.executeUpdate();

                // Closed and nulled so the next prepareStatement does not leave it open and
                // finally does not close it a second time.
                pstmt.close();
                pstmt = null;
            }

            // SYS_DM_ENT에 추가한다.
            String ls_sde_type2 = inputDataSet.getTable("SYS_DM_ENT").getRow(0).getString(
                "SDE_TYPE2");

            String query = "INSERT INTO SYS_DM_ENT   (  SDE_ID,  SDE_CONN,  SDE_NAME,  SDE_DESC,  SDE_TYPE,  SDE_CON2,  SS_NAME,  SDG_NAME,  SU_ID,  SDE_TYPE2, SDE_ID2 ) "
                + "values   (       ?,         ?,         ?,         ?,         ?,         ?,        ?,         ?,      ?,          ?,       ? ) ";

            pstmt = conn.prepareStatement(query);

            pstmt.clearParameters();

            // SDE_ID and the connection columns come straight from the input. SYS_DM_OBJ rows are
            // not restamped, so they must already carry this SDE_ID.
            repositoryUtil.setString(pstmt, 1, la_sde_id);
            repositoryUtil.setString(pstmt, 2, inputDataSet.getTable("SYS_DM_ENT").getRow(0)
                .getString("SDE_CONN"));
            repositoryUtil.setString(pstmt, 3, inputDataSet.getTable("SYS_DM_ENT").getRow(0)
                .getString("SDE_NAME"));
            repositoryUtil.setString(pstmt, 4, inputDataSet.getTable("SYS_DM_ENT").getRow(0)
                .getString("SDE_DESC"));
            repositoryUtil.setString(pstmt, 5, inputDataSet.getTable("SYS_DM_ENT").getRow(0)
                .getString("SDE_TYPE"));
            repositoryUtil.setString(pstmt, 6, inputDataSet.getTable("SYS_DM_ENT").getRow(0)
                .getString("SDE_CON2"));
            repositoryUtil.setString(pstmt, 7, ls_ss_name);
            repositoryUtil.setString(pstmt, 8, la_sg_name);
            repositoryUtil.setString(pstmt, 9, userId);
            repositoryUtil.setString(pstmt, 10, inputDataSet.getTable("SYS_DM_ENT").getRow(0)
                .getString("SDE_TYPE2"));
            repositoryUtil.setString(pstmt, 11, la_sde_id2);

            pstmt.executeUpdate();

            // SYS_DM_OBJ에 추가한다.
            this.DACom_InsSYS_DM_OBJ(conn, inputDataSet);

            DataSet returnDS = new DataSet();
            // TOBJ is not in this list, unlike DACom_Ins, so a TOBJ entity returns actions only.
            if ("MNGR".equals(ls_sde_type2) || "DIAG".equals(ls_sde_type2)) {
                this.DACom_SelSYS_DM_OBJ(
                    conn,
                    la_sde_id,
                    inputDataSet.getTable("SYS_DM_OBJ").getRow(0)
                        .getString("SDO_ID"), returnDS);
            }

            this.selectActions(conn, returnDS, null, 22, 2222, la_sde_id, userId);

            conn.commit();

            return returnDS;
        } catch (SQLException e) {

            if (conn != null) {
                conn.rollback();
            }
            if (e.getSQLState().equals("23505")) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_DUPLICATED);
            }

            throw e;

        } catch (Exception e) {

            if (conn != null) {
                conn.rollback();
            }

            throw e;

        } finally {

            if (pstmt != null) {
                pstmt.close();
            }

            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * SDE_ID 와 SDO_ID 로 SYS_DM_OBJ 를 조회해 returnDS 에 추가한다.
     * 
     * @param conn
     * @param ls_sde_id
     * @param ls_sdo_id
     * @param returnDS
     * @throws Exception
     */
    public void DACom_SelSYS_DM_OBJ(Connection conn, String ls_sde_id, String ls_sdo_id,
        DataSet returnDS) throws Exception {

        // Adds the table to the caller's dataset and leaves the connection open for the caller's
        // transaction.
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            // SYS_DM_OBJ를 조회한다.
            String sb = "SELECT * FROM SYS_DM_OBJ WHERE SDE_ID = ? AND SDO_ID = ? ";

            pstmt = conn.prepareStatement(sb);
            pstmt.clearParameters();

            pstmt.setString(1, ls_sde_id);
            pstmt.setString(2, ls_sdo_id);

            rs = pstmt.executeQuery();

            returnDS.addTable(ResultSetReader.readTable("SYS_DM_OBJ", rs));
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
     * 
     * 
     * 이 서비스는 분석요소를 조회한다.
     * 
     * 입력 데이터셋 : - SYS_DM_ENT 분석요소
     * 
     * 출력 데이터셋 : SYS_DM_ENT 분석요소 SYS_DM_OBJ 분석요소 디테일
     * 
     * @param inputDataSet
     *            입력 데이터셋
     * @return 출력 데이터 셋
     * @exception java.lang.Exception
     *                SQL 에러 또는 Modeling 에러
     * 
     */
    public DataSet DACom_Sel(DataSet inputDataSet) throws Exception {
        Connection conn = null;

        try {
            InputParameterChecker.ChkInParameterTblNRow(inputDataSet, "SYS_DM_ENT");

            conn = repositoryUtil.getConnection();

            // 입력 변수 추출.
            String la_compid = inputDataSet.getTable("SYS_DM_ENT").getRow(0).getString(
                "SDE_ID");

            DataSet resultDataSet = this.DACom_Sel(conn, la_compid);

            return resultDataSet;
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * 이 서비스는 Asset 배포시 쓰이는 서비스로 DEPLOY_ID 의 COM_ID 에 해당하는 분석요소를 조회한다. SYS_DM_ENT 읽기, SYS_DM_OBJ 읽기
     * 
     * @param inputDataSet
     * @return
     * @throws Exception
     */
    public DataSet DACom_SelForAsset(DataSet inputDataSet) throws Exception {
        Connection conn = null;

        try {
            InputParameterChecker.ChkInParameterTblNRow(inputDataSet, "DEPLOY_ID");

            conn = repositoryUtil.getConnection();

            // 입력 변수 추출.
            String la_compid = inputDataSet.getTable("DEPLOY_ID").getRow(0).getString(
                "COM_ID");

            DataSet resultDataSet = this.DACom_Sel(conn, la_compid);

            return resultDataSet;
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * 
     * SDE_ID 로 SYS_DM_ENT 와 SYS_DM_OBJ 를 조회한다.
     * 
     * @param conn
     * @param la_compid
     * @return
     * @throws Exception
     */
    protected DataSet DACom_Sel(Connection conn, String la_compid) throws Exception {

        // The connection is the caller's and is not closed here. Both tables are always added,
        // possibly empty.
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            StringBuilder query = new StringBuilder();

            query.append("SELECT  A.SDE_ID,             ");
            query.append("        A.SDE_ID2,            ");
            query.append("        A.SDE_NAME,           ");
            query.append("        A.SDE_DESC,           ");
            query.append("        A.SS_NAME,            ");
            query.append("        B.SS_DTYPE,           ");
            query.append("        A.SDG_NAME,           ");
            query.append("        A.SDE_TYPE,           ");
            query.append("        A.SU_ID,              ");
            query.append("        A.SDE_TYPE2,          ");
            query.append("        A.SDE_CON2,           ");
            query.append("        A.SDE_CONN            ");
            // Inner join on SYS_SERV: an entity whose SS_NAME has no service row gives an empty
            // SYS_DM_ENT table, yet the SYS_DM_OBJ query below still returns its detail rows.
            query.append("  FROM  SYS_DM_ENT A,         ");
            query.append("        SYS_SERV B            ");
            query.append(" WHERE  A.SS_NAME = B.SS_NAME ");
            query.append("   AND  A.SDE_ID = ?          ");

            pstmt = conn.prepareStatement(query.toString());
            pstmt.clearParameters();

            pstmt.setString(1, la_compid);

            rs = pstmt.executeQuery();

            DataSet resultDataSet = new DataSet();

            resultDataSet.addTable(ResultSetReader.readTable("SYS_DM_ENT", rs));

            rs.close();
            rs = null;

            pstmt.close();
            pstmt = null;

            // SYS_DM_OBJ 조회.
            pstmt = conn.prepareStatement("SELECT * FROM SYS_DM_OBJ WHERE SDE_ID = ? ");
            pstmt.clearParameters();
            pstmt.setString(1, la_compid);

            rs = pstmt.executeQuery();

            resultDataSet.addTable(ResultSetReader.readTable("SYS_DM_OBJ", rs));

            return resultDataSet;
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
     * 
     * 
     * 이 서비스는 SDE_ID2 로 분석요소를 조회한다.
     * 
     * 입력 데이터셋 : - SYS_DM_ENT 분석요소
     * 
     * 출력 데이터셋 : SYS_DM_ENT 분석요소 SYS_DM_OBJ 분석요소 디테일
     * 
     * @param inputDataSet
     *            입력 데이터셋
     * @return 출력 데이터 셋
     * @exception java.lang.Exception
     *                SQL 에러 또는 Modeling 에러
     * 
     */
    public DataSet DACom_SelById2(DataSet inputDataSet) throws Exception {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            // The connection is taken before the input check. A failing check still reaches
            // finally, which closes it.
            conn = repositoryUtil.getConnection();

            InputParameterChecker.ChkInParameterTblNRow(inputDataSet, "SYS_DM_ENT");

            StringBuilder query = new StringBuilder();

            query.append("SELECT A.SDE_ID,             ");
            query.append("       A.SDE_ID2,            ");
            query.append("       A.SDE_NAME,           ");
            query.append("       A.SDE_DESC,           ");
            query.append("       A.SS_NAME,            ");
            query.append("       B.SS_DTYPE,           ");
            query.append("       A.SDG_NAME,           ");
            query.append("       A.SDE_TYPE,           ");
            query.append("       A.SU_ID,              ");
            query.append("       A.SDE_TYPE2,          ");
            query.append("       A.SDE_CON2,           ");
            query.append("       A.SDE_CONN            ");
            query.append("  FROM SYS_DM_ENT A,         ");
            query.append("       SYS_SERV B            ");
            query.append(" WHERE A.SS_NAME = B.SS_NAME ");
            query.append("   AND A.SDE_ID2 = ?         ");

            pstmt = conn.prepareStatement(query.toString());
            pstmt.clearParameters();
            // A null SDE_ID2 is bound as an empty string rather than as SQL NULL.
            pstmt.setString(1, inputDataSet.getTable("SYS_DM_ENT").getRow(0)
                .getStringNullToEmpty("SDE_ID2"));

            rs = pstmt.executeQuery();

            DataTable sysDmEnitityTbl = ResultSetReader.readTable("SYS_DM_ENT", rs);

            DataSet resultDataSet = new DataSet();

            resultDataSet.addTable(sysDmEnitityTbl);

            rs.close();
            rs = null;

            pstmt.close();
            pstmt = null;

            // SYS_DM_OBJ 조회.
            String la_compid = "";

            // With no matching entity, the SYS_DM_OBJ query is still issued, bound to an empty
            // string instead of being skipped.
            if (sysDmEnitityTbl.getRowCount() > 0) {
                la_compid = sysDmEnitityTbl.getRow(0)
                    .getStringNullToEmpty("SDE_ID");
            }

            pstmt = conn.prepareStatement("SELECT * FROM SYS_DM_OBJ WHERE SDE_ID = ?  ");
            pstmt.clearParameters();
            pstmt.setString(1, la_compid);

            rs = pstmt.executeQuery();

            resultDataSet.addTable(ResultSetReader.readTable("SYS_DM_OBJ", rs));

            return resultDataSet;
        } finally {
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

}
