package modeling.component;

import common.adapter.DbAdapterFactory;
import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;

public class SysManager {
	
	/**
	 * 테이블의 스키마 정보를 읽어 테이블명으로 데이터테이블을 만들고 추가합니다.
	*/
	private void loadTableSchema(String dsPath, String targetTableName, String adapter, DataSet inputSet, DataSet outputSet) throws Exception {
		Connection con = null; PreparedStatement pstmt = null; ResultSet rs = null;
		try {
			con = DBObj_GetConnection(getDataSource(dsPath));
			String schema = null;
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT obj.DEFAULT_SCHEMA_NAME as NAME ");
			sb.append("  FROM sys.database_principals obj ");
			sb.append(" WHERE obj.sid = SUSER_SID()      ");
			pstmt = con.prepareStatement(sb.toString());
			pstmt.clearParameters(); 
			rs = pstmt.executeQuery();
			// If the login has no row here, schema stays null and is bound as null in the later
			// queries.
			if (rs.next()) {
				schema = rs.getString("NAME");
			}
	        // Each statement is closed and its variable set to null right away, so the finally
	        // block only closes what is still open.
	        rs.close();  rs=null;
	        pstmt.close(); pstmt = null;
	        
			sb.setLength(0);
			sb.append("SELECT    ci.TABLE_NAME,                                              ");
			sb.append("          ci.COLUMN_NAME,                                             ");
			sb.append("          ci.ORDINAL_POSITION,                                        ");
			sb.append("          ci.COLUMN_DEFAULT,                                          ");
			sb.append("          ci.IS_NULLABLE,                                             ");
			sb.append("          ci.DATA_TYPE,                                               ");
			// COLUMNPROPERTY with OBJECT_ID on the bare table name resolves it against the
			// caller's default schema.
			sb.append("          COLUMNPROPERTY(OBJECT_ID(ci.TABLE_NAME), ci.COLUMN_NAME, 'PRECISION') CHARACTER_MAXIMUM_LENGTH, ");
			sb.append("          COALESCE(ci.NUMERIC_SCALE, 0) PRECISION,                    ");
			sb.append("          CONVERT(nvarchar(4000), ISNULL(ex.VALUE, '')) COMMENTS      ");
			sb.append("FROM      information_schema.columns  ci                              ");
			sb.append("LEFT OUTER JOIN                                                       ");
			sb.append("        ( SELECT  OBJNAME, VALUE                                      ");
			sb.append("          FROM    ::fn_listextendedproperty(NULL, 'user', ?, 'table', ?, 'column', null) ");
			sb.append("          WHERE   OBJTYPE = 'COLUMN'                                  ");
			sb.append("            AND   NAME IN ('MS_Description', 'MS_DESCRIPTION')        ");
			sb.append("        ) ex                                                          ");
			// Forcing one collation on both sides makes the name match ignore case and accents and
			// avoids a collation conflict between the two sources.
			sb.append("  ON      ci.column_name COLLATE Latin1_General_CI_AI = ex.objname    ");
			sb.append("WHERE     ci.TABLE_NAME  = ?                                          ");
			
			pstmt = con.prepareStatement(sb.toString());
			pstmt.clearParameters();
			// Binds the schema and table name for the extended property call, then the table name
			// again for the WHERE filter.
			pstmt.setString(1, schema);
			pstmt.setString(2, targetTableName);
			pstmt.setString(3, targetTableName);
			rs = pstmt.executeQuery();
			// The table is named after targetTableName, and the steps below look it up by that
			// name.
			outputSet.addTable(DbAdapterFactory.create(adapter).toDataTable(targetTableName, rs));
	        rs.close();  rs=null;
	        pstmt.close(); pstmt = null;
	        
	        //컬럼 default값에서 '' 또는 () 등의 문자열을 제거하고 순수 문자열값을 가져옴
	        DataTable newDt = outputSet.getTable(targetTableName);
	        for(int i=0; i < newDt.getRowCount(); i++) {
	        	String tempVal = newDt.getRow(i).getStringNullToEmpty("COLUMN_DEFAULT").trim();
		        if(!tempVal.isEmpty()) {
		        	// Peels the one outer pair of parentheses SQL Server puts around a default,
		        	// e.g. "(N'abc')" gives "N'abc'" and "((0))" gives "(0)"; a non-empty default
		        	// is assumed to be at least two characters.
		        	String value = tempVal.substring(1, tempVal.length()-1);
		        	// Unicode literal: "N'abc'" drops the N and both quotes, giving "abc".
		        	if ((value.startsWith("N") && value.endsWith("'"))) {
						value = value.substring(2, value.length()-1);
					} else if((value.startsWith("(") && value.endsWith(")")) || (value.startsWith("'") && value.endsWith("'"))) {
						value = value.substring(1, value.length()-1);
					}
	        	    newDt.getRow(i).setObject("COLUMN_DEFAULT", value);
	        	}
	        }
			
	        //pk 설정
			outputSet.getTable(targetTableName).addColumn("PK");
			outputSet.getTable(targetTableName).addColumn("SYS_TYPE");
			
			sb.setLength(0);
			sb.append("exec sp_pkeys ?");
			
			pstmt = con.prepareStatement(sb.toString());
			pstmt.clearParameters();
			pstmt.setString(1, targetTableName);
			rs = pstmt.executeQuery();
			DataTable pkTable = DbAdapterFactory.create(adapter).toDataTable("PK", rs);
	        rs.close();  rs=null;
	        pstmt.close(); pstmt = null;
			
			for(int r=0; r < outputSet.getTable(targetTableName).getRowCount(); r++ ) {
				DataRow dr = outputSet.getTable(targetTableName).getRow(r);
				for(int i=0; i < pkTable.getRowCount(); i++ ) {
					DataRow pkDr = pkTable.getRow(i);
					// Column names are matched ignoring case; PK stays unset for columns outside
					// the key.
					if( dr.getString("COLUMN_NAME").equalsIgnoreCase(pkDr.getString("COLUMN_NAME"))) {
						dr.setString("PK", "Y");
					}
				}
			}
			
			//데이터 모델링 여부 확인
			if(Policy_UseDataModeling()) {
				//pk, index, fk 정보 추출한 결과를 저장할 테이블
				DataTable resultTable = new DataTable(targetTableName+"_EXT");
				resultTable.addColumn("NAME");
				resultTable.addColumn("TYPE");
				resultTable.addColumn("COLUMNS");
				// 101: 불리언 컬럼 타입 코드
				resultTable.addColumn("IS_UNIQUE", 101);
				resultTable.addColumn("EXT");
				
				// PK 대상 추출
				String currPkName = null;
				String[] pkCols = new String[pkTable.getRowCount()];
				for (DataRow dr : pkTable.getRowArray()) {
					if (currPkName == null) {
						currPkName = dr.getString("PK_NAME");
					}
					int idx = dr.getInt("KEY_SEQ");
					// KEY_SEQ is 1-based, so each column lands at its position in the key; this
					// assumes the rows hold one key numbered 1 to n.
					pkCols[idx - 1] = dr.getString("COLUMN_NAME");
				}
				
				//만약 해당 테이블에 PK가 없을 수도 있으므로 null 체크
				if (currPkName != null) {
					DataRow dr = resultTable.addRow();
					dr.setString("NAME", currPkName);
					dr.setString("TYPE", "PK");
					// Arrays.toString gives "[A, B]"; removing brackets and all whitespace leaves
					// "A,B".
					dr.setString("COLUMNS", Arrays.toString(pkCols).replaceAll("\\[|\\]|\\s", ""));
					dr.setBoolean("IS_UNIQUE", true);
				}
				
				//결과 저장할 테이블을 추가 
				outputSet.addTable(resultTable);
				
				sb.setLength(0);
				sb.append("SELECT I.NAME AS INDEX_NAME          ");
				sb.append("     , I.IS_UNIQUE                   ");
				sb.append("     , IC.NAME AS COL_NAME           ");
				sb.append("     , II.KEY_ORDINAL AS INDEX_SEQ   ");
				sb.append("     , II.IS_DESCENDING_KEY          ");
				sb.append("  FROM SYS.INDEXES I                 ");
				sb.append("  JOIN SYS.INDEX_COLUMNS II          ");
				sb.append("      ON II.INDEX_ID = I.INDEX_ID    ");
				sb.append("     AND II.OBJECT_ID = I.OBJECT_ID  ");
				sb.append("     AND II.IS_INCLUDED_COLUMN = 0   ");
				sb.append("  JOIN SYS.COLUMNS IC                ");
				sb.append("      ON II.COLUMN_ID = IC.COLUMN_ID ");
				sb.append("     AND II.OBJECT_ID = IC.OBJECT_ID ");
				sb.append("  JOIN SYS.OBJECTS O                 ");
				sb.append("      ON O.OBJECT_ID = I.OBJECT_ID   ");
				sb.append("     AND O.TYPE = 'U'                ");
				sb.append("  JOIN SYS.SCHEMAS S                 ");
				sb.append("      ON S.SCHEMA_ID = O.SCHEMA_ID   ");
				sb.append(" WHERE S.NAME = ?                    ");
				sb.append("   AND O.NAME = ?                    ");
				sb.append(" ORDER BY I.NAME                     ");
				sb.append("        , II.KEY_ORDINAL             ");
				
				pstmt = con.prepareStatement(sb.toString());
				pstmt.clearParameters();
				pstmt.setString(1, schema);
				pstmt.setString(2, targetTableName);
				rs = pstmt.executeQuery();
				DataTable idxTable = DbAdapterFactory.create(adapter).toDataTable("IX", rs);
		        rs.close();  rs=null;
		        pstmt.close(); pstmt = null;
		        
		        String currIdxName = "";
				DataRow tmpDr = null;
				for (DataRow dr : idxTable.getRowArray()) {
					// The query orders by index name then KEY_ORDINAL, so each index's columns
					// arrive together and in key order; the first row of each index opens a new
					// result row.
					if (!currIdxName.equals(dr.getString("INDEX_NAME"))) {
						currIdxName = dr.getString("INDEX_NAME");
						tmpDr = resultTable.addRow();

						tmpDr.setString("NAME", currIdxName);
						tmpDr.setString("TYPE", "IX");
						tmpDr.setString("COLUMNS", dr.getString("COL_NAME")
								+ (dr.getBoolean("IS_DESCENDING_KEY") ? " DESC" : " ASC"));
						// Uniqueness is taken from the first column row of each index.
						tmpDr.setBoolean("IS_UNIQUE", dr.getBoolean("IS_UNIQUE"));
					} else {
						// Appends the next key column, building e.g. "COL_A ASC,COL_B DESC".
						tmpDr.setString("COLUMNS", tmpDr.getString("COLUMNS")
								+ "," + dr.getString("COL_NAME")
								+ (dr.getBoolean("IS_DESCENDING_KEY") ? " DESC" : " ASC"));
					}
				}

				sb.setLength(0);
				sb.append("SELECT F.NAME AS FK_NAME                                                      ");
				sb.append("     , OBJECT_NAME(F.PARENT_OBJECT_ID) AS SDO_ID                              ");
				sb.append("     , COL_NAME(FC.PARENT_OBJECT_ID, FC.PARENT_COLUMN_ID) AS SDO_COL          ");
				sb.append("     , OBJECT_NAME (F.REFERENCED_OBJECT_ID) AS SDR_ID                         ");
				sb.append("     , COL_NAME(FC.REFERENCED_OBJECT_ID, FC.REFERENCED_COLUMN_ID) AS SDR_COL  ");
				sb.append("     , FC.CONSTRAINT_COLUMN_ID                                                ");
				sb.append("  FROM SYS.FOREIGN_KEYS AS F                                                  ");
				sb.append("  JOIN SYS.FOREIGN_KEY_COLUMNS AS FC                                          ");
				sb.append("    ON F.OBJECT_ID = FC.CONSTRAINT_OBJECT_ID                                  ");
				sb.append("  JOIN SYS.OBJECTS O                                                          ");
				sb.append("    ON F.PARENT_OBJECT_ID = O.OBJECT_ID                                       ");
				sb.append("  JOIN SYS.SCHEMAS S                                                          ");
				sb.append("      ON S.SCHEMA_ID = O.SCHEMA_ID                                            ");
				sb.append(" WHERE O.TYPE = 'U'                                                           ");
				sb.append("   AND O.NAME = ?                                                             ");
				sb.append("   AND S.NAME = ?                                                             ");
				// The second branch finds keys where this table is the referenced side, so both
				// incoming and outgoing keys are returned.
				sb.append("UNION ALL                                                                     ");
				sb.append("SELECT F.NAME AS FK_NAME                                                      ");
				sb.append("     , OBJECT_NAME(F.PARENT_OBJECT_ID) AS SDO_ID                              ");
				sb.append("     , COL_NAME(FC.PARENT_OBJECT_ID, FC.PARENT_COLUMN_ID) AS SDO_COL          ");
				sb.append("     , OBJECT_NAME (F.REFERENCED_OBJECT_ID) AS SDR_ID                         ");
				sb.append("     , COL_NAME(FC.REFERENCED_OBJECT_ID, FC.REFERENCED_COLUMN_ID) AS SDR_COL  ");
				sb.append("     , FC.CONSTRAINT_COLUMN_ID                                                ");
				sb.append("  FROM SYS.FOREIGN_KEYS AS F                                                  ");
				sb.append("  JOIN SYS.FOREIGN_KEY_COLUMNS AS FC                                          ");
				sb.append("    ON F.OBJECT_ID = FC.CONSTRAINT_OBJECT_ID                                  ");
				sb.append("  JOIN SYS.OBJECTS O                                                          ");
				sb.append("    ON F.REFERENCED_OBJECT_ID = O.OBJECT_ID                                   ");
				sb.append("  JOIN SYS.SCHEMAS S                                                          ");
				sb.append("      ON S.SCHEMA_ID = O.SCHEMA_ID                                            ");
				sb.append(" WHERE O.TYPE = 'U'                                                           ");
				sb.append("   AND O.NAME = ?                                                             ");
				sb.append("   AND S.NAME = ?                                                             ");
				sb.append("ORDER BY FK_NAME                                                              ");
				sb.append("       , CONSTRAINT_COLUMN_ID                                                 ");
				
				pstmt = con.prepareStatement(sb.toString());
				pstmt.clearParameters();
				// The parameter order here is table then schema, repeated for each UNION branch,
				// unlike the index query.
				pstmt.setString(1, targetTableName);
				pstmt.setString(2, schema);
				pstmt.setString(3, targetTableName);
				pstmt.setString(4, schema);
				rs = pstmt.executeQuery();
				DataTable fkTable = DbAdapterFactory.create(adapter).toDataTable("FK", rs);
		        rs.close();  rs=null;
		        pstmt.close(); pstmt = null;

				// FK 대상 추출
				DataTable ridTable = new DataTable("SYS_DM_REL");
				ridTable.addColumn("SDO_ID");
				ridTable.addColumn("SDR_ID");
				ridTable.addColumn("SDO_COL");
				ridTable.addColumn("SDR_COL");
				ridTable.addColumn("SDR_NAME");
				ridTable.addColumn("SDR_CMAP");
				
				String sdrName = "";
				DataRow tmpFkDr = null;

				for (DataRow fkDr : fkTable.getRowArray()) {
					// Rows are ordered by FK_NAME then CONSTRAINT_COLUMN_ID, so columns of one key
					// are consecutive and in constraint order.
					if (!sdrName.equals(fkDr.getString("FK_NAME"))) {
						sdrName = fkDr.getString("FK_NAME");

						tmpFkDr = ridTable.addRow();

						tmpFkDr.setString("SDO_ID", fkDr.getString("SDO_ID"));
						tmpFkDr.setString("SDO_COL", fkDr.getString("SDO_COL"));
						tmpFkDr.setString("SDR_ID", fkDr.getString("SDR_ID"));
						tmpFkDr.setString("SDR_COL", fkDr.getString("SDR_COL"));
						tmpFkDr.setString("SDR_NAME", sdrName);
					} else {
						tmpFkDr.setString("SDO_COL", tmpFkDr.getString("SDO_COL")
								+ "," + fkDr.getString("SDO_COL"));
						tmpFkDr.setString("SDR_COL", tmpFkDr.getString("SDR_COL")
								+ "," + fkDr.getString("SDR_COL"));
					}

					// Rebuilt on every row so the last row of a key leaves the full map, e.g.
					// "A,B;X,Y".
					tmpFkDr.setString("SDR_CMAP", tmpFkDr.getString("SDO_COL")
							+ ";" + tmpFkDr.getString("SDR_COL"));
				}
				// SDO_COL and SDR_COL only served to build SDR_CMAP.
				ridTable.removeColumn("SDO_COL");
				ridTable.removeColumn("SDR_COL");

				outputSet.addTable(ridTable);
			}
			sb.setLength(0);
			// 테이블명을 대괄호로 감싸 식별자로만 해석되게 함
			sb.append("select top 1 * from ").append("[").append(String.valueOf(targetTableName).replace("]", "]]")).append("]");
			// The table name is built into the SQL text because JDBC cannot bind identifiers as
			// parameters; TOP 1 limits the read to at most one row.
			pstmt = con.prepareStatement(sb.toString());
			pstmt.clearParameters();
			rs = pstmt.executeQuery();
			outputSet.addTable(DbAdapterFactory.create(adapter).toDataTable("DATACOLUMN_SYSTEM_TYPE", rs));
		}finally {
			// Closes in reverse order of opening, and still runs when a query throws.
			if(rs!=null) rs.close();
			if(pstmt!=null) pstmt.close();
			if(con!=null) con.close();
		}
	}
}
