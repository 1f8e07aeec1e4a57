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

import repository.RepositoryUtil;

/**
 * <b>업무규칙 매니저</b><br/>
 *
 */
public class BRManager {
  /**
   * Shared by all instances; each public method except BRCom_Sel(Connection, DataSet) takes its
   * own connection from it and closes it.
   */
  private static RepositoryUtil repositoryUtil;

  private String userId;

  /**
   * 컴포넌트(업무규칙)
   * 
   * @param userId     - 사용자ID
   * @param in_DataSet - 데이터셋
   * @return 데이터셋
   * @exception Exception - 예외처리
   */
  public DataSet BRCom_Ins(String userId, DataSet in_DataSet) throws Exception {
    // One transaction: the duplicate check, any group creation and the insert commit together or
    // roll back together, so a failed insert also undoes a group created for it.
    Connection connection = null;
    PreparedStatement preparedStatement = null;

    try {
      InputParameterChecker.ChkInParameterTblNRow(in_DataSet, "SYS_BM_OBJ");
      connection = repositoryUtil.getConnection();
      connection.setAutoCommit(false);

      String sbo_Id2 = in_DataSet.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_ID2");
      String sbg_Name = in_DataSet.getTable("SYS_BM_OBJ").getRow(0).getString("SBG_NAME");

      /* 중복 체크 */
      checkDuplicateId(connection, sbo_Id2);

      /* 업무그룹 생성 */
      if(!existsGroup(connection, sbg_Name)) {
        // The group must exist before the component that names it is inserted.
        insertGroup(connection, sbg_Name);
      }

      /* 업무규칙 ID 생성 */
      String sbo_Id = createObjectId(sbo_Id2);

      /* 업무규칙 입력 */
      StringBuilder sqlBuilder = new StringBuilder();
      sqlBuilder.append("INSERT INTO SYS_BM_OBJ ");
      sqlBuilder.append("  (  SBO_ID,  SBO_TYPE,  SBO_NAME,  SBO_DESC,  SBG_NAME,  SU_ID, SBO_ID2 ) VALUES ");
      sqlBuilder.append("  (       ?,         ?,         ?,         ?,         ?,      ?,       ? ) ");

      preparedStatement = connection.prepareStatement(sqlBuilder.toString());
      preparedStatement.clearParameters();
      repositoryUtil.setString(preparedStatement, 1, sbo_Id);
      repositoryUtil.setString(preparedStatement, 2, in_DataSet.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_TYPE"));
      repositoryUtil.setString(preparedStatement, 3, in_DataSet.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_NAME"));
      repositoryUtil.setString(preparedStatement, 4, in_DataSet.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_DESC"));
      // Reads SBG_NAME from the row again; it is the same value used for the group check.
      repositoryUtil.setString(preparedStatement, 5, in_DataSet.getTable("SYS_BM_OBJ").getRow(0).getString("SBG_NAME"));
      repositoryUtil.setString(preparedStatement, 6, userId);
      repositoryUtil.setString(preparedStatement, 7, sbo_Id2);

      preparedStatement.executeUpdate();

      DataSet out_DataSet = new DataSet();
      // Reads through the same connection before commit, so the new row is visible.
      selectBrInfo(connection, out_DataSet, null, 22, 2222, sbo_Id, userId);

      connection.commit();
      return out_DataSet;
    } catch(SQLException exception) {
      // Rolls back before the error is translated, so the connection closes with no pending
      // changes.
      if(connection != null) connection.rollback();

      // SQLState 23505 is a unique-constraint violation. It covers a row another session inserted
      // between checkDuplicateId and this INSERT, which the pre-check cannot see. Any other SQL
      // error is rethrown unchanged.
      if("23505".equals(exception.getSQLState())) {
        throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_DUPLICATED);
      } else {
        throw exception;
      }
    } catch(Exception exception) {
      if(connection != null) connection.rollback();
      throw exception;
    } finally {
      if(preparedStatement != null) preparedStatement.close();
      if(connection != null) connection.close();
    }
  }

  /**
   * 컴포넌트(업무규칙)
   * 
   * @param userId     - 사용자ID
   * @param in_DataSet - 데이터셋
   * @return 데이터셋
   * @exception Exception - 예외처리
   */
  public DataSet BRCom_InsForAsset(String userId, DataSet in_DataSet) throws Exception {
    // Same flow as BRCom_Ins, except that SBO_ID comes from the input instead of being created
    // from SBO_ID2.
    Connection connection = null;
    PreparedStatement preparedStatement = null;

    try {
      InputParameterChecker.ChkInParameterTblNRow(in_DataSet, "SYS_BM_OBJ");
      connection = repositoryUtil.getConnection();
      connection.setAutoCommit(false);

      // SBO_ID is used as given. checkDuplicateId looks only at SBO_ID2, so a clash on SBO_ID
      // shows up only if the INSERT raises a unique violation.
      String sbo_Id = in_DataSet.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_ID");
      String sbo_Id2 = in_DataSet.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_ID2");
      String sbg_Name = in_DataSet.getTable("SYS_BM_OBJ").getRow(0).getString("SBG_NAME");

      /* 중복 체크 */
      checkDuplicateId(connection, sbo_Id2);

      /* 업무그룹 생성 */
      if(!existsGroup(connection, sbg_Name)) {
        insertGroup(connection, sbg_Name);
      }

      /* 업무규칙 입력 */
      StringBuilder sqlBuilder = new StringBuilder();
      sqlBuilder.append("INSERT INTO SYS_BM_OBJ ");
      sqlBuilder.append("  (  SBO_ID,  SBO_TYPE,  SBO_NAME,  SBO_DESC,  SBG_NAME,  SU_ID, SBO_ID2 ) VALUES ");
      sqlBuilder.append("  (       ?,         ?,         ?,         ?,         ?,      ?,       ? ) ");

      preparedStatement = connection.prepareStatement(sqlBuilder.toString());
      preparedStatement.clearParameters();
      repositoryUtil.setString(preparedStatement, 1, sbo_Id);
      repositoryUtil.setString(preparedStatement, 2, in_DataSet.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_TYPE"));
      repositoryUtil.setString(preparedStatement, 3, in_DataSet.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_NAME"));
      repositoryUtil.setString(preparedStatement, 4, in_DataSet.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_DESC"));
      repositoryUtil.setString(preparedStatement, 5, sbg_Name);
      repositoryUtil.setString(preparedStatement, 6, userId);
      repositoryUtil.setString(preparedStatement, 7, sbo_Id2);

      preparedStatement.executeUpdate();

      DataSet out_DataSet = new DataSet();
      selectBrInfo(connection, out_DataSet, null, 22, 2222, sbo_Id, userId);

      connection.commit();
      return out_DataSet;
    } catch(SQLException exception) {
      if(connection != null) connection.rollback();

      if("23505".equals(exception.getSQLState())) {
        /* ID 중복 */
        throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_DUPLICATED);
      } else {
        throw exception;
      }
    } catch(Exception exception) {
      if(connection != null) connection.rollback();
      throw exception;
    } finally {
      if(preparedStatement != null) preparedStatement.close();
      if(connection != null) connection.close();
    }
  }

  /* 업무규칙/데이터맵/실체맵의 컴포넌트 ID 및 서비스 ID 중복 체크 */
  private void checkDuplicateId(Connection connection, String id) throws Exception {
    // Rejects the id if it matches, ignoring case, the ID2 of a business rule, data map or entity
    // map component, or of any of their services. Checks run in that order and the first hit
    // throws, so an id found in several tables reports only the first. Returns normally when
    // nothing matches.
    PreparedStatement ps = null;
    ResultSet rs = null;

    try {
      StringBuilder builder = new StringBuilder();

      /* BM OBJ ID 중복 체크 */
      builder.append("SELECT A.SBO_ID2                                                                        ");
      // COUNT(B.SBA_ID) skips the nulls the outer join yields, so a component with no services has
      // SVC_CNT 0.
      builder.append("     , COUNT(B.SBA_ID) AS SVC_CNT                                                       ");
      builder.append("     , SUM(CASE WHEN B.SBA_LOCK = 'P' AND B.SBA_SVC = 'N' THEN 1 ELSE 0 END) AS P_A_CNT ");
      builder.append("  FROM SYS_BM_OBJ A                                                                     ");
      builder.append("  LEFT OUTER JOIN SYS_BM_ACT B                                                          ");
      builder.append("    ON A.SBO_ID = B.SBO_ID                                                              ");
      // UPPER on both sides makes the match case-insensitive, so "abc" collides with a stored
      // "ABC".
      builder.append(" WHERE UPPER(A.SBO_ID2) = UPPER(?)                                                      ");
      builder.append("GROUP BY A.SBO_ID2                                                                      ");

      ps = connection.prepareStatement(builder.toString());
      ps.setString(1, id);
      rs = ps.executeQuery();

      DataTable list = ResultSetReader.toDataTable("SYS_BM_OBJ", rs);
      // Only row 0 is judged, and GROUP BY A.SBO_ID2 can give several rows when stored IDs differ
      // only in case.
      if(list.getRowCount() > 0) {
        // Protected only when the component has at least one service and every one has lock 'P'
        // and SBA_SVC 'N'. For example, 3 services with 3 such gives the protected error, while 3
        // with 2, or no services at all, gives the plain duplicate error.
        if(list.getRow(0).getInt("SVC_CNT") > 0 && list.getRow(0).getInt("SVC_CNT") == list.getRow(0).getInt("P_A_CNT")) {
          /* 업무규칙 ID 중복(보호된 서비스만 존재) */
          throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_ID_DUPLICATED_BR_PROTECTED);
        } else {
          /* 업무규칙 ID 중복 */
          throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_ID_DUPLICATED_BR);
        }
      }

      // Closed and set to null before reuse, so the finally block does not close them a second
      // time.
      rs.close();
      rs = null;
      ps.close();
      ps = null;

      builder.setLength(0);

      /* BM ACT ID 중복 체크 */
      builder.append("SELECT SBA_ID, SBA_LOCK, SBA_SVC ");
      builder.append("  FROM SYS_BM_ACT                ");
      builder.append(" WHERE UPPER(SBA_ID2) = UPPER(?) ");

      ps = connection.prepareStatement(builder.toString());
      ps.clearParameters();
      ps.setString(1, id);
      rs = ps.executeQuery();

      DataTable listSA = ResultSetReader.toDataTable("SYS_BM_ACT", rs);
      if(listSA.getRowCount() > 0) {
        // Only the first matching service decides protected or plain. A null lock or flag reads as
        // empty and so gives the plain error.
        if("P".equals(listSA.getRow(0).getStringNullToEmpty("SBA_LOCK")) &&
           "N".equals(listSA.getRow(0).getStringNullToEmpty("SBA_SVC"))) {
          /* 업무규칙서비스 ID 중복(보호) */
          throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SERV_ID_DUPLICATED_BR_PROTECTED);
        } else {
          /* 업무규칙서비스 ID 중복 */
          throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SERV_ID_DUPLICATED_BR);
        }
      }

      rs.close();
      rs = null;
      ps.close();
      ps = null;

      builder.setLength(0);

      /* DM Object ID 중복 체크 */
      builder.append("SELECT A.SDE_ID2                                                                        ");
      builder.append("     , COUNT(B.SDA_ID) AS SVC_CNT                                                       ");
      builder.append("     , SUM(CASE WHEN B.SDA_LOCK = 'P' AND B.SDA_SVC = 'N' THEN 1 ELSE 0 END) AS P_A_CNT ");
      builder.append("  FROM SYS_DM_ENT A                                                                     ");
      builder.append("  LEFT OUTER JOIN SYS_DM_ACT B                                                          ");
      builder.append("    ON A.SDE_ID = B.SDE_ID                                                              ");
      builder.append(" WHERE UPPER(A.SDE_ID2) = UPPER(?)                                                      ");
      builder.append("GROUP BY A.SDE_ID2                                                                      ");

      ps = connection.prepareStatement(builder.toString());
      ps.setString(1, id);
      rs = ps.executeQuery();

      DataTable listMO = ResultSetReader.toDataTable("SYS_DM_ENT", rs);
      if(listMO.getRowCount() > 0) {
        // Same rule as the business rule check, applied to SYS_DM_ENT and SYS_DM_ACT; the entity
        // map check below repeats it for SYS_OM_CLS and SYS_OM_ACT.
        if(listMO.getRow(0).getInt("SVC_CNT") > 0 && listMO.getRow(0).getInt("SVC_CNT") == listMO.getRow(0).getInt("P_A_CNT")) {
          /* 데이터맵 ID 중복(보호된 서비스만 존재) */
          throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_ID_DUPLICATED_DA_PROTECTED);
        } else {
          /* 데이터맵 ID 중복 */
          throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_ID_DUPLICATED_DA);
        }
      }

      rs.close();
      rs = null;
      ps.close();
      ps = null;

      builder.setLength(0);

      /* DM ACT ID 중복 체크 */
      builder.append("SELECT SDA_ID, SDA_LOCK, SDA_SVC ");
      builder.append("  FROM SYS_DM_ACT                ");
      builder.append(" WHERE UPPER(SDA_ID2) = UPPER(?) ");

      ps = connection.prepareStatement(builder.toString());
      ps.clearParameters();
      ps.setString(1, id);
      rs = ps.executeQuery();

      DataTable listDA = ResultSetReader.toDataTable("SYS_DM_ACT", rs);
      if(listDA.getRowCount() > 0) {
        if("P".equals(listDA.getRow(0).getStringNullToEmpty("SDA_LOCK")) &&
           "N".equals(listDA.getRow(0).getStringNullToEmpty("SDA_SVC"))) {
          /* 데이터맵서비스 ID 중복(보호) */
          throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SERV_ID_DUPLICATED_DA_PROTECTED);
        } else {
          /* 데이터맵서비스 ID 중복 */
          throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SERV_ID_DUPLICATED_DA);
        }
      }

      rs.close();
      rs = null;
      ps.close();
      ps = null;

      builder.setLength(0);

      /* OM Object ID 중복 체크 */
      builder.append("SELECT A.SOC_ID2                                                                        ");
      builder.append("     , COUNT(B.SOA_ID) AS SVC_CNT                                                       ");
      builder.append("     , SUM(CASE WHEN B.SOA_LOCK = 'P' AND B.SOA_SVC = 'N' THEN 1 ELSE 0 END) AS P_A_CNT ");
      builder.append("  FROM SYS_OM_CLS A                                                                     ");
      builder.append("  LEFT OUTER JOIN SYS_OM_ACT B                                                          ");
      builder.append("    ON A.SOC_ID = B.SOC_ID                                                              ");
      builder.append(" WHERE UPPER(A.SOC_ID2) = UPPER(?)                                                      ");
      builder.append("GROUP BY A.SOC_ID2                                                                      ");

      ps = connection.prepareStatement(builder.toString());
      ps.setString(1, id);
      rs = ps.executeQuery();

      DataTable listMEO = ResultSetReader.toDataTable("SYS_OM_CLS", rs);
      if(listMEO.getRowCount() > 0) {
        if(listMEO.getRow(0).getInt("SVC_CNT") > 0 && listMEO.getRow(0).getInt("SVC_CNT") == listMEO.getRow(0).getInt("P_A_CNT")) {
          /* 실체맵 ID 중복(보호된 서비스만 존재) */
          throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_ID_DUPLICATED_SA_PROTECTED);
        } else {
          /* 실체맵 ID 중복 */
          throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_ID_DUPLICATED_SA);
        }
      }

      rs.close();
      rs = null;
      ps.close();
      ps = null;

      builder.setLength(0);

      /* OM ACT ID 중복 체크 */
      builder.append("SELECT SOA_ID, SOA_LOCK, SOA_SVC ");
      builder.append("  FROM SYS_OM_ACT                ");
      builder.append(" WHERE UPPER(SOA_ID2) = UPPER(?) ");

      ps = connection.prepareStatement(builder.toString());
      ps.clearParameters();
      ps.setString(1, id);
      rs = ps.executeQuery();

      DataTable listOA = ResultSetReader.toDataTable("SYS_OM_ACT", rs);
      if(listOA.getRowCount() > 0) {
        if("P".equals(listOA.getRow(0).getStringNullToEmpty("SOA_LOCK")) &&
           "N".equals(listOA.getRow(0).getStringNullToEmpty("SOA_SVC"))) {
          /* 실체맵서비스 ID 중복(보호) */
          throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SERV_ID_DUPLICATED_SA_PROTECTED);
        } else {
          /* 실체맵서비스 ID 중복 */
          throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SERV_ID_DUPLICATED_SA);
        }
      }
    } finally {
      // Reached both when a duplicate error is thrown and after the last check, closing whatever
      // is still open.
      if(rs != null) rs.close();
      if(ps != null) ps.close();
    }
  }

  /**
   * 컴포넌트(업무규칙)
   *
   * @param userId     - 사용자ID
   * @param in_DataSet - 데이터셋
   * @exception Exception - 예외처리
   */
  public void BRCom_Del(String userId, DataSet in_DataSet) throws Exception {
    // Nothing is changed until the owner check passes and every service of the component has
    // passed the status and permission checks.
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet resultSet = null;

    try {
      /* 파라미터 체크 */
      InputParameterChecker.ChkInParameterTblNRow(in_DataSet, "SYS_BM_OBJ");

      connection = repositoryUtil.getConnection();
      connection.setAutoCommit(false);

      String sbo_Id = in_DataSet.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_ID");

      /* 컴포넌트 소유권 확인 */
      checkComponentOwner(connection, userId, sbo_Id);

      /* 컴포넌트 서비스 상태 조회 */
      statement = connection.prepareStatement("SELECT SBA_ID , SBA_STAT FROM SYS_BM_ACT WHERE SBO_ID = ? ");
      statement.clearParameters();
      statement.setString(1, sbo_Id);
      resultSet = statement.executeQuery();

      /* 상태 리스트 */
      DataTable list_Stat = ResultSetReader.toDataTable("STAT", resultSet);

      // The list is fully read, so the cursor and statement are released before the variable is
      // reused for the DELETE.
      resultSet.close();
      resultSet = null;
      statement.close();
      statement = null;

      for(DataRow row : list_Stat.getRowArray()) {
        // A null status reads as empty and, like any status other than "C", blocks the whole
        // delete.
        if(!"C".equals(row.getStringNullToEmpty("SBA_STAT"))) {
          /* 상태가 C가 아닌 컴포넌트 서비스가 존재 */
          throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_DEL_FAIL);
        }

        /* 권한 확인 */
        checkActionPermission(connection, userId, row.getString("SBA_ID"));
      }

      // This second pass runs only after the first pass has accepted every service, so no service
      // is modified when any one fails.
      for(DataRow row : list_Stat.getRowArray()) {
        clearModification(connection, row.getString("SBA_ID"));
      }

      /* 컴포넌트 삭제 */
      statement = connection.prepareStatement("DELETE FROM SYS_BM_OBJ WHERE SBO_ID = ? ");
      statement.clearParameters();
      statement.setString(1, sbo_Id);
      // Zero rows means no component has that SBO_ID, and the exception rolls back the changes
      // made above.
      if(statement.executeUpdate() == 0) {
        throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);
      }

      // History is removed only after the component row was actually deleted.
      for(DataRow row : list_Stat.getRowArray()) {
        deleteHistoryWithRetry(row.getString("SBA_ID"));
      }

      connection.commit();
    } catch(Exception exception) {
      // Any failure, including the checks, rolls back everything done on this connection.
      if(connection != null) connection.rollback();
      throw exception;
    } finally {
      if(resultSet != null ) resultSet.close();
      if(statement != null)  statement.close();
      if(connection != null) connection.close();
    }
  }

  /**
   * 컴포넌트(업무규칙)
   *
   * @param in_DataSet - 데이터셋
   * @return 데이터셋
   * @exception Exception - 예외처리
   */
  public DataSet BRCom_Sel(DataSet in_DataSet) throws Exception {
    // try-with-resources closes the connection, because the overload it calls leaves closing to
    // its caller.
    try( Connection connection = repositoryUtil.getConnection() ) {
      return BRCom_Sel(connection, in_DataSet);
    }
  }

  /**
   * 컴포넌트(업무규칙)
   *
   * @param in_DataSet - 데이터셋
   * @return 데이터셋
   * @exception Exception - 예외처리
   */
  public DataSet BRCom_SelForAsset(DataSet in_DataSet) throws Exception {
    // Read-only lookup keyed by COM_ID of the DEPLOY_ID table, not by SYS_BM_OBJ like the other
    // selects. Autocommit is left unchanged.
    Connection connection = null;
    PreparedStatement preparedStatement = null;
    ResultSet resultSet = null;

    try {
      /* 파라미터 체크 */
      InputParameterChecker.ChkInParameterTblNRow(in_DataSet, "DEPLOY_ID");

      connection = repositoryUtil.getConnection();

      preparedStatement = connection.prepareStatement("SELECT * FROM SYS_BM_OBJ WHERE SBO_ID = ?");
      preparedStatement.clearParameters();

      preparedStatement.setString(1, in_DataSet.getTable("DEPLOY_ID").getRow(0).getString("COM_ID"));

      /* 쿼리 실행 */
      resultSet = preparedStatement.executeQuery();

      /* 업무규칙 데이터셋 */
      DataSet out_DataSet = new DataSet();
      // An unknown id yields an empty SYS_BM_OBJ table rather than an exception.
      out_DataSet.addTable(ResultSetReader.toDataTable("SYS_BM_OBJ", resultSet));

      return out_DataSet;
    } finally {
      if(resultSet != null)         resultSet.close();
      if(preparedStatement != null) preparedStatement.close();
      if(connection != null)        connection.close();
    }
  }

  /**
   * 컴포넌트(업무규칙)
   *
   * @param connection - 커넥션
   * @param in_DataSet - 데이터셋
   * @return 데이터셋
   * @exception Exception - 예외처리
   */
  protected DataSet BRCom_Sel(Connection connection, DataSet in_DataSet) throws Exception {
    // Uses the caller's connection and never commits or closes it, so it can run inside the
    // caller's transaction.
    PreparedStatement preparedStatement = null;
    ResultSet resultSet = null;

    try {
      /* 파라미터 체크 */
      InputParameterChecker.ChkInParameterTblNRow(in_DataSet, "SYS_BM_OBJ");

      /* 쿼리 생성 */
      preparedStatement = connection.prepareStatement("SELECT  *  FROM SYS_BM_OBJ WHERE SBO_ID = ? ");
      // A missing SBO_ID is bound as an empty string instead of null.
      preparedStatement.setString(1, in_DataSet.getTable("SYS_BM_OBJ").getRow(0).getStringNullToEmpty("SBO_ID"));

      /* 쿼리 실행 */
      resultSet = preparedStatement.executeQuery();

      /* 업무규칙 데이터셋 */
      DataSet out_DataSet = new DataSet();
      out_DataSet.addTable(ResultSetReader.toDataTable("SYS_BM_OBJ", resultSet));

      return out_DataSet;
    } finally {
      if(resultSet != null)         resultSet.close();
      if(preparedStatement != null) preparedStatement.close();
    }
  }

  /**
   * 컴포넌트(업무규칙)
   * 
   * @param in_DataSet - 데이터셋
   * @return 데이터셋
   * @exception Exception - 예외처리
   */
  public DataSet BRCom_SelById2(DataSet in_DataSet) throws Exception {
    Connection connection = null;
    PreparedStatement preparedStatement = null;
    ResultSet resultSet = null;

    try {
      /* 파라미터 체크 */
      InputParameterChecker.ChkInParameterTblNRow(in_DataSet, "SYS_BM_OBJ");

      connection = repositoryUtil.getConnection();

      // Exact, case-sensitive match, unlike checkDuplicateId, which compares in upper case. An ID2
      // differing only in case is rejected on insert but not returned here.
      preparedStatement = connection.prepareStatement("SELECT * FROM SYS_BM_OBJ WHERE SBO_ID2 = ? ");
      preparedStatement.clearParameters();

      preparedStatement.setString(1, in_DataSet.getTable("SYS_BM_OBJ").getRow(0).getStringNullToEmpty("SBO_ID2"));

      /* 쿼리 실행 */
      resultSet = preparedStatement.executeQuery(); 

      /* 업무규칙 데이터셋 */
      DataSet out_DataSet = new DataSet();
      out_DataSet.addTable(ResultSetReader.toDataTable("SYS_BM_OBJ", resultSet));

      return out_DataSet;
    } finally {
      if(resultSet != null)         resultSet.close();
      if(preparedStatement != null) preparedStatement.close();
      if(connection != null)        connection.close();
    }
  }

  /**
   * 컴포넌트(업무규칙)
   *
   * @param userId     - 사용자ID
   * @param in_DataSet - 데이터셋
   * @return 데이터셋
   * @exception Exception - 예외처리
   */
  public DataSet BRCom_Upd(String userId, DataSet in_DataSet) throws Exception {
    // Changes only name, type and description, leaving SBG_NAME and SBO_ID2 as stored. The owner
    // check runs in the same transaction first.
    Connection connection = null;
    PreparedStatement preparedStatement = null;

    try {
      /* 파라미터 체크 */
      InputParameterChecker.ChkInParameterTblNRow(in_DataSet, "SYS_BM_OBJ");

      connection = repositoryUtil.getConnection();
      connection.setAutoCommit(false);

      String sbo_Id = in_DataSet.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_ID");

      /* 컴포넌트 소유권 확인 */
      checkComponentOwner(connection, userId, sbo_Id);

      /* 컴포넌트명, 유형, 설명 변경 */
      preparedStatement = connection.prepareStatement("UPDATE SYS_BM_OBJ SET SBO_NAME = ?, SBO_TYPE = ?, SBO_DESC = ? WHERE SBO_ID = ? ");
      preparedStatement.clearParameters();
      preparedStatement.setString(1, in_DataSet.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_NAME"));
      preparedStatement.setString(2, in_DataSet.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_TYPE"));
      preparedStatement.setString(3, in_DataSet.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_DESC"));
      preparedStatement.setString(4, sbo_Id);

      // Zero rows updated means the SBO_ID does not exist, and the exception rolls back.
      if(preparedStatement.executeUpdate() == 0) {
        throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);
      }

      DataSet out_DataSet = new DataSet();
      // Reads before commit on the same connection, so the result shows the updated values.
      selectBrInfo(connection, out_DataSet, null, 22, 2222, sbo_Id, userId);

      connection.commit();
      return out_DataSet;
    } catch(Exception exception) {
      if(connection != null) connection.rollback();
      throw exception;
    } finally {
      if(preparedStatement != null) preparedStatement.close();
      if(connection != null)        connection.close();
    }
  }

  /**
   * 컴포넌트(업무규칙)
   *
   * @param userId     - 사용자ID
   * @param in_DataSet - 데이터셋
   * @return 데이터셋
   * @exception Exception - 예외처리
   */
  public DataSet BRCom_MoveToAnGrp(String userId, DataSet in_DataSet) throws Exception {
    // Moves a component to another group, creating the group on demand in the same transaction.
    Connection connection = null;
    PreparedStatement statement = null;

    try {
      /* 파라미터 체크 */
      InputParameterChecker.ChkInParameterTblNRow(in_DataSet, "SYS_BM_OBJ");

      connection = repositoryUtil.getConnection();
      connection.setAutoCommit(false);

      String sbo_Id = in_DataSet.getTable("SYS_BM_OBJ").getRow(0).getString("SBO_ID");

      /* 컴포넌트 소유권 확인 */
      checkComponentOwner(connection, userId, sbo_Id);

      String sbg_Name = in_DataSet.getTable("SYS_BM_OBJ").getRow(0).getString("SBG_NAME");

      /* 업무그룹 생성 */
      if(!existsGroup(connection, sbg_Name)) {
        insertGroup(connection, sbg_Name);
      }

      /* 업무규칙그룹 변경 */
      statement = connection.prepareStatement("UPDATE SYS_BM_OBJ SET SBG_NAME = ? WHERE SBO_ID = ? ");
      statement.clearParameters();
      statement.setString(1, sbg_Name);
      statement.setString(2, sbo_Id);

      if(statement.executeUpdate() == 0) {
        throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);
      }

      // Closed before the variable is reused, so the finally block only closes the latest
      // statement.
      statement.close();
      statement = null;

      // Sets SBA_STMP to the current time on every service of the component. With no services this
      // updates zero rows, which is not treated as an error.
      statement = connection.prepareStatement("Update SYS_BM_ACT set SBA_STMP = ? where SBO_ID = ? ");
      statement.clearParameters();
      statement.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
      statement.setString(2, sbo_Id);
      statement.executeUpdate();

      DataSet out_DataSet = new DataSet();
      selectBrInfo(connection, out_DataSet, null, 22, 2222, sbo_Id, userId);

      connection.commit();
      return out_DataSet;
    } catch(Exception exception) {
      if(connection != null) connection.rollback();
      throw exception;
    } finally {
      if(statement != null)  statement.close();
      if(connection != null) connection.close();
    }
  }

}
