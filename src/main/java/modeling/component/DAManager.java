package modeling.component;

import common.ConfigurationManager;
import common.FileUtil;
import common.LogWriter;
import common.adapter.DbAdapterFactory;
import common.adapter.ResultSetReader;
import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import dataset.converter.DotNetXmlDataSetConverter;
import java.io.File;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import javax.sql.DataSource;
import javax.transaction.UserTransaction;
import modeling.common.ExceptionUtil;
import modeling.common.InitialContextFactory;
import modeling.common.InputParameterChecker;
import modeling.common.ModelingServerException;
import modeling.common.MsgTbl;
import modeling.common.ParameterManager;
import modeling.common.RawManager;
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

/**
 *
 * DAManager
 * class
 * Modeling 시스템의 Component 정보 관리에 사용하는 클래스.
 */




	/**
	 * Component 전체 정보
	 * 
	 * @payLoad SYS_DM_OBJ
	 * @return pDataSetOut SDE_ID, SDO_ID, SDO_TYPE, SDO_DATA, SS_NAME, SU_ID, SDE_ID2, SDE_NAME, SDE_DESC
	 * @throws Exception
	 */
	public DataSet DACom_SelAllSYS_DM_OBJ() throws Exception {
		// ** Local variables ****************************************************

		Connection pConnection = null;
		// Connection 객체를 이용한 SQL statement 설정
		PreparedStatement PreparedStatement = null;
		// Statment 수행 결과 얻어오는 객체
		ResultSet rs = null;

		try {

			// DataBase 접속 정보 생성
			pConnection = repositoryUtil.getConnection();

			StringBuilder selectFromSYS_DM_ENT_AND_SYS_DM_OBJ = new StringBuilder();
			selectFromSYS_DM_ENT_AND_SYS_DM_OBJ.append("SELECT B.SDE_ID,           ");
			selectFromSYS_DM_ENT_AND_SYS_DM_OBJ.append("       B.SDO_ID,           ");
			selectFromSYS_DM_ENT_AND_SYS_DM_OBJ.append("       B.SDO_TYPE,         ");
			selectFromSYS_DM_ENT_AND_SYS_DM_OBJ.append("       B.SDO_DATA,         ");
			selectFromSYS_DM_ENT_AND_SYS_DM_OBJ.append("       A.SS_NAME,          ");
			selectFromSYS_DM_ENT_AND_SYS_DM_OBJ.append("       A.SU_ID,            ");
			selectFromSYS_DM_ENT_AND_SYS_DM_OBJ.append("       A.SDE_ID2,          ");
			selectFromSYS_DM_ENT_AND_SYS_DM_OBJ.append("       A.SDE_NAME,         ");
			selectFromSYS_DM_ENT_AND_SYS_DM_OBJ.append("       A.SDE_DESC          ");
			selectFromSYS_DM_ENT_AND_SYS_DM_OBJ.append("  FROM SYS_DM_ENT A,       ");
			selectFromSYS_DM_ENT_AND_SYS_DM_OBJ.append("       SYS_DM_OBJ B        ");
			selectFromSYS_DM_ENT_AND_SYS_DM_OBJ.append(" WHERE A.SDE_ID = B.SDE_ID ");
			selectFromSYS_DM_ENT_AND_SYS_DM_OBJ.append("   AND A.SDE_TYPE2 <> 'DIAG' ");
			selectFromSYS_DM_ENT_AND_SYS_DM_OBJ.append("   AND ( NOT EXISTS (SELECT 1 FROM SYS_DM_ACT WHERE A.SDE_ID = SDE_ID) ");
			selectFromSYS_DM_ENT_AND_SYS_DM_OBJ.append("          OR EXISTS (SELECT 1 FROM SYS_DM_ACT WHERE A.SDE_ID = SDE_ID AND (SDA_LOCK IS NULL OR NOT (SDA_LOCK = 'P' AND SDA_SVC = 'N')))) ");
			selectFromSYS_DM_ENT_AND_SYS_DM_OBJ.append(" ORDER BY 2                ");
			PreparedStatement = pConnection.prepareStatement(selectFromSYS_DM_ENT_AND_SYS_DM_OBJ.toString());

			// 정의한 Query를 수행한다.
			rs = PreparedStatement.executeQuery();

			// 결과 얻어와서 변환한다.
			DataSet pDataSetOut = new DataSet();
			pDataSetOut.addTable(ResultSetReader.readTable("SYS_DM_OBJ", rs));

			return pDataSetOut;

		} finally {
			// Rresource 해제
			if (rs != null) {
				rs.close();
			}
			if (PreparedStatement != null) {
				PreparedStatement.close();
			}

			if (pConnection != null) {
				pConnection.close();
			}
		}
	}


	public DataSet DACom_SelAnotherUserComponentList(DataSet pDataSetIn) throws Exception {

		// ** Local variables ****************************************************
		PreparedStatement pPrepStm = null;
		Connection pConnection = null;
		ResultSet rs = null;
		try {
			// ** Check InputParameters **********************************************
			InputParameterChecker.ChkInParameterTblNRow(pDataSetIn, "SYS_USER");

			pConnection = repositoryUtil.getConnection();

			StringBuilder selectANotherUsersComponentList = new StringBuilder();
			selectANotherUsersComponentList.append("SELECT SDE_ID    AS COMPONENTID,   ");
			selectANotherUsersComponentList.append("       SDE_ID2   AS COMPONENTID2,  ");
			selectANotherUsersComponentList.append("       SDE_NAME  AS COMPONENTNAME, ");
			selectANotherUsersComponentList.append("       SDG_NAME  AS GROUPID,       ");
			selectANotherUsersComponentList.append("       SU_ID     AS USERID         ");
			selectANotherUsersComponentList.append("  FROM SYS_DM_ENT                  ");
			selectANotherUsersComponentList.append(" WHERE SU_ID <> ?                  ");
			selectANotherUsersComponentList.append(" ORDER BY 3, 2, 1                  ");
			pPrepStm = pConnection.prepareStatement(selectANotherUsersComponentList.toString());

			pPrepStm.clearParameters();
			pPrepStm.setString(1, pDataSetIn.getTable("SYS_USER").getRow(0).getString("REQ_USER_ID"));

			rs = pPrepStm.executeQuery();

			DataTable pTableOut = ResultSetReader.readTable("SYS_DM_ENT", rs);
			DataSet pDataSetOut = new DataSet();
			pDataSetOut.addTable(pTableOut);

			pTableOut.setColumnName(0, "_COMPONENT_");
			pTableOut.setColumnName(1, "_COMPONENT2_");
			pTableOut.setColumnName(2, "_COMPONENTNAME_");
			pTableOut.setColumnName(3, "_GROUP_");
			pTableOut.setColumnName(4, "_USER_");


			return pDataSetOut;
		} finally {
			// Resource 해제
			if (rs != null) {
				rs.close();
			}
			if (pPrepStm != null) {
				pPrepStm.close();
			}
			if (pConnection != null) {
				pConnection.close();
			}
		}

	}

	/**
	 * Componentt Schema정보 새로 생성
	 *
	 * @payLoad SYS_DM_OBJ
	 * @param pConnection
	 *            DB Connection 객체
	 * @param pDataSetIn
	 *            Schema Information
	 */
	public void DACom_InsSYS_DM_OBJ(Connection pConnection, DataSet pDataSetIn) throws Exception {

		// ** Local variables ****************************************************

		PreparedStatement pPreparedStatement = null;

		try {
			String sqlInsComp1 = "SELECT A.SDO_ID, B.SDE_ID2, B.SS_NAME FROM SYS_DM_OBJ A JOIN SYS_DM_ENT B ON A.SDE_ID = B.SDE_ID WHERE A.SDO_ID = ?";

			if (pDataSetIn.getTable("SYS_DM_OBJ").getRowCount() > 0) {
				// 동일 명이 있는지 확인한다.

				pPreparedStatement = pConnection.prepareStatement(sqlInsComp1);

				pPreparedStatement.clearParameters();
				repositoryUtil.setString(pPreparedStatement, 1, pDataSetIn.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_ID"));

				ResultSet rs = pPreparedStatement.executeQuery();
				DataTable pTableOut = ResultSetReader.readTable("SYS_DM_OBJ", rs);
				rs.close();
				rs = null;
				pPreparedStatement.close();
				pPreparedStatement = null;

				if (pTableOut.getRowCount() > 0) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_TBL_DUPLICATED, " @(" + pTableOut.getRow(0).getString("SDE_ID2") + ")", false);
				}

			}

			pPreparedStatement = pConnection.prepareStatement(

					"INSERT INTO SYS_DM_OBJ       "
							+ "  (                 "
							+ "  SDE_ID,           "
							+ "  SDO_ID,           "
							+ "  SDO_TYPE,         "
							+ "  SDO_DATA,         "
							+ "  SDO_RQST,         "
							+ "  SDO_RSLT,         "
							+ "  SDO_NAME,         "
							+ "  SDO_DESC,         "
							+ "  SDO_DDL,          "
							+ "  SDO_SYN           "
							+ ")                   "
							+ "VALUES              "
							+ "  (                 "
							+ "       ?,           "
							+ "       ?,           "
							+ "         ?,         "
							+ "         ?,         "
							+ "         ?,         "
							+ "         ?,         "
							+ "         ?,         "
							+ "         ?,         "
							+ "        ?,          "
							+ "        ?           "
							+ ")                   ");

			DataTable pTableIn = pDataSetIn.getTable("SYS_DM_OBJ");



			Timestamp time_SYN = new Timestamp(System.currentTimeMillis());
			for (DataRow pRowIn : pTableIn.getRowArray()) {

				pPreparedStatement.clearParameters();

				repositoryUtil.setString(pPreparedStatement, 1, pRowIn.getString("SDE_ID"));
				repositoryUtil.setString(pPreparedStatement, 2, pRowIn.getString("SDO_ID"));
				repositoryUtil.setString(pPreparedStatement, 3, pRowIn.getString("SDO_TYPE"));
				repositoryUtil.setString(pPreparedStatement, 4, pRowIn.getString("SDO_DATA"));
				repositoryUtil.setString(pPreparedStatement, 5, pRowIn.getString("SDO_RQST"));
				repositoryUtil.setString(pPreparedStatement, 6, pRowIn.getString("SDO_RSLT"));
				repositoryUtil.setString(pPreparedStatement, 7, pRowIn.getString("SDO_NAME"));
				repositoryUtil.setString(pPreparedStatement, 8, pRowIn.getString("SDO_DESC"));
				repositoryUtil.setString(pPreparedStatement, 9, pRowIn.getString("SDO_DDL"));

				// 동기화 날짜정보 기록
				repositoryUtil.setTimestamp(pPreparedStatement, 10, time_SYN);

				pPreparedStatement.executeUpdate();

			}

		} finally {

			// Resource 해제
			if (pPreparedStatement != null) {
				pPreparedStatement.close();
			}

		}
	}

	/**
	 * Component 정보 수정
	 *
	 * @payLoad SDE_CONN ,SS_NAME,SDE_TYPE,SDE_TYPE2,SDE_CON2 SDE_ID, SDE_NAME, SDE_DESC, SU_ID
	 * @param pUserId
	 *            요청 사용자 ID
	 * @param pDataSetIn
	 *            Component 및 Schema Information
	 * @return 수정된 Schema 정보
	 */
	public DataSet DACom_Upd(String pUserId, DataSet pDataSetIn)
			throws Exception {
		// ** Local variables ****************************************************

		Connection pConnection = null;
		// Connection 객체를 이용한 SQL statement 설정
		PreparedStatement pPreparedStatement = null;

		try {

			boolean ismanagercomponent = false;

			// Inputparameter Check
			InputParameterChecker.ChkInParameterTblNRow(pDataSetIn, "SYS_DM_ENT");

			String comp_type = pDataSetIn.getTable("SYS_DM_ENT").getRow(0).getString("SDE_TYPE2");

			if ("MNGR".equalsIgnoreCase(comp_type) || "DIAG".equalsIgnoreCase(comp_type)) {
				ismanagercomponent = true;
			}
			if (ismanagercomponent) {
				InputParameterChecker.ChkInParameterTblNRow(pDataSetIn, "SYS_DM_OBJ");
			}

			// DataBase 접속 정보 생성
			pConnection = repositoryUtil.getConnection();

			pConnection.setAutoCommit(false);

			String compId = pDataSetIn.getTable("SYS_DM_ENT").getRow(0).getString("SDE_ID");


			this.checkOwner(pConnection, pUserId, compId);


			// 입력된 접속 서비스명이 유효한지 체크
			SysManager SysManager = new SysManager(userId);

			String connectionService = pDataSetIn.getTable("SYS_DM_ENT").getRow(0).getString("SS_NAME");
			DataSet pDataSetServ = SysManager.Svr_Sel(pConnection, connectionService);

			if (pDataSetServ.getTable("SYS_SERV").getRowCount() == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SERV_INVALID_SERV_NAME, connectionService, false);
			}

			// 입력된 컴포넌트 아이디가 유효한지 체크
			DataSet pDataSetComp = this.DACom_Sel(pConnection, compId);

			if (pDataSetComp.getTable("SYS_DM_ENT").getRowCount() == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);
			}


			// 같은 서비스 안의 다른 컴포넌트와 테이블 중복 체크
			String strSql = "";

			if (ismanagercomponent) {

				strSql = "SELECT A.SDO_ID, B.SDE_ID2, B.SS_NAME FROM SYS_DM_OBJ A JOIN SYS_DM_ENT B ON A.SDE_ID = B.SDE_ID WHERE A.SDO_ID = ? AND B.SS_NAME = ? AND A.SDE_ID != ? ";

				pPreparedStatement = null;
				ResultSet rs = null;
				pPreparedStatement = pConnection.prepareStatement(strSql);
				pPreparedStatement.clearParameters();

				repositoryUtil.setString(pPreparedStatement, 1, pDataSetIn.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_ID"));
				repositoryUtil.setString(pPreparedStatement, 2, connectionService);
				repositoryUtil.setString(pPreparedStatement, 3, compId);

				rs = pPreparedStatement.executeQuery();
				DataTable pTableOut = ResultSetReader.readTable("SYS_DM_OBJ", rs);

				rs.close();
				rs = null;
				pPreparedStatement.close();
				pPreparedStatement = null;

				if (pTableOut.getRowCount() > 0) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_TBL_DUPLICATED, "(" + pTableOut.getRow(0).getString("SDO_ID") + "@" + connectionService + ")", false);
				}

			}


			strSql = "UPDATE SYS_DM_ENT "
					+ "SET "
					+ "SDE_CONN = ?,"
					+ " SDE_NAME = ?,"
					+ " SDE_DESC = ?,"
					+ " SDE_TYPE = ?,"
					+ " SDE_CON2 = ?,"
					+ " SS_NAME = ?,"
					+ " SU_ID = ?,"
					+ " SDE_TYPE2 = ? "
					+ "WHERE SDE_ID = ? ";

			pPreparedStatement = null;

			pPreparedStatement = pConnection.prepareStatement(strSql);

			pPreparedStatement.clearParameters();

			pPreparedStatement.setString(1, pDataSetServ.getTable("SYS_SERV").getRow(0).getString("SS_SCON"));
			pPreparedStatement.setString(2, pDataSetIn.getTable("SYS_DM_ENT").getRow(0).getString("SDE_NAME"));
			pPreparedStatement.setString(3, pDataSetIn.getTable("SYS_DM_ENT").getRow(0).getString("SDE_DESC"));
			pPreparedStatement.setString(4, pDataSetServ.getTable("SYS_SERV").getRow(0).getString("SS_DTYPE"));
			pPreparedStatement.setString(5, pDataSetServ.getTable("SYS_SERV").getRow(0).getString("SS_DCON"));
			pPreparedStatement.setString(6, connectionService);
			pPreparedStatement.setString(7, pDataSetIn.getTable("SYS_DM_ENT").getRow(0).getString("SU_ID"));
			pPreparedStatement.setString(8, comp_type);
			pPreparedStatement.setString(9, compId);


			pPreparedStatement.executeUpdate();
			pPreparedStatement.close();
			pPreparedStatement = null;

			DataSet pDataSetOut = new DataSet();

			if (ismanagercomponent) {

				boolean isDBSchemaChanged = false;

				// SDO_DATA 문자열이 바뀌었으면 동기화 시각을 갱신한다.
				if (!pDataSetComp.getTable("SYS_DM_OBJ").getRow(0).getStringNullToEmpty("SDO_DATA").equalsIgnoreCase(pDataSetIn.getTable("SYS_DM_OBJ").getRow(0).getStringNullToEmpty("SDO_DATA"))) {
					isDBSchemaChanged = true;
				}


				// DB 스키마가 바뀌었으면 변경 발생 표시
				if (ParameterManager.IsDBSchemaChanged(pDataSetComp.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_DATA"), pDataSetIn.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_DATA")))
					this.DAMet_MarkChangeOccurSymbol(pConnection, compId);

				this.DACom_UpdChkRel(pConnection, pDataSetIn);

				strSql = "UPDATE SYS_DM_OBJ"
						+ " SET"
						+ " SDO_TYPE = ?,"
						+ " SDO_DATA = ?,"
						+ " SDO_RQST = ?,"
						+ " SDO_RSLT = ?,"
						+ " SDO_NAME = ?,"
						+ " SDO_DESC = ?,"
						+ " SDO_DDL = ?,"
						+ " SDO_SYN = ? WHERE SDO_ID = ? AND SDE_ID = ?";

				pPreparedStatement = null;

				pPreparedStatement = pConnection.prepareStatement(strSql);

				pPreparedStatement.clearParameters();

				pPreparedStatement.setString(1, pDataSetIn.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_TYPE"));
				pPreparedStatement.setString(2, pDataSetIn.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_DATA"));
				pPreparedStatement.setString(3, pDataSetIn.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_RQST"));
				pPreparedStatement.setString(4, pDataSetIn.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_RSLT"));
				pPreparedStatement.setString(5, pDataSetIn.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_NAME"));
				pPreparedStatement.setString(6, pDataSetIn.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_DESC"));
				pPreparedStatement.setString(7, pDataSetIn.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_DDL"));
				if (isDBSchemaChanged) {
					pPreparedStatement.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
				} else {
					pPreparedStatement.setTimestamp(8, pDataSetComp.getTable("SYS_DM_OBJ").getRow(0).getTimestamp("SDO_SYN"));
				}
				pPreparedStatement.setString(9, pDataSetIn.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_ID"));
				pPreparedStatement.setString(10, compId);

				pPreparedStatement.executeUpdate();


				this.DACom_SelSYS_DM_OBJ(pConnection, compId, pDataSetIn.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_ID"), pDataSetOut);

			}

			this.selectActions(pConnection, pDataSetOut, null, 22, 2222, compId, pUserId);

			pConnection.commit();



			return pDataSetOut;

		} catch (Exception e) {
			if (pConnection != null)
				pConnection.rollback();
			throw e;

		} finally {
			// resource 해제
			if (pPreparedStatement != null) {
				pPreparedStatement.close();
			}
			if (pConnection != null) {
				pConnection.close();
			}


		}

	}

	/**
	 * 서비스 컴포넌트의 Own User 변경
	 *
	 * @payLoad SDE_ID ,SDG_NAME,SU_ID
	 * @param pUserId
	 *            요청 사용자 ID
	 * @param pDataSetIn
	 *            Component Information
	 * @return 결과 DataSet
	 */
	public DataSet DACom_ChangeOwner(String pUserId, DataSet pDataSetIn)
			throws Exception {

		// ** Local variables ****************************************************

		Connection pConnection = null;
		// Connection 객체를 이용한 SQL statement 설정
		PreparedStatement pPreparedStatement = null;

		try {


			InputParameterChecker.ChkInParameterTblNRow(pDataSetIn, "SYS_DM_ENT");

			// DataBase 접속 정보 생성
			pConnection = repositoryUtil.getConnection();

			pConnection.setAutoCommit(false);

			// 입력된 그룹명이 유효한지 체크
			String groupName = pDataSetIn.getTable("SYS_DM_ENT").getRow(0).getString("SDG_NAME");
			if (isGroupNameExists(pConnection, groupName) == false){
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_INVALID_NAME);
			}

			SysManager SysManager = new SysManager(userId);

			String newUserId = pDataSetIn.getTable("SYS_DM_ENT").getRow(0).getString("SU_ID");
			DataSet pDataSetOut = SysManager.User_SelDbUserId(pConnection, newUserId);
			newUserId = pDataSetOut.getTable("SYS_USER").getRow(0).getString("SU_ID");

			// UpdateSYS_DM_ENT
			String compId = pDataSetIn.getTable("SYS_DM_ENT").getRow(0).getString("SDE_ID");
			checkOwner(pConnection, pUserId, compId);

			String strSql = "UPDATE SYS_DM_ENT SET SU_ID = ?, SDG_NAME = ? WHERE SDE_ID = ? ";
			pPreparedStatement = pConnection.prepareStatement(strSql);

			pPreparedStatement.clearParameters();

			pPreparedStatement.setString(1, newUserId);
			pPreparedStatement.setString(2, groupName);
			pPreparedStatement.setString(3, compId);


			if (pPreparedStatement.executeUpdate() == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);

			}
			pPreparedStatement.close();
			pPreparedStatement = null;


			// 서비스 소유권 정책을 쓰지 않으면 SYS_DM_ACT 소유자도 함께 변경
			if (!SysManager.Policy_UseServiceOwnerShip()) {
				strSql = "UPDATE SYS_DM_ACT SET SU_ID = ? WHERE SDE_ID = ? ";
				pPreparedStatement = pConnection.prepareStatement(strSql);

				pPreparedStatement.clearParameters();

				pPreparedStatement.setString(1, newUserId);
				pPreparedStatement.setString(2, compId);

				pPreparedStatement.executeUpdate();
				pPreparedStatement.close();
				pPreparedStatement = null;


			}

			pDataSetOut = new DataSet();

			this.selectActions(pConnection, pDataSetOut, null, 22, 2222, compId, newUserId);

			pConnection.commit();
			return pDataSetOut;
		} catch (Exception e) {
			if (pConnection != null)
				pConnection.rollback();
			throw e;

		} finally {
			// resource 해제
			if (pPreparedStatement != null) {
				pPreparedStatement.close();
			}
			if (pConnection != null) {
				pConnection.close();
			}


		}

	}
	/**
	 * 컴포넌트를 다른 그룹으로 이동 (그룹이 없으면 생성)
	 *
	 * @payLoad SDE_ID ,SDG_NAME
	 * @param pUserId
	 *            요청 사용자 ID
	 * @param pDataSetIn
	 *            Component Information
	 * @return 결과 DataSet
	 */
	public DataSet DACom_MoveToAnGrp(String pUserId, DataSet pDataSetIn)
			throws Exception {

		// ** Local variables ****************************************************

		Connection pConnection = null;
		// Connection 객체를 이용한 SQL statement 설정
		PreparedStatement pPreparedStatement = null;

		try {
			InputParameterChecker.ChkInParameterTblNRow(pDataSetIn, "SYS_DM_ENT");

			// DataBase 접속 정보 생성
			pConnection = repositoryUtil.getConnection();

			pConnection.setAutoCommit(false);

			// 해당 컴포넌트의 소유자 판별
			String compId = pDataSetIn.getTable("SYS_DM_ENT").getRow(0).getString("SDE_ID");
			this.checkOwner(pConnection, pUserId, compId);

			// 입력된 그룹명이 없으면 새로 생성한다.
			String groupName = pDataSetIn.getTable("SYS_DM_ENT").getRow(0).getString("SDG_NAME");
			if (isGroupNameExists(pConnection, groupName) == false) {
				// 그룹명을 생성한다.
				this.insertGroup(pConnection, groupName);
			}

			// SYS_DM_ENT 테이블 변경
			String strSql = "UPDATE SYS_DM_ENT SET SDG_NAME = ? WHERE SDE_ID = ? ";

			pPreparedStatement = pConnection
					.prepareStatement(strSql);

			pPreparedStatement.clearParameters();

			pPreparedStatement.setString(1, groupName);
			pPreparedStatement.setString(2, compId);

			if (pPreparedStatement.executeUpdate() == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);

			}
			pPreparedStatement.close();
			pPreparedStatement = null;

			// SYS_DM_ACT의 타임스탬프를 현재 시각으로 갱신한다.
			strSql = "UPDATE SYS_DM_ACT SET SDA_STMP = ? WHERE SDE_ID = ? ";

			pPreparedStatement = pConnection.prepareStatement(strSql);

			pPreparedStatement.clearParameters();

			pPreparedStatement.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
			pPreparedStatement.setString(2, compId);

			pPreparedStatement.executeUpdate();



			pDataSetIn = new DataSet();

			this.selectActions(pConnection, pDataSetIn, null, 22, 2222, compId, pUserId);

			pConnection.commit();
			return pDataSetIn;
		} catch (Exception e) {
			if (pConnection != null)
				pConnection.rollback();
			throw e;

		} finally {
			// resource 해제
			if (pPreparedStatement != null) {
				pPreparedStatement.close();
			}
			if (pConnection != null) {
				pConnection.close();
			}


		}

	}

	/**
	 * 스키마 변경 발생 표시: SYS_DM_ACT의 SDA_MIG를 'Y'로, SDA_RELE를 현재 시각으로 설정한다.
	 *
	 * @param pConnection
	 * @param compId
	 * @throws Exception
	 */
	public void DAMet_MarkChangeOccurSymbol(Connection pConnection, String compId) throws Exception {

		PreparedStatement pPreparedStatement = null;

		try {
			String strSql = "UPDATE SYS_DM_ACT SET SDA_MIG = ?, SDA_RELE = ? WHERE SDE_ID = ? ";

			// 준비문
			pPreparedStatement = pConnection.prepareStatement(strSql);
			pPreparedStatement.clearParameters();

			pPreparedStatement.setString(1, "Y");

			pPreparedStatement.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			pPreparedStatement.setString(3, compId);

			pPreparedStatement.executeUpdate();

		}

		finally {
			// resource 해제
			if (pPreparedStatement != null) {
				pPreparedStatement.close();
			}

		}

	}



	public DataSet DACom_UpdChkDBSchemaChg(String pUserId, DataSet pDataSetIn)
			throws Exception {

		Connection pConnection = null;

		try {

			InputParameterChecker.ChkInParameterTblNRow(pDataSetIn, "SYS_DM_ENT");


			boolean ismanagercomponent = false;

			String comp_type = pDataSetIn.getTable("SYS_DM_ENT").getRow(0).getString("SDE_TYPE2");
			if ("MNGR".equalsIgnoreCase(comp_type) || "DIAG".equalsIgnoreCase(comp_type)) {
				ismanagercomponent = true;
			}

			if (ismanagercomponent) {
				InputParameterChecker.ChkInParameterTblNRow(pDataSetIn, "SYS_DM_OBJ");
			}

			pConnection = repositoryUtil.getConnection();

			// Owner Check
			String compId = pDataSetIn.getTable("SYS_DM_ENT").getRow(0).getString("SDE_ID");
			this.checkOwner(pConnection, pUserId, compId);

			// 입력된 컴포넌트 아이디가 유효한지 체크
			DataSet pDataSetComp = this.DACom_Sel(pConnection, compId);
			if (pDataSetComp.getTable("SYS_DM_ENT").getRowCount() == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}

			DataSet pDataSetOut = new DataSet();
			pDataSetOut.addTable("CHK_RLT");
			pDataSetOut.getTable("CHK_RLT").addColumn("IS_CHANGED");

			if (ismanagercomponent) {

				// 저장된 스키마와 입력 스키마 비교
				DataRow pRowOut = pDataSetOut.getTable("CHK_RLT").addRow();
				if (ParameterManager.IsDBSchemaChanged(pDataSetComp.getTable("SYS_DM_OBJ").getRow(0).getStringNullToEmpty("SDO_DATA"), pDataSetIn.getTable("SYS_DM_OBJ").getRow(0).getStringNullToEmpty("SDO_DATA"))) {
					pRowOut.setString("IS_CHANGED", "T");
				} else {
					pRowOut.setString("IS_CHANGED", "F");
				}
			}

			return pDataSetOut;
		} finally {
			// resource 해제

			if (pConnection != null) {
				pConnection.close();
			}

		}

	}

	public void DACom_UpdChkRel(Connection pConnection, DataSet pDataSetIn) throws Exception {

		PreparedStatement pPreparedStatement = null;
		ResultSet rs = null;


		try {


			// SDO_DATA 스키마(XML)에서 이 객체의 컬럼 목록을 얻는다.
			String objId = pDataSetIn.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_ID");
			String strXml = pDataSetIn.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_DATA");
			DataSet pDataSetTmpXml = DotNetXmlDataSetConverter.convertToDataSet(strXml);
			DataTable pTableXml = pDataSetTmpXml.getTable(objId);


			// Connection 객체를 이용한 SQL statement 설정
			pPreparedStatement = pConnection
					.prepareStatement(" SELECT * FROM SYS_DM_REL WHERE SDO_ID = ? ");
			pPreparedStatement.clearParameters();

			pPreparedStatement.setString(1, objId);

			rs = pPreparedStatement.executeQuery();

			DataTable pTableOut = ResultSetReader.readTable("SYS_DM_REL", rs);

			// Resource 해제
			rs.close();
			rs = null;

			pPreparedStatement.close();
			pPreparedStatement = null;

			// SDR_CMAP = "LHS 컬럼들;RHS 컬럼들"
			for (DataRow dataRow : pTableOut.getRowArray()) {

				String[] splitResult = dataRow.getString("SDR_CMAP").split(";");
				String[] lhsArray = splitResult[0].split(",");		// LHS COLUMNS;

				// LHS 컬럼 중 하나라도 스키마에 없으면 관계를 삭제한다.
				boolean isLhsColumnOfXml = false;
				for (String lhsColumn : lhsArray) {
					if (pTableXml.containValue("COLUMN_NAME", lhsColumn)){
						continue;
					} else {

						isLhsColumnOfXml = true;
					}

				}
				if (isLhsColumnOfXml == true) {
					pPreparedStatement = pConnection
							.prepareStatement(" DELETE FROM SYS_DM_REL WHERE SDO_ID = ? AND SDR_ID = ? AND SDR_NAME = ? ");
					pPreparedStatement.clearParameters();

					pPreparedStatement.setString(1, dataRow.getString("SDO_ID"));
					pPreparedStatement.setString(2, dataRow.getString("SDR_ID"));
					pPreparedStatement.setString(3, dataRow.getString("SDR_NAME"));

					pPreparedStatement.executeUpdate();
					pPreparedStatement.close();
					pPreparedStatement = null;

				}

			}


			// 이 객체를 참조하는 관계를 조회한다.
			pPreparedStatement = pConnection.prepareStatement(" SELECT * FROM SYS_DM_REL WHERE SDR_ID = ? ");
			pPreparedStatement.clearParameters();

			pPreparedStatement.setString(1, objId);

			rs = pPreparedStatement.executeQuery();

			pTableOut = ResultSetReader.readTable("SYS_DM_REL", rs);

			// Resource 해제
			rs.close();
			rs = null;

			pPreparedStatement.close();
			pPreparedStatement = null;


			for (DataRow dataRow : pTableOut.getRowArray()) {

				String[] slitResultRHS = dataRow.getString("SDR_CMAP").split(";");
				String[] rhsArray = slitResultRHS[1].split(",");	//RHS COLUMNS;

				// RHS 컬럼 중 하나라도 스키마의 PK가 아니면 관계를 삭제한다.
				boolean isRhsColumnOfXml = false;

				for (String rhsColumn : rhsArray) {
					int rowIndex = pTableXml.containValueRowIdx("COLUMN_NAME", rhsColumn);
					if (rowIndex >= 0 && pTableXml.getRow(rowIndex).getBoolean("PK")){

						continue;
					} else {
						isRhsColumnOfXml = true;
					}

				}

				if (isRhsColumnOfXml){


					pPreparedStatement = pConnection
							.prepareStatement(" DELETE FROM SYS_DM_REL WHERE SDO_ID = ? AND SDR_ID = ? AND SDR_NAME = ? ");
					pPreparedStatement.clearParameters();

					pPreparedStatement.setString(1, dataRow.getString("SDO_ID"));
					pPreparedStatement.setString(2, dataRow.getString("SDR_ID"));
					pPreparedStatement.setString(3, dataRow.getString("SDR_NAME"));

					pPreparedStatement.executeUpdate();
					pPreparedStatement.close();

					pPreparedStatement = null;

				}
			}


		} finally {

			// Resource 해제
			if (rs != null) {
				rs.close();
			}
			if (pPreparedStatement != null) {
				pPreparedStatement.close();
			}

		}
	}



    /**
     * 엔터티에 속한 Object들의 관계를 삭제한다.
     */
    public void DACom_DelChkRel(Connection connection, DataSet inputSet) throws Exception {
        PreparedStatement pstmt  = null;
        ResultSet         rs     = null;

        String              entityId = null;
        DataTable           objectTable = null;
        DataTable           relTable    = null;

        // The caller owns the connection and its transaction; this method never commits, rolls
        // back or closes it and only closes its own statements. SYS_DM_ENT must have a row 0, and
        // only its SDE_ID is used.
        try {
            // 1. SDE_ID에 해당하는 Object 테이블에서 SDO_ID를 획득한다.
            entityId = inputSet.getTable("SYS_DM_ENT").getRow(0).getString("SDE_ID");

            pstmt = connection.prepareStatement (
                    " SELECT * FROM SYS_DM_OBJ WHERE SDE_ID = ? "
            );
            pstmt.clearParameters();
            pstmt.setString(1, entityId);
            rs = pstmt.executeQuery();
            // If the entity has no objects, nothing is deleted.
            objectTable = ResultSetReader.toDataTable("SYS_DM_OBJ", rs);
            // Each statement and result set is closed and nulled before the next prepare. This
            // frees cursors inside the loops, and finally only closes what is still open.
            rs.close(); rs = null;
            pstmt.close(); pstmt = null;

            // 2. SDO_ID에 해당하는 SDO_ID 또는 SDR_ID를 획득한다.
            DataRow[] modRows = objectTable.getRowArray();
            for ( DataRow row : modRows ) {
                String tmpRelId = row.getString("SDO_ID");

                // A relation is found from either end, SDO_ID or SDR_ID, so links from outside
                // objects into this entity are removed as well.
                pstmt = connection.prepareStatement(
                        " SELECT * FROM SYS_DM_REL WHERE SDO_ID = ? OR SDR_ID = ? "
                );
                pstmt.clearParameters();
                pstmt.setString(1, tmpRelId);
                pstmt.setString(2, tmpRelId);
                rs = pstmt.executeQuery();
                relTable = ResultSetReader.toDataTable("SYS_DM_REL", rs);
                rs.close(); rs = null;
                pstmt.close(); pstmt = null;

                // 3. 획득된 정보로 SYS_DM_REL 테이블에 DELETE 한다.
                DataRow[] relRows = relTable.getRowArray();
                for ( DataRow relRow : relRows) {
                    // The delete matches the full SDO_ID, SDR_ID, SDR_NAME triple of the row read.
                    // A relation between two objects of the same entity is read twice, and its
                    // second delete affects no rows.
                    pstmt = connection.prepareStatement(
                            " DELETE FROM SYS_DM_REL WHERE SDO_ID = ? AND SDR_ID = ? AND SDR_NAME = ? "
                    );
                    pstmt.clearParameters();
                    pstmt.setString(1, relRow.getString("SDO_ID"));
                    pstmt.setString(2, relRow.getString("SDR_ID"));
                    pstmt.setString(3, relRow.getString("SDR_NAME"));
                    pstmt.executeUpdate();
                    pstmt.close(); pstmt = null;
                }
            }
        } finally {
            if (rs != null) {rs.close();}
            if (pstmt != null) {pstmt.close();}
        }
    }



    /**
     * 작업을 등록합니다.<br>
     * SDA_ID2를 기준으로 새 SDA_ID를 만들어 SYS_DM_ACT, SYS_DM_CMD에 입력합니다.
     *
     * @param SU_ID 사용자 ID
     * @param inputSet SYS_DM_ACT, SYS_DM_CMD 테이블을 가지고 있는 DataSet
     * @return 생성한 작업 정보
     * @throws SQLException
     * @throws Exception
     */
    public DataSet DAMet_Ins(String SU_ID, DataSet inputSet) throws Exception {
        // The caller's SU_ID and fixed values overwrite SDA_ID, SU_ID, SDA_STAT, SDA_STMP,
        // SDA_CRET and SDA_SVC in row 0 of the input, so the input DataSet is modified.
        Connection connection     = null;

        try {
            DataSet             resultSet       = null;
            String              SDA_ID  = null;
            Timestamp           timestamp   = null;

            // 1) Input Parameter Check
            InputParameterChecker.ChkInParameterTblNRow(inputSet, "SYS_DM_ACT");
            InputParameterChecker.ChkInParameterTbl(inputSet, "SYS_DM_CMD");

            // 2) get connection
            connection = repositoryUtil.getConnection();
            // With auto-commit off, the action row, its extension row and all command rows form
            // one unit. Every catch rolls back, and finally always closes the connection.
            connection.setAutoCommit(false);

            // Entity ownership is checked only when the service-ownership policy is off.
            if ( !new SysManager(userId).Policy_UseServiceOwnerShip() ) {
                // [CHECK OWNERSHIP]
                this.checkOwner(connection,
                        SU_ID,
                        inputSet.getTable("SYS_DM_ACT").getRow(0).getString("SDE_ID")
                );
            }

            // Because of getStringNullToEmpty, a missing SDA_ID2 reaches the duplicate check as an
            // empty string rather than null.
            SDA_ID  = inputSet.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_ID2");

            // [CHECK SDA_ID2]
            this.checkIdDuplicated(connection, SDA_ID);

            // The stored SDA_ID is makeUniqueName applied to SDA_ID2 after the duplicate check, so
            // SDA_ID and SDA_ID2 of the new action can differ.
            SDA_ID = this.makeUniqueName(SDA_ID);

            // A single timestamp fills both SDA_STMP and SDA_CRET, so a new action starts with
            // equal change and creation times.
            timestamp   = new Timestamp(System.currentTimeMillis());
            // 3) Instance data set
            inputSet.getTable("SYS_DM_ACT").getRow(0).setString(    "SDA_ID",     SDA_ID                                  );
            inputSet.getTable("SYS_DM_ACT").getRow(0).setString(    "SU_ID",      SU_ID                                   );
            inputSet.getTable("SYS_DM_ACT").getRow(0).setString(    "SDA_STAT",   "C"                                     );
            inputSet.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDA_STMP",   timestamp                               );
            inputSet.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDA_CRET",   timestamp                               );
            inputSet.getTable("SYS_DM_ACT").getRow(0).setString(    "SDA_SVC",    "N"                                     );

            for (int i = 0; i < inputSet.getTable("SYS_DM_CMD").getRowCount(); i++) {
                // insertCommands reads SDA_ID from each command row, so every row must get the
                // generated id before insertAll runs. A row left unset would be inserted with
                // whatever SDA_ID it already held.
                inputSet.getTable("SYS_DM_CMD").getRow(i).setString(  "SDA_ID",  SDA_ID );
            }

            // 4) action 생성
            this.insertAll(connection, inputSet);

            // 5) query and return action
            resultSet   = new DataSet();
            // This reads inside the still uncommitted transaction, so the result includes the rows
            // just inserted. A failure here also rolls back the insert.
            selectActions(connection, resultSet, null, 22, 1111, SDA_ID, SU_ID);

            connection.commit();

            return resultSet;

        } catch (SQLException sqle) {
            if (connection!= null) {
                connection.rollback();
            }
            // SQLSTATE 23505 is a unique-constraint violation. After the rollback it is reported
            // as ERR_METH_DUPLICATED, and any other SQL error is rethrown unchanged. This catch
            // must stay ahead of the generic Exception catch, or it would never be reached.
            if ("23505".equals(sqle.getSQLState())) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DUPLICATED);
            } else {
                throw sqle;
            }
        } catch (Exception e) {
            if (connection!= null) {
                connection.rollback();
            }
            throw e;
        } finally {
            if (connection != null) {
                connection.close();
            }
        }

    }

    /**
     * Asset 모델 Migration 시 사용되는 메소드<br>
     * DAMet_Ins 메소드와 달리 입력된 SDA_ID를 그대로 사용하며, SYS_DM_TEST 테이블이 있으면 함께 입력합니다.<br>
     *
     * @param SU_ID 사용자 ID
     * @param inputSet SYS_DM_ACT, SYS_DM_CMD, SYS_DM_TEST 테이블을 가지고 있는 DataSet
     * @return 생성한 작업 정보
     * @throws SQLException
     * @throws Exception
     */
    public DataSet DAMet_InsForAsset(String SU_ID, DataSet inputSet) throws Exception {
        // Unlike DAMet_Ins, this method leaves SDA_STAT, the timestamps and SDA_SVC exactly as the
        // input carries them; only SU_ID is replaced.
        Connection connection     = null;
        try {
            DataSet             resultSet       = null;
            String              SDA_ID  = null;

            // 1) Input Parameter Check
            InputParameterChecker.ChkInParameterTblNRow(inputSet, "SYS_DM_ACT");
            InputParameterChecker.ChkInParameterTbl(inputSet, "SYS_DM_CMD");

            // 2) get connection
            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);

            // The given SDA_ID is stored as is, and only SDA_ID2 goes through the duplicate check.
            // A clash on SDA_ID therefore shows up only if the insert fails with 23505.
            SDA_ID  = inputSet.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_ID");

            // [CHECK SDA_ID2]
            this.checkIdDuplicated(connection, inputSet.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_ID2"));

            // 3) Instance data set
            inputSet.getTable("SYS_DM_ACT").getRow(0).setString(    "SU_ID",      SU_ID                                   );

            // 4) action 생성
            this.insertAll(connection, inputSet);

            // Test 상태링크생성
            if (inputSet.isExistTable("SYS_DM_TEST") && inputSet.getTable("SYS_DM_TEST").getRowCount() > 0) {
                // 모든 SU_ID를 새로 넣어줌
                for (int i = 0 ; i < inputSet.getTable("SYS_DM_TEST").getRowCount() ; i++) {
                    // Test rows are inserted after the action in the same transaction. Each one
                    // takes the caller's SU_ID, whatever it held before.
                    inputSet.getTable("SYS_DM_TEST").getRow(i).setString("SU_ID", SU_ID);
                }
                insertTests(connection, inputSet);
            }

            // 5) query and return action
            resultSet   = new DataSet();
            selectActions(connection, resultSet, null, 22, 1111, SDA_ID, SU_ID);

            connection.commit();

            return resultSet;

        } catch (SQLException sqle) {
            if (connection!= null) {
                connection.rollback();
            }
            if ("23505".equals(sqle.getSQLState())) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DUPLICATED);
            } else {
                throw sqle;
            }
        } catch (Exception e) {
            if (connection!= null) {
                connection.rollback();
            }
            throw e;
        } finally {
            if (connection != null) {
                connection.close();
            }
        }

    }

    /**
     * Inserts the action before its commands. Both run on the caller's connection and commit or
     * roll back with it.
     */
    private void insertAll(Connection connection, DataSet sourceSet) throws Exception {

        // SYS_DM_ACT 생성
        this.insertAction(connection, sourceSet );

        // SYS_DM_CMD 생성
        this.insertCommands(connection, sourceSet );


    }

    /**
     * Writes two rows with the same SDA_ID: SYS_DM_ACT from row 0 of SYS_DM_ACT, and
     * SYS_DM_ACT_EXT holding its SDA_DATA.
     */
    private void insertAction(Connection connection, DataSet sourceSet) throws Exception {

        PreparedStatement   pstmt       = null;
        StringBuilder       sb          = new StringBuilder();

        try {

            sb.append(" INSERT INTO SYS_DM_ACT ");
            sb.append("  (    SDA_ID,    SDA_ID2,   SDA_RQST,  SDA_TRGT,  SDA_RSLT,  SDA_TYPE,  SDA_NAME, ");
            sb.append("     SDA_DESC,     SDE_ID,  SDA_DEBUG,  SDA_STAT,     SU_ID,  SDA_ORGN,  SDA_FLAG, ");
            sb.append("     SDA_STMP,   SDA_CRET,   SDA_STCH,  SDA_UTST,  SDA_ITST,  SDA_TEST,   SDA_MIG, ");
            sb.append("      SDA_SVC,    SDA_MOD,    SDA_SRC,  SDA_PROP,  SDA_LOCK ) ");
            sb.append(" VALUES ");
            sb.append("  (         ?,          ?,          ?,         ?,         ?,         ?,         ?, ");
            sb.append("            ?,          ?,          ?,         ?,         ?,         ?,         ?, ");
            sb.append("            ?,          ?,          ?,         ?,         ?,         ?,         ?, ");
            sb.append("            ?,          ?,          ?,         ?,         ? ) ");


            pstmt = connection.prepareStatement( sb.toString() );
            pstmt.clearParameters();

            // The parameter indices 1 to 26 must follow the column list order exactly. Inserting a
            // column in the middle shifts every later index.
            repositoryUtil.setString(  pstmt,  1, sourceSet.getTable("SYS_DM_ACT").getRow(0).getString(    "SDA_ID"       ));
            repositoryUtil.setString(  pstmt,  2, sourceSet.getTable("SYS_DM_ACT").getRow(0).getString(    "SDA_ID2"      ));
            repositoryUtil.setString(  pstmt,  3, sourceSet.getTable("SYS_DM_ACT").getRow(0).getString(    "SDA_RQST"     ));
            repositoryUtil.setString(  pstmt,  4, sourceSet.getTable("SYS_DM_ACT").getRow(0).getString(    "SDA_TRGT"     ));
            repositoryUtil.setString(  pstmt,  5, sourceSet.getTable("SYS_DM_ACT").getRow(0).getString(    "SDA_RSLT"     ));
            repositoryUtil.setString(  pstmt,  6, sourceSet.getTable("SYS_DM_ACT").getRow(0).getString(    "SDA_TYPE"     ));

            repositoryUtil.setString(  pstmt,  7, sourceSet.getTable("SYS_DM_ACT").getRow(0).getString(    "SDA_NAME"     ));
            repositoryUtil.setString(  pstmt,  8, sourceSet.getTable("SYS_DM_ACT").getRow(0).getString(    "SDA_DESC"      ));
            repositoryUtil.setString(  pstmt,  9, sourceSet.getTable("SYS_DM_ACT").getRow(0).getString(    "SDE_ID"       ));
            repositoryUtil.setString( pstmt,  10, sourceSet.getTable("SYS_DM_ACT").getRow(0).getString(    "SDA_DEBUG"    ));
            repositoryUtil.setString( pstmt,  11, sourceSet.getTable("SYS_DM_ACT").getRow(0).getString(    "SDA_STAT"     ));

            repositoryUtil.setString( pstmt,  12, sourceSet.getTable("SYS_DM_ACT").getRow(0).getString(    "SU_ID"        ));
            repositoryUtil.setString( pstmt,  13, sourceSet.getTable("SYS_DM_ACT").getRow(0).getString(    "SDA_ORGN"     ));
            repositoryUtil.setString( pstmt,  14, sourceSet.getTable("SYS_DM_ACT").getRow(0).getString(    "SDA_FLAG"     ));
            repositoryUtil.setTimestamp( pstmt, 15, sourceSet.getTable("SYS_DM_ACT").getRow(0).getTimestamp("SDA_STMP"     ));
            repositoryUtil.setTimestamp( pstmt, 16, sourceSet.getTable("SYS_DM_ACT").getRow(0).getTimestamp("SDA_CRET"     ));

            repositoryUtil.setTimestamp( pstmt, 17, sourceSet.getTable("SYS_DM_ACT").getRow(0).getTimestamp("SDA_STCH"     ));
            repositoryUtil.setTimestamp( pstmt, 18, sourceSet.getTable("SYS_DM_ACT").getRow(0).getTimestamp("SDA_UTST"     ));
            repositoryUtil.setTimestamp( pstmt, 19, sourceSet.getTable("SYS_DM_ACT").getRow(0).getTimestamp("SDA_ITST"     ));
            repositoryUtil.setString(     pstmt, 20, sourceSet.getTable("SYS_DM_ACT").getRow(0).getString("SDA_TEST"     ));
            repositoryUtil.setString(     pstmt, 21, sourceSet.getTable("SYS_DM_ACT").getRow(0).getString("SDA_MIG"     ));
            repositoryUtil.setString(     pstmt, 22, sourceSet.getTable("SYS_DM_ACT").getRow(0).getString("SDA_SVC"     ));
            repositoryUtil.setString( pstmt, 23, sourceSet.getTable("SYS_DM_ACT").getRow(0).getString(    "SDA_MOD"      ));
            repositoryUtil.setString( pstmt, 24, sourceSet.getTable("SYS_DM_ACT").getRow(0).getString(    "SDA_SRC"      ));
            repositoryUtil.setString( pstmt, 25, sourceSet.getTable("SYS_DM_ACT").getRow(0).getString(    "SDA_PROP"      ));
            repositoryUtil.setString( pstmt, 26, sourceSet.getTable("SYS_DM_ACT").getRow(0).getString(    "SDA_LOCK"     ));

            pstmt.executeUpdate();

            pstmt.close();
            // Nulling after close lets finally skip this statement if preparing the second one
            // fails.
            pstmt = null;

            // SDA_DATA를 SYS_DM_ACT_EXT 테이블에 INSERT 한다.
            sb.setLength(0);
            // The same StringBuilder is reused after setLength(0), so the second statement holds
            // only the extension insert.
            sb.append("INSERT INTO SYS_DM_ACT_EXT ")
                .append("(      SDA_ID   , ")
                .append("       SDA_DATA ) ")
                .append(" VALUES   ")
                .append("(      ?, ")
                .append("       ?  ")
                .append(" )        ");

            pstmt = connection.prepareStatement(sb.toString());
            pstmt.clearParameters();

            repositoryUtil.setString( pstmt,  1, sourceSet.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID"      ));
            repositoryUtil.setString(  pstmt, 2, sourceSet.getTable("SYS_DM_ACT").getRow(0).getString("SDA_DATA"    ));

            pstmt.executeUpdate();


        } finally {

            if (pstmt != null) {pstmt.close();}


        }

    }

    private void insertCommands(Connection connection, DataSet sourceSet) throws Exception {

        PreparedStatement   pstmt       = null;
        StringBuilder       sb          = new StringBuilder();


        try {
            sb.append(" INSERT INTO SYS_DM_CMD ");
            sb.append("  (    SDA_ID,   SDC_STEP,  SDC_SEQ,   SDC_RAW,  SDC_PARA,   SDC_KEY,  SDC_TYPE,  SDC_DATA, ");
            sb.append("     SDC_COND,  SDC_ADHOC,   SDO_ID,  SDC_OPTN,  SDO_NAME,  SDC_DAT2,  SDC_CON2 )");
            sb.append(" VALUES ");
            sb.append("  (         ?,          ?,        ?,         ?,         ?,         ?,         ?,         ?, ");
            sb.append("            ?,          ?,        ?,         ?,         ?,         ?,         ? ) ");

            // One statement is prepared once and run per row, and clearParameters stops values
            // from carrying over between rows. With zero command rows, nothing is inserted.
            pstmt = connection.prepareStatement( sb.toString() );


            for (int i = 0; i < sourceSet.getTable("SYS_DM_CMD").getRowCount(); i++) {

                DataRow row = sourceSet.getTable("SYS_DM_CMD").getRow(i);

                pstmt.clearParameters();

                repositoryUtil.setString(      pstmt,  1, row.getString(       "SDA_ID"        ));
                // SDC_STEP and SDC_SEQ are passed to setInteger as raw objects, not converted
                // here.
                repositoryUtil.setInteger( pstmt,  2, row.getObject( "SDC_STEP"   ));
                repositoryUtil.setInteger( pstmt,  3, row.getObject( "SDC_SEQ"    ));


                repositoryUtil.setString(      pstmt,  4, row.getString(       "SDC_RAW"       ));
                repositoryUtil.setString(      pstmt,  5, row.getString(       "SDC_PARA"      ));
                repositoryUtil.setString(      pstmt,  6, row.getString(       "SDC_KEY"       ));
                repositoryUtil.setString(      pstmt,  7, row.getString(       "SDC_TYPE"      ));


                repositoryUtil.setString(      pstmt,  8, row.getString(       "SDC_DATA"      ));
                repositoryUtil.setString(      pstmt,  9, row.getString(       "SDC_COND"      ));
                repositoryUtil.setString(      pstmt, 10, row.getString(       "SDC_ADHOC"     ));
                repositoryUtil.setString(      pstmt, 11, row.getString(       "SDO_ID"        ));


                repositoryUtil.setString(      pstmt, 12, row.getString(       "SDC_OPTN"      ));
                repositoryUtil.setString(      pstmt, 13, row.getString(       "SDO_NAME"      ));
                repositoryUtil.setString(      pstmt, 14, row.getString(       "SDC_DAT2"      ));
                repositoryUtil.setString(      pstmt, 15, row.getString(       "SDC_CON2"      ));


                pstmt.executeUpdate();

            }

              } finally {
             if (pstmt != null) {pstmt.close(); pstmt = null;}
         }


    }

  /**
     * 작업을 수정합니다. <br>
     * 기존 작업 정보를 읽어 입력된 값으로 갱신합니다.<br><br>
     * [특성]<br>
     *  1) SDA_STAT가 A인 경우 수정할 수 없습니다. (IGNORE_STAT_CHK의 IGNORE_STAT가 TRUE이면 체크 안함)<br>
     *  2) SDA_MOD 값이 있는 경우 수정할 수 없습니다.<br>
     *
     * @param SU_ID 작업을 수정하려는 사용자 ID
     * @param inputSet SYS_DM_ACT, SYS_DM_CMD, IGNORE_STAT_CHK 테이블을 가지고 있는 DataSet
     * @return 수정한 작업 정보
     * @throws ModelingServerException
     * @throws SQLException
     * @throws Exception
     */
    public DataSet DAMet_Upd(String SU_ID, DataSet inputSet) throws Exception {

        Connection          connection = null;

        try {
            DataSet             resultSet           = null;
            DataSet             actionSet           = null;

            String              actionId  = null;

            // 1) Input Parameter Check
            InputParameterChecker.ChkInParameterTblNRow(inputSet, "SYS_DM_ACT");
            InputParameterChecker.ChkInParameterTbl(inputSet, "SYS_DM_CMD");

            // 2) get connection
            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);

            // 3) set action id
            actionId  = inputSet.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID");

            // 4) check lock
            checkNotLocked(connection, actionId);


            // 수정되었는지 체크
            if( "T".equals(inputSet.getTable("SYS_DM_ACT").getRow(0).getString("SDA_UPCHK")) ) {
                    // The stale-data check runs only when SDA_UPCHK is exactly "T", compared
                    // case-sensitively. It receives the caller's SDA_STMP and no connection.
                    checkNotUpdated(actionId, inputSet.getTable("SYS_DM_ACT").getRow(0).getString("SDA_STMP"));
            }

            // [CHECK OWNERSHIP]
            this.checkActionOwnership(connection, SU_ID, actionId);

            // 5) 기존의 Action 데이터를 가져온다
            actionSet = new DataSet();
            this.loadActionRow(connection, actionId, actionSet );

            // An SDA_ID that matches no stored action ends here with ERR_METH_INVALID_ID, before
            // anything is written.
            if ( actionSet.getTable("SYS_DM_ACT").getRowCount() == 0 ) {
                throw  ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
            }

            // 6) IGNORE_STAT가 TRUE이면 상태 체크를 생략하고 SDA_MOD만 체크한다.
            if (inputSet.isExistTable("IGNORE_STAT_CHK") &&
                    "TRUE".equalsIgnoreCase(inputSet.getTable("IGNORE_STAT_CHK").getRow(0).getString("IGNORE_STAT")) ) {
                // IGNORE_STAT only skips the "A" status check; a non-blank SDA_MOD blocks the
                // update in both branches. Because of trim, an SDA_MOD of only spaces counts as
                // empty. If IGNORE_STAT_CHK exists, it must have a row 0.
                if (0 != actionSet.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_MOD").trim().length()) {
                    throw ExceptionUtil.createModelingServerException(
                            MsgTbl.ERR_METH_UPD_FAIL_ALREADY_MOD
                    );
                }
            } else {
                // Status "A" blocks the update in either letter case.
                if ("A".equalsIgnoreCase(actionSet.getTable("SYS_DM_ACT").getRow(0).getString("SDA_STAT"))) {
                    throw ExceptionUtil.createModelingServerException(
                            MsgTbl.ERR_METH_UPD_FAIL_STAT
                    );
                }
                if (0 != actionSet.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_MOD").trim().length()) {
                    throw ExceptionUtil.createModelingServerException(
                            MsgTbl.ERR_METH_UPD_FAIL_ALREADY_MOD
                    );
                }
            }

            // 7) instance data set
            actionSet.getTable("SYS_DM_ACT").getRow(0).setObject(  "SDA_DATA",  inputSet.getTable("SYS_DM_ACT").getRow(0).getObject(  "SDA_DATA" ) );
            // Only the fields listed here come from the input, and every other column keeps its
            // stored value. A new editable column needs its own line here.
            actionSet.getTable("SYS_DM_ACT").getRow(0).setObject(  "SDA_RQST",  inputSet.getTable("SYS_DM_ACT").getRow(0).getObject(  "SDA_RQST" ) );
            actionSet.getTable("SYS_DM_ACT").getRow(0).setObject(  "SDA_TRGT",  inputSet.getTable("SYS_DM_ACT").getRow(0).getObject(  "SDA_TRGT" ) );
            actionSet.getTable("SYS_DM_ACT").getRow(0).setObject(  "SDA_RSLT",  inputSet.getTable("SYS_DM_ACT").getRow(0).getObject(  "SDA_RSLT" ) );
            actionSet.getTable("SYS_DM_ACT").getRow(0).setObject(  "SDA_TYPE",  inputSet.getTable("SYS_DM_ACT").getRow(0).getObject(  "SDA_TYPE" ) );
            actionSet.getTable("SYS_DM_ACT").getRow(0).setObject(  "SDA_NAME",  inputSet.getTable("SYS_DM_ACT").getRow(0).getObject(  "SDA_NAME" ) );
            actionSet.getTable("SYS_DM_ACT").getRow(0).setObject(  "SDA_DESC",  inputSet.getTable("SYS_DM_ACT").getRow(0).getObject(  "SDA_DESC" ) );
            actionSet.getTable("SYS_DM_ACT").getRow(0).setObject(   "SDE_ID",   inputSet.getTable("SYS_DM_ACT").getRow(0).getObject(  "SDE_ID" ) );
            actionSet.getTable("SYS_DM_ACT").getRow(0).setObject(  "SDA_DEBUG", inputSet.getTable("SYS_DM_ACT").getRow(0).getObject(  "SDA_DEBUG" ) );
            actionSet.getTable("SYS_DM_ACT").getRow(0).setObject(  "SDA_FLAG",  inputSet.getTable("SYS_DM_ACT").getRow(0).getObject(  "SDA_FLAG" ) );
            // The updating user becomes SU_ID, and SDA_STMP is set to the current time. A later
            // update sent with SDA_UPCHK "T" therefore sees a new stamp.
            actionSet.getTable("SYS_DM_ACT").getRow(0).setString(   "SU_ID",    SU_ID );
            actionSet.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDA_STMP", new Timestamp(System.currentTimeMillis() ));

            // SDA_UTST, SDA_MIG, SDA_RELE 값은 초기화한다.
            actionSet.getTable("SYS_DM_ACT").getRow(0).setObject(  "SDA_UTST",    null );
            actionSet.getTable("SYS_DM_ACT").getRow(0).setObject(  "SDA_MIG",     null );
            actionSet.getTable("SYS_DM_ACT").getRow(0).setObject(  "SDA_RELE",    null );

            // SDA_PROP is copied from the input, while SDA_UTST, SDA_MIG and SDA_RELE stay
            // cleared.
            actionSet.getTable("SYS_DM_ACT").getRow(0).setObject(   "SDA_PROP",  inputSet.getTable("SYS_DM_ACT").getRow(0).getObject( "SDA_PROP" ) );


            // 8) update action
            this.updateAction(connection, actionSet);

            // 9) delete action commands
            this.deleteAction(connection, inputSet);

            // 10) query and return
            resultSet = new DataSet();
            selectActions(connection, resultSet, null, 22, 1111, actionId, SU_ID);

            connection.commit();

            return resultSet;

        } catch (Exception e) {
            // Unlike the insert methods, a 23505 is not translated here. Every failure is rolled
            // back and rethrown as is.
            if (connection!= null) {
                connection.rollback();
            }
            throw e;

        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

// Manages action records (SYS_DM_ACT) in the modeling database, together with their
// extension rows, commands and tests.

	
	
	/**
	 * Private method of service update.
	 * Update SYS_DM_ACT table row, update SYS_DM_ACT_EXT table row.
	 * @param connection
	 * @param ds
	 * @throws Exception
	 */
	private void updateAction(Connection connection, DataSet ds) throws Exception {
		PreparedStatement ps = null;
		try {
			StringBuilder sb = new StringBuilder();
			
			/* update service table */
			sb.append("UPDATE SYS_DM_ACT      ");
			sb.append("   SET SDA_RQST  =  ?, ");
			sb.append("       SDA_TRGT  =  ?, ");
			sb.append("       SDA_RSLT  =  ?, ");
			sb.append("       SDA_TYPE  =  ?, ");
			sb.append("       SDA_NAME  =  ?, ");
			sb.append("       SDA_DESC  =  ?, ");
			sb.append("       SDE_ID    =  ?, ");
			sb.append("       SDA_DEBUG =  ?, ");
			sb.append("       SDA_STAT  =  ?, ");
			sb.append("       SU_ID     =  ?, ");
			sb.append("       SDA_ORGN  =  ?, ");
			sb.append("       SDA_FLAG  =  ?, ");
			sb.append("       SDA_STMP  =  ?, ");
			sb.append("       SDA_CRET  =  ?, ");
			sb.append("       SDA_STCH  =  ?, ");
			sb.append("       SDA_UTST  =  ?, ");
			sb.append("       SDA_ITST  =  ?, ");
			sb.append("       SDA_TEST  =  ?, ");
			sb.append("       SDA_MIG   =  ?, ");
			sb.append("       SDA_SVC   =  ?, ");
			sb.append("       SDA_MOD   =  ?, ");
			sb.append("       SDA_SRC   =  ?, ");
			sb.append("       SDA_RELE  =  ?, ");
			sb.append("       SDA_PROP  =  ?  ");
			sb.append(" WHERE SDA_ID    =  ?  ");
			
			ps = connection.prepareStatement(sb.toString());
			ps.clearParameters();
			
			
			// Parameter indexes follow the SET list above, 1 to 24. Index 25 is the WHERE key, so
			// adding a column means renumbering everything after it.
			ps.setString(1,		ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_RQST"));
			ps.setString(2,		ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_TRGT"));
			ps.setString(3,		ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_RSLT"));
			ps.setString(4,		ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_TYPE"));
			ps.setString(5,		ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_NAME"));
			ps.setString(6,		ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_DESC"));
			ps.setString(7,		ds.getTable("SYS_DM_ACT").getRow(0).getString("SDE_ID"));
			ps.setString(8,		ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_DEBUG"));
			ps.setString(9,		ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_STAT"));
			ps.setString(10,	ds.getTable("SYS_DM_ACT").getRow(0).getString("SU_ID"));
			ps.setString(11,	ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ORGN"));
			ps.setString(12,	ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_FLAG"));
			ps.setTimestamp(13,	ds.getTable("SYS_DM_ACT").getRow(0).getTimestamp("SDA_STMP"));
			ps.setTimestamp(14,	ds.getTable("SYS_DM_ACT").getRow(0).getTimestamp("SDA_CRET"));
			ps.setTimestamp(15,	ds.getTable("SYS_DM_ACT").getRow(0).getTimestamp("SDA_STCH"));
			ps.setTimestamp(16,	ds.getTable("SYS_DM_ACT").getRow(0).getTimestamp("SDA_UTST"));
			ps.setTimestamp(17,	ds.getTable("SYS_DM_ACT").getRow(0).getTimestamp("SDA_ITST"));
			ps.setString(18,	ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_TEST"));
			ps.setString(19,	ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_MIG"));
			ps.setString(20,	ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_SVC"));
			ps.setString(21,	ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_MOD"));
			ps.setString(22,	ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_SRC"));
			ps.setTimestamp(23,	ds.getTable("SYS_DM_ACT").getRow(0).getTimestamp("SDA_RELE"));
			ps.setString(24,	ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_PROP"));
			
			// WHERE
			ps.setString(25,	ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID"));
			ps.executeUpdate();
			// The first statement is closed and cleared so the finally block closes only the
			// second one.
			ps.close();
			ps = null;
			
			sb.setLength(0);
			
			/* update service extension table */
			sb.append("UPDATE SYS_DM_ACT_EXT ");
			sb.append("   SET SDA_DATA  = ?  ");
			sb.append(" WHERE SDA_ID    = ?  ");
			ps = connection.prepareStatement(sb.toString());
			ps.clearParameters();
			// SDA_DATA is taken from the same SYS_DM_ACT input row, not from a separate extension
			// table.
			ps.setString(1,		ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_DATA"));
			ps.setString(2,		ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID"));
			ps.executeUpdate();
			
		} finally {
			if(ps != null) ps.close();
		}
	}
	
	/**
	 * Private method of service delete.
	 * Delete SYS_DM_CMD table row, insert SYS_DM_CMD table row.
	 * @param connection
	 * @param ds
	 * @throws Exception
	 */
	private void deleteAction(Connection connection, DataSet ds) throws Exception {		
		/* SYS_DM_CMD delete */
		deleteCommands(connection, ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID"));
		
		/* SYS_DM_CMD insert */
		insertCommands(connection, ds);
	}
	
	/**
	 * Private method of service test update.
	 * Update SYS_DM_TEST table row.
	 * @param connection
	 * @param ds
	 * @throws Exception
	 */
	private void updateTest(Connection connection, DataSet ds) throws Exception {
		PreparedStatement ps = null;
		try {
			// A modified action ("M" status) keeps its test row under the SDA_SRC value, not its
			// own SDA_ID, so the WHERE key switches with the status.
			String idColumn = "M".equals(ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_STAT")) ? "SDA_SRC" : "SDA_ID" ;
			
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE SYS_DM_TEST    ");
			sb.append("   SET SDT_RLT   = ?, ");
			sb.append("       SDT_UTST  = ?  ");
			sb.append(" WHERE SDA_ID    = ?  ");
			sb.append("   AND SDT_SEQ   = ?  ");
			
			ps = connection.prepareStatement(sb.toString());
			ps.clearParameters();
			ps.setString(1,		ds.getTable("SYS_DM_ACT").getRow(0).getString("SDT_RLT") );
			ps.setTimestamp(2,	ds.getTable("SYS_DM_ACT").getRow(0).getTimestamp("SDT_UTST"));
			ps.setString(3,		ds.getTable("SYS_DM_ACT").getRow(0).getString(idColumn));
			// SDT_SEQ together with the chosen ID selects a single test row.
			ps.setInt(4,		ds.getTable("SYS_DM_ACT").getRow(0).getInt("SDT_SEQ"));
			ps.executeUpdate();
			
		} finally {
			if(ps != null) ps.close();
		}
	}
	
	public DataSet DAMet_UpdTag(String user, DataSet inputData) throws Exception {
		Connection connection = null;
		
		try{
			InputParameterChecker.ChkInParameterTblNRow(inputData, "SYS_DM_ACT");
			InputParameterChecker.ChkInParameterTblNRow(inputData, "CM");
			
			connection = repositoryUtil.getConnection();
			// All writes below, including the tag update, commit or roll back together.
			connection.setAutoCommit(false);
			
			String id = inputData.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID");
			String tag = inputData.getTable("CM").getRow(0).getString("CM_TAG");
			String no = inputData.getTable("CM").getRow(0).getString("CM_NO");
			
			//History File Directory
			String historyDirectory = FileUtil.getHistDirPath("DA", id);
			
			// Asset Lock 상태인지 확인
			checkNotLocked(connection, id);
			
			//권한 체크
			checkActionOwnership(connection, user, id);
			
			//DB 와 파일 모두 UPDATE 
			FileUtil.changeTag(historyDirectory + File.separator + id + ".txt", tag, no);
			
			// The history file tag is changed for any CM_NO, but SDA_TAG in the database is set
			// only when CM_NO equals the history count. For example, with 5 history entries, "5"
			// updates the row and "3" does not. A non-numeric CM_NO throws here and rolls back the
			// transaction.
			if(Integer.parseInt(no) == FileUtil.getHistoryCnt(historyDirectory)){
				updateTag(connection, inputData); 
			}			
			
			DataSet outputData = loadHistoryWithTag(id, no);
			
			connection.commit();
			
			return outputData;
		} catch (Exception e) {
			// Any failure, including a failed check, rolls back before rethrowing, and the
			// connection is always closed.
			if(connection!=null) connection.rollback();
			throw e;
		} finally {
			if(connection != null) connection.close();
		}		
	}
	
	private void updateTag(Connection connection, DataSet ds) throws Exception {
		PreparedStatement ps = null;
		try {
			StringBuilder sb  = new StringBuilder();
			sb.append(" UPDATE SYS_DM_ACT  ");
			sb.append("    SET SDA_TAG = ? ");
			sb.append("  WHERE SDA_ID = ?  ");
			ps = connection.prepareStatement(sb.toString());
			ps.setString(1, ds.getTable("CM").getRow(0).getString("CM_TAG"));
			ps.setString(2, ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID"));
			
			ps.executeUpdate();
		} finally {
			if(ps != null) ps.close();
		}
	}
	
	/**
	 * Delete service.
	 * @param userId
	 * @param inputData
	 * @throws Exception
	 */
	public void DAMet_Del(String userId, DataSet inputData) throws Exception {
		Connection connection = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(inputData, "SYS_DM_ACT");
			
			connection = repositoryUtil.getConnection();
			connection.setAutoCommit(false);
			
			String id = inputData.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID");
			
			// Asset Lock 상태인지 확인
			checkNotLocked(connection, id);
			
			//권한 체크
			checkActionOwnership(connection, userId, id);
			
			DataSet data = new DataSet();
			
			// Service table select
			loadAction(connection, id, data);
			
			// The read uses an inner join with SYS_DM_ACT_EXT, so an action without an extension
			// row also counts as an invalid ID.
			if(data.getTable("SYS_DM_ACT").getRowCount() == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}
			
			//1. Confirmed service deletion
			if(!"C".equalsIgnoreCase(data.getTable("SYS_DM_ACT").getRow(0).getString("SDA_STAT"))) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEL_FAIL_STAT);				
			}
			//2. No linked Modified services 
			if(!"".equals(data.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_MOD").trim()))  {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEL_FAIL_STAT);
			}
			
			// regular service
			deleteActionById(connection, id);
			
			// service code file delete
			deleteHistory(id);
			connection.commit();
		} catch (Exception e) {
			if(connection!=null) connection.rollback();
			throw e;
		} finally {
			if(connection != null) connection.close();
		}
	}
	
	public void DAMet_DelNoUse(String userId, DataSet inputData) throws Exception {
		Connection connection = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(inputData, "SYS_DM_ACT");
			
			connection = repositoryUtil.getConnection();
			connection.setAutoCommit(false);
			
			//Service Delete
			for(DataRow row : inputData.getTable("SYS_DM_ACT").getRowArray()) {
				//권한 체크 (manager는 별다른 체크 하지 않음)
				if(!"manager".equalsIgnoreCase(userId)){
					checkActionOwnership(connection, userId, row.getString("SDA_ID"));
				}
				
				DataSet ds = new DataSet();
				
				loadAction(connection, row.getString("SDA_ID"), ds);
				
				if(ds.getTable("SYS_DM_ACT").getRowCount() == 0) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
				}
				
				//1. Modified service delete
				if(ds.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_MOD").length() > 0) {
					deleteActionById(connection, ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_MOD"));
				}
		
				//2. Confirmed service delete		
				deleteActionById(connection, ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID"));
			
				// Each action is committed on its own pass, so a failure on a later row rolls back
				// only that row and leaves earlier deletions in place.
				connection.commit();
				
				//Log
				LogWriter.WriteMLog("Modeling Server", "The service deleted. (ID:"+ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID2")+")", LogWriter.MSG_TYPE.INFORMATION);
			}
		} catch (Exception e) {
			if(connection!=null) connection.rollback();
			throw e;
		} finally {
			if(connection != null) connection.close();
		}
	}
	
	/**
	 * Delete service by ID.
	 * @param connection
	 * @param id
	 * @throws Exception
	 */
	private void deleteActionById(Connection connection, String id) throws Exception {
		//1. SDT
		//2. SDC
		//3. SDA, SDA_EXT
		
		//SDT
		deleteTestRow(connection, id);
		
		// SDC delete
		deleteCommands(connection, id);
		
		//SDA 
		deleteActionRows(connection, id);
	}

	
	private void deleteCommands(Connection connection, String sdaId) throws Exception {
		PreparedStatement ps = null;
		try {
			ps = connection.prepareStatement("DELETE FROM SYS_DM_CMD WHERE SDA_ID = ? ");
			ps.clearParameters();
			ps.setString(1, sdaId);
			ps.executeUpdate();
		} finally {
			if(ps!=null) ps.close();
		}
	}
	
	
	/**
	 * Both the action row and its extension row go in the caller's transaction, and neither is
	 * committed here.
	 */
	private void deleteActionRows(Connection connection, String sdaId) throws Exception {
		PreparedStatement ps = null;
		try {
			ps = connection.prepareStatement("DELETE FROM SYS_DM_ACT WHERE SDA_ID = ? ");
			ps.clearParameters();
			ps.setString(1, sdaId);
			ps.executeUpdate();
			
			ps.close();
			ps = null;
			
			//SDA_EXT
			ps = connection.prepareStatement("DELETE FROM SYS_DM_ACT_EXT WHERE SDA_ID = ? ");
			ps.clearParameters();
			ps.setString(1, sdaId);
			ps.executeUpdate();
			
		} finally {
			if(ps!=null) ps.close();
		}
	}
	
	
	/**
	 * Read service.
	 * @param inputData
	 * @return
	 * @throws Exception
	 */
	public DataSet DAMet_Sel(DataSet inputData) throws Exception {
		Connection connection = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(inputData, "SYS_DM_ACT");
			
			connection = repositoryUtil.getConnection();
			
			DataSet ds = new DataSet();

			// A null SDA_ID is passed as an empty string, which matches no row and yields empty
			// tables.
			loadAction(connection, inputData.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_ID"), ds);
			
			return ds;
		} finally {
			if(connection != null) connection.close();
		}
	}
		
	/**
	 * The caller owns this connection and its transaction, and it is not closed here.
	 */
	protected DataSet DAMet_Sel(Connection connection, DataSet inputData) throws Exception {
		InputParameterChecker.ChkInParameterTblNRow(inputData, "SYS_DM_ACT");
		
		DataSet ds = new DataSet();

		loadAction(connection, inputData.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_ID"), ds);
		
		return ds;
	}
	
	/**
	 * Read service by SDA_ID2.
	 * @param inputData
	 * @return
	 * @throws Exception
	 */
	public DataSet DAMet_SelById2(DataSet inputData) throws Exception {
		Connection connection = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(inputData, "SYS_DM_ACT");
			
			connection = repositoryUtil.getConnection();
			
			DataSet ds = new DataSet();

			loadActionWithCommandsBySecondId(connection, inputData.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_ID2"), ds);
			
			return ds;
		} finally {
			if(connection != null) connection.close();
		}
	}
	
	/**
	 * 해당 ID의 SDA 와 SDA_TEST 테이블 정보 조회 
	 * @param inputData
	 * @return
	 * @throws Exception
	 */
	public DataSet DAMet_SelForAsset(DataSet inputData) throws Exception {
		Connection connection = null; 
		try {
			InputParameterChecker.ChkInParameterTblNRow(inputData, "DEPLOY_ID");
			connection = repositoryUtil.getConnection();
			
			DataRow row = inputData.getTable("DEPLOY_ID").getRow(0);
			
			DataSet ds = new DataSet();
			
			// Assign된 자산 ID로 SDA 조회
			loadAction(connection, row.getString("ID"), ds);
			
			// Assign된 자산 ID로 SDA_TEST 조회
			mergeTestRows(connection, row.getString("ID"), ds);
			
			return ds;
		} finally {
			if(connection != null)
				connection.close();
		}
	}
	
	private void loadAction(Connection connection, String sdaId, DataSet data) throws Exception {
		loadActionRow(connection, sdaId, data);
		// Commands are loaded even when no action row was found, so callers must check the
		// SYS_DM_ACT row count.
		loadCommands(connection, sdaId, data);
	}
	
	private void loadActionWithCommandsBySecondId(Connection connection, String sdaId2, DataSet data) throws Exception {
		loadActionsBySecondId(connection, sdaId2, data);
		
		String actionId = "";
		// When nothing matches SDA_ID2, commands are queried with an empty ID. When several
		// actions share SDA_ID2, only the first row's commands are loaded.
		if(data.getTable("SYS_DM_ACT").getRowCount() > 0) {
			actionId = data.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_ID");
		}
		loadCommands(connection, actionId, data);
	}
	
	private void loadActionRow(Connection connection, String sdaId, DataSet data) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// The inner join drops actions that lack an extension row; SDA_DATA comes back as an
			// extra column of the SYS_DM_ACT table.
			ps = connection.prepareStatement("SELECT A.*, B.SDA_DATA FROM SYS_DM_ACT A INNER JOIN SYS_DM_ACT_EXT B ON B.SDA_ID = A.SDA_ID WHERE A.SDA_ID = ? ");
			ps.clearParameters();
			ps.setString(1, sdaId);
			rs = ps.executeQuery();
			
			DataTable table = ResultSetReader.toDataTable("SYS_DM_ACT", rs);
			data.addTable(table);
			
			// Modified actions carry a marker in SDA_ID2; strip it.
			if(table.getRowCount() > 0 && "M".equals(table.getRow(0).getString("SDA_STAT"))) {
				DataRow row = table.getRow(0);
				row.setString("SDA_ID2", row.getString("SDA_ID2").replaceAll("_MOD0123456789MOD_", ""));
			}
		} finally {
			if(rs!=null) rs.close();
			if(ps!=null) ps.close();
		}
	}
	
	private void loadActionsBySecondId(Connection connection, String sdaId2, DataSet data) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = connection.prepareStatement("SELECT A.*, B.SDA_DATA FROM SYS_DM_ACT A INNER JOIN SYS_DM_ACT_EXT B ON B.SDA_ID = A.SDA_ID WHERE A.SDA_ID2 = ? ");
			ps.clearParameters();
			ps.setString(1, sdaId2);
			rs = ps.executeQuery();
			
			data.addTable(ResultSetReader.toDataTable("SYS_DM_ACT", rs));
		} finally {
			if(rs!=null) rs.close();
			if(ps!=null) ps.close();
		}
	}
	
	private void loadCommands(Connection connection, String sdaId, DataSet data) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Commands come back in SDC_SEQ order.
			ps = connection.prepareStatement("SELECT * FROM SYS_DM_CMD WHERE SDA_ID = ? ORDER BY SDA_ID, SDC_SEQ ");
			ps.clearParameters();
			ps.setString(1, sdaId);
			rs = ps.executeQuery();
			
			data.addTable(ResultSetReader.toDataTable("SYS_DM_CMD", rs));
		} finally {
			if(rs!=null) rs.close();
			if(ps!=null) ps.close();
		}
	}
	
	
	
/**
 * Drives the lifecycle of data actions in SYS_DM_ACT: status C to A and back, and the service flag
 * SDA_SVC between Y and N. Each public method runs in its own transaction on a fresh connection
 * and returns the action reselected after the change.
 */

	/**
	 * Rejects an id already used, ignoring case, by a component or action in any of three model
	 * families. The checks run in a fixed order and the first match throws, so that order decides
	 * which message is reported. The method returns normally only when no table holds the id.
	 */
	private void checkIdDuplicated(Connection conn, String id) throws Exception {

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT A.SBO_ID2                                                                        ");
			sb.append("     , COUNT(B.SBA_ID) AS SVC_CNT                                                       ");
			sb.append("     , SUM(CASE WHEN B.SBA_LOCK = 'P' AND B.SBA_SVC = 'N' THEN 1 ELSE 0 END) AS P_A_CNT ");
			sb.append("  FROM SYS_BM_OBJ A                                                                     ");
			sb.append("  LEFT OUTER JOIN SYS_BM_ACT B                                                          ");
			sb.append("    ON A.SBO_ID = B.SBO_ID                                                              ");
			sb.append(" WHERE UPPER(A.SBO_ID2) = UPPER(?)                                                      ");
			sb.append("GROUP BY A.SBO_ID2                                                                      ");

			ps = conn.prepareStatement(sb.toString());
			ps.setString(1, id);
			rs = ps.executeQuery();

			DataTable table = ResultSetReader.toDataTable("SYS_BM_OBJ", rs);
			if (table.getRowCount() > 0) {
				// Reports the protected variant only when the component has at least one action
				// and every one of them is locked 'P' with service 'N'. For example, 3 actions all
				// P/N give SVC_CNT 3 and P_A_CNT 3. A component with no actions still yields one
				// row through the outer join with SVC_CNT 0, and the first test short-circuits
				// before P_A_CNT is read.
				if (table.getRow(0).getInt("SVC_CNT") > 0 && table.getRow(0).getInt("SVC_CNT") == table.getRow(0).getInt("P_A_CNT")) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_ID_DUPLICATED_BR_PROTECTED);
				} else {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_ID_DUPLICATED_BR);
				}
			}

			// rs and ps are reassigned for the next query, so the current pair is closed here.
			// Setting them to null keeps the finally block from closing them a second time.
			rs.close();
			rs = null;

			ps.close();
			ps = null;

			sb.setLength(0);
			sb.append("SELECT SBA_ID, SBA_LOCK, SBA_SVC ");
			sb.append("  FROM SYS_BM_ACT                ");
			sb.append(" WHERE UPPER(SBA_ID2) = UPPER(?) ");

			ps = conn.prepareStatement(sb.toString());
			ps.clearParameters();
			ps.setString(1, id);
			rs = ps.executeQuery();

			table = ResultSetReader.toDataTable("SYS_BM_ACT", rs);
			if (table.getRowCount() > 0) {
				// When several actions share the id ignoring case, only the first row decides
				// between the protected and plain message.
				if ("P".equals(table.getRow(0).getStringNullToEmpty("SBA_LOCK")) && "N".equals(table.getRow(0).getStringNullToEmpty("SBA_SVC"))) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SERV_ID_DUPLICATED_BR_PROTECTED);
				} else {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SERV_ID_DUPLICATED_BR);
				}
			}

			rs.close();
			rs = null;

			ps.close();
			ps = null;

			sb.setLength(0);
			sb.append("SELECT A.SDE_ID2                                                                        ");
			sb.append("     , COUNT(B.SDA_ID) AS SVC_CNT                                                       ");
			sb.append("     , SUM(CASE WHEN B.SDA_LOCK = 'P' AND B.SDA_SVC = 'N' THEN 1 ELSE 0 END) AS P_A_CNT ");
			sb.append("  FROM SYS_DM_ENT A                                                                     ");
			sb.append("  LEFT OUTER JOIN SYS_DM_ACT B                                                          ");
			sb.append("    ON A.SDE_ID = B.SDE_ID                                                              ");
			sb.append(" WHERE UPPER(A.SDE_ID2) = UPPER(?)                                                      ");
			sb.append("GROUP BY A.SDE_ID2                                                                      ");

			ps = conn.prepareStatement(sb.toString());
			ps.setString(1, id);
			rs = ps.executeQuery();

			table = ResultSetReader.toDataTable("SYS_DM_ENT", rs);
			if (table.getRowCount() > 0) {
				if (table.getRow(0).getInt("SVC_CNT") > 0 && table.getRow(0).getInt("SVC_CNT") == table.getRow(0).getInt("P_A_CNT")) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_ID_DUPLICATED_DA_PROTECTED);
				} else {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_ID_DUPLICATED_DA);
				}
			}

			rs.close();
			rs = null;

			ps.close();
			ps = null;

			sb.setLength(0);
			sb.append("SELECT SDA_ID, SDA_LOCK, SDA_SVC ");
			sb.append("  FROM SYS_DM_ACT                ");
			sb.append(" WHERE UPPER(SDA_ID2) = UPPER(?) ");

			ps = conn.prepareStatement(sb.toString());
			ps.clearParameters();
			ps.setString(1, id);

			rs = ps.executeQuery();
			table = ResultSetReader.toDataTable("SYS_DM_ACT", rs);
			if (table.getRowCount() > 0) {
				if ("P".equals(table.getRow(0).getStringNullToEmpty("SDA_LOCK")) && "N".equals(table.getRow(0).getStringNullToEmpty("SDA_SVC"))) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SERV_ID_DUPLICATED_DA_PROTECTED);
				} else {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SERV_ID_DUPLICATED_DA);
				}
			}

			rs.close();
			rs = null;

			ps.close();
			ps = null;

			sb.setLength(0);
			sb.append("SELECT A.SOC_ID2                                                                        ");
			sb.append("     , COUNT(B.SOA_ID) AS SVC_CNT                                                       ");
			sb.append("     , SUM(CASE WHEN B.SOA_LOCK = 'P' AND B.SOA_SVC = 'N' THEN 1 ELSE 0 END) AS P_A_CNT ");
			sb.append("  FROM SYS_OM_CLS A                                                                     ");
			sb.append("  LEFT OUTER JOIN SYS_OM_ACT B                                                          ");
			sb.append("    ON A.SOC_ID = B.SOC_ID                                                              ");
			sb.append(" WHERE UPPER(A.SOC_ID2) = UPPER(?)                                                      ");
			sb.append("GROUP BY A.SOC_ID2                                                                      ");

			ps = conn.prepareStatement(sb.toString());
			ps.setString(1, id);
			rs = ps.executeQuery();

			table = ResultSetReader.toDataTable("SYS_OM_CLS", rs);
			if (table.getRowCount() > 0) {
				if (table.getRow(0).getInt("SVC_CNT") > 0 && table.getRow(0).getInt("SVC_CNT") == table.getRow(0).getInt("P_A_CNT")) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_ID_DUPLICATED_SA_PROTECTED);
				} else {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_ID_DUPLICATED_SA);
				}
			}

			rs.close();
			rs = null;

			ps.close();
			ps = null;

			sb.setLength(0);
			sb.append("SELECT SOA_ID, SOA_LOCK, SOA_SVC ");
			sb.append("  FROM SYS_OM_ACT                ");
			sb.append(" WHERE UPPER(SOA_ID2) = UPPER(?) ");

			ps = conn.prepareStatement(sb.toString());
			ps.clearParameters();
			ps.setString(1, id);
			rs = ps.executeQuery();

			table = ResultSetReader.toDataTable("SYS_OM_ACT", rs);
			if (table.getRowCount() > 0) {
				if ("P".equals(table.getRow(0).getStringNullToEmpty("SOA_LOCK")) && "N".equals(table.getRow(0).getStringNullToEmpty("SOA_SVC"))) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SERV_ID_DUPLICATED_SA_PROTECTED);
				} else {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SERV_ID_DUPLICATED_SA);
				}
			}
		} finally {
			if (rs != null) {
				rs.close();
			}

			if (ps != null) {
				ps.close();
			}
		}
	}

	private void checkOwner(Connection conn, String userId, String entId) throws Exception {

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			String sql = "SELECT SU_ID FROM SYS_DM_ENT WHERE SDE_ID = ? ";
			ps = conn.prepareStatement(sql);

			ps.clearParameters();
			ps.setString(1, entId);
			rs = ps.executeQuery();

			DataTable table = ResultSetReader.toDataTable("SYS_DM_ENT", rs);
			if (table.getRowCount() < 1) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);
			}

			// The owner is matched ignoring case, as in the other owner comparisons in this class.
			if (!table.getRow(0).getString("SU_ID").equalsIgnoreCase(userId)) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
			}
		} finally {
			if (rs != null) {
				rs.close();
			}

			if (ps != null) {
				ps.close();
			}
		}
	}

	/**
	 * Records a unit test result without any lock or ownership check. Only the owner's passing
	 * result ("Y") stamps SDA_UTST, which activation later requires under the test policy.
	 */
	public DataSet DAMet_UTest(String userId, DataSet ds_params) throws Exception {

		Connection conn = null;

		try {
			InputParameterChecker.ChkInParameterTblNRow(ds_params, "DA_TEST");
			conn = repositoryUtil.getConnection();
			// Auto-commit is off so the action update, the test row and the reselect commit
			// together, or the catch block rolls all of them back.
			conn.setAutoCommit(false);

			String actId = ds_params.getTable("DA_TEST").getRow(0).getString("SDA_ID");
			String utstResult = ds_params.getTable("DA_TEST").getRow(0).getString("SDT_RLT");

			DataSet ds_DataAction = new DataSet();

			this.loadActionRow(conn, actId, ds_DataAction);
			if (ds_DataAction.getTable("SYS_DM_ACT").getRowCount() == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}
			String su_id = ds_DataAction.getTable("SYS_DM_ACT").getRow(0).getString("SU_ID");

			Timestamp ts_now = new Timestamp(System.currentTimeMillis());
			if ("Y".equals(utstResult) && userId.equalsIgnoreCase(su_id)) {
				ds_DataAction.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDA_UTST", ts_now);
				this.updateAction(conn, ds_DataAction);
			}

			String sdtSeq = ds_params.getTable("DA_TEST").getRow(0).getStringNullToEmpty("SDT_SEQ");
			// The test row is written whenever SDT_SEQ is given, whatever the result or caller. A
			// non-numeric SDT_SEQ makes parseInt throw, which rolls back the SDA_UTST stamp as
			// well.
			if (!"".equals(sdtSeq)) {
				ds_DataAction.getTable("SYS_DM_ACT").addColumn("SDT_SEQ", 107);
				ds_DataAction.getTable("SYS_DM_ACT").addColumn("SDT_UTST", 103);
				ds_DataAction.getTable("SYS_DM_ACT").addColumn("SDT_RLT");
				ds_DataAction.getTable("SYS_DM_ACT").getRow(0).setInt("SDT_SEQ", Integer.parseInt(sdtSeq));
				ds_DataAction.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDT_UTST", ts_now);
				ds_DataAction.getTable("SYS_DM_ACT").getRow(0).setString("SDT_RLT", utstResult);

				this.updateTest(conn, ds_DataAction);
			}

			DataSet ds_result = new DataSet();
			// The result is selected for the action's owner, not the caller, because a non-owner
			// may record a test.
			this.selectActions(conn, ds_result, null, 22, 1111, actId, ds_DataAction.getTable("SYS_DM_ACT").getRow(0).getString("SU_ID"));

			conn.commit();
			return ds_result;

		} catch (Exception ex) {
			if (conn != null) {
				conn.rollback();
			}

			throw ex;
		} finally {
			if (conn != null) {
				conn.close();
			}
		}
	}

	public DataSet DAMet_Activate(String userId, DataSet ds_params) throws Exception {

		Connection conn = null;

		try {
			InputParameterChecker.ChkInParameterTblNRow(ds_params, "SYS_DM_ACT");
			conn = repositoryUtil.getConnection();
			conn.setAutoCommit(false);

			String actId = ds_params.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID");

			// Lock and ownership are checked before anything is loaded or changed.
			this.checkNotLocked(conn, actId);
			this.checkActionOwnership(conn, userId, actId);

			boolean isPolicyTest = new SysManager(this.userId).Policy_TestMan();

			DataSet ds_DataAction = new DataSet();
			this.loadAction(conn, actId, ds_DataAction);

			if (ds_DataAction.getTable("SYS_DM_ACT").getRowCount() == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}

			// Only an action in status C can be activated.
			if (!"C".equalsIgnoreCase(ds_DataAction.getTable("SYS_DM_ACT").getRow(0).getString("SDA_STAT"))) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_ACTIVATE_FAIL_STAT);
			}

			// A null SDA_MIG is allowed; only an explicit 'N' blocks activation.
			if (ds_DataAction.getTable("SYS_DM_ACT").getRow(0).getString("SDA_MIG") != null && "N".equalsIgnoreCase(ds_DataAction.getTable("SYS_DM_ACT").getRow(0).getString("SDA_MIG"))) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_ACTIVATE_FAIL_MIG);
			}

			// Under the test policy, the last unit test must be no older than the last status
			// change. For example, SDA_STMP 10:05 with SDA_UTST 10:00 fails, and equal times pass.
			// Activation and deactivation both move SDA_STMP to now, so each later activation
			// needs a fresh passing test.
			if (isPolicyTest) {
				if (ds_DataAction.getTable("SYS_DM_ACT").getRow(0).getObject("SDA_UTST") == null
						|| ds_DataAction.getTable("SYS_DM_ACT").getRow(0).getObject("SDA_UTST").toString().length() == 0) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_ACTIVATE_FAIL_TEST);
				}

				if (ds_DataAction.getTable("SYS_DM_ACT").getRow(0).getTimestamp("SDA_STMP")
						.compareTo(ds_DataAction.getTable("SYS_DM_ACT").getRow(0).getTimestamp("SDA_UTST")) > 0) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_ACTIVATE_FAIL_TEST);
				}
			}

			// One timestamp is shared by SDA_STMP, SDA_STCH and CM_HIST so the change and its tag
			// line up exactly.
			Timestamp ts_now = new Timestamp(System.currentTimeMillis());
			ds_DataAction.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_STAT", "A");
			ds_DataAction.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDA_STMP", ts_now);
			ds_DataAction.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDA_STCH", ts_now);
			this.updateAction(conn, ds_DataAction);

			// ds_params must carry a CM table with at least one row. Only row 0 is stamped.
			ds_DataAction.addTable(ds_params.getTable("CM").copy());
			ds_DataAction.getTable("CM").addColumn("CM_HIST", 103);
			ds_DataAction.getTable("CM").getRow(0).setTimestamp("CM_HIST", ts_now);
			this.updateTag(conn, ds_DataAction);

			FileUtil.createHistory(ds_DataAction, "DA");

			DataSet ds_result = new DataSet();
			this.selectActions(conn, ds_result, null, 22, 1111, actId, userId);

			conn.commit();
			return ds_result;

		} catch (Exception ex) {
			if (conn != null) {
				conn.rollback();
			}

			throw ex;
		} finally {
			if (conn != null) {
				conn.close();
			}
		}
	}

	public DataSet DAMet_Deactivate(String userId, DataSet ds_params) throws Exception {
		Connection conn = null;
		try {
			InputParameterChecker.ChkInParameterTblNRow(ds_params, "SYS_DM_ACT");
			conn = repositoryUtil.getConnection();
			conn.setAutoCommit(false);

			String actId = ds_params.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID");
			this.checkNotLocked(conn, actId);
			this.checkActionOwnership(conn, userId, actId);

			DataSet ds_DataAction = new DataSet();
			this.loadAction(conn, actId, ds_DataAction);

			if (ds_DataAction.getTable("SYS_DM_ACT").getRowCount() == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}

			// Only an active action with no SDA_MOD link can be deactivated. A value of spaces
			// only counts as no link.
			if (!"A".equalsIgnoreCase(ds_DataAction.getTable("SYS_DM_ACT").getRow(0).getString("SDA_STAT"))) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEACTIVATE_FAIL_STAT);
			}

			if (ds_DataAction.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_MOD").trim().length() != 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEACTIVATE_FAIL_STAT);
			}

			DataSet ds_result = new DataSet();
			this.loadMethodActions(conn, actId, ds_result);

			// Deactivation is refused while any SYS_BM_ACT row references the action. The message
			// lists each SBA_ID2 followed by a carriage return.
			if (ds_result.getTable("SYS_BM_ACT").getRowCount() > 0) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < ds_result.getTable("SYS_BM_ACT").getRowCount(); i++) {
					sb.append(ds_result.getTable("SYS_BM_ACT").getRow(i).getString("SBA_ID2")).append(((char) 13));
				}

				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEACTIVATE_FAIL_REF, sb.toString(), true);
			}

			Timestamp ts_now = new Timestamp(System.currentTimeMillis());
			ds_DataAction.getTable("SYS_DM_ACT").getRow(0).setString("SDA_STAT", "C");
			ds_DataAction.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDA_STMP", ts_now);
			ds_DataAction.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDA_STCH", ts_now);
			// The service flag is cleared as well, so a deactivated action never stays registered.
			ds_DataAction.getTable("SYS_DM_ACT").getRow(0).setString("SDA_SVC", "N");
			this.updateAction(conn, ds_DataAction);

			ds_DataAction.addTable(ds_params.getTable("CM").copy());
			ds_DataAction.getTable("CM").addColumn("CM_HIST", 103);
			ds_DataAction.getTable("CM").getRow(0).setTimestamp("CM_HIST", ts_now);
			this.updateTag(conn, ds_DataAction);

			FileUtil.createHistory(ds_DataAction, "DA");

			// The lookup of referencing actions is discarded, so it does not appear in the
			// returned set.
			ds_result = new DataSet();
			this.selectActions(conn, ds_result, null, 22, 1111, actId, userId);

			conn.commit();
			return ds_result;

		} catch (Exception ex) {
			if (conn != null) {
				conn.rollback();
			}

			throw ex;
		} finally {
			if (conn != null) {
				conn.close();
			}
		}
	}

	public DataSet DAMet_RegisterInBS(String userId, DataSet ds_params) throws Exception {

		Connection conn = null;

		try {
			InputParameterChecker.ChkInParameterTblNRow(ds_params, "SYS_DM_ACT");
			conn = repositoryUtil.getConnection();
			conn.setAutoCommit(false);

			String actId = ds_params.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID");
			this.checkNotLocked(conn, actId);
			this.checkActionOwnership(conn, userId, actId);

			DataSet ds_DataAction = new DataSet();
			this.loadActionRow(conn, actId, ds_DataAction);

			if (ds_DataAction.getTable("SYS_DM_ACT").getRowCount() == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}

			// Registration only sets SDA_SVC to Y and requires status A. The status itself is left
			// unchanged.
			if (!"A".equalsIgnoreCase(ds_DataAction.getTable("SYS_DM_ACT").getRow(0).getString("SDA_STAT"))) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_REG_IN_BS_FAIL_STAT);
			}

			Timestamp ts_now = new Timestamp(System.currentTimeMillis());
			ds_DataAction.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_SVC", "Y");
			ds_DataAction.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDA_STMP", ts_now);
			ds_DataAction.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDA_STCH", ts_now);
			this.updateAction(conn, ds_DataAction);

			DataSet ds_result = new DataSet();
			this.selectActions(conn, ds_result, null, 22, 1111, actId, userId);

			conn.commit();
			return ds_result;

		} catch (Exception ex) {
			if (conn != null) {
				conn.rollback();
			}

			throw ex;
		} finally {
			if (conn != null) {
				conn.close();
			}
		}
	}

	public DataSet DAMet_UnregisterFromBS(String userId, DataSet ds_params) throws Exception {

		Connection conn = null;

		try {
			InputParameterChecker.ChkInParameterTblNRow(ds_params, "SYS_DM_ACT");
			conn = repositoryUtil.getConnection();
			conn.setAutoCommit(false);

			String actId = ds_params.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID");
			this.checkNotLocked(conn, actId);
			this.checkActionOwnership(conn, userId, actId);

			DataSet ds_DataAction = new DataSet();
			this.loadActionRow(conn, actId, ds_DataAction);

			if (ds_DataAction.getTable("SYS_DM_ACT").getRowCount() == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}

			if (!"A".equalsIgnoreCase(ds_DataAction.getTable("SYS_DM_ACT").getRow(0).getString("SDA_STAT"))) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_UNREG_FR_BS_FAIL_STAT);
			}

			Timestamp ts_now = new Timestamp(System.currentTimeMillis());
			ds_DataAction.getTable("SYS_DM_ACT").getRow(0).setString("SDA_SVC", "N");
			ds_DataAction.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDA_STMP", ts_now);
			ds_DataAction.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDA_STCH", ts_now);
			this.updateAction(conn, ds_DataAction);

			// An action linked through SDA_MOD is unregistered along with this one. An empty value
			// counts as no link.
			if (ds_DataAction.getTable("SYS_DM_ACT").getRow(0).getString("SDA_MOD") != null
					&& ds_DataAction.getTable("SYS_DM_ACT").getRow(0).getString("SDA_MOD").length() != 0) { 
				String modifiedKey = ds_DataAction.getTable("SYS_DM_ACT").getRow(0).getString("SDA_MOD");

				// The set is reset before reloading so that row 0 afterwards refers to the action
				// named by SDA_MOD.
				ds_DataAction.reset();
				this.loadActionRow(conn, modifiedKey, ds_DataAction);

				ds_DataAction.getTable("SYS_DM_ACT").getRow(0).setString("SDA_SVC", "N");
				ds_DataAction.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDA_STMP", ts_now);
				ds_DataAction.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDA_STCH", ts_now);
				this.updateAction(conn, ds_DataAction);
			}

			DataSet ds_result = new DataSet();
			// The result is reselected by the original actId, not the linked action.
			this.selectActions(conn, ds_result, null, 22, 1111, actId, userId);

			conn.commit();
			return ds_result;

		} catch (Exception ex) {
			if (conn != null) {
				conn.rollback();
			}

			throw ex;
		} finally {
			if (conn != null) {
				conn.close();
			}
		}
	}
/**
 * DA methods
 * 
 */

	

	/**
	 * 입출력 매개변수가 변경될 수 있는지 여부를 판별한다. (수정본에 대한 판별)
	 * 
	 * 입력 : SC
	 * SYS_DM_ACT(1), SYS_DM_CMD
	 * 
	 * 출력 : SC
	 * CHK_RLT.IS_CHANGED(1)
	 */
	public DataSet DAMet_ModifyChkInOutParaChg(String userId, DataSet dsIn) throws Exception {
		Connection conn = null;

		try {
			// Check the input parameter table and row
			InputParameterChecker.ChkInParameterTblNRow(dsIn, "SYS_DM_ACT");
			InputParameterChecker.ChkInParameterTbl(dsIn, "SYS_DM_CMD");

			conn = repositoryUtil.getConnection();

			String methodID = dsIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID");

			// Lock and ownership are checked before any data is loaded. Either check may throw and
			// end the call.
			checkNotLocked(conn, methodID);
			checkActionOwnership(conn, userId, methodID);

			DataSet dsDMSEL = new DataSet();
			
			// 저장된 원본 DA 정보를 읽어온다.
			this.loadAction(conn, methodID, dsDMSEL);
			
			// Only an existing action in status 'A' that has no open copy can be checked. These
			// are the same conditions DAMet_Modify enforces.
			if(dsDMSEL.getTable("SYS_DM_ACT").getRowCount() == 0){ throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID); }
			if( !"A".equalsIgnoreCase(dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getString("SDA_STAT"))){ throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEL_FAIL_STAT); }
			if( dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getString("SDA_MOD") != null && dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getString("SDA_MOD").length() != 0 ){ throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_MOD_FAIL_ALREADY_MOD); }
			
			// 저장된 값(SDA_RQST, SDA_RSLT, SDA_DATA)과 입력값을 비교해
			// 결과를 CHK_RLT 테이블의 IS_CHANGED 컬럼으로 리턴한다.
			boolean changed = ParameterManager.IsInOutParaChanged
			(
					dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_RQST"), 
					dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_RSLT"), 
					dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_DATA"), 
					
					dsIn.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_RQST"), 
					dsIn.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_RSLT"), 
					dsIn.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_DATA")
			);
			
			DataSet dsOut = new DataSet();
			dsOut.addTable("CHK_RLT");
			dsOut.getTable("CHK_RLT").addColumn("IS_CHANGED");
			// The result is a single row whose IS_CHANGED is "T" or "F".
			dsOut.getTable("CHK_RLT").addRow().setString("IS_CHANGED", changed ? "T" : "F");

			return dsOut;
			
		} finally{
			if(conn != null)
				conn.close();
		}
	} 
	
	
	/**
	 * Method ID를 기반으로 모든 정보를 읽어와 수정본으로 복사 및 수정한다.
	 * 입력 : SC
	 * SYS_DM_ACT(1), SYS_DM_CMD
	 * 
	 * 출력 : SC
	 */
	public DataSet DAMet_Modify(String userId, DataSet dsIn) throws Exception {
		Connection conn = null;
		try {
			// Input Parameter Table & Row 입력값 검사
			InputParameterChecker.ChkInParameterTblNRow(dsIn, "SYS_DM_ACT");
			InputParameterChecker.ChkInParameterTbl(dsIn, "SYS_DM_CMD");
			
			conn = repositoryUtil.getConnection();
			// With auto-commit off, the SDA_MOD mark on the original, the copy row and its
			// commands are committed together or rolled back together.
			conn.setAutoCommit(false);
			
			String methodID = dsIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID");

			checkNotLocked(conn, methodID);
			
		    // The stamp check runs only when SDA_UPCHK is exactly "T". This comparison is
		    // case-sensitive, unlike the status checks.
		    if ("T".equals(dsIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_UPCHK"))) {
		        checkNotUpdated(methodID, dsIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_STMP"));
		    }
			
			checkActionOwnership(conn, userId, methodID);
			
			DataSet dsDMSEL = new DataSet();
			this.loadActionRow(conn, methodID, dsDMSEL);
			
			//dsDMSEL.SDA_STAT 값이 'A'가 아니면 에러리턴.
			if( dsDMSEL.getTable("SYS_DM_ACT").getRowCount() == 0 ){
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}
			if( !"A".equalsIgnoreCase(dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_STAT")) ){
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_MOD_FAIL_STAT); 
			}
			// A copy is refused while SDA_MOD holds any non-blank value, because the original
			// already points to an open copy. Only one modification copy can exist per original.
			if( dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_MOD").trim().length() != 0 ){
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_MOD_FAIL_ALREADY_MOD);
			}
			// 수정본 ID는 원본 ID 뒤에 '_MOD0123456789MOD_' 를 붙여 만든다.
			String methodIDMOD = methodID + "_MOD0123456789MOD_";
			
			String methodID2MOD = dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID2") + "_MOD0123456789MOD_";
			
			//원본데이터에 수정본 ID를 기록하고 갱신한다.
			Timestamp ts = new Timestamp(System.currentTimeMillis());

			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_MOD", methodIDMOD);
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDA_STMP", ts);
			
			updateAction(conn, dsDMSEL);
			
			//원본 데이터를 입력값으로 채워 수정본 ID로 추가한다.
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_ID", methodIDMOD);
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_ID2", methodID2MOD);
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_DATA", dsIn.getTable("SYS_DM_ACT").getRow(0).getObject("SDA_DATA"));
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_RQST", dsIn.getTable("SYS_DM_ACT").getRow(0).getObject("SDA_RQST"));
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_TRGT", dsIn.getTable("SYS_DM_ACT").getRow(0).getObject("SDA_TRGT"));
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_RSLT", dsIn.getTable("SYS_DM_ACT").getRow(0).getObject("SDA_RSLT"));
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_TYPE", dsIn.getTable("SYS_DM_ACT").getRow(0).getObject("SDA_TYPE"));
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_NAME", dsIn.getTable("SYS_DM_ACT").getRow(0).getObject("SDA_NAME"));
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_DESC", dsIn.getTable("SYS_DM_ACT").getRow(0).getObject("SDA_DESC"));
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDE_ID", dsIn.getTable("SYS_DM_ACT").getRow(0).getObject("SDE_ID"));
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_DEBUG", dsIn.getTable("SYS_DM_ACT").getRow(0).getObject("SDA_DEBUG"));
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_FLAG", dsIn.getTable("SYS_DM_ACT").getRow(0).getObject("SDA_FLAG"));
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_STAT", "M"); //수정중이므로.
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setString("SU_ID", dsIn.getTable("SYS_DM_ACT").getRow(0).getString("SU_ID"));

			
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDA_STMP", ts);
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDA_STCH", ts);
			// Clearing SDA_UTST makes the copy count as untested. When the test policy applies,
			// apply is refused until a test stamp exists that is not earlier than SDA_STMP.
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_UTST", null);		//수정시 초기화.
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_ITST", null);		//수정시 초기화.
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_MOD", null);
			//수정본의 SDA_SRC에 원본 ID 기록.
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_SRC", dsIn.getTable("SYS_DM_ACT").getRow(0).getObject("SDA_ID"));
			
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_MIG", null);
		     // property 반영
            dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_PROP", dsIn.getTable("SYS_DM_ACT").getRow(0).getObject("SDA_PROP"));
            
			// 입력된 command들을 수정본 ID로 설정한다.
			DataRow[] rows = dsIn.getTable("SYS_DM_CMD").getRowArray();
			
			// The command rows in dsIn are rewritten in place, so the caller's input data set ends
			// up carrying the copy ID.
			for(DataRow r : rows ) {
				r.setString("SDA_ID", methodIDMOD);
			}
			insertAction(conn, dsDMSEL);
			insertCommands(conn, dsIn);
			
			DataSet dsOut = new DataSet();
			// The copy is read back before the commit, so the result reflects this transaction's
			// writes.
			this.selectActions(conn, dsOut, null, 22, 1111, methodIDMOD, userId);
			
			conn.commit();
			
			return dsOut;
		} catch(Exception e) {
			if(conn != null){
				// Rollback undoes every write made since auto-commit was turned off. The exception
				// is then rethrown unchanged.
				conn.rollback();
			}
			throw e;
		} finally {
			if(conn != null){
				conn.close();
			}
		}
	}
	
	/**
	 * 수정본으로 수정한 데이터와 원본 데이터의 입출력 매개변수를 비교하여 변경되었는지의 여부를 결과값으로 설정한다.
	 * 
	 * 입력 : SC
	 * SYS_DM_ACT(1)
	 * 
	 * 출력 : SC
	 * CHK_RLT.IS_CHANGED(1)
	 */
	public DataSet DAMet_ApplyModificationChkInOutParaChg(String userID, DataSet dsIn) throws Exception {
		Connection conn = null;
		
		try {
			// Input Parameter 입력값 검사
			InputParameterChecker.ChkInParameterTblNRow(dsIn, "SYS_DM_ACT");

			conn = repositoryUtil.getConnection();

			String methodID = dsIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID");
			checkNotLocked(conn, methodID);
			checkActionOwnership(conn, userID, methodID);
			
			// methodID를 기반으로 Method 상태를 조회 한다. 없으면 Exception을 발생시킨다. 
			//		1) Method 의 상태가 M 이 아닌 경우 (SDA_STAT => 수정중)
			//		2) Test 정책이 적용될 때 Test 를 통과하지 않은 경우
			//		   (Method 의 수정 시각이 Method Test 시각보다 이후이면 Exception)
			// 원본과 수정본의 입출력매개변수 변경여부를 결과값으로 반환한다.
			boolean testRequired = new SysManager(this.userId).Policy_TestMan();

			DataSet dsDMSEL = new DataSet();
			this.loadAction(conn, methodID, dsDMSEL);
			if( dsDMSEL.getTable("SYS_DM_ACT").getRowCount() == 0 ) throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			// Only a modification copy, which is in status 'M', can be compared against its
			// original.
			if( !"M".equalsIgnoreCase(dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getString("SDA_STAT")) ){ throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEL_FAIL_STAT); }
			if( testRequired ){
				if( dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getObject("SDA_UTST") == null ){ throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_APPL_MOD_FAIL_NTESTED); }
				// A copy edited after its last test has SDA_STMP later than SDA_UTST and is
				// treated as untested.
				if( ((Timestamp)dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getObject("SDA_STMP")).compareTo((Timestamp)dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getObject("SDA_UTST")) > 0 ){ throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_APPL_MOD_FAIL_NTESTED); }
			}
			
			// 원본(SDA_SRC)을 읽어 수정본과 비교한다.
			DataSet dsDMSEL2 = new DataSet();
			// The original is found through SDA_SRC, which DAMet_Modify set to the original ID.
			this.loadAction(conn, dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getString("SDA_SRC"), dsDMSEL2);
			
			boolean isChanged = ParameterManager.IsInOutParaChanged(
					dsDMSEL2.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_RQST"), 
					dsDMSEL2.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_RSLT"), 
					dsDMSEL2.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_DATA"),
					dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_RQST"), 
					dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_RSLT"), 
					dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_DATA")
					);
			
			DataSet dsOut = new DataSet();
			dsOut.addTable("CHK_RLT");
			dsOut.getTable("CHK_RLT").addColumn("IS_CHANGED");
			dsOut.getTable("CHK_RLT").addRow().setString("IS_CHANGED", isChanged ? "T" : "F");
			return dsOut;
		} finally{
			if(conn != null)
				conn.close();
		}
	} 

	/**
	 * 수정본으로 수정한 데이터와 원본 데이터의 입출력 매개변수를 비교하여 변경되었다면 해당 Method를 사용하는 대상에 변경 표시를 한다.
	 * 수정본의 정보를 원본 ID로 복구하여 저장한다.
	 * 함수ID는 수정본의 SDA_SRC에 기록된 원본의 ID를 사용한다.
	 * 원본의 Method Test 정보가 있을 경우 이를 다시 추가한다. 
	 * 
	 * 원본 Method 와 수정본의 정보를 삭제한다.
	 * 복구된 원본 Method 의 정보를 추가한다.
	 * 해당 Method 에 대한 변경사항을 파일로 기록한다.
	 * 
	 * 입력 : SC
	 * SYS_DM_ACT(1), CM
	 * 
	 * 출력 : SC
	 */
	public DataSet DAMet_ApplyModification(String userID, DataSet dsIn) throws Exception {
		Connection conn = null;
		
		try {
			// Input Parameter 입력값 검사
			InputParameterChecker.ChkInParameterTblNRow(dsIn, "SYS_DM_ACT");
			conn = repositoryUtil.getConnection();
			conn.setAutoCommit(false);
			String changedMethodID = dsIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID");
			checkNotLocked(conn, changedMethodID);
			checkActionOwnership(conn, userID, changedMethodID);
			
			boolean testRequired = new SysManager(this.userId).Policy_TestMan();

			DataSet dsDMSEL = new DataSet();
			this.loadAction(conn, changedMethodID, dsDMSEL);
			
			if(dsDMSEL.getTable("SYS_DM_ACT").getRowCount() == 0){throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);}
			if( !"M".equalsIgnoreCase(dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getString("SDA_STAT")) ){throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEL_FAIL_STAT);}
			// A copy whose SDA_MIG is "Y" (case-insensitive) cannot be applied. DAMet_Modify
			// creates copies with SDA_MIG set to null.
			if( "Y".equalsIgnoreCase(dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_MIG")) ){throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DA_SCHEMA_CHANGED); }
			if( testRequired ){
				if( dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getObject("SDA_UTST") == null ){throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_APPL_MOD_FAIL_NTESTED); }
				// Unlike the same check at 231, a copy edited after its last test here fails with
				// ERR_METH_ACTIVATE_FAIL_TEST.
				if( ((Timestamp)dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getObject("SDA_STMP")).compareTo((Timestamp)dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getObject("SDA_UTST")) > 0 ){ throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_ACTIVATE_FAIL_TEST); }
			}
			
			DataSet dsDMSEL2 = new DataSet();
			this.loadAction(conn, dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getString("SDA_SRC"), dsDMSEL2);
			
			boolean isChanged = ParameterManager.IsInOutParaChanged(
					dsDMSEL2.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_RQST"), 
					dsDMSEL2.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_RSLT"), 
					dsDMSEL2.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_DATA"),
					dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_RQST"), 
					dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_RSLT"), 
					dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_DATA")
			);
			// Callers are loaded and marked only when the request, result or data parameters
			// differ between the original and the copy.
			if(isChanged) {
				DataSet dsSBOBJS = new DataSet();
				this.loadMethodActions(conn, dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getString("SDA_SRC"), dsSBOBJS);
			
				BRManager brman = new BRManager(this.userId);
				brman.BRMet_MarkChangeOccurSymbol(conn, dsSBOBJS);
			}
			//원본ID 추출
			String orginalMethodID = dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getString("SDA_SRC");
			
			//test 정보 추출.
			DataSet dsDMTEST = new DataSet();
			// Test rows of the original are gathered before the delete at 324, so they can be
			// inserted again under the same ID at 354.
			this.mergeTestRows(conn, orginalMethodID, dsDMTEST);
			
			//삭제
			this.deleteActionById(conn, orginalMethodID);
			this.deleteActionById(conn, changedMethodID);

			//recovery
			String ORG_MOD_ID = dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID2");
			String STRCHK = "_MOD0123456789MOD_";
			// The suffix contains no regex metacharacters, so replaceAll removes it literally.
			// "ABC_MOD0123456789MOD_" becomes "ABC". Every occurrence is removed, not only the
			// trailing one.
			String mod_removed_id = ORG_MOD_ID.replaceAll(STRCHK, "");
			String lock = dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getString("SDA_LOCK");
			
			Timestamp ts = new Timestamp(System.currentTimeMillis());
			
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_ID", orginalMethodID);
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_ID2", mod_removed_id);
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_STAT", "A");
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDA_STMP", ts);
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDA_STCH", ts);
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_ITST", null);
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_MOD", null);
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_SRC", null);
			// The lock value read from the copy at 331 is written onto the restored row.
			dsDMSEL.getTable("SYS_DM_ACT").getRow(0).setString("SDA_LOCK", lock);
			
			// The copy's command rows are repointed to the original ID before being inserted with
			// the action row.
			DataRow[] cmdRows = dsDMSEL.getTable("SYS_DM_CMD").getRowArray();
			
			for (DataRow cmdRow : cmdRows) {
				cmdRow.setObject("SDA_ID", orginalMethodID);
			}
			
			insertAll(conn, dsDMSEL);
			
			if (dsDMTEST.getTable("SYS_DM_TEST").getRowCount() > 0) {
				this.insertTests(conn, dsDMTEST);
			}
			
			// This requires dsIn to carry a CM table with at least one row. The input check at 278
			// covers only SYS_DM_ACT.
			dsDMSEL.addTable(dsIn.getTable("CM").copy());
			dsDMSEL.getTable("CM").addColumn("CM_HIST", 103);
			dsDMSEL.getTable("CM").getRow(0).setTimestamp("CM_HIST", ts);
			updateTag(conn, dsDMSEL);
			
			FileUtil.createHistory(dsDMSEL, "DA");
			
			DataSet dsOut = new DataSet();
			// The result is read inside the open transaction, so it already shows the restored row
			// before the commit.
			selectActions(conn, dsOut, null, 22, 1111, orginalMethodID, userID);
			
			conn.commit();
			
			return dsOut;
		} catch(Exception e) {
			if(conn != null){
				conn.rollback();
			}
			throw e;
		} finally {
			if(conn != null){
				conn.close();
			}
		}
	}

	/**
	 * 수정본을 삭제하고 원본의 수정 표시를 제거한다.
	 * 
	 * 입력 : SC
	 * SYS_DM_ACT(1)
	 * 
	 * 출력 : SC
	 */
	public DataSet DAMet_CancelModification(String userID, DataSet dsIn) throws Exception {
		Connection conn = null;
		
		try {
			// Input Parameter 입력값 검사
			InputParameterChecker.ChkInParameterTblNRow(dsIn, "SYS_DM_ACT");
			
			conn = repositoryUtil.getConnection();
			conn.setAutoCommit(false);
			String changedMethodID = dsIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID");
			checkNotLocked(conn, changedMethodID);
			checkActionOwnership(conn, userID, changedMethodID);

			DataSet dsDMSEL = new DataSet();
			this.loadActionRow(conn, changedMethodID, dsDMSEL);
			
			if(dsDMSEL.getTable("SYS_DM_ACT").getRowCount() == 0){throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);}
			//dsDMSEL.SDA_STAT 값이 'M'가 아니면 에러리턴.
			if( !("M".equalsIgnoreCase(dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getString("SDA_STAT")))){
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEL_FAIL_STAT);
			}
			String orginalMethodID = dsDMSEL.getTable("SYS_DM_ACT").getRow(0).getString("SDA_SRC");
			
			//원본 정보 추출.
			DataSet dsDMTEST = new DataSet();
			// The original is reloaded so that only its SDA_MOD mark is cleared. That clearing
			// lets DAMet_Modify accept it again.
			this.loadActionRow(conn, orginalMethodID, dsDMTEST);
			
			//수정본 삭제
			this.deleteActionById(conn, changedMethodID);

			//recovery
			dsDMTEST.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_MOD",null);

			this.updateAction(conn, dsDMTEST);

			DataSet dsOut = new DataSet();
			selectActions(conn, dsOut, null, 22, 1111, orginalMethodID, userID);
			
			conn.commit();
			
			return dsOut;
		} catch(Exception e) {
			if(conn != null){
				conn.rollback();
			}
			throw e;
		} finally {
			if(conn != null){
				conn.close();
			}
		}
	} 

	/**
	 * 해당 함수를 사용하는 대상을 얻는다.
	 * 
	 * 입력 : 
	 * SYS_DM_ACT(1)
	 */
	public DataSet DAMet_SelCaller(DataSet dsIn) throws Exception {
		Connection conn = null;
		
		try {
			// Input Parameter 입력값 검사
			InputParameterChecker.ChkInParameterTblNRow(dsIn, "SYS_DM_ACT");
			
			conn = repositoryUtil.getConnection();
			// Read-uncommitted isolation lets this lookup see callers written by transactions that
			// have not committed yet.
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			
			String methodID = dsIn.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID");
			
			DataSet dsSDMSEL = new DataSet();
			loadMethodActions(conn, methodID, dsSDMSEL);
			
			return dsSDMSEL;
		} finally {
			if(conn != null)
				conn.close();
		}
	}



    /**
     * Loads the BR-layer actions whose DATA command method equals sbaId and merges them into outDS
     * as table SYS_BM_ACT. Nothing is committed here, and the caller owns conn.
     */
    private void loadMethodActions(Connection conn, String sbaId, DataSet outDS) throws Exception
    {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        
        try {
        	StringBuilder sb = new StringBuilder();
        	sb.append("SELECT 'BR' AS LAYER                      ");
        	sb.append("     , A.SBG_NAME                         ");
        	sb.append("     , B.SBO_ID                           ");
        	sb.append("     , B.SBO_ID2                          ");
        	sb.append("     , C.SBA_ID                           ");
        	sb.append("     , C.SBA_ID2                          ");
        	sb.append("     , C.SBA_NAME                         ");
        	sb.append("     , C.SBA_STAT                         ");
        	sb.append("     , C.SBA_SVC                          ");
        	sb.append("     , D.SBC_MTHD                         ");
        	sb.append("     , D.SBC_NUM                          ");
        	sb.append("     , C.SU_ID                            ");
        	sb.append("  FROM SYS_BM_GRP A                       ");
        	sb.append("       INNER JOIN SYS_BM_OBJ B            ");
        	sb.append("               ON B.SBG_NAME = A.SBG_NAME ");
        	sb.append("       INNER JOIN SYS_BM_ACT C            ");
        	sb.append("               ON C.SBO_ID = B.SBO_ID     ");
        	// The first branch takes only base actions: status C or A, with no SBA_MOD set.
        	sb.append("              AND C.SBA_STAT IN ('C', 'A') ");
        	sb.append("              AND C.SBA_MOD IS NULL       ");
        	sb.append("       INNER JOIN SYS_BM_CMD D            ");
        	sb.append("               ON D.SBA_ID = C.SBA_ID     ");
        	sb.append("              AND D.SBC_TYPE = 'DATA'     ");
        	sb.append("              AND D.SBC_MTHD = ?          ");
        	sb.append(" UNION ALL                                ");
        	// The second branch takes M-status actions, but reports SBA_ID2 from the action named
        	// in C.SBA_SRC (alias E). An M row therefore sorts and displays under its source's
        	// ID2.
        	sb.append("SELECT 'BR' AS LAYER                      ");
        	sb.append("     , A.SBG_NAME                         ");
        	sb.append("     , B.SBO_ID                           ");
        	sb.append("     , B.SBO_ID2                          ");
        	sb.append("     , C.SBA_ID                           ");
        	sb.append("     , E.SBA_ID2                          ");
        	sb.append("     , C.SBA_NAME                         ");
        	sb.append("     , C.SBA_STAT                         ");
        	sb.append("     , C.SBA_SVC                          ");
        	sb.append("     , D.SBC_MTHD                         ");
        	sb.append("     , D.SBC_NUM                          ");
        	sb.append("     , C.SU_ID                            ");
        	sb.append("  FROM SYS_BM_GRP A                       ");
        	sb.append("       INNER JOIN SYS_BM_OBJ B            ");
        	sb.append("               ON B.SBG_NAME = A.SBG_NAME ");
        	sb.append("       INNER JOIN SYS_BM_ACT C            ");
        	sb.append("               ON C.SBO_ID = B.SBO_ID     ");
        	sb.append("              AND C.SBA_STAT = 'M'        ");
        	sb.append("       INNER JOIN SYS_BM_ACT E            ");
        	sb.append("               ON E.SBA_ID = C.SBA_SRC    ");
        	sb.append("       INNER JOIN SYS_BM_CMD D            ");
        	sb.append("               ON D.SBA_ID = C.SBA_ID     ");
        	sb.append("              AND D.SBC_TYPE = 'DATA'     ");
        	sb.append("              AND D.SBC_MTHD = ?          ");
        	// Positional sort on LAYER, SBG_NAME, SBO_ID2 and SBA_ID2. Renumber these if the
        	// select list changes.
        	sb.append(" ORDER BY 1, 2, 4, 6                      ");
        	pstmt = conn.prepareStatement(sb.toString());
        	pstmt.clearParameters();
            
        	// Each UNION branch has its own placeholder, so the same value is bound twice. An
        	// added placeholder shifts these indexes.
        	pstmt.setString(1, sbaId);
            pstmt.setString(2, sbaId);
            rs = pstmt.executeQuery();
        	outDS.merge(ResultSetReader.toDataTable("SYS_BM_ACT", rs));
        }
        finally {
            if (rs != null)
                rs.close();
            if (pstmt != null)
                pstmt.close();
        }
    }

    /**
     * Copies one data-model action and its commands and tests under a new ID into component
     * SDE_ID, in one transaction. Returns the new action as re-read before commit.
     */
    public DataSet DAMet_Copy(String suid, DataSet inDS) throws Exception
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String sql = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(inDS, "SYS_DM_ACT");
            
            // 1. getConnection
            conn = repositoryUtil.getConnection();
            // Auto-commit is off, so the action, command and test inserts commit together or are
            // all rolled back in the catch blocks.
            conn.setAutoCommit(false);

            // 2.컴포넌트 소유권 검사
            String newSdeId = inDS.getTable("SYS_DM_ACT").getRow(0).getString("SDE_ID");
            // The owner check runs only when the service-ownership policy is off.
            if (!(new SysManager(userId)).Policy_UseServiceOwnerShip()) {
                checkOwner(conn, suid, newSdeId);
            }
            
            // STEP2
            // 사용하고자 하는 ID가 DB에 있는지 검색하고 있으면 에러
            String newSdaId2 = inDS.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID2_NEW");
            // This pre-check does not stop a concurrent insert of the same ID. That case still
            // ends in SQLState 23505, which the catch maps to the same duplicate error.
            checkIdDuplicated(conn, newSdaId2);

            // STEP3
            DataSet baseDS = new DataSet();
            String orgSdaId = inDS.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID");
            loadAction(conn, orgSdaId, baseDS);

            //데이터소스 row 카운트는 0이면 안됨.
            if (baseDS.getTable("SYS_DM_ACT").getRowCount()==0)
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);

            //최신상태는 기초(C,A)상태, 또는 기타 상태 (M이면 여기 못들어옴). 최신 아니면 복사안됨.
            if ("M".equalsIgnoreCase(baseDS.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_STAT")))
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_COPY_FAIL_STAT);

            //최신상태는 기초(C,A)상태, 또는 기타 상태 (M이면 여기 못들어옴). 최신 아니면 복사안됨.
            if (baseDS.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_MOD").length()!=0)
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_COPY_FAIL_STAT);
            
            //최신상태는 기초(C,A)상태, 또는 기타 상태 (M이면 여기 못들어옴). 최신 아니면 복사안됨.
            if (baseDS.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_SRC").length()!=0)
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_COPY_FAIL_STAT);

            //src 컴포넌트 타입 VALUE SET
            sql = "Select * from SYS_DM_ENT where SDE_ID= ?";
            // Assumes the source SDE_ID has a SYS_DM_ENT row. The getRow(0) at the type comparison
            // below relies on it.
            pstmt = conn.prepareStatement(sql);
            pstmt.clearParameters();
            pstmt.setString(1, baseDS.getTable("SYS_DM_ACT").getRow(0).getString("SDE_ID"));
            rs = pstmt.executeQuery();

            DataTable dtSrcCom = ResultSetReader.toDataTable("SRC_COMPONENT", rs);

            rs.close();
            rs = null;

            pstmt.close();
            pstmt = null;

            //Tgt 컴포넌트 타입 VALUE SET
            sql = "Select * from SYS_DM_ENT where SDE_ID= ?";
            pstmt = conn.prepareStatement(sql);
            pstmt.clearParameters();
            pstmt.setString(1, newSdeId);
            rs = pstmt.executeQuery();
            
            DataTable dtTgtCom = ResultSetReader.toDataTable("TGT_COMPONENT", rs);
            
            //신작 아이디로 복사
            String sdATR = makeUniqueName(newSdaId2);
            Timestamp timeStamp = new Timestamp(System.currentTimeMillis());
            baseDS.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_ID", sdATR);
            baseDS.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_ID2", newSdaId2);
            baseDS.getTable("SYS_DM_ACT").getRow(0).setObject("SDE_ID", newSdeId);
            baseDS.getTable("SYS_DM_ACT").getRow(0).setObject("SU_ID", suid);
            baseDS.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_STAT", "C");
            // SDA_ORGN records the action this copy came from, taken from the input rather than
            // the loaded row.
            baseDS.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_ORGN", inDS.getTable("SYS_DM_ACT").getRow(0).getObject("SDA_ID"));
            baseDS.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDA_STMP", timeStamp);
            baseDS.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDA_CRET", timeStamp);
            // Status-change, test, service and lock fields are cleared so the copy starts unlocked
            // and out of service.
            baseDS.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_STCH", null);
            baseDS.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_UTST", null);
            baseDS.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_ITST", null);
            baseDS.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_SVC", "N");
            baseDS.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_LOCK", null);

            //자식들도 바꾸자, 신작 아이디로
            for (int i=0  ;  i<baseDS.getTable("SYS_DM_CMD").getRowCount()   ;  i++) {
                // Commands must point at the new SDA_ID before insertAll. Otherwise they would be
                // inserted against the original action.
                baseDS.getTable("SYS_DM_CMD").getRow(i).setObject("SDA_ID", sdATR);
            }
           
            // Moving from a MNGR component to a NONE component changes every copied command to
            // type H. All other type pairs keep the command types as copied.
            if ("MNGR".equalsIgnoreCase(dtSrcCom.getRow(0).getString("SDE_TYPE2")) && "NONE".equalsIgnoreCase(dtTgtCom.getRow(0).getString("SDE_TYPE2"))) {
                for (DataRow dataRow:baseDS.getTable("SYS_DM_CMD").getRowArray()) {
                    dataRow.setObject("SDC_TYPE", "H");
                }
            }
            
            //baseDS 있는거를 INSERT 한다.
            insertAll(conn, baseDS);
            
            //TEST 정보를 복사해야돼.
            DataSet testDS = new DataSet();
            // Tests are read with the original ID, so this must stay after the row above is
            // rewritten only if it reads from inDS, not baseDS.
            mergeTestRows(conn, inDS.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_ID"), testDS);
            //TEST 가 있으면 넣어.
            if ( testDS.getTable("SYS_DM_TEST").getRowCount() > 0 ) {
                //아이디 변경해서
                for (DataRow dataRow:testDS.getTable("SYS_DM_TEST").getRowArray()) {
                    dataRow.setString("SDA_ID", sdATR);
                }
                //인서트 해.
                insertTests(conn, testDS);
            }
            
            DataSet outDS = new DataSet();
            // The re-read runs before commit on the same connection, so it sees the uncommitted
            // inserts.
            selectActions(conn, outDS, null, 22, 1111, sdATR, suid);
            conn.commit();
            return outDS;
        }
        catch (SQLException sqle) {
            // Rollback comes first so the mapped duplicate error does not leave partial inserts
            // pending.
            if (conn != null)
                conn.rollback();

            // 23505 : unique_violation
            if ("23505".equals(sqle.getSQLState()))
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DUPLICATED);

            throw sqle;
        }
        catch (Exception e) {
            if (conn != null)
                conn.rollback();
            throw e;
        }
        finally {
            if (rs != null)
                rs.close();
            if (pstmt != null)
                pstmt.close();
            if (conn != null)
                conn.close();
        }
    }
    
    /**
     * Same copy as DAMet_Copy, but the target component comes from SDE_ID_NEW. The original action
     * may belong to another user. The copy is owned by suid.
     */
    public DataSet DAMet_CopyAnotherUserMethod(String suid, DataSet inDS) throws Exception
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String sql = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(inDS, "SYS_DM_ACT");
            
            // 1. getConnection
            conn = repositoryUtil.getConnection();
            conn.setAutoCommit(false);

            // 2.컴포넌트 소유권 검사
            String newSdeId = inDS.getTable("SYS_DM_ACT").getRow(0).getString("SDE_ID_NEW");
            if (!(new SysManager(userId)).Policy_UseServiceOwnerShip()) {
                checkOwner(conn, suid, newSdeId);
            }

            // STEP2
            // 사용하고자 하는 ID가 DB에 있는지 검색하고 있으면 에러
            String newSdaId2 = inDS.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID2_NEW");
            checkIdDuplicated(conn, newSdaId2);

            // STEP3
            DataSet baseDS = new DataSet();
            // A missing SDA_ID becomes an empty string. loadAction then finds no row, and the
            // row-count check raises the invalid-ID error.
            String orgSdaId = inDS.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_ID");
            loadAction(conn, orgSdaId, baseDS);

            //데이터소스 row 카운트는 0이면 안됨.
            if (baseDS.getTable("SYS_DM_ACT").getRowCount()==0)
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);

            // 복사가능상태는 기초(C,A)상태, 또는 기타 상태 (M이면 여기 못들어옴).
            if ("M".equalsIgnoreCase(baseDS.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_STAT")))
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_COPY_FAIL_STAT);

            // 복사가능상태는 기초(C,A)상태, 또는 기타 상태 (M이면 여기 못들어옴).
            if (baseDS.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_MOD").length()!=0)
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_COPY_FAIL_STAT);
            
            // 복사가능상태는 기초(C,A)상태, 또는 기타 상태 (M이면 여기 못들어옴).
            if (baseDS.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_SRC").length()!=0)
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_COPY_FAIL_STAT);

            //src 컴포넌트 타입 VALUE SET
            sql = "SELECT * FROM SYS_DM_ENT WHERE SDE_ID = ?";
            pstmt = conn.prepareStatement(sql);
            pstmt.clearParameters();
            pstmt.setString(1, baseDS.getTable("SYS_DM_ACT").getRow(0).getString("SDE_ID"));
            rs = pstmt.executeQuery();

            DataTable dtSrcCom = ResultSetReader.toDataTable("SRC_COMPONENT", rs);

            rs.close();
            rs = null;

            pstmt.close();
            pstmt = null;

            //Tgt 컴포넌트 타입 VALUE SET
            sql = "SELECT * FROM SYS_DM_ENT WHERE SDE_ID = ?";
            pstmt = conn.prepareStatement(sql);
            pstmt.clearParameters();
            pstmt.setString(1, newSdeId);
            rs = pstmt.executeQuery();
            
            DataTable dtTgtCom = ResultSetReader.toDataTable("TGT_COMPONENT", rs);
            rs.close();
            rs = null;

            pstmt.close();
            pstmt = null;
            
            //신작 아이디로 복사
            String sdATR = makeUniqueName(newSdaId2);
            Timestamp timeStamp = new Timestamp(System.currentTimeMillis());
            baseDS.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_ID", sdATR);
            baseDS.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_ID2", newSdaId2);
            // This is the same value as newSdeId, read again from the input row.
            baseDS.getTable("SYS_DM_ACT").getRow(0).setObject("SDE_ID", inDS.getTable("SYS_DM_ACT").getRow(0).getObject("SDE_ID_NEW"));
            baseDS.getTable("SYS_DM_ACT").getRow(0).setObject("SU_ID", suid);
            baseDS.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_STAT", "C");
            baseDS.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_ORGN", inDS.getTable("SYS_DM_ACT").getRow(0).getObject("SDA_ID"));
            baseDS.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDA_STMP", timeStamp);
            baseDS.getTable("SYS_DM_ACT").getRow(0).setTimestamp("SDA_CRET", timeStamp);
            baseDS.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_STCH", null);
            baseDS.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_UTST", null);
            baseDS.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_ITST", null);
            baseDS.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_SVC", "N");
            baseDS.getTable("SYS_DM_ACT").getRow(0).setObject("SDA_LOCK", null);

            //자식들도 바꾸자, 신작 아이디로
            for (int i=0  ;  i<baseDS.getTable("SYS_DM_CMD").getRowCount()   ;  i++) {
                baseDS.getTable("SYS_DM_CMD").getRow(i).setObject("SDA_ID", sdATR);
            }
           
            if ("MNGR".equalsIgnoreCase(dtSrcCom.getRow(0).getString("SDE_TYPE2")) && "NONE".equalsIgnoreCase(dtTgtCom.getRow(0).getString("SDE_TYPE2"))) {
                for (DataRow dataRow:baseDS.getTable("SYS_DM_CMD").getRowArray()) {
                    dataRow.setObject("SDC_TYPE", "H");
                }
            }
            
            //baseDS 있는거를 INSERT 한다.
            insertAll(conn, baseDS);
            
            //TEST 정보를 복사해야돼.
            DataSet testDS = new DataSet();
            // Tests are looked up by the original ID held in orgSdaId before the rewrite.
            mergeTestRows(conn, orgSdaId, testDS);

            //TEST 가 있으면 넣어.
            if ( testDS.getTable("SYS_DM_TEST").getRowCount() > 0 ) {
                //아이디 변경해서
                for (DataRow dataRow:testDS.getTable("SYS_DM_TEST").getRowArray()) {
                    dataRow.setString("SDA_ID", sdATR);
                }
                //인서트 해.
                insertTests(conn, testDS);
            }
            
            DataSet outDS = new DataSet();
            selectActions(conn, outDS, null, 22, 1111, sdATR, suid);
            conn.commit();
            return outDS;
        }
        catch (SQLException sqle) {
            if (conn != null)
                conn.rollback();

            // 23505 : unique_violation
            if ("23505".equals(sqle.getSQLState()))
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DUPLICATED);

            throw sqle;
        }
        catch (Exception e) {
            if (conn != null)
                conn.rollback();
            throw e;
        }
        finally {
            if (rs != null)
                rs.close();
            if (pstmt != null)
                pstmt.close();
            if (conn != null)
                conn.close();
        }
    }
    
    /**
     * Takes over an existing action in place, with no copy. The row is moved to component
     * SDE_ID_NEW and its SU_ID is reassigned. Commands keep their SDA_ID.
     */
    public DataSet DAMet_GetAnotherUserMethod(String suid, DataSet inDS) throws Exception
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String sql = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(inDS, "SYS_DM_ACT");
            
            // 1. getConnection
            conn = repositoryUtil.getConnection();
            conn.setAutoCommit(false);

            // Step1 : 메소드 확보 가능한지 판별

            // lock체크
            String sdaId = inDS.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID");
            // Lock and check-out checks run before any read or update. A locked action, or one
            // checked out by another user, fails without changes.
            checkNotLocked(conn, sdaId);

            // 2.컴포넌트 소유권 검사
            String newSdeId = inDS.getTable("SYS_DM_ACT").getRow(0).getString("SDE_ID_NEW");
            SysManager dmSysManager = new SysManager(userId);
            // The SysManager is kept because the user lookup below also needs it.
            if (!dmSysManager.Policy_UseServiceOwnerShip()) {
                checkOwner(conn, suid, newSdeId);
            }

            // 사용중인 상태인지 체크
            assertNotCheckedOutByOther(conn, sdaId, suid);	 

            //나의 상태정보 습득
            DataSet baseDS = new DataSet();
            loadAction(conn, sdaId, baseDS);
            //데이터소스 row 카운트는 0이면 안됨.
            if (baseDS.getTable("SYS_DM_ACT").getRowCount()==0)
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);

            // 복사가능상태는 기초(C,A)상태, 또는 기타 상태 (M이면 여기 못들어옴).
            if ("M".equalsIgnoreCase(baseDS.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_STAT")))
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_COPY_FAIL_STAT);

            // 복사가능상태는 기초(C,A)상태, 또는 기타 상태 (M이면 여기 못들어옴).
            if (baseDS.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_MOD").length()!=0)
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_COPY_FAIL_STAT);
            
            // 복사가능상태는 기초(C,A)상태, 또는 기타 상태 (M이면 여기 못들어옴).
            if (baseDS.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_SRC").length()!=0)
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_COPY_FAIL_STAT);

            //기존 컴포넌트 타입 VALUE SET
            sql = "SELECT * FROM SYS_DM_ENT WHERE SDE_ID= ?";
            pstmt = conn.prepareStatement(sql);
            pstmt.clearParameters();
            pstmt.setString(1, baseDS.getTable("SYS_DM_ACT").getRow(0).getString("SDE_ID"));
            rs = pstmt.executeQuery();

            DataTable dtSrcCom = ResultSetReader.toDataTable("SRC_COMPONENT", rs);

            rs.close();
            rs = null;

            pstmt.close();
            pstmt = null;

            //신 컴포넌트 타입 VALUE SET
            sql = "SELECT * FROM SYS_DM_ENT WHERE SDE_ID= ?";
            pstmt = conn.prepareStatement(sql);
            pstmt.clearParameters();
            pstmt.setString(1, newSdeId);
            rs = pstmt.executeQuery();
            
            DataTable dtTgtCom = ResultSetReader.toDataTable("TGT_COMPONENT", rs);
            rs.close();
            rs = null;

            pstmt.close();
            pstmt = null;
            
            //원 사용자 ID 조회
            Object newXML = null;
            String orgUid = "";
            // The owner written to the action comes from the database user lookup of the input
            // SU_ID. Neither the caller's suid nor the raw input is written.
            DataSet dbUser = dmSysManager.User_SelDbUserId(conn, inDS.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SU_ID"));
            
            //수신에서 읽어온 id 존재해야돼.
            String orgSUID = dbUser.getTable("SYS_USER").getRow(0).getString("SU_ID");
            
            //2.의 컴포넌트 ID 로 수정해주는 부분
            sql = "UPDATE SYS_DM_ACT SET SU_ID = ?, SDE_ID = ? WHERE SDA_ID = ? ";
            pstmt = conn.prepareStatement(sql);
            pstmt.clearParameters();
            pstmt.setString(1, orgSUID);
            pstmt.setString(2, newSdeId);
            pstmt.setString(3, sdaId);
            // The update is keyed by SDA_ID only. The row count is not checked, since loadAction
            // has already proved the row exists.
            pstmt.executeUpdate();
            pstmt.close();
            pstmt = null;
            
            //2.SYS_DM_CMD 업데이트 쿼리문
            if ("MNGR".equalsIgnoreCase(dtSrcCom.getRow(0).getString("SDE_TYPE2")) && "NONE".equalsIgnoreCase(dtTgtCom.getRow(0).getString("SDE_TYPE2"))) {
                sql = "UPDATE SYS_DM_CMD SET SDC_TYPE = ? WHERE SDA_ID = ? ";
                pstmt = conn.prepareStatement(sql);
                pstmt.clearParameters();
                pstmt.setString(1, "H");
                pstmt.setString(2, sdaId);
                pstmt.executeUpdate();
                pstmt.close();
                pstmt = null;
            }

            //STEP4 : 변경된 정보 다시읽기.
            DataSet outDS = new DataSet();
            // The re-read uses orgSUID, the new owner, so the result matches the updated row
            // before commit.
            selectActions(conn, outDS, null, 22, 1111, sdaId, orgSUID);
            conn.commit();
            return outDS;
        }
        catch (SQLException sqle) {
            if (conn != null)
                conn.rollback();

            // 23505 : unique_violation
            if ("23505".equals(sqle.getSQLState()))
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DUPLICATED);

            throw sqle;
        }
        catch (Exception e) {
            if (conn != null)
                conn.rollback();
            throw e;
        }
        finally {
            if (rs != null)
                rs.close();
            if (pstmt != null)
                pstmt.close();
            if (conn != null)
                conn.close();
        }
    }
/**
 * Moves actions between components and lists actions for the modeling repository; each query
 * method closes only the statement and result set it opens.
 */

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
/**
 * Read-only queries over the group (SYS_DM_GRP), component (SYS_DM_ENT) and service (SYS_DM_ACT)
 * tables. Each method merges one named table into the caller's DataSet and leaves the connection
 * open.
 */


    /**
     * Used only to build the SysManager in DA_GetComponent.
     */

	// 그룹/컴포넌트별 서비스 목록 조회
    public void DA_SelMainInfoAllForInfoWindow(Connection conn, DataSet resultDataSet, String tabTableNM, String grpId, String compId, String hostnm, String suId, boolean bCheckOn) throws Exception {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // A null or empty table name falls back to SYS_METH_INFO, the name the other lookups
            // always use.
            if(tabTableNM == null || tabTableNM.length() == 0) {
                tabTableNM = "SYS_METH_INFO";
            }
            StringBuilder sbQuery = new StringBuilder();
            sbQuery.append("SELECT 'DA'        AS LAYER                                                                ");
            sbQuery.append("     , A.SDG_NAME  AS GRP_NAME                                                             ");
            sbQuery.append("     , B.SDE_ID    AS COM_ID                                                               ");
            sbQuery.append("     , B.SDE_ID2   AS COM_ID2                                                              ");
            sbQuery.append("     , B.SDE_NAME  AS COM_NAME                                                             ");
            sbQuery.append("     , B.SDE_DESC  AS COM_DESC                                                             ");
            sbQuery.append("     , B.SDE_TYPE2 AS COM_TYPE2                                                            ");
            // For status 'M', SDA_SRC and SDA_ID swap places: ID shows SDA_SRC and SRC shows
            // SDA_ID. The other statuses return both unchanged.
            sbQuery.append("     , CASE WHEN C.SDA_STAT = 'M' THEN C.SDA_SRC                                           ");
            sbQuery.append("            ELSE C.SDA_ID                                                                  ");
            sbQuery.append("        END        AS ID                                                                   ");
            // For status 'M' the last 18 characters of SDA_ID2 are dropped, so a 30-character
            // SDA_ID2 comes back as its first 12; a value shorter than 18 characters gives a
            // negative SUBSTR length.
            sbQuery.append("     , CASE WHEN C.SDA_STAT = 'M' THEN SUBSTR(C.SDA_ID2, 1, LENGTH(C.SDA_ID2) - 18)        ");
            sbQuery.append("            ELSE C.SDA_ID2                                                                 ");
            sbQuery.append("        END        AS ID2                                                                  ");
            sbQuery.append("     , C.SDA_NAME  AS NAME                                                                 ");
            sbQuery.append("     , C.SDA_DESC  AS DESCR                                                                ");
            sbQuery.append("     , C.SDA_STAT  AS STAT                                                                 ");
            sbQuery.append("     , C.SDA_STMP  AS STMP                                                                 ");
            sbQuery.append("     , C.SDA_UTST  AS UTST                                                                 ");
            sbQuery.append("     , C.SDA_STCH  AS STCH                                                                 ");
            sbQuery.append("     , C.SDA_CRET  AS CRET                                                                 ");
            sbQuery.append("     , C.SDA_MIG   AS MIG                                                                  ");
            sbQuery.append("     , C.SDA_SVC   AS SVC                                                                  ");
            sbQuery.append("     , CASE WHEN C.SDA_STAT = 'M' THEN C.SDA_ID                                            ");
            sbQuery.append("            ELSE C.SDA_SRC                                                                 ");
            sbQuery.append("        END        AS SRC                                                                  ");
            sbQuery.append("     , B.SU_ID     AS COM_SU_ID                                                            ");
            sbQuery.append("     , C.SU_ID     AS SU_ID                                                                ");
            sbQuery.append("     , C.SDA_LOCK  AS LOCK                                                                 ");
            sbQuery.append("  FROM SYS_DM_GRP A                                                                        ");
            // The filters test only for null. An empty string still adds its placeholder and
            // matches the column against ''.
            if(grpId == null && compId == null && hostnm == null) {
                sbQuery.append("       LEFT OUTER JOIN SYS_DM_ENT B                                                     ");
            } else{
                sbQuery.append("       INNER JOIN SYS_DM_ENT B                                                          ");
            }
            sbQuery.append("               ON B.SDG_NAME = A.SDG_NAME                                                ");
            if(compId != null){
                sbQuery.append("              AND B.SDE_ID = ?                                                         ");
            }
            sbQuery.append("       INNER JOIN SYS_DM_ACT C                                                            ");
            sbQuery.append("               ON C.SDE_ID = B.SDE_ID                                                     ");
            if(suId != null) {
                sbQuery.append("              AND C.SU_ID = ?                                                           ");
            }
            if(hostnm != null) {
                sbQuery.append("              AND C.SDA_ID = ?                                                          ");
            }
            if(bCheckOn){
                sbQuery.append("              AND C.SDA_SVC = 'Y'                                                       ");
            }
            // No WHERE has been written yet, so this line and the lock test below join the ON
            // clause of C. A WHERE appended later still follows it correctly.
            sbQuery.append("              AND C.SDA_MOD IS NULL                                                         ");
            // A row is dropped only when it is locked 'P' and also has SDA_SVC 'N'. In SQL, a 'P'
            // lock with a null SDA_SVC makes the test unknown, so that row is dropped too.
            sbQuery.append("   AND (C.SDA_LOCK IS NULL OR NOT (C.SDA_LOCK = 'P' AND C.SDA_SVC = 'N'))                   ");
            if(grpId != null){
                sbQuery.append(" WHERE A.SDG_NAME = ?                                                                   ");
            }
            stmt = conn.prepareStatement(sbQuery.toString());
            stmt.clearParameters();
            // 파라미터는 쿼리의 ? 순서대로 바인딩
            int index = 0;
            if(compId != null){
                index++;
                stmt.setString(index, compId);
            }
            if(suId != null){
                index++;
                stmt.setString (index, suId);
            }
            if(hostnm != null){
                index++;
                stmt.setString (index, hostnm);
            }
            if(grpId != null){
                index++;
                stmt.setString (index, grpId);
            }
            rs = stmt.executeQuery ();
            // Each call merges another table under this name into the caller's DataSet. The
            // statement and result set are closed in finally even when the query throws.
            resultDataSet.merge(ResultSetReader.read(tabTableNM, rs));
        } finally {
            if(rs != null) {
                rs.close();
            }
            if(stmt != null) {
                stmt.close();
            }
        }
    }
	
	// 서비스 아이디로 서비스 정보 조회
    public void DA_SelMainInfoBySvcId(Connection conn, DataSet resultDataSet, String svcId) throws Exception {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            StringBuilder sbQuery = new StringBuilder();
            sbQuery.append(" SELECT CASE WHEN C.SDA_STAT = 'M' THEN C.SDA_SRC                                                 ");		// 서비스ID
            sbQuery.append("             ELSE C.SDA_ID                                                                        ");
            sbQuery.append("        END           AS ID                                                                       ");
            sbQuery.append("      , CASE WHEN C.SDA_STAT = 'M' THEN SUBSTR(C.SDA_ID2, 1, LENGTH(C.SDA_ID2) - 18)             ");		// 서비스명
            sbQuery.append("             ELSE C.SDA_ID2                                                                       ");
            sbQuery.append("        END           AS ID2                                                                      ");
            sbQuery.append("      , D.SDA_DATA    AS DATA                                                                     ");		// 서비스 템플릿
            sbQuery.append("      , C.SDA_RQST    AS RQST                                                                     ");		// request 테이블
            sbQuery.append("      , C.SDA_RSLT    AS RSLT                                                                     ");		// response 테이블
            sbQuery.append("      , C.SDA_NAME    AS NAME                                                                     ");		// 서비스 설명명
            sbQuery.append("      , C.SDA_DESC    AS DESCR                                                                    ");		// 서비스 설명
            sbQuery.append("      , C.SDA_STAT    AS STAT                                                                     ");		// 서비스 상태
            sbQuery.append("      , C.SU_ID       AS SU_ID                                                                    ");		// 서비스 사용자 아이디
            sbQuery.append("   FROM SYS_DM_ACT C                                                                              ");
            // An inner join: a service with no SYS_DM_ACT_EXT row returns nothing.
            sbQuery.append("         INNER JOIN SYS_DM_ACT_EXT D                                                              ");
            sbQuery.append("                 ON D.SDA_ID = C.SDA_ID                                                           ");
            sbQuery.append("  WHERE C.SDA_ID = ?                                                                              ");
            stmt = conn.prepareStatement(sbQuery.toString());
            stmt.clearParameters();
            stmt.setString(1, svcId);
            rs = stmt.executeQuery();
            // Results are always merged under SYS_METH_INFO, the same name the list lookups use by
            // default.
            resultDataSet.merge(ResultSetReader.read("SYS_METH_INFO", rs));
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                stmt.close();
            }
        }
    }
	
	// 서비스 복사/잘라내기 시 그룹/컴포넌트/서비스 리스트 조회
    public void DA_SelMainInfoAllForCopyMove(Connection conn, DataSet resultDataSet, DataTable param) throws Exception {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sGrpComSvc = param.getRow(0).getString("GRP_COM_SVC");	// 그룹/컴포넌트/서비스
            // GRP_COM_SVC is read as one flag character per level, e.g. "TFF" gives group "T",
            // component "F", service "F". Fewer than two characters makes substring throw.
            String sGrp       = sGrpComSvc.substring(0, 1);					// T이면 그룹
            String sCom       = sGrpComSvc.substring(1, 2);					// T이면 컴포넌트
            String sSvc       = sGrpComSvc.substring(2);					// T이면 서비스
            String sDirect    = param.getRow(0).getString("DIRECT");		// 상향/하향
            // Read null-to-empty so the compId.length() checks below cannot fail on a missing
            // value.
            String compId     = param.getRow(0).getStringNullToEmpty("COM_ID");	// Target 컴포넌트 아이디
            String sSvcOwner  = param.getRow(0).getString("SVC_OWNER");	// Target 서비스 소유자
            String sUserId    = param.getRow(0).getString("USER_ID");		// 사용자아이디
            StringBuilder sbQuery = new StringBuilder();
            sbQuery.append("SELECT 'DA'        AS LAYER                                                                        ");
            sbQuery.append("     , A.SDG_NAME  AS GRP_NAME                                                                     ");
            // Both branches output the same column names, blank where a level is not shown, so the
            // result table has one shape whatever the flags.
            if ((("IN".equals(sDirect) && "T".equals(sGrp)) || ("IN".equals(sDirect) && "T".equals(sCom))) || ("OUT".equals(sDirect) && "T".equals(sSvc))){
                sbQuery.append("     , B.SDE_ID    AS COM_ID                                                                       ");
                sbQuery.append("     , B.SDE_ID2   AS COM_ID2                                                                      ");
                sbQuery.append("     , B.SDE_NAME  AS COM_NAME                                                                     ");
            }
            else{
                sbQuery.append("     , ''          AS COM_ID                                                                       ");
                sbQuery.append("     , ''          AS COM_ID2                                                                      ");
                sbQuery.append("     , ''          AS COM_NAME                                                                     ");
            }
            if ("IN".equals(sDirect) && "T".equals(sCom)){
                sbQuery.append("     , C.SDA_ID    AS ID                                                                           ");
                sbQuery.append("     , C.SDA_ID2   AS ID2                                                                          ");
                sbQuery.append("     , C.SDA_NAME  AS NAME                                                                         ");
                sbQuery.append("     , C.SDA_STAT  AS STAT                                                                         ");
                sbQuery.append("     , C.SDA_SVC   AS SVC                                                                          ");
                sbQuery.append("     , C.SDA_LOCK  AS LOCK                                                                         ");
                sbQuery.append("     , C.SDA_MIG   AS MIG                                                                          ");
            }
            else{
                sbQuery.append("     , ''          AS ID                                                                           ");
                sbQuery.append("     , ''          AS ID2                                                                          ");
                sbQuery.append("     , ''          AS NAME                                                                         ");
                sbQuery.append("     , ''          AS STAT                                                                         ");
                sbQuery.append("     , ''          AS SVC                                                                          ");
                sbQuery.append("     , ''          AS LOCK                                                                         ");
                sbQuery.append("     , ''          AS MIG                                                                          ");
            }
            sbQuery.append("  FROM SYS_DM_GRP A                                                                                ");
            // This join condition must stay identical to the column test above. Otherwise B's
            // columns are selected without B being joined.
            if ("IN".equals(sDirect) && "T".equals(sGrp) || ("IN".equals(sDirect) && "T".equals(sCom)) || ("OUT".equals(sDirect) && "T".equals(sSvc))){
                sbQuery.append("       INNER JOIN SYS_DM_ENT B                                                                      ");
                sbQuery.append("               ON B.SDG_NAME = A.SDG_NAME                                                           ");
                // Which sub-filter applies depends on the flags alone, not on DIRECT. The binding
                // block below must choose the same branch, or the placeholder count and values
                // stop matching.
                if ("T".equals(sGrp)){
                    sbQuery.append("              AND B.SDG_NAME <> ?                                                                 ");
                    sbQuery.append("              AND B.SU_ID = ?                                                                     ");
                    sbQuery.append("              AND NOT EXISTS (SELECT SDA_ID                                                       ");
                    sbQuery.append("                                FROM SYS_DM_ACT                                                   ");
                    sbQuery.append("                               WHERE SDE_ID = B.SDE_ID                                            ");
                    sbQuery.append("                                 AND SDA_LOCK = 'P')                                              ");
                    // Group copies skip components that have any 'P'-locked service, and skip DIAG
                    // components.
                    sbQuery.append("              AND B.SDE_TYPE2 NOT IN ('DIAG') ");
                }
                else if ("T".equals(sCom) && compId.length() > 0){
                    sbQuery.append("              AND B.SDE_ID = ?                                                                    ");
                    sbQuery.append("              AND B.SDE_TYPE2 NOT IN ('MNGR', 'DIAG') ");
                }
                else if ("T".equals(sSvc) && "F".equals(sSvcOwner)){
					sbQuery.append("              AND B.SU_ID = ?                                                                     ");
					sbQuery.append("              AND B.SDE_TYPE2 NOT IN ('MNGR', 'DIAG') ");
                }
            }
            if ("OUT".equals(sDirect) && "T".equals(sCom)){
                sbQuery.append(" WHERE NOT EXISTS (SELECT B.SDG_NAME                               ");	// 대상 그룹을 제외한 그룹 출력
                sbQuery.append("                     FROM SYS_DM_ENT B                             ");
                sbQuery.append("                    WHERE B.SDE_ID = ?                             ");
                sbQuery.append("                      AND B.SDG_NAME = A.SDG_NAME)                 ");
                // This subquery is not tied to A, so if any service of the component holds a 'P'
                // lock, every group is excluded. Otherwise none is.
                sbQuery.append("   AND NOT EXISTS (SELECT SDA_ID                                   ");
                sbQuery.append("                     FROM SYS_DM_ACT                               ");
                sbQuery.append("                    WHERE SDE_ID = ?                               ");
                sbQuery.append("                      AND SDA_LOCK = 'P')                          ");
            }
            // C is joined only when B was joined above. This condition is a subset of that one, so
            // B.SDE_ID always exists here.
            if ("IN".equals(sDirect) && "T".equals(sCom)){
                sbQuery.append("       INNER JOIN SYS_DM_ACT C                                                                      ");
                sbQuery.append("               ON C.SDE_ID = B.SDE_ID                                                               ");
                sbQuery.append("              AND C.SU_ID = ?                                                                       ");
                // Only active, unmoved services the user owns are listed, excluding those locked
                // 'P'.
                sbQuery.append("              AND C.SDA_STAT <> 'M'                                                                 ");
                sbQuery.append("              AND C.SDA_MOD IS NULL       ");
                sbQuery.append("              AND (C.SDA_LOCK IS NULL OR C.SDA_LOCK <> 'P')                                         ");
            }
            stmt = conn.prepareStatement(sbQuery.toString());
            stmt.clearParameters();
            // Bindings follow the order the clauses were appended. In the group branch the first
            // two placeholders get compId and then sUserId. In the OUT component case compId is
            // bound twice, once for each subquery.
            int index = 1;
            if ("IN".equals(sDirect) && "T".equals(sGrp)){
                stmt.setString(index++, compId);
                stmt.setString(index++, sUserId);
            }
            else if ("IN".equals(sDirect) && "T".equals(sCom) && compId.length() > 0){
                stmt.setString(index++, compId);
            }
            else if ("OUT".equals(sDirect) && "T".equals(sSvc) && "F".equals(sSvcOwner)){
                stmt.setString(index++, sUserId);
            }
            if ("OUT".equals(sDirect) && "T".equals(sCom)){
                stmt.setString(index++, compId);
                stmt.setString(index++, compId);
            }
            if ("IN".equals(sDirect) && "T".equals(sCom)){
                stmt.setString(index++, sUserId);
            }
            rs = stmt.executeQuery();
            resultDataSet.merge(ResultSetReader.read("SYS_METH_INFO", rs));
        } finally {
            if(rs != null) {
                rs.close();
            }
            if(stmt != null) {
                stmt.close();
            }
        }
    }

	// 서비스 Ownership 시 그룹/컴포넌트/서비스 리스트 조회
    public void DA_SelMainInfoAllForOwnership(Connection conn, DataSet resultDataSet, DataTable param) throws Exception {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sGrpComSvc = param.getRow(0).getString("GRP_COM_SVC");		// 그룹/컴포넌트/서비스
            String sSvcOwner  = param.getRow(0).getString("SVC_OWNER");		// 서비스 소유자
            // NODE_ID holds a group, component or service id, depending on GRP_COM_SVC. It goes
            // into the matching WHERE below.
            String compId     = param.getRow(0).getString("NODE_ID");		// 대상 노드 아이디
            String sUserId    = param.getRow(0).getString("USER_ID");		// 사용자아이디
            StringBuilder sbQuery = new StringBuilder();
            sbQuery.append("SELECT 'DA'        AS LAYER                 ");
            sbQuery.append("     , A.SDG_NAME  AS GRP_NAME              ");
            sbQuery.append("     , B.SDE_ID    AS COM_ID                ");
            sbQuery.append("     , B.SDE_ID2   AS COM_ID2               ");
            sbQuery.append("     , B.SDE_NAME  AS COM_NAME              ");
            if ("T".equals(sSvcOwner)){
                sbQuery.append("     , C.SDA_ID    AS ID                ");
                sbQuery.append("     , C.SDA_ID2   AS ID2               ");
                sbQuery.append("     , C.SDA_NAME  AS NAME              ");
                sbQuery.append("     , C.SDA_STAT  AS STAT              ");
                sbQuery.append("     , C.SDA_SVC   AS SVC               ");
                sbQuery.append("     , C.SDA_LOCK  AS LOCK              ");
                sbQuery.append("     , C.SDA_MIG   AS MIG               ");
            }
            else{
                sbQuery.append("     , ''          AS ID                ");
                sbQuery.append("     , ''          AS ID2               ");
                sbQuery.append("     , ''          AS NAME              ");
                sbQuery.append("     , ''          AS STAT              ");
                sbQuery.append("     , ''          AS SVC               ");
                sbQuery.append("     , ''          AS LOCK              ");
                sbQuery.append("     , ''          AS MIG               ");
            }
            sbQuery.append("  FROM SYS_DM_GRP A                        ");
            sbQuery.append("       INNER JOIN SYS_DM_ENT B             ");
            sbQuery.append("               ON B.SDG_NAME = A.SDG_NAME  ");
            // DIAG components never appear in ownership lists.
            sbQuery.append("              AND B.SDE_TYPE2 <> 'DIAG'    ");
            if ("COM".equals(sGrpComSvc)){
                sbQuery.append("              AND B.SDE_ID = ?          ");
            }
            // When the caller is not the owner, components already owned by this user are left
            // out, and only the blank service columns are returned.
            if (!"T".equals(sSvcOwner)){
                sbQuery.append("              AND B.SU_ID <> ?          ");
            }
            // C is an outer join so components without a qualifying service still appear.
            // Filtering on C.SDA_ID in the WHERE for "SVC" removes those rows again.
            sbQuery.append("       LEFT OUTER JOIN SYS_DM_ACT C        ");
            sbQuery.append("               ON C.SDE_ID = B.SDE_ID      ");
            sbQuery.append("              AND C.SU_ID <> ?             ");
            sbQuery.append("              AND C.SDA_STAT <> 'M'        ");
            sbQuery.append("              AND C.SDA_MOD IS NULL        ");
            sbQuery.append("              AND (C.SDA_LOCK IS NULL OR C.SDA_LOCK <> 'P') ");
            // Any value other than GRP, COM or SVC adds no WHERE and binds no id, so every
            // matching component is returned.
            if ("GRP".equals(sGrpComSvc)){
                sbQuery.append(" WHERE A.SDG_NAME = ?                  ");
            }
            else if ("COM".equals(sGrpComSvc)){
                sbQuery.append(" WHERE B.SDE_ID = ?                    ");
            }
            else if ("SVC".equals(sGrpComSvc)){
                sbQuery.append(" WHERE C.SDA_ID = ?                    ");
            }
            stmt = conn.prepareStatement(sbQuery.toString());
            stmt.clearParameters();
            // Order: B.SDE_ID for COM, then B.SU_ID when not the owner, then C.SU_ID always, then
            // the WHERE id. For COM, compId is bound twice.
            int index = 1;
            if ("COM".equals(sGrpComSvc)){
                stmt.setString(index++, compId);
            }
            if (!"T".equals(sSvcOwner)){
                stmt.setString(index++, sUserId);
            }
            stmt.setString(index++, sUserId);
            if ("GRP".equals(sGrpComSvc) || "COM".equals(sGrpComSvc) || "SVC".equals(sGrpComSvc)){
                stmt.setString(index++, compId);
            }
            rs = stmt.executeQuery();
            resultDataSet.merge(ResultSetReader.read("SYS_METH_INFO", rs));
        } finally {
            if(rs != null) {
                rs.close();
            }
            if(stmt != null) {
                stmt.close();
            }
        }
    }

    // 서비스 개수 조회
    public void DA_CntService(Connection conn, DataSet resultDataSet, DataTable param) throws Exception {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sSU       = param.getRow(0).getString("SU_ID");				// 사용자아이디
            String sSvcId    = param.getRow(0).getString("SERVICE_ID");			// 서비스명
            String sInclUseAgt = param.getRow(0).getString("EXPOSED"); 			// 노출 여부
            StringBuilder sbQuery = new StringBuilder();
            // "All" is compared ignoring case here. Any other value counts only services owned by
            // that user.
            if (!"All".equalsIgnoreCase(sSU)) {
                sbQuery.append("SELECT COUNT(A.SDA_ID) AS CNT                                                                 ");
                sbQuery.append("  FROM SYS_DM_ENT B                                                                           ");
                sbQuery.append("       INNER JOIN SYS_DM_ACT A                                                                ");
                sbQuery.append("               ON B.SDE_ID = A.SDE_ID                                                         ");
                sbQuery.append("              AND A.SU_ID  = ?                                                                ");
                // Both branches open the WHERE clause, so the optional clauses appended below can
                // always start with AND.
                sbQuery.append(" WHERE A.SDA_STAT = 'A'                       	 ");
                sbQuery.append("   AND (A.SDA_LOCK IS NULL OR NOT (A.SDA_LOCK = 'P' AND A.SDA_SVC = 'N'))                     ");
            } else {
                sbQuery.append("SELECT COUNT(A.SDA_ID) AS CNT                                                              	 ");
                sbQuery.append("  FROM SYS_DM_ACT A                                                                      	 ");
                sbQuery.append(" WHERE A.SDA_STAT = 'A'														             	 ");
                sbQuery.append(" AND (A.SDA_LOCK IS NULL OR NOT (A.SDA_LOCK = 'P' AND A.SDA_SVC = 'N'))                    ");
            }
            // Any non-empty EXPOSED value adds this filter, whatever it holds. Only an empty
            // string leaves it off.
            if(!"".equals(sInclUseAgt)) {	// 노출 여부가 지정된 경우
                sbQuery.append("      AND A.SDA_SVC = 'Y' ");
            }
            if(!"".equals(sSvcId)) { 		// 서비스ID가 입력된 경우
                // The Java literal yields one backslash in SQL. {ESCAPE} is JDBC escape syntax
                // declaring that backslash as the LIKE escape character.
                sbQuery.append("   AND A.SDA_ID2 LIKE '%'|| ? || '%' {ESCAPE '\\'}  ");
            }
            stmt = conn.prepareStatement(sbQuery.toString());
            int index = 1;
            // (1) 사용자 아이디가 All이 아닌 경우
            // (2) 서비스 아이디가 입력된 경우
            if (!"All".equalsIgnoreCase(sSU)) {
                stmt.setString(index++, sSU);
            }
            if(!"".equals(sSvcId)) { 		// 서비스ID가 입력된 경우
                // '_' and '%' get a backslash so they match literally: "A_B" becomes "A\_B" and
                // matches ids containing "A_B". Only an empty string skips this filter.
                stmt.setString(index++, sSvcId.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%"));
            }
            rs = stmt.executeQuery();
            resultDataSet.merge(ResultSetReader.read("DA_SRVC_CNT", rs));

        }
        finally {
            if(rs!=null) {
                rs.close();
            }
            if(stmt!=null) {
                stmt.close();
            }
        }
    }

	// 컴포넌트 정보 가져오기
    public void DA_GetComponent (Connection conn, DataSet resultDataSet, DataTable param) throws Exception {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Declared outside try but used only inside. It counts placeholders in the order their
        // clauses were appended.
        int index = 1;
        try {
            String sSU          = param.getRow(0).getString("SU_ID");	// 사용자아이디
            String sSvcName     = param.getRow(0).getString("SVC_ID");	// 서비스명
            // Built from this instance's userId. Its ownership policy decides whether components
            // are filtered by owner.
            SysManager sysMgr = new SysManager(this.userId);
            StringBuilder sbQuery = new StringBuilder();
            sbQuery.append("SELECT A.SDE_ID AS CPNT_ID                                     ");	// 컴포넌트 아이디
            sbQuery.append("     , A.SDE_ID2                                               ");	// 컴포넌트 명
            sbQuery.append("     , A.SDG_NAME                                              ");	// 그룹아이디
            sbQuery.append("  FROM SYS_DM_ENT A                                          	");
            sbQuery.append(" INNER JOIN SYS_DM_ACT B                                       ");
            sbQuery.append("    ON A.SDE_ID = B.SDE_ID                                     ");
            sbQuery.append("   AND B.SDA_STAT = 'A'                                        ");
            sbQuery.append("   AND (B.SDA_LOCK IS NULL OR NOT (B.SDA_LOCK = 'P' AND B.SDA_SVC = 'N'))          ");
            // Unlike DA_CntService, only an exact "All" skips the owner filter. The filter is also
            // skipped whenever the service-ownership policy is on.
            if(!"All".equals(sSU) && !sysMgr.Policy_UseServiceOwnerShip()) {
                sbQuery.append("  AND  A.SU_ID = ? ");
            }
            if(!"".equals(sSvcName)) {
                sbQuery.append("  AND  B.SDA_ID2 LIKE '%'|| ? || '%' {ESCAPE '\\'}   ");
            }
            // One row per component, however many of its services match, since B is joined only to
            // filter.
            sbQuery.append(" GROUP BY A.SDE_ID, A.SDE_ID2, A.SDG_NAME                      ");
            sbQuery.append(" ORDER BY A.SDG_NAME, A.SDE_ID2	                                ");
            stmt = conn.prepareStatement(sbQuery.toString());
            // This repeats the test used to build the SQL. Both calls must give the same answer,
            // or the placeholder count no longer matches.
            if(!"All".equals(sSU) && !sysMgr.Policy_UseServiceOwnerShip()) {
                stmt.setString(index++, sSU);
            }
            if(!"".equals(sSvcName)) {
                stmt.setString(index++, sSvcName.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%"));
            }
            rs = stmt.executeQuery();
            resultDataSet.merge(ResultSetReader.read("OUTPUT_CPNT", rs));
        }
        finally {
            if(rs!=null) {
                rs.close();
            }
            if(stmt!=null) {
                stmt.close();
            }
        }
    }
	

/**
 * Reads DA-layer services from the SYS_DM_* tables and merges each result table into the caller's
 * DataSet. The Connection belongs to the caller and is never closed here. Every statement and
 * result set is closed, including when an exception is thrown.
 */

	/**
	 * Reads only the first row of dt for its filters, so dt must hold at least one row. Adds
	 * OUTPUT_SVC, and if RTRV_QRY is non-empty, one DA_RAW_LIST table per service row.
	 */
	public void DA_GetServiceList(Connection conn, DataSet ds, DataTable dt) throws Exception {
		PreparedStatement tmpPS = null;
		ResultSet tmpRS = null;

		try {
			String SU_ID = dt.getRow(0).getString("SU_ID");
			String SVC_ID = dt.getRow(0).getStringNullToEmpty("SVC_ID");
			String CPNT_ID = dt.getRow(0).getString("CPNT_ID");
			String exposed = dt.getRow(0).getString("EXPOSED");
			int Row = 1;




			StringBuilder tmpQry = new StringBuilder();
			tmpQry.append("SELECT 'DA'        AS LAYER,           ");
			tmpQry.append("       A.SDG_NAME  AS GRP,             ");
			tmpQry.append("       B.SDE_ID2   AS CPNT_ID,         ");
			tmpQry.append("       B.SDE_NAME  AS CPNT_NM,         ");
			tmpQry.append("       B.SDE_DESC  AS CPNT_DESC,       ");
			// Rows with status 'M' drop the last 18 characters of SDA_ID2. For example, a
			// 25-character id keeps its first 7 characters.
			tmpQry.append("       CASE WHEN C.SDA_STAT = 'M' THEN SUBSTR(C.SDA_ID2, 1, LENGTH(C.SDA_ID2) - 18) ");
			tmpQry.append("            ELSE C.SDA_ID2             ");
			tmpQry.append("       END         AS SVC_ID,          ");
			tmpQry.append("       C.SDA_NAME  AS SVC_NM,          ");
			tmpQry.append("       C.SDA_DESC  AS SVC_DESC,        ");
			tmpQry.append("       C.SDA_STAT  AS STTS,            ");
			tmpQry.append("       C.SDA_SVC   AS EXPSD,           ");
			tmpQry.append("       C.SU_ID     AS DSGN6,           ");
			tmpQry.append("       ''          AS SQL_QRY,         ");
			tmpQry.append("       D.SDA_DATA  AS DATA,            ");
			tmpQry.append("       C.SDA_RQST  AS RQST,            ");
			tmpQry.append("       C.SDA_RSLT  AS RSLT,            ");
			tmpQry.append("       C.SDA_STMP  AS LST_CHG,         ");
			tmpQry.append("       C.SDA_ID    AS ID               ");
			tmpQry.append("  FROM SYS_DM_ENT B                    ");
			tmpQry.append("       INNER JOIN SYS_DM_ACT C    ");
			tmpQry.append("               ON C.SDE_ID = B.SDE_ID ");
			tmpQry.append("       INNER JOIN SYS_DM_ACT_EXT D     ");
			tmpQry.append("               ON D.SDA_ID = C.SDA_ID  ");
			tmpQry.append("       INNER JOIN SYS_DM_GRP A         ");
			tmpQry.append("               ON A.SDG_NAME = B.SDG_NAME ");
			tmpQry.append(" WHERE C.SDA_STAT = 'A'                ");
			tmpQry.append("   AND C.SDE_ID = ?                    ");
			tmpQry.append("   AND (C.SDA_LOCK IS NULL OR NOT (C.SDA_LOCK = 'P' AND C.SDA_SVC = 'N'))");	//DA Process Lock :  Design Lock 미설정 또는 Cancel Check out된 DA
			// Any non-empty EXPOSED value, including "N", limits rows to SDA_SVC = 'Y'. This line
			// adds no placeholder.
			tmpQry.append((exposed.equals(""))?"":"   AND C.SDA_SVC = 'Y' ");

			// Only the exact, case-sensitive "All" skips the SU_ID filter.
			tmpQry.append((SU_ID.equals("All"))?"":"   AND C.SU_ID = ?                 ");
			// {ESCAPE '\\'} is JDBC escape syntax, and the driver sees ESCAPE '\'. The optional
			// placeholders follow CPNT_ID in this order, and the binding below must follow the
			// same order.
			tmpQry.append((SVC_ID.length()==0)?"":"   AND C.SDA_ID2 LIKE '%'|| ? || '%' {ESCAPE '\\'} ");

			tmpPS = conn.prepareStatement(tmpQry.toString());
			tmpPS.clearParameters();

			// Row counts the placeholders actually appended. That gives 1 to 3 placeholders,
			// depending on SU_ID and SVC_ID.
			tmpPS.setString( Row++, CPNT_ID);
			if("All".equals(SU_ID)){	}else {tmpPS.setString( Row++, SU_ID);}
			if(SVC_ID.length()>0) {
				// Backslash-escapes LIKE wildcards so they match literally. For example, "A_1%" is
				// bound as "A\_1\%".
				tmpPS.setString( Row++, SVC_ID.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%"));
			}

			tmpRS = tmpPS.executeQuery();
			DataTable dtSVCList = ResultSetReader.read("OUTPUT_SVC", tmpRS);
			ds.merge(dtSVCList);

			// Closing and nulling here keeps the finally block from closing these twice. It also
			// lets the loop reuse both variables.
			tmpRS.close();
			tmpRS = null;
			tmpPS.close();
			tmpPS = null;

			// Runs one extra query per service row. The rows come only from the first query, so
			// nothing runs when that query returns no rows.
			if(dt.getRow(0).getStringNullToEmpty("RTRV_QRY").length() > 0 && dtSVCList.getRowCount() > 0) {
				for(DataRow dr: dtSVCList.getRowArray()) {

					StringBuilder tmpCmdQry = new StringBuilder();
					tmpCmdQry.append("SELECT A.SDA_ID    AS ID,              ");
					tmpCmdQry.append("       C.SDC_RAW   AS SDC_RAW,         ");
					tmpCmdQry.append("       C.SDC_ADHOC AS SDC_ADHOC,       ");
					tmpCmdQry.append("       C.SDC_PARA  AS SDC_PARA,        ");
					tmpCmdQry.append("       B.SDE_DESC  AS COM_DESC,        ");
					tmpCmdQry.append("       A.SDA_DESC  AS DESCR,           ");
					tmpCmdQry.append("       D.SDA_DATA  AS DATA             ");
					tmpCmdQry.append("  FROM SYS_DM_ACT A                    ");
					tmpCmdQry.append("       INNER JOIN SYS_DM_ENT B         ");
					tmpCmdQry.append("               ON B.SDE_ID = A.SDE_ID  ");
					tmpCmdQry.append("       INNER JOIN SYS_DM_ACT_EXT D     ");
					tmpCmdQry.append("               ON D.SDA_ID = A.SDA_ID  ");
					tmpCmdQry.append("       INNER JOIN SYS_DM_CMD C         ");
					tmpCmdQry.append("               ON C.SDA_ID = A.SDA_ID  ");
					tmpCmdQry.append(" WHERE A.SDA_ID = ?                    ");

					tmpPS = conn.prepareStatement(tmpCmdQry.toString());

					tmpPS.setString(1, dr.getString("ID"));
					tmpRS = tmpPS.executeQuery();
					DataTable dt_RawList = ResultSetReader.read("DA_RAW_LIST", tmpRS);
					ds.merge(dt_RawList);

					tmpRS.close();
					tmpRS = null;
					tmpPS.close();
					// After each row, both variables are null again. If a later iteration throws,
					// the finally block closes only that iteration's objects.
					tmpPS = null;
				}
			}

		} finally
		{
			if (tmpRS != null) tmpRS.close();
			if (tmpPS != null) tmpPS.close();
		}
	}

	//Method Info
	public void DA_SelMainInfoById(Connection conn, DataSet ds, String fnId, String tableName) throws Exception {
		PreparedStatement tmpPS = null;
		ResultSet tmpRS = null;

		try {
			// A null or empty tableName falls back to SYS_METH_INFO.
			if(tableName == null|| tableName.length()==0) {tableName="SYS_METH_INFO";}

			StringBuilder tmpQry = new StringBuilder();
			tmpQry.append("SELECT 'DA'          AS LAYER    ,        ");
			tmpQry.append("       A.SDG_NAME    AS GRP_NAME ,        ");
			tmpQry.append("       B.SDE_ID      AS COM_ID   ,        ");
			tmpQry.append("       B.SDE_ID2     AS COM_ID2  ,        ");
			tmpQry.append("       B.SDE_NAME    AS COM_NAME ,        ");
			tmpQry.append("       B.SDE_DESC    AS COM_DESC ,        ");
			tmpQry.append("       B.SDE_TYPE2   AS COM_TYPE2,        ");
			tmpQry.append("       C.SDA_ID      AS ID       ,        ");
			tmpQry.append("       C.SDA_ID2     AS ID2      ,        ");
			tmpQry.append("       D.SDA_DATA    AS DATA     ,        ");
			tmpQry.append("       C.SDA_RQST    AS RQST     ,        ");
			tmpQry.append("       C.SDA_RSLT    AS RSLT     ,        ");
			tmpQry.append("       C.SDA_NAME    AS NAME     ,        ");
			tmpQry.append("       C.SDA_DESC    AS DESCR    ,        ");
			tmpQry.append("       C.SDA_STAT    AS STAT     ,        ");
			tmpQry.append("       C.SDA_STMP    AS STMP     ,        ");
			tmpQry.append("       C.SDA_MIG     AS MIG      ,        ");
			tmpQry.append("       C.SDA_SVC     AS SVC      ,        ");
			tmpQry.append("       C.SDA_SRC     AS SRC      ,        ");
			tmpQry.append("       B.SU_ID       AS COM_SU_ID ,       ");
			tmpQry.append("       C.SU_ID       AS SU_ID    ,        ");
			tmpQry.append("       C.SDA_LOCK    AS LOCK              ");
			tmpQry.append("  FROM SYS_DM_GRP A                       ");
			tmpQry.append("       INNER JOIN SYS_DM_ENT B            ");
			tmpQry.append("               ON A.SDG_NAME = B.SDG_NAME ");
			tmpQry.append("       INNER JOIN SYS_DM_ACT C            ");
			tmpQry.append("               ON C.SDE_ID = B.SDE_ID     ");
			// With an INNER JOIN, these ON conditions filter exactly as a WHERE clause would.
			tmpQry.append("              AND C.SDA_STAT = 'A'        ");
			tmpQry.append("              AND C.SDA_ID  = ?           ");
			tmpQry.append("    AND (C.SDA_LOCK IS NULL OR NOT (C.SDA_LOCK = 'P' AND C.SDA_SVC = 'N')) ");	//DA Process Lock :  Design Lock 미설정 또는 Cancel Check out된 DA
			tmpQry.append("       INNER JOIN SYS_DM_ACT_EXT D        ");
			tmpQry.append("               ON D.SDA_ID = C.SDA_ID     ");
			tmpQry.append("  ORDER BY LAYER, GRP_NAME, COM_ID2, ID2  ");

			tmpPS = conn.prepareStatement(tmpQry.toString());
			tmpPS.clearParameters();
			tmpPS.setString(1, fnId);

			tmpRS = tmpPS.executeQuery();

			// Adds a table even when no row matches.
			DataTable dt = ResultSetReader.read(tableName, tmpRS);
			ds.merge(dt);
		} finally{
			if (tmpRS != null) tmpRS.close();
			if (tmpPS != null) tmpPS.close();
		}
	}







	//Method Info
	public void DA_SelMainInfoByKeyword(Connection conn, DataSet ds, String su_id, String keyword, String tableName) throws Exception {
		PreparedStatement tmpPS = null;
		ResultSet tmpRS = null;

		try {

			if(tableName == null|| tableName.length()==0) {tableName="SYS_METH_INFO";}

			StringBuilder tmpQry = new StringBuilder();
			tmpQry.append("SELECT 'DA'          AS LAYER    ,     ");
			tmpQry.append("       A.SDG_NAME    AS GRP_NAME ,     ");
			tmpQry.append("       B.SDE_ID      AS COM_ID   ,     ");
			tmpQry.append("       B.SDE_ID2     AS COM_ID2  ,     ");
			tmpQry.append("       B.SDE_NAME    AS COM_NAME ,     ");
			tmpQry.append("       B.SDE_DESC    AS COM_DESC ,     ");
			tmpQry.append("       B.SDE_TYPE2   AS COM_TYPE2,     ");
			tmpQry.append("       C.SDA_ID      AS ID       ,     ");
			tmpQry.append("       C.SDA_ID2     AS ID2      ,     ");
			tmpQry.append("       D.SDA_DATA    AS DATA     ,     ");
			tmpQry.append("       C.SDA_RQST    AS RQST     ,     ");
			tmpQry.append("       C.SDA_RSLT    AS RSLT     ,     ");
			tmpQry.append("       C.SDA_NAME    AS NAME     ,     ");
			tmpQry.append("       C.SDA_DESC    AS DESCR    ,     ");
			tmpQry.append("       C.SDA_STAT    AS STAT     ,     ");
			tmpQry.append("       C.SDA_STMP    AS STMP     ,     ");
			tmpQry.append("       C.SDA_MIG     AS MIG      ,     ");
			tmpQry.append("       C.SDA_SVC     AS SVC      ,     ");
			tmpQry.append("       C.SDA_SRC     AS SRC      ,     ");
			tmpQry.append("       B.SU_ID       AS COM_SU_ID ,    ");
			tmpQry.append("       C.SU_ID       AS SU_ID    ,     ");
			tmpQry.append("       C.SDA_LOCK    AS LOCK           ");
			tmpQry.append("  FROM SYS_DM_GRP A                    ");
			tmpQry.append("       INNER JOIN SYS_DM_ENT B         ");
			tmpQry.append("               ON A.SDG_NAME = B.SDG_NAME ");
			tmpQry.append("       INNER JOIN SYS_DM_ACT C         ");
			tmpQry.append("               ON C.SDE_ID = B.SDE_ID  ");
			// The keyword placeholder comes before the optional SU_ID placeholder. That is why
			// keyword is bound to 1 and su_id to 2.
			tmpQry.append("              AND C.SDA_ID2  = ?       ");
			if(!"All".equalsIgnoreCase(su_id)){ tmpQry.append("              AND C.SU_ID = ?      "); }
			tmpQry.append("              AND C.SDA_STAT = 'A'     ");
			tmpQry.append("              AND C.SDA_MOD IS NULL    ");
			tmpQry.append("    AND (C.SDA_LOCK IS NULL OR NOT (C.SDA_LOCK = 'P' AND C.SDA_SVC = 'N')) ");	//DA Process Lock :  Design Lock 미설정 또는 Cancel Check out된 DA
			tmpQry.append("       INNER JOIN SYS_DM_ACT_EXT D     ");
			tmpQry.append("               ON D.SDA_ID = C.SDA_ID  ");
			tmpQry.append(" ORDER BY LAYER, GRP_NAME, COM_ID2, ID2");

			tmpPS = conn.prepareStatement(tmpQry.toString());
			tmpPS.clearParameters();
			tmpPS.setString(1, keyword);
			if(!"All".equalsIgnoreCase(su_id)) {	tmpPS.setString(2, su_id);}

			tmpRS = tmpPS.executeQuery();

			DataTable dt = ResultSetReader.read(tableName, tmpRS);
			// Nothing is merged for an empty exact-match result, so at most one table is added by
			// this method.
			boolean isExist = false;
			if(dt.getRowCount() > 0) {
				isExist = true;
				ds.merge(dt);
			}

			// No exact match: fall back to a partial-match search over group, component and service names
			if(!isExist) {
				// The first statement is closed here before its variables are reassigned. The
				// finally block then closes only the fallback statement.
				tmpRS.close();
				tmpPS.close();

				tmpQry = new StringBuilder();
				tmpQry.append("SELECT 'DA'          AS LAYER    ,      ");
				tmpQry.append("       A.SDG_NAME    AS GRP_NAME ,      ");
				tmpQry.append("       B.SDE_ID      AS COM_ID   ,      ");
				tmpQry.append("       B.SDE_ID2     AS COM_ID2  ,      ");
				tmpQry.append("       B.SDE_NAME    AS COM_NAME ,      ");
				tmpQry.append("       B.SDE_DESC    AS COM_DESC ,      ");
				tmpQry.append("       B.SDE_TYPE2   AS COM_TYPE2,      ");
				tmpQry.append("       C.SDA_ID      AS ID       ,      ");
				tmpQry.append("       C.SDA_ID2     AS ID2      ,      ");
				tmpQry.append("       D.SDA_DATA    AS DATA     ,      ");
				tmpQry.append("       C.SDA_RQST    AS RQST     ,      ");
				tmpQry.append("       C.SDA_RSLT    AS RSLT     ,      ");
				tmpQry.append("       C.SDA_NAME    AS NAME     ,      ");
				tmpQry.append("       C.SDA_DESC    AS DESCR    ,      ");
				// This select has no STMP column, unlike the exact-match query. Callers see
				// different columns depending on which path ran.
				tmpQry.append("       C.SDA_STAT    AS STAT     ,      ");
				tmpQry.append("       C.SDA_MIG     AS MIG      ,      ");
				tmpQry.append("       C.SDA_SVC     AS SVC      ,      ");
				tmpQry.append("       C.SDA_SRC     AS SRC      ,      ");
				tmpQry.append("       B.SU_ID       AS COM_SU_ID ,     ");
				tmpQry.append("       C.SU_ID       AS SU_ID    ,      ");
				tmpQry.append("       C.SDA_LOCK    AS LOCK            ");
				tmpQry.append("  FROM SYS_DM_GRP A                     ");
				tmpQry.append("       INNER JOIN SYS_DM_ENT B          ");
				tmpQry.append("               ON B.SDG_NAME = A.SDG_NAME ");
				tmpQry.append("       INNER JOIN SYS_DM_ACT C          ");
				tmpQry.append("               ON C.SDE_ID = B.SDE_ID   ");
				tmpQry.append("              AND C.SDA_STAT = 'A'      ");
				tmpQry.append("              AND C.SDA_MOD IS NULL     ");
				tmpQry.append("    AND (C.SDA_LOCK IS NULL OR NOT (C.SDA_LOCK = 'P' AND C.SDA_SVC = 'N')) ");	//DA Process Lock :  Design Lock 미설정 또는 Cancel Check out된 DA
				// This SU_ID placeholder sits in the join, ahead of the WHERE clause. So su_id
				// must be bound before the five keyword copies.
				if(!"All".equalsIgnoreCase(su_id)){ tmpQry.append("              AND C.SU_ID = ?       "); }
				tmpQry.append("       INNER JOIN SYS_DM_ACT_EXT D      ");
				tmpQry.append("               ON D.SDA_ID = C.SDA_ID   ");
				tmpQry.append(" WHERE (A.SDG_NAME LIKE '%' || ? || '%' {ESCAPE '\\'} OR ");
				tmpQry.append("        B.SDE_ID2  LIKE '%' || ? || '%' {ESCAPE '\\'} OR ");
				tmpQry.append("        B.SDE_NAME LIKE '%' || ? || '%' {ESCAPE '\\'} OR ");
				tmpQry.append("        C.SDA_ID2  LIKE '%' || ? || '%' {ESCAPE '\\'} OR ");
				tmpQry.append("        C.SDA_NAME LIKE '%' || ? || '%' {ESCAPE '\\'} )  ");
				tmpQry.append(" ORDER BY LAYER, GRP_NAME, COM_ID2, ID2 ");

				tmpPS = conn.prepareStatement(tmpQry.toString());
				tmpPS.clearParameters();
				int Row = 1;
				if(!"All".equalsIgnoreCase(su_id)) {	tmpPS.setString( Row++, su_id);}
				// The same escaped keyword fills all five LIKE placeholders. A row matches if any
				// one of the columns contains it.
				tmpPS.setString(Row++, keyword.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%"));
				tmpPS.setString(Row++, keyword.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%"));
				tmpPS.setString(Row++, keyword.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%"));
				tmpPS.setString(Row++, keyword.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%"));
				tmpPS.setString(Row++, keyword.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%"));

				tmpRS = tmpPS.executeQuery();

				dt = ResultSetReader.read(tableName, tmpRS);
				ds.merge(dt);
			}

		} finally{
			if (tmpRS != null) tmpRS.close();
			if (tmpPS != null) tmpPS.close();
		}
	}



	/**
	 * Searches DA actions for a keyword on the caller's connection, which the caller keeps and
	 * closes. Results are merged into dataset under tableName, or SYS_METH_INFO when it is empty.
	 * inDamUserId "All" searches every owner.
	 */
	public void DA_SelMainInfoByKeywordForCM(Connection conn, DataSet dataset, String inDamUserId, String keyword, String tableName)
			throws Exception
	{
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		boolean bTrueTable = false;

		try {
			if (tableName == null || tableName.length() == 0) {
				tableName = "SYS_METH_INFO";
			}

			StringBuilder buf = new StringBuilder();

			buf.append("SELECT 'DA'          AS LAYER    ,     ");
			buf.append("       A.SDG_NAME    AS GRP_NAME ,     ");
			buf.append("       B.SDE_ID      AS COM_ID   ,     ");
			buf.append("       B.SDE_ID2     AS COM_ID2  ,     ");
			buf.append("       B.SDE_NAME    AS COM_NAME ,     ");
			buf.append("       B.SDE_DESC    AS COM_DESC ,     ");
			buf.append("       B.SDE_TYPE2   AS COM_TYPE2,     ");
			buf.append("       C.SDA_ID      AS ID       ,     ");
			buf.append("       C.SDA_ID2     AS ID2      ,     ");
			buf.append("       ''            AS DATA     ,     ");
			buf.append("       ''            AS RQST     ,     ");
			buf.append("       ''            AS RSLT     ,     ");
			buf.append("       C.SDA_NAME    AS NAME     ,     ");
			buf.append("       C.SDA_DESC    AS DESCR    ,     ");
			buf.append("       C.SDA_STAT    AS STAT     ,     ");
			buf.append("       C.SDA_STMP    AS STMP     ,     ");
			buf.append("       C.SDA_MIG     AS MIG      ,     ");
			buf.append("       C.SDA_SVC     AS SVC      ,     ");
			buf.append("       C.SDA_SRC     AS SRC      ,     ");
			buf.append("       B.SU_ID       AS COM_SU_ID ,    ");
			buf.append("       C.SU_ID       AS SU_ID    ,     ");
			buf.append("       C.SDA_LOCK    AS LOCK           ");
			buf.append("  FROM SYS_DM_GRP A                    ");
			buf.append("       INNER JOIN SYS_DM_ENT B         ");
			buf.append("               ON B.SDG_NAME = A.SDG_NAME ");
			buf.append("       INNER JOIN SYS_DM_ACT C         ");
			buf.append("               ON C.SDE_ID = B.SDE_ID  ");
			buf.append("              AND C.SDA_ID2 = ?        ");
			buf.append("              AND C.SDA_MOD IS NULL    ");
			// Rows are dropped only when locked with 'P' and also not exposed as a service
			// (SDA_SVC 'N'). A 'P' lock on a service action is still listed.
			buf.append("   AND (C.SDA_LOCK IS NULL OR NOT (C.SDA_LOCK = 'P' AND C.SDA_SVC = 'N')) ");
			// "All", in any case, removes the owner filter. The same test guards the binding
			// below, so the two must stay in step.
			if("All".equalsIgnoreCase(inDamUserId) == false) {
				buf.append("              AND C.SU_ID = ?       ");
			}
			buf.append(" ORDER BY LAYER, GRP_NAME, COM_ID2, ID2 ");

			pstmt = conn.prepareStatement(buf.toString());

			pstmt.clearParameters();

			pstmt.setString(1, keyword);
			if("All".equalsIgnoreCase(inDamUserId) == false) {
				pstmt.setString(2, inDamUserId);
			}
			rs = pstmt.executeQuery();

			DataTable data = ResultSetReader.read(tableName, rs);

			// The partial-match search runs only when the exact SDA_ID2 match finds no rows. Both
			// queries merge under the same tableName.
			if (data.getRowCount() > 0) {
				bTrueTable = true;
				dataset.merge(data);
			}

			// No exact ID match: fall back to a partial-match search over group, entity and action names
			if (bTrueTable == false) {
				// The exact-match statement and result set are closed here because the variables
				// are reassigned below. The finally block only closes the last ones.
				rs.close();
				pstmt.close();

				buf.setLength(0);

				buf.append("SELECT 'DA'          AS LAYER    ,      ");
				buf.append("       A.SDG_NAME    AS GRP_NAME ,      ");
				buf.append("       B.SDE_ID      AS COM_ID   ,      ");
				buf.append("       B.SDE_ID2     AS COM_ID2  ,      ");
				buf.append("       B.SDE_NAME    AS COM_NAME ,      ");
				buf.append("       B.SDE_DESC    AS COM_DESC ,      ");
				buf.append("       B.SDE_TYPE2   AS COM_TYPE2,      ");
				buf.append("       C.SDA_ID      AS ID       ,      ");
				buf.append("       C.SDA_ID2     AS ID2      ,      ");
				buf.append("       ''            AS DATA     ,      ");
				buf.append("       ''            AS RQST     ,      ");
				buf.append("       ''            AS RSLT     ,      ");
				buf.append("       C.SDA_NAME    AS NAME     ,      ");
				buf.append("       C.SDA_DESC    AS DESCR    ,      ");
				buf.append("       C.SDA_STAT    AS STAT     ,      ");
				buf.append("       C.SDA_MIG     AS MIG      ,      ");
				buf.append("       C.SDA_SVC     AS SVC      ,      ");
				buf.append("       C.SDA_SRC     AS SRC      ,      ");
				buf.append("       B.SU_ID       AS COM_SU_ID ,     ");
				buf.append("       C.SU_ID       AS SU_ID    ,      ");
				buf.append("       C.SDA_LOCK    AS LOCK            ");
				buf.append("  FROM SYS_DM_GRP A                     ");
				buf.append("       INNER JOIN SYS_DM_ENT B          ");
				buf.append("               ON B.SDG_NAME = A.SDG_NAME ");
				buf.append("       INNER JOIN SYS_DM_ACT C          ");
				buf.append("               ON C.SDE_ID = B.SDE_ID   ");
				buf.append("              AND C.SDA_MOD IS NULL     ");
				buf.append("   AND (C.SDA_LOCK IS NULL OR NOT (C.SDA_LOCK = 'P' AND C.SDA_SVC = 'N')) ");
				if("All".equalsIgnoreCase(inDamUserId) == false) {
					buf.append("              AND c.SU_ID = ?       ");
				}
				buf.append(" WHERE (A.SDG_NAME LIKE '%' || ? || '%' {ESCAPE '\\'} OR ");
				buf.append("        B.SDE_ID2  LIKE '%' || ? || '%' {ESCAPE '\\'} OR ");
				buf.append("        B.SDE_NAME LIKE '%' || ? || '%' {ESCAPE '\\'} OR ");
				buf.append("        C.SDA_ID2  LIKE '%' || ? || '%' {ESCAPE '\\'} OR ");
				buf.append("        C.SDA_NAME LIKE '%' || ? || '%' {ESCAPE '\\'} )  ");
				buf.append(" ORDER BY LAYER, GRP_NAME, COM_ID2, ID2 ");

				pstmt = conn.prepareStatement(buf.toString());

				pstmt.clearParameters();

				// The user-id placeholder sits in the join condition, which comes before the WHERE
				// clause, so it is bound first. The five keyword placeholders follow. In the
				// exact-match query the order is reversed: keyword first, then user.
				int idx = 1;
				if("All".equalsIgnoreCase(inDamUserId) == false) {
					pstmt.setString(idx++, inDamUserId);
				}
				// Underscore and percent in the keyword are prefixed with a backslash so they
				// match literally under ESCAPE '\'. For example, "a_b%" is sent as "a\_b\%". The
				// same escaped value is bound to all five LIKE placeholders.
				pstmt.setString(idx++, keyword.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%"));
				pstmt.setString(idx++, keyword.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%"));
				pstmt.setString(idx++, keyword.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%"));
				pstmt.setString(idx++, keyword.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%"));
				pstmt.setString(idx++, keyword.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%"));

				rs = pstmt.executeQuery();

				dataset.merge(ResultSetReader.read(tableName, rs));
			}

		}
		finally {
			if (rs != null)
				rs.close();

			if (pstmt != null)
				pstmt.close();
		}
	}

	/**
	 * Opens and closes its own connection. dsInData must hold a SYS_USER table with at least one
	 * row, and REQ_USER_ID is read from row 0. The result is a new DataSet with one SYS_METH_INFO
	 * table.
	 */
	public DataSet DAMet_SelAnotherUserMethodList(String inDamUserId, DataSet dsInData) throws Exception {

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			InputParameterChecker.ChkInParameterTblNRow(dsInData, "SYS_USER");

			conn = repositoryUtil.getConnection();

			StringBuilder buf = new StringBuilder();
			buf.append("SELECT 'DA'          AS LAYER    ,  ");
			buf.append("       A.SDG_NAME    AS GRP_NAME ,  ");
			buf.append("       B.SDE_ID      AS COM_ID   ,  ");
			buf.append("       B.SDE_ID2     AS COM_ID2  ,  ");
			buf.append("       B.SDE_NAME    AS COM_NAME ,  ");
			buf.append("       C.SDA_ID      AS ID       ,  ");
			buf.append("       C.SDA_ID2     AS ID2      ,  ");
			buf.append("       ''            AS DATA     ,  ");
			buf.append("       ''            AS RQST     ,  ");
			buf.append("       ''            AS RSLT     ,  ");
			buf.append("       C.SDA_NAME    AS NAME     ,  ");
			buf.append("       C.SDA_DESC    AS DESCR    ,  ");
			buf.append("       B.SU_ID       AS COM_SU_ID , ");
			buf.append("       C.SU_ID       AS SU_ID       ");
			buf.append("  FROM SYS_DM_GRP A                 ");
			buf.append("       INNER JOIN SYS_DM_ENT B      ");
			buf.append("               ON B.SDG_NAME = A.SDG_NAME ");
			buf.append("       INNER JOIN SYS_DM_ACT C      ");
			buf.append("               ON C.SDE_ID = B.SDE_ID ");
			// When REQ_USER_ID is "All", this lists actions not owned by inDamUserId. Otherwise it
			// lists actions owned by REQ_USER_ID. Under SQL comparison rules, "<>" also drops rows
			// whose SU_ID is NULL.
			if("All".equalsIgnoreCase(dsInData.getTable("SYS_USER").getRow(0).getString("REQ_USER_ID")) == true) {
				buf.append("              AND C.SU_ID <> ?  ");
			}
			else {
				buf.append("              AND C.SU_ID = ?   ");
			}
			buf.append("              AND C.SDA_STAT <> 'M' ");
			buf.append("              AND C.SDA_MOD IS NULL ");
			// Unlike the keyword search, any 'P' lock excludes the row here, whatever SDA_SVC
			// holds.
			buf.append("   AND (C.SDA_LOCK IS NULL OR C.SDA_LOCK <> 'P')");
			// Ordinal ORDER BY: LAYER, GRP_NAME, COM_ID2, ID. Reordering the select list changes
			// the sort.
			buf.append(" ORDER BY 1,2,4,6                   ");

			pstmt = conn.prepareStatement(buf.toString());

			pstmt.clearParameters();
			if("All".equalsIgnoreCase(dsInData.getTable("SYS_USER").getRow(0).getString("REQ_USER_ID")) == true) {
				pstmt.setString(1, inDamUserId);
			}
			else {
				pstmt.setString(1, dsInData.getTable("SYS_USER").getRow(0).getString("REQ_USER_ID"));
			}

			rs = pstmt.executeQuery();

			DataSet dsOutData = new DataSet();

			dsOutData.addTable(ResultSetReader.read("SYS_METH_INFO", rs));
			return dsOutData;
		}
		finally {
			if (rs != null)
				rs.close();

			if (pstmt != null)
				pstmt.close();

			if (conn != null)
				conn.close();
		}
	}

	/**
	 * Same selection as DAMet_SelAnotherUserMethodList, without the COM_SU_ID column.
	 */
	public DataSet DAMet_SelAnotherUserMethodListForChgOwner(String inDamUserId, DataSet dsInData) throws Exception {

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try
		{
			InputParameterChecker.ChkInParameterTblNRow(dsInData, "SYS_USER");

			conn = repositoryUtil.getConnection();

			// Read-uncommitted lets the list include rows from transactions not yet committed.
			conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

			StringBuilder buf = new StringBuilder();
			buf.append("SELECT 'DA'          AS LAYER    ,  ");
			buf.append("       A.SDG_NAME    AS GRP_NAME ,  ");
			buf.append("       B.SDE_ID      AS COM_ID   ,  ");
			buf.append("       B.SDE_ID2     AS COM_ID2  ,  ");
			buf.append("       B.SDE_NAME    AS COM_NAME ,  ");
			buf.append("       C.SDA_ID      AS ID       ,  ");
			buf.append("       C.SDA_ID2     AS ID2      ,  ");
			buf.append("       ''            AS DATA     ,  ");
			buf.append("       ''            AS RQST     ,  ");
			buf.append("       ''            AS RSLT     ,  ");
			buf.append("       C.SDA_NAME    AS NAME     ,  ");
			buf.append("       C.SDA_DESC    AS DESCR    ,  ");
			buf.append("       C.SU_ID       AS SU_ID       ");
			buf.append("  FROM SYS_DM_GRP A                 ");
			buf.append("       INNER JOIN SYS_DM_ENT B      ");
			buf.append("               ON B.SDG_NAME = A.SDG_NAME ");
			buf.append("       INNER JOIN SYS_DM_ACT C      ");
			buf.append("               ON C.SDE_ID = B.SDE_ID ");
			if("All".equalsIgnoreCase(dsInData.getTable("SYS_USER").getRow(0).getString("REQ_USER_ID")) == true) {
				buf.append("              AND C.SU_ID <> ?  ");
			}
			else {
				buf.append("              AND C.SU_ID = ?   ");
			}
			buf.append("              AND C.SDA_STAT <> 'M' ");
			buf.append("              AND C.SDA_MOD IS NULL ");
			buf.append("   AND (C.SDA_LOCK IS NULL OR C.SDA_LOCK <> 'P')");
			buf.append(" ORDER BY 1,2,4,6                   ");

			pstmt = conn.prepareStatement(buf.toString());

			pstmt.clearParameters();
			if("All".equalsIgnoreCase(dsInData.getTable("SYS_USER").getRow(0).getString("REQ_USER_ID")) == true) {
				pstmt.setString(1, inDamUserId);
			}
			else {
				pstmt.setString(1, dsInData.getTable("SYS_USER").getRow(0).getString("REQ_USER_ID"));
			}

			rs = pstmt.executeQuery();

			DataSet dsOutData = new DataSet();

			dsOutData.addTable(ResultSetReader.read("SYS_METH_INFO", rs));
			return dsOutData;
		}
		finally {
			if (rs != null)
				rs.close();

			if (pstmt != null)
				pstmt.close();

			if (conn != null)
				conn.close();
		}
	}

	/**
	 * Reads one page of active DA actions into tableName, or MET_LIST by default, on the caller's
	 * connection. inTab row 0 supplies SU_ID, SERVICE_ID, SQL, EXPOSED and ROW_RANGE. When SQL is
	 * non-empty, detail rows for each page row are appended as DA_RAW_LIST.
	 */
	public void DA_SelInOutParamInfo3(Connection conn, DataSet dataset, String tableName, DataTable inTab) throws Exception {

		PreparedStatement pstSel = null;
		ResultSet rsSel = null;
		try {
			// Unlike the keyword search, a whitespace-only name also falls back to the default.
			if (tableName == null || tableName.trim().length() == 0) {
				tableName = "MET_LIST";
			}

			String sUserId = inTab.getRow(0).getString("SU_ID");
			String sServiceId = inTab.getRow(0).getString("SERVICE_ID");
			String sql = inTab.getRow(0).getString("SQL");
			String sExposed = inTab.getRow(0).getString("EXPOSED");
			int iStartRow = 0;
			int iRowCnt = 0;
			
			// ROW_RANGE holds "/"-separated entries; the "DA_<offset>_<count>" entry gives this layer's page
			String[] rowRange = inTab.getRow(0).getString("ROW_RANGE").split("/");
			for(String row : rowRange) {
				if(row.contains("DA_")) {
					String[] rs = row.split("_");
					iStartRow = Integer.parseInt(rs[1]);
					iRowCnt = Integer.parseInt(rs[2]);
				}
			}

			
				// With no DA entry, or a count of 0, no query runs and the dataset is left
				// unchanged.
				if(iRowCnt > 0) {
					StringBuilder buf = new StringBuilder();
					if(!"All".equalsIgnoreCase(sUserId)) {
						buf.append("SELECT 'DA'          AS LAYER         ");
						buf.append("     , A.SDG_NAME    AS GRP_NAME      ");
						buf.append("     , A.SDE_ID2     AS COM_ID2       ");
						buf.append("     , A.SDE_NAME    AS COM_NAME      ");
						buf.append("     , ''            AS COM_DESC      ");
						buf.append("     , B.SDA_ID      AS ID            ");
						buf.append("     , B.SDA_ID2     AS ID2           ");
						buf.append("     , B.SDA_NAME    AS NAME          ");
						buf.append("     , ''            AS DESCR         ");
						buf.append("     , B.SDA_STAT    AS STAT          ");
						buf.append("     , B.SDA_SVC     AS SVC           ");
						buf.append("     , B.SU_ID       AS SU_ID         ");
						buf.append("     , ''            AS SDC_RAW       ");
						buf.append("     , C.SDA_DATA    AS DATA          ");
						buf.append("     , B.SDA_RQST    AS RQST          ");
						buf.append("     , B.SDA_RSLT    AS RSLT          ");
						buf.append("     , B.SDA_STMP    AS STMP          ");
						buf.append("     , B.SDA_LOCK    AS LOCK          ");
						buf.append("  FROM SYS_DM_ENT A                   ");
						buf.append("       INNER JOIN SYS_DM_ACT B        ");
						buf.append("               ON A.SDE_ID = B.SDE_ID ");
						buf.append("              AND B.SU_ID  = ?        ");
						buf.append("              AND B.SDA_STAT = 'A'    ");
						buf.append("   AND (B.SDA_LOCK IS NULL OR NOT (B.SDA_LOCK = 'P' AND B.SDA_SVC = 'N'))");
						// A non-empty EXPOSED keeps only actions with SDA_SVC 'Y'. sExposed and
						// sServiceId must not be null, since equals is called on them.
						buf.append(sExposed.equals("") ? "" : "   AND B.SDA_SVC = 'Y' ");
						buf.append("       INNER JOIN SYS_DM_ACT_EXT C    ");
						buf.append("               ON C.SDA_ID = B.SDA_ID ");
						// In this branch the service-id filter is appended to the SYS_DM_ACT_EXT
						// join condition. It adds one placeholder, bound after the user id.
						buf.append(sServiceId.equals("") ? "" : "   AND B.SDA_ID2 LIKE '%'|| ? ||'%' {ESCAPE '\\'} ");
						buf.append(" ORDER BY GRP_NAME, COM_ID2, ID2, B.SU_ID ");
						// Paging: skip iStartRow rows, then return at most iRowCnt rows, in the
						// order above.
						buf.append("OFFSET ? ROWS FETCH FIRST ? ROW ONLY  ");
					} 
					else {
						buf.append("SELECT 'DA'          AS LAYER         ");
						buf.append("     , A.SDG_NAME    AS GRP_NAME      ");
						buf.append("     , A.SDE_ID2     AS COM_ID2       ");
						buf.append("     , A.SDE_NAME    AS COM_NAME      ");
						buf.append("     , ''            AS COM_DESC      ");
						buf.append("     , B.SDA_ID      AS ID            ");
						buf.append("     , B.SDA_ID2     AS ID2           ");
						buf.append("     , B.SDA_NAME    AS NAME          ");
						buf.append("     , ''            AS DESCR         ");
						buf.append("     , B.SDA_STAT    AS STAT          ");
						buf.append("     , B.SDA_SVC     AS SVC           ");
						buf.append("     , B.SU_ID       AS SU_ID         ");
						buf.append("     , ''            AS SDC_RAW       ");
						buf.append("     , C.SDA_DATA    AS DATA          ");
						buf.append("     , B.SDA_RQST    AS RQST          ");
						buf.append("     , B.SDA_RSLT    AS RSLT          ");
						buf.append("     , B.SDA_STMP    AS STMP          ");
						buf.append("     , B.SDA_LOCK    AS LOCK          ");
						// In the "All" branch, SYS_DM_ACT is filtered in a derived table before
						// the joins. Inside it, alias C is SYS_DM_ACT; outside, C is
						// SYS_DM_ACT_EXT.
						buf.append("  FROM (SELECT C.SDA_ID               ");
						buf.append("             , C.SDA_ID2              ");
						buf.append("             , C.SDA_NAME             ");
						buf.append("             , C.SDA_STAT             ");
						buf.append("             , C.SDA_SVC              ");
						buf.append("             , C.SDA_RQST             ");
						buf.append("             , C.SDA_RSLT             ");
						buf.append("             , C.SDA_STMP             ");
						buf.append("             , C.SDE_ID               ");
						buf.append("             , C.SU_ID                ");
						buf.append("             , C.SDA_LOCK             ");
						buf.append("          FROM SYS_DM_ACT C           ");
						buf.append("         WHERE C.SDA_STAT = 'A'       ");
						buf.append("           AND (C.SDA_LOCK IS NULL OR NOT (C.SDA_LOCK = 'P' AND C.SDA_SVC = 'N'))");
						buf.append(sExposed.equals("") ? "" : "   AND C.SDA_SVC = 'Y' ");
						buf.append(sServiceId.equals("") ? "" : "           AND C.SDA_ID2 LIKE '%'|| ? ||'%' {ESCAPE '\\'} ");
						buf.append("       ) B                            ");
						buf.append("       INNER JOIN SYS_DM_ENT A        ");
						buf.append("               ON B.SDE_ID = A.SDE_ID ");
						buf.append("       INNER JOIN SYS_DM_ACT_EXT C    ");
						buf.append("               ON C.SDA_ID = B.SDA_ID ");
						buf.append(" ORDER BY GRP_NAME, COM_ID2, ID2, SU_ID ");
						buf.append("OFFSET ? ROWS FETCH FIRST ? ROW ONLY  ");
					}

					pstSel = conn.prepareStatement(buf.toString());

					// The binding order must follow the placeholder order in the SQL: user id
					// (unless "All"), then service id (if non-empty), then offset, then row count.
					// Any change to the optional clauses must be made in both places.
					int idx = 1;
					if(!"All".equalsIgnoreCase(sUserId)) {
						pstSel.setString(idx++, sUserId);
					}
					if(!"".equals(sServiceId)) {
						pstSel.setString(idx++, sServiceId.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%"));
					}
					pstSel.setInt(idx++, iStartRow);
					pstSel.setInt(idx++, iRowCnt);
					rsSel = pstSel.executeQuery();

					DataTable dt = ResultSetReader.read(tableName, rsSel);

					dataset.merge(dt);

					// The page rows in dt are iterated after rsSel is closed, so dt must hold its
					// rows apart from the result set. Each pass closes the previous statement
					// before reusing pstSel, so only the last one is left for the finally block.
					if (!"".equals(sql) && dt != null && dt.getRowCount() > 0) {
						for (DataRow row : dt.getRowArray()) {

							rsSel.close();
							rsSel = null;

							pstSel.close();
							pstSel = null;

							buf.setLength(0);
							
							// Rows locked with 'P' skip the SYS_DM_CMD join, so their DA_RAW_LIST
							// rows lack SDC_RAW, SDC_ADHOC and SDC_PARA. For other rows the inner
							// join yields nothing when no command row exists.
							if ("P".equals(row.getStringNullToEmpty("LOCK"))) {
								buf.append("SELECT B.SDA_ID      AS ID       ");
								buf.append("     , A.SDE_DESC    AS COM_DESC ");
								buf.append("     , B.SDA_DESC    AS DESCR    ");
								buf.append("     , D.SDA_DATA    AS DATA     ");
								buf.append("  FROM SYS_DM_ENT A              ");
								buf.append("       INNER JOIN SYS_DM_ACT B   ");
								buf.append("               ON B.SDE_ID = A.SDE_ID ");
								buf.append("       INNER JOIN SYS_DM_ACT_EXT D    ");
								buf.append("               ON D.SDA_ID = B.SDA_ID ");
								buf.append(" WHERE B.SDA_ID = ? ");
								buf.append("   AND (B.SDA_LOCK IS NULL OR NOT (B.SDA_LOCK = 'P' AND B.SDA_SVC = 'N'))");
							}
							else {
								buf.append("SELECT B.SDA_ID      AS ID       ");
								buf.append("     , C.SDC_RAW     AS SDC_RAW  ");
								buf.append("     , C.SDC_ADHOC   AS SDC_ADHOC ");
								buf.append("     , C.SDC_PARA    AS SDC_PARA ");
								buf.append("     , A.SDE_DESC    AS COM_DESC ");
								buf.append("     , B.SDA_DESC    AS DESCR    ");
								buf.append("     , D.SDA_DATA    AS DATA     ");
								buf.append("  FROM SYS_DM_ENT A              ");
								buf.append("       INNER JOIN SYS_DM_ACT B   ");
								buf.append("               ON B.SDE_ID = A.SDE_ID ");
								buf.append("       INNER JOIN SYS_DM_CMD C   ");
								buf.append("               ON C.SDA_ID = B.SDA_ID ");
								buf.append("       INNER JOIN SYS_DM_ACT_EXT D    ");
								buf.append("               ON D.SDA_ID = B.SDA_ID ");
								buf.append(" WHERE B.SDA_ID = ? ");
								buf.append("   AND (B.SDA_LOCK IS NULL OR NOT (B.SDA_LOCK = 'P' AND B.SDA_SVC = 'N'))");
							}

							pstSel = conn.prepareStatement(buf.toString());
							pstSel.setString(1, row.getString("ID"));

							rsSel = pstSel.executeQuery();

							dataset.merge(ResultSetReader.read("DA_RAW_LIST", rsSel));
						}
					}
				}
			
		}
		finally {
			if (rsSel != null)
				rsSel.close();

			if (pstSel != null)
				pstSel.close();
		}
	}




    /**
     * Selects the active messages (SDA_STAT = 'A'), optionally only the one whose SDA_ID2 equals SVC_ID,
     * and fills SDC_RAW of each row with the SQL script of its commands.
     * Input Title - SVC_ID Output Title -
     * LAYER,GRP_NAME,COM_ID2,COM_NAME,COM_DESC,
     * ID,ID2,NAME,DESCR,STAT,SVC,SU_ID,SDC_RAW,DATA,RQST,RSLT,STMP
     * 
     * @param conn
     * @param dataset
     * @param resultTableName
     * @param queryResultTable
     * @throws Exception
     */
    public void DA_SelInOutParamInfo4(Connection conn, DataSet dataset,
            String resultTableName, DataTable queryResultTable)
            throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String serviceId = "";
            if (queryResultTable.isExistColumn("SVC_ID") && queryResultTable.getRowCount() > 0 && queryResultTable.getRow(0).getStringNullToEmpty("SVC_ID").length() > 0) {
                serviceId = queryResultTable.getRow(0).getStringNullToEmpty(
                        "SVC_ID");
            }

            StringBuilder sql = new StringBuilder();

            sql.append("SELECT 'DA'          AS LAYER         ");
            sql.append("     , A.SDG_NAME    AS GRP_NAME      ");
            sql.append("     , A.SDE_ID2     AS COM_ID2       ");
            sql.append("     , A.SDE_NAME    AS COM_NAME      ");
            sql.append("     , ''            AS COM_DESC      ");
            sql.append("     , B.SDA_ID      AS ID            ");
            sql.append("     , B.SDA_ID2     AS ID2           ");
            sql.append("     , B.SDA_NAME    AS NAME          ");
            sql.append("     , ''            AS DESCR         ");
            sql.append("     , B.SDA_STAT    AS STAT          ");
            sql.append("     , B.SDA_SVC     AS SVC           ");
            sql.append("     , B.SU_ID       AS SU_ID         ");
            sql.append("     , ''            AS SDC_RAW       ");
            sql.append("     , C.SDA_DATA    AS DATA          ");
            sql.append("     , B.SDA_RQST    AS RQST          ");
            sql.append("     , B.SDA_RSLT    AS RSLT          ");
            sql.append("     , B.SDA_STMP    AS STMP          ");
            sql.append("  FROM (SELECT C.SDA_ID               ");
            sql.append("             , C.SDA_ID2              ");
            sql.append("             , C.SDA_NAME             ");
            sql.append("             , C.SDA_STAT             ");
            sql.append("             , C.SDA_SVC              ");
            sql.append("             , C.SDA_RQST             ");
            sql.append("             , C.SDA_RSLT             ");
            sql.append("             , C.SDA_STMP             ");
            sql.append("             , C.SDE_ID               ");
            sql.append("             , C.SU_ID                ");
            sql.append("          FROM SYS_DM_ACT C           ");
            sql.append("         WHERE C.SDA_STAT = 'A'       ");
            sql.append("   AND (C.SDA_LOCK IS NULL OR NOT (C.SDA_LOCK = 'P' AND C.SDA_SVC = 'N')) ");
            if (!"".equals(serviceId)) {
                sql.append("         AND C.SDA_ID2 = ?        ");
            }
            sql.append("       ) B                            ");
            sql.append("       INNER JOIN SYS_DM_ENT A        ");
            sql.append("               ON B.SDE_ID = A.SDE_ID ");
            sql.append("       INNER JOIN SYS_DM_ACT_EXT C    ");
            sql.append("               ON C.SDA_ID = B.SDA_ID ");
            sql.append(" ORDER BY GRP_NAME, COM_ID2, ID2, SU_ID ");

            ps = conn.prepareStatement(sql.toString());
            ps.clearParameters();
            if (!"".equals(serviceId)) {
                ps.setString(1, serviceId);
            }
            rs = ps.executeQuery();
            DataTable dataTable = ResultSetReader.toDataTable(resultTableName,
                    rs);

            if (dataTable.getRowCount() > 0) {
                for (DataRow dataRow : dataTable.getRowArray()) {
                    rs.close();
                    rs = null;
                    ps.close();
                    ps = null;

                    sql = new StringBuilder();

                    sql.append("SELECT B.SDA_ID      AS ID       ");
                    sql.append("     , C.SDC_RAW     AS SDC_RAW  ");
                    sql.append("     , C.SDC_ADHOC   AS SDC_ADHOC ");
                    sql.append("     , C.SDC_PARA    AS SDC_PARA ");
                    sql.append("     , A.SDE_DESC    AS COM_DESC ");
                    sql.append("     , B.SDA_DESC    AS DESCR    ");
                    sql.append("     , D.SDA_DATA    AS DATA     ");
                    sql.append("  FROM SYS_DM_ENT A              ");
                    sql.append("       INNER JOIN SYS_DM_ACT B   ");
                    sql.append("               ON B.SDE_ID = A.SDE_ID ");
                    sql.append("       INNER JOIN SYS_DM_CMD C   ");
                    sql.append("               ON C.SDA_ID = B.SDA_ID ");
                    sql.append("       INNER JOIN SYS_DM_ACT_EXT D    ");
                    sql.append("               ON D.SDA_ID = B.SDA_ID ");
                    sql.append(" WHERE B.SDA_ID = ? ");

                    ps = conn.prepareStatement(sql.toString());
                    ps.clearParameters();
                    ps.setString(1, dataRow.getString("ID"));
                    rs = ps.executeQuery();

                    DataTable escmTable = ResultSetReader.toDataTable(
                            "SYS_DM_CMD", rs);
                    String sdcRaw = RawManager.makeSQLScript(escmTable);
                    dataRow.setString("SDC_RAW", sdcRaw);
                }
            }
            dataset.merge(dataTable);

        } finally {
            if (rs != null)
                rs.close();
            if (ps != null)
                ps.close();
        }
    }

    /**
     * Selects the active, unprotected messages, filtered by the GRP_NAME, COM_ID2 and ID2
     * of the DEPLOY_ID table when they are given (null values are ignored).
     * InParameter=DEPLOY_ID:GRP_NAME,COM_ID2,ID2
     * output parameter name:LAYER,GRP_NAME,COM_ID,COM_ID2,ID,ID2,STAT,STMP
     * @param conn
     * @param queryResultDS
     * @param resultDS
     * @param outParamTblname result table name, MET_LIST when empty
     */
    public void DA_SelInOutParamInfoList_ByCom(Connection conn,
            DataSet queryResultDS, DataSet resultDS, String outParamTblname)
            throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            if (outParamTblname == null || outParamTblname.trim().length() == 0) {
                outParamTblname = "MET_LIST";
            }
            String strGrpName = "";
            String strComId2 = "";
            String strId2 = "";
            if (queryResultDS != null
                    && queryResultDS.isExistTable("DEPLOY_ID")
                    && queryResultDS.getTable("DEPLOY_ID").getRowCount() > 0) {
                if (queryResultDS.getTable("DEPLOY_ID").isExistColumn(
                        "GRP_NAME") &&
                        queryResultDS.getTable("DEPLOY_ID").getRow(0).getString("GRP_NAME") != null ) {
                	strGrpName= queryResultDS.getTable("DEPLOY_ID").getRow(0).getString("GRP_NAME");
                }
                if (queryResultDS.getTable("DEPLOY_ID").isExistColumn(
                        "COM_ID2") &&
                        queryResultDS.getTable("DEPLOY_ID").getRow(0).getString("COM_ID2") != null) {
                	strComId2= queryResultDS.getTable("DEPLOY_ID").getRow(0).getString("COM_ID2");
                }
                if (queryResultDS.getTable("DEPLOY_ID").isExistColumn("ID2") &&
                		queryResultDS.getTable("DEPLOY_ID").getRow(0).getString("ID2") != null ) {
                	strId2= queryResultDS.getTable("DEPLOY_ID").getRow(0).getString("ID2");
                }
            }

            StringBuilder sql = new StringBuilder();

            sql.append("SELECT 'DA'          AS LAYER       ");
            sql.append("     , A.SDG_NAME    AS GRP_NAME    ");
            sql.append("     , B.SDE_ID      AS COM_ID      ");
            sql.append("     , B.SDE_ID2     AS COM_ID2     ");
            sql.append("     , C.SDA_ID      AS ID          ");
            sql.append("     , C.SDA_ID2     AS ID2         ");
            sql.append("     , CASE WHEN C.SDA_SVC = 'Y' THEN 'S' ELSE 'A' END AS STAT ");
            sql.append("     , C.SDA_STMP    AS STMP        ");
            sql.append("  FROM SYS_DM_GRP A,                ");
            sql.append("       SYS_DM_ENT B,                ");
            sql.append("       SYS_DM_ACT C                 ");
            sql.append(" WHERE C.SDE_ID = B.SDE_ID          ");
            sql.append("   AND B.SDG_NAME = A.SDG_NAME      ");
            sql.append("   AND C.SDA_STAT = 'A'             ");
            sql.append("   AND C.SDA_MOD IS NULL            ");
            sql.append("   AND (SDA_LOCK IS NULL OR SDA_LOCK <> 'P') ");

            if (strGrpName.length() > 0) {
                sql.append("   AND A.SDG_NAME = ?           ");
            }
            if (strComId2.length() > 0) {
                sql.append("   AND B.SDE_ID2   = ?          ");
            }
            if (strId2.length() > 0){
            	sql.append("   AND C.SDA_ID2   = ?          ");
            }
            sql.append("  ORDER BY 1, 2, 4, 6               ");

            ps = conn.prepareStatement(sql.toString());
            int paramSeq = 1;
            if (strGrpName.length() > 0) {
                ps.setString(paramSeq++, strGrpName);
            }
            if (strComId2.length() > 0) {
                ps.setString(paramSeq++, strComId2);
            }
            if (strId2.length() > 0){
            	ps.setString(paramSeq++, strId2);
            }
            rs = ps.executeQuery();
            resultDS.merge(ResultSetReader.toDataTable(outParamTblname, rs));

        } finally {
            if (rs != null)
                rs.close();
            if (ps != null)
                ps.close();
        }
    }

    /**
     * 전달파라미터 : DataTable[USER_ID(Col),RVS_FREQ(Col),MOD_DATE_FROM(Col),MOD_DATE_TO(Col)]
     * 내용 : DA 모델링정보 중 사용자의 DA를 조회한다(USER_ID가 All이면 전체). 히스토리 정보를 파일에서 읽어
     * 지정한 수정일자 범위 및 최소 수정횟수에 맞는 DA 정보를 수정횟수, 최종수정일과 함께 조회한다.
     * @param conn
     * @param dataset
     * @param queryResultTbl
     * @throws Exception
     */
    public void DA_SelRevisionFrequency(Connection conn, DataSet dataset,
            DataTable queryResultTbl) throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
        	String userid= queryResultTbl.getRow(0).getStringNullToEmpty("USER_ID").trim();
            String rvsfreq= queryResultTbl.getRow(0).getStringNullToEmpty("RVS_FREQ").trim();
            String modDateFrom= queryResultTbl.getRow(0).getStringNullToEmpty("MOD_DATE_FROM").trim();
            String modDateTo= queryResultTbl.getRow(0).getStringNullToEmpty("MOD_DATE_TO").trim();
            boolean isDate= modDateFrom.isEmpty()?false:true;
            int freq = rvsfreq.isEmpty()?(isDate ? 1: 0):Integer.parseInt(rvsfreq);
            String dirPath= System.getProperty("BIZACTOR_HOME").trim() + "/History/DA/";
            ArrayList<String> cm = null;

            if (isDate) {
            	SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                Date startDate = formatter.parse(modDateFrom);
                Date endDate = formatter.parse(modDateTo);

                Calendar endDateCal = Calendar.getInstance();
                endDateCal.setTime(endDate);
                endDateCal.add(Calendar.DATE, 1);
                Date endDateValue = endDateCal.getTime();

                // 입력일자 ==> yyyy-MM-dd'T'HH:mm:ss.SSSXXX
                formatter.applyPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
                modDateFrom = formatter.format(startDate);
                modDateTo = formatter.format(endDateValue);
            }
            StringBuilder sql = new StringBuilder();
            sql.append(" SELECT 'DA'          AS LAYER                ");
            sql.append("   , SDA_ID           AS ID                   ");
            sql.append("   , SDA_ID2          AS ID2                  ");
            sql.append("   , SU_ID            AS SU_ID                ");
            sql.append("   FROM SYS_DM_ACT                            ");
            sql.append("  WHERE SDA_STAT IN ('C', 'A')                ");
            sql.append("    AND (SDA_LOCK IS NULL OR SDA_LOCK <> 'P') ");
            if (!"All".equalsIgnoreCase(userid)) {
                sql.append("    AND SU_ID = ?                         ");
            }
            ps = conn.prepareStatement(sql.toString());
            if (!"All".equalsIgnoreCase(userid)) {
            	ps.setString(1, userid);
            }
            rs = ps.executeQuery();
            DataTable metList = ResultSetReader.toDataTable("MET_LIST", rs);
            DataTable tbl = metList.cloneDataTable();
            tbl.addColumn("RVS_FREQ", 107);
            tbl.addColumn("LAST_MOD", 103);
            int cnt = 0;
            String lastModDate = "";
            for (DataRow dataRow : metList.getRowArray()) {
            	String id = dataRow.getString("ID");
            	cm = FileUtil.readFile(dirPath + id, id + ".txt");
                cnt = 0;
                lastModDate = "";
                if (isDate) {
                	for (String str : cm) {
                		String[] values = str.split("\\|");
                		String versionDate = values[1];
                		if (versionDate.compareTo(modDateFrom) >= 0 && versionDate.compareTo(modDateTo) < 0) {
                			cnt++;
                			lastModDate = values[1];
                		}
                	}
                	if(freq > cnt) continue;
                }
                else {
                	if (freq > 0) {
                		if (freq > cm.size()) continue;
                	}
                	if (cm.size() > 0) {
                		cnt = cm.size();
                		lastModDate = cm.get(cnt - 1).split("\\|")[1];
                	}
                }

                DataRow row = tbl.addRow();
                row.setString("LAYER", dataRow.getString("LAYER"));
                row.setString("ID", dataRow.getString("ID"));
                row.setString("ID2", dataRow.getString("ID2"));
                row.setString("SU_ID", dataRow.getString("SU_ID"));
                row.setInt("RVS_FREQ", cnt);
                row.setTimestamp("LAST_MOD", lastModDate.isEmpty() ? null : new Timestamp(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").parse(lastModDate).getTime()));
            }
            dataset.merge(tbl);

        } finally {
            if (rs != null)
                rs.close();
            if (ps != null)
                ps.close();
        }
    }

    // ==============================================================================================================
    // DA History Viewer
    // ==============================================================================================================

    /**
     * Reads the history file of a DA and lists its versions.
     * 전달파라미터 : Dataset([SYS_DM_ACT], [SDA_ID])
     * @param inputDS
     * @return Data Set Object(DataSet Object[SYS_DM_ACT_CM]), newest version first
     * @throws Exception
     */
    public DataSet DAMet_SelHistoryList(DataSet inputDS) throws Exception {

        // 01. Input Parameter Check
    	InputParameterChecker.ChkInParameterTblNRow(inputDS,
                "SYS_DM_ACT");
        String compId = inputDS.getTable("SYS_DM_ACT").getRow(0).getString(
                "SDA_ID");

        // 02. Read Component History File
        String strFilePath = System.getProperty("BIZACTOR_HOME").trim() + "/History/DA/";
        ArrayList<String> arrList = FileUtil.readFile(strFilePath + compId, compId + ".txt");

        // 03. Build the history table
        DataSet layerDS = new DataSet();

        DataTable dataTable = new DataTable("SYS_DM_ACT_CM");
        dataTable.addColumn("CM_NO");
        dataTable.addColumn("CM_HIST", 103);
        dataTable.addColumn("SDA_STAT");
        dataTable.addColumn("SDA_SVC");
        dataTable.addColumn("SU_ID");
        dataTable.addColumn("CM_TAG");
        dataTable.addColumn("CM_DESC");

        for (String str : arrList) {
            String[] values = str.split("\\|");

            DataRow dataRow = dataTable.addRow();
            dataRow.setString("CM_NO", values[0]);
            dataRow.setTimestamp("CM_HIST", new Timestamp(
                            (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX"))
                            .parse(values[1]).getTime()));
            dataRow.setString("SDA_STAT", values[2]);
            dataRow.setString("SDA_SVC", values[3]);
            dataRow.setString("SU_ID", values[4]);
            dataRow.setString("CM_TAG", values.length > 5? values[5]: "");
            dataRow.setString("CM_DESC", values.length == 7 ? URLDecoder.decode(values[6], "UTF-8"): "");
        }

        dataTable.sortRow("CM_NO", DataTable.SortDirection.DESC);
        layerDS.addTable(dataTable);

        return layerDS;
    }


    /**
     * Deletes the history directory of a DA, trying up to four times.
     * @param STRING DA Id
     * @throws Exception
     */
    private void deleteHistory(String STRING) throws Exception {
        boolean bRtn = false;
        String strFilePath = "";
        for (int i = 0; i <= 3; i++) {
            try {
                strFilePath = FileUtil.getHistDirPath("DA", STRING);
                bRtn = FileUtil.deleteFile(strFilePath);
                if (bRtn == false) {
                    continue;
                } else {
                    break;
                }
            } catch (Exception e) {
                if (i >= 3) {
                    throw e;
                }
            }
        }
    }

    /**
     * Reads one history version of a DA and adds its tag as SDA_TAG.
     * @param compId DA Id
     * @param strCMNo version number
     * @return DataSet Object
     * @throws Exception
     */
    private DataSet loadHistoryWithTag(String compId, String strCMNo) throws Exception {
        String strFilePath = System.getProperty("BIZACTOR_HOME").trim() + "/History/DA/" + compId;
        DataSet ds = FileUtil.readHistory(strFilePath, strCMNo + "_" + compId);

        // Tag setting
        ds.getTable("SYS_DM_ACT").addColumn("SDA_TAG");
        ds.getTable("SYS_DM_ACT").getRow(0).setString(
                "SDA_TAG",
                FileUtil.readTag(strFilePath + "/" + compId + ".txt", strCMNo));

        return ds;
    }
    public DataSet DAMet_Sel_CM(DataSet inputDs) throws Exception {
        // 0. Input Parameter Check
        InputParameterChecker.ChkInParameterTblNRow(inputDs,
                "SYS_DM_ACT_CM");

        // 1. Retrieving history information
        return loadHistoryWithTag(inputDs.getTable("SYS_DM_ACT_CM").getRow(0)
                .getString("SDA_ID"), inputDs.getTable("SYS_DM_ACT_CM").getRow(
                0).getString("CM_NO"));
    }

    // ==============================================================================================================
    // DA Check Lock
    // ==============================================================================================================

    /**
     * Lock이 걸려 있는지 확인한다.
     * @param conn
     * @param strId
     * @throws Exception
     */
    private void checkNotLocked(Connection conn, String strId)
            throws Exception {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = conn
                    .prepareStatement("SELECT SDA_LOCK FROM SYS_DM_ACT WHERE SDA_ID = ? ");
            ps.clearParameters();
            ps.setString(1, strId);
            rs = ps.executeQuery();
            DataTable queryResultTable = ResultSetReader.toDataTable(
                    "SYS_DM_ACT", rs);
            if (queryResultTable.getRowCount() < 1) {
                throw ExceptionUtil
                        .createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
            }
            if (queryResultTable.getRow(0).getString("SDA_LOCK") != null
                    && "T".equalsIgnoreCase(queryResultTable.getRow(0)
                            .getString("SDA_LOCK"))) {
                throw ExceptionUtil
                        .createModelingServerException(MsgTbl.ERR_LOCK);
            }
            if (queryResultTable.getRow(0).getString("SDA_LOCK") != null
                    && "P".equalsIgnoreCase(queryResultTable.getRow(0)
                            .getString("SDA_LOCK"))) {
                throw ExceptionUtil
                        .createModelingServerException(MsgTbl.ERR_METH_UPD_FAIL_PROTECTED);
            }

        } finally {
            if (rs != null)
                rs.close();
            if (ps != null)
                ps.close();
        }
    }

    /**
     * Sets or clears the lock of an active DA.
     * @param conn
     * @param strId
     * @param lock
     * @throws Exception
     */
    private void setLock(Connection conn, String strId, boolean lock)
            throws Exception {
        PreparedStatement ps = null;

        try {
            // 01. 해당 ID 존재 확인
            // 02. 해당 ID 상태 확인
            DataSet tempDataSet = new DataSet();
            loadActionRow(conn, strId, tempDataSet);
            if (tempDataSet.getTable("SYS_DM_ACT").getRowCount() == 0) {
                throw ExceptionUtil
                        .createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
            }

            if (!"A".equalsIgnoreCase(tempDataSet.getTable("SYS_DM_ACT")
                    .getRow(0).getString("SDA_STAT"))) {
                throw ExceptionUtil
                        .createModelingServerException(MsgTbl.ERR_METH_REG_IN_BS_FAIL_STAT);
            }

            String strLock = lock ? "T" : "F";

            // 03. LOCK 상태 업데이트
            ps = conn
                    .prepareStatement("UPDATE SYS_DM_ACT SET SDA_LOCK = ? WHERE SDA_ID = ? ");
            ps.clearParameters();
            ps.setString(1, strLock);
            ps.setString(2, strId);
            ps.executeUpdate();

        } finally {
            if (ps != null)
                ps.close();
        }
    }

    /**
     * @param inputDS
     * @param conn
     * @throws Exception
     */
    public void DAMet_Lock(DataSet inputDS, Connection conn) throws Exception {

        DataTable svcDT = inputDS.getTable("SVC_LIST");

        for (DataRow dataRow : svcDT.getRowArray()) {

            if ("DA".equalsIgnoreCase(dataRow.getString("LAYER"))) {
                setLock(conn, dataRow.getString("ID"), true);
            }
        }
    }

    public void DAMet_Unlock(DataSet inputDS, Connection conn) throws Exception {

        DataTable svcDT = inputDS.getTable("SVC_LIST");
        for (DataRow dataRow : svcDT.getRowArray()) {

            if ("DA".equalsIgnoreCase(dataRow.getString("LAYER"))) {
                setLock(conn, dataRow.getString("ID"), false);
            }
        }
    }

    public DataSet DAMet_GetAdHocSelectColumn(DataSet inputDS) throws Exception {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            InputParameterChecker.ChkInParameterTblNRow(inputDS, "OUTPARA_CHK");
            conn = repositoryUtil.getConnection();

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT C.SS_DCON, C.SS_DTYPE FROM  SYS_DM_ENT B, SYS_SERV C ");
            sb.append("WHERE B.SS_NAME = C.SS_NAME AND B.SDE_ID = ? ");
            ps = conn.prepareStatement(sb.toString());
            ps.clearParameters();
            ps.setString(1, inputDS.getTable("OUTPARA_CHK").getRow(0).getString("SDE_ID"));
            rs = ps.executeQuery();
            DataTable entSsTbl = ResultSetReader.toDataTable("SYS_DM_ENT", rs);

            String strDBCON = entSsTbl.getRow(0).getString("SS_DCON");
            String strDBType = entSsTbl.getRow(0).getString("SS_DTYPE");
            Connection dataCon = null;
            PreparedStatement dataPs = null;
            ResultSet dataRs = null;
            UserTransaction userTX = null;
            DataSet resultDS = new DataSet();
            try {
            SysManager sysManager = new SysManager(userId);
            String DS_JNDI = sysManager.getDataSource(strDBCON);
            if ("ALTI".equalsIgnoreCase(strDBType)) {
            String userTransaction = ConfigurationManager.get("USER_TRANSACTION");
        	if(userTransaction ==  null || userTransaction.trim().length() == 0) {
        		LogWriter.WriteMLog("Modeling Server","USER_TRANSACTION environment variable is not set in the BizActor.config file.", LogWriter.MSG_TYPE.ERROR);
        		throw new ModelingServerException("USER_TRANSACTION environment variable is not set in the BizActor.config file.");
        	}
        	    	String DS_ALTI = sysManager.getDataSource(strDBCON);
        	    	userTX = (UserTransaction) InitialContextFactory.lookup(userTransaction);
        	    	userTX.begin();
            		dataCon = ((DataSource) InitialContextFactory.lookup(DS_ALTI)).getConnection();
            		dataCon.setAutoCommit(false);
            	}
            	else {
            		dataCon = sysManager.DBObj_GetConnection(DS_JNDI);
            	}

                // Run the ad hoc query without rows to read its result columns
                String query = inputDS.getTable("OUTPARA_CHK").getRow(0).getString("QRY") + " WHERE 1 = 0";
                dataPs = dataCon.prepareStatement(query);
                dataRs = dataPs.executeQuery();
                resultDS.addTable(DbAdapterFactory.create(strDBType).fillTable("RSLTDT", dataRs));

                if ("ALTI".equalsIgnoreCase(strDBType)) {userTX.commit();}
            }
            catch (Exception e) {
            	if (userTX !=null) { userTX.rollback();}
            	throw e;
            }
            finally {
                if (dataRs != null)dataRs.close();
                if (dataPs != null)dataPs.close();
                if (dataCon != null)dataCon.close();
            }

            return resultDS;
        } finally {
            if (rs != null) rs.close();
            if (ps != null) ps.close();
            if (conn != null) conn.close();
        }
    }

/**
 * Repository operations on SYS_DM_ACT, SYS_DM_GRP, SYS_DM_ENT and SYS_DM_TEST rows. Each public
 * method opens its own connection and closes it before returning. Methods that write turn
 * auto-commit off, commit once at the end and roll back on any exception.
 */





    public DataSet DAMet_Rollback(String pUserId, DataSet pCondition)
            throws Exception {

        Connection connection = null;

        try {

            InputParameterChecker.ChkInParameterTblNRow(pCondition, "SYS_DM_ACT");

            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);

            String actId = pCondition.getTable("SYS_DM_ACT").getRow( 0 )
                                     .getString("SDA_ID");

            // 1. 속성과 컬럼 Row를 로딩한다.
            DataSet dataSet = new DataSet();

            // The current row must be loaded before deleteActionById runs, because SU_ID and
            // SDA_LOCK are copied from it into the restored history afterwards.
            loadActionRow(connection, actId, dataSet);

            // Rollback is refused while SDA_MOD holds any value. Nothing has been deleted yet at
            // this point.
            if ( dataSet.getTable("SYS_DM_ACT").getRow( 0 ).getString("SDA_MOD") != null) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_ROLLBACK_FAIL_MOD);
            }

            // 2. 기존 방법 삭제
            deleteActionById(connection, actId);

            // 3. 히스토리 로딩
            DataSet historyData =
                loadHistoryWithTag( actId,
                                    pCondition.getTable("SYS_DM_ACT").getRow( 0 )
                                              .getString("CM_NO"));

            // SU_ID, SDA_LOCK 이전 데이터 유지
            historyData.getTable("SYS_DM_ACT").getRow( 0 ).setString(
                    "SU_ID",
                    dataSet.getTable("SYS_DM_ACT").getRow( 0 ).getString(
                    "SU_ID"));

            historyData.getTable("SYS_DM_ACT").getRow( 0 ).setString(
                    "SDA_LOCK",
                    dataSet.getTable("SYS_DM_ACT").getRow( 0 ).getString(
                    "SDA_LOCK"));

            // 3. 복사
            insertAll(connection, historyData);

            //배포이력 수정
            DataTable cmTable = new DataTable("CM");

            cmTable.addColumn("CM_TAG");
            cmTable.addColumn("CM_DESC");
            cmTable.addColumn("CM_HIST", 103);

            DataRow newRow = cmTable.addRow();

            newRow.setString("CM_TAG", "ROLLBACK");
            // A missing CM_TAG becomes an empty string, giving "##ROLLBACK to Tag: ##". Tag "v3"
            // gives "##ROLLBACK to Tag: v3##".
            newRow.setString("CM_DESC",
                    "##ROLLBACK to Tag: " +
                            pCondition.getTable("SYS_DM_ACT").getRow( 0 ).getStringNullToEmpty("CM_TAG") +
                            "##");
            newRow.setTimestamp("CM_HIST", new Timestamp(System.currentTimeMillis()));

            historyData.addTable(cmTable);

            updateTag(connection, historyData);

            FileUtil.createHistory(historyData, "DA");

            DataSet methodData = new DataSet();
            // Read through the same uncommitted connection, so the result already contains the
            // restored rows.
            selectActions(connection, methodData, null, 22, 1111, actId, pUserId);

            connection.commit();

            return methodData;

        } catch (Exception exception) {

            // The connection is null only if getConnection failed, and then there is nothing to
            // roll back. The original exception is rethrown unchanged.
            if (connection != null) {
                connection.rollback();
            }

            throw exception;

        } finally {

            if (connection != null) {
                connection.close();
            }

        }
    }

    /**
     * Returns what loadAction reads for DEPLOY_ID.ID. Only the admin user may call it, and no
     * transaction is opened.
     */
    public DataSet DAMet_SelForDeploy(String pUserId, DataSet pCondition)
           throws Exception {

        Connection connection = null;

        try {

            InputParameterChecker.ChkInParameterTblNRow(pCondition, "DEPLOY_ID");

            connection = repositoryUtil.getConnection();

            // The check ignores case, so "Admin" and "ADMIN" pass. A null pUserId throws
            // NullPointerException here after the connection was opened, and finally still closes
            // it.
            if (!pUserId.equalsIgnoreCase("admin")) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
            }

            DataSet dataSet = new DataSet();

            loadAction(connection,
                       pCondition.getTable("DEPLOY_ID").getRow( 0 ).getString("ID"), dataSet);

            return dataSet;

        } finally {

            if (connection != null) {
                connection.close();
            }

        }
    }

    public DataSet DAGrp_SelForDeploy(String pUserId, DataSet pCondition)
           throws Exception {

        Connection connection = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        try {

            InputParameterChecker.ChkInParameterTblNRow(pCondition, "DEPLOY_ID");

            connection = repositoryUtil.getConnection();

            if (!pUserId.equalsIgnoreCase("admin")) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
            }

            StringBuilder stringBuilder = new StringBuilder();

            // SDG_NAME is matched exactly here, while isGroupNameExists compares upper-cased. A
            // name stored under other casing is therefore not returned.
            stringBuilder.append("SELECT * FROM SYS_DM_GRP WHERE SDG_NAME = ?");

            preparedStatement =
                connection.prepareStatement(stringBuilder.toString());

            preparedStatement.clearParameters();

            preparedStatement.setString(
                    1,
                    pCondition.getTable("DEPLOY_ID").getRow( 0 ).getString(
                            "GRP_NAME"));

            resultSet = preparedStatement.executeQuery();

            DataSet dataSet = new DataSet();

            dataSet.addTable(
                ResultSetReader.read("SYS_DM_GRP", resultSet));

            return dataSet;

        } finally {

            if (resultSet != null) {
                resultSet.close();
            }

            if (preparedStatement != null) {
                preparedStatement.close();
            }

            if (connection != null) {
                connection.close();
            }

        }
    }

    public DataSet DACom_SelForDeploy(String pUserId, DataSet pCondition)
           throws Exception {

        Connection connection = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        try {

            InputParameterChecker.ChkInParameterTblNRow(pCondition, "DEPLOY_ID");

            connection = repositoryUtil.getConnection();

            if (!pUserId.equalsIgnoreCase("admin")) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
            }

            String sdeId = pCondition.getTable("DEPLOY_ID").getRow( 0 ).getString(
                    "COM_ID");

            // 1. Prepare Statement를 이용해 Column을 가져온다.
            StringBuilder stringBuilder = new StringBuilder();

            stringBuilder.append("SELECT  A.SDE_ID,             ");
            stringBuilder.append("        A.SDE_ID2,            ");
            stringBuilder.append("        A.SDE_NAME,           ");
            stringBuilder.append("        A.SDE_DESC,           ");
            stringBuilder.append("        A.SS_NAME,            ");
            stringBuilder.append("        B.SS_DTYPE,           ");
            stringBuilder.append("        A.SDG_NAME,           ");
            stringBuilder.append("        A.SDE_TYPE,           ");
			stringBuilder.append("        A.SU_ID,              ");
			stringBuilder.append("        A.SDE_TYPE2,          ");
			stringBuilder.append("        A.SDE_CON2,           ");
			stringBuilder.append("        A.SDE_CONN            ");

            stringBuilder.append("  FROM  SYS_DM_ENT A,         ");
            stringBuilder.append("        SYS_SERV B            ");

            // Inner join: an SYS_DM_ENT row whose SS_NAME has no SYS_SERV row yields an empty
            // SYS_DM_ENT table.
            stringBuilder.append(" WHERE  A.SS_NAME = B.SS_NAME ");

            stringBuilder.append("   AND  A.SDE_ID = ?          ");

            preparedStatement =
                connection.prepareStatement(stringBuilder.toString());

            preparedStatement.clearParameters();

            preparedStatement.setString(1, sdeId);

            resultSet = preparedStatement.executeQuery();

            DataSet dataSet = new DataSet();

            dataSet.addTable(
                ResultSetReader.read("SYS_DM_ENT", resultSet));

            // Closed and nulled before reuse, so the first handles are not left open when the
            // variables are reassigned. The finally block then does not close them a second time.
            resultSet.close();
            resultSet = null;

            preparedStatement.close();
            preparedStatement = null;

            // This query runs even when the entity table came back empty, returning an empty
            // SYS_DM_OBJ table.
            preparedStatement =
                connection.prepareStatement("SELECT * FROM SYS_DM_OBJ WHERE SDE_ID = ?");

            preparedStatement.clearParameters();

            preparedStatement.setString(1, sdeId);

            resultSet = preparedStatement.executeQuery();

            dataSet.addTable(
                ResultSetReader.read("SYS_DM_OBJ", resultSet));

            return dataSet;

        } finally {

            if (resultSet != null) {
                resultSet.close();
            }

            if (preparedStatement != null) {
                preparedStatement.close();
            }

            if (connection != null) {
                connection.close();
            }

        }
    }

    private boolean isGroupNameExists(Connection connection, String pName)
            throws Exception {

        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        try {

            // Both sides are upper-cased, so "Grp1" and "GRP1" count as the same name. The
            // statement is closed here; the connection belongs to the caller.
            preparedStatement =
                connection.prepareStatement("SELECT 1 FROM SYS_DM_GRP WHERE UPPER(SDG_NAME) = UPPER(?)");

            preparedStatement.clearParameters();

            preparedStatement.setString(1, pName);

            resultSet = preparedStatement.executeQuery();

            return resultSet.next();

        } finally {

            if (resultSet != null) {
                resultSet.close();
            }

            if (preparedStatement != null) {
                preparedStatement.close();
            }

        }
    }

    private boolean isActExists(Connection connection, String pId)
            throws Exception {

        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        try {

            // SDA_ID is compared exactly, unlike the group name check above.
            preparedStatement =
                connection.prepareStatement("SELECT 1 FROM SYS_DM_ACT WHERE SDA_ID = ?");

            preparedStatement.clearParameters();

            preparedStatement.setString(1, pId);

            resultSet = preparedStatement.executeQuery();

            return resultSet.next();

        } finally {

            if (resultSet != null) {
                resultSet.close();
            }

            if (preparedStatement != null) {
                preparedStatement.close();
            }

        }
    }

    private String makeUniqueId(String id) {

        // Appends the current millisecond count, so "A01" at 123456 ms gives "A01_123456". Two
        // calls within the same millisecond return the same value.
        return id + "_" + String.valueOf(System.currentTimeMillis());

    }

    private String makeUniqueName(String name) {

        return name + "_" + String.valueOf(System.currentTimeMillis());

    }

    public DataSet DAMet_ChangeId(String pUserId, DataSet pCondition)
            throws Exception {

        Connection connection = null;
        PreparedStatement preparedStatement = null;

        try {

            InputParameterChecker.ChkInParameterTblNRow(pCondition, "SYS_DM_ACT");

            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);

            String sdaId = pCondition.getTable("SYS_DM_ACT").getRow( 0 ).getString(
                    "SDA_ID");

            String sdaIdNew = pCondition.getTable("SYS_DM_ACT").getRow( 0 ).getString(
                    "SDA_ID2_NEW");

            // Ownership is checked before the duplicate check, and both run before any write.
            checkActionOwnership(connection, pUserId, sdaId);

            checkIdDuplicated(connection, sdaIdNew);

            // Only SDA_ID2 changes and SDA_ID stays the key, which is why the reread below still
            // uses sdaId.
            preparedStatement =
                connection.prepareStatement("UPDATE SYS_DM_ACT SET SDA_ID2 = ? WHERE SDA_ID = ? ");

            preparedStatement.clearParameters();

            preparedStatement.setString(1, sdaIdNew);
            preparedStatement.setString(2, sdaId);

            int updateCount = preparedStatement.executeUpdate();

            // Zero rows means no SYS_DM_ACT row has this SDA_ID. The exception path then rolls
            // back.
            if (updateCount == 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
            }

            DataSet methodData = new DataSet();

            selectActions(connection, methodData, null, 22, 1111, sdaId, pUserId);

            connection.commit();

            return methodData;

        } catch (Exception exception) {

            if (connection != null) {
                connection.rollback();
            }

            throw exception;

        } finally {

            if (preparedStatement != null) {
                preparedStatement.close();
            }

            if (connection != null) {
                connection.close();
            }

        }
    }

    public DataSet DAMet_ChangeName(String pUserId, DataSet pCondition)
            throws Exception {

        Connection connection = null;
        PreparedStatement preparedStatement = null;

        try {

            InputParameterChecker.ChkInParameterTblNRow(pCondition, "SYS_DM_ACT");

            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);

            String sdaId =
                pCondition.getTable("SYS_DM_ACT").getRow( 0 ).getString("SDA_ID");

            checkActionOwnership(connection, pUserId, sdaId);

            // The new name is not checked for duplicates, unlike the new id in DAMet_ChangeId.
            preparedStatement =
                connection.prepareStatement("UPDATE SYS_DM_ACT SET SDA_NAME = ? WHERE SDA_ID = ? ");

            preparedStatement.clearParameters();

            preparedStatement.setString(
                    1,
                    pCondition.getTable("SYS_DM_ACT").getRow( 0 ).getString(
                    "SDA_NAME_NEW"));
            preparedStatement.setString(2, sdaId);

            int updateCount = preparedStatement.executeUpdate();

            if (updateCount == 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
            }

            DataSet methodData = new DataSet();

            selectActions(connection, methodData, null, 22, 1111, sdaId, pUserId);

            connection.commit();

            return methodData;

        } catch (Exception exception) {

            if (connection != null) {
                connection.rollback();
            }

            throw exception;

        } finally {

            if (preparedStatement != null) {
                preparedStatement.close();
            }

            if (connection != null) {
                connection.close();
            }

        }
    }


    public DataSet DACom_ChangeId(String pUserId, DataSet pCondition)
            throws Exception {

        Connection connection = null;
        PreparedStatement preparedStatement = null;

        try {

            InputParameterChecker.ChkInParameterTblNRow(pCondition, "SYS_DM_ENT");

            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);

            // A missing SDE_ID or SDE_ID2_NEW becomes an empty string rather than null before the
            // checks and the update.
            String sdeId = pCondition.getTable("SYS_DM_ENT").getRow( 0 ).getStringNullToEmpty(
                    "SDE_ID");

            String sdeIdNew = pCondition.getTable("SYS_DM_ENT").getRow( 0 ).getStringNullToEmpty(
                    "SDE_ID2_NEW");

            checkOwner(connection, pUserId, sdeId);

            checkIdDuplicated(connection, sdeIdNew);

            preparedStatement =
                connection.prepareStatement("UPDATE SYS_DM_ENT SET SDE_ID2 = ? WHERE SDE_ID = ? ");

            preparedStatement.clearParameters();

            preparedStatement.setString(1, sdeIdNew);
            preparedStatement.setString(2, sdeId);

            int updateCount = preparedStatement.executeUpdate();

            if (updateCount == 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);
            }

            DataSet compData = new DataSet();

            // Same reread as for SYS_DM_ACT, but with 2222 in place of 1111 and sdeId as the key.
            selectActions(connection, compData, null, 22, 2222, sdeId, pUserId);

            connection.commit();

            return compData;

        } catch (Exception exception) {

            if (connection != null) {
                connection.rollback();
            }

            throw exception;

        } finally {

            if (preparedStatement != null) {
                preparedStatement.close();
            }

            if (connection != null) {
                connection.close();
            }

        }
    }

    public DataSet DACom_ChangeName(String pUserId, DataSet pCondition)
            throws Exception {

        Connection connection = null;
        PreparedStatement preparedStatement = null;

        try {

            InputParameterChecker.ChkInParameterTblNRow(pCondition, "SYS_DM_ENT");

            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);


            String sdeId = pCondition.getTable("SYS_DM_ENT").getRow( 0 ).getStringNullToEmpty(
                    "SDE_ID");

            checkOwner(connection, pUserId, sdeId);

            preparedStatement =
                connection.prepareStatement("UPDATE SYS_DM_ENT SET SDE_NAME = ? WHERE SDE_ID = ? ");

            preparedStatement.clearParameters();

            preparedStatement.setString(
                    1,
                    pCondition.getTable("SYS_DM_ENT").getRow( 0 ).getString(
                    "SDE_NAME_NEW"));
            preparedStatement.setString(2, sdeId);

            int updateCount = preparedStatement.executeUpdate();

            if (updateCount == 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);
            }

            DataSet compData = new DataSet();

            selectActions(connection, compData, null, 22, 2222, sdeId, pUserId);

            connection.commit();

            return compData;

        } catch (Exception exception) {

            if (connection != null) {
                connection.rollback();
            }

            throw exception;

        } finally {

            if (preparedStatement != null) {
                preparedStatement.close();
            }

            if (connection != null) {
                connection.close();
            }

        }
    }


    /**
     * No transaction is opened here; auto-commit is left as the connection provides it.
     */
    public DataSet DATest_Sel(DataSet pCondition)
            throws Exception {
        
        Connection connection = null;

        try {

            InputParameterChecker.ChkInParameterTblNRow(pCondition, "SYS_DM_TEST");

            connection = repositoryUtil.getConnection();

            return selectTests(connection, pCondition);


        } finally {
            if (connection != null) {
                connection.close();
            }

        }
    }

    private int mergeTestRows(Connection connection, String sdaId, DataSet dataSet) throws Exception {

        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        try {

            StringBuilder stringBuilder = new StringBuilder();
            String testSql = "SELECT * FROM SYS_DM_TEST WHERE SDA_ID = ? ORDER BY SDA_ID, SDT_CRET DESC";
            stringBuilder.append(testSql);

            preparedStatement = connection.prepareStatement(stringBuilder.toString());

            preparedStatement.clearParameters();

            preparedStatement.setString(1, sdaId);

            resultSet = preparedStatement.executeQuery();

            DataTable dataTable = ResultSetReader.read("SYS_DM_TEST", resultSet);

            dataSet.merge(dataTable);

            // Returns how many test rows were merged for this SDA_ID, or 0 when it has none.
            return dataTable.getRowCount();

        } finally {

            if (resultSet != null) {
                resultSet.close();
            }

            if (preparedStatement != null) {
                preparedStatement.close();
            }
        }
    }

    /**
     * Rows go into a fresh DataSet, so the caller's condition set is not filled. Statements are
     * closed here, but the connection stays open for the caller.
     */
    private DataSet selectTests(Connection connection, DataSet pCondition) throws Exception {

        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        DataSet dataSet = new DataSet();

        try {

            // Only row 0 of the condition is read; further rows do not narrow the result.
            String sdaId = pCondition.getTable("SYS_DM_TEST").getRow( 0 ).getString(
                    "SDA_ID");
            String sdtSeq = "";

            // SDT_SEQ is optional. Without the column, or with a null or empty value, every test
            // of the SDA_ID is returned, newest SDT_CRET first.
            if (pCondition.getTable("SYS_DM_TEST").isExistColumn("SDT_SEQ")) {
                sdtSeq = pCondition.getTable("SYS_DM_TEST").getRow( 0 ).getStringNullToEmpty("SDT_SEQ");
            }


            StringBuilder stringBuilder = new StringBuilder();

            stringBuilder.append("SELECT *             ");
            stringBuilder.append("  FROM SYS_DM_TEST   ");
            stringBuilder.append(" WHERE SDA_ID = ?    ");

            if (!"".equals(sdtSeq)) {
                stringBuilder.append(" AND SDT_SEQ = ? ");
            }

            stringBuilder.append(" ORDER BY SDA_ID     ");
            stringBuilder.append("         ,SDT_CRET DESC ");

            preparedStatement = connection.prepareStatement(stringBuilder.toString());

            preparedStatement.clearParameters();

            preparedStatement.setString(1, sdaId);

            // Parameter 2 exists only when the SDT_SEQ clause was appended above, so the two
            // conditions must stay identical. A non-numeric SDT_SEQ throws NumberFormatException
            // before the query runs.
            if (!"".equals(sdtSeq)) {
                preparedStatement.setInt(2, Integer.parseInt(sdtSeq));
            }

            resultSet = preparedStatement.executeQuery();

            DataTable sysDmTestTable = ResultSetReader.read("SYS_DM_TEST", resultSet);

            dataSet.merge(sysDmTestTable);

            return dataSet;

        } finally {

            if (resultSet != null) {
                resultSet.close();
            }

            if (preparedStatement != null) {
                preparedStatement.close();
            }
        }
    }

    public DataSet DATest_Ins(String pUserId, DataSet pCondition) throws Exception {
        
        Connection connection = null;

        try {

            InputParameterChecker.ChkInParameterTblNRow(pCondition, "SYS_DM_TEST");

            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);

            // Every row's SDA_ID is lock-checked before anything is written, so one locked SDA_ID
            // rejects the whole batch.
            for (DataRow dataRow : pCondition.getTable("SYS_DM_TEST").getRowArray()) {
                checkNotLocked(connection, dataRow.getString("SDA_ID"));
            }

            // All rows of one call share a single creation timestamp. SU_ID is always overwritten
            // with the caller, whatever the input held.
            Timestamp sdtCret = new Timestamp(System.currentTimeMillis());

            for (int i = 0; i < pCondition.getTable("SYS_DM_TEST").getRowCount(); i++) {
                pCondition.getTable("SYS_DM_TEST").getRow(i).setTimestamp("SDT_CRET", sdtCret);
                pCondition.getTable("SYS_DM_TEST").getRow(i).setString("SU_ID", pUserId);
            }

            insertTests(connection, pCondition);

            // insertTests writes each assigned SDT_SEQ back into pCondition, and selectTests
            // filters on row 0's SDT_SEQ when that column is present.
            DataSet dataSet = selectTests(connection, pCondition);

            connection.commit();

            return dataSet;

        } catch (SQLException exception) {
            if (connection != null) {
                connection.rollback();
            }

            // SQLState 23505 is the standard code for a unique-key violation and is reported as
            // duplicated test data. Any other SQLException is rethrown as is, after the rollback
            // above.
            if("23505".equals(exception.getSQLState())) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_TEST_DATA_DUPLICATED);
            }

            throw exception;

        } catch (Exception exception) {

            if (connection != null) {
                connection.rollback();
            }

            throw exception;

        } finally {
            if (connection != null) {
                connection.close();
            }

        }
    }

    private void insertTests(Connection connection, DataSet dataSet)
            throws SQLException, Exception {

        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        try {

            StringBuilder stringBuilder = new StringBuilder();

            // Numbering starts after the largest SDT_SEQ stored for row 0's SDA_ID, or at 1 when
            // it has no tests. For example, stored 1, 2, 4 give 5, and three new rows become 5, 6,
            // 7.
            String sql = "SELECT CASE WHEN MAX(SDT_SEQ) IS NULL THEN 1 ELSE MAX(SDT_SEQ) + 1 END AS SEQ FROM SYS_DM_TEST WHERE SDA_ID = ?";
            stringBuilder.append(sql);

            preparedStatement = connection.prepareStatement(stringBuilder.toString());

            preparedStatement.clearParameters();

            // Only row 0's SDA_ID sets the starting number. Every row in the batch is numbered
            // from it, whatever SDA_ID the later rows carry.
            preparedStatement.setString(1, dataSet.getTable("SYS_DM_TEST").getRow( 0 ).getString("SDA_ID"));

            resultSet = preparedStatement.executeQuery();

            DataTable dataTable = ResultSetReader.read("SYS_DM_TEST", resultSet);

            // An aggregate without GROUP BY always yields exactly one row, so row 0 exists even
            // when no tests are stored.
            int sdtSeq = dataTable.getRow(0).getInt("SEQ");

            // The first result set and statement are closed here because both variables are reused
            // for the insert. The finally block may close them again, which JDBC treats as a
            // no-op.
            resultSet.close();
            preparedStatement.close();

            String insertSql =
                "INSERT INTO SYS_DM_TEST "
                + " (SDA_ID, SDT_SEQ, SDT_CRET, SU_ID, SDT_DESC, SDT_RLT, SDT_DATA, SDT_UDEF1, SDT_UDEF2, SDT_UDEF3, SDT_UDEF4, SDT_UDEF5, SDT_UTST ) "
                + " VALUES "
                + " (     ?,       ?,        ?,     ?,        ?,       ?,        ?,         ?,         ?,         ?,         ?,         ?,     ? ) ";

            preparedStatement = connection.prepareStatement(insertSql);

            for (DataRow dataRow : dataSet.getTable("SYS_DM_TEST").getRowArray()) {

                preparedStatement.clearParameters();

                repositoryUtil.setString( preparedStatement, 
                                          1,
                                          dataRow.getString("SDA_ID"));

                //SDT_SEQ는 최대값 다음부터 자동 생성
                dataRow.setInt("SDT_SEQ", sdtSeq++);
                repositoryUtil.setInteger( preparedStatement, 
                                           2, 
                                           dataRow.getInt("SDT_SEQ"));

                repositoryUtil.setTimestamp( preparedStatement, 
                                             3, 
                                             dataRow.getTimestamp("SDT_CRET"));

                repositoryUtil.setString( preparedStatement, 
                                          4, 
                                          dataRow.getString("SU_ID"));

                repositoryUtil.setString( preparedStatement, 
                                          5, 
                                          dataRow.getString("SDT_DESC"));

                repositoryUtil.setString( preparedStatement, 
                                          6, 
                                          dataRow.getString("SDT_RLT"));

                repositoryUtil.setString( preparedStatement, 
                                          7, 
                                          dataRow.getString("SDT_DATA"));

                repositoryUtil.setString( preparedStatement, 
                                          8, 
                                          dataRow.getString("SDT_UDEF1"));

                repositoryUtil.setString( preparedStatement, 
                                          9, 
                                          dataRow.getString("SDT_UDEF2"));

                repositoryUtil.setString( preparedStatement, 
                                          10, 
                                          dataRow.getString("SDT_UDEF3"));

                repositoryUtil.setString( preparedStatement, 
                                          11, 
                                          dataRow.getString("SDT_UDEF4"));

                repositoryUtil.setString( preparedStatement, 
                                          12, 
                                          dataRow.getString("SDT_UDEF5"));

                repositoryUtil.setString( preparedStatement, 
                                          13, 
                                          dataRow.getString("SDT_UTST"));

                preparedStatement.executeUpdate();

            }

        } finally {

            if (resultSet != null) {
                resultSet.close();
            }

            if (preparedStatement != null) {
                preparedStatement.close();
            }

        }
    }

    public DataSet DATest_Upd(String pUserId, DataSet pCondition) throws Exception {

        Connection connection = null;

        try {

            InputParameterChecker.ChkInParameterTblNRow(pCondition, "SYS_DM_TEST");

            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);

            // As in DATest_Ins, every row is lock-checked before the first update.
            for (DataRow dataRow : pCondition.getTable("SYS_DM_TEST").getRowArray()) {
                checkNotLocked(connection, dataRow.getString("SDA_ID"));
            }

            updateTests(connection, pCondition);
            
            DataSet dataSet = selectTests(connection, pCondition);

            connection.commit();

            return dataSet;

        } catch (Exception exception) {

            if (connection != null) {
                connection.rollback();
            }

            throw exception;

        } finally {
            if (connection != null) {
                connection.close();
                connection = null;
            }
        }
    }

    private void updateTests(Connection connection, DataSet dataSet) throws Exception {

        PreparedStatement preparedStatement = null;

        try {

            StringBuilder stringBuilder = new StringBuilder();

            stringBuilder.append("UPDATE SYS_DM_TEST    ");
            stringBuilder.append("   SET SDT_DESC = ?,  ");
            stringBuilder.append("       SDT_UDEF1 = ?, ");
            stringBuilder.append("       SDT_UDEF2 = ?, ");
            stringBuilder.append("       SDT_UDEF3 = ?, ");
            stringBuilder.append("       SDT_UDEF4 = ?, ");
            stringBuilder.append("       SDT_UDEF5 = ?, ");
            stringBuilder.append("       SDT_DATA  = ?, ");
            stringBuilder.append("       SDT_RLT   = ?, ");
            stringBuilder.append("       SDT_UTST  = ?  ");
            stringBuilder.append(" WHERE SDA_ID = ?     ");
            stringBuilder.append("   AND SDT_SEQ = ?    ");

            preparedStatement = connection.prepareStatement(stringBuilder.toString());

            for ( DataRow dataRow : dataSet.getTable( "SYS_DM_TEST" ).getRowArray() ) {

                preparedStatement.clearParameters();

                preparedStatement.setString( 1, dataRow.getString( "SDT_DESC" ) );

                preparedStatement.setString( 2, dataRow.getString( "SDT_UDEF1" ) );

                preparedStatement.setString( 3, dataRow.getString( "SDT_UDEF2" ) );

                preparedStatement.setString( 4, dataRow.getString( "SDT_UDEF3" ) );

                preparedStatement.setString( 5, dataRow.getString( "SDT_UDEF4" ) );

                preparedStatement.setString( 6, dataRow.getString( "SDT_UDEF5" ) );

                preparedStatement.setString( 7, dataRow.getString( "SDT_DATA" ) );

                preparedStatement.setString( 8, dataRow.getString( "SDT_RLT" ) );


                preparedStatement.setTimestamp( 9, dataRow.getTimestamp( "SDT_UTST" ) );

                preparedStatement.setString( 10, dataRow.getString( "SDA_ID" ) );

                preparedStatement.setInt( 11, dataRow.getInt( "SDT_SEQ" ) );

                // The update count is not checked, so an SDA_ID and SDT_SEQ pair that matches no
                // row is skipped silently.
                preparedStatement.executeUpdate();

            }

        } finally {

            if (preparedStatement != null) {
                preparedStatement.close();
            }

        }
    }

    public void DATest_Del(String pUserId, DataSet pCondition) throws Exception {

        Connection connection = null;
        PreparedStatement preparedStatement = null;

        try {

            InputParameterChecker.ChkInParameterTblNRow(pCondition, "SYS_DM_TEST");

            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);

            // Row 0's SDA_ID is the only one lock-checked, and it is bound for every delete. Later
            // rows contribute only their SDT_SEQ.
            String sdaId =
                pCondition.getTable("SYS_DM_TEST").getRow( 0 ).getString("SDA_ID");

            checkNotLocked(connection, sdaId);

            int rowCount = pCondition.getTable("SYS_DM_TEST").getRowCount();

            preparedStatement =
                connection.prepareStatement("DELETE FROM SYS_DM_TEST WHERE SDA_ID = ? AND SDT_SEQ = ? ");

            for (int i = 0; i < rowCount; i++) {

                preparedStatement.clearParameters();

                preparedStatement.setString(1, sdaId);
                preparedStatement.setInt(
                        2,
                        pCondition.getTable("SYS_DM_TEST").getRow(i).getInt("SDT_SEQ"));

                // A pair that matches no row deletes nothing and raises no error.
                preparedStatement.executeUpdate();

            }

            connection.commit();

        } catch (Exception exception) {

            if (connection != null) {
                connection.rollback();
            }

            throw exception;

        } finally {

            if (preparedStatement != null) {
                preparedStatement.close();
            }

            if (connection != null) {
                connection.close();
            }

        }
    }


/**
 * Data access for the DA-layer repository tables SYS_DM_ACT, SYS_DM_ACT_EXT, SYS_DM_CMD,
 * SYS_DM_ENT and SYS_DM_GRP. Methods given a Connection leave it open and uncommitted for the
 * caller. DAMet_ChkStepEnable, DAMet_CheckOut and DAMet_CheckIn open their own connection and
 * close it.
 */
	
	/**
	 * 레파지토리와의 연결 정보
	 */
    
	/**
	 * 생성한 더미 데이터 삭제
	 * @param Connection connection
	 * @return void
	 * @throws Exception
	 */
	private void deleteTestRow(Connection connection, String serviceId) 
			throws Exception
	{
		PreparedStatement preparedStatement = null;
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("DELETE FROM SYS_DM_TEST WHERE SDA_ID = ? ");
			
			preparedStatement = connection.prepareStatement(sb.toString());
			preparedStatement.clearParameters();
			preparedStatement.setString(1, serviceId);
		
			preparedStatement.executeUpdate();
		}
		finally
		{
			if (preparedStatement != null)
				preparedStatement.close();
		}
	}
	
	/**
	 * 서비스 상태 활성화 여부 확인
	 * @param Connection connection
	 * @return boolean
	 * @throws Exception
	 */
	private boolean isActionActive(Connection connection, String serviceId) 
			throws Exception 
	{
		PreparedStatement preparedStatement = null;
		ResultSet rsSet = null;
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT C.SDA_ID, C.SDA_STAT FROM SYS_DM_ACT C WHERE C.SDA_ID = ? ");

			preparedStatement = connection.prepareStatement(sb.toString());
			preparedStatement.clearParameters();
			preparedStatement.setString(1, serviceId);

			rsSet = preparedStatement.executeQuery();
			DataTable result = ResultSetReader.read("SYS_DM_ACT", rsSet);
			
			if (result.getRowCount() < 1)
			{
				// A missing action is an error rather than "not active", so callers can tell the
				// two cases apart.
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}
			// Only SDA_STAT exactly "A" counts as active. A null status reads as empty and yields
			// false.
			return "A".equals(result.getRow(0).getStringNullToEmpty("SDA_STAT"));
		}
		finally
		{
			if (rsSet != null)
				rsSet.close();
			
			if (preparedStatement != null)
				preparedStatement.close();
		}
	}
	
	/**
	 * 이 스텝의 Enable 상태 결정
	 * @param DataSet inputParams
	 * @throws Exception
	 */
	public void DAMet_ChkStepEnable(DataSet inputParams) 
			throws Exception 
	{
		Connection connection = null;
		try
		{
			InputParameterChecker.ChkInParameterTblNRow(inputParams, "SYS_DM_ACT");
			connection = this.repositoryUtil.getConnection();
			
			DataTable rqstTable = inputParams.getTable("SYS_DM_ACT");
			String serviceId = rqstTable.getRow(0).getStringNullToEmpty("SDA_ID");
			
			// The order decides which error a caller sees. The existence check comes first, and
			// isActionActive itself throws ERR_METH_INVALID_ID when no row exists.
			if (isActExists(connection, serviceId) == false)
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_ENABLE_FAIL_SERVICE_NOT_EXIST);
			
			if (!isActionActive(connection, serviceId))
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_ENABLE_FAIL_SERVICE_NOT_ACTIVATED);
		}
		finally
		{
            if (connection != null)
            	connection.close();
		}
	}

	/**
	 * 그림 그리기 위한 목적 하나의 서비스를 그리던 여러개의 서비스를 그리던 실제로 그 하위 발생되는 스펙을 모두 가지고 온다.
	 * @param	Connection connection									DB Connection
	 * @param	ArrayList<DataRow> serviceList							분석하려는 서비스 ID, 문자열 ID
	 * @param	DataSet rsTable											결과
	 * @throws 	Exception
	 */
	public void DA_SelComponentSpec(Connection connection, ArrayList<DataRow> serviceList, DataSet rsTable ) throws Exception
	{
		PreparedStatement preparedStatement = null;
		ResultSet rsSet = null;
		try
		{
			StringBuilder idArray = new StringBuilder();
			
			// 서비스 개수만큼 바인드 변수 생성
			for (int i = 0; i < serviceList.size(); i++)
			{
				idArray.append("?,");
			}
			
			// serviceList must hold at least one row. With three rows the loop builds "?,?,?," and
			// this trims it to "?,?,?"; with none, substring(0, -1) throws
			// StringIndexOutOfBoundsException before any query runs.
			StringBuilder idList = new StringBuilder(idArray.substring(0, idArray.length()-1));	// 콤마 제거

	
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT SDE_ID   AS COM_ID           ");
			sb.append("     , SDE_ID2  AS COM_ID2          ");
			sb.append("     , SDE_DESC AS COM_DESC         ");
			sb.append("     , 'DA'     AS COM_TYPE         ");
			sb.append("     , SDG_NAME AS GRP_NAME         ");
			sb.append("  FROM SYS_DM_ENT                   "); 
			sb.append(" WHERE SDE_ID2 IN (" + idList + ") ");
			
			preparedStatement = connection.prepareStatement(sb.toString());
			preparedStatement.clearParameters();
			// idList holds every placeholder in this query, so binding starts at 1 and runs to
			// serviceList.size(). The same binding loop is repeated for the two nested queries,
			// which reuse idList. Adding another "?" to any of them means shifting these indexes.
			for (int i = 0; i < serviceList.size(); i++)
				preparedStatement.setString(i + 1, serviceList.get(i).getString("COM_ID2"));
			rsSet = preparedStatement.executeQuery();
			DataTable temp = ResultSetReader.read("REP_COM_SPEC", rsSet);
			rsTable.merge(temp);
			
			// 컴포넌트가 발견되었으면, 액션을 다 긁어온다.
			if (temp.getRowCount() > 0)
			{
				// The first statement and result set are closed before the variables are
				// reassigned. The finally block only sees the last pair, so skipping this close
				// would leave earlier ones open.
				rsSet.close();
				preparedStatement.close();
			
				StringBuilder sb1 = new StringBuilder();
				sb1.append("SELECT A.SDE_ID    AS COM_ID                ");
				sb1.append("     , A.SDA_ID    AS SVC_ID                ");
				sb1.append("     , A.SDA_ID2   AS SVC_ID2               ");
				sb1.append("     , A.SDA_NAME  AS SVC_NAME              ");
				sb1.append("     , A.SDA_DESC  AS SVC_DESC              ");
				sb1.append("     , C.SDA_DATA  AS SVC_DATA              ");
				sb1.append("     , A.SDA_RQST  AS SVC_RQST              ");
				sb1.append("     , A.SDA_RSLT  AS SVC_RSLT              ");
				sb1.append("     , A.SDA_SVC   AS SVC_SVC               ");
				sb1.append("  FROM SYS_DM_ACT A                         ");
				sb1.append("       INNER JOIN                           ");
				sb1.append("       (SELECT SDE_ID                       ");
				sb1.append("          FROM SYS_DM_ENT                   ");
				sb1.append("         WHERE SDE_ID2 IN (" + idList + ") ");
				sb1.append("       ) B ON A.SDE_ID = B.SDE_ID           ");
				sb1.append("       INNER JOIN SYS_DM_ACT_EXT C          ");
				sb1.append("               ON C.SDA_ID = A.SDA_ID       ");
				sb1.append(" WHERE A.SDA_STAT = 'A'                     ");
				sb1.append("   AND A.SDA_MOD IS NULL                    ");
				// Actions are dropped only when locked as 'P' with SDA_SVC = 'N'. The step query
				// below drops every 'P' lock, so a 'P'-locked action with another SDA_SVC value
				// appears in REP_SVC_SPEC without its steps in REP_QRY_SPEC. Keep the two filters
				// in step if that pairing matters.
				sb1.append("   AND (A.SDA_LOCK IS NULL OR NOT (A.SDA_LOCK = 'P' AND A.SDA_SVC = 'N')) ");

				preparedStatement = connection.prepareStatement(sb1.toString());
				preparedStatement.clearParameters();
				for (int i = 0; i < serviceList.size(); i++)
					preparedStatement.setString(i + 1, serviceList.get(i).getString("COM_ID2"));
				rsSet = preparedStatement.executeQuery();
				DataTable temp1 = ResultSetReader.read("REP_SVC_SPEC", rsSet);
				rsTable.merge(temp1);
				
				// 스텝이 발견되었으면, 스텝을 다 긁어온다.
				if (temp1.getRowCount() > 0)
				{
					rsSet.close();
					preparedStatement.close();				
					
					StringBuilder sb2 = new StringBuilder();
					sb2.append("SELECT A.SDA_ID                             ");
					sb2.append("     , A.SDC_SEQ                            ");
					sb2.append("     , A.SDC_PARA                           ");
					sb2.append("     , A.SDC_ADHOC                          ");
					sb2.append("  FROM SYS_DM_CMD A                         ");
					sb2.append(" INNER JOIN SYS_DM_ACT B                    ");
					sb2.append("    ON A.SDA_ID = B.SDA_ID                  ");
					sb2.append("   AND B.SDA_STAT = 'A'                     ");
					// DA액션그리기에서 모딩된 DA액션은 빼야 한다.
					sb2.append("   AND B.SDA_MOD IS NULL                    ");
					// 개발자가 수정한 액션은 빼야한다.
					sb2.append("   AND (B.SDA_LOCK IS NULL OR B.SDA_LOCK <> 'P') ");
					sb2.append(" INNER JOIN                                 ");
					sb2.append("       (SELECT SDE_ID                       ");
					sb2.append("          FROM SYS_DM_ENT                   ");
					sb2.append("         WHERE SDE_ID2 IN (" + idList + ") ");
					sb2.append("       ) C ON B.SDE_ID = C.SDE_ID           ");

					preparedStatement = connection.prepareStatement(sb2.toString());
					preparedStatement.clearParameters();
					for (int i = 0; i < serviceList.size(); i++)
						preparedStatement.setString(i + 1, serviceList.get(i).getString("COM_ID2"));
					rsSet = preparedStatement.executeQuery();
					DataTable temp2 = ResultSetReader.read("REP_QRY_SPEC", rsSet);
					rsTable.merge(temp2);
				}
			}
		}
		finally
		{
			if (rsSet != null)
				rsSet.close();
		
			if (preparedStatement != null)
				preparedStatement.close();
		}
	}
	
	/**
	 * 입력 스펙에서 값을 바꾼후에 그 값을 반영시킨다.
	 * @param Connection connection					DB Connection
	 * @param DataSet inParameters					입력 파라메터
	 */
	protected void DAMet_UpdDefault(Connection connection, DataSet inParameters)
	        throws Exception
	{	
		updateAction(connection, inParameters);
		deleteAction(connection, inParameters);
	}
	
	/**
	 * 액션과 액션별 기능요소를 조회한다.
	 * @param Connection connection					DB Connection
	 * @param String serviceId						액션 ID
	 * @param DataSet outData						출력 파라메터
	 */
	protected void DAMet_SelDefaultForManager(Connection connection, String serviceId, DataSet outData)
	        throws Exception
	{
	    selActWithData(connection, serviceId, outData);
	    selCmdByAct(connection, serviceId, outData);
	}

	/**
	 * 액션/액션데이터를 조회한다.
	 * @param Connection connection									DB Connection
	 * @param String serviceId										액션 ID
	 * @param DataSet outData										출력 파라메터
	 */
	private void selActWithData(Connection connection, String serviceId, DataSet outData) throws Exception
	{
		ResultSet rsSet = null;
        PreparedStatement preparedStatement = null;
        try
        {                        
            StringBuilder sb = new StringBuilder();
            // The inner join returns an action only when it has a SYS_DM_ACT_EXT row, so a missing
            // extension row yields no SYS_DM_ACT data at all.
            sb.append("SELECT A.*, B.SDA_DATA FROM SYS_DM_ACT A INNER JOIN SYS_DM_ACT_EXT B ON B.SDA_ID = A.SDA_ID WHERE A.SDA_ID = ?  ");

            preparedStatement = connection.prepareStatement(sb.toString());
            preparedStatement.clearParameters();
            preparedStatement.setString(1, serviceId);

            rsSet = preparedStatement.executeQuery();
            DataTable temp = ResultSetReader.read("SYS_DM_ACT", rsSet);
            outData.merge(temp);

            // 수정모드 액션 분기
            if (temp.getRowCount() > 0) 
            {
            	String svc_mod = temp.getRow(0).getString("SDA_STAT");
                
            	// The branch tests SDA_STAT, not SDA_MOD, despite the variable name.
            	if("M".equals(svc_mod))
            	{
            		// SDA_ID2 에 붙은 수정모드 표식 문자열 제거
            		DataRow tempRow = temp.getRow(0);
                    String tempSdaId2 = tempRow.getString("SDA_ID2");
                    // replaceAll treats its first argument as a regular expression. This marker
                    // has only letters, digits and underscores, so it matches literally. A marker
                    // with regex metacharacters would need replace instead. Only row 0 is
                    // stripped.
                    tempSdaId2 = tempSdaId2.replaceAll("_MOD0123456789MOD_", "");
                    tempRow.setString("SDA_ID2", tempSdaId2);
            	}
            }
        }
        finally
        {
        	if (rsSet != null)
        		rsSet.close();
            if (preparedStatement != null)
                preparedStatement.close();
        }
	}
	
	/**
	 * 액션별 기능요소를 조회한다.
	 * @param Connection connection									DB Connection
	 * @param String serviceId										액션 ID
	 * @param DataSet outData										출력 파라메터
	 */
	private void selCmdByAct(Connection connection, String serviceId, DataSet outData)
	        throws Exception
	{
		ResultSet rsSet = null;
        PreparedStatement preparedStatement = null;
        try
        {
        	StringBuilder sb = new StringBuilder();
        	// With a single SDA_ID bound, rows effectively come back in SDC_SEQ order.
        	sb.append("SELECT * FROM SYS_DM_CMD WHERE SDA_ID = ? ORDER BY SDA_ID, SDC_SEQ   ");
        	
            preparedStatement = connection.prepareStatement(sb.toString());
            preparedStatement.clearParameters();
            preparedStatement.setString(1, serviceId);

            rsSet = preparedStatement.executeQuery();
            DataTable temp = ResultSetReader.read("SYS_DM_CMD", rsSet);
            outData.merge(temp);
        }
        finally
        {
        	if (rsSet != null)
        		rsSet.close();
        	
            if (preparedStatement != null)
                preparedStatement.close();
        }
	}
	
	/**
	 * 액션 문자열 ID로 액션과 액션별 기능요소를 조회한다.
	 * @param Connection connection				DB Connection
	 * @param String id							액션 문자열 ID
	 * @param DataSet outData					출력 파라메터
	 */
	protected void DAMet_SelDefaultForManagerById2(Connection connection, String id, DataSet outData)
	        throws Exception
	{
	    selActById2(connection, id, outData);		        
		String act_id = "";
		// Only the first matching action's SDA_ID is used. selCmdByAct still runs when no action
		// row was found.
		if (outData.getTable("SYS_DM_ACT").getRowCount() > 0)
		{
			act_id = outData.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_ID");
		}
		selCmdByAct(connection, act_id, outData);
	}

	/**
	 * SysDmAct 테이블의 정보를 조회한다.
	 * @param Connection connection
	 * @param String id
	 * @param DataSet outData
	 */
	private void selActById2(Connection connection, String id, DataSet outData) throws Exception
	{
		ResultSet rsSet = null;
        PreparedStatement preparedStatement = null;
        try
        {                        
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT A.*, B.SDA_DATA FROM SYS_DM_ACT A INNER JOIN SYS_DM_ACT_EXT B ON B.SDA_ID = A.SDA_ID WHERE A.SDA_ID2 = ? ");

            preparedStatement = connection.prepareStatement(sb.toString());
            preparedStatement.clearParameters();
            preparedStatement.setString(1, id);

            rsSet = preparedStatement.executeQuery();
            outData.merge(ResultSetReader.read("SYS_DM_ACT", rsSet));
        }
        finally
        {
        	if (rsSet != null)
                rsSet.close();
        	
            if (preparedStatement != null)
                preparedStatement.close();
        }
	}
	
	/**
	 * 그룹의 리스트를 가져온다.
	 * @param Connection connection						DB Connection
	 * @return DataTable groups							조회된 그룹 리스트
	 * @throws Exception
	 */
	public DataTable DAGrp_Sel(Connection connection)
	        throws Exception
	{
		ResultSet rsSet = null;
        PreparedStatement preparedStatement = null;
        try
        {                        
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT SDG_NAME FROM SYS_DM_GRP ORDER BY SDG_NAME");

            preparedStatement = connection.prepareStatement(sb.toString());

            rsSet = preparedStatement.executeQuery();
            DataTable groups = ResultSetReader.read("SYS_DM_GRP", rsSet);
			return groups;
        }
        finally
        {
        	if (rsSet != null)
                rsSet.close();
        	
            if (preparedStatement != null)
                preparedStatement.close();
        }
	}
	
	/**
	 * 그룹별 컴포넌트를 조회한다.
	 * @param Connection connection								 DB Connection
	 * @param DataSet inParameters								 입력 파라메터
	 * @return DataTable components								 조회된 컴포넌트 리스트
	 * @throws Exception
	 */
	public DataTable DACom_Sel_Comp(Connection connection, DataSet inParameters)
	        throws Exception
	{
		ResultSet rsSet = null;
        PreparedStatement preparedStatement = null;
        try
        {
        	// Ensures SEL_GRP has a row before row 0 is read below.
        	InputParameterChecker.ChkInParameterTblNRow(inParameters, "SEL_GRP");

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT SDE_ID2 AS COM_NAME FROM SYS_DM_ENT WHERE SDG_NAME = ? ORDER BY SDE_ID2 ");

            preparedStatement = connection.prepareStatement(sb.toString());
            preparedStatement.clearParameters();

            String param = inParameters.getTable("SEL_GRP").getRow(0).getStringNullToEmpty("GROUP");
            preparedStatement.setString(1, param);

            rsSet = preparedStatement.executeQuery();
            DataTable components = ResultSetReader.read("SYS_COM", rsSet);
            
			return components;
        }
        finally
        {
        	if (rsSet != null)
                rsSet.close();
        	
            if (preparedStatement != null)
                preparedStatement.close();
        }
	}
	
	/**
	 * 액션과 컴포넌트 정보를 조회한다.
	 * @param Connection connection								DB Connection
	 * @param DataSet inParameters								입력 파라메터
	 * @return DataTable components								조회된 액션/컴포넌트 리스트
	 * @throws Exception
	 */
	public DataTable DAMet_SelSYS_DM_ACT_ForCompare(Connection connection, DataSet inParameters)
	        throws Exception
	{
		ResultSet rsSet = null;
        PreparedStatement preparedStatement = null;
        try
        {   
        	String sel_grp = inParameters.getTable("COMP_SEL").getRow(0).getString("GRP_NAME");
        	String sel_com = inParameters.getTable("COMP_SEL").getRow(0).getString("COM_NAME");
                        
            StringBuilder sb = new StringBuilder();
            
            sb.append("SELECT 'DA'       AS LAYER    ");
            sb.append("     , B.SDG_NAME AS GRP_NAME ");
            sb.append("     , B.SDE_ID2  AS COM_ID2  ");
            sb.append("     , B.SDE_ID   AS COM_ID   ");
            sb.append("     , A.SDA_ID2  AS SVC_ID2  ");
            sb.append("     , A.SDA_ID   AS SVC_ID   ");
            sb.append("     , A.SDA_STMP AS SVC_STMP ");
            sb.append("  FROM SYS_DM_ACT A           ");
            sb.append("     , SYS_DM_ENT B           ");
            sb.append(" WHERE A.SDE_ID = B.SDE_ID    ");
            sb.append("   AND A.SDA_STAT = 'A'       ");
            sb.append("   AND B.SDG_NAME = ?         ");
            // The component filter and its bind at index 2 are added under the same condition. The
            // group is always bound at index 1. A null or empty COM_NAME returns every active
            // action in the group. A null GRP_NAME binds SQL NULL, which equals nothing, so no
            // rows come back.
            if(sel_com!=null && sel_com.length()>0)
    			sb.append("   AND B.SDE_ID2 = ?                  ");
            sb.append(" ORDER BY B.SDG_NAME, B.SDE_ID2, A.SDA_ID2 ");

            preparedStatement = connection.prepareStatement(sb.toString());
            preparedStatement.clearParameters();
            preparedStatement.setString(1, sel_grp);
            if(sel_com!=null && sel_com.length()>0)
    			preparedStatement.setString(2, sel_com);

            rsSet = preparedStatement.executeQuery();
            DataTable components = ResultSetReader.read("COMP_SVC_INFO", rsSet);
			return components;
        }
        finally
        {
        	if (rsSet != null)
                rsSet.close();
        	
            if (preparedStatement != null)
                preparedStatement.close();
        }
	}
	
	/**
	 * 액션과 컴포넌트 정보를 조회한다.
	 * 
	 * @param Connection connection								DB Connection
	 * @param DataSet inParameters								입력 파라메터
	 * @return DataTable components								조회된 액션/컴포넌트 리스트
	 * @throws Exception
	 */
	public DataTable DAMet_SelSYS_DM_ACT_ForCompareById2(Connection connection, DataSet inParameters)
	        throws Exception
	{
		ResultSet rsSet = null;
        PreparedStatement preparedStatement = null;
        try
        {   
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT 'DA'       AS LAYER    ");
            sb.append("     , B.SDG_NAME AS GRP_NAME ");
            sb.append("     , B.SDE_ID2  AS COM_ID2  ");
            sb.append("     , B.SDE_ID   AS COM_ID   ");
            sb.append("     , A.SDA_ID2  AS SVC_ID2  ");
            sb.append("     , A.SDA_ID   AS SVC_ID   ");
            sb.append("     , A.SDA_STMP AS SVC_STMP ");
            sb.append("  FROM SYS_DM_ACT A           ");
            sb.append("     , SYS_DM_ENT B           ");
            sb.append(" WHERE A.SDE_ID = B.SDE_ID    ");
            sb.append("   AND A.SDA_ID2 = ?          ");
            sb.append("   AND A.SDA_STAT = 'A'       ");

            preparedStatement = connection.prepareStatement(sb.toString());
            preparedStatement.clearParameters();
            // COMP_SEL must hold at least one row. It is read directly, without the
            // InputParameterChecker call used elsewhere.
            preparedStatement.setString(1, inParameters.getTable("COMP_SEL").getRow(0).getString("SVC_ID2"));

            rsSet = preparedStatement.executeQuery();
            DataTable components = ResultSetReader.read("COMP_SVC_INFO", rsSet);
            
			return components;
        }
        finally
        {
        	if (rsSet != null)
                rsSet.close();
        	
            if (preparedStatement != null)
                preparedStatement.close();
        }
	}
	
	/**
	 * 액션 ID로 액션과 컴포넌트 정보를 조회한다.
	 */
	public DataTable DAMet_SelSYS_DM_ACT_ForCompareById(Connection connection, DataSet inParameters)
	        throws Exception
	{
		ResultSet rsSet = null;
        PreparedStatement preparedStatement = null;
        try
        {   
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT 'DA'       AS LAYER     ");
            sb.append("     , B.SDG_NAME AS GRP_NAME  ");
            sb.append("     , B.SDE_ID2  AS COM_ID2   ");
            sb.append("     , B.SDE_ID   AS COM_ID    ");
            sb.append("     , A.SDA_ID2  AS SVC_ID2   ");
            sb.append("     , A.SDA_ID   AS SVC_ID    ");
            sb.append("     , A.SDA_STMP AS SVC_STMP  ");
            sb.append("  FROM SYS_DM_ACT A            ");
            sb.append("     , SYS_DM_ENT B            ");
            sb.append(" WHERE A.SDE_ID = B.SDE_ID     ");
            sb.append("   AND A.SDA_ID = ?            ");
            sb.append("   AND A.SDA_STAT = 'A'        ");

            preparedStatement = connection.prepareStatement(sb.toString());
            preparedStatement.clearParameters();
            // Same precondition as the SDA_ID2 variant: row 0 of COMP_SEL must exist and carry
            // SVC_ID.
            preparedStatement.setString(1, inParameters.getTable("COMP_SEL").getRow(0).getString("SVC_ID"));

            rsSet = preparedStatement.executeQuery();
            DataTable components = ResultSetReader.read("COMP_SVC_INFO", rsSet);
            
			return components;
        }
        finally
        {
        	if (rsSet != null)
                rsSet.close();
        	
            if (preparedStatement != null)
                preparedStatement.close();
        }
	}
	
	/**
	 * 기능요소 조회한다.
	 * @param Connection connection										DB Connection
	 * @param String ext_qry_id											액션 문자열 ID
	 * @return DataTable components										조회된 기능요소 리스트
	 * @throws Exception
	 */
	public DataTable DAMet_SelSYS_DM_CMD_ForCompare(Connection connection, String ext_qry_id)
	        throws Exception
	{
		ResultSet rsSet = null;
        PreparedStatement preparedStatement = null;
        try
        {   
            StringBuilder sb = new StringBuilder();
            // ORDER BY 1,2,3 sorts on the first three columns of SYS_DM_CMD in table-definition
            // order. Reordering that table's columns changes the sort.
            sb.append("SELECT B.* FROM SYS_DM_ACT A INNER JOIN SYS_DM_CMD B ON B.SDA_ID = A.SDA_ID WHERE A.SDA_ID2 = ? AND A.SDA_STAT = 'A' ORDER BY 1,2,3 ");

            preparedStatement = connection.prepareStatement(sb.toString());
            preparedStatement.clearParameters();
            preparedStatement.setString(1, ext_qry_id);

            rsSet = preparedStatement.executeQuery();
            DataTable components = ResultSetReader.read("COMP_STEP_INFO", rsSet);
            
			return components;
        }
        finally
        {
        	if (rsSet != null)
                rsSet.close();
        	
            if (preparedStatement != null)
                preparedStatement.close();
        }
	}
	
	/**
	 * 서비스 체크 아웃
	 * 
	 * @param userID
	 * @param inData
	 * @return
	 * @throws Exception
	 */
	public DataSet DAMet_CheckOut(String userID, DataSet inData) throws Exception
	{
		PreparedStatement preparedStatement = null;
		Connection connection = null;
		ResultSet resultSet = null;
		
		try
		{
			InputParameterChecker.ChkInParameterTblNRow(inData, "SYS_DM_ACT");
			
			connection = this.repositoryUtil.getConnection();
			
			DataTable rqstTable = inData.getTable("SYS_DM_ACT");
			String serviceId = rqstTable.getRow(0).getString("SDA_ID");
			
            // checkNotLocked runs before the lock is read, so whatever it throws wins over the
            // lock logic below.
            checkNotLocked(connection, serviceId);

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT  SDA_MOD, SDA_LOCK ");
			sb.append("  FROM  SYS_DM_ACT        ");
			sb.append(" WHERE  SDA_ID = ?        ");

			
			preparedStatement = connection.prepareStatement(sb.toString());
			preparedStatement.clearParameters();
			preparedStatement.setString(1, serviceId);

			resultSet = preparedStatement.executeQuery();
			DataTable result = ResultSetReader.read("SYS_DM_ACT", resultSet);
			
			// A missing action aborts before any lock is written, and the catch block rolls back.
			if ( result.getRowCount() < 1 )
			{
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}
			resultSet.close();
			preparedStatement.close();

        	String lockID = result.getRow(0).getStringNullToEmpty("SDA_LOCK");
			// The lock is taken only when SDA_LOCK is empty or "F" in any case. Any other value
			// counts as a holder's user ID.
			if ( "".equals(lockID) || "F".equalsIgnoreCase(lockID) )
			{
				String modID = result.getRow(0).getStringNullToEmpty("SDA_MOD");
				
	            // When SDA_MOD names a modified copy, one update locks both the action and that
	            // copy, so both rows stay locked together.
	            preparedStatement = connection.prepareStatement("UPDATE SYS_DM_ACT SET SDA_LOCK = ? WHERE SDA_ID IN (?, ?) ");
	            preparedStatement.clearParameters();
	            preparedStatement.setString(1, userID);
	            preparedStatement.setString(2, serviceId );
	            preparedStatement.setString(3, modID);
	            preparedStatement.executeUpdate();
	            
	            // From here on the returned data is selected by the modified copy's ID rather than
	            // the requested one.
	            if (!"".equals(modID))
	            	serviceId = modID;
			}
			else
			{
				// A service held by another user is not an error. The caller still gets the action
				// data, committed unchanged, and only the log records the refusal.
				LogWriter.WriteWarningLog("DAManager", "Service is checked out by other user! (" + serviceId + " : " + lockID + ")", LogWriter.MSG_TYPE.WARNING);
			}
			
			DataSet locked = new DataSet();
            selectActions(connection, locked, null, 22, 1111, serviceId, userID);

			//checkOut 끝나고 Commit
            connection.commit();
            
            return locked;
		}
		catch(Exception e)
		{
			//Exception 발생 시 Rollback 처리
			if( connection != null )
				connection.rollback();
			throw e;
		}
		finally
		{
			if (resultSet != null)
				resultSet.close();
		
			if (preparedStatement != null)
				preparedStatement.close();
			
			if( connection != null )
				connection.close();
		}
	}

	/**
	 * 서비스 체크 인
	 * 
	 * @param userId
	 * @param modifyData
	 * @return
	 * @throws Exception
	 */
	public DataSet DAMet_CheckIn(String userId, DataSet modifyData) throws Exception
	{
		Connection connection = null;
		ResultSet resultSet = null;
		PreparedStatement preparedStatement = null;
		
		try
        {
			InputParameterChecker.ChkInParameterTblNRow(modifyData, "SYS_DM_ACT");
			
			connection = this.repositoryUtil.getConnection();
			
			DataTable rqstTable = modifyData.getTable("SYS_DM_ACT");
			String serviceId = rqstTable.getRow(0).getString("SDA_ID");
			
			checkNotLocked(connection, serviceId);

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT  SDA_MOD, SDA_LOCK ");
			sb.append("  FROM  SYS_DM_ACT        ");
			sb.append(" WHERE  SDA_ID = ?        ");

			preparedStatement = connection.prepareStatement(sb.toString());
			preparedStatement.clearParameters();
			preparedStatement.setString(1, serviceId); 

			resultSet = preparedStatement.executeQuery();
			DataTable result = ResultSetReader.read("SYS_DM_ACT", resultSet);
			
			if ( result.getRowCount() < 1 )
			{
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}

        	String lockID = result.getRow(0).getStringNullToEmpty("SDA_LOCK");
			if ( (lockID == null) || ("".equals(lockID)) || ("F".equalsIgnoreCase(lockID)) )
			{
				LogWriter.WriteWarningLog("DAManager", "Service is not checked out! (" + serviceId + ")", LogWriter.MSG_TYPE.WARNING);
			}
			else
			{
				// The holder must match userId ignoring case before the lock is cleared.
				// assertNotCheckedOutByOther compares with case. A mismatch only logs a warning,
				// and the data is still returned and committed.
				if (!userId.equalsIgnoreCase(lockID))
				{
					LogWriter.WriteWarningLog("DAManager", "Service is checked out by other user! (" + serviceId + " : " + lockID + ")", LogWriter.MSG_TYPE.WARNING);
				}
				else
				{
					String modID = result.getRow(0).getStringNullToEmpty("SDA_MOD");
					
					// Clears the lock on the action and on its modified copy in the same
					// statement, mirroring the check-out update.
					preparedStatement = connection.prepareStatement("UPDATE SYS_DM_ACT SET SDA_LOCK = null WHERE SDA_ID IN (?, ?) ");
					preparedStatement.clearParameters();
					preparedStatement.setString(1, serviceId);
					preparedStatement.setString(2, modID);
					preparedStatement.executeUpdate();
		            
		            if (!"".equals(modID))
		            	serviceId = modID;
				}
			}
			
			DataSet locked = new DataSet();
			selectActions(connection, locked, null, 22, 1111, serviceId, userId);

			//checkIn 끝나고 Commit
			connection.commit();
            
            return locked;
        }
		catch(Exception e)
		{
			//Exception 발생 시 Rollback 처리
			if( connection != null )
				connection.rollback();
			throw e;
		}
		finally
		{
			if( connection != null )
				connection.close();
		}
	}
	
	/**
	 * 상태변경 전 체크아웃 유저 검증
	 *   - 다른 관리자에 의해 이미 체크아웃된 상태가 아닌 경우만 허용함
	 */
	private void assertNotCheckedOutByOther(Connection connection, String serviceId, String userId) throws Exception
	{
		PreparedStatement preparedStatement = null;
		ResultSet resultSet = null;

		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT SDA_LOCK FROM SYS_DM_ACT WHERE SDA_ID = ? ");
			
			preparedStatement = connection.prepareStatement(sb.toString());
			preparedStatement.clearParameters();
			preparedStatement.setString(1, serviceId);
		
			resultSet = preparedStatement.executeQuery();
			DataTable checkOutResult = ResultSetReader.read("SYS_DM_ACT", resultSet);
			
			if(checkOutResult.getRowCount() < 1)
			{
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}
			
			String checkOutUser = checkOutResult.getRow(0).getString("SDA_LOCK");
			
			// This passes when SDA_LOCK is null, "F" in any case, or exactly equal to userId
			// (case-sensitive). Any other holder raises ERR_CHECKOUT carrying that holder's ID,
			// and a missing row raises ERR_METH_INVALID_ID.
			if (checkOutUser != null && !"F".equalsIgnoreCase(checkOutUser))
			{
				if(!checkOutUser.equals(userId))
				{
					// 체크아웃 처리중
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_CHECKOUT, checkOutUser, true);
				}
			}
		}
		finally
		{
			if (resultSet != null)
				resultSet.close();
			
			if (preparedStatement != null)
				preparedStatement.close();
		}
	}
/**
 * Reads and deletes the DA group, component and action rows in SYS_DM_GRP, SYS_DM_ENT, SYS_DM_ACT,
 * SYS_DM_OBJ, SYS_DM_CMD and SYS_DM_ACT_EXT. Methods that take a Connection leave it open. The
 * others open their own and close it.
 */



	/********************************************************************
	 * DA component list, merged into the given DataSet
	 * 
	 * @param connection
	 * @param suId
	 * @param res
	 * @throws Exception
	 *******************************************************************/
	public void DACom_SelList(Connection connection, String suId, DataSet res) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT 'DA' AS LAYER ");
			sb.append("     , SDE_ID AS COM ");
			sb.append("     , SDE_ID2 AS COM2 ");
			sb.append("  FROM SYS_DM_ENT ");

			// An empty suId adds no WHERE and lists every component. The same test must guard the
			// bind below, or the placeholder count would not match.
			if (suId.length() > 0) {
				sb.append(" WHERE SU_ID = ? ");
			}

			ps = connection.prepareStatement(sb.toString());

			if (suId.length() > 0) {
				ps.setString(1, suId);
			}

			rs = ps.executeQuery();
			// Uses the caller's connection and leaves it open. Only the statement and result set
			// are closed here.
			res.merge(ResultSetReader.read("COMP", rs));
		} finally {
			if (rs != null) { rs.close(); }
			if (ps != null) { ps.close(); }
		}
	}

	/********************************************************************
	 * Delete Method By Admin
	 * 
	 * @param SUID
	 * @param Params
	 * @return
	 * @throws Exception
	 *******************************************************************/
	public boolean DAMet_DelByAdmin(String SUID, DataSet Params) throws Exception {
		Connection                  sCon = null;

		try {
			InputParameterChecker.ChkInParameterTblNRow(Params, "SYS_DM_ACT");

			sCon = repositoryUtil.getConnection();
			// Off so the linked and main action deletes form one unit.
			sCon.setAutoCommit(false);

			String SDA_ID = Params.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID");

			// Runs before the ownership check, so a locked action is refused even for admin.
			checkNotLocked(sCon, SDA_ID);

			//Check rqUser
			if (!"admin".equalsIgnoreCase(SUID)) {
				checkActionOwnership(sCon, SUID, SDA_ID);
			}

			//Select Method INFO
			DataSet CurMethodSet = new DataSet();
			loadAction(sCon, Params.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID"), CurMethodSet);

			// loadAction found no row, so the id does not exist and nothing is deleted.
			if (CurMethodSet.getTable("SYS_DM_ACT").getRowCount() == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
			}

			if (Params.getTable("SYS_DM_ACT").getRow(0).getBoolean("CHK_NO_CONSTRAINT") == false) {
				//Validation Check
				if (!"C".equalsIgnoreCase(CurMethodSet.getTable("SYS_DM_ACT").getRow(0).getString("SDA_STAT"))) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEL_FAIL_STAT);
				}

				if (CurMethodSet.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_MOD").trim().length() != 0) {
					throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_DEL_FAIL_STAT);
				}
			}

			String ActionId   = CurMethodSet.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID");
			String Action2Id  = "";

			// With constraints on, a non-empty SDA_MOD has already thrown above, so this linked
			// action is only deleted when CHK_NO_CONSTRAINT is true.
			if (CurMethodSet.getTable("SYS_DM_ACT").getRow(0).getStringNullToEmpty("SDA_MOD").trim().length() != 0) {
				Action2Id = CurMethodSet.getTable("SYS_DM_ACT").getRow(0).getString("SDA_MOD");
			}

			// The SDA_MOD action is deleted before the action itself. Both deletes share one
			// transaction, so they commit or roll back together.
			if (Action2Id.trim().length() != 0) {
				deleteActionById(sCon, Action2Id);
			}

			deleteActionById(sCon, ActionId);

			//Commit
			sCon.commit();

			//Log Message
			LogWriter.WriteMLog("Modeling Server","The service deleted. (ID:"+CurMethodSet.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID2")+")", LogWriter.MSG_TYPE.INFORMATION);

		} catch (Exception e) {
			//Rollback
			if (sCon != null)
				sCon.rollback();

			throw e;
		} finally {
			if (sCon!= null)
				sCon.close();
		}

		return true;
	}

	/********************************************************************
	 * Delete Component By Admin
	 * 
	 * @param SUID
	 * @param Params
	 * @param Admin
	 * @return
	 * @throws Exception
	 *******************************************************************/
	public boolean DACom_DelByAdmin(String SUID, DataSet Params, DataSet Admin) throws Exception {
		Connection                  sCon = null;
		PreparedStatement           stmt = null;

		try {
			InputParameterChecker.ChkInParameterTblNRow(Params, "SYS_DM_ENT");

			sCon = repositoryUtil.getConnection();
			// Off so action, object and component deletes form one unit.
			sCon.setAutoCommit(false);

			String SDE_ID     = Params.getTable("SYS_DM_ENT").getRow(0).getString("SDE_ID");

			//Check rqUser
			if (!"admin".equalsIgnoreCase(SUID)) {
				checkOwner(sCon, SUID, SDE_ID);
			}
			//Check rqUser End

			DataSet                     CurCompSet              = null;
			int RecordCount =0;
			DataTable                   CurMethodTbl            = Admin.getTable("SYS_DM_ACT");

			// With constraints on, any action not in status 'C' blocks the whole component delete
			// before anything is removed.
			if (Params.getTable("SYS_DM_ENT").getRow(0).getBoolean("CHK_NO_CONSTRAINT") == false) {
				DataRow[] CurMetMdlRows = CurMethodTbl.getRowArray();

				for (DataRow row : CurMetMdlRows) {
					if (!"C".equals(row.getStringNullToEmpty("SDA_STAT"))) {
						throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_DEL_FAIL);
					}
				}
			}

			// Every SYS_DM_ACT row in Admin is deleted, whatever component it names. The caller
			// must pass only this component's actions.
			DataRow[] CurCompRows = CurMethodTbl.getRowArray();
			for (DataRow row : CurCompRows) {
				deleteActionById(sCon, row.getString("SDA_ID"));
			}

			//Delete OBJ List
			stmt = sCon.prepareStatement("DELETE FROM SYS_DM_OBJ WHERE SDE_ID = ? ");
			stmt.clearParameters();
			stmt.setString(1, SDE_ID);
			stmt.executeUpdate();
			stmt.close();
			stmt = null;

			//Select COMP INFO
			CurCompSet = DACom_Sel(sCon, SDE_ID);

			//Delete component
			stmt = sCon.prepareStatement("DELETE FROM SYS_DM_ENT WHERE SDE_ID = ? ");
			stmt.clearParameters();
			stmt.setString(1, SDE_ID);

			RecordCount =stmt.executeUpdate();
			stmt.close();
			stmt = null;

			// No SYS_DM_ENT row means the id is invalid. The exception path rolls back the action
			// and object deletes already made.
			if (RecordCount == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);
			}

			//Commit
			sCon.commit();

			//Log Message
			for (DataRow row : CurMethodTbl.getRowArray()) {
				LogWriter.WriteMLog("Modeling Server","The DA service is deleted. (ID:"+row.getString("SDA_ID2")+")", LogWriter.MSG_TYPE.INFORMATION);
			}

			if (CurCompSet!=null) {
				LogWriter.WriteMLog("Modeling Server","The DA component is deleted. (ID:"+CurCompSet.getTable("SYS_DM_ENT").getRow(0).getString("SDE_ID2")+")", LogWriter.MSG_TYPE.INFORMATION);
			}
		} catch (Exception e) {

			//Rollback
			if (sCon != null)
				sCon.rollback();

			throw e;
		} finally {
			if (stmt != null)
				stmt.close();

			if (sCon!= null)
				sCon.close();
		}

		return true;
	}

	/********************************************************************
	 * Delete Group By Admin
	 * 
	 * @param SUID
	 * @param Params
	 * @param Admin
	 * @return
	 * @throws Exception
	 *******************************************************************/
	public boolean DAGrp_DelByAdmin(String SUID, DataSet Params, DataSet Admin)
			throws Exception {
		Connection                  sCon = null;
		PreparedStatement           stmt = null;

		try {

			InputParameterChecker.ChkInParameterTblNRow(Params, "SYS_DM_GRP");

			sCon = repositoryUtil.getConnection();
			// Off so every component delete and the group delete form one unit.
			sCon.setAutoCommit(false);

			DataTable                   CurCompTbl = null;
			int RecordCount = 0;
			DataTable                   CurMethodTbl = Admin.getTable("SYS_DM_ACT");

			String SDG_NAME   = Params.getTable("SYS_DM_GRP").getRow(0).getString("SDG_NAME");

			// With constraints on, any action not in status 'C' blocks the whole group delete
			// before anything is removed.
			if (Params.getTable("SYS_DM_GRP").getRow(0).getBoolean("CHK_NO_CONSTRAINT") == false) {
				DataRow[] CurMetMdlRows = CurMethodTbl.getRowArray();
				for (DataRow row : CurMetMdlRows) {
					if (!"C".equals(row.getStringNullToEmpty("SDA_STAT"))) {
						throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_DEL_FAIL);
					}
				}
			}

			//SELECT
			SysManager oAssist = new SysManager(userId);
			String oldSDE_ID = "";

			// Component List
			CurCompTbl = DACom_SelAllByGrpName(sCon, SDG_NAME);

			ArrayList<DataRow> CurMetRowArrayList = null;
			DataRow[] CurCompRows = CurCompTbl.getRowArray();
			for (DataRow curCompRow : CurCompRows) {
				// Only consecutive rows with the same SDE_ID are skipped. A repeated SDE_ID
				// further down would reach the delete again, match no row and throw
				// ERR_COMP_INVALID_ID, rolling back the whole group.
				if (!oldSDE_ID.equals(curCompRow.getString("SDE_ID"))) {
					// Picks from the caller's Admin actions those whose SDE_ID is this component.
					// Actions in Admin under other components are never deleted here, yet they are
					// still logged below.
					CurMetRowArrayList = oAssist.selectDataSetAll(CurMethodTbl, "SDE_ID", curCompRow.getString("SDE_ID"));
					DataRow[] CurMetRows = new DataRow[CurMetRowArrayList.size()];
					CurMetRows = CurMetRowArrayList.toArray(CurMetRows);
						for (DataRow row : CurMetRows) {
							deleteActionById(sCon, row.getString("SDA_ID"));
						}
					//Delete OBJ List
					stmt = sCon.prepareStatement("DELETE FROM SYS_DM_OBJ WHERE SDE_ID = ? ");
					stmt.clearParameters();
					stmt.setObject(1, curCompRow.getString("SDE_ID"));
					stmt.executeUpdate();
					stmt.close();
					stmt = null;

					//Delete component
					stmt = sCon.prepareStatement("DELETE FROM SYS_DM_ENT WHERE SDE_ID = ? ");
					stmt.clearParameters();
					stmt.setObject(1, curCompRow.getString("SDE_ID"));
					RecordCount = stmt.executeUpdate();
					stmt.close();
					stmt = null;

					if (RecordCount == 0) {
						throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);
					}

					//clear cache
					if (CurMetRowArrayList.size() > 0) {
						CurMetRowArrayList.clear();
					}
					oldSDE_ID = curCompRow.getString("SDE_ID");
				}
			}

			//DELETE GROUP
			stmt = sCon.prepareStatement("DELETE FROM SYS_DM_GRP WHERE SDG_NAME = ? ");
			stmt.clearParameters();
			stmt.setString(1, SDG_NAME);
			RecordCount =stmt.executeUpdate();
			stmt.close();
			stmt = null;

			// An unknown group name throws even when it had no components, and undoes every
			// component delete above.
			if (RecordCount == 0) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_GRUP_INVALID_NAME);
			}

			//Commit
			sCon.commit();

			//Log Message
			DataRow[] myRows = CurMethodTbl.getRowArray();
			for (DataRow row : myRows) {
				LogWriter.WriteMLog("Modeling Server","The DA service is deleted. (ID:"+row.getString("SDA_ID2")+")", LogWriter.MSG_TYPE.INFORMATION);
			}

			CurCompRows = CurCompTbl.getRowArray();
			for (DataRow row: CurCompRows) {
				LogWriter.WriteMLog("Modeling Server","The DA component is deleted. (ID:"+row.getString("SDE_ID2")+")", LogWriter.MSG_TYPE.INFORMATION);
			}

			LogWriter.WriteMLog("Modeling Server","The DA group is deleted. (ID:"+SDG_NAME+")", LogWriter.MSG_TYPE.INFORMATION);

		} catch (Exception e) {
			//Rollback
			if (sCon != null)
				sCon.rollback();

			throw e;
		} finally {
			if (stmt != null)
				stmt.close();
			if (sCon!= null)
				sCon.close();
		}

		return true;
	}

	/********************************************************************
	 * Select Method List By Component Id
	 * 
	 * @param SDE_ID
	 * @return CurMtdSet DataSet
	 * @throws Exception
	 *******************************************************************/
	public DataSet DAMet_SelAllByComId(String SDE_ID) throws Exception {
		Connection sCon = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			sCon = repositoryUtil.getConnection();

			StringBuilder sbSQL = new StringBuilder();

			//query
			sbSQL.append("SELECT SDA_ID     ");
			sbSQL.append("      ,SDA_ID2    ");
			sbSQL.append("      ,SDA_STAT   ");
			sbSQL.append("      ,SDA_SVC    ");
			sbSQL.append("      ,SDE_ID     ");
			sbSQL.append("  FROM SYS_DM_ACT ");
			sbSQL.append(" WHERE SDE_ID = ? ");
			stmt = sCon.prepareStatement(sbSQL.toString());
			stmt.setString(1, SDE_ID);
			rs = stmt.executeQuery();

			DataSet CurMtdSet = new DataSet();
			CurMtdSet.addTable(ResultSetReader.read("SYS_DM_ACT",rs));

			return CurMtdSet;
		} finally {
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
			if (sCon != null)
				sCon.close();
		}
	}

	/********************************************************************
	 * Select Method List by Group Name
	 * 
	 * @param SDG_NAME
	 * @return CurMtdSet DataSet
	 * @throws Exception
	 *******************************************************************/
	public DataSet DAMet_SelAllByGrpName(String SDG_NAME) throws Exception {
		Connection sCon = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			sCon = repositoryUtil.getConnection();

			StringBuilder sbSQL = new StringBuilder();

			//query

			sbSQL.append("SELECT A.SDA_ID     ");
			sbSQL.append("      ,A.SDA_ID2    ");
			sbSQL.append("      ,A.SDA_STAT   ");
			sbSQL.append("      ,A.SDA_SVC    ");

			sbSQL.append("      ,B.SDE_ID     ");
			sbSQL.append("      ,B.SDE_ID2    ");

			sbSQL.append("  FROM SYS_DM_ACT A ");
			// Inner join, so a component in the group with no actions does not show up.
			sbSQL.append(" INNER JOIN SYS_DM_ENT B ");
			sbSQL.append("    ON (A.SDE_ID = B.SDE_ID) ");

			sbSQL.append(" WHERE B.SDG_NAME = ? ");

			stmt = sCon.prepareStatement(sbSQL.toString());
			stmt.setString(1, SDG_NAME);
			rs = stmt.executeQuery();

			DataSet CurMtdSet = new DataSet();
			CurMtdSet.addTable(ResultSetReader.read("SYS_DM_ACT",rs));

			return CurMtdSet;
		} finally {
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
			if (sCon != null)
				sCon.close();
		}
	}

	/********************************************************************
	 * Select Component List By Group Name
	 * 
	 * @param sCon
	 * @param groupName
	 * @return CurCompTbl DataTable
	 * @throws Exception
	 *******************************************************************/
	public DataTable DACom_SelAllByGrpName(Connection sCon, String groupName) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			StringBuilder sb = new StringBuilder();
			sb.append(" SELECT SDE_ID ");
			sb.append("      , SDE_ID2 ");
			sb.append("   FROM SYS_DM_ENT ");
			sb.append("  WHERE SDG_NAME = ? ");

			ps = sCon.prepareStatement(sb.toString());
			ps.setString(1, groupName);

			DataTable CurCompTbl = null;

			rs = ps.executeQuery();
			// Uses the caller's connection and leaves it open, so the group delete can read and
			// delete in one transaction.
			CurCompTbl = ResultSetReader.read("SYS_DM_ENT", rs);

			return CurCompTbl;
		} finally {
			if (rs != null) { rs.close(); }
			if (ps != null) { ps.close(); }
		}
	}

	/********************************************************************
	 * Select Method List for Compare
	 * 
	 * @param Params
	 * @return methodDataSet DataSet
	 * @throws Exception
	 *******************************************************************/
	public DataSet DAMet_SelForCompare(DataSet Params) throws Exception {
		Connection sCon = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			sCon = repositoryUtil.getConnection();

			//Get Parameter
			String SVC_TYPE = "";
			String SVC_ID = "";

			StringBuilder sbSQL =  new StringBuilder();

			if (Params.isExistTable("SVC_LIST")) {
				if (Params.getTable("SVC_LIST").getRowCount() > 0) {
					SVC_TYPE = Params.getTable("SVC_LIST").getRow(0).getString("TYPE");

					if (!"ALL".equals(SVC_TYPE)) {
						SVC_ID = Params.getTable("SVC_LIST").getRow(0).getString("ID2");
					}
				}
			}


			DataSet methodDataSet = new DataSet();

			// With SVC_LIST absent, empty or of another type, no case matches and an empty DataSet
			// with no table is returned. For "ALL" SVC_ID stays empty and is never bound.
			switch (SVC_TYPE) {
			case "ALL" :

				sbSQL.append("SELECT A.SDA_ID ");
				sbSQL.append("  FROM SYS_DM_ACT A ");
				sbSQL.append(" INNER JOIN SYS_DM_ENT B ON A.SDE_ID = B.SDE_ID ");
				sbSQL.append(" ORDER BY B.SDG_NAME, B.SDE_ID2, A.SDA_ID2 ");
				stmt = sCon.prepareStatement(sbSQL.toString());
				rs = stmt.executeQuery();
				methodDataSet.addTable(ResultSetReader.read("SYS_DM_ACT",rs));

				break;
			case "COM" :

				sbSQL.append("SELECT A.SDA_ID ");
				sbSQL.append("  FROM SYS_DM_ACT A ");
				sbSQL.append(" INNER JOIN SYS_DM_ENT B ON A.SDE_ID = B.SDE_ID ");
				sbSQL.append(" WHERE B.SDE_ID2 = ? ");
				sbSQL.append(" ORDER BY B.SDG_NAME, B.SDE_ID2, A.SDA_ID2 ");
				stmt = sCon.prepareStatement(sbSQL.toString());
				stmt.setString(1, SVC_ID);
				rs = stmt.executeQuery();
				methodDataSet.addTable(ResultSetReader.read("SYS_DM_ACT",rs));

				break;
			case "SVC" :

				sbSQL.append("SELECT A.SDA_ID ");
				sbSQL.append("  FROM SYS_DM_ACT A ");
				sbSQL.append(" INNER JOIN SYS_DM_ENT B ON A.SDE_ID = B.SDE_ID ");
				sbSQL.append(" WHERE A.SDA_ID2 = ? ");
				sbSQL.append(" ORDER BY B.SDG_NAME, B.SDE_ID2, A.SDA_ID2 ");
				stmt = sCon.prepareStatement(sbSQL.toString());
				stmt.setString(1, SVC_ID);
				rs = stmt.executeQuery();
				methodDataSet.addTable(ResultSetReader.read("SYS_DM_ACT",rs));

				break;
			}

			return methodDataSet;
		} finally {
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
			if (sCon != null)
				sCon.close();
		}
	}

	/********************************************************************
	 * Search Method RAW Data by Method ID
	 * 
	 * @param SearchDs
	 * @return sqlDataSet
	 * @throws Exception
	 *******************************************************************/
	public DataSet DAMet_SelRaw(DataSet SearchDs) throws Exception  {
		Connection sCon = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			sCon = repositoryUtil.getConnection();

			StringBuilder sbSQL = new StringBuilder();
			String actionId = "";

			if (SearchDs.isExistTable("CUR")) {
				if (SearchDs.getTable("CUR").getRowCount() > 0) {
					actionId = SearchDs.getTable("CUR").getRow(0).getString("ID");
				}
			}

			sbSQL.append("SELECT SDC_RAW ");
			sbSQL.append("  FROM SYS_DM_CMD ");
			sbSQL.append(" WHERE SDA_ID = ? ");
			// Rows come back in SDC_SEQ order so the raw pieces of one action keep their sequence.
			// With CUR absent or empty, actionId stays empty and is still bound.
			sbSQL.append(" ORDER BY SDC_SEQ ");
			stmt = sCon.prepareStatement(sbSQL.toString());
			stmt.setString(1, actionId);
			rs = stmt.executeQuery();

			DataSet sqlDataSet = new DataSet();
			sqlDataSet.addTable(ResultSetReader.read("SVC_INFO", rs));

			return sqlDataSet;
		} finally {
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
			if (sCon != null)
				sCon.close();
		}
	}

	/********************************************************************
	 * Select List contained Physical Name
	 * 
	 * @param SearchDs
	 * @return TBL_INFO DataSet
	 * @throws Exception
	 *******************************************************************/
	public DataSet DAMet_SelWithTableName(DataSet SearchDs) throws Exception {
		Connection sCon = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			sCon = repositoryUtil.getConnection();

			StringBuilder sbSQL = new StringBuilder();
			sbSQL.append(" SELECT A.SDE_ID                  ");
			sbSQL.append("  , A.SDE_ID2                     ");
			sbSQL.append("  , A.SS_NAME                     ");
			sbSQL.append("  , B.SDO_ID                      ");
			sbSQL.append("  , C.SDA_ID                      ");
			sbSQL.append("  , C.SDA_ID2                     ");
			sbSQL.append("   FROM SYS_DM_ENT A              ");
			// The inner join keeps only components with at least one SYS_DM_OBJ row, and gives one
			// result row per object and matching action pair. The left join keeps a component with
			// no qualifying action, with the C columns null.
			sbSQL.append("   JOIN SYS_DM_OBJ B              ");
			sbSQL.append("     ON A.SDE_ID = B.SDE_ID       ");
			sbSQL.append("   LEFT OUTER JOIN SYS_DM_ACT C   ");
			sbSQL.append("     ON A.SDE_ID = C.SDE_ID       ");
			sbSQL.append("    AND C.SDA_STAT IN ('C', 'A')  ");
			sbSQL.append("   AND (C.SDA_LOCK IS NULL OR C.SDA_LOCK <> 'P') ");
			sbSQL.append("  WHERE A.SDE_TYPE2 = 'MNGR'      ");
			sbSQL.append("   AND ( NOT EXISTS (SELECT 1 FROM SYS_DM_ACT WHERE A.SDE_ID = SDE_ID) ");
			// Keeps a component if it has no actions at all, or if at least one of its actions is
			// not both locked 'P' and SDA_SVC 'N'. A component whose every action is locked 'P'
			// with SDA_SVC 'N' is dropped.
			sbSQL.append("          OR EXISTS (SELECT 1 FROM SYS_DM_ACT WHERE A.SDE_ID = SDE_ID AND (SDA_LOCK IS NULL OR NOT (SDA_LOCK = 'P' AND SDA_SVC = 'N')))) ");

			stmt = sCon.prepareStatement(sbSQL.toString());
			rs = stmt.executeQuery();

			DataSet tblList = new DataSet();
			tblList.addTable(ResultSetReader.read("TBL_INFO", rs));

			return tblList;
		} finally {
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
			if (sCon != null)
				sCon.close();
		}
	}

	/********************************************************************
	 * DA SQL List Select list
	 * 
	 * @return DASQLList DataSet
	 * @throws Exception
	 *******************************************************************/
	public DataSet ViewDASQLList() throws Exception {
		Connection sCon 			= null;
		PreparedStatement stmt		= null;
		ResultSet rs				= null;

		try {
			sCon = repositoryUtil.getConnection();

			// Lets this read see rows other transactions have not committed yet.
			sCon.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			StringBuilder sbSQL = new StringBuilder();
			sbSQL.append(" SELECT SDA_ID     ");
			sbSQL.append("      , SDC_STEP   ");
			sbSQL.append("      , SDC_SEQ    ");
			sbSQL.append("      , SDC_RAW    ");
			sbSQL.append("      , SDC_TYPE   ");
			sbSQL.append("      , SDC_ADHOC  ");
			sbSQL.append("   FROM SYS_DM_CMD ");
			// Sorted by the same three columns that UpdateDASQLList uses as its key.
			sbSQL.append(" ORDER BY SDA_ID   ");
			sbSQL.append("        , SDC_STEP ");
			sbSQL.append("        , SDC_SEQ  ");
			stmt = sCon.prepareStatement(sbSQL.toString());
			stmt.clearParameters();
			rs = stmt.executeQuery();
			DataSet DARAWAssist = new DataSet();
			DARAWAssist.addTable(ResultSetReader.read("DASQLList", rs));

			return DARAWAssist;
		} finally {
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
			if (sCon != null)
				sCon.close();
		}
	}

	/********************************************************************
	 * Parameters of Method located in DATA Column of SYS_DM_ACT_EXT 
	 * 
	 * @param sCon
	 * @param myDataSet DataSet
	 * @throws Exception
	 *******************************************************************/
	public void ViewParameterList(Connection sCon, DataSet myDataSet) throws Exception {
		PreparedStatement stmt  = null;
		ResultSet rs   = null;

		try {
			//Select Parameter
			StringBuilder sbSQL = new StringBuilder();
			sbSQL.append(" SELECT SDA_ID         ");
			sbSQL.append("      , SDA_DATA       ");
			sbSQL.append("   FROM SYS_DM_ACT_EXT ");
			stmt = sCon.prepareStatement(sbSQL.toString());
			stmt.clearParameters();
			rs = stmt.executeQuery();

			// Merged as table "DataAccess", the same name UpdateParameterList reads back. Every
			// SYS_DM_ACT_EXT row is read, with no filter.
			myDataSet.merge(ResultSetReader.read("DataAccess", rs));
		} finally {
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
		}
	}

	/********************************************************************
	 * Update SYS_DM_CMD(SQL).
	 * 
	 * @param myDataSet DataSet
	 * @throws Exception
	 *******************************************************************/
	public void UpdateDASQLList(DataSet myDataSet) throws Exception {
		Connection sCon  = null;
		PreparedStatement stmt  = null;

		try {
			InputParameterChecker.ChkInParameterTblNRow(myDataSet, "DASQLList");

			sCon = repositoryUtil.getConnection();
			sCon.setAutoCommit(false);
			DataTable CurParamTbl = myDataSet.getTable("DASQLList");

			StringBuilder sbSQL = new StringBuilder();
			sbSQL.append(" UPDATE SYS_DM_CMD    ");
			sbSQL.append("    SET SDC_RAW = ?   ");
			sbSQL.append("      , SDC_ADHOC = ? ");
			sbSQL.append("  WHERE SDA_ID = ?    ");
			sbSQL.append("    AND SDC_STEP = ?  ");
			sbSQL.append("    AND SDC_SEQ = ?   ");
			stmt = sCon.prepareStatement(sbSQL.toString());

			DataRow[] curDataRow = CurParamTbl.getRowArray();
			// All rows go in one batch and one transaction, so either every update commits or none
			// does. A row whose key matches nothing updates zero rows without error.
			for (DataRow paramDs : curDataRow) {
				stmt.clearParameters();
				stmt.setString(1, paramDs.getString("SDC_RAW"));
				stmt.setString(2, paramDs.getString("SDC_ADHOC"));
				stmt.setString(3, paramDs.getString("SDA_ID"));
				stmt.setInt(4, paramDs.getInt("SDC_STEP"));
				stmt.setInt(5, paramDs.getInt("SDC_SEQ"));
				stmt.addBatch();
			}

			stmt.executeBatch();
			sCon.commit();
		} catch (Exception e) {

			if (sCon != null)
				sCon.rollback();

			throw e;
		} finally {
			if (stmt != null)
				stmt.close();
			if (sCon != null)
				sCon.close();
		}
	}

	/********************************************************************
	 * Update SYS_DM_ACT_EXT
	 * 
	 * @param sCon
	 * @param myDataSet DataSet
	 * @throws Exception
	 *******************************************************************/
	public void UpdateParameterList(Connection sCon, DataSet myDataSet) throws Exception {
		PreparedStatement stmt  = null;

		// Runs on the caller's connection and never commits. The caller owns the transaction and
		// must commit or roll back.
		try {
			DataTable CurParamTbl = myDataSet.getTable("DataAccess");
			StringBuilder sbSQL = new StringBuilder();
			sbSQL.append(" UPDATE SYS_DM_ACT_EXT ");
			sbSQL.append("    SET SDA_DATA = ?   ");
			sbSQL.append("  WHERE SDA_ID = ?     ");

			stmt = sCon.prepareStatement(sbSQL.toString());
			DataRow[] rows = CurParamTbl.getRowArray();
			for (DataRow paramDs : rows) {
				stmt.clearParameters();
				stmt.setString(1, paramDs.getString("SDA_DATA"));
				stmt.setString(2, paramDs.getString("SDA_ID"));
				stmt.addBatch();
			}

			stmt.executeBatch();

		} finally {
			if (stmt != null)
				stmt.close();
		}
	}
/**
 * Data access for the SYS_DM_* model tables. Methods without a Connection parameter open their own
 * connection from repositoryUtil and close it before returning. The DA_ methods that take a
 * Connection use the caller's connection and leave it open, closing only their own statement and
 * result set.
 */

    //	////////////////////////!!!    Convert to Diagram  !!!/////////////////////////////////////////////////////
    //SYS_DM_ACT SELECT
    public DataSet DAMet_SelSYS_DM_ACT_ForConvert() throws Exception
    {
        Connection          con = null;
        PreparedStatement   ps  = null;
        ResultSet           rs  = null;
        
        try
        {
            con = repositoryUtil.getConnection();
            // READ_UNCOMMITTED lets this read see rows that other transactions have not yet
            // committed.
            con.setTransactionIsolation(con.TRANSACTION_READ_UNCOMMITTED);
            
            StringBuilder   sb  = new StringBuilder();
            sb.append(" SELECT SDA_ID     ");
            sb.append("      , SDA_ID2    ");
            sb.append("   FROM SYS_DM_ACT ");
            sb.append("  ORDER BY SDA_ID  ");
            
            ps = con.prepareStatement(sb.toString());
            ps.clearParameters();
            
            rs = ps.executeQuery();
            
            DataSet ds = new DataSet();
            ds.addTable(ResultSetReader.read("SYS_DM_ACT", rs));
            return ds;
        }
        finally
        {
            // Resources are closed in the reverse order of opening.
            if( null != rs ){ rs.close(); }
            if( null != ps ){ ps.close(); }
            if( null != con ){ con.close(); }
        }
    }
    
    //SYS_DM_CMD SELECT
    public DataSet DAMet_SelSYS_DM_CMD_ForConvert( DataSet ds ) throws Exception
    {
        Connection          con = null;
        PreparedStatement   ps  = null;
        ResultSet           rs  = null;
        
        try
        {
            con = repositoryUtil.getConnection();
            con.setTransactionIsolation(con.TRANSACTION_READ_UNCOMMITTED);
            
            StringBuilder   sb  = new StringBuilder();
            sb.append(" SELECT *                                  ");
            sb.append("   FROM SYS_DM_CMD                         ");
            sb.append("  WHERE SDA_ID = ?                         ");
            // Only commands of type 'H', or those with SDC_CON2 = 'Y', are read for conversion.
            sb.append("    AND (SDC_TYPE = 'H' OR SDC_CON2 = 'Y') ");
            sb.append("  ORDER BY SDC_SEQ                         ");
            
            ps = con.prepareStatement(sb.toString());
            ps.clearParameters();
            
            // The SDA_ID key comes from the first row of the input SYS_DM_CMD table. No input
            // check runs here, so that table and row must be present.
            ps.setString(1, ds.getTable("SYS_DM_CMD").getRow(0).getString("SDA_ID"));

            rs = ps.executeQuery();
            
            DataSet out_ds = new DataSet();
            out_ds.addTable(ResultSetReader.read("SYS_DM_CMD", rs));
                    
            return out_ds;
        }
        finally
        {
            if( null != rs ){ rs.close(); }
            if( null != ps ){ ps.close(); }
            if( null != con ){ con.close(); }
        }
    }
    
    //SYS_DM_CMD UPDATE
    public void DAMet_UpdSYS_DM_CMD_ForConvert( DataSet ds ) throws Exception
    {
        Connection          con = null;
        PreparedStatement   ps  = null;
        
        try 
        {           
            con = repositoryUtil.getConnection();
            // With autocommit off, the whole batch commits together, or is rolled back on any
            // exception before that exception is rethrown.
            con.setAutoCommit(false);
            
            DataTable dt = ds.getTable("SYS_DM_CMD");

            StringBuilder sb = new StringBuilder();
            sb.append(" UPDATE SYS_DM_CMD    ");
            sb.append("    SET SDC_RAW = ?   ");
            sb.append("      , SDC_ADHOC = ? ");
            sb.append("  WHERE SDA_ID = ?    ");
            sb.append("    AND SDC_SEQ = ?   ");

            ps = con.prepareStatement(sb.toString());
            // Adds one batch entry per row. An empty table gives an empty batch, and the commit
            // then changes nothing.
            for (DataRow dr : dt.getRowArray())
            {
                ps.clearParameters();
                ps.setString(1, dr.getString("SDC_RAW"));
                ps.setString(2, dr.getString("SDC_ADHOC"));
                ps.setString(3, dr.getString("SDA_ID"));
                // SDC_SEQ is bound as an int, while the other columns are bound as strings.
                ps.setInt(4, dr.getInt("SDC_SEQ"));
                ps.addBatch();
            }
            ps.executeBatch();

            con.commit();
        } catch (Exception e) {
            if (con != null) con.rollback();
            throw e;
        } finally {
            if( null != ps ){ ps.close(); }
            if( null != con ){ con.close(); }
        }
    }

    public DataSet DACom_SelSYS_DM_REL( DataSet ds ) throws Exception
    {
        Connection          con = null;
        PreparedStatement   ps  = null;
        ResultSet           rs  = null;
        
        try
        {
            // The input is checked before a connection is taken, so bad input does not open one.
            InputParameterChecker.ChkInParameterTblNRow(ds, "SYS_DM_OBJ");

            con = repositoryUtil.getConnection();
            con.setTransactionIsolation(con.TRANSACTION_READ_UNCOMMITTED);
            
            String sSDO_ID = ds.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_ID");
           
            StringBuilder   sb  = new StringBuilder();
            sb.append(" SELECT SDO_ID, SDR_ID, SDR_NAME, SDR_CMAP ");
            sb.append("   FROM SYS_DM_REL                         ");
            // Returns relations where the object is on either side, so the same id fills both
            // placeholders.
            sb.append("  WHERE SDO_ID = ? OR SDR_ID = ?           ");
            
            ps = con.prepareStatement(sb.toString());
            ps.setString( 1, sSDO_ID );
            ps.setString( 2, sSDO_ID );

            rs = ps.executeQuery();
           
            DataSet ds_out = new DataSet();
            ds_out.addTable(ResultSetReader.read("SYS_DM_REL", rs));
            
            return ds_out;
            
        }
        finally
        {
            if( null != con ){ con.close(); }
            if( null != rs ){ rs.close(); }
            if( null != ps ){ ps.close(); }
        }
    }

    public void DACom_InsSYS_DM_REL( DataSet ds ) throws Exception
    {
        Connection          con = null;
        PreparedStatement   ps  = null;
        
        try
        {
            con = repositoryUtil.getConnection();
            con.setAutoCommit(false);
            
            DataTable dt_rel = ds.getTable("SYS_DM_REL");

            StringBuilder   sb  = new StringBuilder();
            
            sb.append(" INSERT INTO SYS_DM_REL ( SDO_ID, SDR_ID, SDR_NAME, SDR_CMAP ) ");
            sb.append(" VALUES ( ?, ?, ?, ? )");
            
            ps = con.prepareStatement(sb.toString());

            // Only the first row of SYS_DM_REL is inserted, and any further rows are ignored.
            ps.setString(1, dt_rel.getRow(0).getString("SDO_ID"));
            ps.setString(2, dt_rel.getRow(0).getString("SDR_ID"));
            ps.setString(3, dt_rel.getRow(0).getString("SDR_NAME"));
            ps.setString(4, dt_rel.getRow(0).getString("SDR_CMAP"));

            ps.executeUpdate();

            con.commit();
        }
        catch (Exception ex)
        {
            if (con != null) con.rollback();
            throw ex;
        }
        finally
        {
            if( null != con ){ con.close(); }
            if( null != ps ){ ps.close(); }
        }
    }
    
    public void DACom_DelSYS_DM_REL( DataSet ds ) throws Exception
    {
        Connection          con = null;
        PreparedStatement   ps  = null;
        
        try
        {
            con = repositoryUtil.getConnection();
            con.setAutoCommit(false);

            DataTable dt_rel = ds.getTable("SYS_DM_REL");

            StringBuilder   sb  = new StringBuilder();

            sb.append(" DELETE FROM SYS_DM_REL WHERE SDO_ID = ? AND SDR_ID = ? ");
            
            ps = con.prepareStatement(sb.toString());
           
            // Deletes only the pair given in the first row of SYS_DM_REL.
            ps.setString(1, dt_rel.getRow(0).getString("SDO_ID"));
            ps.setString(2, dt_rel.getRow(0).getString("SDR_ID"));

            ps.executeUpdate();
            
            con.commit();
        }
        catch (Exception ex)
        {
            if (con != null) con.rollback();
            throw ex;
        }                    
        finally
        {
            if( null != ps ){ ps.close(); }
            if( null != con ){ con.close(); }
        }
    }
    
    public void DACom_ChkSYS_DM_REL( DataSet ds ) throws Exception
    {
        Connection          con = null;
        PreparedStatement   ps  = null;
        
        try
        {
            con = repositoryUtil.getConnection();
            con.setAutoCommit(false);

            DataTable dt_rel = ds.getTable("SYS_DM_REL");

            StringBuilder   sb  = new StringBuilder();

            sb.append(" DELETE FROM SYS_DM_REL WHERE SDO_ID = ? AND SDR_ID = ? ");
            
            ps = con.prepareStatement(sb.toString());
          
            // Deletes the SDO_ID/SDR_ID pair from the first row, in its own transaction.
            ps.setString(1, dt_rel.getRow(0).getString("SDO_ID"));
            ps.setString(2, dt_rel.getRow(0).getString("SDR_ID"));
            ps.executeUpdate();
            
            con.commit();
        }
        catch (Exception ex)
        {
            if (con != null) con.rollback();
            throw ex;
        }                    
        finally
        {
            if( null != ps ){ ps.close(); }
            if( null != con ){ con.close(); }
        }
    }

    /**
     * Builds the diagram data in one pass. It loads the object and its entity, then the MNGR
     * entities of the same SS_NAME and their TABL objects, then every relation that touches one of
     * those objects at either end. Both input tables must carry a first row.
     */
    public DataSet DADiag_Sel( String auth, DataSet ds ) throws Exception
    {
        Connection          con = null;
        PreparedStatement   ps  = null;
        ResultSet           rs  = null;
        
        try
        {
            InputParameterChecker.ChkInParameterTblNRow(ds, "SYS_DM_ENT");
            InputParameterChecker.ChkInParameterTblNRow(ds, "SYS_DM_OBJ");

            con = repositoryUtil.getConnection();
            con.setTransactionIsolation(con.TRANSACTION_READ_UNCOMMITTED);
            
            String sSS_NAME = ds.getTable("SYS_DM_ENT").getRow(0).getString("SS_NAME");
            String sSDO_ID = ds.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_ID");
           
            StringBuilder   sb  = new StringBuilder();
            
            sb.append(" SELECT *                                  ");
            sb.append("   FROM SYS_DM_OBJ                         ");
            sb.append("  WHERE SDO_ID = ?                         ");
            
            ps = con.prepareStatement(sb.toString());
            ps.clearParameters();
            ps.setString( 1, sSDO_ID );

            rs = ps.executeQuery();
           
            DataSet ds_out = new DataSet();
            ds_out.addTable(ResultSetReader.read("SYS_DM_OBJ", rs));
            
            // The result set and statement are closed and nulled before the next query. Each
            // statement is then released before another is prepared, and the finally block only
            // closes what is still open.
            rs.close();
            rs = null;
            
            ps.close();
            ps = null;
            
            // The builder is reused, so it is cleared before each new query.
            sb.setLength(0);
            sb.append(" SELECT T2.*                  ");
            sb.append("   FROM SYS_DM_OBJ T1         ");
            sb.append("   JOIN SYS_DM_ENT T2         ");
            sb.append("     ON T1.SDE_ID = T2.SDE_ID ");
            sb.append("  WHERE T1.SDO_ID = ?         ");
            
            ps = con.prepareStatement(sb.toString());
            ps.clearParameters();
            ps.setString(1, sSDO_ID);

            rs = ps.executeQuery();

            ds_out.addTable(ResultSetReader.read("SYS_DM_ENT", rs));
            
            rs.close();
            rs = null;
            
            ps.close();
            ps = null;
            
            sb.setLength(0);
            sb.append(" SELECT *                  ");
            sb.append("   FROM SYS_DM_ENT         ");
            sb.append("  WHERE SS_NAME = ?        ");
            sb.append("    AND SDE_TYPE2 = 'MNGR' ");
            
            ps = con.prepareStatement(sb.toString());
            ps.clearParameters();
            ps.setString(1, sSS_NAME);

            rs = ps.executeQuery();

            // SYS_DM_ENT is already in ds_out, so the manager entities are merged into it rather
            // than added as a second table.
            ds_out.merge(ResultSetReader.read("SYS_DM_ENT", rs));
            
            rs.close();
            rs = null;
            
            ps.close();
            ps = null;
            
            sb.setLength(0);
            sb.append(" SELECT T2.*                  ");
            sb.append("   FROM SYS_DM_ENT T1         ");
            sb.append("   JOIN SYS_DM_OBJ T2         ");
            sb.append("     ON T1.SDE_ID = T2.SDE_ID ");
            sb.append("  WHERE T1.SS_NAME = ?        ");
            sb.append("    AND T1.SDE_TYPE2 = 'MNGR' ");
            sb.append("    AND T2.SDO_TYPE = 'TABL'  ");
            
            ps = con.prepareStatement(sb.toString());
            ps.clearParameters();
            ps.setString(1, sSS_NAME);

            rs = ps.executeQuery();

            // These are merged into the SYS_DM_OBJ table loaded by the first query.
            ds_out.merge(ResultSetReader.read("SYS_DM_OBJ", rs));
            
            rs.close();
            rs = null;
            
            ps.close();
            ps = null;
            
            sb.setLength(0);
            sb.append(" SELECT T3.*                  ");
            sb.append("   FROM SYS_DM_ENT T1         ");
            sb.append("   JOIN SYS_DM_OBJ T2         ");
            sb.append("     ON T1.SDE_ID = T2.SDE_ID ");
            sb.append("   JOIN SYS_DM_REL T3         ");
            sb.append("     ON T2.SDO_ID = T3.SDO_ID ");
            sb.append("  WHERE T1.SS_NAME = ?        ");
            sb.append("    AND T1.SDE_TYPE2 = 'MNGR' ");
            sb.append("    AND T2.SDO_TYPE = 'TABL'  ");
            // UNION drops duplicate rows. A relation whose two ends are both TABL objects of the
            // manager entities matches both halves but is returned once.
            sb.append(" UNION                        ");
            sb.append(" SELECT T3.*                  ");
            sb.append("   FROM SYS_DM_ENT T1         ");
            sb.append("   JOIN SYS_DM_OBJ T2         ");
            sb.append("     ON T1.SDE_ID = T2.SDE_ID ");
            sb.append("   JOIN SYS_DM_REL T3         ");
            sb.append("     ON T2.SDO_ID = T3.SDR_ID ");
            sb.append("  WHERE T1.SS_NAME = ?        ");
            sb.append("    AND T1.SDE_TYPE2 = 'MNGR' ");
            sb.append("    AND T2.SDO_TYPE = 'TABL'  ");
            
            ps = con.prepareStatement(sb.toString());
            ps.clearParameters();
            ps.setString(1, sSS_NAME);
            // Each half of the UNION has its own placeholder, so SS_NAME is bound twice.
            ps.setString(2, sSS_NAME);

            rs = ps.executeQuery();

            ds_out.addTable(ResultSetReader.read("SYS_DM_REL", rs));
            
            return ds_out;
        }
        finally
        {
            if( null != rs ){ rs.close(); }
            if( null != ps ){ ps.close(); }
            if( null != con ){ con.close(); }
        }
    }
    
    /**
     * Loads one object, its entity and all relations where it is either end, as SYS_DM_OBJ,
     * SYS_DM_ENT and SYS_DM_REL.
     */
    public DataSet DATbl_Sel( String auth, DataSet ds ) throws Exception
    {
        Connection          con = null;
        PreparedStatement   ps  = null;
        ResultSet           rs  = null;
        
        try
        {
            InputParameterChecker.ChkInParameterTblNRow(ds, "SYS_DM_OBJ");

            con = repositoryUtil.getConnection();
            con.setTransactionIsolation(con.TRANSACTION_READ_UNCOMMITTED);
            
            String sSDO_ID = ds.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_ID");
           
            StringBuilder   sb  = new StringBuilder();
            sb.append(" SELECT *          ");
            sb.append("   FROM SYS_DM_OBJ ");
            sb.append("  WHERE SDO_ID = ? ");
            
            ps = con.prepareStatement(sb.toString());
            ps.clearParameters();
            ps.setString( 1, sSDO_ID );

            rs = ps.executeQuery();
           
            DataSet ds_out = new DataSet();
            ds_out.addTable(ResultSetReader.read("SYS_DM_OBJ", rs));
            
            rs.close();
            rs = null;
            
            ps.close();
            ps = null;
            
            sb.setLength(0);
            sb.append(" SELECT T2.*                  ");
            sb.append("   FROM SYS_DM_OBJ T1         ");
            sb.append("   JOIN SYS_DM_ENT T2         ");
            sb.append("     ON T1.SDE_ID = T2.SDE_ID ");
            sb.append("  WHERE T1.SDO_ID = ?         ");
            
            ps = con.prepareStatement(sb.toString());
            ps.clearParameters();
            ps.setString(1, sSDO_ID);

            rs = ps.executeQuery();

            ds_out.addTable(ResultSetReader.read("SYS_DM_ENT", rs));
            
            rs.close();
            rs = null;
            
            ps.close();
            ps = null;

            sb.setLength(0);
            sb.append(" SELECT *          ");
            sb.append("   FROM SYS_DM_REL ");
            sb.append("  WHERE SDO_ID = ? ");
            // UNION removes duplicates, so a relation with SDO_ID and SDR_ID both equal to the id
            // is returned once.
            sb.append(" UNION         ");
            sb.append(" SELECT *          ");
            sb.append("   FROM SYS_DM_REL ");
            sb.append("  WHERE SDR_ID = ? ");
            
            ps = con.prepareStatement(sb.toString());
            ps.clearParameters();
            ps.setString(1, sSDO_ID);
            ps.setString(2, sSDO_ID);
            
            rs = ps.executeQuery();
            
            ds_out.addTable(ResultSetReader.read("SYS_DM_REL", rs));
            
            return ds_out;
        }
        finally
        {
            if( null != rs ){ rs.close(); }
            if( null != ps ){ ps.close(); }
            if( null != con ){ con.close(); }
        }
    }
    
    public DataSet DM_SelTreeInfo( String auth, DataSet inDS) throws Exception
    {
        Connection          con = null;
        PreparedStatement   ps  = null;
        ResultSet           rs  = null;
        
        try            
        {
            // No isolation level is set here, so the connection's current level applies.
            con = repositoryUtil.getConnection();
           
            StringBuilder   sb  = new StringBuilder();
            sb.append("SELECT A.SDE_ID,           ");
            sb.append("       A.SDO_ID,           ");
            sb.append("       A.SDO_TYPE,         ");
            sb.append("       A.SDO_DATA,         ");
            sb.append("       A.SDO_NAME,         ");
            sb.append("       A.SDO_DESC,         ");
            sb.append("       B.SDG_NAME,         ");
            sb.append("       B.SS_NAME,          ");
            sb.append("       B.SU_ID,            ");
            sb.append("       B.SDE_ID2           ");
            sb.append("  FROM SYS_DM_OBJ A        ");
            // The outer join keeps objects that have no matching entity. For those rows the B
            // columns are null.
            sb.append("       LEFT OUTER JOIN SYS_DM_ENT B ON (A.SDE_ID = B.SDE_ID) ");
            // Sorts by the second selected column, SDO_ID.
            sb.append(" ORDER BY 2                ");
            
            ps = con.prepareStatement(sb.toString());
           
            rs = ps.executeQuery();
            
            DataSet out_ds = new DataSet();

            out_ds.addTable(ResultSetReader.read("SYS_DM_OBJ", rs));
            
            rs.close();
            rs = null;
            
            ps.close();
            ps = null;
            
            StringBuilder   sb2  = new StringBuilder();
            sb2.append("SELECT A.SDO_ID,           ");
            sb2.append("       A.SDR_ID,           ");
            sb2.append("       A.SDR_NAME,         ");
            sb2.append("       A.SDR_CMAP          ");
            sb2.append("  FROM SYS_DM_REL A        ");
            // Sorts by the first selected column, SDO_ID.
            sb2.append(" ORDER BY 1                ");
            
            ps = con.prepareStatement(sb2.toString());
           
            rs = ps.executeQuery();
           
            out_ds.addTable(ResultSetReader.read("SYS_DM_REL", rs));
            
            return out_ds;
        }
        finally
        {
            if( null != rs ){ rs.close(); }
            if( null != ps ){ ps.close(); }
            if( null != con ){ con.close(); }
        }
    }
        
    /**
     * Appends the check result to ds under outTblName. The caller owns con and must close it. With
     * no matching row, nothing is added beyond whatever merge does with an empty read.
     */
    public void DA_CheckServiceProtected( Connection con, DataSet ds, String SdaID, String outTblName ) throws Exception
    {
        PreparedStatement   ps  = null;
        ResultSet           rs  = null;
        
        try
        {
            // A null or empty table name falls back to "CHECK_RLT", so callers can pass either one
            // to get the default.
            if( null == outTblName || outTblName.length() == 0 ){ outTblName = "CHECK_RLT"; }

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT SDA_ID     ");
            sb.append("  FROM SYS_DM_ACT ");
            sb.append(" WHERE SDA_ID = ? ");
            // The IS NULL test is needed because NULL <> 'P' is unknown in SQL, so unlocked rows
            // with a null SDA_LOCK would be dropped without it. A row comes back only when the
            // action exists and is not locked with 'P'. An empty result means the action is
            // missing or protected.
            sb.append("   AND (SDA_LOCK IS NULL OR SDA_LOCK <> 'P')");
          
            ps = con.prepareStatement(sb.toString());
            ps.clearParameters();
            ps.setString(1, SdaID);
           
            rs = ps.executeQuery();            
            ds.merge(ResultSetReader.read(outTblName, rs));
        }
        finally
        {
            if( null != rs ){ rs.close(); }
            if( null != ps ){ ps.close(); }
        }
    }
    
    /**
     * Each returned row is an action of component SdeID that is locked with 'P'. An empty result
     * means the component has no protected action.
     */
    public void DA_CheckComponentHasProtectedService( Connection con, DataSet ds, String SdeID, String outTblName ) throws Exception
    {
        PreparedStatement   ps  = null;
        ResultSet           rs  = null;
        
        try
        {
            if( null == outTblName || outTblName.length() == 0 ){ outTblName = "CHECK_RLT"; }

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT SDA_ID                ");
            sb.append("  FROM SYS_DM_ACT A          ");
            sb.append("     , SYS_DM_ENT B          ");
            sb.append("  WHERE A.SDE_ID = B.SDE_ID  ");
            sb.append("    AND A.SDA_LOCK = 'P'     "); //SDA_LOCK = 'P' :  Protected
            sb.append("    AND B.SDE_ID = ?         ");
          
            ps = con.prepareStatement(sb.toString());
            ps.clearParameters();
            ps.setString(1, SdeID);
           
            rs = ps.executeQuery();
           
            ds.merge(ResultSetReader.read(outTblName, rs));
        }
        finally
        {
            if( null != rs ){ rs.close(); }
            if( null != ps ){ ps.close(); }
        }
    }
    
    /**
     * The rows go into ds as SYS_METH_INFO, with the constant LAYER 'DA' marking where they came
     * from. Only actions whose SDA_SRC is null and whose SDA_LOCK equals SdaLock are listed.
     */
    public void DA_SelCheckOut( Connection con, DataSet ds, String SdaLock ) throws Exception
    {
        PreparedStatement   ps  = null;
        ResultSet           rs  = null;
        
        try
        {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT 'DA'           AS LAYER    , ");
            sb.append("        A.SDG_NAME    AS GRP_NAME , ");
            sb.append("        B.SDE_ID      AS COM_ID   , ");
            sb.append("        B.SDE_ID2     AS COM_ID2  , ");
            sb.append("        C.SDA_ID      AS ID       , ");
            sb.append("        C.SDA_ID2     AS ID2        ");
            sb.append("   FROM SYS_DM_GRP A,               ");
            sb.append("        SYS_DM_ENT B,               ");
            sb.append("        SYS_DM_ACT C                ");
            sb.append("  WHERE A.SDG_NAME = B.SDG_NAME     ");
            sb.append("    AND B.SDE_ID   = C.SDE_ID       ");
            sb.append("    AND C.SDA_SRC IS NULL           "); // Only OutSide Source
            sb.append("    AND C.SDA_LOCK = ?              ");
           
            ps = con.prepareStatement(sb.toString());
            ps.clearParameters();
            ps.setString(1, SdaLock);
           
            rs = ps.executeQuery();
           
            ds.merge(ResultSetReader.read("SYS_METH_INFO", rs));
        }
        finally
        {
            if( null != rs ){ rs.close(); }
            if( null != ps ){ ps.close(); }
        }
    }

}
