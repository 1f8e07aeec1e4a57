package modeling.component;

import common.adapter.DbAdapterFactory;
import common.adapter.ResultSetReader;
import dataset.DataSet;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import modeling.common.ExceptionUtil;
import modeling.common.InputParameterChecker;
import modeling.common.MsgTbl;

import repository.RepositoryUtil;

/**
 * Shares one static RepositoryUtil across all instances, and it must be set before any method
 * runs. Each method opens its own repository connection and closes it in finally.
 */
public class SysManager {
	private static RepositoryUtil repositoryUtil = null;
	private String userId;
	
	/**
	 * Lists active actions with SVC 'N' that no command references, across the BR, DA and SA
	 * layers. The result is returned as table NOUSE_SVC.
	 */
	public DataSet Service_SelNoUse(DataSet dataSet) throws Exception
    {
          DataSet      ds             = null;
          StringBuilder sbSQL         = null;
          Connection   conn           = null;
          PreparedStatement pstmt     = null;
          ResultSet    rs             = null;
          String userID               = "";
          String serviceID            = "";
          try
          {
             conn=repositoryUtil.getConnection();
             // The query may see rows that other transactions have not yet committed.
             conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
             
             // serviceID.length() is called later without a null check, so both values must come
             // back non-null. Only row 0 of NOUSE_SEL is read.
             userID    = dataSet.getTable("NOUSE_SEL").getRow(0).getStringNullToEmpty("USERID");
             serviceID = dataSet.getTable("NOUSE_SEL").getRow(0).getStringNullToEmpty("SERVICEID");
             sbSQL = new StringBuilder();
             sbSQL.append("SELECT 'BR'          as LAYER                    ");
             sbSQL.append("     , a.SBA_ID      as ID                       ");
             sbSQL.append("     , a.SBA_ID2     as ID2                      ");
             sbSQL.append("  FROM SYS_BM_ACT a                              ");
             sbSQL.append(" WHERE a.SBA_STAT = 'A'                          ");
             sbSQL.append("   AND a.SBA_SVC = 'N'                           ");
             // SBA_SVC is already required to be 'N', so this keeps rows whose lock is null or
             // anything other than 'P'. The explicit null test is needed because NOT applied to a
             // comparison with NULL is unknown, and such rows would otherwise be dropped.
             sbSQL.append("and (SBA_LOCK is null or not (SBA_LOCK = 'P' and SBA_SVC = 'N')) ");
             // Only the exact, case-sensitive value "All" skips the user filter. Any other value,
             // including an empty string, filters on SU_ID.
             if (!"All".equals(userID)) {
             sbSQL.append("   AND a.SU_ID = ?                           ");
             }
             if (serviceID.length() > 0) {
             // {escape '\\'} is JDBC escape syntax, which the driver turns into an ESCAPE clause
             // with a single backslash. It must match the escape character used when the service
             // value is bound.
             sbSQL.append("   AND a.SBA_ID2 LIKE '%' || ? || '%' {escape '\\'} ");
             }
             // Drops actions that are referenced as a method by a command of type BISN. The DA and
             // SA branches use DATA and OCOM in the same way.
             sbSQL.append("   AND NOT EXISTS (SELECT b.sbc_mthd             ");
             sbSQL.append("                     FROM SYS_BM_CMD b           ");
             sbSQL.append("                    WHERE b.SBC_TYPE = 'BISN'    ");
             sbSQL.append("                      AND b.SBC_MTHD = a.SBA_ID) ");
             // UNION removes duplicate rows. Each branch has its own LAYER literal, so duplicates
             // can only collapse within a branch.
             sbSQL.append(" UNION                                           ");
             sbSQL.append("SELECT 'DA'          as LAYER                    ");
             sbSQL.append("     , a.SDA_ID      as ID                       ");
             sbSQL.append("     , a.SDA_ID2     as ID2                      ");
             sbSQL.append("  FROM SYS_DM_ACT a                              ");
             sbSQL.append(" WHERE a.SDA_STAT = 'A'                          ");
             sbSQL.append("   AND a.SDA_SVC = 'N'                           ");
             sbSQL.append("and (SDA_LOCK is null or not (SDA_LOCK = 'P' and SDA_SVC = 'N')) ");
             if (!"All".equals(userID)) {
             sbSQL.append("   AND a.SU_ID = ?                           ");
             }
             if (serviceID.length() > 0) {
             sbSQL.append("   AND a.SDA_ID2 LIKE '%' || ? || '%' {escape '\\'} ");
             }
             sbSQL.append("   AND NOT EXISTS (SELECT b.sbc_mthd             ");
             sbSQL.append("                     FROM SYS_BM_CMD b           ");
             sbSQL.append("                    WHERE b.SBC_TYPE = 'DATA'    ");
             sbSQL.append("                      AND b.SBC_MTHD = a.SDA_ID) ");
             sbSQL.append(" UNION                                           ");
             sbSQL.append("SELECT 'SA'          as LAYER                    ");
             sbSQL.append("     , a.SOA_ID      as ID                       ");
             sbSQL.append("     , a.SOA_ID2     as ID2                      ");
             sbSQL.append("  FROM SYS_OM_ACT a                              ");
             sbSQL.append(" WHERE a.SOA_STAT = 'A'                          ");
             sbSQL.append("   AND a.SOA_SVC = 'N'                           ");
             sbSQL.append("and (SOA_LOCK is null or not (SOA_LOCK = 'P' and SOA_SVC = 'N')) ");
             if (!"All".equals(userID)) {
             sbSQL.append("   AND a.SU_ID = ?                           ");
             }
             if (serviceID.length() > 0) {
             sbSQL.append("   AND a.SOA_ID2 LIKE '%' || ? || '%' {escape '\\'} ");
             }
             sbSQL.append("   AND NOT EXISTS (SELECT b.sbc_mthd             ");
             sbSQL.append("                     FROM SYS_BM_CMD b           ");
             sbSQL.append("                    WHERE b.SBC_TYPE = 'OCOM'    ");
             sbSQL.append("                      AND b.SBC_MTHD = a.SOA_ID) ");

             pstmt = conn.prepareStatement(sbSQL.toString());
             pstmt.clearParameters();
             int idx = 1;
             for ( int i = 0; i < 3; i++ )
             {
                if ( !"All".equals(userID) ) {
                   pstmt.setString(idx++, userID);
                }
                if ( serviceID.length() > 0 ) {
                   // Each of the three query branches appends the same optional placeholders in
                   // the same order (user, then service), so this loop binds them in that order
                   // three times. For example, userID "u1" and serviceID "ab" bind six values: u1,
                   // ab, u1, ab, u1, ab. userID "All" with an empty serviceID binds none. Any new
                   // placeholder must be added to every branch and bound here in the same
                   // position.
                   pstmt.setString(idx++, serviceID.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%"));
                }
             }
             // The query is cancelled after 300 seconds.
             pstmt.setQueryTimeout(300);
             rs = pstmt.executeQuery();

             ds = new DataSet();
             ds.addTable(ResultSetReader.readTable("NOUSE_SVC", rs));
          }
          finally
          {
             if(rs != null) rs.close();
             if(pstmt != null) pstmt.close();
             if(conn != null) conn.close();
          }
          return ds;
    }
	
	/**
	 * Replaces the set of users for one service name. Every row's SS_USER is inserted under row
	 * 0's SS_NAME, and SS_NAME in the other rows is ignored. Only a userId equal to "admin",
	 * ignoring case, may do this; a null userId throws before any change is made.
	 */
	public void SvrUser_Ins(String userId, DataSet dataSet) throws Exception
	{
		Connection  		conn   			= null;
		PreparedStatement   pstmt  			= null;
		String service_p 					= "";
		
		try
		{
			InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_SERV_USER");
			conn = repositoryUtil.getConnection();
			// With auto-commit off, the delete and all inserts commit together or not at all.
			conn.setAutoCommit( false );
			
			if (userId.equalsIgnoreCase("admin") == true)
			{
				service_p = dataSet.getTable("SYS_SERV_USER").getRow(0).getString("SS_NAME");
				pstmt = conn.prepareStatement("Delete from SYS_SERV_USER where SS_NAME = ?");
				pstmt.clearParameters();
				pstmt.setString(1,service_p);
				pstmt.executeUpdate();
				// The delete statement is closed before the variable is reused, so finally only
				// closes the insert statement.
				pstmt.close();
				pstmt = null;
				pstmt = conn.prepareStatement("Insert into SYS_SERV_USER ( SS_NAME, SS_USER ) values ( ?, ? )");
				for ( int i = 0; i < dataSet.getTable("SYS_SERV_USER").getRowCount(); i++)
				{
					pstmt.clearParameters();
					pstmt.setString(1,service_p);
					pstmt.setString(2,dataSet.getTable("SYS_SERV_USER").getRow(i).getString("SS_USER"));
					pstmt.executeUpdate();
				}
			}
			else
			{
				//관리자 권한이 없습니다.
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
			}
			conn.commit();
		}
		catch(Exception e)
		{
			// This also rolls back when the permission check fails, because the connection is
			// opened before that check. conn is null here only when opening it failed.
			if ( conn != null ) conn.rollback();
			throw e;
		}
		finally
		{
			if ( pstmt != null ) pstmt.close();
			if ( conn != null )  conn.close();
		}
	}

	/**
	 * Returns two tables. SYS_SERV_USER holds every user on the target database named by CON_STR,
	 * and SYS_SERV_USER_INCL holds the users already assigned to SS_NAME in the repository. The
	 * permission check runs before any connection is opened.
	 */
	public DataSet SvrUser_Sel(String userId, DataSet dataSet) throws Exception
	{
		Connection  		conn   	   = null;
		PreparedStatement   pstmt      = null;
		ResultSet           rs         = null;
		DataSet             ds         = null;
		String              db_type    = null;
		
		try
		{
			InputParameterChecker.ChkInParameterTblNRow(dataSet, "SYS_SERV");
			if (userId.equalsIgnoreCase("admin") == true)
			{
				conn = DBObj_GetConnection(getDataSource(dataSet.getTable("SYS_SERV").getRow(0).getString("CON_STR")));
				db_type =dataSet.getTable("SYS_SERV").getRow(0).getString("SS_DTYPE");
				
				// ALL_USERS is an Oracle data dictionary view.
				pstmt = conn.prepareStatement("Select USERNAME from ALL_USERS");
				rs = pstmt.executeQuery();
				ds = new DataSet();
				// The reader is chosen by the row's SS_DTYPE.
				ds.addTable(DbAdapterFactory.create(db_type).readTable("SYS_SERV_USER", rs));
				
				// Everything from the target connection is closed and nulled before the repository
				// connection is opened. This keeps at most one connection open and stops finally
				// from closing these objects a second time.
				if (rs != null) { rs.close(); rs = null;}
				pstmt.close();
				pstmt = null;
				conn.close();
				conn = null;
				conn = repositoryUtil.getConnection();
				pstmt = conn.prepareStatement("Select SS_USER from SYS_SERV_USER where SS_NAME = ? ");
				pstmt.clearParameters();
				pstmt.setString(1,dataSet.getTable("SYS_SERV").getRow(0).getString("SS_NAME"));
				rs = pstmt.executeQuery();
				ds.addTable(ResultSetReader.readTable("SYS_SERV_USER_INCL", rs));
			}
			else
			{
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
			}
		}
		finally
		{
			if ( rs != null ) rs.close();
			if ( pstmt != null ) pstmt.close();
			if ( conn != null )  conn.close();
		}
		
		return ds;
		
	}

    
    /****************************************************************************************/
    /*
     * 배포할 컴포넌트 그룹명 리스트를 작성한다.
     */
    /****************************************************************************************/
    public DataSet Deploy_SelGroupList()
              throws Exception
    {
          // All three queries are merged under the one table name MET_LIST. The placeholder
          // columns keep the row shape the same as the other MET_LIST results.
          DataSet          rDataSet = null;
          PreparedStatement  stmt   = null;
          ResultSet             rs  = null;
          Connection          conn  = null;
          String         sTableName  = null;
          StringBuilder    sqlBuilder= null;

          try
          {
             conn = repositoryUtil.getConnection();
             sTableName = "MET_LIST";
             sqlBuilder = new StringBuilder();
             sqlBuilder.append("Select 'BR'      as LAYER    ,  ");
             sqlBuilder.append("       SBG_NAME  as GRP_NAME ,  ");
             sqlBuilder.append("       ''        as COM_ID   ,  ");
             sqlBuilder.append("       ''        as COM_ID2  ,  ");
             sqlBuilder.append("       ''        as ID       ,  ");
             sqlBuilder.append("       ''        as ID2      ,  ");
             sqlBuilder.append("       ''        as STAT     ,  ");
             sqlBuilder.append("       ''        as STMP        ");
             sqlBuilder.append("  from SYS_BM_GRP               ");
             sqlBuilder.append("  order by 1, 2                 ");
             stmt = conn.prepareStatement(  sqlBuilder.toString() );
             rs   = stmt.executeQuery();

             rDataSet = new DataSet();
             rDataSet.merge( ResultSetReader.readTable( sTableName, rs ) );
             // rs and stmt are closed and nulled after each query, so finally only closes whatever
             // is still open from the last one.
             rs.close();
             rs = null;
             stmt.close();
             stmt = null;

             sqlBuilder.setLength(0);
             sqlBuilder.append("Select 'DA'      as LAYER    ,  ");
             sqlBuilder.append("       SDG_NAME  as GRP_NAME ,  ");
             sqlBuilder.append("       ''        as COM_ID   ,  ");
             sqlBuilder.append("       ''        as COM_ID2  ,  ");
             sqlBuilder.append("       ''        as ID       ,  ");
             sqlBuilder.append("       ''        as ID2      ,  ");
             sqlBuilder.append("       ''        as STAT     ,  ");
             sqlBuilder.append("       ''        as STMP        ");
             sqlBuilder.append("  from SYS_DM_GRP               ");
             sqlBuilder.append("  order by 1, 2                 ");
             stmt = conn.prepareStatement(  sqlBuilder.toString() );
             rs   = stmt.executeQuery();

             rDataSet.merge( ResultSetReader.readTable( sTableName, rs ) );
             rs.close();
             rs = null;
             stmt.close();
             stmt = null;

             sqlBuilder.setLength(0);
             sqlBuilder.append("Select 'SA'      as LAYER    ,  ");
             sqlBuilder.append("       SOG_NAME  as GRP_NAME ,  ");
             sqlBuilder.append("       ''        as COM_ID   ,  ");
             sqlBuilder.append("       ''        as COM_ID2  ,  ");
             sqlBuilder.append("       ''        as ID       ,  ");
             sqlBuilder.append("       ''        as ID2      ,  ");
             sqlBuilder.append("       ''        as STAT     ,  ");
             sqlBuilder.append("       ''        as STMP        ");
             sqlBuilder.append("  from SYS_OM_GRP               ");
             sqlBuilder.append("  order by 1, 2                 ");
             stmt = conn.prepareStatement(  sqlBuilder.toString() );
             rs   = stmt.executeQuery();

             rDataSet.merge( ResultSetReader.readTable( sTableName, rs ) );
          }
          finally
          {
             if(rs != null) rs.close();
             if(stmt != null) stmt.close();
             if(conn != null) conn.close();
          }
          return rDataSet;
    }

    /****************************************************************************************/
    /*
     * DataSet dataSet에 넘어온 레이어와 그룹명으로 배포할 컴포넌트 리스트를 작성한다.
     * 레이어가 넘어오지 않은 경우 모든 컴포넌트의 리스트를 작성한다.
     */
    /****************************************************************************************/
    public DataSet Deploy_SelComponentList( DataSet dataSet )
            throws Exception
    {
           DataSet   rDataSet   = null;
           String                   sTableName = null;
           ResultSet                   rs      = null;
           PreparedStatement         stmt      = null;
           Connection                conn      = null;
           StringBuilder       sqlBuilder      = null;
           String                       sLayer   = "";
           String                       sGrpName = "";
         
           try
           {
              conn = repositoryUtil.getConnection();
              sTableName = "MET_LIST";
              
              if ( dataSet != null &&
                   dataSet.isExistTable("DEPLOY_ID") &&
                   dataSet.getTable("DEPLOY_ID").getRowCount() > 0 ) {
                 if ( dataSet.getTable("DEPLOY_ID").isExistColumn("LAYER") ) {
                    // Unlike GRP_NAME, this read can yield null, and null is the value that
                    // selects every layer.
                    sLayer = dataSet.getTable("DEPLOY_ID").getRow(0).getString("LAYER");
                 }
                 if ( dataSet.getTable("DEPLOY_ID").isExistColumn("GRP_NAME") ) {
                    sGrpName = dataSet.getTable("DEPLOY_ID").getRow(0).getStringNullToEmpty("GRP_NAME");
                 }
              }
              
              sqlBuilder = new StringBuilder();
              rDataSet = new DataSet();

              if ( sLayer == null || 
                    "BR".equals( sLayer ) ) {
                 sqlBuilder.setLength(0);
                 sqlBuilder.append("Select 'BR'          as LAYER    ,  ");
                 sqlBuilder.append("       SBG_NAME      as GRP_NAME ,  ");
                 sqlBuilder.append("       SBO_ID        as COM_ID   ,  ");
                 sqlBuilder.append("       SBO_ID2       as COM_ID2  ,  ");
                 sqlBuilder.append("       ''            as ID       ,  ");
                 sqlBuilder.append("       ''            as ID2      ,  ");
                 sqlBuilder.append("       ''            as STAT     ,  ");
                 sqlBuilder.append("       ''            as STMP        ");
                 sqlBuilder.append("  from SYS_BM_OBJ                   ");
                 if ( sGrpName.length() > 0 ) {
                   sqlBuilder.append(" where SBG_NAME = ?             ");
                 }
                 // Sorted by group name and then by COM_ID2.
                 sqlBuilder.append(" order by 2, 4                      ");
                 
                 stmt = conn.prepareStatement(  sqlBuilder.toString() );
                 if ( sGrpName.length() > 0 ) {
                    // Each query has at most one placeholder, so the index is always 1.
                    stmt.setString( 1, sGrpName );
                 }
                 rs   = stmt.executeQuery();

                 rDataSet.merge( ResultSetReader.readTable( sTableName, rs ) );
                 rs.close();
                 rs = null;
                 stmt.close();
                 stmt = null;
              }
              
              if ( sLayer == null || 
                   "DA".equals( sLayer ) ) {
                 sqlBuilder.setLength(0);
                 sqlBuilder.append("SELECT 'DA'          AS LAYER    ,  ");
                 sqlBuilder.append("       SDG_NAME      AS GRP_NAME ,  ");
                 sqlBuilder.append("       SDE_ID        AS COM_ID   ,  ");
                 sqlBuilder.append("       SDE_ID2       AS COM_ID2  ,  ");
                 sqlBuilder.append("       ''            AS ID       ,  ");
                 sqlBuilder.append("       ''            AS ID2      ,  ");
                 sqlBuilder.append("       ''            AS STAT     ,  ");
                 sqlBuilder.append("       ''            AS STMP        ");
                 sqlBuilder.append("  FROM SYS_DM_ENT                   ");
                 // Entities whose SDE_TYPE2 is DIAG are never listed.
                 sqlBuilder.append(" WHERE SDE_TYPE2 <> 'DIAG'          ");
                 if ( sGrpName.length() > 0 ) {
                    sqlBuilder.append(" AND SDG_NAME = ?                 ");
                 }
                 sqlBuilder.append(" ORDER BY 2, 4                      ");
                 
                 stmt = conn.prepareStatement(  sqlBuilder.toString() );
                 if ( sGrpName.length() > 0 ) {
                    stmt.setString( 1, sGrpName );
                 }
                 rs   = stmt.executeQuery();

                 rDataSet.merge( ResultSetReader.readTable( sTableName, rs ) );
                 rs.close();
                 rs = null;
                 stmt.close();
                 stmt = null;
              }
              
              if ( sLayer == null || 
                   "SA".equals( sLayer ) ) {
                 sqlBuilder.setLength(0);
                 sqlBuilder.append("Select 'SA'          as LAYER    ,  ");
                 sqlBuilder.append("       SOG_NAME      as GRP_NAME ,  ");
                 sqlBuilder.append("       SOC_ID        as COM_ID   ,  ");
                 sqlBuilder.append("       SOC_ID2       as COM_ID2  ,  ");
                 sqlBuilder.append("       ''            as ID       ,  ");
                 sqlBuilder.append("       ''            as ID2      ,  ");
                 sqlBuilder.append("       ''            as STAT     ,  ");
                 sqlBuilder.append("       ''            as STMP        ");
                 sqlBuilder.append("  from SYS_OM_CLS                   ");
                 if ( sGrpName.length() > 0 ) {
                   sqlBuilder.append(" where SOG_NAME = ?             ");
                 }
                 sqlBuilder.append(" order by 2, 4                      ");
                 
                 stmt = conn.prepareStatement(  sqlBuilder.toString() );
                 if ( sGrpName.length() > 0 ) {
                    stmt.setString( 1, sGrpName );
                 }
                 rs   = stmt.executeQuery();

                 rDataSet.merge( ResultSetReader.readTable( sTableName, rs ) );
                 rs.close();
                 rs = null;
                 stmt.close();
                 stmt = null;
              }
           }
           finally
           {
              if(rs != null) rs.close();
              if(stmt != null) stmt.close();
              if(conn != null) conn.close();
           }
           return rDataSet;
    }

    /****************************************************************************************/
    /*
     * DataSet dataSet에 넘어온 레이어와 그룹명으로 배포할 컴포넌트 리스트에 속한
     * 서비스의 입출력 파라미터를 작성한다.
     * 레이어가 넘어오지 않은 경우 모든 서비스의 입출력 파라미터를 작성한다.
     */
    /****************************************************************************************/
    public DataSet Deploy_SelServiceList( DataSet dataSet )
            throws Exception
    {
           DataSet   rDataSet   = null;
           Connection                conn      = null;
           String                       sLayer   = null;
         
           try
           {
              conn = repositoryUtil.getConnection();
              
              if ( dataSet != null &&
                   dataSet.isExistTable("DEPLOY_ID") &&
                   dataSet.getTable("DEPLOY_ID").getRowCount() > 0 &&
                   dataSet.getTable("DEPLOY_ID").isExistColumn("LAYER") ) {
                 sLayer = dataSet.getTable("DEPLOY_ID").getRow(0).getString("LAYER");
              }
              
              rDataSet = new DataSet();

              if ( sLayer == null || 
                    "BR".equals( sLayer ) ) {
                BRManager brManager = new BRManager( userId );
                brManager.BR_SelInOutParamInfoList_ByCom( conn, dataSet, rDataSet, "MET_LIST" );
              }
              
              if ( sLayer == null || 
                   "DA".equals( sLayer ) ) {
                DAManager daManager = new DAManager( userId );
                daManager.DA_SelInOutParamInfoList_ByCom( conn, dataSet, rDataSet, "MET_LIST" );
              }
              
              if ( sLayer == null || 
                   "SA".equals( sLayer ) ) {
                SAManager saManager = new SAManager( userId );
                saManager.SA_SelInOutParamInfoList_ByCom( conn, dataSet, rDataSet, "MET_LIST" );
              }
           }
           finally
           {
              if(conn != null) conn.close();
           }
           return rDataSet;
    }

    /****************************************************************************************/
    /*
     * 배포할 컴포넌트 리스트를 반환한다.
     */
    /****************************************************************************************/
    public DataSet Deploy_SelAllList()
              throws Exception {
          DataSet   rDataSet  = null;
          ResultSet       rs  = null;
          PreparedStatement   stmt  = null;
          Connection          conn  = null;
          StringBuilder   sqlBuilder = null;

          try
          {
             conn = repositoryUtil.getConnection();

             sqlBuilder = new StringBuilder();
       
             sqlBuilder.append("SELECT 'BR'                                as LAYER    ");
             sqlBuilder.append("     , a.SBG_NAME                          as GRP_NAME ");
             sqlBuilder.append("     , b.SBO_ID                            as COM_ID   ");
             sqlBuilder.append("     , b.SBO_ID2                           as COM_ID2  ");
             sqlBuilder.append("     , c.SBA_ID                            as ID       ");
             sqlBuilder.append("     , c.SBA_ID2                           as ID2      ");
             // STAT is 'S' for actions with SVC 'Y'; otherwise it is the action's own status.
             sqlBuilder.append("     , CASE WHEN c.SBA_SVC = 'Y' THEN 'S'              ");
             sqlBuilder.append("            ELSE c.SBA_STAT                            ");
             sqlBuilder.append("        END                                as STAT     ");
             sqlBuilder.append("     , c.SBA_STMP                          as STMP     ");
             sqlBuilder.append("  FROM SYS_BM_GRP a                                    ");
             // The outer joins keep groups that have no components and components that have no
             // actions. The missing columns in those rows are null.
             sqlBuilder.append("       LEFT OUTER JOIN SYS_BM_OBJ b                    ");
             sqlBuilder.append("                    ON b.SBG_NAME = a.SBG_NAME         ");
             sqlBuilder.append("       LEFT OUTER JOIN SYS_BM_ACT c                    ");
             sqlBuilder.append("                    ON c.SBO_ID = b.SBO_ID             ");
             // These filters sit in the join condition rather than in WHERE. Excluded actions
             // therefore drop out without removing their parent group and component rows.
             sqlBuilder.append("                   AND c.SBA_STAT <> 'M'               ");
             sqlBuilder.append("                   AND c.SBA_MOD IS NULL               ");
             // UNION ALL keeps duplicate rows. There is no ORDER BY, so row order is left to the
             // database.
             sqlBuilder.append(" UNION ALL                                             ");
             sqlBuilder.append("SELECT 'DA'                                as LAYER    ");
             sqlBuilder.append("     , a.SDG_NAME                          as GRP_NAME ");
             sqlBuilder.append("     , b.SDE_ID                            as COM_ID   ");
             sqlBuilder.append("     , b.SDE_ID2                           as COM_ID2  ");
             sqlBuilder.append("     , c.SDA_ID                            as ID       ");
             sqlBuilder.append("     , c.SDA_ID2                           as ID2      ");
             sqlBuilder.append("     , CASE WHEN c.SDA_SVC = 'Y' THEN 'S'              ");
             sqlBuilder.append("            ELSE c.SDA_STAT                            ");
             sqlBuilder.append("        END                                as STAT     ");
             sqlBuilder.append("     , c.SDA_STMP                          as STMP     ");
             sqlBuilder.append("  FROM SYS_DM_GRP a                                    ");
             sqlBuilder.append("       LEFT OUTER JOIN SYS_DM_ENT b                    ");
             sqlBuilder.append("                    ON b.SDG_NAME = a.SDG_NAME         ");
             // Entities of type DIAG are left out here, as in Deploy_SelComponentList.
             sqlBuilder.append("                   AND b.SDE_TYPE2 <> 'DIAG'           ");
             sqlBuilder.append("       LEFT OUTER JOIN SYS_DM_ACT c                    ");
             sqlBuilder.append("                    ON c.SDE_ID = b.SDE_ID             ");
             sqlBuilder.append("                   AND c.SDA_STAT <> 'M'               ");
             sqlBuilder.append("                   AND c.SDA_MOD IS NULL               ");
             sqlBuilder.append(" UNION ALL                                             ");
             sqlBuilder.append("SELECT 'SA'                                as LAYER    ");
             sqlBuilder.append("     , a.SOG_NAME                          as GRP_NAME ");
             sqlBuilder.append("     , b.SOC_ID                            as COM_ID   ");
             sqlBuilder.append("     , b.SOC_ID2                           as COM_ID2  ");
             sqlBuilder.append("     , c.SOA_ID                            as ID       ");
             sqlBuilder.append("     , c.SOA_ID2                           as ID2      ");
             sqlBuilder.append("     , CASE WHEN c.SOA_SVC = 'Y' THEN 'S'              ");
             sqlBuilder.append("            ELSE c.SOA_STAT                            ");
             sqlBuilder.append("        END                                as STAT     ");
             sqlBuilder.append("     , c.SOA_STMP                          as STMP     ");
             sqlBuilder.append("  FROM SYS_OM_GRP a                                    ");
             sqlBuilder.append("       LEFT OUTER JOIN SYS_OM_CLS b                    ");
             sqlBuilder.append("                    ON b.SOG_NAME = a.SOG_NAME         ");
             sqlBuilder.append("       LEFT OUTER JOIN SYS_OM_ACT c                    ");
             sqlBuilder.append("                    ON c.SOC_ID = b.SOC_ID             ");
             sqlBuilder.append("                   AND c.SOA_STAT <> 'M'               ");
             sqlBuilder.append("                   AND c.SOA_MOD IS NULL               ");

             stmt = conn.prepareStatement( sqlBuilder.toString() );
             rs   = stmt.executeQuery();

             rDataSet = new DataSet();
             rDataSet.addTable( ResultSetReader.readTable( "MET_LIST", rs ) );

          }
          finally
          {
             if(rs != null) rs.close();
             if(stmt != null) stmt.close();
             if(conn != null) conn.close();
          }
          return rDataSet;
    }

    /****************************************************************************************/
    /*
     * 시스템에 등록돤 대상그룹을 삭제한다.
     */
    /****************************************************************************************/
    public void Deploy_DelTargetGroup(String userId)
                throws         Exception
    {
          Connection        conn = null;
          String             sql = null;
          Statement         stmt = null;
         
         try
         {
            /** 관리자 권한이 필요한 기능
            */
           if ((userId.equalsIgnoreCase("admin") == false))
           {
              throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
           }
            
            conn = repositoryUtil.getConnection();
            sql = "DELETE FROM SYS_MST_SYS";
            stmt = conn.createStatement();
            stmt.executeUpdate( sql );
         }
         finally
         {
           if( stmt != null ) stmt.close();
           if( conn != null ) conn.close();
         }
    }

    /****************************************************************************************/
    /*
     * 시스템에 등록된 대상서버를 삭제한다.
     */
    /****************************************************************************************/
    public void Deploy_DelTargetServer( String userId )
                throws         Exception
    {
          Connection        conn = null;
          String             sql = null;
          Statement         stmt = null;
         
         
         try
         {
            /** 관리자 권한이 필요한 기능
            */
           if ((userId.equalsIgnoreCase("admin") == false))
           {
              throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
           }
           
            conn = repositoryUtil.getConnection();
            sql = "DELETE FROM SYS_MST_SRV";
            stmt = conn.createStatement();
            stmt.executeUpdate( sql );
         }
         finally
         {
            if( stmt != null ) stmt.close();
            if( conn != null ) conn.close();
         }
    }
}
