package modeling.component;
import common.LogWriter;
import common.adapter.DbAdapterFactory;
import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import modeling.common.ModelingServerException;

import repository.RepositoryUtil;

public class SysManager {

	private static RepositoryUtil repositoryUtil = null;

	private void loadOracleTableSchema(String dataSourceName,
			String tableName, String dbAdapter, DataSet remDs, DataSet locDs) throws Exception {

		Connection pRepCon = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			
			pRepCon = repositoryUtil.getConnection();
			
			StringBuilder sbQuery = new StringBuilder();

			sbQuery.append("Select SS_USER       ");
			sbQuery.append("  From SYS_SERV_USER ");
			sbQuery.append(" Where SS_NAME = ?   ");

			pstmt = pRepCon.prepareStatement(sbQuery.toString());

			pstmt.setString(1, remDs.getTable("SYS_SERV").getRow(0)
					.getString("SS_NAME"));

			rs = pstmt.executeQuery();

			boolean flag = false;
			StringBuilder sbUser = new StringBuilder();

			// quoted, comma-separated list of schema owners
			while (rs.next()) {
				sbUser.append("'").append(rs.getString(1)).append("',");
			}

			if (sbUser.length() > 0) {
				flag = true;
				sbUser = new StringBuilder(sbUser.substring(0,
						sbUser.length() - 1));
			}

			rs.close();
			rs = null;

			pstmt.close();
			pstmt = null;

			pRepCon.close();
			pRepCon = null;			

			pRepCon = DBObj_GetConnection(getDataSource(dataSourceName));

			if (!flag) {
				String msg = "USER INFORMATION is not set in the BizActor Database.";
				LogWriter.WriteMLog("Modeling Server", msg, LogWriter.MSG_TYPE.ERROR);
				throw new ModelingServerException(msg);
			}

			sbQuery.setLength(0);
			sbQuery.append("SELECT a.OBJECT_NAME   as TABLE_NAME ,                            ");
			sbQuery.append("       b.COLUMN_NAME ,                                            ");
			sbQuery.append("       b.COLUMN_ID     as ORDINAL_POSITION ,                      ");
			sbQuery.append("       b.DATA_DEFAULT  as COLUMN_DEFAULT ,                        ");
			sbQuery.append("       DECODE(b.NULLABLE, 'N', 'NO', 'Y', 'YES') as IS_NULLABLE,  ");
			sbQuery.append("       CASE WHEN b.DATA_TYPE LIKE 'TIMESTAMP%'                    ");
			sbQuery.append("            THEN 'TIMESTAMP'                                      ");
			sbQuery.append("            ELSE b.DATA_TYPE                                      ");
			sbQuery.append("       END as DATA_TYPE ,                                         ");
			sbQuery.append("       CASE WHEN b.DATA_TYPE = 'NUMBER' OR b.DATA_TYPE = 'FLOAT'  ");
			sbQuery.append("            THEN b.DATA_PRECISION                                 ");
			sbQuery.append("            WHEN b.DATA_TYPE = 'CHAR' OR b.DATA_TYPE = 'NCHAR' OR b.DATA_TYPE = 'VARCHAR2' OR b.DATA_TYPE = 'NVARCHAR2'  ");
			sbQuery.append("            THEN b.CHAR_LENGTH                                    ");
			sbQuery.append("            WHEN b.DATA_TYPE = 'RAW'                              ");
			sbQuery.append("            THEN b.DATA_LENGTH                                    ");
			sbQuery.append("            WHEN b.DATA_TYPE LIKE 'TIMESTAMP%'                    ");
			sbQuery.append("            THEN b.DATA_SCALE                                     ");
			sbQuery.append("            ELSE null                                             ");
			sbQuery.append("        END as CHARACTER_MAXIMUM_LENGTH ,                         ");
			sbQuery.append("       CASE WHEN b.DATA_TYPE = 'NUMBER' OR b.DATA_TYPE = 'FLOAT'  ");
			sbQuery.append("            THEN b.DATA_SCALE                                     ");
			sbQuery.append("            ELSE null                                             ");
			sbQuery.append("        END as PRECISION ,                                        ");
			sbQuery.append("       (SELECT c.COMMENTS                                         ");
			sbQuery.append("          FROM ALL_COL_COMMENTS c                                 ");
			sbQuery.append("         WHERE b.OWNER       = c.OWNER                            ");
			sbQuery.append("           AND b.TABLE_NAME  = c.TABLE_NAME                       ");
			sbQuery.append("           AND b.COLUMN_NAME = c.COLUMN_NAME                      ");
			sbQuery.append("       ) as COMMENTS                                              ");
			sbQuery.append("  FROM ALL_OBJECTS a JOIN ALL_TAB_COLUMNS b                       ");
			sbQuery.append("                       ON a.OWNER       = b.OWNER                 ");
			sbQuery.append("                      AND a.OBJECT_NAME = b.TABLE_NAME            ");
			sbQuery.append(" WHERE a.OBJECT_NAME = ?                                          ");
			sbQuery.append("   AND a.OWNER       IN (").append(sbUser).append(")            ");
			sbQuery.append("   AND a.OBJECT_TYPE IN ('TABLE', 'VIEW')                         ");
			sbQuery.append(" ORDER BY ORDINAL_POSITION                                        ");

			pstmt = pRepCon.prepareStatement(sbQuery.toString());
			pstmt.clearParameters();
			pstmt.setString(1, tableName);

			rs = pstmt.executeQuery();
			locDs.addTable(DbAdapterFactory.create(dbAdapter).toDataTable(tableName, rs));

			rs.close();
			rs = null;

			pstmt.close();
			pstmt = null;
			
			// strip surrounding single quotes from column defaults
			DataTable dt2 = locDs.getTable(tableName); 
			String strVal = "";
			for(int rowCnt=0; rowCnt < dt2.getRowCount(); rowCnt++) {
			    strVal = dt2.getRow(rowCnt).getStringNullToEmpty("COLUMN_DEFAULT").trim();
			    if(strVal.isEmpty() == false) {
    				if(strVal.charAt(0) == '\''
    						&& strVal.charAt(strVal.length()-1) == '\'')
    				{
    					strVal = strVal.substring(1, strVal.length()-1);
    				}
    				dt2.getRow(rowCnt).setObject("COLUMN_DEFAULT", strVal);
			    }
			}

			locDs.getTable(tableName).addColumn("PK");
			locDs.getTable(tableName).addColumn("SYS_TYPE");

			sbQuery.setLength(0);
			sbQuery.append("SELECT a.CONSTRAINT_NAME AS PK_NAME,           ");
			sbQuery.append("       a.TABLE_NAME,                           ");
			sbQuery.append("       b.COLUMN_NAME,                          ");
			sbQuery.append("       c.COLUMN_POSITION AS KEY_SEQ,           ");
			sbQuery.append("       c.DESCEND                               ");
			sbQuery.append("  FROM All_CONSTRAINTS a                       ");
			sbQuery.append("  JOIN ALL_CONS_COLUMNS b                      ");
			sbQuery.append("      ON a.OWNER           = b.OWNER           ");
			sbQuery.append("     AND a.CONSTRAINT_NAME = b.CONSTRAINT_NAME ");
			sbQuery.append("     AND a.TABLE_NAME      = b.TABLE_NAME      ");
			sbQuery.append("  JOIN ALL_IND_COLUMNS c                       ");
			sbQuery.append("          ON a.OWNER       = c.INDEX_OWNER     ");
			sbQuery.append("         AND a.INDEX_NAME  = c.INDEX_NAME      ");
			sbQuery.append("         AND a.TABLE_NAME  = c.TABLE_NAME      ");
			sbQuery.append("         AND b.COLUMN_NAME = c.COLUMN_NAME     ");
			sbQuery.append(" WHERE a.TABLE_NAME      = ?                   ");
			sbQuery.append("   AND a.OWNER IN (").append(sbUser).append(") ");
			sbQuery.append("   AND a.CONSTRAINT_TYPE = 'P'                 ");

			pstmt = pRepCon.prepareStatement(sbQuery.toString());
			pstmt.clearParameters();
			pstmt.setString(1, tableName);

			rs = pstmt.executeQuery();
			DataTable dtPkCash = DbAdapterFactory.create(dbAdapter).toDataTable("PK", rs);

			rs.close();
			rs = null;

			pstmt.close();
			pstmt = null;

			for (int i = 0; i < locDs.getTable(tableName).getRowCount(); i++) {
				DataRow drSelect = locDs.getTable(tableName).getRow(i);
				for (int j = 0; j < dtPkCash.getRowCount(); j++) {
					DataRow drPK = dtPkCash.getRow(j);
					if (drSelect.getString("COLUMN_NAME").equalsIgnoreCase(
							drPK.getString("COLUMN_NAME"))) {
						drSelect.setString("PK", "Y");
					}
				}
			}

			if (Policy_UseDataModeling()) {
				DataTable dtExt = new DataTable(tableName + "_EXT");
				dtExt.addColumn("NAME");
				dtExt.addColumn("TYPE");
				dtExt.addColumn("COLUMNS");
				dtExt.addColumn("IS_UNIQUE", 101);
				dtExt.addColumn("EXT");

				String pkName = null;
				String[] arrPkColumns = new String[dtPkCash.getRowCount()];
				for (DataRow dr : dtPkCash.getRowArray()) {
					if (pkName == null) {
						pkName = dr.getString("PK_NAME");
					}

					arrPkColumns[dr.getInt("KEY_SEQ") - 1] = dr
							.getString("COLUMN_NAME");
				}

				if (pkName != null) {
					DataRow drNew = dtExt.addRow();
					drNew.setString("NAME", pkName);
					drNew.setString("TYPE", "PK");
					drNew.setString("COLUMNS",
							Arrays.toString(arrPkColumns).replaceAll(
									"\\[|\\]|\\s", ""));
					drNew.setBoolean("IS_UNIQUE", true);
				}
				locDs.addTable(dtExt);

				sbQuery.setLength(0);
				sbQuery.append("SELECT A.INDEX_NAME                       ");
				sbQuery.append("     , A.UNIQUENESS                       ");
				sbQuery.append("     , B.COLUMN_NAME AS COL_NAME          ");
				sbQuery.append("     , B.COLUMN_POSITION AS INDEX_SEQ     ");
				sbQuery.append("     , B.DESCEND                          ");
				sbQuery.append("     , C.VIRTUAL_COLUMN                   ");
				sbQuery.append("     , C.DATA_DEFAULT                     ");
				sbQuery.append("     , C.COLUMN_NAME                      ");
				sbQuery.append("  FROM ALL_INDEXES A                      ");
				sbQuery.append("  JOIN ALL_IND_COLUMNS B                  ");
				sbQuery.append("      ON A.TABLE_NAME = B.TABLE_NAME      ");
				sbQuery.append("     AND A.INDEX_NAME = B.INDEX_NAME      ");
				sbQuery.append("  JOIN ALL_TAB_COLS C                     ");
				sbQuery.append("      ON B.COLUMN_NAME = C.COLUMN_NAME    ");
				sbQuery.append("     AND B.TABLE_NAME = C.TABLE_NAME      ");
				sbQuery.append(" WHERE A.OWNER IN (").append(sbUser).append(") ");
				sbQuery.append("   AND A.TABLE_NAME = ?                   ");
				sbQuery.append("ORDER BY A.INDEX_NAME                     ");
				sbQuery.append("       , B.COLUMN_POSITION                ");
				
				pstmt = pRepCon.prepareStatement(sbQuery.toString());
				pstmt.clearParameters();

				pstmt.setString(1, tableName);

				rs = pstmt.executeQuery();
				DataTable dtIndexCash = DbAdapterFactory.create(dbAdapter)
						.toDataTable("IX", rs);

				rs.close();
				rs = null;

				pstmt.close();
				pstmt = null;

				String indexName = "";
				DataRow drExt = null;
				DataRow drNew = null;
				for (DataRow dr : dtIndexCash.getRowArray()) {
					String columnName = "";
					// virtual (function-based) index columns carry their expression in DATA_DEFAULT
					if ("YES".equals(dr.getString("VIRTUAL_COLUMN"))) {
						columnName = dr.getString("DATA_DEFAULT").substring(1,dr.getString("DATA_DEFAULT").length() - 1);
					} else {
						columnName = dr.getString("COLUMN_NAME");
					}

					if (!indexName.equals(dr.getString("INDEX_NAME"))) {
						indexName = dr.getString("INDEX_NAME");
						drExt = dtExt.addRow();
						drExt.setString("NAME", indexName);
						drExt.setString("TYPE", "IX");
						drExt.setString("COLUMNS", columnName+ " " + dr.getString("DESCEND"));
						drExt.setBoolean("IS_UNIQUE", "UNIQUE".equals(dr.getStringNullToEmpty("UNIQUENESS")));
					} else {
						drExt.setString("COLUMNS",drExt.getString("COLUMNS")+ "," + columnName + " "+ dr.getString("DESCEND"));
					}
				}

				sbQuery.setLength(0);
				sbQuery.append("SELECT A.CONSTRAINT_NAME AS FK_NAME               ");
				sbQuery.append("     , A.TABLE_NAME AS SDO_ID                     ");
				sbQuery.append("     , B.TABLE_NAME AS SDR_ID                     ");
				sbQuery.append("     , C.COLUMN_NAME AS SDO_COL                   ");
				sbQuery.append("     , C.POSITION AS KEY_SEQ                      ");
				sbQuery.append("     , D.COLUMN_NAME AS SDR_COL                   ");
				sbQuery.append("  FROM ALL_CONSTRAINTS A                          ");
				sbQuery.append("  JOIN ALL_CONSTRAINTS B                          ");
				sbQuery.append("      ON A.OWNER = B.OWNER                        ");
				sbQuery.append("     AND A.R_CONSTRAINT_NAME = B.CONSTRAINT_NAME  ");
				sbQuery.append("  JOIN ALL_CONS_COLUMNS C                         ");
				sbQuery.append("      ON A.OWNER = C.OWNER                        ");
				sbQuery.append("     AND A.CONSTRAINT_NAME = C.CONSTRAINT_NAME    ");
				sbQuery.append("     AND A.TABLE_NAME = C.TABLE_NAME              ");
				sbQuery.append("  JOIN ALL_CONS_COLUMNS D                         ");
				sbQuery.append("      ON B.OWNER = D.OWNER                        ");
				sbQuery.append("     AND B.CONSTRAINT_NAME = D.CONSTRAINT_NAME    ");
				sbQuery.append("     AND B.TABLE_NAME = D.TABLE_NAME              ");
				sbQuery.append("     AND C.POSITION = D.POSITION                  ");
				sbQuery.append(" WHERE A.OWNER IN (").append(sbUser).append(")  ");
				sbQuery.append("   AND A.TABLE_NAME = ?                           ");
				sbQuery.append("   AND A.CONSTRAINT_TYPE = 'R'                    ");
				sbQuery.append("UNION                                             ");
				sbQuery.append("SELECT B.CONSTRAINT_NAME AS FK_NAME               ");
				sbQuery.append("     , B.TABLE_NAME AS SDO_ID                     ");
				sbQuery.append("     , A.TABLE_NAME AS SDR_ID                     ");
				sbQuery.append("     , D.COLUMN_NAME AS SDO_COL                   ");
				sbQuery.append("     , D.POSITION AS KEY_SEQ                      ");
				sbQuery.append("     , C.COLUMN_NAME AS SDR_COL                   ");
				sbQuery.append("  FROM ALL_CONSTRAINTS A                          ");
				sbQuery.append("  JOIN ALL_CONSTRAINTS B                          ");
				sbQuery.append("      ON A.OWNER = B.OWNER                        ");
				sbQuery.append("     AND A.CONSTRAINT_NAME = B.R_CONSTRAINT_NAME  ");
				sbQuery.append("  JOIN ALL_CONS_COLUMNS C                         ");
				sbQuery.append("      ON A.OWNER = C.OWNER                        ");
				sbQuery.append("     AND A.CONSTRAINT_NAME = C.CONSTRAINT_NAME    ");
				sbQuery.append("     AND A.TABLE_NAME = C.TABLE_NAME              ");
				sbQuery.append("  JOIN ALL_CONS_COLUMNS D                         ");
				sbQuery.append("      ON B.OWNER = D.OWNER                        ");
				sbQuery.append("     AND B.CONSTRAINT_NAME = D.CONSTRAINT_NAME    ");
				sbQuery.append("     AND B.TABLE_NAME = D.TABLE_NAME              ");
				sbQuery.append("     AND C.POSITION = D.POSITION                  ");
				sbQuery.append(" WHERE A.OWNER IN (").append(sbUser).append(")  ");
				sbQuery.append("   AND A.TABLE_NAME = ?                           ");
				sbQuery.append("   AND B.CONSTRAINT_TYPE = 'R'                    ");
				sbQuery.append("ORDER BY FK_NAME                                  ");
				sbQuery.append("       , KEY_SEQ                                  ");
				
				pstmt = pRepCon.prepareStatement(sbQuery.toString());

				pstmt.clearParameters();
				pstmt.setString(1, tableName);
				pstmt.setString(2, tableName);
				
				rs = pstmt.executeQuery();
				
				DataTable dtFKCash = DbAdapterFactory.create(dbAdapter)
						.toDataTable("FK", rs);

				rs.close();
				rs = null;

				pstmt.close();
				pstmt = null;

				DataTable dtNew = new DataTable("SYS_DM_REL");
				dtNew.addColumn("SDO_ID");
				dtNew.addColumn("SDR_ID");
				dtNew.addColumn("SDO_COL");
				dtNew.addColumn("SDR_COL");
				dtNew.addColumn("SDR_NAME");
				dtNew.addColumn("SDR_CMAP");

				String fkName = "";
				for (DataRow dr : dtFKCash.getRowArray()) {
					if (!fkName.equals(dr.getString("FK_NAME"))) {
						fkName = dr.getString("FK_NAME");
						drNew = dtNew.addRow();
						drNew.setString("SDO_ID", dr.getString("SDO_ID"));
						drNew.setString("SDO_COL", dr.getString("SDO_COL"));
						drNew.setString("SDR_ID", dr.getString("SDR_ID"));
						drNew.setString("SDR_COL", dr.getString("SDR_COL"));
						drNew.setString("SDR_NAME", fkName);

					} else {
						drNew.setString("SDO_COL", drNew.getString("SDO_COL")
								+ "," + dr.getString("SDO_COL"));
						drNew.setString("SDR_COL", drNew.getString("SDR_COL")
								+ "," + dr.getString("SDR_COL"));
					}
					drNew.setString("SDR_CMAP", drNew.getString("SDO_COL")
							+ ";" + drNew.getString("SDR_COL"));
				}

				dtNew.removeColumn("SDO_COL");
				dtNew.removeColumn("SDR_COL");
				locDs.addTable(dtNew);
			}

			// empty query over all columns to read their system types
			DataTable dt1 = locDs.getTable(tableName);
			sbQuery.setLength(0);
			sbQuery.append("select ");
			for (int i2 = 0; i2 < dt1.getRowCount(); i2++) {
				sbQuery.append(dt1.getRow(i2).getString("COLUMN_NAME")).append(", ");
			}
			sbQuery.delete(sbQuery.lastIndexOf(","), sbQuery.length() - 1);
			sbQuery.append(" from ").append(tableName).append(" where 1 = 0");

			pstmt = pRepCon.prepareStatement(sbQuery.toString());
			pstmt.clearParameters();

			rs = pstmt.executeQuery();
			locDs.addTable(DbAdapterFactory.create(dbAdapter).toDataTable("DATACOLUMN_SYSTEM_TYPE", rs));

		} finally {

			if (rs != null)
				rs.close();
			if (pstmt != null)
				pstmt.close();
			if (pRepCon != null)
				pRepCon.close();
		}
	}

	private void loadMysqlTableSchema(String dataSource, String tableName, String dbAdapter,
			DataSet remDs, DataSet locDs) throws Exception {

		Connection pRepCon = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		DataTable dt = null;

		try {
			pRepCon = DBObj_GetConnection(getDataSource(dataSource));

			StringBuilder sbQuery = new StringBuilder();

			sbQuery.append("SELECT a.COLUMN_NAME,         ");
			sbQuery.append("       a.ORDINAL_POSITION,    ");
			sbQuery.append("       a.COLUMN_DEFAULT,      ");
			sbQuery.append("       a.IS_NULLABLE,         ");
			sbQuery.append("       a.DATA_TYPE,           ");
			sbQuery.append("       CASE WHEN a.DATA_TYPE  = 'INTEGER'   OR a.DATA_TYPE  = 'INT'     ");
			sbQuery.append("              OR a.DATA_TYPE  = 'SMALLINT'  OR a.DATA_TYPE  = 'TINYINT' ");
			sbQuery.append("              OR a.DATA_TYPE  = 'MEDIUMINT' OR a.DATA_TYPE  = 'BIGINT'  ");
			sbQuery.append("              OR a.DATA_TYPE  = 'DECIMAL'   OR a.DATA_TYPE  = 'NUMERIC' ");
			sbQuery.append("              OR a.DATA_TYPE  = 'FLOAT'     OR a.DATA_TYPE  = 'DOUBLE'  ");
			sbQuery.append("              OR a.DATA_TYPE  = 'BIT'  ");
			sbQuery.append("            THEN NUMERIC_PRECISION     ");
			sbQuery.append("            ELSE CHARACTER_MAXIMUM_LENGTH ");
			sbQuery.append("        END CHARACTER_MAXIMUM_LENGTH,  ");
			sbQuery.append("       COLUMN_TYPE,                    ");
			sbQuery.append("       COLUMN_COMMENT AS COMMENTS,     ");
			sbQuery.append("       CASE WHEN b.column_name IS NULL ");
			sbQuery.append("            THEN NULL ELSE 'Y'         ");
			sbQuery.append("        END AS PK                      ");
			sbQuery.append("  FROM information_schema.columns a LEFT OUTER JOIN information_schema.KEY_COLUMN_USAGE b ");
			sbQuery.append("                                                 ON b.column_name = a.column_name         ");
			sbQuery.append("                                                AND a.table_name = b.table_name           ");
			sbQuery.append("                                                AND a.table_schema = b.table_schema   ");
			sbQuery.append("                                                AND b.constraint_name = 'PRIMARY'         ");
			sbQuery.append(" WHERE a.table_name = ?                ");
			sbQuery.append("   AND a.table_schema = DATABASE()     ");

			pstmt = pRepCon.prepareStatement(sbQuery.toString());
			pstmt.clearParameters();
			pstmt.setString(1, tableName);

			rs = pstmt.executeQuery();
			locDs.addTable(DbAdapterFactory.create(dbAdapter).toDataTable(tableName, rs));

			rs.close();
			rs = null;

			pstmt.close();
			pstmt = null;
			
			// strip surrounding single quotes from column defaults
			DataTable dt2 = locDs.getTable(tableName); 
			String strVal = "";
			for(int rowCnt=0; rowCnt < dt2.getRowCount(); rowCnt++) {
			    strVal = dt2.getRow(rowCnt).getStringNullToEmpty("COLUMN_DEFAULT").trim();
			    if(strVal.isEmpty() == false) {
    				if(strVal.charAt(0) == '\''
    						&& strVal.charAt(strVal.length()-1) == '\'')
    				{
    					strVal = strVal.substring(1, strVal.length()-1);
    				}
    				dt2.getRow(rowCnt).setString("COLUMN_DEFAULT", strVal);
			    }
			}
			
			locDs.getTable(tableName).addColumn("SYS_TYPE");
			
			// empty query over all columns to read their system types
			DataTable dt1 = locDs.getTable(tableName);
			sbQuery.setLength(0);
			sbQuery.append("select ");
			for (int i2 = 0; i2 < dt1.getRowCount(); i2++) {
				sbQuery.append(dt1.getRow(i2).getString("COLUMN_NAME")).append(", ");
			}
			sbQuery.delete(sbQuery.lastIndexOf(","), sbQuery.length() - 1);
			sbQuery.append(" from ").append(tableName).append(" where 1 = 0");

			pstmt = pRepCon.prepareStatement(sbQuery.toString());
			pstmt.clearParameters();

			rs = pstmt.executeQuery();
			dt = DbAdapterFactory.create(dbAdapter).toDataTable("DATACOLUMN_SYSTEM_TYPE", rs);
			
			for(int i2 = 0; i2 < dt.getColumnCount(); i2++) {
				if(dt.getColumnName(i2).contains("(") || dt.getColumnName(i2).contains(")")) {
					dt.setColumnName(i2, dt.getColumnName(i2).replace("(", "_").replace(")","_"));
				}
			}
			
			locDs.addTable(dt);

		} finally {

			if (rs != null)
				rs.close();
			if (pstmt != null)
				pstmt.close();
			if (pRepCon != null)
				pRepCon.close();
		}
	}
}
