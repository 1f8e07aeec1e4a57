/*
 * Applies schema changes such as tables, columns, keys, indexes and defaults, or runs raw DDL, on
 * a target database whose connection settings are stored as a server record. Each public operation
 * first checks that paramSet carries SYS_DM_ENT plus an object table (SYS_DM_OBJ or SYS_DM_REL)
 * and reads only row 0 of each. It then loads the server record through loadServer, borrows a
 * connection from the DataSource whose lookup name is SS_DIP, and has a private build* helper
 * produce SQL text for the dialect in SS_DTYPE ("SQLS", "ODP" or "MARI"; any other value throws).
 * Modifying operations run with auto-commit off and commit at the end; on any exception they roll
 * back and rethrow, and the existence checks return a DataSet with a DB_OBJ table. No state is
 * shared between calls except sessionInfo, which is handed to SysManager and DAManager.
 */
package modeling.component;

import common.ConfigurationManager;
import common.LogWriter;
import common.adapter.ResultSetReader;

import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import dataset.converter.DotNetXmlDataSetConverter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.sql.DataSource;

import modeling.common.ExceptionUtil;
import modeling.common.InputParameterChecker;
import modeling.common.ModelingServerException;
import modeling.common.MsgTbl;

import running.common.InitialContextFactory;

public class DTManager {
	/**
	 * Appended to SDO_NAME to pick the table in the parsed XML that lists key and index rows; for
	 * example SDO_NAME "ORDERS" reads table "ORDERS_EXT".
	 */
	private static final String EXT_SUFFIX = "_EXT";

	/**
	 * Passed unchanged to SysManager and DAManager; it stays null when the no-argument constructor
	 * is used.
	 */
	private String sessionInfo;
	
	public DTManager() {
		
	}
	
	public DTManager(String sessionInfo) {
		this.sessionInfo = sessionInfo;
	}
	
	/**
	 * 目标数据库服务建立业务表
	 * @param name SYS_DM_OBJ
	 * @param paramSet
	 * @throws Exception
	 */
	public void DBTbl_Create(String name, DataSet paramSet) throws Exception {
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		try {
			// 1.入参检验
			InputParameterChecker.ChkInParameterTblNRow(paramSet, "SYS_DM_ENT");
			// Only row 0 of SYS_DM_ENT and SYS_DM_OBJ is read below, so any further rows are
			// ignored.
			InputParameterChecker.ChkInParameterTblNRow(paramSet, "SYS_DM_OBJ");
			
			// 2.取得参数
			String serverName = paramSet.getTable("SYS_DM_ENT").getRow(0).getString("SS_NAME");
			// SDO_NAME is used twice: it selects the table inside the SDO_DATA XML, and that
			// table's name becomes the name of the table created.
			String ext = paramSet.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_NAME");
			// SDO_DATA is XML that DotNetXmlDataSetConverter turns into a DataSet; the table named
			// by SDO_NAME holds one row per column, with COLUMN_NAME, DATA_TYPE, TYPE,
			// CHARACTER_MAXIMUM_LENGTH, COLUMN_DEFAULT, IS_NULLABLE and optionally PRECISION.
			String xml = paramSet.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_DATA");
			
			// 3.取得连接
			DataSet ds = loadServer(serverName);
			// SS_DTYPE is passed to the builder; buildCreateTable produces the same text for every
			// value of it.
			String dbType = ds.getTable("SYS_SERV").getRow(0).getString("SS_DTYPE");
			
			// SS_DIP is the name looked up through InitialContextFactory to find the DataSource,
			// not a host address used directly.
			conn = lookupConnection(ds.getTable("SYS_SERV").getRow(0).getString("SS_DIP"));
			// With auto-commit off, the statement below takes effect through the explicit commit,
			// and the catch block can roll it back.
			conn.setAutoCommit(false);
			
			// 4.初始化SQL语句
			String sql = buildCreateTable(DotNetXmlDataSetConverter.convertToDataSet(xml).getTable(ext), dbType);		// SQL语句
			pstmt = conn.prepareStatement(sql);
			pstmt.executeUpdate();
			
			// 6.提交事务
			conn.commit();
		} catch (Exception e) {
			// conn is still null if the parameter check, loadServer or the lookup failed, so
			// rollback is only attempted once a connection exists; the original exception is
			// rethrown unchanged.
			if (conn != null)
				conn.rollback();
			throw e;
		} finally {
			// The statement is closed before the connection in every outcome; the connection is
			// obtained per call and is never kept on the instance.
			if (pstmt != null)
				pstmt.close();
			
			if (conn != null)
				conn.close();
		}
	}
	
	/**
	 * 目标数据库服务删除业务表
	 * @param name DTObj
	 * @param paramSet
	 * @throws Exception
	 */
	public void DBTbl_Drop(String name, DataSet paramSet) throws Exception {
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		try {
			// 1.入参检验
			InputParameterChecker.ChkInParameterTblNRow(paramSet, "SYS_DM_ENT");
			InputParameterChecker.ChkInParameterTblNRow(paramSet, "SYS_DM_OBJ");
			
			// 2.取得参数
			String serverName = paramSet.getTable("SYS_DM_ENT").getRow(0).getString("SS_NAME");
			// Only the name of the table found under SDO_NAME reaches buildDropTable; its column
			// rows are parsed but not used for the DROP text.
			String ext = paramSet.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_NAME");
			String xml = paramSet.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_DATA");
			
			// 3.取得连接
			DataSet ds = loadServer(serverName);
			String dbType = ds.getTable("SYS_SERV").getRow(0).getString("SS_DTYPE");
			
			conn = lookupConnection(ds.getTable("SYS_SERV").getRow(0).getString("SS_DIP"));
			conn.setAutoCommit(false);
			
			// 4.初始化SQL语句
			String sql = buildDropTable(DotNetXmlDataSetConverter.convertToDataSet(xml).getTable(ext), dbType);		// SQL语句
			pstmt = conn.prepareStatement(sql);
			pstmt.executeUpdate();
			
			// 6.提交事务
			conn.commit();
		} catch (Exception e) {
			if (conn != null)
				conn.rollback();
			throw e;
		} finally {
			if (pstmt != null)
				pstmt.close();
			
			if (conn != null)
				conn.close();
		}
	}
	
	/**
	 * 检验目标数据库中是否存在指定业务表
	 * @param name SYS_DM_OBJ
	 * @param paramSet
	 * @return DB_OBJ
	 * @throws Exception
	 */
	public DataSet DBTbl_Exist(String name, DataSet paramSet) throws Exception {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			// 1.入参检验
			InputParameterChecker.ChkInParameterTblNRow(paramSet, "SYS_DM_ENT");
			InputParameterChecker.ChkInParameterTblNRow(paramSet, "SYS_DM_OBJ");
			
			// 2.取得参数
			String serverName = paramSet.getTable("SYS_DM_ENT").getRow(0).getString("SS_NAME");
			// Unlike the modifying operations, SDO_NAME is used directly as the table name here
			// and SDO_DATA is not parsed.
			String tableName = paramSet.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_NAME");
			
			// 3.取得连接
			DataSet ds = loadServer(serverName);
			String dbType = ds.getTable("SYS_SERV").getRow(0).getString("SS_DTYPE");
			
			// Auto-commit is left as the pool supplies it because only a SELECT runs; there is no
			// catch block, so failures propagate without a rollback.
			conn = lookupConnection(ds.getTable("SYS_SERV").getRow(0).getString("SS_DIP"));
			
			// 4.初始化SQL语句
			String sql = buildTableExistQuery(tableName, serverName, dbType);	// SQL语句
			// The builder inlines the names into the SQL text, so the statement has no parameters
			// to bind.
			pstmt = conn.prepareStatement(sql);
			
			// 5.执行查询
			rs = pstmt.executeQuery();
			
			// 6.返回查询结果
			DataSet dsReturn = new DataSet();
			// ResultSetReader copies the open result set into a table named DB_OBJ; for the SQLS,
			// ODP and MARI table queries this is a single row with column EXIST set to 'Y' or 'N'.
			dsReturn.addTable(ResultSetReader.toDataTable("DB_OBJ", rs));
			return dsReturn;
		} finally {
			// The result set, statement and connection are closed in reverse order of opening,
			// including on the return path.
			if (rs != null)
				rs.close();
			
			if (pstmt != null)
				pstmt.close();
			
			if (conn != null)
				conn.close();
		}
	}
	
	/**
	 * 检验目标数据库中是否存在指定外键
	 * @param name SYS_DM_REL
	 * @param paramSet
	 * @return DB_OBJ
	 * @throws Exception
	 */
	public DataSet DBTbl_ExistFk(String name, DataSet paramSet) throws Exception {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			// 1.入参检验
			InputParameterChecker.ChkInParameterTblNRow(paramSet, "SYS_DM_ENT");
			InputParameterChecker.ChkInParameterTblNRow(paramSet, "SYS_DM_REL");
			
			// 2.取得参数
			String serverName = paramSet.getTable("SYS_DM_ENT").getRow(0).getString("SS_NAME");
			// In SYS_DM_REL, SDO_ID names the table that holds the key columns; buildAddForeignKey
			// treats SDR_ID as the referenced table.
			String tableName = paramSet.getTable("SYS_DM_REL").getRow(0).getString("SDO_ID");
			// SDR_CMAP holds two column lists separated by ';', each comma-separated; for example
			// "P_ID,P_SEQ;ID,SEQ" gives fkMap[0] = "P_ID,P_SEQ" and fkMap[1] = "ID,SEQ".
			String[] fkMap = paramSet.getTable("SYS_DM_REL").getRow(0).getString("SDR_CMAP").split(";");
			
			// 3.取得连接
			DataSet ds = loadServer(serverName);
			String dbType = ds.getTable("SYS_SERV").getRow(0).getString("SS_DTYPE");
			
			// The server name is passed again below as the schema, which only the MARI query uses.
			conn = lookupConnection(ds.getTable("SYS_SERV").getRow(0).getString("SS_DIP"));
			
			// 4.初始化SQL语句
			String sql = buildFkExistQuery(tableName, fkMap[0].split(","), serverName, dbType);		// SQL语句
			// The first half of SDR_CMAP is split on ',' before being handed to the builder, so
			// "P_ID,P_SEQ" arrives as two elements.
			pstmt = conn.prepareStatement(sql);
			
			// 5.执行查询
			rs = pstmt.executeQuery();
			
			// 6.返回查询结果
			DataSet dsReturn = new DataSet();
			dsReturn.addTable(ResultSetReader.toDataTable("DB_OBJ", rs));
			return dsReturn;
		} finally {
			if (rs != null)
				rs.close();
			
			if (pstmt != null)
				pstmt.close();
			
			if (conn != null)
				conn.close();
		}
	}
	
	/**
	 * 数据库表追加列
	 * @param name DTObj
	 * @param paramSet
	 * @throws Exception
	 */
	public void DBCol_Add(String name, DataSet paramSet) throws Exception {
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		try {
			// 1.入参检验
			InputParameterChecker.ChkInParameterTblNRow(paramSet, "SYS_DM_ENT");
			InputParameterChecker.ChkInParameterTblNRow(paramSet, "SYS_DM_OBJ");
			
			// 2.取得参数
			String serverName = paramSet.getTable("SYS_DM_ENT").getRow(0).getString("SS_NAME");
			// The column to add is the first row of the table named by SDO_NAME in the XML;
			// buildAddColumn reads row 0 only.
			String ext = paramSet.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_NAME");
			String xml = paramSet.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_DATA");
			
			// 3.取得连接
			DataSet ds = loadServer(serverName);
			String dbType = ds.getTable("SYS_SERV").getRow(0).getString("SS_DTYPE");
			
			conn = lookupConnection(ds.getTable("SYS_SERV").getRow(0).getString("SS_DIP"));
			conn.setAutoCommit(false);
			
			// 4.初始化SQL语句
			String sql = buildAddColumn(DotNetXmlDataSetConverter.convertToDataSet(xml).getTable(ext), dbType);		// SQL语句
			// The same ALTER TABLE ... ADD text is produced for all three dialects.
			pstmt = conn.prepareStatement(sql);
			pstmt.executeUpdate();
			
			// 6.提交事务
			conn.commit();
		} catch (Exception e) {
			if (conn != null)
				conn.rollback();
			throw e;
		} finally {
			if (pstmt != null)
				pstmt.close();
			
			if (conn != null)
				conn.close();
		}
	}
	
	/**
	 * 数据库表修改列
	 * @param name DTObj
	 * @param paramSet
	 * @throws Exception
	 */
	public void DBCol_Alter(String name, DataSet paramSet) throws Exception {
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		try {
			// 1.入参检验
			InputParameterChecker.ChkInParameterTblNRow(paramSet, "SYS_DM_ENT");
			InputParameterChecker.ChkInParameterTblNRow(paramSet, "SYS_DM_OBJ");
			
			// 2.取得参数
			String serverName = paramSet.getTable("SYS_DM_ENT").getRow(0).getString("SS_NAME");
			String ext = paramSet.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_NAME");
			String xml = paramSet.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_DATA");
			
			// 3.取得连接
			DataSet ds = loadServer(serverName);
			String dbType = ds.getTable("SYS_SERV").getRow(0).getString("SS_DTYPE");
			
			conn = lookupConnection(ds.getTable("SYS_SERV").getRow(0).getString("SS_DIP"));
			conn.setAutoCommit(false);
			
			// 4.初始化SQL语句
			DataSet dsNew = DotNetXmlDataSetConverter.convertToDataSet(xml);
			// The stored definition comes from DAManager.DACom_Sel for the same paramSet and is
			// parsed from its SDO_DATA; it serves as the old state that the new XML is compared
			// with to decide nullability and default changes.
			DataSet dsOld = DotNetXmlDataSetConverter.convertToDataSet(new DAManager(sessionInfo).DACom_Sel(paramSet).getTable("SYS_DM_OBJ").getRow(0).getString("SDO_DATA"));
			
			// Trims the old table to the rows whose COLUMN_NAME matches the new table's first row,
			// so getRow(0) on both tables refers to the same column; for example new row "PRICE"
			// and old rows PRICE and QTY leave only PRICE.
			removeOtherColumns(dsNew.getTable(ext), dsOld.getTable(ext));
			
			// getStringNullToEmpty turns a missing default into "", so "no default" is compared as
			// the empty string in all the checks below.
			String dftNew = dsNew.getTable(ext).getRow(0).getStringNullToEmpty("COLUMN_DEFAULT");
			String dftOld = dsOld.getTable(ext).getRow(0).getStringNullToEmpty("COLUMN_DEFAULT");
			
			// For SQLS a default is tracked as a named constraint, so its name is looked up and
			// stored in an added CONSTRAINT_ID column, where buildDropDefault reads it.
			if (("SQLS").equals(dbType)) {
				dsNew.getTable(ext).addColumn("CONSTRAINT_ID");
				dsNew.getTable(ext).getRow(0).setString("CONSTRAINT_ID", findDefaultConstraintName(conn, dsNew.getTable(ext)));
				
				// An existing SQLS default is dropped before the column is altered; dftOld is then
				// cleared so the logic below treats the column as having no default and re-adds
				// the new one with buildSetDefault. For example old '0', new '1' gives drop,
				// alter, then set; old '0', new '' gives drop, alter and nothing more.
				if (!("").equals(dftOld)) {
					pstmt = conn.prepareStatement(buildDropDefault(dsNew.getTable(ext), dbType));
					pstmt.clearParameters();
					pstmt.executeUpdate();
					
					pstmt.close();
					pstmt = null;
					
					dftOld = "";
				}
			}
			
			// The ALTER statement carries type, length and a NULL or NOT NULL clause only when
			// nullability changed; defaults are handled separately before and after it.
			pstmt = conn.prepareStatement(buildAlterColumn(dsNew.getTable(ext), dsOld.getTable(ext), dbType));
			pstmt.executeUpdate();
			
			pstmt.close();
			pstmt = null;
			
			// s stays empty when the default is unchanged. Otherwise it holds a set, drop or
			// change statement chosen by comparing old and new: '' to 'A' sets, 'A' to '' drops,
			// and 'A' to 'B' changes. For SQLS, dftOld is already "" here, so the change branch is
			// not reached.
			String s = "";
			
			if (("").equals(dftOld) && !("").equals(dftNew)) {
				s = buildSetDefault(dsNew.getTable(ext), dbType);
			} else if (!("").equals(dftOld) && ("").equals(dftNew)) {
				s = buildDropDefault(dsNew.getTable(ext), dbType);
			} else if (!dftOld.equals(dftNew)) {
				s = buildChangeDefault(dsNew.getTable(ext), dbType);
			}
			
			// An empty s means no default statement is needed; all statements so far share the one
			// transaction committed next.
			if (!s.isEmpty()) {
				pstmt = conn.prepareStatement(s);
				pstmt.clearParameters();
				pstmt.executeUpdate();
				
				pstmt.close();
				pstmt = null;
			}
			
			// 6.提交事务
			conn.commit();
		} catch (Exception e) {
			if (conn != null)
				conn.rollback();
			throw e;
		} finally {
			if (pstmt != null)
				pstmt.close();
			
			if (conn != null)
				conn.close();
		}
	}
	
	/**
	 * 数据库表删除列
	 * @param name DTObj
	 * @param paramSet
	 * @throws Exception
	 */
	public void DBCol_Drop(String name, DataSet paramSet) throws Exception {
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		try {
			// ds first holds the server record and is then reused for the parsed XML, whose table
			// named by SDO_NAME supplies the column to drop.
			DataSet ds = null;
			
			// 1.入参检验
			InputParameterChecker.ChkInParameterTblNRow(paramSet, "SYS_DM_ENT");
			InputParameterChecker.ChkInParameterTblNRow(paramSet, "SYS_DM_OBJ");
			
			// 2.取得参数
			String serverName = paramSet.getTable("SYS_DM_ENT").getRow(0).getString("SS_NAME");
			String ext = paramSet.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_NAME");
			String xml = paramSet.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_DATA");
			
			// 3.取得连接
			ds = loadServer(serverName);
			String dbType = ds.getTable("SYS_SERV").getRow(0).getString("SS_DTYPE");
			
			conn = lookupConnection(ds.getTable("SYS_SERV").getRow(0).getString("SS_DIP"));
			conn.setAutoCommit(false);
			
			// 4.初始化SQL语句
			ds = DotNetXmlDataSetConverter.convertToDataSet(xml);
			
			// For SQLS, a default constraint found on the column is dropped before the column
			// itself, in the same transaction.
			if (("SQLS").equals(dbType)) {
				String s = findDefaultConstraintName(conn, ds.getTable(ext));
				
				// findDefaultConstraintName returns null when the column has no default
				// constraint, and then only the column is dropped.
				if (s != null) {
					ds.getTable(ext).addColumn("CONSTRAINT_ID");
					ds.getTable(ext).getRow(0).setString("CONSTRAINT_ID", s);
					
					pstmt = conn.prepareStatement(buildDropDefault(ds.getTable(ext), dbType));
					pstmt.clearParameters();
					pstmt.executeUpdate();
					
					pstmt.close();
					pstmt = null;
				}
			}
			
			// buildDropColumn produces the same text for every dialect and names only row 0's
			// COLUMN_NAME.
			pstmt = conn.prepareStatement(buildDropColumn(ds.getTable(ext), dbType));	// SQL语句
			pstmt.clearParameters();
			pstmt.executeUpdate();
			
			// 6.提交事务
			conn.commit();
		} catch (Exception e) {
			if (conn != null)
				conn.rollback();
			throw e;
		} finally {
			if (pstmt != null)
				pstmt.close();
			
			if (conn != null)
				conn.close();
		}
	}
	
	/**
	 * 数据库表追加主键
	 * @param name DTObj
	 * @param paramSet
	 * @throws Exception
	 */
	public void DBPK_Add(String name, DataSet paramSet) throws Exception {
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		try {
			// 1.入参检验
			InputParameterChecker.ChkInParameterTblNRow(paramSet, "SYS_DM_ENT");
			InputParameterChecker.ChkInParameterTblNRow(paramSet, "SYS_DM_OBJ");
			
			// 2.取得参数
			String serverName = paramSet.getTable("SYS_DM_ENT").getRow(0).getString("SS_NAME");
			String ext = paramSet.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_NAME");
			String xml = paramSet.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_DATA");
			
			// 3.取得连接
			DataSet ds = loadServer(serverName);
			String dbType = ds.getTable("SYS_SERV").getRow(0).getString("SS_DTYPE");
			
			conn = lookupConnection(ds.getTable("SYS_SERV").getRow(0).getString("SS_DIP"));
			conn.setAutoCommit(false);
			
			// 5.初始化SQL语句
			DataRow[] dt = (DotNetXmlDataSetConverter.convertToDataSet(xml).getTable(ext + EXT_SUFFIX)).getRowArray();
			
			// Every row whose TYPE is "PK" in the SDO_NAME + EXT_SUFFIX table gets its own
			// statement, in table order; rows of other types such as "IX" are skipped. With no PK
			// row the method only commits.
			for (DataRow dr : dt) {
				if (("PK").equals(dr.getString("TYPE"))) {
					pstmt = conn.prepareStatement(buildAddPrimaryKey(dr, ext, dbType));
					pstmt.executeUpdate();
					
					// Closing and nulling inside the loop keeps one open statement at a time, and
					// stops the finally block from closing a statement that is already closed.
					pstmt.close();
					pstmt = null;
				}
			}
			
			// 6.提交事务
			conn.commit();
		} catch (Exception e) {
			if (conn != null)
				conn.rollback();
			throw e;
		} finally {
			if (pstmt != null)
				pstmt.close();
			
			if (conn != null)
				conn.close();
		}
	}
	
	/**
	 * 数据库表删除主键
	 * @param name DTObj
	 * @param paramSet
	 * @throws Exception
	 */
	public void DBPK_Drop(String name, DataSet paramSet) throws Exception {
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		try {
			// 1.入参检验
			InputParameterChecker.ChkInParameterTblNRow(paramSet, "SYS_DM_ENT");
			InputParameterChecker.ChkInParameterTblNRow(paramSet, "SYS_DM_OBJ");
			
			// 2.取得参数
			String serverName = paramSet.getTable("SYS_DM_ENT").getRow(0).getString("SS_NAME");
			String ext = paramSet.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_NAME");
			String xml = paramSet.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_DATA");
			
			// 3.取得连接
			DataSet ds = loadServer(serverName);
			String dbType = ds.getTable("SYS_SERV").getRow(0).getString("SS_DTYPE");
			
			conn = lookupConnection(ds.getTable("SYS_SERV").getRow(0).getString("SS_DIP"));
			conn.setAutoCommit(false);
			
			// 5.初始化SQL语句
			DataRow[] dt = (DotNetXmlDataSetConverter.convertToDataSet(xml).getTable(ext + EXT_SUFFIX)).getRowArray();
			
			for (DataRow dr : dt) {
				if (("PK").equals(dr.getString("TYPE"))) {
					// For MARI the statement drops the table's primary key without using the row's
					// NAME, so a second PK row would issue the same DROP again.
					pstmt = conn.prepareStatement(buildDropPrimaryKey(dr, ext, dbType));
					pstmt.executeUpdate();
					
					pstmt.close();
					pstmt = null;
				}
			}
			
			// 6.提交事务
			conn.commit();
		} catch (Exception e) {
			if (conn != null)
				conn.rollback();
			throw e;
		} finally {
			if (pstmt != null)
				pstmt.close();
			
			if (conn != null)
				conn.close();
		}
	}
	
	/**
	 * 数据库表追加外键
	 * @param name DTObj
	 * @param paramSet
	 * @throws Exception
	 */
	public void DBFK_Add(String name, DataSet paramSet) throws Exception {
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		try {
			// 1.入参检验
			InputParameterChecker.ChkInParameterTblNRow(paramSet, "SYS_DM_ENT");
			InputParameterChecker.ChkInParameterTblNRow(paramSet, "SYS_DM_REL");
			
			// 2.取得参数
			String serverName = paramSet.getTable("SYS_DM_ENT").getRow(0).getString("SS_NAME");
			
			// 3.取得连接
			DataSet ds = loadServer(serverName);
			// No XML is parsed here; table names, constraint name and column map all come from the
			// SYS_DM_REL row in paramSet.
			String dbType = ds.getTable("SYS_SERV").getRow(0).getString("SS_DTYPE");
			
			conn = lookupConnection(ds.getTable("SYS_SERV").getRow(0).getString("SS_DIP"));
			conn.setAutoCommit(false);
			
			// 5.初始化SQL语句
			pstmt = conn.prepareStatement(buildAddForeignKey(paramSet.getTable("SYS_DM_REL").getRow(0), dbType));
			// The single statement built from SYS_DM_REL row 0 runs inside the transaction and is
			// committed or rolled back below.
			pstmt.executeUpdate();
			
			// 6.提交事务
			conn.commit();
		} catch (Exception e) {
			if (conn != null)
				conn.rollback();
			throw e;
		} finally {
			if (pstmt != null)
				pstmt.close();
			
			if (conn != null)
				conn.close();
		}
	}
	
	/**
	 * 数据库表删除外键
	 * @param name DTObj
	 * @param paramSet
	 * @throws Exception
	 */
	public void DBFK_Drop(String name, DataSet paramSet) throws Exception {
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		try {
			// 1.入参检验
			InputParameterChecker.ChkInParameterTblNRow(paramSet, "SYS_DM_ENT");
			InputParameterChecker.ChkInParameterTblNRow(paramSet, "SYS_DM_REL");
			
			// 2.取得参数
			String serverName = paramSet.getTable("SYS_DM_ENT").getRow(0).getString("SS_NAME");
			
			// 3.取得连接
			DataSet ds = loadServer(serverName);
			// The constraint to drop is named by SDR_NAME on the table named by SDO_ID; the column
			// map is not used for dropping.
			String dbType = ds.getTable("SYS_SERV").getRow(0).getString("SS_DTYPE");
			
			conn = lookupConnection(ds.getTable("SYS_SERV").getRow(0).getString("SS_DIP"));
			conn.setAutoCommit(false);
			
			// 5.初始化SQL语句
			pstmt = conn.prepareStatement(buildDropForeignKey(paramSet.getTable("SYS_DM_REL").getRow(0), dbType));
			pstmt.executeUpdate();
			
			// 6.提交事务
			conn.commit();
		} catch (Exception e) {
			if (conn != null)
				conn.rollback();
			throw e;
		} finally {
			if (pstmt != null)
				pstmt.close();
			
			if (conn != null)
				conn.close();
		}
	}
	
	/**
	 * 数据库表创建索引
	 * @param name DTObj
	 * @param paramSet
	 * @throws Exception
	 */
	public void DBIdx_Create(String name, DataSet paramSet) throws Exception {
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		try {
			// 1.入参检验
			InputParameterChecker.ChkInParameterTblNRow(paramSet, "SYS_DM_ENT");
			InputParameterChecker.ChkInParameterTblNRow(paramSet, "SYS_DM_OBJ");
			
			// 2.取得参数
			String serverName = paramSet.getTable("SYS_DM_ENT").getRow(0).getString("SS_NAME");
			String ext = paramSet.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_NAME");
			String xml = paramSet.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_DATA");
			
			// 3.取得连接
			DataSet ds = loadServer(serverName);
			String dbType = ds.getTable("SYS_SERV").getRow(0).getString("SS_DTYPE");
			
			conn = lookupConnection(ds.getTable("SYS_SERV").getRow(0).getString("SS_DIP"));
			conn.setAutoCommit(false);
			
			// 5.初始化SQL语句
			DataRow[] dt = (DotNetXmlDataSetConverter.convertToDataSet(xml).getTable(ext + EXT_SUFFIX)).getRowArray();
			
			// Only rows with TYPE "IX" create indexes, one statement each; IS_UNIQUE on the row
			// decides whether UNIQUE is added.
			for (DataRow dr : dt) {
				if (("IX").equals(dr.getString("TYPE"))) {
					pstmt = conn.prepareStatement(buildCreateIndex(dr, ext, dbType));
					pstmt.executeUpdate();
					
					pstmt.close();
					pstmt = null;
				}
			}
			
			// 6.提交事务
			conn.commit();
		} catch (Exception e) {
			if (conn != null)
				conn.rollback();
			throw e;
		} finally {
			if (pstmt != null)
				pstmt.close();
			
			if (conn != null)
				conn.close();
		}
	}
	
	/**
	 * 数据库表删除索引
	 * @param name DTIdx
	 * @param paramSet
	 * @throws Exception
	 */
	public void DBIdk_Drop(String name, DataSet paramSet) throws Exception {
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		try {
			// 1.入参检验
			InputParameterChecker.ChkInParameterTblNRow(paramSet, "SYS_DM_ENT");
			InputParameterChecker.ChkInParameterTblNRow(paramSet, "SYS_DM_OBJ");
			
			// 2.取得参数
			String serverName = paramSet.getTable("SYS_DM_ENT").getRow(0).getString("SS_NAME");
			String ext = paramSet.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_NAME");
			String xml = paramSet.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_DATA");
			
			// 3.取得连接
			DataSet ds = loadServer(serverName);
			String dbType = ds.getTable("SYS_SERV").getRow(0).getString("SS_DTYPE");
			
			conn = lookupConnection(ds.getTable("SYS_SERV").getRow(0).getString("SS_DIP"));
			conn.setAutoCommit(false);
			
			// 5.初始化SQL语句
			DataRow[] dt = (DotNetXmlDataSetConverter.convertToDataSet(xml).getTable(ext + EXT_SUFFIX)).getRowArray();
			
			// Each "IX" row is dropped with dialect-specific syntax from buildDropIndex, which
			// needs both the index NAME and the table name.
			for (DataRow dr : dt) {
				if (("IX").equals(dr.getString("TYPE"))) {
					pstmt = conn.prepareStatement(buildDropIndex(dr, ext, dbType));
					pstmt.executeUpdate();
					
					pstmt.close();
					pstmt = null;
				}
			}
			
			// 6.提交事务
			conn.commit();
		} catch (Exception e) {
			if (conn != null)
				conn.rollback();
			throw e;
		} finally {
			if (pstmt != null)
				pstmt.close();
			
			if (conn != null)
				conn.close();
		}
	}
	
	/**
	 * 执行DDL语句
	 * @param name DTObj
	 * @param paramSet
	 * @throws Exception
	 */
	public void DBDDL_Excute(String name, DataSet paramSet) throws Exception {
		Connection conn = null;
		PreparedStatement pstmt = null;
		
		try {
			// 1.入参检验
			InputParameterChecker.ChkInParameterTblNRow(paramSet, "SYS_DM_ENT");
			InputParameterChecker.ChkInParameterTblNRow(paramSet, "SYS_DM_OBJ");
			
			// 2.取得参数
			String serverName = paramSet.getTable("SYS_DM_ENT").getRow(0).getString("SS_NAME");
			String ext = paramSet.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_NAME");
			String xml = paramSet.getTable("SYS_DM_OBJ").getRow(0).getString("SDO_DATA");
			
			// 3.取得连接
			DataSet ds = loadServer(serverName);
			
			// SS_DTYPE is not read because the statements come ready-made from the XML and are
			// executed as written.
			conn = lookupConnection(ds.getTable("SYS_SERV").getRow(0).getString("SS_DIP"));
			conn.setAutoCommit(false);
			
			// 5.初始化SQL语句
			DataRow[] dt = (DotNetXmlDataSetConverter.convertToDataSet(xml).getTable(ext)).getRowArray();
			
			// Each row's EXT column is executed as its own statement, in table order, within one
			// transaction; if row n fails, the rows before it are rolled back along with it.
			for (DataRow dr : dt) {
				pstmt = conn.prepareStatement(dr.getString("EXT"));
				pstmt.executeUpdate();
				
				pstmt.close();
				pstmt = null;
			}
			
			// 6.提交事务
			conn.commit();
		} catch (Exception e) {
			if (conn != null)
				conn.rollback();
			throw e;
		} finally {
			if (pstmt != null)
				pstmt.close();
			
			if (conn != null)
				conn.close();
		}
	}
	
	/**
	 * 读取目标数据库连接配置
	 * @param serverName
	 * @return
	 * @throws Exception
	 */
	private DataSet loadServer(String serverName) throws Exception {
		// The server record is read through SysManager.Svr_Sel; callers depend on the SYS_SERV
		// table it returns.
		DataSet ds = new SysManager(sessionInfo).Svr_Sel(serverName);
		
		// An empty SYS_SERV table raises ERR_SERV_INVALID_SERV_NAME with the server name. This
		// protects the getRow(0) calls that every caller makes right after.
		if (ds.getTable("SYS_SERV").getRowCount() == 0)
			throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SERV_INVALID_SERV_NAME, serverName, false);
		
		return ds;
	}
	
	/**
	 * 从连接池获得数据库连接
	 * @param dataSourceName
	 * @return
	 * @throws Exception
	 */
	private Connection lookupConnection(String dataSourceName) throws Exception {
		// Each call borrows a new connection, and the caller owns and closes it; a lookup result
		// that is not a DataSource fails with ClassCastException.
		return ((DataSource) InitialContextFactory.lookup(dataSourceName)).getConnection();
	}
	
	/**
	 * 构造判断表存在语句
	 * @param name
	 * @param schema
	 * @param dbType
	 * @return
	 */
	private String buildTableExistQuery(String name, String schema, String dbType) throws Exception {
		// Names are inlined with every ' doubled, so a table named O'BRIEN becomes 'O''BRIEN'.
		// schema is used only by MARI, where DBTbl_Exist passes the server name.
		StringBuilder sql = new StringBuilder();
		
		switch (dbType) {
		case "SQLS":
			// COUNT(*) makes the query return exactly one row, EXIST 'Y' or 'N', whether or not
			// the table exists.
			sql.append(" SELECT CASE WHEN COUNT(*) > 0 THEN 'Y' ELSE 'N' END AS EXIST ");
			sql.append("   FROM INFORMATION_SCHEMA.TABLES ");
			sql.append("  WHERE TABLE_NAME = '").append(name.replace("'", "''")).append("' ");
			
			break;
		case "ODP":
			sql.append(" SELECT CASE WHEN COUNT(*) > 0 THEN 'Y' ELSE 'N' END AS EXIST ");
			// ALL_TABLES is filtered by name only, so a table of that name visible under any owner
			// yields 'Y'.
			sql.append("   FROM ALL_TABLES ");
			sql.append("  WHERE TABLE_NAME = '").append(name.replace("'", "''")).append("' ");
			
			break;
		case "MARI":
			sql.append(" SELECT CASE WHEN COUNT(*) > 0 THEN 'Y' ELSE 'N' END AS EXIST ");
			sql.append("   FROM INFORMATION_SCHEMA.TABLES ");
			sql.append("  WHERE TABLE_SCHEMA = '").append(schema.replace("'", "''")).append("' ");
			sql.append("    AND TABLE_NAME = '").append(name.replace("'", "''")).append("' ");
			
			break;
		default:
			// An unknown SS_DTYPE is logged and raised as ModelingServerException before any SQL
			// runs; the other dialect switches in this class share this default.
			LogWriter.WriteMLog("Modeling Server", "Unsupported Database Type" + " : " + dbType, LogWriter.MSG_TYPE.ERROR);
			throw new ModelingServerException("Unsupported Database Type" + " : " + dbType);
		}
		
		return sql.toString();
	}
	
	/**
	 * 构造判断外键存在语句
	 * @param name
	 * @param fkMap
	 * @param schema
	 * @param dbType
	 * @return
	 */
	private String buildFkExistQuery(String name, String[] fkMap, String schema, String dbType) throws Exception {
		// The SQLS and MARI branches return one EXIST row from the table catalog. The ODP branch
		// instead selects constraint rows of type 'R' for the table, so its result has one row per
		// matching key column rather than a single flag.
		StringBuilder sql = new StringBuilder();
		
		switch (dbType) {
		case "SQLS":
			sql.append(" SELECT CASE WHEN COUNT(*) > 0 THEN 'Y' ELSE 'N' END AS EXIST ");
			sql.append("   FROM INFORMATION_SCHEMA.TABLES ");
			sql.append("  WHERE TABLE_NAME = '").append(name.replace("'", "''")).append("' ");
			
			break;
		case "ODP":
			sql.append(" SELECT A.CONSTRAINT_NAME,  ");
			sql.append("   FROM USER_CONSTRAINTS A JOIN USER_CONS_COLUMNS B ON (A.CONSTRAINT_NAME = B.CONSTRAINT_NAME) ");
			sql.append("  WHERE A.TABLE_NAME = '").append(name.replace("'", "''")).append("' ");
			sql.append("    AND A.CONSTRAINT_TYPE = 'R' ");
			
			break;
		case "MARI":
			sql.append(" SELECT CASE WHEN COUNT(*) > 0 THEN 'Y' ELSE 'N' END AS EXIST ");
			sql.append("   FROM INFORMATION_SCHEMA.TABLES ");
			sql.append("  WHERE TABLE_SCHEMA = '").append(schema.replace("'", "''")).append("' ");
			sql.append("    AND TABLE_NAME = '").append(name.replace("'", "''")).append("' ");
			
			break;
		default:
			LogWriter.WriteMLog("Modeling Server", "Unsupported Database Type" + " : " + dbType, LogWriter.MSG_TYPE.ERROR);
			throw new ModelingServerException("Unsupported Database Type" + " : " + dbType);
		}
		
		return sql.toString();
	}
	
	/**
	 * 构造建表语句
	 * @param dt
	 * @param dbType
	 * @return
	 */
	private String buildCreateTable(DataTable dt, String dbType) throws Exception {
		// Produces "CREATE TABLE name (" followed by one definition per row. For rows A INT and B
		// VARCHAR/10 the text is "CREATE TABLE T (", newline, "A INT", newline, ",B VARCHAR(10)",
		// newline, ")".
		StringBuilder sql = new StringBuilder();
		
		sql.append("CREATE TABLE ");		
		sql.append(dt.getName());
		sql.append(" (").append(ConfigurationManager.newline);
		
		// The PRECISION column is optional in the XML; when it is absent, buildColumnDefinition
		// uses "0" as the scale for Decimal and Double columns.
		boolean flg = dt.isExistColumn("PRECISION");
		
		// 2.构造SQL语句
		for (int i = 0; i < dt.getRowCount(); i++) {
			// The comma is written before every row except the first, so no trailing comma appears
			// before the closing parenthesis.
			if (i > 0)
				sql.append(",");
			
			sql.append(buildColumnDefinition(dt.getRow(i), flg));
		}
		
		// 4.拼接SQL语句
		sql.append(")");
		
		return sql.toString();
	}
	
	/**
	 * 构造删表语句
	 * @param dt
	 * @param dbType
	 * @return
	 */
	private String buildDropTable(DataTable dt, String dbType) throws Exception {
		// The text is identical for every dialect; dbType is accepted but does not change the
		// statement.
		StringBuilder sql = new StringBuilder();
		
		sql.append("DROP TABLE ");
		sql.append(dt.getName());
		
		return sql.toString();
	}
	
	/**
	 * 构造加列语句
	 * @param dt
	 * @param dbType
	 * @return
	 */
	private String buildAddColumn(DataTable dt, String dbType) throws Exception {
		// Only row 0 is added; the same "ALTER TABLE name ADD definition" form is used for all
		// dialects.
		StringBuilder sql = new StringBuilder();
		
		sql.append("ALTER TABLE ");
		sql.append(dt.getName());
		sql.append(ConfigurationManager.newline);
		sql.append("ADD ");
		
		boolean flg = dt.isExistColumn("PRECISION");
		
		sql.append(buildColumnDefinition(dt.getRow(0), flg));
		
		return sql.toString();
	}
	
	/**
	 * 构造改列语句
	 * @param dtNew
	 * @param dtOld
	 * @param dbType
	 * @return
	 */
	private String buildAlterColumn(DataTable dtNew, DataTable dtOld, String dbType) throws Exception {
		boolean flg = dtNew.isExistColumn("PRECISION");
		StringBuilder sql = new StringBuilder();
		
		// MARI and ODP share the MODIFY form and SQLS uses ALTER COLUMN; both take the same column
		// definition text.
		switch (dbType) {
		case "MARI":
		case "ODP":
			// 2.构造SQL语句
			sql.append("ALTER TABLE ");
			sql.append(dtNew.getName());
			sql.append(ConfigurationManager.newline);
			sql.append("MODIFY ");
			
			sql.append(buildAlterColumnDefinition(dtNew.getRow(0), dtOld.getRow(0), flg));
			
			break;
		case "SQLS":
			// 2.构造SQL语句
			sql.append("ALTER TABLE ");
			sql.append(dtNew.getName());
			sql.append(ConfigurationManager.newline);
			sql.append("ALTER COLUMN ");
			
			sql.append(buildAlterColumnDefinition(dtNew.getRow(0), dtOld.getRow(0), flg));
			
			break;
		default:
			LogWriter.WriteMLog("Modeling Server", "Unsupported Database Type" + " : " + dbType, LogWriter.MSG_TYPE.ERROR);
			throw new ModelingServerException("Unsupported Database Type" + " : " + dbType);
		}
		
		return sql.toString();
	}
	
	/**
	 * 构造删除列语句
	 * @param dt
	 * @param dbType
	 * @return
	 */
	private String buildDropColumn(DataTable dt, String dbType) throws Exception {
		StringBuilder sql = new StringBuilder();
		
		sql.append("ALTER TABLE ");
		sql.append(dt.getName());
		sql.append(ConfigurationManager.newline);
		sql.append("DROP COLUMN ");
		// Only row 0's column is dropped; further rows in the table are ignored.
		sql.append(dt.getRow(0).getString("COLUMN_NAME"));
		
		return sql.toString();
	}
	
	/**
	 * 构造加主键语句
	 * @param dr
	 * @param name
	 * @param dbType
	 * @return
	 */
	private String buildAddPrimaryKey(DataRow dr, String name, String dbType) throws Exception {
		StringBuilder sql = new StringBuilder();
		
		sql.append("ALTER TABLE ");
		sql.append(name);
		sql.append(ConfigurationManager.newline);
		sql.append("ADD CONSTRAINT ");
		// NAME becomes the constraint name and COLUMNS is inserted as written. For example NAME
		// PK_T with COLUMNS "ID,SEQ" on table T gives "ALTER TABLE T ADD CONSTRAINT PK_T PRIMARY
		// KEY ( ID,SEQ )", split across lines.
		sql.append(dr.getString("NAME"));
		sql.append(ConfigurationManager.newline);
		sql.append("PRIMARY KEY ( ");
		sql.append(dr.getString("COLUMNS"));
		sql.append(" )");
		
		return sql.toString();
	}
	
	/**
	 * 构造删除主键语句
	 * @param dr
	 * @param name
	 * @param dbType
	 * @return
	 */
	private String buildDropPrimaryKey(DataRow dr, String name, String dbType) throws Exception {
		StringBuilder sql = new StringBuilder();
		
		switch (dbType) {
		case "ODP":
		case "SQLS":
			sql.append("ALTER TABLE ");
			sql.append(name);
			sql.append(ConfigurationManager.newline);
			sql.append("DROP CONSTRAINT ");
			sql.append(dr.getString("NAME"));
			
			break;
		// MARI drops the table's primary key by table alone, while ODP and SQLS drop it by
		// constraint name.
		case "MARI":
			sql.append("ALTER TABLE ");
			sql.append(name);
			sql.append(ConfigurationManager.newline);
			sql.append("DROP PRIMARY KEY ");
			
			break;
		default:
			LogWriter.WriteMLog("Modeling Server", "Unsupported Database Type" + " : " + dbType, LogWriter.MSG_TYPE.ERROR);
			throw new ModelingServerException("Unsupported Database Type" + " : " + dbType);
		}
		
		return sql.toString();
	}
	
	/**
	 * 构造加外键语句
	 * @param dr
	 * @param dbType
	 * @return
	 */
	private String buildAddForeignKey(DataRow dr, String dbType) throws Exception {
		// The part before ';' lists the key columns and the part after it lists the referenced
		// columns. "P_ID;ID" on SDO_ID C and SDR_ID P gives "FOREIGN KEY ( P_ID ) REFERENCES P (
		// ID )". An SDR_CMAP with no ';' makes fkMap[1] throw ArrayIndexOutOfBoundsException.
		String[] fkMap = dr.getString("SDR_CMAP").split(";");
		StringBuilder sql = new StringBuilder();
		
		sql.append("ALTER TABLE ");
		sql.append(dr.getString("SDO_ID"));
		sql.append(ConfigurationManager.newline);
		sql.append("ADD CONSTRAINT ");
		sql.append(dr.getString("SDR_NAME"));
		sql.append(ConfigurationManager.newline);
		sql.append(" FOREIGN KEY ( ");
		sql.append(fkMap[0]);
		sql.append(" ) REFERENCES ");
		sql.append(dr.getString("SDR_ID"));
		sql.append(" ( ");
		sql.append(fkMap[1]);
		sql.append(" ) ");
		
		return sql.toString();
	}
	
	/**
	 * 构造删除外键语句
	 * @param dr
	 * @param dbType
	 * @return
	 */
	private String buildDropForeignKey(DataRow dr, String dbType) throws Exception {
		StringBuilder sql = new StringBuilder();
		
		switch (dbType) {
		case "ODP":
		case "SQLS":
			sql.append("ALTER TABLE ");
			sql.append(dr.getString("SDO_ID"));
			sql.append(ConfigurationManager.newline);
			sql.append("DROP CONSTRAINT ");
			sql.append(dr.getString("SDR_NAME"));
			
			break;
		// MARI uses DROP FOREIGN KEY, while ODP and SQLS drop the same SDR_NAME through DROP
		// CONSTRAINT.
		case "MARI":
			sql.append("ALTER TABLE ");
			sql.append(dr.getString("SDO_ID"));
			sql.append(ConfigurationManager.newline);
			sql.append("DROP FOREIGN KEY ");
			sql.append(dr.getString("SDR_NAME"));
			
			break;
		default:
			LogWriter.WriteMLog("Modeling Server", "Unsupported Database Type" + " : " + dbType, LogWriter.MSG_TYPE.ERROR);
			throw new ModelingServerException("Unsupported Database Type" + " : " + dbType);
		}
		
		return sql.toString();
	}
	
	/**
	 * 构造建立索引语句
	 * @param dr
	 * @param name
	 * @param dbType
	 * @return
	 */
	private String buildCreateIndex(DataRow dr, String name, String dbType) throws Exception {
		StringBuilder sql = new StringBuilder();
		
		sql.append("CREATE ");
		
		// getBoolean on IS_UNIQUE decides between CREATE UNIQUE INDEX and CREATE INDEX; the rest
		// of the text is the same for every dialect.
		if (dr.getBoolean("IS_UNIQUE"))
			sql.append("UNIQUE ");
		
		sql.append("INDEX ");
		sql.append(dr.getString("NAME"));
		sql.append(ConfigurationManager.newline);
		sql.append("ON ");
		sql.append(name);
		sql.append(" ( ");
		sql.append(dr.getString("COLUMNS"));
		sql.append(" )");
		
		return sql.toString();
	}
	
	/**
	 * 构造删除索引语句
	 * @param dr
	 * @param name
	 * @param dbType
	 * @return
	 */
	private String buildDropIndex(DataRow dr, String name, String dbType) throws Exception {
		StringBuilder sql = new StringBuilder();
		
		switch (dbType) {
		// The three dialects place the table name differently: SQLS writes table.index, ODP names
		// the index alone, and MARI writes index ON table.
		case "SQLS":
			sql.append("DROP INDEX ");
			sql.append(name);
			sql.append(".");
			sql.append(dr.getString("NAME"));
			
			break;
		case "ODP":
			sql.append("DROP INDEX ");
			sql.append(dr.getString("NAME"));
			
			break;
		case "MARI":
			sql.append("DROP INDEX ");
			sql.append(dr.getString("NAME"));
			sql.append(ConfigurationManager.newline);
			sql.append("ON ");
			sql.append(name);
			
			break;
		default:
			LogWriter.WriteMLog("Modeling Server", "Unsupported Database Type" + " : " + dbType, LogWriter.MSG_TYPE.ERROR);
			throw new ModelingServerException("Unsupported Database Type" + " : " + dbType);
		}
		
		return sql.toString();
	}
	
	/**
	 * 构造创建列字段
	 * @param dr
	 * @param flg
	 * @return
	 */
	private String buildColumnDefinition(DataRow dr, boolean flg) throws Exception {
		StringBuilder sql = new StringBuilder();
		// TYPE is a logical type name checked against "Decimal" and "Double", while DATA_TYPE is
		// the database type text written into the definition.
		String type = dr.getString("TYPE");
		
		sql.append(dr.getString("COLUMN_NAME")).append(" ");
		
		String dtSrc = dr.getString("DATA_TYPE");
		boolean isUns = false;
		
		// A trailing " UNSIGNED" is split off so the length can go between the type and the
		// keyword; "INT UNSIGNED" with length 10 gives "INT(10) UNSIGNED".
		if (dtSrc.endsWith("UNSIGNED")) {
			isUns = true;
			dtSrc = dtSrc.substring(0, dtSrc.lastIndexOf(" UNSIGNED"));
		}
		
		sql.append(dtSrc);
		
		String sMaxLen = dr.getStringNullToEmpty("CHARACTER_MAXIMUM_LENGTH");
		// A scale is appended only when a length exists and TYPE is Decimal or Double. DECIMAL
		// with length 10 and PRECISION 2 gives "DECIMAL(10,2)"; without a PRECISION column it
		// gives "DECIMAL(10,0)".
		String sPrecision = flg ? dr.getStringNullToEmpty("PRECISION") : "0";	// 精度之字段
		
		if (!("").equals(sMaxLen)) {
			sql.append("(").append(sMaxLen);
			
			if ("Decimal".equalsIgnoreCase(type) || "Double".equalsIgnoreCase(type))
				sql.append(",").append(sPrecision);
			
			sql.append(")");
		}
		
		if (isUns) {
			sql.append(" UNSIGNED");
		}
		
		String dft = dr.getStringNullToEmpty("COLUMN_DEFAULT");
		
		// Here the default is always wrapped in single quotes, whatever TYPE is.
		// buildDefaultValue, used by the ALTER default statements, quotes only DateTime and
		// String.
		if (!("").equals(dft))
			sql.append(" DEFAULT ").append("'").append(dr.getString("COLUMN_DEFAULT")).append("'");
		
		String nullable = dr.getStringNullToEmpty("IS_NULLABLE");
		
		// Only the text "false", in any case, adds NOT NULL; null, empty or any other value leaves
		// nullability to the database default.
		if ("false".equalsIgnoreCase(nullable))
			sql.append(" NOT NULL");
		
		// Each definition ends with a newline, which buildCreateTable relies on when it places the
		// separating comma at the start of the next line.
		sql.append(ConfigurationManager.newline);
		
		return sql.toString();
	}
	
	/**
	 * 构造改变列字段
	 * @param drNew
	 * @param drOld
	 * @param flg
	 * @return
	 */
	private String buildAlterColumnDefinition(DataRow drNew, DataRow drOld, boolean flg) throws Exception {
		StringBuilder sql = new StringBuilder();
		// Unlike buildColumnDefinition, DATA_TYPE is written unchanged (no UNSIGNED handling), and
		// no DEFAULT clause is produced, because DBCol_Alter issues defaults as separate
		// statements.
		String type = drNew.getString("TYPE");
		
		sql.append(drNew.getString("COLUMN_NAME")).append(" ");
		sql.append(drNew.getString("DATA_TYPE"));
		
		String sMaxLen = drNew.getStringNullToEmpty("CHARACTER_MAXIMUM_LENGTH");
		// The scale is read only when the PRECISION column exists; otherwise the empty string is
		// used.
		String sPrecision = flg ? drNew.getStringNullToEmpty("PRECISION") : "";		// 精度之字段
		
		if (!("").equals(sMaxLen)) {
			sql.append("(").append(sMaxLen);
			
			if ("Decimal".equalsIgnoreCase(type) || "Double".equalsIgnoreCase(type))
				sql.append(",").append(sPrecision);
			
			sql.append(")");
		}
		
		// A NULL or NOT NULL clause is written only when nullability changes: old nullable and new
		// not gives " NOT NULL", the reverse gives " NULL", and no change adds nothing.
		if (!drNew.getBoolean("IS_NULLABLE") && drOld.getBoolean("IS_NULLABLE"))
			sql.append(" NOT NULL");
		else if (drNew.getBoolean("IS_NULLABLE") && !drOld.getBoolean("IS_NULLABLE"))
			sql.append(" NULL");
		
		return sql.toString();
	}

	/**
	 * 查询SQL Server中列的默认值约束名（无则返回null）
	 * @param conn
	 * @param dt
	 * @return
	 */
	private String findDefaultConstraintName(Connection conn, DataTable dt) throws Exception {
		// Returns the name of the default constraint on row 0's column of table dt, or null if
		// none is found. Unlike the builders, it binds table and column as parameters.
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			String name = null;

			StringBuilder sql = new StringBuilder();
			sql.append("SELECT D.NAME                              ");
			sql.append("  FROM SYS.ALL_COLUMNS C                   ");
			sql.append("  INNER JOIN SYS.TABLES T                  ");
			sql.append("      ON C.OBJECT_ID = T.OBJECT_ID         ");
			sql.append("  INNER JOIN SYS.SCHEMAS S                 ");
			sql.append("      ON T.SCHEMA_ID = S.SCHEMA_ID         ");
			sql.append("  INNER JOIN SYS.DEFAULT_CONSTRAINTS D     ");
			sql.append("      ON C.DEFAULT_OBJECT_ID = D.OBJECT_ID ");
			sql.append("  INNER JOIN SYS.DATABASE_PRINCIPALS P     ");
			sql.append("      ON S.NAME = P.DEFAULT_SCHEMA_NAME    ");
			// Schemas are matched through DATABASE_PRINCIPALS to the default schema of the login
			// whose SID matches the connection's metadata user name, so only the caller's default
			// schema is searched.
			sql.append(" WHERE P.SID = SUSER_SID(?)                ");
			sql.append("   AND T.NAME = ?                          ");
			sql.append("   AND C.NAME = ?                          ");

			pstmt = conn.prepareStatement(sql.toString());
			pstmt.clearParameters();

			pstmt.setString(1, conn.getMetaData().getUserName());
			pstmt.setString(2, dt.getName());
			pstmt.setString(3, dt.getRow(0).getString("COLUMN_NAME"));

			rs = pstmt.executeQuery();

			// Only the first matching row is used; the connection stays open for the caller, and
			// only the statement and result set are closed here.
			if (rs.next())
				name = rs.getString("NAME");

			return name;
		} finally {
			if (rs != null)
				rs.close();

			if (pstmt != null)
				pstmt.close();
		}
	}

	/**
	 * Adds a default to a column that has none. ODP uses MODIFY ... DEFAULT, SQLS uses ADD DEFAULT
	 * ... FOR column, and MARI uses ALTER ... SET DEFAULT; the value comes from buildDefaultValue.
	 */
	private String buildSetDefault(DataTable dt, String dbType) throws Exception {
		StringBuilder sql = new StringBuilder();

		switch (dbType) {
		case "ODP":
			sql.append("ALTER TABLE ");
			sql.append(dt.getName());
			sql.append(ConfigurationManager.newline);
			sql.append("MODIFY ");
			sql.append(dt.getRow(0).getString("COLUMN_NAME"));
			sql.append(" DEFAULT ");
			sql.append(buildDefaultValue(dt.getRow(0)));
			
			break;
		case "SQLS":
			sql.append("ALTER TABLE ");
			sql.append(dt.getName());
			sql.append(ConfigurationManager.newline);
			sql.append("ADD DEFAULT ");
			sql.append(buildDefaultValue(dt.getRow(0)));
			sql.append(" FOR ");
			sql.append(dt.getRow(0).getString("COLUMN_NAME"));
			
			break;
		case "MARI":
			sql.append("ALTER TABLE ");
			sql.append(dt.getName());
			sql.append(ConfigurationManager.newline);
			sql.append("ALTER ");
			sql.append(dt.getRow(0).getString("COLUMN_NAME"));
			sql.append(" SET DEFAULT ");
			sql.append(buildDefaultValue(dt.getRow(0)));
			
			break;
		default:
			LogWriter.WriteMLog("Modeling Server", "Unsupported Database Type" + " : " + dbType, LogWriter.MSG_TYPE.ERROR);
			throw new ModelingServerException("Unsupported Database Type" + " : " + dbType);
		}

		return sql.toString();
	}

	/**
	 * ODP and MARI change a default with the same statement that sets it. SQLS joins a drop and a
	 * set into one string separated by ';', which needs CONSTRAINT_ID to be present on row 0.
	 */
	private String buildChangeDefault(DataTable dt, String dbType) throws Exception {
		StringBuilder sql = new StringBuilder();

		switch (dbType) {
		case "ODP":
			sql.append("ALTER TABLE ");
			sql.append(dt.getName());
			sql.append(ConfigurationManager.newline);
			sql.append("MODIFY ");
			sql.append(dt.getRow(0).getString("COLUMN_NAME"));
			sql.append(" DEFAULT ");
			sql.append(buildDefaultValue(dt.getRow(0)));

			break;
		case "SQLS":
			sql.append(buildDropDefault(dt, dbType));
			sql.append(";");
			sql.append(buildSetDefault(dt, dbType));

			break;
		case "MARI":
			sql.append("ALTER TABLE ");
			sql.append(dt.getName());
			sql.append(ConfigurationManager.newline);
			sql.append("ALTER ");
			sql.append(dt.getRow(0).getString("COLUMN_NAME"));
			sql.append(" SET DEFAULT ");
			sql.append(buildDefaultValue(dt.getRow(0)));

			break;
		default:
			LogWriter.WriteMLog("Modeling Server", "Unsupported Database Type" + " : " + dbType, LogWriter.MSG_TYPE.ERROR);
			throw new ModelingServerException("Unsupported Database Type" + " : " + dbType);
		}

		return sql.toString();
	}

	/**
	 * ODP clears the default by setting it to NULL and MARI uses DROP DEFAULT. SQLS drops the
	 * constraint named in CONSTRAINT_ID, which callers must add to the table first.
	 */
	private String buildDropDefault(DataTable dt, String dbType) throws Exception {
		StringBuilder sql = new StringBuilder();

		switch (dbType) {
		case "ODP":
			sql.append("ALTER TABLE ");
			sql.append(dt.getName());
			sql.append(ConfigurationManager.newline);
			sql.append("MODIFY ");
			sql.append(dt.getRow(0).getString("COLUMN_NAME"));
			sql.append(" DEFAULT NULL");

			break;
		case "SQLS":
			sql.append("ALTER TABLE ");
			sql.append(dt.getName());
			sql.append(ConfigurationManager.newline);
			sql.append("DROP CONSTRAINT ");
			sql.append(dt.getRow(0).getString("CONSTRAINT_ID"));

			break;
		case "MARI":
			sql.append("ALTER TABLE ");
			sql.append(dt.getName());
			sql.append(ConfigurationManager.newline);
			sql.append("ALTER COLUMN ");
			sql.append(dt.getRow(0).getString("COLUMN_NAME"));
			sql.append(" DROP DEFAULT");

			break;
		default:
			LogWriter.WriteMLog("Modeling Server", "Unsupported Database Type" + " : " + dbType, LogWriter.MSG_TYPE.ERROR);
			throw new ModelingServerException("Unsupported Database Type" + " : " + dbType);
		}

		return sql.toString();
	}
	
	/**
	 * 构造默认值（日期及字符串类型加引号）
	 * @param drNew
	 * @return
	 */
	private String buildDefaultValue(DataRow drNew) throws Exception {
		// Only DateTime and String values get single quotes, so TYPE String with default abc
		// becomes 'abc' while TYPE Decimal with 1.5 stays 1.5.
		StringBuilder sql = new StringBuilder(drNew.getString("COLUMN_DEFAULT"));
		String type = drNew.getString("TYPE");
		
		if ("DateTime".equalsIgnoreCase(type) || "String".equalsIgnoreCase(type))
			sql.insert(0, "'").append("'");
		
		return sql.toString();
	}
	
	/**
	 * 从remove中删除列名与keep首行不同的行
	 * @param keep
	 * @param remove
	 */
	private void removeOtherColumns(DataTable keep, DataTable remove) throws Exception {
		// Rows of remove whose COLUMN_NAME differs from keep's first row are removed in place, so
		// remove is changed for the caller; if no row matches, remove ends up empty.
		String s = keep.getRow(0).getString("COLUMN_NAME");
		
		for (DataRow dr : remove.getRowArray()) {
			if (!s.equals(dr.getString("COLUMN_NAME")))
				remove.removeRow(dr);
		}
	}
}
