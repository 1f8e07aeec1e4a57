package modeling.component;
import common.FileUtil;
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

import repository.RepositoryUtil;

/**
 * Repository operations on SYS_DM_ACT, SYS_DM_GRP, SYS_DM_ENT and SYS_DM_TEST rows. Each public
 * method opens its own connection and closes it before returning. Methods that write turn
 * auto-commit off, commit once at the end and roll back on any exception.
 */
public class DAManager {

    private static RepositoryUtil repositoryUtil;

    private String userId;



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


}
