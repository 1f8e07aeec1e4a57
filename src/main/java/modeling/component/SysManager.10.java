package modeling.component;
import common.adapter.DbAdapterFactory;
import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Loads table metadata from MySQL, Db2 or PostgreSQL into DataSets. Each loader opens and closes
 * its own connection.
 */
public class SysManager {

	/**
	 * Wraps a name in the driver's identifier quote and doubles any embedded quote, e.g. a"b
	 * becomes "a""b". JDBC reports a blank quote string when quoting is unsupported, so after trim
	 * the name is returned as is.
	 */
	private static String quoteIdentifier(Connection conn, String name) throws SQLException {
		String quote = conn.getMetaData().getIdentifierQuoteString().trim();
		if (quote.isEmpty())
			return name;
		return quote + name.replace(quote, quote + quote) + quote;
	}

	/**
	 * Loads MySQL column metadata into ds as a table named after type and adds PK and SYS_TYPE
	 * columns. With data modeling on it also adds type + "_EXT" (keys and indexes) and SYS_DM_REL
	 * (foreign keys). It finally adds DATACOLUMN_SYSTEM_TYPE. The connection is opened and closed
	 * here.
	 */
	private void loadMySqlTableInfo(String dataSource, String type, String adapter, DataSet result, DataSet ds) throws Exception {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {

			conn = DBObj_GetConnection(getDataSource(dataSource));

			StringBuilder sbSql = new StringBuilder();

			sbSql.append("SELECT a.COLUMN_NAME,                                                   ");
			sbSql.append("       a.ORDINAL_POSITION,                                              ");
			sbSql.append("       a.COLUMN_DEFAULT,                                                ");
			sbSql.append("       a.IS_NULLABLE,                                                   ");
			sbSql.append("       a.DATA_TYPE,                                                     ");
			// Numeric types report precision in the length column; all other types report
			// character length.
			sbSql.append("       CASE WHEN a.DATA_TYPE  = 'INTEGER'   OR a.DATA_TYPE  = 'INT'     ");
			sbSql.append("              OR a.DATA_TYPE  = 'SMALLINT'  OR a.DATA_TYPE  = 'TINYINT' ");
			sbSql.append("              OR a.DATA_TYPE  = 'MEDIUMINT' OR a.DATA_TYPE  = 'BIGINT'  ");
			sbSql.append("              OR a.DATA_TYPE  = 'DECIMAL'   OR a.DATA_TYPE  = 'NUMERIC' ");
			sbSql.append("              OR a.DATA_TYPE  = 'FLOAT'     OR a.DATA_TYPE  = 'DOUBLE'  ");
			sbSql.append("              OR a.DATA_TYPE  = 'BIT'                                   ");
			sbSql.append("            THEN NUMERIC_PRECISION                                      ");
			sbSql.append("            ELSE CHARACTER_MAXIMUM_LENGTH                               ");
			sbSql.append("        END CHARACTER_MAXIMUM_LENGTH,                                   ");
			// Scale is exposed as PRECISION and is 0 where the type has no scale.
			sbSql.append("       COALESCE(a.NUMERIC_SCALE, 0) AS \"PRECISION\",                   ");
			sbSql.append("       COLUMN_TYPE,                                                     ");
			sbSql.append("       COLUMN_COMMENT AS COMMENTS                                       ");
			sbSql.append("  FROM information_schema.columns a                                     ");
			// Matches the table name both as given and lowercased.
			sbSql.append(" WHERE a.table_name IN (?, LOWER(?))                                    ");
			// DATABASE() limits the lookup to the connection's current schema.
			sbSql.append("   AND a.table_schema = DATABASE()                                      ");

			stmt = conn.prepareStatement(sbSql.toString());
			stmt.clearParameters();
			stmt.setString(1, type);
			stmt.setString(2, type);

			rs = stmt.executeQuery();
			ds.addTable(DbAdapterFactory.create(adapter).toDataTable(type, rs));

			// Each close is followed by nulling the variable so the finally block does not close
			// the same object again. stmt and rs are reused for the next query.
			rs.close();
			rs = null;

			stmt.close();
			stmt = null;

			DataTable table = ds.getTable(type);

			for (int i = 0; i < table.getRowCount(); i++) {
				String str = table.getRow(i).getStringNullToEmpty("COLUMN_DEFAULT").trim();
				if (!str.isEmpty()) {
					// strip surrounding single quotes from the default value
					if (str.charAt(0) == '\'' && str.charAt(str.length() - 1) == '\'')
						str = str.substring(1, str.length() - 1);
					
					table.getRow(i).setString("COLUMN_DEFAULT", str);
				}
			}

			// new column adding
			ds.getTable(type).addColumn("PK");
			ds.getTable(type).addColumn("SYS_TYPE");

			sbSql.setLength(0);
			sbSql.append("SELECT B.CONSTRAINT_NAME AS PK_NAME                   ");
			sbSql.append("     , B.TABLE_NAME                                   ");
			sbSql.append("     , B.COLUMN_NAME                                  ");
			sbSql.append("     , B.ORDINAL_POSITION AS KEY_SEQ                  ");
			sbSql.append("  FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS A         ");
			sbSql.append("  JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE B          ");
			sbSql.append("        ON A.CONSTRAINT_CATALOG = B.CONSTRAINT_CATALOG");
			sbSql.append("       AND A.CONSTRAINT_SCHEMA = B.CONSTRAINT_SCHEMA  ");
			sbSql.append("       AND A.CONSTRAINT_NAME = B.CONSTRAINT_NAME      ");
			sbSql.append("       AND A.TABLE_SCHEMA = B.TABLE_SCHEMA            ");
			sbSql.append("       AND A.TABLE_NAME = B.TABLE_NAME                ");
			sbSql.append(" WHERE A.TABLE_SCHEMA = DATABASE()                    ");
			sbSql.append("   AND A.TABLE_NAME = ?                               ");
			sbSql.append("   AND A.CONSTRAINT_TYPE = 'PRIMARY KEY'              ");
			sbSql.append("ORDER BY B.ORDINAL_POSITION                           ");

			stmt = conn.prepareStatement(sbSql.toString());
			stmt.clearParameters();
			stmt.setString(1, type);

			rs = stmt.executeQuery();
			DataTable dtKey = DbAdapterFactory.create(adapter).toDataTable("PK", rs);

			rs.close();
			rs = null;

			stmt.close();
			stmt = null;

			// primary key setting
			for (int i = 0; i < ds.getTable(type).getRowCount(); i++) {
				DataRow row = ds.getTable(type).getRow(i);
				for (int k = 0; k < dtKey.getRowCount(); k++) {
					DataRow row2 = dtKey.getRow(k);
					// Compared case-insensitively; only key columns get "Y", and other rows keep
					// whatever addColumn left there.
					if (row.getString("COLUMN_NAME").equalsIgnoreCase(row2.getString("COLUMN_NAME")))
						row.setString("PK", "Y");
				}
			}

			// The extension table and the relation table are built only when the data modeling
			// policy is on.
			if (Policy_UseDataModeling()) {
				// make extension table for data modeling
				DataTable _table = new DataTable(type + "_EXT");
				_table.addColumn("NAME");
				_table.addColumn("TYPE");
				_table.addColumn("COLUMNS");
				_table.addColumn("IS_UNIQUE", 101);
				_table.addColumn("EXT");

				// primary key entry
				String keyName = null;
				String[] keyColumns = new String[dtKey.getRowCount()];

				// keyName comes from the first key row; every row here belongs to the table's
				// single primary key constraint.
				for (DataRow drPk : dtKey.getRowArray()) {
					if (keyName == null)
						keyName = drPk.getString("PK_NAME");

					// KEY_SEQ is 1-based, so KEY_SEQ 2 goes to index 1. This assumes positions run
					// 1..n with no gaps, since the array has exactly one slot per key row.
					keyColumns[drPk.getInt("KEY_SEQ") - 1] = drPk.getString("COLUMN_NAME");
				}

				// A table without a primary key gets no PK row.
				if (keyName != null) {
					DataRow row = _table.addRow();
					row.setString("NAME", keyName);
					row.setString("TYPE", "PK");
					// Arrays.toString gives "[ID, SEQ]"; the regex drops the brackets and all
					// whitespace, leaving "ID,SEQ".
					row.setString("COLUMNS", Arrays.toString(keyColumns).replaceAll("\\[|\\]|\\s", ""));
					row.setBoolean("IS_UNIQUE", true);
				}

				ds.addTable(_table);

				sbSql.setLength(0);
				sbSql.append("SELECT T1.INDEX_NAME                     ");
				sbSql.append("     , T1.COLUMN_NAME                    ");
				sbSql.append("     , T1.SEQ_IN_INDEX AS INDEX_SEQ      ");
				sbSql.append("     , T1.NON_UNIQUE                     ");
				sbSql.append("  FROM INFORMATION_SCHEMA.STATISTICS T1  ");
				sbSql.append(" WHERE TABLE_SCHEMA = DATABASE()         ");
				sbSql.append("   AND TABLE_NAME = ?                    ");
				sbSql.append("ORDER BY T1.INDEX_NAME                   ");
				sbSql.append("       , T1.SEQ_IN_INDEX                 ");

				stmt = conn.prepareStatement(sbSql.toString());
				stmt.clearParameters();
				stmt.setString(1, type);

				rs = stmt.executeQuery();
				DataTable dtIx = DbAdapterFactory.create(adapter).toDataTable("IX", rs);

				rs.close();
				rs = null;

				stmt.close();
				stmt = null;

				// build index
				String indexName = "";
				DataRow ixRow = null;

				for (DataRow drIx : dtIx.getRowArray()) {
					// Grouping depends on the ORDER BY INDEX_NAME, SEQ_IN_INDEX above: a new
					// output row starts only when the name changes, and later columns are appended
					// in key order. MySQL lists the primary key here too, as an index named
					// PRIMARY.
					if (!indexName.equals(drIx.getString("INDEX_NAME"))) {
						indexName = drIx.getString("INDEX_NAME");

						ixRow = _table.addRow();
						ixRow.setString("NAME", indexName);
						ixRow.setString("TYPE", "IX");
						ixRow.setString("COLUMNS", drIx.getString("COLUMN_NAME"));
						// NON_UNIQUE 0 means the index is unique.
						ixRow.setBoolean("IS_UNIQUE", (drIx.getInt("NON_UNIQUE") == 0));
					} else {
						ixRow.setString("COLUMNS", ixRow.getString("COLUMNS") + "," + drIx.getString("COLUMN_NAME"));
					}
				}

				// foreign keys from and to this table, one row per column, grouped below by constraint name
				sbSql.setLength(0);
				sbSql.append("SELECT A.CONSTRAINT_NAME        AS FK_NAME             ");
				sbSql.append("     , A.TABLE_NAME             AS SDO_ID              ");
				sbSql.append("     , A.REFERENCED_TABLE_NAME  AS SDR_ID              ");
				sbSql.append("     , B.COLUMN_NAME            AS SDO_COL             ");
				sbSql.append("     , B.REFERENCED_COLUMN_NAME AS SDR_COL             ");
				sbSql.append("     , B.ORDINAL_POSITION                              ");
				sbSql.append("  FROM INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS A    ");
				sbSql.append("  JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE        B    ");
				sbSql.append("        ON A.CONSTRAINT_CATALOG = B.CONSTRAINT_CATALOG ");
				sbSql.append("       AND A.CONSTRAINT_SCHEMA  = B.CONSTRAINT_SCHEMA  ");
				sbSql.append("       AND A.CONSTRAINT_NAME    = B.CONSTRAINT_NAME    ");
				sbSql.append(" WHERE A.CONSTRAINT_SCHEMA      = DATABASE()           ");
				sbSql.append("   AND A.TABLE_NAME             = ?                    ");
				// The first half picks up keys this table declares and the second half keys that
				// point at it. UNION drops duplicate rows, so a self-referencing key appears once.
				sbSql.append("UNION                                                  ");
				sbSql.append("SELECT A.CONSTRAINT_NAME        AS FK_NAME             ");
				sbSql.append("     , A.TABLE_NAME             AS SDO_ID              ");
				sbSql.append("     , A.REFERENCED_TABLE_NAME  AS SDR_ID              ");
				sbSql.append("     , B.COLUMN_NAME            AS SDO_COL             ");
				sbSql.append("     , B.REFERENCED_COLUMN_NAME AS SDR_COL             ");
				sbSql.append("     , B.ORDINAL_POSITION                              ");
				sbSql.append("  FROM INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS A    ");
				sbSql.append("  JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE        B    ");
				sbSql.append("        ON A.CONSTRAINT_CATALOG = B.CONSTRAINT_CATALOG ");
				sbSql.append("       AND A.CONSTRAINT_SCHEMA  = B.CONSTRAINT_SCHEMA  ");
				sbSql.append("       AND A.CONSTRAINT_NAME    = B.CONSTRAINT_NAME    ");
				sbSql.append(" WHERE A.CONSTRAINT_SCHEMA      = DATABASE()           ");
				sbSql.append("   AND A.REFERENCED_TABLE_NAME  = ?                    ");
				sbSql.append("ORDER BY FK_NAME                                       ");
				sbSql.append("       , ORDINAL_POSITION                              ");

				stmt = conn.prepareStatement(sbSql.toString());
				stmt.clearParameters();
				stmt.setString(1, type);
				stmt.setString(2, type);

				rs = stmt.executeQuery();
				DataTable dtFk = DbAdapterFactory.create(adapter).toDataTable("FK", rs);

				rs.close();
				rs = null;

				stmt.close();
				stmt = null;

				// make the list of table for DM relation
				DataTable fkTable = new DataTable("SYS_DM_REL");
				fkTable.addColumn("SDO_ID");
				fkTable.addColumn("SDR_ID");
				fkTable.addColumn("SDO_COL");
				fkTable.addColumn("SDR_COL");
				fkTable.addColumn("SDR_NAME");
				fkTable.addColumn("SDR_CMAP");

				String fkName = "";
				DataRow fkRow = null;

				// Same grouping as the index loop; it relies on ORDER BY FK_NAME, ORDINAL_POSITION
				// so each constraint's columns arrive together and in order.
				for (DataRow drFk : dtFk.getRowArray()) {
					if (!fkName.equals(drFk.getString("FK_NAME"))) {
						fkName = drFk.getString("FK_NAME");

						fkRow = fkTable.addRow();
						fkRow.setString("SDO_ID", drFk.getString("SDO_ID"));
						fkRow.setString("SDO_COL", drFk.getString("SDO_COL"));
						fkRow.setString("SDR_ID", drFk.getString("SDR_ID"));
						fkRow.setString("SDR_COL", drFk.getString("SDR_COL"));
						fkRow.setString("SDR_NAME", fkName);
					} else {
						fkRow.setString("SDO_COL", fkRow.getString("SDO_COL") + "," + drFk.getString("SDO_COL"));
						fkRow.setString("SDR_COL", fkRow.getString("SDR_COL") + "," + drFk.getString("SDR_COL"));
					}
					// Rewritten on every row so it ends up holding the complete lists, e.g.
					// columns A,B referencing X,Y give "A,B;X,Y".
					fkRow.setString("SDR_CMAP", fkRow.getString("SDO_COL") + ";" + fkRow.getString("SDR_COL"));
				}

				// The column lists now live only in SDR_CMAP. They can be dropped only after the
				// loop, because the loop reads them back while appending.
				fkTable.removeColumn("SDO_COL");
				fkTable.removeColumn("SDR_COL");

				ds.addTable(fkTable);
			}

			// get system column type
			DataTable _table = ds.getTable(type);

			sbSql.setLength(0);
			sbSql.append("select ");
			for (int i = 0; i < _table.getRowCount(); i++)
				sbSql.append(quoteIdentifier(conn, _table.getRow(i).getString("COLUMN_NAME"))).append(", ");

			// Every name was appended with ", ", so the last comma is the trailing one. Deleting
			// up to length()-1 removes only that comma and leaves the final space, e.g. "select
			// `a`, `b`, " becomes "select `a`, `b` ". With no column rows lastIndexOf is -1 and
			// delete throws.
			sbSql.delete(sbSql.lastIndexOf(","), sbSql.length() - 1);
			// "where 1 = 0" returns no rows; the query runs only so the driver reports each
			// column's type in the result set metadata.
			sbSql.append(" from ").append(quoteIdentifier(conn, type)).append(" where 1 = 0");

			stmt = conn.prepareStatement(sbSql.toString());
			stmt.clearParameters();

			rs = stmt.executeQuery();
			// _table now refers to the type-metadata table, not the column list.
			_table = DbAdapterFactory.create(adapter).toDataTable("DATACOLUMN_SYSTEM_TYPE", rs);

			// Parentheses in result column names become underscores, e.g. "a(b)" becomes "a_b_".
			for (int i = 0; i < _table.getColumnCount(); i++) {
				if (_table.getColumnName(i).contains("(") || _table.getColumnName(i).contains(")"))
					_table.setColumnName(i, _table.getColumnName(i).replace("(", "_").replace(")", "_"));
			}

			ds.addTable(_table);
		} finally {
			if (rs != null) {
				rs.close();
			}

			if (stmt != null) {
				stmt.close();
			}

			if (conn != null) {
				conn.close();
			}
		}
	}

	/**
	 * Db2 variant: PK and IS_NULLABLE come straight from SYSCAT.COLUMNS, so only SYS_TYPE is added
	 * afterwards.
	 */
	private void loadDb2TableInfo(String dataSource, String type, String adapter, DataSet result, DataSet ds) throws Exception {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {

			conn = DBObj_GetConnection(getDataSource(dataSource));

			StringBuilder sbSql = new StringBuilder();
			sbSql.append("SELECT col.TABNAME as TABLE_NAME                       ");
			sbSql.append("     , col.COLNAME as COLUMN_NAME                      ");
			sbSql.append("     , col.COLNO as ORDINAL_POSITION                   ");
			sbSql.append("     , col.DEFAULT as COLUMN_DEFAULT                   ");
			// Maps Db2's Y/N to YES/NO, the values the other loaders get from information_schema.
			sbSql.append("     , CASE col.NULLS WHEN 'Y' THEN 'YES' ELSE 'NO'    ");
			sbSql.append("        END as IS_NULLABLE                             ");
			sbSql.append("     , col.TYPENAME as DATA_TYPE                       ");
			sbSql.append("     , col.LENGTH as CHARACTER_MAXIMUM_LENGTH          ");
			sbSql.append("     , col.REMARKS as COMMENTS                         ");
			// A column is marked as key when KEYSEQ is set.
			sbSql.append("     , CASE WHEN col.KEYSEQ IS NULL THEN NULL ELSE 'Y' ");
			sbSql.append("        END as PK                                      ");
			sbSql.append("  FROM SYSCAT.COLUMNS col                              ");
			sbSql.append(" WHERE col.TABNAME = ?                                 ");
			sbSql.append(" ORDER BY col.COLNO                                    ");

			stmt = conn.prepareStatement(sbSql.toString());
			stmt.clearParameters();
			stmt.setString(1, type);

			rs = stmt.executeQuery();
			ds.addTable(DbAdapterFactory.create(adapter).toDataTable(type, rs));

			rs.close();
			rs = null;

			stmt.close();
			stmt = null;

			ds.getTable(type).addColumn("SYS_TYPE");
			DataTable _table = ds.getTable(type);

			sbSql.setLength(0);
			sbSql.append("select ");
			for (int i = 0; i < _table.getRowCount(); i++)
				sbSql.append(quoteIdentifier(conn, _table.getRow(i).getString("COLUMN_NAME"))).append(", ");

			sbSql.delete(sbSql.lastIndexOf(","), sbSql.length() - 1);
			sbSql.append(" from ").append(quoteIdentifier(conn, type)).append(" where 1 = 0");

			stmt = conn.prepareStatement(sbSql.toString());
			stmt.clearParameters();

			rs = stmt.executeQuery();
			ds.addTable(DbAdapterFactory.create(adapter).toDataTable("DATACOLUMN_SYSTEM_TYPE", rs));

		} finally {
			if (rs != null) {
				rs.close();
			}

			if (stmt != null) {
				stmt.close();
			}

			if (conn != null) {
				conn.close();
			}
		}
	}

	/**
	 * PostgreSQL variant. The table name is lowercased for both the catalog lookup and the probe
	 * query, so it must match a table created with an unquoted name.
	 */
	private void loadPostgresTableInfo(String dataSource, String type, String adapter, DataSet result, DataSet ds) throws Exception {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {

			conn = DBObj_GetConnection(getDataSource(dataSource));

			StringBuilder sbSql = new StringBuilder();
			sbSql.append("SELECT A.COLUMN_NAME                                                           ");
			sbSql.append("     , A.ORDINAL_POSITION                                                      ");
			sbSql.append("     , A.COLUMN_DEFAULT                                                        ");
			sbSql.append("     , A.IS_NULLABLE                                                           ");
			sbSql.append("     , A.DATA_TYPE                                                             ");
			sbSql.append("     , CASE WHEN A.DATA_TYPE = 'bigint'           OR A.DATA_TYPE = 'bigserial' ");
			sbSql.append("              OR A.DATA_TYPE = 'double precision' OR A.DATA_TYPE = 'integer'   ");
			sbSql.append("              OR A.DATA_TYPE = 'numeric'          OR A.DATA_TYPE = 'real'      ");
			sbSql.append("              OR A.DATA_TYPE = 'serial'           OR A.DATA_TYPE = 'smallint'  ");
			sbSql.append("            THEN A.NUMERIC_PRECISION                                           ");
			sbSql.append("            ELSE A.CHARACTER_MAXIMUM_LENGTH                                    ");
			sbSql.append("        END AS CHARACTER_MAXIMUM_LENGTH                                        ");
			sbSql.append("     , A.UDT_NAME AS COLUMN_TYPE                                               ");
			// The column comment is looked up by the table's oid and the column's ordinal
			// position.
			sbSql.append("     , (SELECT PG_CATALOG.COL_DESCRIPTION(OID, A.ORDINAL_POSITION::INT)        ");
			sbSql.append("          FROM PG_CATALOG.PG_CLASS C                                           ");
			sbSql.append("         WHERE C.RELNAME = A.TABLE_NAME                                        ");
			sbSql.append("       ) AS COMMENTS                                                           ");
			sbSql.append("     , CASE WHEN B.COLUMN_NAME IS NULL                                         ");
			sbSql.append("            THEN NULL ELSE 'Y'                                                 ");
			sbSql.append("        END AS PK                                                              ");
			sbSql.append("  FROM INFORMATION_SCHEMA.COLUMNS A                                            ");
			sbSql.append("  LEFT OUTER JOIN (Select distinct d.column_name                               ");
			sbSql.append("                        , c.table_name                                         ");
			sbSql.append("                     from information_schema.table_constraints c               ");
			sbSql.append("                     join information_schema.key_column_usage d                ");
			sbSql.append("                       on d.table_name = c.table_name                          ");
			sbSql.append("                      and d.table_schema = c.table_schema                      ");
			sbSql.append("                    where c.constraint_type = 'PRIMARY KEY' ) B                ");
			sbSql.append("               ON A.COLUMN_NAME = B.COLUMN_NAME                                ");
			sbSql.append("              AND A.TABLE_NAME = B.TABLE_NAME                                  ");
			sbSql.append(" WHERE A.TABLE_NAME = ?                                                        ");

			stmt = conn.prepareStatement(sbSql.toString());
			stmt.clearParameters();
			// Unquoted PostgreSQL identifiers are stored in lowercase, so the catalog holds the
			// lowercase name.
			stmt.setString(1, type.toLowerCase());

			rs = stmt.executeQuery();
			DataTable dt = DbAdapterFactory.create(adapter).toDataTable(type, rs);
			ds.addTable(dt);

			rs.close();
			rs = null;

			stmt.close();
			stmt = null;

			DataTable _table = ds.getTable(type);

			for (int i = 0; i < _table.getRowCount(); i++) {
				String str = _table.getRow(i).getStringNullToEmpty("COLUMN_DEFAULT").trim();
				if (!str.isEmpty()) {
					// strip surrounding single quotes from the default value
					if (str.charAt(0) == '\'' && str.charAt(str.length() - 1) == '\'')
						str = str.substring(1, str.length() - 1);

					_table.getRow(i).setString("COLUMN_DEFAULT", str);
				}
			}

			ds.getTable(type).addColumn("SYS_TYPE");
			_table = ds.getTable(type);

			sbSql.setLength(0);
			sbSql.append("select ");
			for (int i = 0; i < _table.getRowCount(); i++)
				sbSql.append(quoteIdentifier(conn, _table.getRow(i).getString("COLUMN_NAME"))).append(", ");

			sbSql.delete(sbSql.lastIndexOf(","), sbSql.length() - 1);
			// The quoted identifier keeps its case, so it must be lowercased to match the stored
			// name.
			sbSql.append(" from ").append(quoteIdentifier(conn, type.toLowerCase())).append(" where 1 = 0");

			stmt = conn.prepareStatement(sbSql.toString());
			stmt.clearParameters();

			rs = stmt.executeQuery();
			_table = DbAdapterFactory.create(adapter).toDataTable("DATACOLUMN_SYSTEM_TYPE", rs);

			for (int i = 0; i < _table.getColumnCount(); i++) {
				if (_table.getColumnName(i).contains("(") || _table.getColumnName(i).contains(")"))
					_table.setColumnName(i, _table.getColumnName(i).replace("(", "_").replace(")", "_"));
			}

			ds.addTable(_table);
		} finally {
			if (rs != null) {
				rs.close();
			}

			if (stmt != null) {
				stmt.close();
			}

			if (conn != null) {
				conn.close();
			}
		}
	}

}
