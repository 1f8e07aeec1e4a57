/*
 * Loads repository definitions from relational tables into DataSet, DataTable or string-list
 * results: system policies, error descriptions, server connection settings, and the BISN, DATA and
 * OCOM objects, activities and their child rows. Every query method borrows its own connection
 * from the static RepositoryUtil installed through setRepositoryUtil, runs one or more prepared
 * statements on it, and closes the result set, statement and connection in a finally block. The
 * instance's target string picks which connection columns are read. When it is "SERVICE", the
 * queries read SDE_CONN or SS_SCON; any other value reads alternate columns under the same alias.
 * The type-dispatching public methods route "BISN", "DATA" and "OCOM" to private fill or ID2
 * lookups, and multi-step fills read a parent row first and use its keys to fetch child tables
 * into one DataSet.
 */
package running.component;

import common.ConfigurationManager;
import common.LogWriter;
import common.adapter.ResultSetReader;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import repository.RepositoryUtil;

import running.exception.RunningServerSysException;

/**
 * Besides the static repositoryUtil, an instance holds only target, which no method reassigns, so
 * one instance can serve any number of calls in turn.
 */
public class RPManager
{
	/**
	 * Shared by every RPManager instance; it must be set before any query method runs, because
	 * each query calls getConnection on it.
	 */
	private static RepositoryUtil repositoryUtil = null;
	/**
	 * Compared with "SERVICE" by calling equals on the literal, so a null target takes the
	 * non-SERVICE branch instead of throwing.
	 */
	private String                target         = null;
	
	public RPManager(String target)
	{
		this.target = target;
	}
	
	/**
	 * Replaces the connection source for all instances at once; connections already borrowed by
	 * running calls are unaffected, since each method fetches its connection at the start of its
	 * own try block.
	 */
	public static synchronized void setRepositoryUtil(RepositoryUtil repoUtil)
	{
		repositoryUtil = repoUtil;
	}
	
	/**
	 * SYS_POLICY 테이블의 데이터를 DB로부터 retrieve 하여 DataSet 형태로 반환
	 * 
	 * @return (DataSet) retrieve된 policy 데이터가 담긴 DataSet
	 * @throws Exception
	 */
	public DataSet GetAllPolicy() throws Exception
	{
		// The three JDBC handles start as null so the finally block closes only those that were
		// actually opened, in the order result set, statement, connection.
		Connection        con  = null;
		PreparedStatement pstm = null;
		ResultSet         rs   = null;
		DataSet           ds   = new DataSet();

		try
		{
			String sql = "SELECT SP_NAME, SP_DESC, SP_VAL FROM SYS_POLICY";
			
			// If setRepositoryUtil has never been called, this dereferences null and throws
			// NullPointerException before any handle exists, so the finally block then closes
			// nothing.
			con = repositoryUtil.getConnection();
			pstm = con.prepareStatement(sql);
			rs = pstm.executeQuery();
			// The name passed to toDataTable is the key later used with getTable, as the activity
			// methods below do with the names they merge.
			ds.merge((ResultSetReader.toDataTable("SYS_POLICY", rs)));
		}
		finally
		{
			if(rs != null ) rs.close();
			if(pstm != null ) pstm.close();
			// Each close is guarded, so a failure in prepareStatement still closes the connection.
			// An exception thrown by an earlier close here would skip the later closes.
			if(con != null ) con.close();
		}

		return ds;
	}
	
	/**
	 * 에러 설명에 대한 전체 정보를 retrieve
	 * 
	 * @return (DataSet) retrieve된 에러 설명에 대한 정보를 SYS_ERR 테이블에서 습득하여 dataset으로 반환
	 * @throws Exception
	 */
	public DataSet GetAllErrorDesc() throws Exception
	{
		Connection        con  = null;
		PreparedStatement pstm = null;
		ResultSet         rs   = null;
		// Same single-query pattern as GetAllPolicy, but over SYS_ERR with no WHERE clause, so
		// every error row comes back.
		DataSet           ds   = new DataSet();

		try
		{
			String sql = "Select SE_NUM, SE_DESC, SE_TYPE, SE_CODE From SYS_ERR";
			
			con = repositoryUtil.getConnection();
			pstm = con.prepareStatement(sql);
			rs = pstm.executeQuery();
			ds.merge((ResultSetReader.toDataTable("SYS_ERR", rs)));
		}
		finally
		{
			if(rs != null ) rs.close();
			if(pstm != null ) pstm.close();
			if(con != null ) con.close();
		}

		return ds;
	}
	
    /**
     * 특정 번호의 에러번호를 retrieve
     * 
     * @param errNo (int) 특정 번호의 에러에 대한 식별번호
     * @return (DataSet) retrieve된 에러 설명 정보가 담긴 DataSet
     * @throws Exception
     */
	public DataSet RetrieveErrorDescDS(int errNo) throws Exception
	{
		Connection        con  = null;
		PreparedStatement pstm = null;
		ResultSet         rs   = null;
		DataSet           ds   = new DataSet();

		try
		{
			// Selects the same four columns as GetAllErrorDesc, so one error and all errors share
			// one table layout under the name SYS_ERR.
			String sql = "Select SE_NUM, SE_DESC, SE_TYPE, SE_CODE From SYS_ERR WHERE SE_NUM = ?";
			
			con = repositoryUtil.getConnection();
			pstm = con.prepareStatement(sql);
			pstm.clearParameters();

			// errNo is bound as its decimal string, for example 42 becomes "42" and -1 becomes
			// "-1"; comparing that text with SE_NUM is left to the database.
			pstm.setString(1, String.valueOf(errNo)); 
			
			rs = pstm.executeQuery();
			ds.merge((ResultSetReader.toDataTable("SYS_ERR", rs)));
		}
		finally
		{
			if(rs != null ) rs.close();
			if(pstm != null ) pstm.close();
			if(con != null ) con.close();
		}

		return ds;
	}


	/**
	 * server에서 사용되고 있는 DataBase connection 전부를 retrieve
	 * 
	 * @return (DataSet) retrieve된 DataBase connection 정보들이 담겨진 데이터셋
	 * @throws Exception
	 */
	public DataSet GetAllDBConn() throws Exception
	{
		Connection        con  = null;
		PreparedStatement pstm = null;
		ResultSet         rs   = null;
		DataSet           ds   = new DataSet();

		try
		{
			// Selects the same columns as RetrieveDBConnDS, so the full list and the single-server
			// lookup both yield a SYS_SERV table of identical shape.
			String sql = "SELECT SS_NAME, SS_SIP, SS_DIP, SS_SCON FROM SYS_SERV";
			
			con = repositoryUtil.getConnection();
			pstm = con.prepareStatement(sql);
			rs = pstm.executeQuery();
			ds.merge((ResultSetReader.toDataTable("SYS_SERV", rs)));
		}
		finally
		{
			if(rs != null ) rs.close();
			if(pstm != null ) pstm.close();
			if(con != null ) con.close();
		}

		return ds;
	}
	
	/**
     * 특정 server name을 DataBase connection을 retrieve
     * 
     * @param ssName (String) DataBase connection을 찾고자 하는 Server name
     * @return (DataSet) retrieve된 DataBase connection 데이터가 담긴 DataSet
     * @throws Exception
     */
	public DataSet RetrieveDBConnDS(String ssName) throws Exception
	{
		Connection        con  = null;
		PreparedStatement pstm = null;
		ResultSet         rs   = null;
		DataSet           ds   = new DataSet();

		try
		{
			String sql = "SELECT SS_NAME, SS_SIP, SS_DIP, SS_SCON FROM SYS_SERV WHERE SS_NAME = ?";
			
			con = repositoryUtil.getConnection();
			
			pstm = con.prepareStatement(sql);
			pstm.clearParameters();
			
			// The server name is bound as a parameter rather than concatenated into the SQL text,
			// so its content is compared only as a value.
			pstm.setString(1, ssName);
			
			rs = pstm.executeQuery();
			ds.merge((ResultSetReader.toDataTable("SYS_SERV", rs)));
		}
		finally
		{
			if(rs != null ) rs.close();
			if(pstm != null ) pstm.close();
			if(con != null ) con.close();
		}

		return ds;
	}

	/**
     * 특정 server name에 속한 OCOM class 정보를 retrieve
     * 
     * @param ssName (String) class 정보를 얻고자 하는 Server name
     * @return (DataSet) retrieve된 class 데이터가 담긴 DataSet
     * @throws Exception
     */
	public DataSet RetrieveLSConnDS(String ssName) throws Exception
	{
		Connection        con  = null;
		PreparedStatement pstm = null;
		// Unlike its neighbours, this method creates and returns the DataSet inside the try; the
		// finally block still runs after the return value is fixed, closing all three handles
		// before the caller receives it.
		ResultSet         rs   = null;
		
		try
		{
			String sql = "SELECT SOC_ID, SOC_TYPE, SS_NAME FROM SYS_OM_CLS WHERE SS_NAME = ?";
			
			con = repositoryUtil.getConnection();
			pstm = con.prepareStatement(sql);
			pstm.clearParameters();

			pstm.setString(1, ssName); 

			rs = pstm.executeQuery();
			DataSet ds = new DataSet();
			ds.merge((ResultSetReader.toDataTable("SYS_OM_CLS", rs)));
			return ds;
		}
		finally
		{
			if(rs != null ) rs.close();
			if(pstm != null ) pstm.close();
			if(con != null ) con.close();
		}
	}
	
	/**
     * DataService에서 사용되는 component 전체에 대한 데이터를 SDE테이블로부터 retrieve하여 DataSet 형태로 반환
     * 
     * @return (DataSet) retrieve된 DataService component 정보가 담긴 DataSet
     * @throws Exception
     */
	public DataSet GetAllEntity() throws Exception
	{
		Connection        con  = null;
		PreparedStatement pstm = null;
		ResultSet         rs   = null;
		DataSet           ds   = new DataSet();

		try
		{
			String sql = null;
			
			// With target "SERVICE" the entity's SDE_CONN is read; otherwise SDE_CON2 is read and
			// aliased to SDE_CONN, so callers always find the connection under the same column
			// name.
			if("SERVICE".equals(target))
				sql = "SELECT SDE_ID, SDE_CONN, SDE_TYPE FROM SYS_DM_ENT";
			else
				sql = "SELECT SDE_ID, SDE_CON2 AS SDE_CONN, SDE_TYPE FROM SYS_DM_ENT";
			
			con = repositoryUtil.getConnection();
			pstm = con.prepareStatement(sql);
			rs = pstm.executeQuery();
			ds.merge((ResultSetReader.toDataTable("SYS_DM_ENT", rs)));
		}
		finally
		{
			if(rs != null ) rs.close();
			if(pstm != null ) pstm.close();
			if(con != null ) con.close();
		}

		return ds;
	}
	
	/**
	 * 특정 SS_NAME에 속한 DataService component 데이터를 retrieve
	 */
	public DataSet GetEntityBySS_NAME(String ssName) throws Exception
	{
		Connection        con  = null;
		PreparedStatement pstm = null;
		ResultSet         rs   = null;
		DataSet           ds   = new DataSet();

		try
		{
			String sql = null;
			
			// Same target switch as GetAllEntity, narrowed to entities whose SS_NAME equals the
			// argument.
			if("SERVICE".equals(target))
				sql = "SELECT SDE_ID, SDE_CONN, SDE_TYPE FROM SYS_DM_ENT WHERE SS_NAME = ?";
			else
				sql = "SELECT SDE_ID, SDE_CON2 AS SDE_CONN, SDE_TYPE FROM SYS_DM_ENT WHERE SS_NAME = ?";
			
			con = repositoryUtil.getConnection();
			pstm = con.prepareStatement(sql);

			pstm.setString(1, ssName); 
			
			rs = pstm.executeQuery();
			ds.merge((ResultSetReader.toDataTable("SYS_DM_ENT", rs)));
		}
		finally
		{
			if(rs != null ) rs.close();
			if(pstm != null ) pstm.close();
			if(con != null ) con.close();
		}

		return ds;
	}
	
	/**
	 * 특정 SDE_ID를 가지는 DataService component의 데이터를 retrieve하여 DataSet으로 반환
	 * 
     * @param sdeID (String) DataService componet의 SDE_ID키 값
     * @return (DataSet) retrieve된 특정 SDE_ID를 가지는 DataService component의 데이터
     * @throws Exception
	 */
	public DataSet GetEntity(String sdeID) throws Exception
	{
		Connection         con      = null;
		
		PreparedStatement  pstm     = null;
		ResultSet          rs       = null;
		DataSet            ds       = null;
		
		try
		{

			String sql = null;
			
			// Same target switch again, narrowed to one SDE_ID; zero or one row is expected when
			// SDE_ID is the key.
			if("SERVICE".equals(target))
				sql = "SELECT SDE_ID, SDE_CONN, SDE_TYPE FROM SYS_DM_ENT WHERE SDE_ID = ?";
			else
				sql = "SELECT SDE_ID, SDE_CON2 AS SDE_CONN, SDE_TYPE FROM SYS_DM_ENT WHERE SDE_ID = ?";
			
			// The DataSet is created inside the try, but any failure before this point propagates
			// as an exception, so a normal return never hands back the initial null.
			ds = new DataSet();
			con = repositoryUtil.getConnection();
			pstm = con.prepareStatement(sql);
			
			pstm.setString(1, sdeID);
			rs = pstm.executeQuery();

			ds.merge(ResultSetReader.toDataTable("SYS_DM_ENT", rs));
		}
		finally
		{
			if(rs != null ) rs.close();
			if(pstm != null ) pstm.close();
			if(con != null ) con.close();
		}
		
	    return ds;
	}
	
	/**
	 * 특정 SS_NAME를 가지는 server 데이터를 retrieve
	 * 
	 * @param ssName (String) retrieve의 키 값
	 * @return (DataSet) 특정 SS_NAME을 가지는 server 데이터
	 * @throws Exception
	 */
	public DataSet GetSysServer(String ssName) throws Exception
	{
		Connection         con  = null;
		PreparedStatement  pstm = null;
		ResultSet          rs   = null;
		DataSet            ds   = new DataSet();

		try
		{
			String sql = null;

			// The target selects SS_SCON or SS_DCON, both returned as SS_CONN. For example, with
			// target "SERVICE" a row's SS_CONN holds SS_SCON.
			if("SERVICE".equals(target))
				sql = "SELECT SS_NAME, SS_SCON AS SS_CONN, SS_DTYPE FROM SYS_SERV Where SS_NAME = ?";
			else
				sql = "SELECT SS_NAME, SS_DCON AS SS_CONN, SS_DTYPE FROM SYS_SERV Where SS_NAME = ?";
			
			con = repositoryUtil.getConnection();
			pstm = con.prepareStatement(sql);
			
			pstm.setString(1, ssName);
			rs = pstm.executeQuery();
			ds.merge((ResultSetReader.toDataTable("SYS_SERV", rs)));
		}
		finally
		{
			if(rs != null ) rs.close();
			if(pstm != null ) pstm.close();
			if(con != null ) con.close();
		}
		return ds;
	}
	
	/**
	 * 특정 ID의 activity를 retrieve하여 DataSet 형태로 반환
	 * 
	 * @param type (String) 타입 값 (BISN, DATA, OCOM)
	 * @param svcID (String) 찾고자 하는 activity의 ID
	 * @return (DataSet) retrieve된 특정 activity의 정보가 담겨져 있는 DataSet
	 * @throws Exception
	 */
	public DataSet RetrieveActivityDS(String type, String svcID) throws Exception
	{
        Connection         con  = null;
        PreparedStatement  pstm = null;
        ResultSet          rs   = null;
        // An unrecognised type matches no case and returns this empty DataSet. A null type makes
        // the String switch throw NullPointerException, which this method does not catch.
        DataSet            ds   = new DataSet();
	    
        try
        {
           	String sql = null;
           	
           	switch(type)
    		{
    		    case "BISN":
    		    {
    				// The non-SERVICE query adds SBA_INDX. Both variants include SBA_LOCK and
    				// apply no SBA_STAT filter, unlike fillBisnByService.
    				if("SERVICE".equals(target))
    					sql = "Select a.SBA_ID, SBA_ID2, SBA_RQST, SBA_RSLT, SBO_ID, SBA_DEBUG, SBA_RAW, SBA_LANG " +
    						  ", SBA_DATA, SBA_STAT, SU_ID, SBA_ASSY, SBA_FLAG, SBA_STMP, SBA_SVC, SBA_LOCK From SYS_BM_ACT a " + 
    						  "INNER JOIN SYS_BM_ACT_EXT b ON b.SBA_ID = a.SBA_ID WHERE a.SBA_ID = ?";
    				else
    					sql = "Select a.SBA_ID, SBA_ID2, SBA_RQST, SBA_RSLT, SBO_ID, SBA_DEBUG, SBA_RAW, SBA_LANG" +
    						  ", SBA_DATA, SBA_STAT, SU_ID, SBA_INDX, SBA_ASSY, SBA_FLAG, SBA_STMP, SBA_SVC, SBA_LOCK From SYS_BM_ACT a " + 
    						  "INNER JOIN SYS_BM_ACT_EXT b ON b.SBA_ID = a.SBA_ID WHERE a.SBA_ID = ?";
					
    				// The connection is opened inside each case, so an unknown type never borrows
    				// one.
    				con = repositoryUtil.getConnection();
	           		pstm = con.prepareStatement(sql);
	           		pstm.setString(1, svcID);
	           		rs = pstm.executeQuery();
	           		ds.merge(ResultSetReader.toDataTable("SYS_BM_ACT", rs));
	           		// Each result set and statement is closed before its variable is reused.
	           		// Otherwise the earlier handles would lose their only reference and the
	           		// finally block could no longer close them.
	           		rs.close();
	           		pstm.close();
	           		
	           		// The next-link rows and then the command rows for the same activity are read
	           		// on the same connection, each merged under its own table name.
	           		pstm = con.prepareStatement("Select SBA_ID, SBC_NUM, SBN_NUM, SBN_CMIN, SBN_CMAX, SBN_CVAL, SBN_IDNX, SE_NUM From SYS_BM_NXT WHERE SBA_ID = ?");		        			
           			pstm.setString(1, svcID);
           			rs = pstm.executeQuery();
           			ds.merge(ResultSetReader.toDataTable("SYS_BM_NXT", rs));
           			rs.close();
           			pstm.close();
           			
           			pstm = con.prepareStatement("Select SBA_ID, SBC_NUM, SBC_MTHD, SBC_RQST, SBC_RSLT, SBC_PRE, SBC_POST, SBC_TYPE, SBC_PREP, SBC_POSTP, SBC_PROP From SYS_BM_CMD WHERE SBA_ID = ?");
           			pstm.setString(1, svcID);
           			rs = pstm.executeQuery();
           			// The last cursor of this case is left open deliberately; the finally block
           			// closes it along with its statement and the connection.
           			ds.merge(ResultSetReader.toDataTable("SYS_BM_CMD", rs));
    					
    				break;
    		    }		
    		    case "OCOM":
    		    {	
	        		sql = "Select SOA_ID, SOA_ID2, SOA_DATA, SOA_RQST, SOA_RSLT, SOA_DEBUG, SOC_ID, SOA_STAT, SU_ID," + 
	           		" SOA_FLAG, SOA_STMP, SOA_SVC From SYS_OM_ACT WHERE SOA_ID = ?";

	        		con = repositoryUtil.getConnection();
	           		pstm = con.prepareStatement(sql);
	           		pstm.setString(1, svcID);
	           		rs = pstm.executeQuery();
	           		ds.merge(ResultSetReader.toDataTable("SYS_OM_ACT", rs));
	           		
	           		rs.close();
	           		pstm.close();
	           		
	           		// The class key comes from the first activity row with no row-count check.
	           		// This path therefore expects the activity lookup to have found a row, unlike
	           		// fillOcomByService, which checks first.
	           		String SOC_ID = ds.getTable("SYS_OM_ACT").getRow(0).getString("SOC_ID");
	           		
	           		pstm = con.prepareStatement("Select SOC_ID, SOC_ID2, SOC_PATH, SOC_TYPE, SS_NAME From SYS_OM_CLS Where SOC_ID = ?");
	        		pstm.setString(1, SOC_ID);
	        		rs = pstm.executeQuery();
	        		// Only the class referenced by the activity is fetched, and it is merged into
	        		// the same DataSet as SYS_OM_CLS next to SYS_OM_ACT.
	        		ds.merge(ResultSetReader.toDataTable("SYS_OM_CLS", rs) );
	        		
    				break;
    				}
		   		case "DATA":
		   		{
		   				
	            	// The literal '' SDA_CMT creates an empty column in each activity row, so the
	            	// setString further down has a column to fill once the entity is known.
	            	sql = "Select a.SDA_ID, SDA_ID2, SDA_DATA, SDA_DEBUG, SDE_ID, SDA_STAT, SU_ID" +
	            					 ", SDA_FLAG, SDA_STMP, SDA_SVC, '' SDA_CMT, SDA_PROP, SDA_LOCK From SYS_DM_ACT a " + 
	            					 "INNER JOIN SYS_DM_ACT_EXT b ON b.SDA_ID = a.SDA_ID WHERE a.SDA_ID = ?";
		            
	            	con = repositoryUtil.getConnection();
	           		pstm = con.prepareStatement(sql);
	           		pstm.setString(1, svcID);
	           		rs = pstm.executeQuery();
	           		ds.merge(ResultSetReader.toDataTable("SYS_DM_ACT", rs));
	           		
	           		rs.close();
	           		pstm.close();
	           		
	           		// Ordering by SDA_ID and then SDC_SEQ returns the commands in sequence order.
	           		// For one SDA_ID, steps with SDC_SEQ 1, 2, 3 come back in that order whatever
	           		// order they were stored in.
	           		pstm = con.prepareStatement("Select SDA_ID, SDC_STEP, SDC_SEQ, SDC_RAW, SDC_PARA, SDC_KEY, SDC_TYPE, SDC_OPTN From SYS_DM_CMD Where SDA_ID = ? order by SDA_ID, SDC_SEQ");
	           		pstm.setString(1, svcID);
	        		rs = pstm.executeQuery();
	        		ds.merge(ResultSetReader.toDataTable("SYS_DM_CMD", rs));
	        		
	        		rs.close();
	        		pstm.close();
	        		
	        		// The entity key is taken from the first activity row, so this case also
	        		// expects the activity lookup to have matched.
	        		String SDE_ID = ds.getTable("SYS_DM_ACT").getRow(0).getString("SDE_ID");
	        		
	        		// Any target other than SERVICE, including null, selects SDE_CON2 on the
	        		// DATA path.
	        		if("SERVICE".equals(target))
	        		    sql  = "Select SDE_ID, SDE_ID2, SDE_CONN, SDE_TYPE From SYS_DM_ENT Where SDE_ID = ?";
	        		else
	        			sql  = "Select SDE_ID, SDE_ID2, SDE_CON2 AS SDE_CONN, SDE_TYPE From SYS_DM_ENT Where SDE_ID = ?";
	        			
	        		pstm = con.prepareStatement(sql);	           
	        		pstm.setString(1, SDE_ID);
	        		rs = pstm.executeQuery();
	        		ds.merge(ResultSetReader.toDataTable("SYS_DM_ENT", rs));
	        		
	        		String cmt = "/* [BizActor].[" + ds.getTable("SYS_DM_ENT").getRow(0).getString("SDE_ID2") + "]." +
	    			             "[" + ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID2") + "] */";	        		
	        		// This writes into the activity row held by the returned DataSet, filling the
	        		// placeholder column created by the query.
	        		ds.getTable("SYS_DM_ACT").getRow(0).setString("SDA_CMT", cmt); 
	           			
	        		break;
	        		}
    		}
        }
		finally
		{
			if(rs != null ) rs.close();
			if(pstm != null ) pstm.close();
			if(con != null ) con.close();
		}
		
        return ds;
	}
	   
	/**
	 * BISN, DATA, OCOM 객체 목록을 retrieve하여 DataSet 형태로 반환
	 * 
	 * @return (DataSet) retrieve된 객체 목록 데이터
	 * @throws Exception
	 */
	public DataSet GetObjList() throws Exception
	{
		Connection        con  = null;
		PreparedStatement pstm = null;
		ResultSet         rs   = null;
		// All three queries alias their columns to OBJ, OBJ2 and TYPE and are read under the same
		// table name OBJLIST. The literal TYPE column tells which source each row came from.
		DataSet           ds   = new DataSet();

		try
		{
			
			String sql = "SELECT SBO_ID AS OBJ, SBO_ID2 AS OBJ2, 'BISN' AS TYPE FROM SYS_BM_OBJ";
			
			con = repositoryUtil.getConnection();
			pstm = con.prepareStatement(sql);
			rs = pstm.executeQuery();
			ds.merge((ResultSetReader.toDataTable("OBJLIST", rs)));
			
			rs.close();
			pstm.close();

			// Data entities are listed with TYPE 'DATA'. An entity with SDE_ID "X" produces OBJ
			// "X" and TYPE "DATA".
			pstm = con.prepareStatement("SELECT SDE_ID AS OBJ, SDE_ID2 AS OBJ2, 'DATA' AS TYPE FROM SYS_DM_ENT");
			rs = pstm.executeQuery();
			ds.merge((ResultSetReader.toDataTable("OBJLIST", rs)));
			
			rs.close();
			pstm.close();

			
			// OCOM classes are listed last with TYPE 'OCOM'. No filter is applied to any of the
			// three sources, so inactive objects are listed as well.
			pstm = con.prepareStatement("SELECT SOC_ID AS OBJ, SOC_ID2 AS OBJ2, 'OCOM' AS TYPE FROM SYS_OM_CLS");
			rs = pstm.executeQuery();
			ds.merge((ResultSetReader.toDataTable("OBJLIST", rs)));
			
			rs.close();
			pstm.close();
		}
		finally
		{
			if(rs != null ) rs.close();
			if(pstm != null ) pstm.close();
			if(con != null ) con.close();
		}

		return ds;
	}
	
	/**
	 * OCOM 객체 데이터들을 DataSet형태 retrieve
	 * 
	 * @return (DataSet) OCOM 객체의 데이터들이 담겨져 있는 DataSet
	 * @throws Exception
	 */
    public DataSet GetAllClass()  throws Exception
    {
        Connection         con     = null;
        PreparedStatement  pstm    = null;
        ResultSet          rs      = null;
        DataSet            ds      = new DataSet();
        try
        {
        	// Reads every class with path and server name, regardless of server, while
        	// RetrieveLSConnDS reads fewer columns and only for one SS_NAME.
        	String sql = "SELECT SOC_ID, SOC_ID2, SOC_PATH, SOC_TYPE, SS_NAME FROM SYS_OM_CLS";
        	
        	con = repositoryUtil.getConnection();
        	pstm = con.prepareStatement(sql);
        	rs = pstm.executeQuery();
        	ds.merge(ResultSetReader.toDataTable("SYS_OM_CLS", rs));
        	
        	rs.close();
        	pstm.close();
        }
        finally
        {
            if ( rs != null )  rs.close();
            if ( pstm != null ) pstm.close();
            if ( con != null )    con.close();
        }
        return ds;
    }
    
    /**
	 * 특정 object에 속한 activity들을 retrieve하는 함수
	 * 
	 * @param type (String) 타입 값 (BISN, DATA, OCOM)
	 * @param objID (String) 자식 데이터들을 읽고자 하는 부모 데이터의 식별 키 값
	 * @return (DataSet) 특정 부모의 자식 데이터들이 담겨져 있는 DataSet
	 * @throws Exception
	 */
	public DataSet RetrieveActivityInObj(String type, String objID, String objID2, boolean includeAll) throws Exception
	{
		// An unrecognised type leaves retDs null, so this returns null rather than the empty
		// DataSet that RetrieveActivityDS returns.
		DataSet retDs = null;
		try
        {
           	switch(type)
    		{
    		    case "BISN":
    		    {
    		    	retDs = fillBisnByObj(objID, objID2, includeAll);
    		    	break;
    		    }
    		    case "DATA":
    		    {
	        		retDs = fillDataByObj(objID, objID2, includeAll);
    		    	break;
    		    }
    		    case "OCOM":
    		    {
    		    	retDs = fillOcomByObj(objID, objID2, includeAll);
    		    	break;
    		    }
    		}
        }
		catch(Exception e)
        {
			// Every failure, including the NullPointerException from switching on a null type, is
			// logged with objID2 and rethrown wrapped. Exceptions the fill methods already raised
			// as RunningServerSysException are wrapped a second time.
			LogWriter.WriteRLog("RPManager", "Reading service is failed! [" + objID2 + "]", LogWriter.MSG_TYPE.ERROR, e);
			throw new RunningServerSysException(e);
        }
		
        return retDs;
	}
	
	/**
	 * 특정 service ID의 activity를 retrieve하는 함수
	 * 
	 * @param type (String) 타입 값 (BISN, DATA, OCOM)
	 * @param svcID (String) 읽고자 하는 activity의 식별 키 값
	 * @return (DataSet) retrieve한 activity 정보가 담긴 DataSet
	 * @throws Exception
	 */
	public DataSet RetriveActivityInService(String type, String svcID, boolean includeAll) throws Exception
	{
		// Dispatches by type to the service-level fills, which read one activity by its key. An
		// unknown type returns null.
		DataSet retDs = null;
		
		try
        {
           	switch(type)
    		{
    		    case "BISN":
    		    {
    		    	retDs = fillBisnByService(svcID, includeAll);
    		    	break;
    		    }
    		    case "DATA":
    		    {
	        		retDs = fillDataByService(svcID, includeAll);
    		    	break;
    		    }
    		    case "OCOM":
    		    {
    		    	retDs = fillOcomByService(svcID, includeAll);
    		    	break;
    		    }
    		}
        }
		catch(Exception e)
        {
			// Logging happens here rather than in the private fills, so one log entry is written
			// per failed call, carrying the service ID that was requested.
			LogWriter.WriteRLog("RPManager", "Reading service in service is failed! [" + svcID + "]", LogWriter.MSG_TYPE.ERROR, e);
			throw new RunningServerSysException(e);
        }
        
		return retDs;
	}
	
	/**
	 * object아래 속한 모든 activity의 데이터들을 retrieve
	 * 
	 * @param objID (String) 자식 데이터들을 읽고자 하는 부모 데이터의 식별 키 값
	 * @param objName2 (String) 자식데이터들을 읽고자 하는 부모 데이터의 식별 키2 값
	 * @return (DataSet) retrieve된 부모 데이터 하의 자식 데이터들이 담겨졌 는 DataSet
	 * @throws Exception
	 */
	private DataSet fillBisnByObj(String objID, String objName2, boolean includeAll) throws Exception
	{
		// Reads every activity of one object, then runs two child queries per activity on the same
		// connection. For an object with 3 activities that is 1 + 2 × 3 = 7 statements; with none
		// it is just the first.
		Connection         con  = null;
		PreparedStatement  pstm = null;
		ResultSet          rs   = null;
		DataSet            ds   = new DataSet();

		try
		{
			//BR Activity
			String sql = null;
			
			// As in RetrieveActivityDS, only the non-SERVICE query includes SBA_INDX. Unlike it,
			// these queries have no SBA_LOCK column and select by the owning SBO_ID.
			if("SERVICE".equals(target))
				sql = "Select a.SBA_ID, SBA_ID2, SBA_RQST, SBA_RSLT, SBO_ID, SBA_DEBUG, SBA_RAW, SBA_LANG" +
					  ", SBA_DATA, SBA_STAT, SU_ID, SBA_ASSY, SBA_FLAG, SBA_STMP, SBA_SVC From SYS_BM_ACT a " + 
					  "INNER JOIN SYS_BM_ACT_EXT b ON b.SBA_ID = a.SBA_ID WHERE SBO_ID = ?";
			else
				sql = "Select a.SBA_ID, SBA_ID2, SBA_RQST, SBA_RSLT, SBO_ID, SBA_DEBUG, SBA_RAW, SBA_LANG" +
					  ", SBA_DATA, SBA_STAT, SU_ID, SBA_INDX, SBA_ASSY, SBA_FLAG, SBA_STMP, SBA_SVC From SYS_BM_ACT a " + 
					  "INNER JOIN SYS_BM_ACT_EXT b ON b.SBA_ID = a.SBA_ID WHERE SBO_ID = ?";

		    // When includeAll is false, only activities with SBA_STAT 'A' are read. Next links and
		    // commands are then fetched only for those, because the loop walks this result.
		    if(includeAll == false)
		    {
				sql = sql + " AND SBA_STAT='A'";
		    }
			
			con = repositoryUtil.getConnection();
			
			pstm = con.prepareStatement(sql);
			
			pstm.setString(1, objID);

            // The inner try turns a failed query into an exception naming the table and the
            // object. The message shows objName2 although the query was bound with objID.
            try
            {
                    rs = pstm.executeQuery();
			        ds.merge(ResultSetReader.toDataTable("SYS_BM_ACT",rs));
            }
            catch (Exception e)
            {
                throw new RunningServerSysException("Failed to fill SYS_BM_ACT"+ConfigurationManager.newline+"objID : ["+objName2+"]", e);
             }
            
			rs.close();
			pstm.close();

			// With zero matching activities the loop does not run, and the DataSet holds only the
			// empty SYS_BM_ACT table.
			for(DataRow row : ds.getTable("SYS_BM_ACT").getRowArray())
			{
				String actID = row.getString("SBA_ID");
				
				// A new statement is prepared for each row; its results are merged into the same
				// DataSet under SYS_BM_NXT on every iteration.
				pstm = con.prepareStatement("Select SBA_ID, SBC_NUM, SBN_NUM, SBN_CMIN, SBN_CMAX, SBN_CVAL, SBN_IDNX, SE_NUM From SYS_BM_NXT WHERE SBA_ID = ?");		        			
				pstm.clearParameters();
				pstm.setString(1, actID);
				
				try
                {
	       			rs = pstm.executeQuery();
	       			ds.merge(ResultSetReader.toDataTable("SYS_BM_NXT", rs));
                }
                catch (Exception e)
                {
                	// The activity's ID2 is read only in the failure path, to name the activity in
                	// the error message.
                	String actID2 = row.getString("SBA_ID2");
                    throw new RunningServerSysException("Failed to fill SYS_BM_NXT"+ConfigurationManager.newline+"actID : ["+actID2+"]", e);
                }
       			rs.close();
       			pstm.close();
       			
       			// The command rows for the activity are fetched after its next links, and the
       			// statement is closed at the end of each iteration before the next one is
       			// prepared.
       			pstm = con.prepareStatement("Select SBA_ID, SBC_NUM, SBC_MTHD, SBC_RQST, SBC_RSLT, SBC_PRE, SBC_POST, SBC_TYPE, SBC_PREP, SBC_POSTP, SBC_PROP From SYS_BM_CMD WHERE SBA_ID = ?");
       			pstm.clearParameters();
       			pstm.setString(1, actID);
       			try
                {
	       			rs = pstm.executeQuery();
	       			ds.merge(ResultSetReader.toDataTable("SYS_BM_CMD", rs));
                }
                catch (Exception e)
                {
                	String actID2 = row.getString("SBA_ID2");
                    throw new RunningServerSysException("Failed to fill SYS_BM_CMD"+ConfigurationManager.newline+"actID : ["+actID2+"]", e);
                }
       			rs.close();
       			pstm.close();			
			}
		}
		finally
		{
			if(rs != null ) rs.close();
			if(pstm != null ) pstm.close();
			if(con != null ) con.close();
		}

		return ds;
	}
	
	/**
	 * object아래 속한 모든 OCOM사양 정보들을 추출해 내는 함수
	 * 
	 * @param objID (String) 자식 데이터들을 읽고자 하는 부모 데이터의 식별 키 값
	 * @param objName (String) 자식데이터들을 읽고자 하는 부모 데이터의 식별 키2 값
	 * @return (DataSet) retrieve된 부모 데이터 하의 자식 데이터들이 담겨졌 는 DataSet
	 * @throws Exception
	 */
	private DataSet fillOcomByObj(String objID, String objName, boolean includeAll) throws Exception
	{
		
		// Reads the class row for the object first, then its activities joined back to the class,
		// so each activity row also carries the class's SOC_ID2.
		Connection         con  = null;
		PreparedStatement  pstm = null;
		ResultSet          rs   = null;
		DataSet            ds   = new DataSet();
		
		try
		{	
			String sql = "Select SOC_ID, SOC_ID2, SOC_PATH, SOC_TYPE, SS_NAME From SYS_OM_CLS Where SOC_ID = ?";
			
			con = repositoryUtil.getConnection();
			pstm = con.prepareStatement(sql);
			
			pstm.setString(1, objID);
			
			try
            {
    			rs = pstm.executeQuery();
    			ds.merge(ResultSetReader.toDataTable("SYS_OM_CLS", rs));
            }
            catch (Exception e)
            {
                throw new RunningServerSysException("Failed to fill SYS_CM_CLS"+ConfigurationManager.newline+"objID : ["+objName+"]", e);
            }
			
			rs.close();
			pstm.close();
			
			// The WHERE clause is an inner join. An activity whose SOC_ID has no class row is not
			// returned. SOC_ID and SU_ID are qualified with A. so those values come from the
			// activity table.
			sql = "Select SOA_ID, SOA_ID2, SOA_DATA, SOA_RQST, SOA_RSLT, SOA_DEBUG, A.SOC_ID, B.SOC_ID2, SOA_STAT, A.SU_ID, SOA_FLAG, SOA_STMP, SOA_SVC From SYS_OM_ACT A, SYS_OM_CLS B WHERE B.SOC_ID = A.SOC_ID AND A.SOC_ID = ?";
			// Appending the status filter after the join condition leaves one bound parameter, so
			// index 1 still receives objID.
			if(includeAll == false)
	        {
				sql = sql + " AND SOA_STAT='A'";
	        }
			
			pstm = con.prepareStatement(sql);
			pstm.clearParameters();
			pstm.setString(1, objID);
			
			try
            {
    			rs = pstm.executeQuery();
    			ds.merge(ResultSetReader.toDataTable("SYS_OM_ACT", rs));
            }
            catch (Exception e)
            {
                throw new RunningServerSysException("Failed to fill SYS_OM_ACT"+ConfigurationManager.newline+"objID : ["+objName+"]", e);
            }
			rs.close();
			pstm.close();
		}
		
		finally
		{
			if(rs != null ) rs.close();
			if(pstm != null ) pstm.close();
			if(con != null ) con.close();
		}

		return ds;
	}
	
	/**
	 * object아래 속한 모든 dataservice의 activity의 데이터들을 retrieve
	 * 
	 * @param objID (String) 자식 데이터들을 읽고자 하는 부모 데이터의 식별 키 값
	 * @param objName2 (String) 자식데이터들을 읽고자 하는 부모 데이터의 식별 키2 값
	 * @return (DataSet) retrieve된 부모 데이터 하의 자식 데이터들이 담겨졌 는 DataSet
	 * @throws Exception
	 */
	private DataSet fillDataByObj(String objID, String objName2, boolean includeAll) throws Exception
	{
		// Reads one entity, then its activities, then for each activity the commands. Along the
		// way it writes a comment string into every activity row.
		Connection         con  = null;
		PreparedStatement  pstm = null;
		ResultSet          rs   = null;
		DataSet            ds   = new DataSet();

		try
		{
			String sql = null;
			
			// Only these entity queries also select SS_NAME, and they apply the same target switch
			// between SDE_CONN and the aliased SDE_CON2.
			if("SERVICE".equals(target))
				sql = "Select SDE_ID, SDE_ID2, SDE_CONN, SDE_TYPE, SS_NAME From SYS_DM_ENT Where SDE_ID = ?";
			else
				sql = "Select SDE_ID, SDE_ID2, SDE_CON2 AS SDE_CONN, SDE_TYPE, SS_NAME From SYS_DM_ENT Where SDE_ID = ?";
			
			con = repositoryUtil.getConnection();
			pstm = con.prepareStatement(sql);
			
			pstm.setString(1, objID);
			
			try
            {
				rs = pstm.executeQuery();
				ds.merge(ResultSetReader.toDataTable("SYS_DM_ENT", rs));
            }
            catch (Exception e)
            {
                throw new RunningServerSysException("Failed to fill SYS_DM_ENT"+ConfigurationManager.newline+"objID : ["+objName2+"]", e);
            }
			
			rs.close();
			pstm.close();
			// As in RetrieveActivityDS, '' SDA_CMT reserves the column that the loop below fills,
			// but this query selects by the owning SDE_ID and has no SDA_LOCK.
			sql = "Select a.SDA_ID, SDA_ID2, SDA_DATA, SDA_DEBUG, SDE_ID, SDA_STAT, SU_ID, SDA_FLAG, SDA_STMP, SDA_SVC, '' SDA_CMT, SDA_PROP From SYS_DM_ACT a INNER JOIN SYS_DM_ACT_EXT b ON b.SDA_ID = a.SDA_ID WHERE a.SDE_ID = ?";

			if(includeAll == false)
		    {
				sql = sql + " AND SDA_STAT='A'";
		    }
			
			pstm = con.prepareStatement(sql);		
			
			pstm.clearParameters();
			pstm.setString(1, objID);
			
			try
            {
				rs = pstm.executeQuery();
				ds.merge(ResultSetReader.toDataTable("SYS_DM_ACT", rs));
            }
            catch (Exception e)
            {
                throw new RunningServerSysException("Failed to fill SYS_DM_ACT"+ConfigurationManager.newline+"objID : ["+objName2+"]", e);
            }
			rs.close();
			pstm.close();
			
			// Each activity row gets its comment and then its commands. With includeAll false,
			// only status 'A' activities are in the table, so inactive ones receive neither.
			for(DataRow row : ds.getTable("SYS_DM_ACT").getRowArray())
			{
				String SDA_ID = row.getString("SDA_ID");
				String SDA_ID2 = row.getString("SDA_ID2");
				
				String cmt = "/* [BizActor].[" + objName2 + "]." +
    			             "[" + SDA_ID2 + "] */";	  
				
				row.setString("SDA_CMT", cmt); 
				
				// Commands are ordered by SDC_SEQ within each activity, and every iteration merges
				// its rows under SYS_DM_CMD in the same DataSet.
				pstm = con.prepareStatement("Select SDA_ID, SDC_STEP, SDC_SEQ, SDC_RAW, SDC_PARA, SDC_KEY, SDC_TYPE, SDC_OPTN From SYS_DM_CMD Where SDA_ID = ? order by SDA_ID, SDC_SEQ");
				pstm.clearParameters();
				pstm.setString(1, SDA_ID);
				
				try
                {
					rs = pstm.executeQuery();
					ds.merge(ResultSetReader.toDataTable("SYS_DM_CMD", rs));
                }
                catch (Exception e)
                {
                    throw new RunningServerSysException("Failed to fill SYS_DM_CMD"+ConfigurationManager.newline+"actID : ["+SDA_ID2+"]", e);
                }
				
				rs.close();
	       		pstm.close();       		
			}
		}
		finally
		{
			if(rs != null ) rs.close();
			if(pstm != null ) pstm.close();
			if(con != null ) con.close();
		}

		return ds;
	}
	
	/**
	 * 특정 serviceID의 자식 bisn activity 데이터를 retrieve
	 * 
	 * @param svcID (String) 해당 서비스의 식별 키 값
	 * @return (DataSet) retrieve된 특정 bisn activity의 데이터들이 담긴 Dataset
	 * @throws Exception
	 */
	private DataSet fillBisnByService(String svcID, boolean includeAll) throws Exception
	{
		// Reads a single BISN activity by its SBA_ID and, if found, its next links and commands,
		// all on one connection.
		Connection         con  = null;
		PreparedStatement  pstm = null;
		ResultSet          rs   = null;
		DataSet            ds   = new DataSet();

		try
		{
			//BR Activity

			String sql = null;
			
			if("SERVICE".equals(target))
				sql = "Select a.SBA_ID, SBA_ID2, SBA_RQST, SBA_RSLT, SBO_ID, SBA_DEBUG, SBA_RAW, SBA_LANG, SBA_DATA, " +
					  		 "SBA_STAT, SU_ID, SBA_ASSY, SBA_FLAG, SBA_STMP, SBA_SVC From SYS_BM_ACT a " + 
					  		 "INNER JOIN SYS_BM_ACT_EXT b ON b.SBA_ID = a.SBA_ID WHERE a.SBA_ID = ?";
			else
				sql = "Select a.SBA_ID, SBA_ID2, SBA_RQST, SBA_RSLT, SBO_ID, SBA_DEBUG, SBA_RAW, SBA_LANG, SBA_DATA, SBA_STAT, " +
					  		 "SU_ID, SBA_INDX, SBA_ASSY, SBA_FLAG, SBA_STMP, SBA_SVC From SYS_BM_ACT a " + 
					  		 "INNER JOIN SYS_BM_ACT_EXT b ON b.SBA_ID = a.SBA_ID WHERE a.SBA_ID = ?";
			
		    // With includeAll false, an activity whose SBA_STAT is not 'A' yields no row, and the
		    // children are then skipped by the row-count check below.
		    if(includeAll == false)
		    {
				sql = sql + " AND SBA_STAT='A'";
		    }
			
			con = repositoryUtil.getConnection();
			pstm = con.prepareStatement(sql);
			pstm.setString(1, svcID);
			
			try
	        {
				rs = pstm.executeQuery();
				ds.merge(ResultSetReader.toDataTable("SYS_BM_ACT", rs));
	        }
	        catch (Exception e)
	        {
	            throw new RunningServerSysException("Failed to set BR service! <" + svcID + ">", e);
	        }
			rs.close();
			pstm.close();

			// Only when the activity was found are child rows fetched. Otherwise the DataSet holds
			// just the empty SYS_BM_ACT table.
			if ( ds.getTable("SYS_BM_ACT").getRowCount() > 0 )
			{
				// Row 0 is the only row used, since the lookup is by the activity key.
				String actID = ds.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID");
				String actID2 = ds.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID2");
				
				pstm = con.prepareStatement("Select SBA_ID, SBC_NUM, SBN_NUM, SBN_CMIN, SBN_CMAX, SBN_CVAL, SBN_IDNX, SE_NUM From SYS_BM_NXT WHERE SBA_ID = ?");		        			
				pstm.setString(1, actID);
				
				try
		        {
					rs = pstm.executeQuery();
					ds.merge(ResultSetReader.toDataTable("SYS_BM_NXT", rs));
		        }
		        catch (Exception e)
		        {
		        	// Failures report the activity's ID2 rather than the SBA_ID used in the query.
		        	throw new RunningServerSysException("Failed to set BR next! <" + actID2 + ">", e);
		        }

				rs.close();
				pstm.close();
				
				pstm = con.prepareStatement("Select SBA_ID, SBC_NUM, SBC_MTHD, SBC_RQST, SBC_RSLT, SBC_PRE, SBC_POST, SBC_TYPE, SBC_PREP, SBC_POSTP, SBC_PROP From SYS_BM_CMD WHERE SBA_ID = ?");
				pstm.setString(1, actID);
				
				try
            	{
					rs = pstm.executeQuery();
					// This last cursor is left for the finally block to close.
					ds.merge(ResultSetReader.toDataTable("SYS_BM_CMD", rs));
            	}
            	catch (Exception e)
            	{
					throw new RunningServerSysException("Failed to set BR command! <" + actID2 + ">", e);
            	}
			}
		}
		finally
		{
			if(rs != null ) rs.close();
			if(pstm != null ) pstm.close();
			if(con != null ) con.close();
		}

		return ds;
	}
	
	/**
	 * 특정 serviceID의 자식 dataservice activity 데이터를 retrieve
	 * 
	 * @param svcID (String) 해당 서비스의 식별 키 값
	 * @return (DataSet) retrieve된 특정 dataservice activity의 데이터들이 담긴 Dataset
	 * @throws Exception
	 */
	private DataSet fillDataByService(String svcID, boolean includeAll) throws Exception
	{
		// Reads one data activity by SDA_ID and, if found, its ordered commands and its entity,
		// then fills the comment column of the activity row.
		Connection         con      = null;
		PreparedStatement  pstm     = null;
		ResultSet          rs       = null;
		DataSet            ds       = new DataSet();
		
		try
		{
			// Unlike the DATA case of RetrieveActivityDS, this query omits SDA_LOCK and can be
			// narrowed by the status filter below.
			String sql = "Select a.SDA_ID, SDA_ID2, SDA_DATA, SDA_DEBUG, SDE_ID, SDA_STAT, SU_ID, " + 
           				 "SDA_FLAG, SDA_STMP, SDA_SVC, '' SDA_CMT, SDA_PROP From SYS_DM_ACT a INNER JOIN SYS_DM_ACT_EXT b ON b.SDA_ID = a.SDA_ID WHERE a.SDA_ID = ?";
			
			if(includeAll == false)
            {
				sql = sql + " AND SDA_STAT='A'";
            }
			con = repositoryUtil.getConnection();
			
			pstm = con.prepareStatement(sql);
			pstm.setString(1, svcID);
			
			try
	        {
				rs = pstm.executeQuery();
				ds.merge(ResultSetReader.toDataTable("SYS_DM_ACT", rs));
	        }
	        catch (Exception e)
	        {
	            throw new RunningServerSysException("Failed to set DA service! <" + svcID + ">", e);
	        }
			
			rs.close();
			pstm.close();
			
			// If the activity is missing, or filtered out because includeAll is false and its
			// status is not 'A', no further queries run.
			if ( ds.getTable("SYS_DM_ACT").getRowCount() > 0 )
			{
				String SDA_ID = ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID");
				String SDA_ID2 = ds.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID2");
				// The owning entity key is read from the activity row, so the entity fetched below
				// is always the activity's own.
				String SDE_ID = ds.getTable("SYS_DM_ACT").getRow(0).getString("SDE_ID");
				
				pstm = con.prepareStatement("Select SDA_ID, SDC_STEP, SDC_SEQ, SDC_RAW, SDC_PARA, SDC_KEY, SDC_TYPE, SDC_OPTN From SYS_DM_CMD Where SDA_ID = ? order by SDA_ID, SDC_SEQ");
				pstm.setString(1, SDA_ID);
				
				try
		        {
					rs = pstm.executeQuery();
					ds.merge(ResultSetReader.toDataTable("SYS_DM_CMD", rs));
		        }
		        catch (Exception e)
		        {
		            throw new RunningServerSysException("Failed to set DA command! <" + SDA_ID2 + ">", e);
		        }
				
				rs.close(); 
				pstm.close();       						
				
				String _sql = null;
				
				// Same target switch as elsewhere, so SDE_CONN is present under one name whichever
				// column was read.
				if("SERVICE".equals(target))
					_sql = "Select SDE_ID, SDE_ID2, SDE_CONN, SDE_TYPE From SYS_DM_ENT Where SDE_ID = ?";
				else
					_sql = "Select SDE_ID, SDE_ID2, SDE_CON2 AS SDE_CONN, SDE_TYPE From SYS_DM_ENT Where SDE_ID = ?";
					
				pstm = con.prepareStatement(_sql);
				pstm.clearParameters();
				pstm.setString(1, SDE_ID);
				
				try
		        {
					rs = pstm.executeQuery();
					ds.merge(ResultSetReader.toDataTable("SYS_DM_ENT", rs));
		        }
		        catch (Exception e)
		        {
		            throw new RunningServerSysException("Failed to set DA component! <" + SDE_ID + ">", e);
		        }
				
				// getRow(0) of SYS_DM_ENT expects the activity's SDE_ID to name an existing
				// entity; the comment then joins that entity's SDE_ID2 with the activity's
				// SDA_ID2.
				String cmt = "/* [BizActor].[" + ds.getTable("SYS_DM_ENT").getRow(0).getString("SDE_ID2") + "]." +
   		             "[" + SDA_ID2 + "] */";	  
				
				ds.getTable("SYS_DM_ACT").getRow(0).setString("SDA_CMT", cmt); 
			}
		}
		finally
		{
			if(rs != null ) rs.close();
			if(pstm != null ) pstm.close();
			if(con != null ) con.close();
		}

		return ds;

	}
	
	/**
	 * 특정 serviceID의 자식 ocom activity 데이터를 retrieve
	 * 
	 * @param svcID (String) 해당 서비스의 식별 키 값
	 * @return (DataSet) retrieve된 특정 ocom activity의 데이터들이 담긴 Dataset
	 * @throws Exception
	 */
	private DataSet fillOcomByService(String svcID, boolean includeAll) throws Exception
	{
		// Reads one OCOM activity joined to its class, then the class row itself, into one
		// DataSet.
		Connection         con      = null;
		PreparedStatement  pstm     = null;
		ResultSet          rs       = null;
		DataSet            ds       = new DataSet();
		
		try
		{
			// The join means an activity whose SOC_ID has no class row is not returned, and the
			// row-count check below then skips the class query.
			String sql = "Select SOA_ID, SOA_ID2, SOA_DATA, SOA_RQST, SOA_RSLT, SOA_DEBUG, A.SOC_ID, B.SOC_ID2, " + 
          				 "SOA_STAT, A.SU_ID, SOA_FLAG, SOA_STMP, SOA_SVC From SYS_OM_ACT A, SYS_OM_CLS B WHERE A.SOC_ID = B.SOC_ID AND A.SOA_ID = ?";
			
			if(includeAll == false)
            {
          		sql = sql + " AND SOA_STAT='A'";
            }
			con = repositoryUtil.getConnection();
			
			pstm = con.prepareStatement(sql);
			pstm.setString(1, svcID);
			
			try
	        {
				rs = pstm.executeQuery();
				ds.merge(ResultSetReader.toDataTable("SYS_OM_ACT", rs));
	        }
	        catch (Exception e)
	        {
	            throw new RunningServerSysException("Failed to set SA service! <" + svcID + ">", e);
	        }

			rs.close();
			pstm.close();
			
			// The class is fetched only when an activity row exists, using the SOC_ID from that
			// row.
			if ( ds.getTable("SYS_OM_ACT").getRowCount() > 0 )
			{
				String SOC_ID = ds.getTable("SYS_OM_ACT").getRow(0).getString("SOC_ID");
				
				pstm = con.prepareStatement("Select SOC_ID, SOC_ID2, SOC_PATH, SOC_TYPE, SS_NAME From SYS_OM_CLS Where SOC_ID = ?");		        		
				pstm.setString(1, SOC_ID);
				
				try
		        {
					rs = pstm.executeQuery();
					ds.merge(ResultSetReader.toDataTable("SYS_OM_CLS", rs));
		        }
		        catch (Exception e)
		        {
		            throw new RunningServerSysException("Failed to set SA component <" + SOC_ID + ">", e);
		        }
			}
		}
		finally
		{
			if(rs != null ) rs.close();
			if(pstm != null ) pstm.close();
			if(con != null ) con.close();
		}
		
		return ds;
	}

	/**
	 * BISN activity 중 active이면서 서비스로 등록된 activity의 ID를 retrieve
	 * 
	 * @return (ArrayList<String>) 해당 BISN activity의 ID를 담아둔 ArrayList 객체
	 * @throws Exception
	 */
	public ArrayList<String> RetreiveServiceListBM() throws Exception
	{
		// Returns one "ID:ID2" string per activity that has status 'A' and SBA_SVC 'Y'. With no
		// matches the list is empty, never null.
		Connection         con  = null;
		PreparedStatement  pstm = null;
		ResultSet          rs   = null;
		
		try
		{
			String sql = "Select SBA_ID AS SVC_ID, SBA_ID2 AS SVC_ID2 From SYS_BM_ACT Where SBA_STAT = 'A' And SBA_SVC = 'Y'";
			
			con = repositoryUtil.getConnection();
			pstm = con.prepareStatement(sql);
			rs = pstm.executeQuery();

			ArrayList<String> ret = new ArrayList<String>();
			String svc = "";
			while( rs.next() )
			{
				// For SBA_ID "B1" and SBA_ID2 "Order", the entry is "B1:Order". A null ID2 is
				// concatenated as the text "null", giving "B1:null".
				svc = rs.getString(1) + ":" + rs.getString(2);
				ret.add(svc);
			}
			// The list is returned from inside the try; the finally block has closed the cursor
			// before the caller gets it.
			return ret;			
		}
		finally
		{
			if(rs != null ) rs.close();
			if(pstm != null ) pstm.close();
			if(con != null ) con.close();
		}
	}


	/**
	 * DataService에 사용되는 activity 중 active이면서 서비스로 등록된 activity의 ID를 retrieve
	 * 
	 * @return (ArrayList<String>) 해당 DataService activity의 ID 정보
	 * @throws Exception
	 */
	public ArrayList<String> RetreiveServiceListDM() throws Exception
	{
		Connection         con  = null;
		PreparedStatement  pstm = null;
		ResultSet          rs   = null;

		try
		{
			// Same "ID:ID2" format as RetreiveServiceListBM, over data activities with SDA_STAT
			// 'A' and SDA_SVC 'Y'.
			String sql  = "Select SDA_ID AS SVC_ID, SDA_ID2 AS SVC_ID2 From SYS_DM_ACT Where SDA_STAT = 'A' And SDA_SVC = 'Y' ";

			con = repositoryUtil.getConnection();
			pstm = con.prepareStatement(sql);
			
			rs = pstm.executeQuery();

			ArrayList<String> ret = new ArrayList<String>();
			String svc = "";
			while( rs.next() )
			{
				svc = rs.getString(1) + ":" + rs.getString(2);
				ret.add(svc);
			}
			return ret;
		}
		finally
		{
			if(rs != null ) rs.close();
			if(pstm != null ) pstm.close();
			if(con != null ) con.close();
		}
	}


	/**
	 * OM activity 중 active이면서 서비스로 등록된 activity의 ID정보를 retrieve
	 * 
	 * @return (ArrayList<String>) 해당 OM activity의 ID 정보
	 * @throws Exception
	 */
	public ArrayList<String> RetreiveServiceListOM() throws Exception
	{
		Connection         con  = null;
		PreparedStatement  pstm = null;
		ResultSet          rs   = null;
		
		try
        {
        	// Same format again over OCOM activities; only rows with both SOA_STAT 'A' and SOA_SVC
        	// 'Y' are included.
        	String sql = "Select SOA_ID AS SVC_ID, SOA_ID2 AS SVC_ID2 From SYS_OM_ACT Where SOA_STAT = 'A' And SOA_SVC = 'Y'";
        	con = repositoryUtil.getConnection();
        	pstm = con.prepareStatement(sql);
        	rs = pstm.executeQuery();
			
			ArrayList<String> ret = new ArrayList<String>();
			String svc = "";
			while( rs.next() )
			{
				svc = rs.getString(1) + ":" + rs.getString(2);
				ret.add(svc);
			}
			return ret;
        }
        finally
        {
            if ( rs != null )  rs.close();
            if ( pstm != null ) pstm.close();
            if ( con != null )    con.close();
        }        
	}
	

	/**
	 * bisn의 모든 active activity의 id정보를 retrieve
	 * 
	 * @return (ArrayList<String>) bisn의 모든 active activity의 id정보
	 * @throws Exception
	 */
	public ArrayList<String> RetreiveActiveListBM() throws Exception
	{
		Connection         con  = null;
		PreparedStatement  pstm = null;
		ResultSet          rs   = null;

		try
		{
			// Drops the SBA_SVC condition, so the result includes every entry of
			// RetreiveServiceListBM plus active activities not flagged 'Y'.
			String sql = "Select SBA_ID AS SVC_ID, SBA_ID2 AS SVC_ID2 From SYS_BM_ACT Where SBA_STAT = 'A'";

			con = repositoryUtil.getConnection();
			pstm = con.prepareStatement(sql);
			rs = pstm.executeQuery();
			
			ArrayList<String> ret = new ArrayList<String>();
			String svc = "";
			while( rs.next() )
			{
				svc = rs.getString(1) + ":" + rs.getString(2);
				ret.add(svc);
			}
			return ret;
		}
		finally
		{
			if(rs != null ) rs.close();
			if(pstm != null ) pstm.close();
			if(con != null ) con.close();
		}
	}


	/**
	 * DataService에 속한 모든 active activity의 id를 retrieve
	 * 
	 * @return (ArrayList<String>) DataService에 속한 모든 active activity의 id를 담아두고 있는 ArrayList 개체
	 * @throws Exception
	 */
	public ArrayList<String> RetreiveActiveListDM() throws Exception
	{
		Connection         con  = null;
		PreparedStatement  pstm = null;
		ResultSet          rs   = null;

		try
		{
			// Same as RetreiveActiveListBM but over data activities: SDA_STAT 'A' with no
			// service-flag condition.
			String sql = "Select SDA_ID AS SVC_ID, SDA_ID2  AS SVC_ID2 From SYS_DM_ACT Where SDA_STAT = 'A'";

			con = repositoryUtil.getConnection();
			pstm = con.prepareStatement(sql);
			rs = pstm.executeQuery();

			ArrayList<String> ret = new ArrayList<String>();
			String svc = "";
			while( rs.next() )
			{
				svc = rs.getString(1) + ":" + rs.getString(2);
				ret.add(svc);
			}
			return ret;
		}
		finally
		{
			if(rs != null ) rs.close();
			if(pstm != null ) pstm.close();
			if(con != null ) con.close();
		}
	}

	/**
	 * 모든 OM activity중 active한 activity의 ID를 retrieve
	 * 
	 * @return (ArrayList<String>) 모든 OM activity중 active한 activity의 ID를 담아둔 ArrayList 개체
	 * @throws Exception
	 */
	public ArrayList<String> RetreiveActiveListOM() throws Exception
	{
		Connection         con  = null;
		PreparedStatement  pstm = null;
		ResultSet          rs   = null;
		
		try
        {
        	// Same as RetreiveActiveListBM but over OCOM activities: SOA_STAT 'A' with no
        	// service-flag condition.
        	String sql = "Select SOA_ID AS SVC_ID, SOA_ID2 AS SVC_ID2 From SYS_OM_ACT Where SOA_STAT = 'A'";
        	
        	con = repositoryUtil.getConnection();
        	pstm = con.prepareStatement(sql);
        	rs = pstm.executeQuery();

			ArrayList<String> ret = new ArrayList<String>();
			String svc = "";
			while( rs.next() )
			{
				svc = rs.getString(1) + ":" + rs.getString(2);
				ret.add(svc);
			}
			return ret;
        }
        finally
        {
            if ( rs != null )  rs.close();
            if ( pstm != null ) pstm.close();
            if ( con != null )    con.close();
        }
	}
	
	/**
	 * entity component의 ID2정보를 retrieve
	 * 
	 * @param comID (objName2)
	 * @param type objectType
	 * @return (String) comID에 대응하는 ID2의 정보
	 * @throws Exception
	 */
	public String RetrieveComId2(String comID, String type) throws Exception
	{
		// Returns null both for an unknown type and when the chosen lookup finds no row. A null
		// type throws NullPointerException from the switch, which is logged and rethrown.
		try
        {
           	switch(type)
    		{
    		    case "BISN":
    		    {
    		    	return getBisnObjId2(comID);
    		    }
    		    case "DATA":
    		    {
    		    	return getDataObjId2(comID);
    		    }
    		    case "OCOM":
    		    {
    		    	return getOcomClassId2(comID);
    		    }
    		}
        }
		catch(Exception e)
        {
			LogWriter.WriteRLog("RPManager", "Reading component is failed! <" + comID + ">", LogWriter.MSG_TYPE.ERROR, e);
			// The original exception is rethrown unchanged, unlike RetrieveActivityInObj, which
			// wraps it in RunningServerSysException.
			throw e;
        }
		
		return null;
	}
	
	/**
	 * service component의 ID2정보를 retrieve
	 * 
	 * @param svcID (objName2)
	 * @param type objectType
	 * @return (String) svcID에 대응하는 ID2의 정보
	 * @throws Exception
	 */
	public String RetrieveSvcId2(String svcID, String type) throws Exception
	{
		try
        {
           	// Same dispatch as RetrieveComId2 but over activity tables: BISN reads SYS_BM_ACT,
           	// DATA reads SYS_DM_ACT and OCOM reads SYS_OM_ACT.
           	switch(type)
    		{
    		    case "BISN":
    		    {
    		    	return getBisnActId2(svcID);
    		    }
    		    case "DATA":
    		    {
    		    	return getDataActId2(svcID);
    		    }
    		    case "OCOM":
    		    {
	        		return getOcomActId2(svcID);
    		    }
    		}
        }
		catch(Exception e)
        {
			LogWriter.WriteRLog("RPManager", "Reading service is failed! <" + svcID + ">", LogWriter.MSG_TYPE.ERROR, e);
			throw e;
        }

        return null;
	}
	
	/**
	 * BISN object의 ID2정보를 retrieve
	 * 
	 * @param objID (objName1)
	 * @return (String) objID에 대응되는 objID2의 정보
	 * @throws Exception
	 */
	private String getBisnObjId2(String objID) throws Exception
	{
		Connection         con  = null;
		PreparedStatement  pstm = null;
		ResultSet          rs   = null;
		try
		{
			String sql = "SELECT SBO_ID2 FROM SYS_BM_OBJ WHERE SBO_ID = ?";
		
			con = repositoryUtil.getConnection();
			pstm = con.prepareStatement(sql);
			pstm.setString(1, objID);
			rs = pstm.executeQuery();

			// With no matching row the method returns null. With several, row 0 is used, and since
			// the query has no ORDER BY, the database decides which row that is.
			DataTable dt = ResultSetReader.toDataTable("SYS_BM_OBJ", rs);
			if ( dt.getRowCount() == 0 )
				return null;			
			return dt.getRow(0).getString("SBO_ID2");
		}
		finally
		{
			if(rs != null ) rs.close();
			if(pstm != null ) pstm.close();
			if(con != null ) con.close();
		}
	}
	
	/**
	 * DataService entity의 ID2정보를 retrieve
	 * 
	 * @param objID (objName1)
	 * @return (String) objID에 대응되는 objID2의 정보
	 * @throws Exception
	 */
	private String getDataObjId2(String objID) throws Exception
	{
		Connection         con  = null;
		PreparedStatement  pstm = null;
		ResultSet          rs   = null;
		try
		{
			String sql = "SELECT SDE_ID2 FROM SYS_DM_ENT WHERE SDE_ID = ?";
			
			con = repositoryUtil.getConnection();
			pstm = con.prepareStatement(sql);
			pstm.setString(1, objID);
			rs = pstm.executeQuery();

			// Same lookup shape as getBisnObjId2, applied to data entities by SDE_ID.
			DataTable dt = ResultSetReader.toDataTable("SYS_DM_ENT", rs);
			if ( dt.getRowCount() == 0 )
				return null;		
			return dt.getRow(0).getString("SDE_ID2");
		}
		finally
		{
			if(rs != null ) rs.close();
			if(pstm != null ) pstm.close();
			if(con != null ) con.close();
		}	
	}
	
	/**
	 * OCOM class의 ID2정보를 retrieve
	 * 
	 * @param objID (objName1)
	 * @return (String) objID에 대응되는 objID2의 정보
	 * @throws Exception
	 */
	private String getOcomClassId2(String objID) throws Exception
	{
		Connection        con  = null;
		PreparedStatement pstm = null;
		ResultSet         rs   = null;

		try
		{
			String sql = "SELECT SOC_ID2 FROM SYS_OM_CLS WHERE SOC_ID = ?";
			
			con = repositoryUtil.getConnection();
			pstm = con.prepareStatement(sql);
			pstm.setString(1, objID);
			rs = pstm.executeQuery();

			// Same lookup shape, applied to OCOM classes by SOC_ID.
			DataTable dt = ResultSetReader.toDataTable("SYS_OM_CLS", rs);
			if ( dt.getRowCount() == 0 )
				return null;			
			return dt.getRow(0).getString("SOC_ID2");
		}
		finally
		{
			if(rs != null ) rs.close();
			if(pstm != null ) pstm.close();
			if(con != null ) con.close();
		}		
	}
	
	/**
	 * BISN activity의 ID2정보를 retrieve
	 * 
	 * @param svcID (svcID1)
	 * @return (String) svcID1에 대응되는 svcID2의 정보
	 * @throws Exception
	 */
	private String getBisnActId2(String svcID) throws Exception
	{
		Connection         con  = null;
		PreparedStatement  pstm = null;
		ResultSet          rs   = null;
		try
		{
			String sql = "SELECT SBA_ID2 FROM SYS_BM_ACT WHERE SBA_ID = ?";
			
			con = repositoryUtil.getConnection();
			pstm = con.prepareStatement(sql);
			pstm.setString(1, svcID);
			rs = pstm.executeQuery();
			
			// Same lookup shape over BISN activities: null when SBA_ID matches nothing, otherwise
			// the first row's SBA_ID2.
			DataTable dt = ResultSetReader.toDataTable("SYS_BM_ACT", rs);
			if ( dt.getRowCount() == 0 )
				return null;
			
			return dt.getRow(0).getString("SBA_ID2");
		}
		finally
		{
			if(rs != null ) rs.close();
			if(pstm != null ) pstm.close();
			if(con != null ) con.close();
		}			
	}
	
	/**
	 * DataService activity의 ID2정보를 retrieve
	 * 
	 * @param svcID (svcID1)
	 * @return (String) svcID1에 대응되는 svcID2의 정보
	 * @throws Exception
	 */
	private String getDataActId2(String svcID) throws Exception
	{
		Connection         con  = null;
		PreparedStatement  pstm = null;
		ResultSet          rs   = null;
		try
		{
			String sql = "SELECT SDA_ID2 FROM SYS_DM_ACT WHERE SDA_ID = ?";
			
			con = repositoryUtil.getConnection();
			pstm = con.prepareStatement(sql);
			pstm.setString(1, svcID);
			rs = pstm.executeQuery();
			
			// Same lookup shape over data activities by SDA_ID.
			DataTable dt = ResultSetReader.toDataTable("SYS_DM_ACT", rs);
			if ( dt.getRowCount() == 0 )
				return null;
			
			return dt.getRow(0).getString("SDA_ID2");
		}
		finally
		{
			if(rs != null ) rs.close();
			if(pstm != null ) pstm.close();
			if(con != null ) con.close();
		}			
	}
	
	/**
	 * OCOM activity의 ID2정보를 retrieve
	 * 
	 * @param svcID (svcID1)
	 * @return (String) svcID1에 대응되는 svcID2의 정보
	 * @throws Exception
	 */
	private String getOcomActId2(String svcID) throws Exception
	{
		Connection         con  = null;
		PreparedStatement  pstm = null;
		ResultSet          rs   = null;
		try
		{		
			String sql = "SELECT SOA_ID2 FROM SYS_OM_ACT WHERE SOA_ID = ?";
			
			con = repositoryUtil.getConnection();
			pstm = con.prepareStatement(sql);
			pstm.setString(1, svcID);
			rs = pstm.executeQuery();
			
			// Same lookup shape over OCOM activities by SOA_ID.
			DataTable dt = ResultSetReader.toDataTable("SYS_OM_ACT", rs);
			if ( dt.getRowCount() == 0 )
				return null;
			
			return dt.getRow(0).getString("SOA_ID2");
		}
		finally
		{
			if(rs != null ) rs.close();
			if(pstm != null ) pstm.close();
			if(con != null ) con.close();
		}			
    }
	
	/**
	 * BM, DM, OM activity 테이블을 차례로 조회하여 ID2에 대응하는 서비스 ID를 구한다.
	 * 
	 * @param svc (String) 서비스의 ID2 값
	 * @return (String) 대응하는 서비스 ID, 없으면 null
	 * @throws Exception
	 */
	public String RetrieveSvcId(String svc) throws Exception
	{
		// Searches the BM, DM and OM activity tables in that order and returns a key only when
		// exactly one row matches. If an ID2 matches two BM rows, the search moves on to DM; if no
		// table gives exactly one match, the result is null.
		Connection         con  = null;
		PreparedStatement  pstm = null;
		ResultSet          rs   = null;
		
        try
        {
    		con = repositoryUtil.getConnection();
    		pstm = con.prepareStatement("SELECT SBA_ID FROM SYS_BM_ACT WHERE SBA_ID2 = ?");
    		pstm.setString(1, svc);
    		rs = pstm.executeQuery();
    		
    		DataTable dt = ResultSetReader.toDataTable("SYS_BM_ACT", rs);
    		
    		if(dt.getRowCount() == 1)
    		{
    			// Returning from inside the try still runs the finally block, which closes this
    			// result set, its statement and the connection.
    			return dt.getRow(0).getString("SBA_ID");
    		}
    	
    		// Closed before the variables are reused, so that only the latest handles remain for
    		// the finally block.
    		rs.close();
    		pstm.close();
    		
            pstm = con.prepareStatement("SELECT SDA_ID FROM SYS_DM_ACT WHERE SDA_ID2 = ?");
            pstm.setString(1, svc);
    		rs = pstm.executeQuery();
    		dt = ResultSetReader.toDataTable("SYS_DM_ACT", rs);
    		
    		if(dt.getRowCount() == 1)
    		{
    			return dt.getRow(0).getString("SDA_ID");
    		}
    
    		rs.close();
    		pstm.close();
    
            pstm = con.prepareStatement("SELECT SOA_ID FROM SYS_OM_ACT WHERE SOA_ID2 = ?");
    		pstm.setString(1, svc);
    		rs = pstm.executeQuery();
    		dt = ResultSetReader.toDataTable("SYS_OM_ACT", rs);
    		
    		if(dt.getRowCount() == 1)
    		{
    			return dt.getRow(0).getString("SOA_ID");
    		}
    		
    		// Reached when none of the three tables produced exactly one row. The OM cursor still
    		// open at this point is closed by the finally block.
    		return null;
        }
        finally
        {
    		if(rs != null ) rs.close();
    		if(pstm != null ) pstm.close();
            if(con != null ) con.close();
        }
	}

	/**
	 * Returns the table from the first source with at least one match, possibly several rows,
	 * unlike RetrieveSvcId, which requires exactly one. The column name (SBA_ID, SDA_ID or SOA_ID)
	 * shows which source matched. If nothing matches, the empty SYS_OM_ACT table is returned.
	 */
	public DataTable RetrieveSvcIdNType(String svcName2) throws Exception
	{
		Connection         con  = null;
		PreparedStatement  pstm = null;
		ResultSet          rs   = null;
		
        try
        {
    		con = repositoryUtil.getConnection();
    		DataTable repositIdNType = null;
    		pstm = con.prepareStatement("SELECT SBA_ID FROM SYS_BM_ACT WHERE SBA_ID2 = ?");
    		pstm.setString(1, svcName2);
    		rs = pstm.executeQuery();
    		
    		repositIdNType = ResultSetReader.toDataTable("SYS_BM_ACT", rs);
    	    // Handles are closed right after each conversion, so at return nothing is open except
    	    // the connection, which the finally block closes.
    	    rs.close();
    		pstm.close();
    		
    		// The DM table is queried only when BM found nothing. An ID2 present in both BM and DM
    		// therefore resolves to the BM row.
    		if(repositIdNType.getRowCount() < 1)
    		{	    		
                pstm = con.prepareStatement("SELECT SDA_ID FROM SYS_DM_ACT WHERE SDA_ID2 = ?");
                pstm.setString(1, svcName2);
        		rs = pstm.executeQuery();
        		repositIdNType = ResultSetReader.toDataTable("SYS_DM_ACT", rs);
        		
        		rs.close();
        		pstm.close();
        		
        		if(repositIdNType.getRowCount() < 1)
        		{
        			pstm = con.prepareStatement("SELECT SOA_ID FROM SYS_OM_ACT WHERE SOA_ID2 = ?");
        			pstm.setString(1, svcName2);
            		rs = pstm.executeQuery();
            		repositIdNType = ResultSetReader.toDataTable("SYS_OM_ACT", rs);
            		
            		rs.close();
            		pstm.close();
        		}
    		}

    		// The table comes back already detached from its result set, so callers can read it
    		// after the connection is closed.
    		return repositIdNType;
        }
        finally
        {
    		if(rs != null ) rs.close();
    		if(pstm != null ) pstm.close();
            if(con != null ) con.close();
        }
	}
}
