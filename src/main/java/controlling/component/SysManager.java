/*
 * Handles maintenance requests against a JDBC repository and against text and XML files under the
 * directory named by the home system property. It reads and edits master and target server rows,
 * target groups and error-message rows, and it lists groups, components and services for the BR,
 * DA and SA layers. It also reads, edits and deletes deploy-history files and retags service
 * history. Every public instance method except userSelDbUserId requires the caller's user ID to
 * equal "admin", ignoring case. The static RepositoryUtil must be set through setRepositoryUtil
 * before any database method runs, because each of those methods opens its own connection from it
 * and closes that connection before returning. deploySaveToFile writes encrypted XML that
 * deployLoadFromFile reads back using the same cipher settings.
 */
package controlling.component;

import common.FileUtil;
import common.adapter.ResultSetReader;

import controlling.common.ControlExceptionUtil;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import dataset.converter.DotNetXmlDataSetConverter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import modeling.common.InputParameterChecker;
import modeling.common.MsgTbl;

import repository.RepositoryUtil;

public class SysManager {

	/**
	 * Supplies both the cipher key bytes and the IV bytes in encrypt and decrypt. Its
	 * default-charset byte length must fit the 8-byte DES block that CBC needs for the IV.
	 * Changing its content makes files already written by deploySaveToFile undecryptable by
	 * deployLoadFromFile.
	 */
	private static String desKeySource = "BizActor";
	/**
	 * Shared by all instances and null until setRepositoryUtil is called, so every getConnection
	 * call fails before that. It also provides the setInteger and setString binding helpers used
	 * by insertError and updateError.
	 */
	private static RepositoryUtil repositoryUtil = null;
	/**
	 * Forwarded to the modeling SysManager and to the BR, DA and SA managers that this class
	 * creates. It stays null when the no-argument constructor is used.
	 */
	private String ownerId = null;
	
	/**
	 * Replaces the one static reference used by every instance. Calls that have already obtained a
	 * connection keep using that connection.
	 */
	public static synchronized void setRepositoryUtil(RepositoryUtil repositoryUtil) {
		SysManager.repositoryUtil = repositoryUtil;
	}	
	
	public SysManager() {  }
	
	public SysManager(String userId) { this.ownerId = userId; }

	/**
	 * Returns two tables in one DataSet: SYS_MST_SYS holds each target group's name and
	 * description, and SYS_MST_SRV holds every server row. The server rows are ordered by
	 * positions 5, 1, 3 and 4, which are SMS_SYS, then SMS_NAME, SMS_IP and SMS_PORT. The
	 * connection is opened before the permission check, so a non-admin caller still causes one
	 * connection to be opened, which the finally block closes.
	 */
	public DataSet selectTargetInfo(String userId) throws Exception
	{		
		Connection con = null;

		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try
		{			
			con = repositoryUtil.getConnection();
			
			if(!userId.equalsIgnoreCase("admin"))
			{
				throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
			}
			
			stmt = con.prepareStatement("Select SMS_NAME, SMS_DESC from SYS_MST_SYS order by SMS_NAME");
			rs = stmt.executeQuery();

			DataSet oDataSet = new DataSet();
			
			oDataSet.addTable(ResultSetReader.readTable("SYS_MST_SYS", rs));	
			
			// The first result set and statement are closed and nulled before the variables are
			// reused. The finally block then closes only the second pair, or nothing more if the
			// second query fails before assigning them.
			rs.close();
			rs =null;
			
			stmt.close();
			stmt = null;
			
			stmt = con.prepareStatement("Select SMS_NAME, SMS_DESC, SMS_IP, SMS_PORT, SMS_SYS, SMS_AUTH from SYS_MST_SRV order by 5, 1, 3, 4");
			rs = stmt.executeQuery();
			
			oDataSet.addTable(ResultSetReader.readTable("SYS_MST_SRV", rs));	
					
			return oDataSet;
		}

		finally
		{
			if(rs != null) rs.close();
			if(stmt != null) stmt.close();			
			if(con != null) con.close();
		}
	}
	
	/**
	 * 사용자가 요청한 조건에 따라 에러메시지를 조회한다.<br>
	 * @param 
	 * 	userId	해당 요청 Session User ID<br>
	 *  oDataSet	DataSet 
	 * @return	조회된 DataSet<br>
	 * */
	public DataSet selectError(String userId, DataSet oDataSet) throws Exception
	{
		// try-with-resources closes the connection on every path, including the permission
		// exception thrown inside the block.
		try (Connection con = repositoryUtil.getConnection())
		{
			if(!userId.equalsIgnoreCase("admin"))
			{
				throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
			}
			
			DataSet oResDataSet = new DataSet();
			
			// A null request lists every SYS_ERR row. Otherwise the request must contain an
			// ERRMSG_SEL table with at least one row, whose MSG value becomes a substring filter
			// on SE_DESC.
			if(oDataSet == null) {
				// 전체 메시지 조회
				oResDataSet.addTable(this.selectErrorTable(con));
			}
			else {
				// 입력된 메시지 조회
				oResDataSet.addTable(this.selectErrorByDesc(con, oDataSet.getTable("ERRMSG_SEL").getRow(0).getString("MSG")));

			}
			return oResDataSet;
		}
	}
	
	/**
	 * Reads every SYS_ERR row, ordered by SE_NUM, into a table named SYS_ERR. The caller owns the
	 * connection and closes it; this method closes only its statement and result set.
	 */
	private DataTable selectErrorTable(Connection con) throws Exception{
		
		PreparedStatement oStmt = null;
		ResultSet oRS = null;
		
		try
		{
			oStmt = con.prepareStatement("Select SE_NUM, SE_TYPE, SE_DESC, SE_CODE from SYS_ERR order by SE_NUM");
			oRS = oStmt.executeQuery();
			
			return ResultSetReader.readTable("SYS_ERR", oRS);
		}
		finally
		{
			if(oRS != null ) oRS.close();
			if(oStmt != null) oStmt.close();			
		}
	}
	
	
	/**
	 * Finds SYS_ERR rows whose SE_DESC contains msg as literal text. The pattern wraps the bound
	 * value in % wildcards, and the JDBC {escape '\'} clause makes backslash the LIKE escape
	 * character. A null msg throws before the query is prepared for binding.
	 */
	private DataTable selectErrorByDesc(Connection con, String msg) throws Exception{
		
		PreparedStatement oStmt = null;
		ResultSet oRS = null;
		
		try
		{
			oStmt = con.prepareStatement("Select SE_NUM, SE_TYPE, SE_DESC, SE_CODE from SYS_ERR where SE_DESC LIKE '%' || ? || '%' {escape '\\'} order by SE_NUM ");
			oStmt.clearParameters();
			// Each _ and % in msg gets a backslash in front so that it matches itself instead of
			// acting as a wildcard. For example, "50%_x" is bound as "50\%\_x" and matches only
			// descriptions containing that exact text.
			oStmt.setString(1, msg.replaceAll("_","\\\\_").replaceAll("%","\\\\%"));

			oRS = oStmt.executeQuery();

			return ResultSetReader.readTable("SYS_ERR", oRS);
		}
		finally
		{
			if(oRS != null ) oRS.close();
			if(oStmt != null) oStmt.close();			
		}
	}	
	
	/**
	 * 사용자로부터 전달받은 에러번호로 해당하는 DataSet을 반환한다.<br>
	 * @param 
	 * 	userId	해당 요청 Session User ID<br>
	 *  oDataSet	DataSet 
	 * @return	조회된 DataSet<br>
	 * */
	public DataSet selectErrorForDeploy(String userId, DataSet oDataSet) throws Exception {
		// The error number is read as a string from the SE_NUM column of the first DEPLOY_ID row.
		// The request must therefore contain that table with a row.
		try (Connection oCon = repositoryUtil.getConnection())
		{
			if(!userId.equalsIgnoreCase("admin"))
			{
				throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
			}
			
			DataSet oResDataSet = new DataSet();
			// The matching SYS_ERR table is merged into a new DataSet. That table has no rows when
			// no error has the given number.
			oResDataSet.merge(this.selectErrorByNum(oCon, oDataSet.getTable("DEPLOY_ID").getRow(0).getString("SE_NUM")));

			return oResDataSet;
		}
	}
	
	/**
	 * 에러번호로 에러정보을 테이블을 조회한다.<br>
	 * @param 
	 * 	oCon	해당 요청 Connection<br>
	 *  errNum	조회할 에러번호
	 * @return	조회된 DataTable<br>
	 * */
	private DataTable selectErrorByNum(Connection oCon, String errNum) throws Exception{
		
		PreparedStatement oStmt = null;
		ResultSet oRS = null;
		
		try
		{
			// Matches SE_NUM by equality against a string parameter. deployError checks whether
			// this returns any row to choose between updateError and insertError.
			oStmt = oCon.prepareStatement("Select SE_NUM, SE_TYPE, SE_DESC, SE_CODE from SYS_ERR where SE_NUM = ?");
			oStmt.clearParameters();
			
			oStmt.setString(1, errNum);

			oRS = oStmt.executeQuery();
			
			return ResultSetReader.readTable("SYS_ERR", oRS);
		}
		finally
		{
			if(oRS != null ) oRS.close();
			if(oStmt != null) oStmt.close();			
		}
	}

	/**
	 * 해당 에러정보를 입력한다.<br>
	 * @param 
	 * 	oCon	해당 요청 Connection<br>
	 *  oDataSet	에러정보
	 * */
	private void insertError(Connection oCon, DataSet oDataSet) throws Exception{
		
		PreparedStatement oStmt = null;
		
		try
		{
			// Every value comes from the first row of the request's SYS_ERR table, and SE_NUM is
			// read with getInt for this insert. The statement runs on the caller's connection, so
			// the caller's transaction decides whether the row persists.
			oStmt = oCon.prepareStatement("Insert into SYS_ERR ( SE_NUM, SE_TYPE, SE_DESC, SE_CODE ) values ( ?, ?, ?, ? ) ");
			oStmt.clearParameters();
			
			repositoryUtil.setInteger(oStmt, 1, oDataSet.getTable("SYS_ERR").getRow(0).getInt("SE_NUM"));
			repositoryUtil.setString(oStmt, 2, oDataSet.getTable("SYS_ERR").getRow(0).getString("SE_TYPE"));
			repositoryUtil.setString(oStmt, 3, oDataSet.getTable("SYS_ERR").getRow(0).getString("SE_DESC"));
			repositoryUtil.setString(oStmt, 4, oDataSet.getTable("SYS_ERR").getRow(0).getString("SE_CODE"));				

			oStmt.executeUpdate();

		}
		finally
		{
			if(oStmt != null) oStmt.close();			
		}
	}
	
	
	/**
	 * 해당 에러정보를 업데이트한다.<br>
	 * @param 
	 * 	oCon	해당 요청 Connection<br>
	 *  oDataSet	에러정보
	 * */	
	private void updateError(Connection oCon, DataSet oDataSet) throws Exception{
		
		PreparedStatement oStmt = null;
		
		try
		{
			// Takes its values from the same single row as insertError. SE_NUM is bound fourth
			// because it is the WHERE parameter, while the three descriptive columns fill
			// placeholders 1 to 3.
			oStmt = oCon.prepareStatement("Update SYS_ERR set SE_TYPE = ?, SE_DESC = ?, SE_CODE = ? where SE_NUM = ? ");
			oStmt.clearParameters();
			
			repositoryUtil.setString(oStmt, 1, oDataSet.getTable("SYS_ERR").getRow(0).getString("SE_TYPE"));
			repositoryUtil.setString(oStmt, 2, oDataSet.getTable("SYS_ERR").getRow(0).getString("SE_DESC"));
			repositoryUtil.setString(oStmt, 3, oDataSet.getTable("SYS_ERR").getRow(0).getString("SE_CODE"));												
			repositoryUtil.setInteger(oStmt, 4, oDataSet.getTable("SYS_ERR").getRow(0).getInt("SE_NUM"));

			oStmt.executeUpdate();

		}
		finally
		{
			if(oStmt != null) oStmt.close();			
		}
	}
	
	
	/**
	 * 사용자가 요청한 BR, DA, SA 단에서의 그룹 목록을 반환한다.<br>
	 * @param 
	 * 	userId	해당 요청 Session User ID<br>
	 * @return	조회된 DataSet<br>
	 * */
	public DataSet selectGrpListForDeploy(String userId) throws Exception
	{		
		Connection oCon = null;

		PreparedStatement oStmt = null;
		ResultSet oRS = null;
		
		try
		{			
			oCon = repositoryUtil.getConnection();
			
			if(!userId.equalsIgnoreCase("admin"))
			{
				throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
			}
			
			// All three layer queries are read under the table name MET_LIST and merged into one
			// DataSet. Each query returns the same eight columns, with empty strings as padding,
			// so only LAYER and GRP_NAME carry data.
			String grpListTableName = "MET_LIST";
			StringBuilder oSBQuery = new StringBuilder();
			
			oSBQuery.append("Select 'BR'      as LAYER    ,  ");
			oSBQuery.append("       SBG_NAME  as GRP_NAME ,  ");
			oSBQuery.append("       ''        as COM_ID   ,  ");
			oSBQuery.append("       ''        as COM_ID2  ,  ");
			oSBQuery.append("       ''        as ID       ,  ");
			oSBQuery.append("       ''        as ID2      ,  ");
			oSBQuery.append("       ''        as STAT     ,  ");
			oSBQuery.append("       ''        as STMP        ");
			oSBQuery.append("  from SYS_BM_GRP               ");
			// Within one query the layer label is constant, so ordering by columns 1 and 2 amounts
			// to ordering by group name.
			oSBQuery.append("  order by 1, 2                 ");	
			oStmt = oCon.prepareStatement(oSBQuery.toString());
			oRS = oStmt.executeQuery();

			DataSet oResultSet = new DataSet();

			oResultSet.addTable(ResultSetReader.readTable(grpListTableName, oRS));

			oRS.close();
			oRS = null;
			oStmt.close();
			oStmt = null;
			
			oSBQuery = new StringBuilder();
			
			oSBQuery.append("Select 'DA'      as LAYER    ,  ");
			oSBQuery.append("       SDG_NAME  as GRP_NAME ,  ");
			oSBQuery.append("       ''        as COM_ID   ,  ");
			oSBQuery.append("       ''        as COM_ID2  ,  ");
			oSBQuery.append("       ''        as ID       ,  ");
			oSBQuery.append("       ''        as ID2      ,  ");
			oSBQuery.append("       ''        as STAT     ,  ");
			oSBQuery.append("       ''        as STMP        ");
			oSBQuery.append("  from SYS_DM_GRP               ");
			// Leaves the single DA group with this fixed name out of the list.
			oSBQuery.append(" WHERE SDG_NAME <> '__0123456789_DIAGRAM_GROUP_0123456789__' ");
			oSBQuery.append("  order by 1, 2                 ");
			oStmt = oCon.prepareStatement(oSBQuery.toString());
			oRS = oStmt.executeQuery();

			// The DA rows are merged under the same MET_LIST name that the BR rows were added
			// under, and the SA rows follow the same way.
			oResultSet.merge(ResultSetReader.readTable(grpListTableName, oRS));
			
			oRS.close();
			oRS = null;
			oStmt.close();
			oStmt = null;
			
			oSBQuery = new StringBuilder();

			oSBQuery.append("Select 'SA'      as LAYER    ,  ");
			oSBQuery.append("       SOG_NAME  as GRP_NAME ,  ");
			oSBQuery.append("       ''        as COM_ID   ,  ");
			oSBQuery.append("       ''        as COM_ID2  ,  ");
			oSBQuery.append("       ''        as ID       ,  ");
			oSBQuery.append("       ''        as ID2      ,  ");
			oSBQuery.append("       ''        as STAT     ,  ");
			oSBQuery.append("       ''        as STMP        ");
			oSBQuery.append("  from SYS_OM_GRP               ");
			oSBQuery.append("  order by 1, 2                 ");
			oStmt = oCon.prepareStatement(oSBQuery.toString());
			oRS = oStmt.executeQuery();
			
			oResultSet.merge(ResultSetReader.readTable(grpListTableName, oRS));
			
			return oResultSet;
		}

		finally
		{
			if(oRS != null) oRS.close();
			if(oStmt != null) oStmt.close();
			if(oCon != null) oCon.close();
		}
	}
	
	/**
	 * 사용자가 요청한 BR, DA, SA 단에서의 컴포넌트 목록을 반환한다.<br>
	 * @param 
	 * 	userId	해당 요청 Session User ID<br>
	 * @return	조회된 DataSet<br>
	 * */
	public DataSet selectComListForDeploy(String userId) throws Exception
	{		
		Connection con = null;
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try
		{
			con = repositoryUtil.getConnection();
			
			if(!userId.equalsIgnoreCase("admin"))
			{
				throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
			}
			
			// Like the group list, the results are read under MET_LIST, but the column sets differ
			// by layer. BR returns seven columns, DA returns ten (adding SS_NAME, COM_TYPE2 and
			// SCHEMA_SYN) and SA returns eight (adding SS_NAME). Every query orders by GRP_NAME
			// and then COM_ID2.
			String comListTableName = "MET_LIST";
			StringBuilder stringBuilder = new StringBuilder();
			
			stringBuilder.append("Select 'BR'          as LAYER    ,  ");
			stringBuilder.append("       SBG_NAME      as GRP_NAME ,  ");
			stringBuilder.append("       SBO_ID        as COM_ID   ,  ");
			stringBuilder.append("       SBO_ID2       as COM_ID2  ,  ");
			stringBuilder.append("       SBO_TYPE      as COM_TYPE ,  ");
			stringBuilder.append("       SBO_NAME      as COM_NAME ,  ");
			stringBuilder.append("       SBO_DESC      as COM_DESC    ");
			stringBuilder.append("  from SYS_BM_OBJ                   ");
			stringBuilder.append(" order by 2, 4                      ");
			
			stmt = con.prepareStatement(stringBuilder.toString());
			rs = stmt.executeQuery();
			
			DataSet resultSet = new DataSet();
			
			resultSet.addTable(ResultSetReader.readTable(comListTableName, rs));
			
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;

			stringBuilder = new StringBuilder();

			stringBuilder.append("SELECT 'DA'          AS LAYER    ,  ");
			stringBuilder.append("       A.SDG_NAME    AS GRP_NAME ,  ");
			stringBuilder.append("       A.SDE_ID      AS COM_ID   ,  ");
			stringBuilder.append("       A.SDE_ID2     AS COM_ID2  ,  ");
			stringBuilder.append("       A.SDE_TYPE    AS COM_TYPE ,  ");
			stringBuilder.append("       A.SDE_NAME    AS COM_NAME ,  ");
			stringBuilder.append("       A.SDE_DESC    AS COM_DESC ,  ");
			stringBuilder.append("       A.SS_NAME     AS SS_NAME  ,  ");
			stringBuilder.append("       A.SDE_TYPE2   AS COM_TYPE2,  ");
			stringBuilder.append("       B.SDO_SYN     AS SCHEMA_SYN  ");
			stringBuilder.append("  FROM SYS_DM_ENT A                 ");
			// The outer join keeps an entity that has no SYS_DM_OBJ row and gives it a null
			// SCHEMA_SYN. An entity with several matching SYS_DM_OBJ rows appears once per match.
			stringBuilder.append("  LEFT OUTER JOIN SYS_DM_OBJ B      ");
			stringBuilder.append("      ON B.SDE_ID = A.SDE_ID        ");
			// Leaves out entities whose SDE_TYPE2 is 'DIAG'. Under SQL null comparison, a null
			// SDE_TYPE2 also fails the <> test and is left out.
			stringBuilder.append(" WHERE A.SDE_TYPE2 <> 'DIAG'        ");
			stringBuilder.append("ORDER BY 2, 4                       ");

			stmt = con.prepareStatement(stringBuilder.toString());
			rs = stmt.executeQuery();

			resultSet.merge(ResultSetReader.readTable(comListTableName, rs));

			rs.close();
			rs = null;
			stmt.close();
			stmt = null;			
			
			stringBuilder = new StringBuilder();
			
			stringBuilder.append("Select 'SA'          as LAYER    ,  ");
			stringBuilder.append("       SOG_NAME      as GRP_NAME ,  ");
			stringBuilder.append("       SOC_ID        as COM_ID   ,  ");
			stringBuilder.append("       SOC_ID2       as COM_ID2  ,  ");
			stringBuilder.append("       SOC_TYPE      as COM_TYPE ,  ");
			stringBuilder.append("       SOC_NAME      as COM_NAME ,  ");
			stringBuilder.append("       SOC_DESC      as COM_DESC ,  ");
			stringBuilder.append("       SS_NAME       as SS_NAME     ");
			stringBuilder.append("  from SYS_OM_CLS                   ");
			stringBuilder.append(" order by 2, 4                      ");
			
			stmt = con.prepareStatement(stringBuilder.toString());
			rs = stmt.executeQuery();
			
			resultSet.merge(ResultSetReader.readTable(comListTableName, rs));

			return resultSet;
		}

		finally
		{
			if(rs != null) rs.close();
			if(stmt != null) stmt.close();
			if(con != null) con.close();
		}
	}	
	/**
	 * BR, DA, SA 단에서 요청한 기간내의 서비스 목록을 반환한다.<br> 
	 * @param 
	 * 	userId	해당 요청 Session User ID<br>
	 * 	DeployInfo	반영일시, 반영 BR,DA,SA 정보<br>
	 * @return	조회된 DataSet<br>
	 * */
	public DataSet selectSvcListForDeploy(String userId, DataSet DeployInfo) throws Exception
	{	
		Connection con = null;
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try
		{
			con = repositoryUtil.getConnection();
			
			if(!userId.equalsIgnoreCase("admin"))
			{
				throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
			}

			// Each filter stays null, meaning no filter, when DeployInfo is null, lacks the
			// DEPLOY_ID table or its first row, or lacks the column.
			Timestamp from = null;
			Timestamp to = null;
				
			String layerCond = null;
			String grpNameCond = null;
			String comIdCond = null;
			String idCond = null;
			String grpListTableName = "MET_LIST";
			
			if (DeployInfo != null && DeployInfo.isExistTable("DEPLOY_ID") && DeployInfo.getTable("DEPLOY_ID").getRowCount() > 0) {
				DataTable dt = DeployInfo.getTable("DEPLOY_ID");
				// FROM and TO use the 14-character yyyyMMddHHmmss pattern, year through second. An
				// empty or null value leaves that bound open, and text the format cannot parse
				// makes SimpleDateFormat.parse throw a ParseException out of the method.
				if(dt.isExistColumn("FROM") && !dt.getRow(0).getStringNullToEmpty("FROM").isEmpty())
					from = new Timestamp(new SimpleDateFormat("yyyyMMddHHmmss").parse(dt.getRow(0).getString("FROM")).getTime());
				if(dt.isExistColumn("TO") && !dt.getRow(0).getStringNullToEmpty("TO").isEmpty())
					to = new Timestamp(new SimpleDateFormat("yyyyMMddHHmmss").parse(dt.getRow(0).getString("TO")).getTime());
				// These values are used exactly as returned. An empty string therefore becomes an
				// equality condition that matches only empty values; it is not ignored.
				if(dt.isExistColumn("LAYER"))
					layerCond = dt.getRow(0).getString("LAYER");
				if(dt.isExistColumn("GRP_NAME"))
					grpNameCond = dt.getRow(0).getString("GRP_NAME");
				if(dt.isExistColumn("COM_ID2"))
					comIdCond = dt.getRow(0).getString("COM_ID2");
				if(dt.isExistColumn("ID2"))
					idCond = dt.getRow(0).getString("ID2");
			}

			DataSet resultSet = null;
			
			StringBuilder stringBuilder = new StringBuilder();

			// A null LAYER runs all three blocks, and "BR", "DA" or "SA" runs only that block,
			// compared case-sensitively. Any other value runs no block, and the method returns
			// null.
			if(layerCond == null || "BR".equals(layerCond)) {

				stringBuilder.append("SELECT 'BR'       as LAYER                                  ");
				stringBuilder.append("     , a.SBG_NAME as GRP_NAME                               ");
				stringBuilder.append("     , b.SBO_ID   as COM_ID                                 ");
				stringBuilder.append("     , b.SBO_ID2  as COM_ID2                                ");
				stringBuilder.append("     , c.SBA_ID   as ID                                     ");
				stringBuilder.append("     , c.SBA_ID2  as ID2                                    ");
				stringBuilder.append("     , c.SBA_STMP as STMP                                   ");
				stringBuilder.append("     , c.SBA_SVC  as IS_SVC                                 ");
				stringBuilder.append("     , c.SBA_TAG  as CM_TAG                                 ");
				stringBuilder.append("  FROM SYS_BM_GRP a                                         ");
				stringBuilder.append("       INNER JOIN SYS_BM_OBJ b                              ");
				stringBuilder.append("               ON b.SBG_NAME = a.SBG_NAME                   ");
				// The optional component and service conditions go into the JOIN ON clauses, where
				// they narrow the inner joins. The group-name condition is the only WHERE clause.
				if(comIdCond != null) {
					stringBuilder.append("          AND b.SBO_ID2 = ?                             ");
				}
				stringBuilder.append("       INNER JOIN SYS_BM_ACT c                              ");
				stringBuilder.append("               ON c.SBO_ID = b.SBO_ID                       ");
				if(idCond != null) {
					stringBuilder.append("          AND c.SBA_ID2 = ?                             ");
				}
				// Lists only services whose STAT is 'A', whose MOD is null and whose LOCK is null
				// or anything other than 'P'. The DA and SA blocks and selectServiceCnt repeat
				// these same three rules.
				stringBuilder.append("              AND c.SBA_STAT = 'A'                          ");
				stringBuilder.append("              AND c.SBA_MOD IS NULL                         ");
				stringBuilder.append("              AND (c.SBA_LOCK IS NULL OR c.SBA_LOCK <> 'P') ");
				// The time window is half-open: FROM is inclusive and TO is exclusive, so equal
				// FROM and TO values list nothing.
				if(from != null) {
					stringBuilder.append("          AND c.SBA_STMP >= ?                           ");
				}
				if(to != null) {
					stringBuilder.append("          AND c.SBA_STMP < ?                            ");
				}
				if(grpNameCond != null) {
					stringBuilder.append(" WHERE a.SBG_NAME = ?                                   ");
				}
				// Positions 1, 2, 4 and 6 are LAYER, GRP_NAME, COM_ID2 and ID2.
				stringBuilder.append(" ORDER BY 1, 2, 4, 6                                        ");

				// Parameters are bound in the order their placeholders were appended: component,
				// service, FROM, TO, then group. idx advances only for conditions that are
				// present. For example, with only idCond and TO set, idCond is bound at index 1
				// and TO at index 2. Any reordering of the appends above must be mirrored here,
				// and likewise in the DA and SA blocks.
				int idx = 1;

				stmt = con.prepareStatement(stringBuilder.toString());

				if(comIdCond != null) {
					stmt.setString(idx++, comIdCond);
				}
				if(idCond != null) {
					stmt.setString(idx++, idCond);
				}
				if(from != null) {
					stmt.setTimestamp(idx++, from);
				}
				if(to != null) {
					stmt.setTimestamp(idx++, to);
				}
				if(grpNameCond != null) {
					stmt.setString(idx++, grpNameCond);
				}

				rs = stmt.executeQuery();

				// The BR block always creates the result DataSet; the DA and SA blocks create it
				// only if it is still null.
				resultSet = new DataSet();

				resultSet.addTable(ResultSetReader.readTable(grpListTableName, rs));

				if(rs != null) {
					rs.close();
					rs = null;
				}
				if(stmt != null) {
					stmt.close();
					stmt = null;
				}			
			}
			
			if(layerCond == null || "DA".equals(layerCond)) {

				// Emptying the builder keeps the DA statement from starting with the BR text. The
				// SA block does the same.
				stringBuilder.setLength(0); // clear
				
				stringBuilder.append("SELECT 'DA'       as LAYER                                  ");
				stringBuilder.append("     , a.SDG_NAME as GRP_NAME                               ");
				stringBuilder.append("     , b.SDE_ID   as COM_ID                                 ");
				stringBuilder.append("     , b.SDE_ID2  as COM_ID2                                ");
				stringBuilder.append("     , c.SDA_ID   as ID                                     ");
				stringBuilder.append("     , c.SDA_ID2  as ID2                                    ");
				stringBuilder.append("     , c.SDA_STMP as STMP                                   ");
				stringBuilder.append("     , c.SDA_SVC  as IS_SVC                                 ");
				stringBuilder.append("     , c.SDA_TAG  as CM_TAG                                 ");
				stringBuilder.append("  FROM SYS_DM_GRP a                                         ");
				stringBuilder.append("       INNER JOIN SYS_DM_ENT b                              ");
				stringBuilder.append("               ON b.SDG_NAME = a.SDG_NAME                   ");
				if(comIdCond != null) {
					stringBuilder.append("          AND b.SDE_ID2 = ?                             ");
				}
				stringBuilder.append("       INNER JOIN SYS_DM_ACT c                              ");
				stringBuilder.append("               ON c.SDE_ID = b.SDE_ID                       ");
				if(idCond != null) {
					stringBuilder.append("          AND c.SDA_ID2 = ?                             ");
				}
				stringBuilder.append("              AND c.SDA_STAT = 'A'                          ");
				stringBuilder.append("              AND c.SDA_MOD IS NULL                         ");
				stringBuilder.append("              AND (c.SDA_LOCK IS NULL OR c.SDA_LOCK <> 'P') ");
				if(from != null) {
					stringBuilder.append("          AND c.SDA_STMP >= ?                           ");
				}
				if(to != null) {
					stringBuilder.append("          AND c.SDA_STMP < ?                            ");
				}
				if(grpNameCond != null) {
					stringBuilder.append(" WHERE a.SDG_NAME = ?                                   ");
				}
				stringBuilder.append(" ORDER BY 1, 2, 4, 6                                        ");
	
				int idx = 1;
	
				stmt = con.prepareStatement(stringBuilder.toString());
	
				if(comIdCond != null) {
					stmt.setString(idx++, comIdCond);
				}
				if(idCond != null) {
					stmt.setString(idx++, idCond);
				}
				if(from != null) {
					stmt.setTimestamp(idx++, from);
				}
				if(to != null) {
					stmt.setTimestamp(idx++, to);
				}
				if(grpNameCond != null) {
					stmt.setString(idx++, grpNameCond);
				}
	
				rs = stmt.executeQuery();
	
				// BR 조회를 건너뛴 경우 결과 DataSet 생성
				if(resultSet == null) {
					resultSet = new DataSet();
				}
				resultSet.merge(ResultSetReader.readTable(grpListTableName, rs));
	
				if(rs != null) {
					rs.close();
					rs = null;
				}
				if(stmt != null) {
					stmt.close();
					stmt = null;
				}
			}
			
			// This is the last block, so its result set and statement are left for the finally
			// block to close.
			if(layerCond == null || "SA".equals(layerCond)) {
			
				stringBuilder.setLength(0); // clear

				stringBuilder.append("SELECT 'SA'       as LAYER                                  ");
				stringBuilder.append("     , a.SOG_NAME as GRP_NAME                               ");
				stringBuilder.append("     , b.SOC_ID   as COM_ID                                 ");
				stringBuilder.append("     , b.SOC_ID2  as COM_ID2                                ");
				stringBuilder.append("     , c.SOA_ID   as ID                                     ");
				stringBuilder.append("     , c.SOA_ID2  as ID2                                    ");
				stringBuilder.append("     , c.SOA_STMP as STMP                                   ");
				stringBuilder.append("     , c.SOA_SVC  as IS_SVC                                 ");
				stringBuilder.append("     , c.SOA_TAG  as CM_TAG                                 ");
				stringBuilder.append("  FROM SYS_OM_GRP a                                         ");
				stringBuilder.append("       INNER JOIN SYS_OM_CLS b                              ");
				stringBuilder.append("               ON b.SOG_NAME = a.SOG_NAME                   ");
				if(comIdCond != null) {
					stringBuilder.append("          AND b.SOC_ID2 = ?                             ");
				}
				stringBuilder.append("       INNER JOIN SYS_OM_ACT c                              ");
				stringBuilder.append("               ON c.SOC_ID = b.SOC_ID                       ");
				if(idCond != null) {
					stringBuilder.append("          AND c.SOA_ID2 = ?                             ");
				}
				stringBuilder.append("              AND c.SOA_STAT = 'A'                          ");
				stringBuilder.append("              AND c.SOA_MOD IS NULL                         ");
				stringBuilder.append("              AND (c.SOA_LOCK IS NULL OR c.SOA_LOCK <> 'P') ");
				if(from != null) {
					stringBuilder.append("          AND c.SOA_STMP >= ?                           ");
				}
				if(to != null) {
					stringBuilder.append("          AND c.SOA_STMP < ?                            ");
				}
				if(grpNameCond != null) {
					stringBuilder.append(" WHERE a.SOG_NAME = ?                                   ");
				}
				stringBuilder.append(" ORDER BY 1, 2, 4, 6                                        ");
	
				int idx = 1;
	
				stmt = con.prepareStatement(stringBuilder.toString());
	
				if(comIdCond != null) {
					stmt.setString(idx++, comIdCond);
				}
				if(idCond != null) {
					stmt.setString(idx++, idCond);
				}
				if(from != null) {
					stmt.setTimestamp(idx++, from);
				}
				if(to != null) {
					stmt.setTimestamp(idx++, to);
				}
				if(grpNameCond != null) {
					stmt.setString(idx++, grpNameCond);
				}
	
				rs = stmt.executeQuery();
	
				if(resultSet == null) {
					resultSet = new DataSet();
				}
				resultSet.merge(ResultSetReader.readTable(grpListTableName, rs));
			}
			
			return resultSet;
		}

		finally
		{
			if(rs != null) rs.close();
			if(stmt != null) stmt.close();
			if(con != null) con.close();
		}
	}
	
	/**
	 * BR, DA, SA 단에서 요청한 태그에 해당하는 서비스 목록을 반환한다.<br>
	 * @param 
	 * 	userId	해당 요청 Session User ID<br>
	 * 	DeployInfo	반영태그, 반영 BR,DA,SA 정보<br>
	 * @return	조회된 DataSet<br>
	 * */
	public DataSet selectSvcListByTag(String userId, DataSet DeployInfo) throws Exception
	{	
		// The permission check runs before any other work, and the nested selectSvcListForDeploy
		// call repeats it with the same userId.
		if(!userId.equalsIgnoreCase("admin"))
		{
			throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
		}
		
		//DeployInfo
		String strTag = DeployInfo.getTable("DEPLOY_ID").getRow(0).getStringNullToEmpty("TAG");
		// The tag is the TAG value of the first DEPLOY_ID row, with null read as an empty string.
		// Histories are read from <home>/History/<LAYER>/<ID>/<ID>.txt. The home property is
		// trimmed first, so a missing property throws a NullPointerException here.
		String historyPath = System.getProperty("BIZACTOR_HOME").trim()+"/History";

		//MET_LIST
		DataSet resultSet = new DataSet();
		String grpListTableName = "MET_LIST";
		// The MET_LIST table is built by hand with ten columns. CM_NO is added beyond the columns
		// of selectSvcListForDeploy's output, and STMP comes from the stored history rather than
		// from the current service row.
		DataTable oResultTable = resultSet.addTable(grpListTableName);
		oResultTable.addColumn("LAYER");
		oResultTable.addColumn("GRP_NAME");
		oResultTable.addColumn("COM_ID");
		oResultTable.addColumn("COM_ID2");
		oResultTable.addColumn("ID");
		oResultTable.addColumn("ID2");
		oResultTable.addColumn("STMP");
		oResultTable.addColumn("IS_SVC");
		oResultTable.addColumn("CM_TAG");
		oResultTable.addColumn("CM_NO");
		
		// The same DeployInfo filters (layer, group, component, service and time window) select
		// which services are checked for the tag.
		DataTable oList = this.selectSvcListForDeploy(userId, DeployInfo).getTable("MET_LIST");
		
		// Each listed service adds at most one row: the newest history line whose sixth field
		// equals the tag, ignoring case. A service with no such line adds nothing.
		for(DataRow list : oList.getRowArray()) {
			ArrayList<String> historyList = FileUtil.readFile(
					historyPath+"/"+list.getString("LAYER")+"/"+list.getString("ID"),
					list.getString("ID")+".txt");
			// 최신 이력부터 태그가 일치하는 첫 이력을 찾음
			Collections.reverse(historyList);
			for (String history : historyList) {
				// The pipe is escaped because split takes a regular expression. split also drops
				// trailing empty fields, so a line such as "a|b|c|d|e|" yields five fields and is
				// skipped. For example, "00003|00002|S1|Y|r|T1" with tag "t1" gives CM_NO 00003,
				// IS_SVC Y and CM_TAG T1.
				String[] temp = history.split("\\|");
				if (temp.length < 6 || !temp[5].equalsIgnoreCase(strTag))
					continue;
				DataRow histCmNoInfo = oResultTable.addRow();
				histCmNoInfo.setString("LAYER", list.getString("LAYER"));
				histCmNoInfo.setString("GRP_NAME", list.getString("GRP_NAME"));
				histCmNoInfo.setString("COM_ID", list.getString("COM_ID"));
				histCmNoInfo.setString("COM_ID2", list.getString("COM_ID2"));
				histCmNoInfo.setString("ID", list.getString("ID"));
				histCmNoInfo.setString("ID2", list.getString("ID2"));
				histCmNoInfo.setString("IS_SVC", temp[3]);
				histCmNoInfo.setString("CM_TAG", temp[5]);
				histCmNoInfo.setString("CM_NO", temp[0]);
				// STMP is the timestamp in the first ACT-table row that the layer's manager
				// returns for this ID and CM_NO. A layer other than BR, DA or SA leaves STMP
				// unset.
				switch(list.getString("LAYER")) {
					case "BR" :
						histCmNoInfo.setString("STMP",
								(new BRManager(ownerId)).BRMet_SelHistory(
										list.getString("ID"), temp[0]).getTable("SYS_BM_ACT").getRow(0).getString("SBA_STMP"));
						break;
					case "DA" :
						histCmNoInfo.setString("STMP",
								(new DAManager(ownerId)).DAMet_SelHistory(
										list.getString("ID"), temp[0]).getTable("SYS_DM_ACT").getRow(0).getString("SDA_STMP"));
						break;
					case "SA" :
						histCmNoInfo.setString("STMP",
								(new SAManager(ownerId)).SAMet_SelHistory(
										list.getString("ID"), temp[0]).getTable("SYS_OM_ACT").getRow(0).getString("SOA_STMP"));
						break;
					default : break;
				}
				// Stops at the first match, which keeps only the newest tagged history for each
				// service.
				break;
			}
		}
		return resultSet;
	}
	
	/**
	 * Returns one row per layer, in the order BR, DA, SA, each with LAYER and SVC_CNT. SVC_CNT
	 * counts services in state 'A' whose MOD is null, whose LOCK is null or not 'P', and whose
	 * component and group rows exist.
	 */
	public DataSet selectServiceCnt(String userId, DataSet oDataSet) throws Exception
	{	
		Connection con = null;

		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try
		{
			con = repositoryUtil.getConnection();
			
			if(!userId.equalsIgnoreCase("admin"))
			{
				throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
			}
			
			String grpListTableName = "MET_LIST";

			// The BR query assigns the result DataSet; the DA and SA counts are merged into it
			// under MET_LIST.
			DataSet resultSet = null;
			
			StringBuilder stringBuilder = new StringBuilder();

	
			stringBuilder.append("SELECT 'BR'            as LAYER                 ");
			stringBuilder.append("     , COUNT(a.SBA_ID) as SVC_CNT               ");
			stringBuilder.append("  FROM SYS_BM_ACT a                             ");
			stringBuilder.append("     , SYS_BM_OBJ b                             ");
			stringBuilder.append("     , SYS_BM_GRP c                             ");
			// Comma joins with WHERE equalities act as inner joins, so a service whose component
			// or group row is missing is not counted.
			stringBuilder.append(" WHERE b.SBO_ID = a.SBO_ID                      ");
			stringBuilder.append("   AND c.SBG_NAME = b.SBG_NAME                  ");
			stringBuilder.append("   AND a.SBA_STAT = 'A'                         ");
			stringBuilder.append("   AND (a.SBA_LOCK IS NULL OR a.SBA_LOCK <> 'P')");
			stringBuilder.append("   AND a.SBA_MOD IS NULL                        ");

			stmt = con.prepareStatement(stringBuilder.toString());

			rs = stmt.executeQuery();

			resultSet = new DataSet();

			resultSet.addTable(ResultSetReader.readTable(grpListTableName, rs));

			if(rs != null) {
				rs.close();
				rs = null;
			}
			if(stmt != null) {
				stmt.close();
				stmt = null;
			}			
			

			stringBuilder.setLength(0); // clear
			
			stringBuilder.append("SELECT 'DA'            as LAYER                 ");
			stringBuilder.append("     , COUNT(a.SDA_ID) as SVC_CNT               ");
			stringBuilder.append("  FROM SYS_DM_ACT a                             ");
			stringBuilder.append("     , SYS_DM_ENT b                             ");
			stringBuilder.append("     , SYS_DM_GRP c                             ");
			stringBuilder.append(" WHERE b.SDE_ID = a.SDE_ID                      ");
			stringBuilder.append("   AND c.SDG_NAME = b.SDG_NAME                  ");
			stringBuilder.append("   AND a.SDA_STAT = 'A'                         ");
			stringBuilder.append("   AND (a.SDA_LOCK IS NULL OR a.SDA_LOCK <> 'P')");
			stringBuilder.append("   AND a.SDA_MOD IS NULL                        ");
			
            stmt = con.prepareStatement(stringBuilder.toString());

            rs = stmt.executeQuery();

            resultSet.merge(ResultSetReader.readTable(grpListTableName, rs));

            if(rs != null) {
                rs.close();
                rs = null;
            }
            if(stmt != null) {
                stmt.close();
                stmt = null;
            }			


			stringBuilder.setLength(0); // clear
			
			stringBuilder.append("SELECT 'SA'            as LAYER                 ");
			stringBuilder.append("     , COUNT(a.SOA_ID) as SVC_CNT               ");
			stringBuilder.append("  FROM SYS_OM_ACT a                             ");
			stringBuilder.append("     , SYS_OM_CLS b                             ");
			stringBuilder.append("     , SYS_OM_GRP c                             ");
			stringBuilder.append(" WHERE b.SOC_ID = a.SOC_ID                      ");
			stringBuilder.append("   AND c.SOG_NAME = b.SOG_NAME                  ");
			stringBuilder.append("   AND a.SOA_STAT = 'A'                         ");
			stringBuilder.append("   AND (a.SOA_LOCK IS NULL OR a.SOA_LOCK <> 'P')");
			stringBuilder.append("   AND a.SOA_MOD IS NULL                        ");
		
            stmt = con.prepareStatement(stringBuilder.toString());

            rs = stmt.executeQuery();

            resultSet.merge(ResultSetReader.readTable(grpListTableName, rs));

			return resultSet;
		}

		finally
		{
			if(rs != null) rs.close();
			if(stmt != null) stmt.close();
			if(con != null) con.close();
		}
	}


	/**
	 * Master 서버 존재 유무에 대해 조회한다.<br>  
	 * @param oCon	해당DB의 Connection 값<br> 
	 * @return	Master 서버 유무<br>
	 * */
	private boolean existsMasterServer(Connection oCon) throws Exception{
		PreparedStatement oStmt = null;
		ResultSet oRS = null;
		
		try{
			// Returns true when at least one SYS_MST_SRV row has SMS_AUTH 'M'. Only the first row
			// is fetched.
			oStmt = oCon.prepareStatement("SELECT 1 FROM SYS_MST_SRV WHERE SMS_AUTH = 'M'");
			
			oStmt.clearParameters();
			
			oRS = oStmt.executeQuery();
			
			return oRS.next();
		}
		finally{
			if(oRS != null) oRS.close();
			if(oStmt != null) oStmt.close();
		}
	}
	
	/**
	 * 사용자가 요청한 Master 정보를 추가한다.
	 * @param 
	 * 	userId	해당 요청 Session User ID<br>
	 *  oDataSet	DataSet 
	 * */
	public void insertMasterInfo(String userId, DataSet oDataSet) throws Exception {

		Connection oCon = null;

		PreparedStatement oStmt = null;
		
		try 
		{
			// The TARGET table is validated before a connection exists. A validation failure
			// therefore reaches the catch with a null connection, and no rollback is attempted.
			InputParameterChecker.ChkInParameterTblNRow(oDataSet,"TARGET");
			oCon = repositoryUtil.getConnection();
			
			// With auto-commit off, the master check and the insert form one unit of work. The
			// commit follows the insert, and any exception rolls back and is rethrown.
			oCon.setAutoCommit(false);
			
			if(!userId.equalsIgnoreCase("admin"))
			{
				throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
			}
			
			// A second master is refused only when the modeling-side policy forbids multiple
			// masters and an 'M' row already exists. When the policy allows multiple masters,
			// masters are added without checking.
			modeling.component.SysManager oMMan = new modeling.component.SysManager(ownerId);	
			if(!oMMan.Policy_MultiMasterServer() && this.existsMasterServer(oCon))
			{
				throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_REG_MAST_EXIST);
			}
			
			// A master row stores its name, IP, port and the fixed authority 'M'. Its description
			// and target group are not set by this insert.
			oStmt = oCon.prepareStatement("INSERT INTO SYS_MST_SRV ( SMS_NAME, SMS_IP, SMS_PORT, SMS_AUTH ) VALUES ( ?, ?, ?, ? )");
			
			oStmt.clearParameters();
			
			oStmt.setString(1, oDataSet.getTable("TARGET").getRow(0).getString("SMS_NAME"));
			oStmt.setString(2, oDataSet.getTable("TARGET").getRow(0).getString("SMS_IP"));
			oStmt.setString(3, oDataSet.getTable("TARGET").getRow(0).getString("SMS_PORT"));				
			
			oStmt.setString(4, "M");			

			oStmt.executeUpdate();
			oCon.commit();
		}
		catch (Exception e) {
			if(oCon != null) {
				oCon.rollback();				
			}
		
			throw e;
		}		
		finally
		{
			if(oStmt != null) oStmt.close();
			if(oCon != null) oCon.close();
		}		
	}

	/**
	 * Adds a target server with authority 'S', taking its description and SMS_SYS target group
	 * from the first TARGET row. There is no explicit commit or rollback, so the connection's
	 * default commit mode decides whether the row persists.
	 */
	public void insertTargetInfo(String userId, DataSet oDataSet) throws Exception {

		Connection oCon = null;

		PreparedStatement oStmt = null;
		
		try 
		{
			oCon = repositoryUtil.getConnection();
			
			if(!userId.equalsIgnoreCase("admin"))
			{
				throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
			}
			
			oStmt = oCon.prepareStatement("INSERT INTO SYS_MST_SRV ( SMS_NAME, SMS_DESC, SMS_IP, SMS_PORT, SMS_SYS, SMS_AUTH ) VALUES ( ?, ?, ?, ?, ?, ? )");
			
			oStmt.clearParameters();
			
			oStmt.setString(1, oDataSet.getTable("TARGET").getRow(0).getString("SMS_NAME"));
			oStmt.setString(2, oDataSet.getTable("TARGET").getRow(0).getString("SMS_DESC"));
			oStmt.setString(3, oDataSet.getTable("TARGET").getRow(0).getString("SMS_IP"));
			oStmt.setString(4, oDataSet.getTable("TARGET").getRow(0).getString("SMS_PORT"));	
			oStmt.setString(5, oDataSet.getTable("TARGET").getRow(0).getString("SMS_SYS"));		
			
			oStmt.setString(6, "S");			

			oStmt.executeUpdate();
		}

		finally
		{
			if(oStmt != null) oStmt.close();
			if(oCon != null) oCon.close();
		}		
	}
	
	/**
	 * Deletes only a row with the given name and authority 'M', so a target server with the same
	 * name is untouched. When no row is deleted, the method raises ERR_SERV_DEL_TARGET_FAIL naming
	 * the server.
	 */
	public void deleteMasterInfo(String userId, DataSet oDataSet) throws Exception {

		Connection oCon = null;

		PreparedStatement oStmt = null;
		
		try 
		{
			oCon = repositoryUtil.getConnection();
			
			if(!userId.equalsIgnoreCase("admin"))
			{
				throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
			}
			
			oStmt = oCon.prepareStatement("DELETE FROM SYS_MST_SRV WHERE SMS_NAME = ? AND SMS_AUTH = 'M'");
			
			oStmt.clearParameters();
			
			oStmt.setString(1, oDataSet.getTable("TARGET").getRow(0).getString("SMS_NAME"));

			// executeUpdate returns the number of deleted rows, so 0 means no master with that
			// name existed.
			if(oStmt.executeUpdate() == 0)
			{
				throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_SERV_DEL_TARGET_FAIL, "Master Server Info"+" : "+oDataSet.getTable("TARGET").getRow(0).getString("SMS_NAME"), true);
			}			
		}

		finally
		{
			if(oStmt != null) oStmt.close();
			if(oCon != null) oCon.close();
		}		
	}
	
	/**
	 * Mirrors deleteMasterInfo for authority 'S': a master with the same name is untouched, and
	 * zero deleted rows raises the same error with a target-server label.
	 */
	public void deleteTargetInfo(String userId, DataSet oDataSet) throws Exception {

		Connection oCon = null;

		PreparedStatement oStmt = null;
		
		try 
		{
			oCon = repositoryUtil.getConnection();
			
			if(!userId.equalsIgnoreCase("admin"))
			{
				throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
			}	

			oStmt = oCon.prepareStatement("DELETE FROM SYS_MST_SRV WHERE SMS_NAME = ? AND SMS_AUTH = 'S'");
			
			oStmt.clearParameters();
			
			oStmt.setString(1, oDataSet.getTable("TARGET").getRow(0).getString("SMS_NAME"));
				
			if(oStmt.executeUpdate() == 0)
			{
				throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_SERV_DEL_TARGET_FAIL, "Target Server Info"+" : "+oDataSet.getTable("TARGET").getRow(0).getString("SMS_NAME"), true);
			}
			
		}

		finally
		{
			if(oStmt != null) oStmt.close();
			if(oCon != null) oCon.close();
		}		
	}
	
	/**
	 * Changes only SMS_DESC and matches by name alone, so it applies to master and target rows
	 * alike. Updating zero rows raises nothing.
	 */
	public void updateTargetInfo(String userId, DataSet oDataSet) throws Exception {

		Connection oCon = null;

		PreparedStatement oStmt = null;
		
		try 
		{
			oCon = repositoryUtil.getConnection();
			
			if(!userId.equalsIgnoreCase("admin"))
			{
				throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
			}

			oStmt = oCon.prepareStatement("UPDATE SYS_MST_SRV SET SMS_DESC = ? WHERE SMS_NAME = ?");	
			
			oStmt.clearParameters();
			
			oStmt.setString(1, oDataSet.getTable("TARGET").getRow(0).getString("SMS_DESC"));
			oStmt.setString(2, oDataSet.getTable("TARGET").getRow(0).getString("SMS_NAME"));
			
			oStmt.executeUpdate();			
		}

		finally
		{
			if(oStmt != null) oStmt.close();
			if(oCon != null) oCon.close();
		}		
	}
	
	/**
	 * Replaces the whole target-group table. Every SYS_MST_SYS row is deleted, then each
	 * TARGETGROUP row is inserted with state STANDBY, all in one transaction, so a failure in any
	 * insert also rolls back the deletion. An empty TARGETGROUP table leaves no groups.
	 */
	public void saveTargetGroup(String userId, DataSet oDataSet) throws Exception {

		Connection oCon = null;
		
		PreparedStatement oStmt = null;
		
		try 
		{
			oCon = repositoryUtil.getConnection();
			
			oCon.setAutoCommit(false);
			
			if(!userId.equalsIgnoreCase("admin"))
			{
				throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
			}

			// Group Table 기존 데이터 전체 삭제 후, 입력된 신규 데이터 추가
			oStmt = oCon.prepareStatement("DELETE FROM SYS_MST_SYS");
			oStmt.clearParameters();
			oStmt.executeUpdate();
			
			// The delete statement is closed and nulled before the loop, so the finally block
			// closes only a statement left open by a failing insert.
			oStmt.close();
			oStmt = null;
			
			for(DataRow targetGroup : oDataSet.getTable("TARGETGROUP").getRowArray())
				{
					// A new statement is prepared for each row and closed at the end of that
					// iteration.
					oStmt = oCon.prepareStatement("INSERT INTO SYS_MST_SYS ( SMS_NAME, SMS_DESC, SMS_STAT ) VALUES ( ?, ?, ? )");
					oStmt.clearParameters();
					
					oStmt.setString(1, targetGroup.getString("SMS_NAME"));
					oStmt.setString(2, targetGroup.getString("SMS_DESC"));
					oStmt.setString(3, "STANDBY");
					
					oStmt.executeUpdate();
					
					oStmt.close();
					oStmt = null;
				}
			
			oCon.commit();
			
		}		

		catch (Exception e) {
			if(oCon != null) {
				oCon.rollback();				
			}
		
			throw e;
		}
		
		finally
		{
			if(oStmt != null) oStmt.close();
			if(oCon != null) oCon.close();
		}		
	}

	/**
	 * Validates that the CM table has a row, checks the permission, then passes the whole DataSet
	 * to FileUtil.createDeployHistory with true. Input errors are therefore reported ahead of
	 * permission errors.
	 */
	public void deployCreateHistory(String userId, DataSet oDataSet) throws Exception {
		
		InputParameterChecker.ChkInParameterTblNRow(oDataSet,"CM");
		if(!userId.equalsIgnoreCase("admin"))
			{
			throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
		}	
	
		FileUtil.createDeployHistory(oDataSet, true);
	}
	
	/**
	 * Removes one service entry from a master deploy-history file and deletes the file once no
	 * lines remain. The file is <home>/Deploy/Master/<DEPY_MON>/<DEPY_DAY>.txt, and
	 * FileUtil.modifyFile receives the SVC_ID of the first DEPLOY_ROLLBACK row.
	 */
	public void deployDeleteHistory(String userId, DataSet oDataSet) throws Exception {	

		InputParameterChecker.ChkInParameterTblNRow(oDataSet,"DEPY_HIST");
		InputParameterChecker.ChkInParameterTblNRow(oDataSet,"DEPLOY_ROLLBACK");

		if(!userId.equalsIgnoreCase("admin"))
		{
			throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
		}
		String deployDir = System.getProperty("BIZACTOR_HOME").trim()+"/Deploy/Master";
		String dir = deployDir+"/"+oDataSet.getTable("DEPY_HIST").getRow(0).getString("DEPY_MON");
		String file = oDataSet.getTable("DEPY_HIST").getRow(0).getString("DEPY_DAY")+".txt";
		// Both the month directory and the full file path are checked. A DEPY_MON or DEPY_DAY
		// containing ".." segments that climb out of Deploy/Master throws IllegalArgumentException
		// before the file is touched.
		checkInsideDir(deployDir, dir);
		checkInsideDir(deployDir, dir+"/"+file);
		FileUtil.modifyFile(dir,file,oDataSet.getTable("DEPLOY_ROLLBACK").getRow(0).getString("SVC_ID"));
		
		// 이력이 비었으면 파일 삭제 (최대 3회 시도)
		int DeleteRetryCount = 3;
		// Deletion is attempted only when re-reading the file returns zero lines. Each successful
		// attempt sets the counter to 0 and ends the loop, while a false return or an exception
		// uses up one of three tries. After three failures the method returns normally with the
		// file still present.
		if(FileUtil.readFile(dir,file).size() == 0) {
			do {
				try {
					if(FileUtil.deleteFile(dir, file, true)) {
						DeleteRetryCount = 0;
					}
					else
						DeleteRetryCount--;
				} catch (Exception e) {
					DeleteRetryCount--;
				}
			} while(DeleteRetryCount > 0);
		}
	}

	/**
	 * Reads one deploy-history file and returns two kinds of result. The first is per-service
	 * detail rows, a DEPY_HIST table from selectServiceInfoById, built after folding consecutive
	 * lines for the same service. The second is DEPLOY_HISTORY, with one row for each raw line.
	 * SVR_TYPE selects the subdirectory under <home>/Deploy.
	 */
	public DataSet deploySelectHistory(String userId, DataSet oDataSet) throws Exception {
		Connection oCon = null;
		try{
			
			InputParameterChecker.ChkInParameterTblNRow(oDataSet, "DEPY_HIST");
			
			oCon = repositoryUtil.getConnection();
			
			if(!userId.equalsIgnoreCase("admin"))
			{
				throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
			}
			
			String deployDir = System.getProperty("BIZACTOR_HOME").trim()+"/Deploy";
			String dir = deployDir+"/"+oDataSet.getTable("DEPY_HIST").getRow(0).getString("SVR_TYPE")+File.separator+oDataSet.getTable("DEPY_HIST").getRow(0).getString("DEPY_MON");
			String file =oDataSet.getTable("DEPY_HIST").getRow(0).getString("DEPY_DAY")+".txt";
			checkInsideDir(deployDir, dir);
			checkInsideDir(deployDir, dir+"/"+file);
			// Each line is |-separated: CM_NO, CM_NO_PREV and SVC_ID, then optionally SERV_INFO,
			// REMARKS and SRC_CM_NO. A line needs at least three fields because indexes 0 to 2 are
			// always read, and CM_NO_PREV is trimmed.
			ArrayList<String> strRes = FileUtil.readFile(dir, file);

			DataTable oHistoryTable = new DataTable("DEPLOY_HISTORY");
			oHistoryTable.addColumn("CM_NO");
			oHistoryTable.addColumn("CM_NO_PREV");
			oHistoryTable.addColumn("SVC_ID");
			oHistoryTable.addColumn("SERV_INFO");
			oHistoryTable.addColumn("REMARKS");
			oHistoryTable.addColumn("SRC_CM_NO");

			boolean isDupServ = false;
			for(int i=0; i<strRes.size(); i++)
			{
				String[] temp = strRes.get(i).split("\\|");
				isDupServ = false;
				// A line with four or more fields is folded into the previous row when its SVC_ID
				// equals the previous line's. For six-field lines, the previous line must also
				// have six fields and the same SRC_CM_NO. For example, "C1|C0|S1|srvA" followed by
				// "C2|C1|S1|srvB" gives one row for S1 with SERV_INFO "srvA,srvB", keeping CM_NO
				// C1 from the first line.
				if(i!=0 && temp.length >= 4) {
					String[] temp2 = strRes.get(i-1).split("\\|");
					if(temp.length == 6) {
						// 다른 원천의 같은 거래를 구분
						if(temp[2].equals(temp2[2]) && temp2.length == 6 && temp[5].equals(temp2[5]))
							isDupServ = true;
					}
					else {
						if(temp[2].equals(temp2[2]))
							isDupServ = true;
					}
				}

				// 직전 이력과 같은 서비스면 서버/비고 정보를 합침
				if(isDupServ) {
					// Folding appends to the last row added. REMARKS is appended only when this
					// line has a remarks field. The comparison is with the immediately preceding
					// raw line, not with the accumulated row.
					DataRow historyRow = oHistoryTable.getRow(oHistoryTable.getRowCount()-1);
					historyRow.setString("SERV_INFO", historyRow.getString("SERV_INFO")+","+temp[3]);
					if(temp.length > 4)
						historyRow.setString("REMARKS", historyRow.getString("REMARKS")+","+temp[4]);
				}
				else {
					DataRow historyRow = oHistoryTable.addRow();
					historyRow.setString("CM_NO", temp[0]);
					historyRow.setString("CM_NO_PREV", temp[1].trim());
					historyRow.setString("SVC_ID", temp[2]);
					if(temp.length == 4)
						historyRow.setString("SERV_INFO", temp[3]);
					else if(temp.length == 5) {
						historyRow.setString("SERV_INFO", temp[3]);
						historyRow.setString("REMARKS", temp[4]);
					}
					else if(temp.length == 6) {
						historyRow.setString("SERV_INFO", temp[3]);
						historyRow.setString("REMARKS", temp[4]);
						historyRow.setString("SRC_CM_NO", temp[5]);
					}
				}
			}
			
			DataSet oResultSet = new DataSet();
			for(DataRow historyRow : oHistoryTable.getRowArray())
			{
				// A folded row becomes a detail row only if selectServiceInfoById finds its SVC_ID
				// in some layer. The history values then overwrite the blank columns of the first
				// returned row, and rows after the first are left blank.
				DataTable oResultTable = selectServiceInfoById(oCon, historyRow.getString("SVC_ID"));
				if(oResultTable.getRowCount() > 0)
				{
					oResultTable.getRow(0).setString("SERVER", historyRow.getString("SERV_INFO"));
					oResultTable.getRow(0).setString("REMARKS", historyRow.getString("REMARKS"));
					oResultTable.getRow(0).setString("SVC_ID", historyRow.getString("SVC_ID"));
					oResultTable.getRow(0).setString("CM_NO", historyRow.getString("CM_NO"));
					oResultTable.getRow(0).setString("CM_NO_PREV", historyRow.getString("CM_NO_PREV"));
					oResultTable.getRow(0).setString("SRC_CM_NO", historyRow.getString("SRC_CM_NO"));
					oResultSet.merge(oResultTable);
				}
			}
			// The same table object is cleared and refilled with one row per line, without
			// folding. The result therefore carries both the folded detail view and the raw line
			// view.
			oHistoryTable.clear();
			for(int i=0; i<strRes.size(); i++)
			{
				String[] temp = strRes.get(i).split("\\|");
				DataRow historyRow = oHistoryTable.addRow();
				historyRow.setString("CM_NO", temp[0]);
				historyRow.setString("CM_NO_PREV", temp[1].trim());
				historyRow.setString("SVC_ID", temp[2]);
				if(temp.length == 4)
					historyRow.setString("SERV_INFO", temp[3]);
				else if(temp.length == 5) {
					historyRow.setString("SERV_INFO", temp[3]);
					historyRow.setString("REMARKS", temp[4]);
				}
				else if(temp.length == 6) {
					historyRow.setString("SERV_INFO", temp[3]);
					historyRow.setString("REMARKS", temp[4]);
					historyRow.setString("SRC_CM_NO", temp[5]);
				}
			}
			oResultSet.merge(oHistoryTable);
			return oResultSet;
		}
		finally
		{
			if(oCon != null) oCon.close();
		}
	}

	/**
	 * Looks up an action ID in all three layers with one UNION query, binding the same id to each
	 * of the three placeholders. UNION drops exact duplicate rows. The empty-string columns
	 * reserve SERVER, REMARKS, SVC_ID, CM_NO, CM_NO_PREV and SRC_CM_NO for deploySelectHistory to
	 * fill.
	 */
	private DataTable selectServiceInfoById(Connection con, String id) throws Exception{
		
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try
		{
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("SELECT 'BR'        AS LAYER           ");
			stringBuilder.append("     , bg.SBG_NAME AS GRP_NM          ");
			stringBuilder.append("     , bo.SBO_ID2  AS COM_ID          ");
			stringBuilder.append("     , ba.SBA_ID2  AS SVC_ID2         ");
			stringBuilder.append("     , ''          AS SERVER          ");
			stringBuilder.append("     , ''          AS REMARKS         ");
			stringBuilder.append("     , ''          AS SVC_ID          ");
			stringBuilder.append("     , ''          AS CM_NO           ");
			stringBuilder.append("     , ''          AS CM_NO_PREV      ");
			stringBuilder.append("     , ''          AS SRC_CM_NO       ");
			stringBuilder.append("  FROM SYS_BM_ACT ba                  ");
			stringBuilder.append(" INNER JOIN SYS_BM_OBJ bo             ");
			stringBuilder.append("         ON bo.SBO_ID = ba.SBO_ID     ");
			stringBuilder.append(" INNER JOIN SYS_BM_GRP bg             ");
			stringBuilder.append("         ON bg.SBG_NAME = bo.SBG_NAME ");
			stringBuilder.append(" WHERE ba.SBA_ID = ?                  ");
			stringBuilder.append(" UNION                                ");                                                            
			stringBuilder.append("SELECT 'DA'        AS LAYER           ");                                                            
			stringBuilder.append("     , dg.SDG_NAME AS GRP_NM          ");                                                            
			stringBuilder.append("     , de.SDE_ID2  AS COM_ID          ");                                                            
			stringBuilder.append("     , da.SDA_ID2  AS SVC_ID2         ");
			stringBuilder.append("     , ''          AS SERVER          ");
			stringBuilder.append("     , ''          AS REMARKS         ");
			stringBuilder.append("     , ''          AS SVC_ID          ");
			stringBuilder.append("     , ''          AS CM_NO           ");
			stringBuilder.append("     , ''          AS CM_NO_PREV      ");
			stringBuilder.append("     , ''          AS SRC_CM_NO       ");
			stringBuilder.append("  FROM SYS_DM_ACT da                  ");
			stringBuilder.append(" INNER JOIN SYS_DM_ENT de             ");                                                            
			stringBuilder.append("         ON de.SDE_ID = da.SDE_ID     ");                                                            
			stringBuilder.append(" INNER JOIN SYS_DM_GRP dg             ");                                                            
			stringBuilder.append("         ON dg.SDG_NAME = de.SDG_NAME ");                                                            
			stringBuilder.append(" WHERE da.SDA_ID = ?                  ");
			stringBuilder.append(" UNION                                ");                                                            
			stringBuilder.append("SELECT 'SA'        AS LAYER           ");                                                            
			stringBuilder.append("     , og.SOG_NAME AS GRP_NM          ");                                                            
			stringBuilder.append("     , oc.SOC_ID2  AS COM_ID          ");                                                            
			stringBuilder.append("     , oa.SOA_ID2  AS SVC_ID2         ");
			stringBuilder.append("     , ''          AS SERVER          ");
			stringBuilder.append("     , ''          AS REMARKS         ");
			stringBuilder.append("     , ''          AS SVC_ID          ");
			stringBuilder.append("     , ''          AS CM_NO           ");
			stringBuilder.append("     , ''          AS CM_NO_PREV      ");
			stringBuilder.append("     , ''          AS SRC_CM_NO       ");
			stringBuilder.append("  FROM SYS_OM_ACT oa                  ");
			stringBuilder.append(" INNER JOIN SYS_OM_CLS oc             ");                                                            
			stringBuilder.append("         ON oc.SOC_ID = oa.SOC_ID     ");                                                            
			stringBuilder.append(" INNER JOIN SYS_OM_GRP og             ");                                                            
			stringBuilder.append("         ON og.SOG_NAME = oc.SOG_NAME ");                                                            
			stringBuilder.append(" WHERE oa.SOA_ID = ?                  ");
			stmt = con.prepareStatement(stringBuilder.toString());
			
			stmt.clearParameters();

			stmt.setString(1, id);
			stmt.setString(2, id);
			stmt.setString(3, id);

			rs = stmt.executeQuery();

			return ResultSetReader.readTable("DEPY_HIST", rs);
		}
		finally
		{
			if(rs != null) rs.close();
			if(stmt != null) stmt.close();
		}
	}

	/**
	 * Lists the entries that FileUtil.getSubDirList collects under <home>/Deploy/<SVR_TYPE>, one
	 * row per entry. A name containing ".txt" fills DEPLOY_DAY with the text before ".txt", so
	 * "d1.txt" gives "d1". Any other name fills DEPLOY_MONTH, and the other column stays unset.
	 */
	public DataSet deploySelectHistoryList(String userId, DataSet oDataSet) throws Exception {
		
		InputParameterChecker.ChkInParameterTblNRow(oDataSet, "DEPY_HIST");
		
		if(!userId.equalsIgnoreCase("admin"))
		{
			throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
		}
		
		ArrayList<String> dirList = new ArrayList<String>();
		String deployDir = System.getProperty("BIZACTOR_HOME").trim()+"/Deploy";
		String svrDir = deployDir+File.separator+oDataSet.getTable("DEPY_HIST").getRow(0).getString("SVR_TYPE");
		checkInsideDir(deployDir, svrDir);
		FileUtil.getSubDirList(svrDir, dirList);
		DataTable oHistoryTable = new DataTable("DEPLOY_HISTORY");
		oHistoryTable.addColumn("DEPLOY_MONTH");
		oHistoryTable.addColumn("DEPLOY_DAY");
		for(String str : dirList) {
			DataRow historyRow = oHistoryTable.addRow();
			if(str.contains(".txt")) {
				historyRow.setString("DEPLOY_DAY", str.substring(0, str.indexOf(".txt")));
			}
			else
				historyRow.setString("DEPLOY_MONTH", str);
		}
		DataSet oResultSet = new DataSet();
		oResultSet.addTable(oHistoryTable);
		
		return oResultSet;
	}
	
	/**
	 * Looks only under <home>/Deploy/Slave. Returns true when <DEPY_MON>/<DEPY_DAY>.txt there
	 * reads as at least one line, after both path checks pass.
	 */
	public boolean isExistDeployHistory(String userId, DataSet oDataSet) throws Exception{
		
		InputParameterChecker.ChkInParameterTblNRow(oDataSet, "DEPY_HIST");

		if(!userId.equalsIgnoreCase("admin"))
		{
			throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
		}
		
		String deployDir = System.getProperty("BIZACTOR_HOME").trim()+"/Deploy/Slave";
		String dir = deployDir+"/"+oDataSet.getTable("DEPY_HIST").getRow(0).getString("DEPY_MON");
		String file =oDataSet.getTable("DEPY_HIST").getRow(0).getString("DEPY_DAY")+".txt";
		checkInsideDir(deployDir, dir);
		checkInsideDir(deployDir, dir+"/"+file);
		return FileUtil.readFile(dir,file).size() > 0;
	}
	
	/**
	 * Inserts or updates one SYS_ERR row, taken from the first row of the request's SYS_ERR table,
	 * inside one transaction. An existing SE_NUM is updated and a new one is inserted. Any
	 * exception, including the permission error, rolls back and is rethrown.
	 */
	public void deployError(String userId, DataSet oDataSet) throws Exception{
		Connection oCon = null;
		
		try
		{
			InputParameterChecker.ChkInParameterTblNRow(oDataSet,"SYS_ERR");
				
			oCon = repositoryUtil.getConnection();
			
			oCon.setAutoCommit(false);
			
			if(!userId.equalsIgnoreCase("admin"))
			{
				throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
			}
			
			if(this.selectErrorByNum(oCon, oDataSet.getTable("SYS_ERR").getRow(0).getString("SE_NUM")).getRowCount() > 0)
			{
				this.updateError(oCon, oDataSet);
			}
			else
			{
				this.insertError(oCon, oDataSet);
			}
		
			oCon.commit();
		}		
		
		catch (Exception e)
		{
			if(oCon != null)
			{
				oCon.rollback();				
			}		
			throw e;
		}
		
		finally
		{
			if(oCon != null) oCon.close();
		}
	}
	
	/**
	 * Exports a DataSet to <home>/Deploy/<ID2>.xml. The first of SYS_BM_ACT, SYS_DM_ACT and
	 * SYS_OM_ACT present names the file, so BR takes precedence over DA and DA over SA. The whole
	 * DataSet, not only that table, is converted to XML and encrypted. The home property is not
	 * trimmed here.
	 */
	public void deploySaveToFile(String userId, DataSet oDataSet) throws Exception{
		
		if(!userId.equalsIgnoreCase("admin"))
		{
			throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
		}
		
		String dir = System.getProperty("BIZACTOR_HOME") +"/Deploy/";
		String file = null;
		
		if(oDataSet.isExistTable("SYS_BM_ACT"))
		{
			file = dir + oDataSet.getTable("SYS_BM_ACT").getRow(0).getString("SBA_ID2")+".xml";			
		}
		else if(oDataSet.isExistTable("SYS_DM_ACT"))
		{
			file = dir + oDataSet.getTable("SYS_DM_ACT").getRow(0).getString("SDA_ID2")+".xml";			
		}
		else if(oDataSet.isExistTable("SYS_OM_ACT"))
		{
			file = dir + oDataSet.getTable("SYS_OM_ACT").getRow(0).getString("SOA_ID2")+".xml";		
		}

		byte[] ret = encrypt(DotNetXmlDataSetConverter.convertFromDataSet(oDataSet));
		assert file != null;
		// Rejects an ID2 whose normalized path leaves the Deploy directory, such as "../x".
		checkInsideDir(dir, file);
		// The stream creates or truncates the file, and the finally block closes it even when
		// write throws.
		FileOutputStream fw = new FileOutputStream(new File(file));
		try {
			fw.write(ret);
		} finally {
			fw.close();
		}
	}
	
	/**
	 * Reverses deploySaveToFile. It reads <home>/Deploy/<ID>.xml, named by the first DEPLOY_ID
	 * row's ID, decrypts it and decodes the bytes as UTF-16LE, the same encoding encrypt used. It
	 * then rebuilds the DataSet from the XML. A file written with another key or encoding either
	 * fails in decrypt or produces unreadable text.
	 */
	public DataSet deployLoadFromFile(String userId, DataSet oDataSet) throws Exception{
		
		
		if(!userId.equalsIgnoreCase("admin"))
		{
			throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
		}
	
		String file = System.getProperty("BIZACTOR_HOME") + "/Deploy/";


		String path = file+oDataSet.getTable("DEPLOY_ID").getRow(0).getString("ID")+".xml";
		checkInsideDir(file, path);
		byte[] readData = Files.readAllBytes(Paths.get(path));
		readData = decrypt(readData);
		return DotNetXmlDataSetConverter.convertToDataSet(new String(readData, StandardCharsets.UTF_16LE));
	}
	
	/**
	 * For each HISTORY_TAG row, rewrites the tag in the service's history file and then updates
	 * the layer's tag column. The database updates are committed together after every row
	 * succeeds, and any exception rolls them back and is rethrown.
	 */
	public void setHistoryTag(String userId, DataSet oDataSet) throws Exception{
		Connection oCon = null;

		try
		{
			InputParameterChecker.ChkInParameterTblNRow(oDataSet, "HISTORY_TAG");
				
			oCon = repositoryUtil.getConnection();
		
			
			oCon.setAutoCommit(false);
			
			if(!userId.equalsIgnoreCase("admin"))
			{
				throw ControlExceptionUtil.createControllingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
			}
	
			for(DataRow changeTagInfo : oDataSet.getTable("HISTORY_TAG").getRowArray())
			{
				String id = changeTagInfo.getString("ID");
				String historyPath = FileUtil.getHistDirPath(changeTagInfo.getString("LAYER"), id);
				int historyCnt = FileUtil.getHistoryCnt(historyPath);
				// The history number given to changeTag is the current history count, zero-padded
				// to five digits; for example, a count of 7 becomes "00007".
				FileUtil.changeTag(historyPath+"/"+id+".txt", changeTagInfo.getString("CM_TAG"), String.format("%05d", historyCnt));
				updateServiceTag(oCon, changeTagInfo);
			}
				
			oCon.commit();
		}		
		
		catch (Exception e)
		{
			if(oCon != null) {
				oCon.rollback();				
			}	
			
			throw e;
		}
		
		finally
		{
			if(oCon != null) oCon.close();
		}
	}

	/**
	 * The LAYER value selects a table, ID column and tag column from three fixed triples. Only
	 * those names are concatenated into the SQL; the tag and ID are bound as parameters.
	 */
	private void updateServiceTag(Connection oCon, DataRow oParameter) throws Exception{
		
		PreparedStatement oStmt = null;

		try
		{			
			String stTable = null;
			String stColumn = null;
			String tagColumn = null;

			stmtExecSetLayerInfo : {
				switch(oParameter.getString("LAYER")) {
				case "BR" : stTable = "SYS_BM_ACT"; stColumn = "SBA_ID"; tagColumn = "SBA_TAG"; break stmtExecSetLayerInfo;
				case "DA" : stTable = "SYS_DM_ACT"; stColumn = "SDA_ID"; tagColumn = "SDA_TAG"; break stmtExecSetLayerInfo;
				case "SA" : stTable = "SYS_OM_ACT"; stColumn = "SOA_ID"; tagColumn = "SOA_TAG"; break stmtExecSetLayerInfo;
				default : break stmtExecSetLayerInfo;
				}
			}

			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(" UPDATE ").append(stTable);
			stringBuilder.append("    SET ").append(tagColumn).append(" = ? ");
			stringBuilder.append("  WHERE ").append(stColumn).append(" = ? ");
			
			oStmt = oCon.prepareStatement(stringBuilder.toString());

			oStmt.setString(1, oParameter.getString("CM_TAG"));
			oStmt.setString(2, oParameter.getString("ID"));

			oStmt.executeUpdate();
		}
		finally
		{
			if(oStmt != null) oStmt.close();			
		}
	}

	/**
	 * Resolves both paths against the working directory, removes "." and ".." segments, then
	 * requires the target to begin with the base by whole path elements. For example, with base
	 * "Deploy", "Deploy/M1/../../x" normalizes to "x" and throws IllegalArgumentException.
	 * "DeployX/y" also throws, because "DeployX" is not the element "Deploy".
	 */
	private static void checkInsideDir(String baseDir, String path) {
		Path base = Paths.get(baseDir).toAbsolutePath().normalize();
		Path target = Paths.get(path).toAbsolutePath().normalize();
		if(!target.startsWith(base)) {
			throw new IllegalArgumentException("Path is outside of " + baseDir + " : " + path);
		}
	}

	/**
	 * Encodes the XML as UTF-16LE, then encrypts it with DES in CBC mode with PKCS5 padding,
	 * creating a new Cipher for each call. The output length is the smallest multiple of 8 greater
	 * than the input length, so 10 bytes give 16 and 16 bytes give 24.
	 */
	private byte[] encrypt(String xmlPlainText) throws Exception{
		SecretKeySpec secretKey = new SecretKeySpec(desKeySource.getBytes(), "DES");
		IvParameterSpec iv = new IvParameterSpec(desKeySource.getBytes());
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding"); 
		
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
		byte[] xmlEncrypted = cipher.doFinal(xmlPlainText.getBytes(StandardCharsets.UTF_16LE));

		return xmlEncrypted;
	}
	/**
	 * Must use the same key, IV, mode and padding as encrypt. doFinal removes the padding and
	 * returns the UTF-16LE bytes that deployLoadFromFile decodes.
	 */
	private byte[] decrypt(byte[] xmlEncrypted) throws Exception{
		SecretKeySpec secretKey = new SecretKeySpec(desKeySource.getBytes(), "DES");
		IvParameterSpec iv = new IvParameterSpec(desKeySource.getBytes());
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		
		cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
		byte[] xmlEncrypted2 = cipher.doFinal(xmlEncrypted);

		return xmlEncrypted2;
	}
	/**
	 * 사용자가 요청한 사용자 정보를 반환한다.<br>
	 * @param 
	 * 	userId	조회할 사용자 ID<br>
	 * @return	조회된 DataSet<br>
	 * */
	public DataSet userSelDbUserId( String userId ) throws Exception
	{
		ResultSet oRS = null;
		PreparedStatement oStmt = null;
		Connection con = null;
		try
		{
			// Performs no permission check. It reads the row whose SU_ID equals userId exactly
			// into a table named SYS_USER, and an unknown ID yields no rows.
			con = repositoryUtil.getConnection();
			DataSet oResultSet = new DataSet();
			oStmt = con.prepareStatement("Select SU_ID, SU_PASS, SU_NAME, SU_LOGI, SU_LOGO from SYS_USER where SU_ID = ? ");
			oStmt.clearParameters();
			oStmt.setString(1, userId);
			oRS = oStmt.executeQuery();
			oResultSet.addTable(ResultSetReader.readTable("SYS_USER", oRS));
			return oResultSet;
		}
		finally
		{
			if(oRS != null ) oRS.close();
			if(oStmt != null) oStmt.close();			
			if(con != null) con.close();
		}		
	}
}
