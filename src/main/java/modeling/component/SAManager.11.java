package modeling.component;
import common.LogWriter;
import common.adapter.ResultSetReader;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import modeling.common.ExceptionUtil;
import modeling.common.InputParameterChecker;
import modeling.common.MsgTbl;

import repository.RepositoryUtil;

/**
 * Reads and deletes service (SYS_OM_ACT), component (SYS_OM_CLS), group and test rows. Methods
 * that take a Connection leave commit and close to the caller. The others get a connection from
 * repositoryUtil and always close it.
 */
public class SAManager {
  private static RepositoryUtil repositoryUtil;

  private String sysId;

  /**
   * Delete the TEST method
   * @param suId
   * @param input DataSet
   * @throws Exception
   */
  public void SATest_Del(String suId , DataSet input ) throws Exception {
    // Runs as one transaction. The lock check and every row delete commit together or roll back
    // together on any exception.
    Connection cn = null;

    try{

      InputParameterChecker.ChkInParameterTblNRow( input, "SYS_OM_TEST" ) ;

      cn = repositoryUtil.getConnection();

      cn.setAutoCommit(false);

      // Runs before any delete, so a failure here throws with nothing written.
      this.checkNotLocked(cn, input.getTable("SYS_OM_TEST").getRow(0).getString("SOA_ID"));

      deleteTestRows(cn, input);
      cn.commit();

      }catch (Exception ex){
        if (cn != null)
          cn.rollback();
        throw ex;
      }
      finally{
        if (cn != null){
          cn.close();
        }
      }
  }

  /**
   * Delete the test method  by SOA_ID key and SOT_SEQ Key
   * @param 永続化機構 con
   * @param input DataSet
   * @throws Exception
   */
  private void deleteTestRows(Connection con , DataSet input ) throws Exception {

    PreparedStatement ps = null;

    try {

      ps = con.prepareStatement("DELETE FROM SYS_OM_TEST WHERE SOA_ID = ? "+
                                                         "AND SOT_SEQ = ? ");

      // Issues one DELETE per input row, keyed by both SOA_ID and SOT_SEQ. A row that matches
      // nothing is not reported.
      for (DataRow dr : input.getTable("SYS_OM_TEST").getRowArray()) {

        ps.clearParameters();
        ps.setString(1, dr.getString("SOA_ID"));
        ps.setInt(2, dr.getInt("SOT_SEQ"));
        ps.executeUpdate();

      }

    }finally{

      if(ps != null){
        ps.close();
      }

    }

  }

  /**
   * Delete the test method  by SOA_ID key
   * @param 永続化機構 con
   * @param id String
   * @throws Exception
   */
  private void deleteTestById(Connection con , String id ) throws Exception {

    PreparedStatement ps = null;

    try{

      ps = con.prepareStatement("DELETE FROM SYS_OM_TEST WHERE SOA_ID = ?  ");

      ps.clearParameters();
      ps.setString(1, id);
      ps.executeUpdate();

    }finally{

      if(ps != null){
        ps.close();
      }

    }

  }

  /**
   * Test if the permanence state is active service
   * @param 永続化機構 con
   * @param id String
   * @throws Exception
   */
  private boolean isActive(Connection con , String id ) throws Exception {
    PreparedStatement ps = null;
    ResultSet rs = null;

    try{

      String sql = "SELECT C.SOA_ID, C.SOA_STAT FROM SYS_OM_ACT C "
          + "WHERE C.SOA_ID = ? ";

      ps = con.prepareStatement(sql);
      ps.clearParameters();

      ps.setString(1, id);

      rs = ps.executeQuery();

      final DataTable dt = ResultSetReader.read("SYS_OM_ACT", rs);

      // No row for the id throws ERR_METH_INVALID_ID rather than returning false.
      if (dt.getRowCount() < 1) {
          throw ExceptionUtil
                  .createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
      }

      // A null SOA_STAT reads as empty and counts as inactive. Only exactly "A" is active.
      return "A".equals(dt.getRow(0).getStringNullToEmpty("SOA_STAT"));

    }finally{

      if(rs != null){
        rs.close();
      }

      if(ps != null){
        ps.close();
      }

    }

  }

  /**
   * Method which can check whether it is possible to start up this service
   * @param input DataSet
   * @throws Exception
   */
  public void SAMet_ChkStepEnable( DataSet input ) throws Exception {

    // Opens no transaction. This method only reads, and throws when the service cannot be started.
    Connection cn = null;

    try{

      InputParameterChecker.ChkInParameterTblNRow( input, "SYS_OM_ACT" ) ;

      cn = repositoryUtil.getConnection();
      String id = input.getTable("SYS_OM_ACT").getRow(0).getStringNullToEmpty("SOA_ID");
      // Existence is checked first so a missing id gets the not-exist message instead of
      // isActive's ERR_METH_INVALID_ID.
      if(!this.activityExists(cn, id))
        throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_ENABLE_FAIL_SERVICE_NOT_EXIST);
      if(!this.isActive(cn, id))
        throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_METH_ENABLE_FAIL_SERVICE_NOT_ACTIVATED);

    }finally{

      if(cn != null){
        cn.close();
      }

    }
  }

  /**
   * Reference to the Service information by a cluster specification ID.
   * @param cn
   * @param grds
   * @param result
   * @throws Exception
   */
  public void SA_SelComponentSpec(Connection cn, ArrayList<DataRow> grds, DataSet result) throws Exception {
    // Uses the caller's connection and neither commits nor closes it. Merges REP_COM_SPEC rows,
    // then REP_SVC_SPEC rows for the active services of those components.
    PreparedStatement cmd = null;
    ResultSet rs = null;
    try {
      // one placeholder per component; the COM_ID2 values are bound below
      StringBuilder grpArg = new StringBuilder();
      for (int i = 0; i < grds.size(); i++) {
        grpArg.append("?,");
      }
      // grds must hold at least one row. With none the builder stays empty and substring(0, -1)
      // throws StringIndexOutOfBoundsException. The trim drops the last comma, so three rows give
      // "?,?,?".
      grpArg = new StringBuilder(
          grpArg.substring(0, grpArg.length() - 1));

      StringBuilder sql = new StringBuilder();
      sql.append("SELECT SOC_ID   AS COM_ID   ");
      sql.append("     , SOC_ID2  AS COM_ID2  ");
      sql.append("     , SOC_DESC AS COM_DESC ");
      sql.append("     , 'SA'     AS COM_TYPE ");
      sql.append("     , SOG_NAME AS GRP_NAME ");
      sql.append("  FROM SYS_OM_CLS           ");
      sql.append(" WHERE SOC_ID2 IN (").append(grpArg).append(") ");

      cmd = cn.prepareStatement(sql.toString());
      cmd.clearParameters();
      int pos = 1;
      for (DataRow dr : grds) {
        cmd.setString(pos++, dr.getString("COM_ID2"));
      }
      rs = cmd.executeQuery();
      final DataTable comTbl = ResultSetReader.read("REP_COM_SPEC", rs);
      result.merge(comTbl);

      // The service query runs only when at least one component matched. Otherwise no REP_SVC_SPEC
      // table is merged.
      if (comTbl.getRowCount() > 0) {
        // The first statement and result set are closed here because cmd and rs are reassigned
        // below, and the finally block sees only the second pair.
        rs.close();
        cmd.close();

        sql = new StringBuilder();
        sql.append("SELECT A.SOC_ID    AS COM_ID      ");
        sql.append("     , A.SOA_ID    AS SVC_ID      ");
        sql.append("     , A.SOA_ID2   AS SVC_ID2     ");
        sql.append("     , A.SOA_NAME  AS SVC_NAME    ");
        sql.append("     , A.SOA_DESC  AS SVC_DESC    ");
        sql.append("     , A.SOA_DATA  AS SVC_DATA    ");
        sql.append("     , A.SOA_RQST  AS SVC_RQST    ");
        sql.append("     , A.SOA_RSLT  AS SVC_RSLT    ");
        sql.append("     , A.SOA_SVC   AS SVC_SVC     ");
        sql.append("  FROM SYS_OM_ACT A               ");
        sql.append("       INNER JOIN                 ");
        sql.append("       (SELECT SOC_ID             ");
        sql.append("          FROM SYS_OM_CLS         ");
        // The same placeholder list is reused, so the COM_ID2 values are bound again in the same
        // order as for the first query.
        sql.append("         WHERE SOC_ID2 IN (").append(grpArg).append(") ");
        sql.append("       ) B ON A.SOC_ID = B.SOC_ID ");
        sql.append(" WHERE A.SOA_STAT = 'A'           ");
        sql.append("   AND A.SOA_MOD IS NULL          ");
        // The IS NULL test keeps unlocked rows. With a NULL SOA_LOCK and SOA_SVC 'N', the NOT(...)
        // part is unknown in SQL and the row would be dropped. Rows locked 'P' with SOA_SVC 'N'
        // are excluded.
        sql.append("   AND (A.SOA_LOCK IS NULL OR NOT (A.SOA_LOCK = 'P' AND A.SOA_SVC = 'N')) ");

        cmd = cn.prepareStatement(sql.toString());
        cmd.clearParameters();
        pos = 1;
        for (DataRow dr : grds) {
          cmd.setString(pos++, dr.getString("COM_ID2"));
        }
        rs = cmd.executeQuery();
        final DataTable svcTbl = ResultSetReader.read("REP_SVC_SPEC", rs);
        result.merge(svcTbl);
      }
    } finally {
      if (rs != null) {
        rs.close();
      }
      if (cmd != null) {
        cmd.close();
      }
    }
  }

  /**
   * Select service id to create deployment information.
   * @param input DataSet
   * @return DEPLOY_ID
   * @throws Exception
   */
  public DataSet SAMet_SelByComId(DataSet input) throws Exception {
    Connection cn = null;
    PreparedStatement cmd = null;
    ResultSet rs = null;
    try {
      cn = repositoryUtil.getConnection();
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT 'SA' AS LAYER          ");
      sql.append("      ,B.SOG_NAME AS GRP_NAME ");
      sql.append("      ,B.SOC_ID AS COM_ID     ");
      sql.append("      ,B.SOC_ID2 AS COM_ID2   ");
      sql.append("      ,A.SOA_ID AS ID         ");
      sql.append("      ,A.SOA_ID2 AS ID2       ");
      sql.append("      ,A.SOA_STMP AS STMP     ");
      sql.append("  FROM SYS_OM_ACT A           ");
      sql.append(" INNER JOIN SYS_OM_CLS B ON (A.SOC_ID = B.SOC_ID) ");
      sql.append(" WHERE A.SOC_ID = ?           ");
      sql.append("   AND A.SOA_STAT = 'A'       ");
      cmd = cn.prepareStatement(sql.toString());
      // Only the first DEPLOY_ID row is read, and only services with status 'A' are returned. The
      // result table reuses the name DEPLOY_ID.
      String comId = input.getTable("DEPLOY_ID").getRow(0)
          .getString("COM_ID");
      cmd.setString(1, comId);
      rs = cmd.executeQuery();
      DataSet result = new DataSet();
      final DataTable dt = ResultSetReader.read("DEPLOY_ID", rs);
      result.merge(dt);
      return result;
    } finally {
      if (rs != null) {
        rs.close();
      }
      if (cmd != null) {
        cmd.close();
      }
      if (cn != null) {
        cn.close();
      }
    }
  }

  /**
   * Select component id to create deployment information.
   * @param input DataSet
   * @return DEPLOY_ID
   * @throws Exception
   */
  public DataSet SAMet_SelByGrpName(DataSet input) throws Exception {
    Connection cn = null;
    PreparedStatement cmd = null;
    ResultSet rs = null;
    try {
      cn = repositoryUtil.getConnection();
      StringBuilder sql = new StringBuilder();
      sql.append(" SELECT 'SA' AS LAYER, SOG_NAME AS GRP_NAME, SOC_ID AS COM_ID, SOC_ID2 AS COM_ID2 ");
      sql.append(" FROM SYS_OM_CLS WHERE SOG_NAME = ? ");
      cmd = cn.prepareStatement(sql.toString());
      // Only the first DEPLOY_ID row is read. The result table reuses the name DEPLOY_ID.
      String grpName = input.getTable("DEPLOY_ID").getRow(0)
          .getString("GRP_NAME");
      cmd.setString(1, grpName);
      rs = cmd.executeQuery();
      DataSet result = new DataSet();
      final DataTable svc = ResultSetReader.read("DEPLOY_ID", rs);
      result.merge(svc);
      return result;
    } finally {
      if (rs != null) {
        rs.close();
      }
      if (cmd != null) {
        cmd.close();
      }
      if (cn != null) {
        cn.close();
      }
    }

  }

  /**
   * Select all group names.
   * @param cn
   * @return SYS_OM_GRP
   * @throws Exception
   */
  public DataTable SAGrp_Sel(Connection cn) throws Exception {
    ResultSet rs = null;
    PreparedStatement cmd = null;
    try {
      cmd = cn
          .prepareStatement("SELECT SOG_NAME FROM SYS_OM_GRP ORDER BY SOG_NAME");
      rs = cmd.executeQuery();
      final DataTable dt = ResultSetReader.read("SYS_OM_GRP", rs);
      return dt;
    } finally {
      if (rs != null) {
        rs.close();
      }
      if (cmd != null) {
        cmd.close();
      }
    }
  }

  /**
   * Select the component names of a group.
   * @param cn
   * @param DS SEL_GRP
   * @return SYS_COM
   * @throws Exception
   */
  public DataTable SACom_Sel_Comp(Connection cn, DataSet DS)
      throws Exception {
    PreparedStatement cmd = null;
    ResultSet rs = null;
    try {
      InputParameterChecker.ChkInParameterTblNRow(DS, "SEL_GRP");
      String sql = "SELECT SOC_ID2 AS COM_NAME FROM  SYS_OM_CLS WHERE  SOG_NAME = ? ORDER BY SOC_ID2 ";
      cmd = cn.prepareStatement(sql);
      cmd.clearParameters();
      cmd.setString(1, DS.getTable("SEL_GRP").getRow(0)
          .getStringNullToEmpty("GROUP"));
      rs = cmd.executeQuery();
      return ResultSetReader.read("SYS_COM", rs);
    } finally {
      if (rs != null) {
        rs.close();
      }
      if (cmd != null) {
        cmd.close();
      }
    }
  }

  /**
   * Select the active services of a group, optionally of one component, for comparison.
   * @param con Databaseの永続化機構
   * @param DS Dataset
   * @return COMP_SVC_INFO
   * @throws Exception
   */
  public DataTable SAMet_SelSYS_OM_ACT_ForCompare(Connection con,
      DataSet DS) throws Exception {
    PreparedStatement cmd = null;
    ResultSet rs = null;
    try {
      int Cnt = 0;
      String grpName = DS.getTable("COMP_SEL").getRow(0)
          .getString("GRP_NAME");
      String comName = DS.getTable("COMP_SEL").getRow(0)
          .getString("COM_NAME");

      StringBuilder sql = new StringBuilder();
      sql.append("SELECT 'SA'       AS LAYER    ");
      sql.append("     , B.SOG_NAME AS GRP_NAME ");
      sql.append("     , B.SOC_ID2  AS COM_ID2  ");
      sql.append("     , B.SOC_ID   AS COM_ID   ");
      sql.append("     , A.SOA_ID2  AS SVC_ID2  ");
      sql.append("     , A.SOA_ID   AS SVC_ID   ");
      sql.append("     , A.SOA_STMP AS SVC_STMP ");
      sql.append("  FROM SYS_OM_ACT A           ");
      sql.append("     , SYS_OM_CLS B           ");
      sql.append(" WHERE A.SOC_ID = B.SOC_ID    ");
      sql.append("   AND A.SOA_STAT = 'A'       ");
      sql.append("   AND B.SOG_NAME = ?         ");
      // A null or empty COM_NAME selects every component of the group. The same test guards the
      // binding below and must stay identical, or the placeholder count and the bound values
      // disagree.
      if (comName != null && comName.length() > 0) {
        sql.append("   AND B.SOC_ID2 = ?                  ");
      }
      sql.append(" ORDER BY B.SOG_NAME, B.SOC_ID2, A.SOA_ID2 ");

      cmd = con.prepareStatement(sql.toString());
      cmd.clearParameters();
      Cnt++;
      cmd.setString(Cnt, grpName);
      if (comName != null && comName.length() > 0) {
        Cnt++;
        cmd.setString(Cnt, comName);
      }
      rs = cmd.executeQuery();
      return ResultSetReader.read("COMP_SVC_INFO", rs);
    } finally {
      if (rs != null) {
        rs.close();
      }
      if (cmd != null) {
        cmd.close();
      }
    }
  }

  /**
   * Select an active service by SOA_ID2 for comparison.
   * @param con Databaseの永続化機構
   * @param DS   Dataset
   * @return COMP_SVC_INFO
   * @throws Exception
   */
  public DataTable SAMet_SelSYS_OM_ACT_ForCompareById2(Connection con,
      DataSet DS) throws Exception {
    PreparedStatement cmd = null;
    ResultSet rs = null;
    try {
      int Cnt = 0;

      StringBuilder sql = new StringBuilder();
      sql.append("SELECT 'SA'       AS LAYER    ");
      sql.append("     , B.SOG_NAME AS GRP_NAME ");
      sql.append("     , B.SOC_ID2  AS COM_ID2  ");
      sql.append("     , B.SOC_ID   AS COM_ID   ");
      sql.append("     , A.SOA_ID2  AS SVC_ID2  ");
      sql.append("     , A.SOA_ID   AS SVC_ID   ");
      sql.append("     , A.SOA_STMP AS SVC_STMP ");
      sql.append("  FROM SYS_OM_ACT A           ");
      sql.append("     , SYS_OM_CLS B           ");
      sql.append(" WHERE A.SOC_ID = B.SOC_ID    ");
      sql.append("   AND A.SOA_ID2 = ?          ");
      sql.append("   AND A.SOA_STAT = 'A'       ");

      cmd = con.prepareStatement(sql.toString());
      cmd.clearParameters();
      Cnt++;
      cmd.setString(Cnt, DS.getTable("COMP_SEL").getRow(0)
          .getString("SVC_ID2"));
      rs = cmd.executeQuery();
      return ResultSetReader.read("COMP_SVC_INFO", rs);
    } finally {
      if (rs != null) {
        rs.close();
      }
      if (cmd != null) {
        cmd.close();
      }
    }
  }

  /**
   * Select an active service by SOA_ID for comparison.
   * @param con Databaseの永続化機構
   * @param ds Dataset
   * @return COMP_SVC_INFO
   * @throws Exception
   */
  public DataTable SAMet_SelSYS_OM_ACT_ForCompareById(Connection con,
      DataSet ds) throws Exception {
    PreparedStatement cmd = null;
    ResultSet rs = null;
    try {
      int pos = 1;

      StringBuilder sql = new StringBuilder();
      sql.append("SELECT 'SA'       AS LAYER    ");
      sql.append("     , B.SOG_NAME AS GRP_NAME ");
      sql.append("     , B.SOC_ID2  AS COM_ID2  ");
      sql.append("     , B.SOC_ID   AS COM_ID   ");
      sql.append("     , A.SOA_ID2  AS SVC_ID2  ");
      sql.append("     , A.SOA_ID   AS SVC_ID   ");
      sql.append("     , A.SOA_STMP AS SVC_STMP ");
      sql.append("  FROM SYS_OM_ACT A           ");
      sql.append("     , SYS_OM_CLS B           ");
      sql.append(" WHERE A.SOC_ID = B.SOC_ID    ");
      sql.append("   AND A.SOA_ID = ?           ");
      sql.append("   AND A.SOA_STAT = 'A'       ");

      cmd = con.prepareStatement(sql.toString());
      cmd.clearParameters();
      cmd.setString(pos++, ds.getTable("COMP_SEL").getRow(0)
          .getString("SVC_ID"));
      rs = cmd.executeQuery();
      return ResultSetReader.read("COMP_SVC_INFO", rs);
    } finally {
      if (rs != null) {
        rs.close();
      }
      if (cmd != null) {
        cmd.close();
      }
    }
  }

  /**
   * Select the components, of one user if a user ID is given.
   * @param cn 永続化機構
   * @param USE_ID ユーザID
   * @param result 結果セット
   * @throws Exception
   */
  public void SACom_SelList(Connection cn, String USE_ID, DataSet result)
      throws Exception {
    PreparedStatement cmd = null;
    ResultSet rs = null;
    try {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT 'SA' AS LAYER    ");
      sql.append("      , SOC_ID AS COM   ");
      sql.append("      , SOC_ID2 AS COM2 ");
      sql.append("  FROM  SYS_OM_CLS      ");
      // USE_ID must not be null. An empty USE_ID lists every component, and the same test guards
      // the binding below.
      if (USE_ID.length() > 0) {
        sql.append(" WHERE SU_ID = ? ");
      }
      cmd = cn.prepareStatement(sql.toString());
      if (USE_ID.length() > 0) {
        cmd.setString(1, USE_ID);
      }
      rs = cmd.executeQuery();

      result.merge( ResultSetReader.read("COMP", rs) );

    } finally {
      if (rs != null) {
        rs.close();
      }
      if (cmd != null) {
        cmd.close();
      }
    }
  }

  /**
   * Remove SERVICE information from the system model.
   * @throws Exception
   */
  public boolean SAMet_DelByAdmin(String user, DataSet ds) throws Exception {
    Connection con = null;
    try {
      InputParameterChecker.ChkInParameterTblNRow(ds, "SYS_OM_ACT");
      con = repositoryUtil.getConnection();
      con.setAutoCommit(false);
      final String serviceId = ds.getTable("SYS_OM_ACT").getRow(0)
          .getString("SOA_ID");
      this.checkNotLocked(con, serviceId);
      // The user name "admin", in any letter case, skips the access-rights check.
      boolean isAdministrator = "admin".equalsIgnoreCase(user);
      if (!isAdministrator) {
        this.checkAccessRights(con, user, serviceId);
      }
      DataSet baseDS = new DataSet();
      this.loadMethodsBySecondaryId(con, serviceId, baseDS);
      // An id that loads no row is reported as ERR_METH_INVALID_ID before any delete.
      if (baseDS.getTable("SYS_OM_ACT").getRowCount() == 0) {
        throw ExceptionUtil
            .createModelingServerException(MsgTbl.ERR_METH_INVALID_ID);
      }
      // チェック制約なし
      if (!ds.getTable("SYS_OM_ACT").getRow(0)
          .getBoolean("CHK_NO_CONSTRAINT")) {
        // Unless CHK_NO_CONSTRAINT is set, deletion needs status 'C' (any case) and an empty
        // SOA_MOD. Either failure throws ERR_METH_DEL_FAIL_STAT before anything is deleted.
        if (!"C".equalsIgnoreCase(baseDS.getTable("SYS_OM_ACT").getRow(0)
            .getString("SOA_STAT"))) {
          throw ExceptionUtil
              .createModelingServerException(MsgTbl.ERR_METH_DEL_FAIL_STAT);
        }
        if (baseDS.getTable("SYS_OM_ACT").getRow(0)
            .getStringNullToEmpty("SOA_MOD").trim().length() != 0) {
          throw ExceptionUtil
              .createModelingServerException(MsgTbl.ERR_METH_DEL_FAIL_STAT);
        }
      }
      // 先に変更履歴からきていしなければならない。
      if (baseDS.getTable("SYS_OM_ACT").getRow(0)
          .getStringNullToEmpty("SOA_MOD").trim().length() != 0) {
        // Reached only when CHK_NO_CONSTRAINT is set, since otherwise a non-empty SOA_MOD has
        // already thrown above.
        this.deleteAction(con, baseDS.getTable("SYS_OM_ACT").getRow(0)
            .getString("SOA_MOD"));
      }
      // 本体
      this.deleteAction(con, serviceId);
      con.commit();
      // Logged only after commit, using SOA_ID2 from the row loaded before deletion.
      LogWriter.WriteMLog(
          "Modeling Server",
          new StringBuilder().append("The service deleted. (ID:")
              .append(baseDS.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID2"))
              .append(")").toString(), LogWriter.MSG_TYPE.INFORMATION);
      return true;
    } catch (Exception e) {
      if (con != null) {
        con.rollback();
      }
      throw e;
    } finally {
      if (con != null) {
        con.close();
      }
    }
  }


  /**
   * Remove a component and its services from the system model.
   * @param USE_ID
   * @param input DataSet
   * @param DS DataSet
   * @return
   * @throws Exception
   */
  public boolean SACom_DelByAdmin(String USE_ID, DataSet input, DataSet DS)
      throws Exception {
    // The services to delete come from DS's SYS_OM_ACT table as the caller supplies it, not from a
    // query here. All steps share one transaction, so a failure at any step undoes the service
    // deletes too.
    Connection cn = null;
    PreparedStatement cmd = null;

    try {
      InputParameterChecker.ChkInParameterTblNRow(input, "SYS_OM_CLS");
      cn = repositoryUtil.getConnection();
      cn.setAutoCommit(false);
      String comId = input.getTable("SYS_OM_CLS").getRow(0).getString("SOC_ID");

      if (!"admin".equalsIgnoreCase(USE_ID)){
        this.checkComponentOwnership(cn, USE_ID, comId);
      }

      DataTable baseDT = DS.getTable("SYS_OM_ACT");

      if (!input.getTable("SYS_OM_CLS").getRow(0).getBoolean("CHK_NO_CONSTRAINT") ) {

        // Every status is checked before anything is deleted. Here the match on 'C' is
        // case-sensitive.
        for( DataRow dr: baseDT.getRowArray() ) {
          if (!"C".equals(dr.getStringNullToEmpty("SOA_STAT"))) {
            throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_DEL_FAIL);
          }
        }

      }

      // 本体
      for( DataRow dr: baseDT.getRowArray() ) {
        this.deleteAction(cn, dr.getString("SOA_ID"));
      }

      // Called while the SYS_OM_CLS row still exists. Its result is used only for the log line
      // after commit.
      DataSet oldCom = this.SACom_Sel(cn, input );//クラス情報取得メソッドを実施

      cmd = cn.prepareStatement("DELETE FROM SYS_OM_CLS WHERE SOC_ID = ?  ");//SYS_OM_CLS からクラスを削除
      cmd.clearParameters();
      cmd.setString(1, comId);
      // Zero deleted rows means the SOC_ID matched nothing. The throw rolls back the service
      // deletes above.
      if (cmd.executeUpdate() == 0) {//削除対象に件数があるかを確認

        throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_COMP_INVALID_ID);

      }

      cn.commit();

      // Log lines are written only after commit, so they report only committed deletions.
      for (DataRow dr : baseDT.getRowArray() ) {

        LogWriter.WriteMLog("Modeling Server",
                          "The SA service is deleted. (ID:" + dr.getString("SOA_ID2") + ")",
                          LogWriter.MSG_TYPE.INFORMATION);

      }

      if (oldCom != null) {

        LogWriter.WriteMLog("Modeling Server",
                            "The SA component is deleted. (ID:" + oldCom.getTable("SYS_OM_CLS").getRow(0).getString("SOC_ID2") + ")" ,
                            LogWriter.MSG_TYPE.INFORMATION);

      }

      return true;

    } catch (Exception e) {

      if (cn != null) {
        cn.rollback();
      }

      throw e;

    } finally {

      if(cmd != null){
        cmd.close();
      }

      if (cn != null) {
        cn.close();
      }

    }
  }

}
