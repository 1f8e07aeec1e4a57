package modeling.component;

import common.adapter.ResultSetReader;
import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import modeling.common.ExceptionUtil;
import modeling.common.InputParameterChecker;
import modeling.common.MsgTbl;

import repository.RepositoryUtil;

public class SysManager 
{
	
	private static RepositoryUtil repositoryUtil = null;	
	private String userId;	
		
	/**
	 * Finds BR, DA and SA services whose ID2 contains the keyword, limited to one user unless
	 * SU_ID is "All". Results go into table SRCH_RLT, with LAYER telling the source apart.
	 */
	public DataSet Search_SearchServiceByUser( String svcid, DataSet input ) throws Exception {
		Connection con = null; 
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		DataSet ds = new DataSet();

		try {			
			InputParameterChecker.ChkInParameterTblNRow( input, "SEARCH" );

			con = repositoryUtil.getConnection();
			
			// Only the first SEARCH row is used. SU_ID and KEYWORD must be non-null, since both
			// are dereferenced below.
			String userID = input.getTable("SEARCH").getRow(0).getString("SU_ID");
			String keyword = input.getTable("SEARCH").getRow(0).getString("KEYWORD");
			
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT 'BR'       AS LAYER          ");
			sql.append("     , c.SBG_NAME AS GRP            ");
			sql.append("     , b.SBO_ID   AS COMP           ");
			sql.append("     , b.SBO_ID2  AS COMP2          ");
			sql.append("     , a.SBA_ID   AS SVC            ");
			sql.append("     , a.SBA_ID2  AS SVC2           ");
			sql.append("     , a.SU_ID    AS USR            ");
			sql.append("  FROM SYS_BM_ACT a                 ");
			sql.append("     , SYS_BM_OBJ b                 ");
			sql.append("     , SYS_BM_GRP c                 ");
			sql.append(" WHERE a.SBO_ID   = b.SBO_ID        ");
			sql.append("   AND b.SBG_NAME = c.SBG_NAME      ");
			sql.append("   AND a.SBA_STAT <> 'M'            ");
			sql.append(!userID.equals("All") ? "   AND a.SU_ID    = ? " : "");
			sql.append("   AND a.SBA_ID2 LIKE '%'|| ? ||'%' {escape '\\'} ");
			// UNION also drops duplicate rows across the three layers.
			sql.append(" UNION                              ");
			sql.append("SELECT 'DA'       AS LAYER          ");
			sql.append("     , c.SDG_NAME AS GRP            ");
			sql.append("     , b.SDE_ID   AS COMP           ");
			sql.append("     , b.SDE_ID2  AS COMP2          ");
			sql.append("     , a.SDA_ID   AS SVC            ");
			sql.append("     , a.SDA_ID2  AS SVC2           ");
			sql.append("     , a.SU_ID    AS USR            ");
			sql.append("  FROM SYS_DM_ACT a                 ");
			sql.append("     , SYS_DM_ENT b                 ");
			sql.append("     , SYS_DM_GRP c                 ");
			sql.append(" WHERE a.SDE_ID   = b.SDE_ID        ");
			sql.append("   AND b.SDG_NAME = c.SDG_NAME      ");
			sql.append("   AND a.SDA_STAT <> 'M'            ");
			sql.append(!userID.equals("All") ? "   AND a.SU_ID    = ? " : "");
			sql.append("   AND a.SDA_ID2 LIKE '%'|| ? ||'%' {escape '\\'} ");
			sql.append(" UNION                              ");
			sql.append("SELECT 'SA'       AS LAYER          ");
			sql.append("     , c.SOG_NAME AS GRP            ");
			sql.append("     , b.SOC_ID   AS COMP           ");
			sql.append("     , b.SOC_ID2  AS COMP2          ");
			sql.append("     , a.SOA_ID   AS SVC            ");
			sql.append("     , a.SOA_ID2  AS SVC2           ");
			sql.append("     , a.SU_ID    AS USR            ");
			sql.append("  FROM SYS_OM_ACT a                 ");
			sql.append("     , SYS_OM_CLS b                 ");
			sql.append("     , SYS_OM_GRP c                 ");
			sql.append(" WHERE a.SOC_ID   = b.SOC_ID        ");
			sql.append("   AND b.SOG_NAME = c.SOG_NAME      ");
			sql.append("   AND a.SOA_STAT <> 'M'            ");
			sql.append(!userID.equals("All") ? "   AND a.SU_ID    = ? " : "");
			sql.append("   AND a.SOA_ID2 LIKE '%'|| ? ||'%' {escape '\\'} ");
						
			String sQuery = sql.toString();

			pstmt = con.prepareStatement( sQuery );
			pstmt.clearParameters();
			
			// Parameter positions follow the placeholders appended above. With a user filter, each
			// UNION branch takes the user and then the keyword, six values in all; for "All" only
			// the three keywords are bound. This test and the three conditional appends must
			// agree, or values bind to the wrong placeholders.
			if( !"All".equals(userID) ) {
				pstmt.setString( 1, userID );
				// _ and % are prefixed with a backslash so the keyword matches literally under
				// {escape '\'}; for example "A_B%" is sent as "A\_B\%".
				pstmt.setString( 2, keyword.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%") );
				pstmt.setString( 3, userID );
				pstmt.setString( 4, keyword.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%") );
				pstmt.setString( 5, userID );
				pstmt.setString( 6, keyword.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%") );
			}
			else {
				pstmt.setString( 1, keyword.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%") );
				pstmt.setString( 2, keyword.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%") );
				pstmt.setString( 3, keyword.replaceAll("_", "\\\\_").replaceAll("%", "\\\\%") );
			}
			
			rs = pstmt.executeQuery();
			
			DataTable dt = null;
			
			dt = ResultSetReader.read("SRCH_RLT",rs);
					   			
			ds.addTable(dt);
				
		} finally {			
			if( rs != null ) { rs.close(); }
			if( pstmt != null ) { pstmt.close(); }
			if( con != null ) { con.close(); }
		}
		
		return ds;		
		
	}


	public void Mngr_LockService(String role, DataSet ds) throws Exception 
	{
		Connection conn = null;
		
		try {
			InputParameterChecker.ChkInParameterTblNRow(ds,"SVC_LIST");
							
			conn = repositoryUtil.getConnection();
			// The DA, BR and SA lock updates share this connection and one commit. A failure in
			// any of them, or in the role check below, rolls back all three.
			conn.setAutoCommit(false);
			
			// Role is compared ignoring case. A null role throws inside try, so the connection is
			// still rolled back and closed.
			if(!role.equalsIgnoreCase("manager")) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);	
			}
					
			(new DAManager(userId)).DAMet_Lock(ds, conn);	
			(new BRManager(userId)).BRMet_Lock(ds, conn);	
			(new SAManager(userId)).SAMet_Lock(ds, conn);

			// commit
			conn.commit();
		} 
		catch (Exception ex)
		{
			if(conn != null)
				conn.rollback();

			throw ex;
		}
		finally {
			if (conn != null) {
				conn.close();
			}
		}
	}	
	
	public void Mngr_UnlockService(String role, DataSet ds) throws Exception 
	{
		Connection conn = null;
		
		try {
			InputParameterChecker.ChkInParameterTblNRow(ds,"SVC_LIST");
					
			conn = repositoryUtil.getConnection();
			// Same single-transaction scheme as Mngr_LockService: one connection, one commit,
			// rollback on any failure.
			conn.setAutoCommit(false);
			
			if(!role.equalsIgnoreCase("manager")) {
				throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);	
			}
					
			(new DAManager(userId)).DAMet_Unlock(ds, conn);	
			(new BRManager(userId)).BRMet_Unlock(ds, conn);	
			(new SAManager(userId)).SAMet_Unlock(ds, conn);

			// commit
			conn.commit();
		} 
		catch (Exception ex)
		{
			if(conn != null)
				conn.rollback();

			throw ex;
		}
		finally {
			if (conn != null) {
				conn.close();
			}
		}
	}

	/**
	 * <b>메소드 개요</b>:
	 * EventFlow와 연관된 모든 문서를 조회한다.
	 * @param dataSet, ex DataSet
	 * @return DataSet
	 * @throws Exception
	 */
	public DataSet EventFlow_SelAll_Report( DataSet dataSet ) throws Exception 
	{
		Connection conn = null;
		
		try {
			// Dirty reads are accepted for this report; the level is set before any query runs on
			// the connection.
			int isolationLevel = Connection.TRANSACTION_READ_UNCOMMITTED;
			
			conn = repositoryUtil.getConnection();
			conn.setTransactionIsolation(isolationLevel);
			
			DataSet ds = new DataSet();
			// Only the first EVTFLOW_SEL row is read. With FORM_TF "T", its SUV_ID is matched as a
			// substring of SUV_ID2; any other value lists all BR services instead.
			if("T".equals(dataSet.getTable("EVTFLOW_SEL").getRow(0).getString("FORM_TF"))) {

				EventFlow_SelAll_Report(conn,dataSet.getTable("EVTFLOW_SEL").getRow(0).getString("SUV_ID"), ds );
			}
			else {

				EventFlow_SelExceptForm_Report(conn,ds );
			}
			
			return ds;
		} 
		finally {
			if (conn != null) {
				conn.close();
			}
		}
	}
	
	public void EventFlow_SelAll_Report(Connection conn,String formId,DataSet ds) throws Exception 
	{
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try{
			StringBuilder query = new StringBuilder();
			DataTable dt = null;
		    DataTable t1dt = null;
		    DataTable t2dt = null;
	
			// 1. 선정한 폼에서 발생하는 이벤트 정보(근원이벤트)를 조회
			query.append("SELECT  FRM.SUV_ID,              ");
			query.append("        FRM.SUV_ID2,             ");
			query.append("        FRM.SUV_NAME,            ");
			query.append("        EVT.SUE_SEQ,             ");
			query.append("        EVT.SUE_NAME,            ");
			query.append("        EVT.SUE_DESC             ");
			query.append("FROM    SYS_UI_VIEW FRM,         ");
			query.append("        SYS_UI_EVT EVT           ");
			query.append("WHERE   FRM.SUV_ID = EVT.SUV_ID  ");
			// Substring match with the same escaping as the service search; an empty formId
			// matches every view.
			query.append("AND     FRM.SUV_ID2 LIKE '%' || ? || '%' {escape '\\'} ");
			query.append("ORDER BY FRM.SUV_ID, EVT.SUE_SEQ ");
			pstmt = conn.prepareStatement(query.toString());
			pstmt.clearParameters();
		    pstmt.setString(1,formId.replaceAll("_","\\\\_").replaceAll("%","\\\\%"));
			rs = pstmt.executeQuery();
			dt = ResultSetReader.read("SYS_EVENTFLOW", rs);
			ds.merge(dt);
			// Closed and nulled at once so finally does not close them again; the builder is
			// cleared for the next query.
			rs.close(); rs = null; pstmt.close(); pstmt = null; query.setLength(0);
	
			// 2. 선정한 폼에서 발생하는 이벤트 및 이벤트 매핑서비스 정보를 조회
			query.append("SELECT  FRM.SUV_ID,                                                 ");
			query.append("        FRM.SUV_NAME,                                               ");
			query.append("        EVT.SUE_SEQ,                                                ");
			query.append("        EVT.SUE_NAME,                                               ");
			query.append("        EVT.SUE_DESC,                                               ");
			query.append("        EVT.SUESM_SEQ,                                              ");
			query.append("        EVT.SVC_ID,                                                 ");
			// DATA maps to DA, BISN to BR, and every other value, including null, to SA;
			// addServiceRows expects these three codes.
			query.append("        (CASE WHEN SVC_TYPE = 'DATA' THEN 'DA' ELSE                 ");
			query.append("         CASE WHEN SVC_TYPE = 'BISN' THEN 'BR' ELSE 'SA' END        ");
			query.append("         END ) SVC_TYPE                                             ");
			query.append("FROM    SYS_UI_VIEW FRM,                                            ");
			query.append("        (SELECT SYS_UI_EVT.SUV_ID,                                  ");
			query.append("                SYS_UI_EVT.SUE_SEQ,                                 ");
			query.append("                SYS_UI_EVT.SUE_NAME,                                ");
			query.append("                SYS_UI_EVT.SUE_DESC,                                ");
			query.append("                SYS_UI_EVT_SVC_MAPP.SUESM_SEQ,                      ");
			query.append("                SYS_UI_EVT_SVC_MAPP.SVC_TYPE,                       ");
			query.append("                SYS_UI_EVT_SVC_MAPP.SVC_ID                          ");
			// The outer join keeps events with no mapped service; those rows carry a null SVC_ID
			// and are skipped in the loop below.
			query.append("         FROM SYS_UI_EVT LEFT OUTER JOIN SYS_UI_EVT_SVC_MAPP        ");
			query.append("         ON  SYS_UI_EVT.SUV_ID = SYS_UI_EVT_SVC_MAPP.SUV_ID         ");
			query.append("         AND  SYS_UI_EVT.SUE_SEQ = SYS_UI_EVT_SVC_MAPP.SUE_SEQ) EVT ");
			query.append("WHERE   FRM.SUV_ID = EVT.SUV_ID                                     ");
			query.append("AND     FRM.SUV_ID2 LIKE '%' || ? || '%'  {escape '\\'}             ");
			query.append("ORDER BY FRM.SUV_ID, EVT.SUE_SEQ, EVT.SUESM_SEQ                     ");
	
			pstmt = conn.prepareStatement(query.toString());
			pstmt.clearParameters();
		    pstmt.setString(1,formId.replaceAll("_","\\\\_").replaceAll("%","\\\\%"));
			rs = pstmt.executeQuery();
			// This result only drives the loop below; unlike step 1 it is not merged into ds.
			dt = ResultSetReader.read("SYS_EVENTFLOW2", rs);
			rs.close(); rs = null; pstmt.close(); pstmt = null;

	
			// 3. 선정한 폼에서 서비스의 기본정보를 조회
			t1dt = new DataTable("SYS_EVENTFLOW_SERVLEVEL1");
			t1dt.addColumn("PRE_SERV_ID");
			t1dt.addColumn("LAYER");
			t1dt.addColumn("COMP_ID");
			t1dt.addColumn("SERV_ID");
			t1dt.addColumn("SERV_DESC");
			t1dt.addColumn("SERV_SQL");
			t1dt.addColumn("SERV_NAME");
			t1dt.addColumn("COMP_ID2");
			t1dt.addColumn("SERV_ID2");
	
			// 4. 선정한 폼에서 호출하는 메소드의 기본정보를 조회
			t2dt = new DataTable("SYS_EVENTFLOW_SERVLEVEL2");
			t2dt.addColumn("PRE_SERV_ID");
			t2dt.addColumn("LAYER");
			t2dt.addColumn("COMP_ID");
			t2dt.addColumn("SERV_ID");
			t2dt.addColumn("SERV_DESC");
			t2dt.addColumn("SERV_SQL");
			t2dt.addColumn("SERV_NAME");
			t2dt.addColumn("COMP_ID2");
			t2dt.addColumn("SERV_ID2");
			

			DataTable tempDt = null;
			
			// 3-1,4-1 : 근원이벤트
			for(int i = 0 ; i < dt.getRowCount(); i++){

				if(dt.getRow(i).getString("SVC_ID") != null && dt.getRow(i).getString("SVC_ID").trim().length() > 0){
					
					// Links level-one rows back to their event, e.g. "F01:3" for view F01, event
					// 3. Level-two rows extend it with the calling service id, e.g. "F01:3:S10".
					String prefix = dt.getRow(i).getString("SUV_ID")+":"+dt.getRow(i).getString("SUE_SEQ");
					
					addServiceRows(conn, dt.getRow(i).getString("SVC_TYPE"), dt.getRow(i).getString("SVC_ID"), prefix, t1dt);
				
					// 선정한 이벤트(근원이벤트/이벤트 매핑서비스)에서 호출하는 메소드를 조회
					query.setLength(0);
					query.append("SELECT  SBC_MTHD,                                           ");
					query.append("        SBA_ID,                                             ");
					query.append("        (CASE WHEN SBC_TYPE = 'DATA' THEN 'DA' ELSE         ");
					query.append("         CASE WHEN SBC_TYPE = 'BISN' THEN 'BR' ELSE 'SA' END");
					query.append("        END) LAYER                                          ");
					query.append("FROM    SYS_BM_CMD                                          ");
					// SVC_ID is looked up as SBA_ID whatever the mapped SVC_TYPE. Only one level
					// of called methods is collected into t2dt.
					query.append("WHERE   SBA_ID = ?                                          "); 
					query.append("AND     SBC_TYPE IN ('DATA', 'BISN', 'OCOM')                ");
					pstmt = conn.prepareStatement(query.toString());
					pstmt.clearParameters();
					pstmt.setString(1,dt.getRow(i).getString("SVC_ID"));
					rs = pstmt.executeQuery();
					tempDt = ResultSetReader.read("TEMP", rs);
					rs.close(); rs = null; pstmt.close(); pstmt = null;

					// 선정한 폼에서 호출하는 메소드(BR,DA,SA)의 기본정보를 조회
					for(int j = 0 ; j < tempDt.getRowCount(); j++)
						addServiceRows(conn, tempDt.getRow(j).getString("LAYER"), tempDt.getRow(j).getString("SBC_MTHD"), prefix+":"+tempDt.getRow(j).getString("SBA_ID"), t2dt);
				}
			}
			
			ds.merge(t1dt);
			ds.merge(t2dt);
		}
		finally {
			if (rs != null) {
				rs.close(); 
			}
			if (pstmt != null) {
				pstmt.close();
			}
		}
		
	}
	
	/**
	 * Appends one row to dt per service found for servId in the given layer, tagged with prefix;
	 * an id with no match adds nothing. Any layer other than BR or DA is read from the SA tables,
	 * and a null layer throws NullPointerException.
	 */
	private void addServiceRows(Connection conn, String layer, String servId, String prefix, DataTable dt) throws Exception 
	{
		ResultSet rs = null;
		PreparedStatement pstmt = null;

		try{
			String sql = "";
			StringBuilder query = new StringBuilder(); 
			DataTable tempDt = null;

			if(layer.equals("BR"))
			{
				// BR Layer 서비스 기본정보를 조회
				query.append("SELECT  'BR' LAYER,         ");
				query.append("        A.SBO_ID COMP_ID,   ");
				query.append("        SBA_ID SERV_ID,     ");
				query.append("        SBA_DESC SERV_DESC, ");
				query.append("        SBA_NAME SERV_NAME, ");
				query.append("        SBO_ID2 COMP_ID2,   ");
				query.append("        SBA_ID2 SERV_ID2    ");
				query.append("FROM    SYS_BM_ACT A,       ");
				query.append("        SYS_BM_OBJ B        ");
				query.append("WHERE   A.SBO_ID = B.SBO_ID ");
				query.append("AND     SBA_ID = ?          ");
			}	
			else if(layer.equals("DA"))
			{
				// Data Access Layer 서비스의 SQL Statements 조회
				pstmt = conn.prepareStatement("SELECT SDC_RAW FROM SYS_DM_CMD WHERE SDA_ID = ? ORDER BY SDC_SEQ "); 
				pstmt.clearParameters();
				pstmt.setString(1,servId);
				rs = pstmt.executeQuery();
				tempDt = ResultSetReader.read("TEMP", rs);
				// Joins the raw SQL lines in SDC_SEQ order with CRLF, e.g. rows "SELECT 1" and
				// "FROM T" give "SELECT 1\r\nFROM T\r\n". For BR and SA, SERV_SQL stays an empty
				// string.
				for(int i = 0 ; i < tempDt.getRowCount(); i++)
					sql = sql + tempDt.getRow(i).getString("SDC_RAW")+"\r\n";
				// Closed and nulled before the next statement is assigned, so finally closes only
				// the one still open.
				rs.close(); rs = null; pstmt.close(); pstmt = null;
				
				
				// Data Access Layer 서비스 기본정보를 조회
				query.append("SELECT  'DA' LAYER,         ");
				query.append("        A.SDE_ID COMP_ID,   ");
				query.append("        SDA_ID SERV_ID,     ");
				query.append("        SDA_DESC SERV_DESC, ");
				query.append("        SDA_NAME SERV_NAME, ");
				query.append("        SDE_ID2 COMP_ID2,   ");
				query.append("        SDA_ID2 SERV_ID2    ");
				query.append("FROM    SYS_DM_ACT A,       ");
				query.append("        SYS_DM_ENT B        ");
				query.append("WHERE   A.SDE_ID = B.SDE_ID ");
				query.append("AND     SDA_ID = ?          ");
			}
			else		
			{
				// Common Service Layer 서비스 기본정보를 조회
				query.append("SELECT  'SA' LAYER,         ");
				query.append("        A.SOC_ID COMP_ID,   ");
				query.append("        SOA_ID SERV_ID,     ");
				query.append("        SOA_DESC SERV_DESC, ");
				query.append("        SOA_NAME SERV_NAME, ");
				query.append("        SOC_ID2 COMP_ID2,   ");
				query.append("        SOA_ID2 SERV_ID2    ");
				query.append("FROM    SYS_OM_ACT A,       ");
				query.append("        SYS_OM_CLS B        ");
				query.append("WHERE   A.SOC_ID = B.SOC_ID ");
				query.append("AND     SOA_ID = ?          "); 
			}
			pstmt = conn.prepareStatement(query.toString());
			pstmt.clearParameters();
			pstmt.setString(1,servId);
			rs = pstmt.executeQuery();
			tempDt = ResultSetReader.read("TEMP", rs);
			for(int i = 0 ; i < tempDt.getRowCount(); i++){
				DataRow dr = dt.addRow();
				dr.setString("PRE_SERV_ID", prefix);
				dr.setString("LAYER", tempDt.getRow(i).getString("LAYER"));
				dr.setString("COMP_ID", tempDt.getRow(i).getString("COMP_ID"));
				dr.setString("SERV_ID", tempDt.getRow(i).getString("SERV_ID"));
				dr.setString("SERV_DESC", tempDt.getRow(i).getString("SERV_DESC"));
				dr.setString("SERV_SQL", sql);
				dr.setString("SERV_NAME", tempDt.getRow(i).getString("SERV_NAME"));
				dr.setString("COMP_ID2", tempDt.getRow(i).getString("COMP_ID2"));
				dr.setString("SERV_ID2", tempDt.getRow(i).getString("SERV_ID2"));	
			}		
		}
		finally {
			if (rs != null) {
				rs.close(); 
			}
			if (pstmt != null) {
				pstmt.close();
			}
			rs = null; pstmt = null;
		}
	}
	
	public void EventFlow_SelExceptForm_Report(Connection conn,DataSet ds) throws Exception 
	{
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try{
			StringBuilder query = new StringBuilder();
			DataTable dt = null;
		    DataTable t1dt = null;
		    DataTable t2dt = null;
	
			// 0. 폼을 선정하지 않은 경우: BR 서비스 목록을 조회
			query.append("SELECT  SBA_ID,                               ");
			query.append("        SBA_ID2                               ");
			query.append("FROM    SYS_BM_ACT                            ");
			// No escape clause is given, so each _ in this pattern matches any single character.
			query.append("WHERE   NOT SBA_ID LIKE '%_MOD0123456789MOD_' ");
			query.append("ORDER BY SBO_ID, SBA_ID                       ");
			pstmt = conn.prepareStatement(query.toString());
			rs = pstmt.executeQuery();
			dt = ResultSetReader.read("SYS_EVENTFLOW", rs);
			// 이하 테이블 구문은 EventFlow_SelAll_Report 메소드와 동일함
			t1dt = new DataTable("SYS_EVENTFLOW_SERVLEVEL1");
			t1dt.addColumn("PRE_SERV_ID");
			t1dt.addColumn("LAYER");
			t1dt.addColumn("COMP_ID");
			t1dt.addColumn("SERV_ID");
			t1dt.addColumn("SERV_DESC");
			t1dt.addColumn("SERV_SQL");
			t1dt.addColumn("SERV_NAME");
			t1dt.addColumn("COMP_ID2");
			t1dt.addColumn("SERV_ID2");
	
			// 서비스에서 호출하는 메소드의 기본정보
			t2dt = new DataTable("SYS_EVENTFLOW_SERVLEVEL2");
			t2dt.addColumn("PRE_SERV_ID");
			t2dt.addColumn("LAYER");
			t2dt.addColumn("COMP_ID");
			t2dt.addColumn("SERV_ID");
			t2dt.addColumn("SERV_DESC");
			t2dt.addColumn("SERV_SQL");
			t2dt.addColumn("SERV_NAME");
			t2dt.addColumn("COMP_ID2");
			t2dt.addColumn("SERV_ID2");

			DataTable tempDt = null;
			
			for(int i = 0 ; i < dt.getRowCount(); i++) {
				// On the first pass this closes the statement opened before the loop, and on later
				// passes the command query of the previous pass. pstmt is reassigned below, so
				// without this the earlier statement stays open. The rows are already copied into
				// DataTables, so nothing is lost. On an empty list the loop never runs and finally
				// closes them.
				rs.close(); rs = null; pstmt.close(); pstmt = null;
				
				// Level-one rows on this path carry an empty prefix; level-two rows below carry
				// the calling SBA_ID.
				addServiceRows(conn, "BR", dt.getRow(i).getString("SBA_ID"), "", t1dt);
				
				
				StringBuilder sb_query = new StringBuilder();
				sb_query.append("SELECT  SBC_MTHD,                                           ");
				sb_query.append("        SBA_ID,                                             ");
				sb_query.append("        (CASE WHEN SBC_TYPE = 'DATA' THEN 'DA' ELSE         ");
				sb_query.append("         CASE WHEN SBC_TYPE = 'BISN' THEN 'BR' ELSE 'SA' END");
				sb_query.append("        END) LAYER                                          ");
				sb_query.append("FROM    SYS_BM_CMD                                          ");
				sb_query.append("WHERE   SBA_ID = ?                                          "); 
				sb_query.append("AND     SBC_TYPE IN ('DATA', 'BISN', 'OCOM')                ");
				pstmt = conn.prepareStatement(sb_query.toString());
				pstmt.clearParameters();
				pstmt.setString(1,dt.getRow(i).getString("SBA_ID"));
				rs = pstmt.executeQuery();
				tempDt = ResultSetReader.read("TEMP", rs);

				for(int j = 0 ; j < tempDt.getRowCount(); j++)
					addServiceRows(conn, tempDt.getRow(j).getString("LAYER"), tempDt.getRow(j).getString("SBC_MTHD"), dt.getRow(i).getString("SBA_ID"), t2dt);
			}
			
			ds.merge(t1dt);
			ds.merge(t2dt);
		}
		finally {
			if (rs != null) {
				rs.close(); 
			}
			if (pstmt != null) {
				pstmt.close();
			}
		}
	}

	
}
