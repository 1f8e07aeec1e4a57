package modeling.component;

import common.ConfigurationManager;
import common.LogWriter;
import common.adapter.DbAdapterFactory;
import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import javax.sql.DataSource;
import javax.transaction.UserTransaction;
import modeling.common.InitialContextFactory;
import modeling.common.ModelingServerException;

import repository.RepositoryUtil;

/**
 * Fills objectVO with column metadata for one table or view. It adds a table named after the
 * object, with PK and SYS_TYPE columns appended, plus a DATACOLUMN_SYSTEM_TYPE table taken from
 * query metadata.
 */
public class SysManager {
    private static RepositoryUtil repositoryUtil = null;

    /**
     * Reads columns and primary key from the system_ dictionary tables inside a UserTransaction
     * whose JNDI name comes from USER_TRANSACTION.
     */
    private void populateColumnsInTransaction
        (String repoName, String objectName, String objectType,
         DataSet modelingServiceVO, DataSet objectVO) throws Exception {
        Connection   conn = null;
        PreparedStatement pstmt = null;
        ResultSet     rs = null;

        String userTransaction = ConfigurationManager.get("USER_TRANSACTION");
        // Fails before any lookup when the setting is missing or blank, and logs the same message
        // that is thrown.
        if (userTransaction == null || userTransaction.trim().length() == 0) {
            String strMsg = "USER_TRANSACTION environment variable is not set " +
                             "in the BizActor.config file.";
            LogWriter.WriteMLog("Modeling Server", strMsg, LogWriter.MSG_TYPE.ERROR);
            throw new ModelingServerException(strMsg);
        }

        UserTransaction tr = null;
        try {
            // The transaction is begun before the connection is looked up, so the
            // container-provided connection is obtained inside it.
            tr = (UserTransaction) InitialContextFactory.lookup(userTransaction);
            tr.begin();

            conn = ((DataSource) InitialContextFactory.lookup(getDataSource(repoName))).getConnection();
            conn.setAutoCommit(false);

            StringBuilder sql = new StringBuilder();

            sql.append("select a.TABLE_NAME,                                                 ");
            sql.append("       c.COLUMN_NAME,                                                ");
            sql.append("       c.COLUMN_ORDER AS ORDINAL_POSITION,                           ");
            sql.append("       c.DEFAULT_VAL AS COLUMN_DEFAULT,                              ");
            // Maps the F/T flags to the NO/YES values used by the other lookup. Any other value
            // yields null.
            sql.append("       DECODE(c.IS_NULLABLE, 'F', 'NO', 'T', 'YES') AS IS_NULLABLE,  ");
            sql.append("       (select d.TYPE_NAME                                           ");
            sql.append("          from v$datatype d                                          ");
            sql.append("         where d.DATA_TYPE = c.DATA_TYPE                             ");
            sql.append("       ) AS DATA_TYPE,                                               ");
            sql.append("       c.PRECISION AS CHARACTER_MAXIMUM_LENGTH,                      ");
            sql.append("       '' AS COMMENTS                                                ");
            sql.append("  from system_.sys_tables_ a,                                        ");
            sql.append("       system_.sys_users_ b,                                         ");
            sql.append("       system_.sys_columns_ c                                        ");
            sql.append(" where a.user_id = b.user_id                                         ");
            sql.append("   and a.table_id = c.table_id                                       ");
            // Excludes tables owned by SYSTEM_, so only user tables match the name.
            sql.append("   and b.user_name <> 'SYSTEM_'                                      ");
            sql.append("   and a.TABLE_NAME = ?                                              ");
            sql.append(" order by c.column_order;                                            ");

            pstmt = conn.prepareStatement(sql.toString());
            pstmt.clearParameters();
            pstmt.setString(1, objectName);

            rs = pstmt.executeQuery();

            objectVO.addTable(DbAdapterFactory.create(objectType).toDataTable(objectName, rs));
            // Closed and nulled before the variables are reused, so the finally block only closes
            // what is still open.
            rs.close(); rs = null;
            pstmt.close(); pstmt = null;

            // PKColumn Setting
            objectVO.getTable(objectName).addColumn("PK");

            // System Type Setting
            objectVO.getTable(objectName).addColumn("SYS_TYPE");

            // Primary key columns from the system dictionary tables
            sql.setLength(0);
            sql.append("select a.TABLE_NAME,                       ");
            sql.append("       d.COLUMN_NAME                       ");
            sql.append("  from system_.sys_tables_ a,              ");
            sql.append("       system_.sys_constraints_ b,         ");
            sql.append("       system_.sys_constraint_columns_ c,  ");
            sql.append("       system_.sys_columns_ d              ");
            sql.append(" where a.user_id = b.user_id               ");
            sql.append("   and a.table_id = b.table_id             ");
            sql.append("   and a.table_name = ?                    ");
            sql.append("   and b.constraint_type = 3               ");
            sql.append("   and b.user_id = c.user_id               ");
            sql.append("   and b.table_id = c.table_id             ");
            sql.append("   and b.constraint_id = c.constraint_id   ");
            sql.append("   and c.user_id = d.user_id               ");
            sql.append("   and c.table_id = d.table_id             ");
            sql.append("   and c.column_id = d.column_id           ");
            sql.append(" order by c.constraint_col_order           ");

            pstmt = conn.prepareStatement(sql.toString());
            pstmt.clearParameters();
            pstmt.setString(1, objectName);

            rs = pstmt.executeQuery();

            // Key columns come back ordered by their position in the constraint. Only COLUMN_NAME
            // is used below.
            DataTable dataTable = DbAdapterFactory.create(objectType).toDataTable("PK", rs);
            rs.close(); rs = null;
            pstmt.close(); pstmt = null;

            // Case-insensitive name match. A column appearing in several key rows is simply set to
            // "Y" again, and non-key columns keep whatever value addColumn gave them.
            for(int i = 0; i < objectVO.getTable(objectName).getRowCount(); i++) {
                DataRow dataRow1 = objectVO.getTable(objectName).getRow(i);
                for(int j = 0; j < dataTable.getRowCount(); j++) {
                    DataRow dataRow2 = dataTable.getRow(j);
                    if(dataRow1.getString("COLUMN_NAME").equalsIgnoreCase(dataRow2.getString("COLUMN_NAME"))) {
                        dataRow1.setString("PK", "Y");
                    }
                }
            }

            DataTable table = objectVO.getTable(objectName);
            sql.setLength(0);
            sql.append("select ");
            for( int i = 0; i < table.getRowCount(); i++ ) {
                sql.append(quoteIdentifier(table.getRow(i).getString("COLUMN_NAME"))).append(", ");
            }
            // Cuts from the last comma up to, but not including, the final space. For example,
            // "select \"A\", \"B\", " becomes "select \"A\", \"B\" ". This needs at least one
            // column row: with none, lastIndexOf returns -1 and delete throws.
            sql.delete(sql.lastIndexOf(","), sql.length()-1);
            // "where 1 = 0" returns no rows. Only the result set metadata is used, to build the
            // DATACOLUMN_SYSTEM_TYPE table from the driver's view of each column.
            sql.append(" from ").append(quoteIdentifier(objectName)).append(" where 1 = 0");

            pstmt = conn.prepareStatement(sql.toString());
            pstmt.clearParameters();

            rs = pstmt.executeQuery();
            objectVO.addTable(DbAdapterFactory.create(objectType).toDataTable("DATACOLUMN_SYSTEM_TYPE", rs));

            // Commits only after all three queries succeed. On any exception the catch rolls back
            // and rethrows. If rollback itself throws, that exception replaces the original.
            tr.commit();
        } catch (Exception ex) {
            if (tr != null) {
                tr.rollback();
            }
            throw ex;
        } finally {
            // On the success path rs and pstmt from the last query are still open and are closed
            // here. Earlier ones were nulled after closing so they are not closed twice.
            if (rs != null) { rs.close(); }
            if (pstmt != null) { pstmt.close(); }
            if (conn != null) { conn.close(); }
        }
    }

    /**
     * Reads columns and primary key from the ALL_ or USER_ dictionary views, depending on whether
     * SYS_SERV_USER lists owners for the service.
     */
    private void populateColumns(String repoName, String objectName, String objectType,
            DataSet modelingServiceVO, DataSet objectVO) throws Exception {
        Connection   conn = null;
        PreparedStatement pstmt = null;
        ResultSet     rs = null;

        try {
            conn = repositoryUtil.getConnection();

            StringBuilder sql = new StringBuilder();

            boolean sysservUser = false;

            sql.append("Select SS_USER       ");
            sql.append("  From SYS_SERV_USER ");
            sql.append(" Where SS_NAME = ?   ");

            pstmt = conn.prepareStatement(sql.toString());
            // Requires a SYS_SERV table with at least one row. Only row 0's SS_NAME is used.
            pstmt.setString(1, modelingServiceVO.getTable("SYS_SERV").getRow(0).getString("SS_NAME"));
            rs = pstmt.executeQuery();
            StringBuilder ownerSql = new StringBuilder();
            while(rs.next()) {
                // The owner list is inlined into the SQL rather than bound, so each single quote
                // is doubled: O'X becomes 'O''X'. A null owner becomes the text 'null' through
                // String.valueOf.
                ownerSql.append("'").append(String.valueOf(rs.getString(1)).replace("'", "''")).append("',");
            }
            // Drops the trailing comma, so 'A','B', becomes 'A','B'. No rows leaves sysservUser
            // false, and the USER_ views of the connected schema are queried instead.
            if(ownerSql.length() > 0) { sysservUser = true; ownerSql = new StringBuilder(ownerSql.substring(0, ownerSql.length()-1)); }
            rs.close(); rs = null;
            pstmt.close(); pstmt = null;
            // The repository connection is closed before the target data source is opened, so only
            // one connection is held at a time.
            conn.close(); conn = null;

            conn = DBObj_GetConnection(this.getDataSource(repoName));


            // ALL_TAB_COLUMNS or USER_TAB_COLUMNS Dictionary Table
            sql.setLength(0);

            if(sysservUser) {
            sql.append("SELECT a.OBJECT_NAME   as TABLE_NAME ,                            ");
            sql.append("       b.COLUMN_NAME ,                                            ");
            sql.append("       b.COLUMN_ID     as ORDINAL_POSITION ,                      ");
            sql.append("       b.DATA_DEFAULT  as COLUMN_DEFAULT ,                        ");
            sql.append("       DECODE(b.NULLABLE, 'N', 'NO', 'Y', 'YES') as IS_NULLABLE , ");
            sql.append("       b.DATA_TYPE ,                                              ");
            // NUMBER and FLOAT report precision, while other types report their length in the same
            // output column.
            sql.append("       CASE WHEN b.DATA_TYPE = 'NUMBER' OR b.DATA_TYPE = 'FLOAT'  ");
            sql.append("            THEN b.DATA_PRECISION                                 ");
            sql.append("            ELSE b.DATA_LENGTH                                    ");
            sql.append("        END as CHARACTER_MAXIMUM_LENGTH ,                         ");
            sql.append("       (SELECT c.COMMENTS                                         ");
            sql.append("          FROM ALL_COL_COMMENTS c                                 ");
            sql.append("         WHERE b.OWNER       = c.OWNER                            ");
            sql.append("           AND b.TABLE_NAME  = c.TABLE_NAME                       ");
            sql.append("           AND b.COLUMN_NAME = c.COLUMN_NAME                      ");
            sql.append("       ) as COMMENTS                                              ");
            sql.append("  FROM ALL_OBJECTS a JOIN ALL_TAB_COLUMNS b                       ");
            sql.append("                       ON a.OWNER       = b.OWNER                 ");
            sql.append("                      AND a.OBJECT_NAME = b.TABLE_NAME            ");
            sql.append(" WHERE a.OBJECT_NAME = ?                                          ");
            // Restricts to the owners listed for this service in SYS_SERV_USER.
            sql.append("   AND a.OWNER       IN (").append(ownerSql).append(")            ");
            sql.append("   AND a.OBJECT_TYPE IN ('TABLE', 'VIEW')                         ");
            sql.append(" ORDER BY ORDINAL_POSITION                                        " );

            } else {

            sql.append("SELECT a.OBJECT_NAME   as TABLE_NAME ,                            ");
            sql.append("       b.COLUMN_NAME ,                                            ");
            sql.append("       b.COLUMN_ID     as ORDINAL_POSITION ,                      ");
            sql.append("       b.DATA_DEFAULT  as COLUMN_DEFAULT ,                        ");
            sql.append("       DECODE(b.NULLABLE, 'N', 'NO', 'Y', 'YES') as IS_NULLABLE , ");
            sql.append("       b.DATA_TYPE ,                                              ");
            sql.append("       CASE WHEN b.DATA_TYPE = 'NUMBER' OR b.DATA_TYPE = 'FLOAT'  ");
            sql.append("            THEN b.DATA_PRECISION                                 ");
            sql.append("            ELSE b.DATA_LENGTH                                    ");
            sql.append("        END as CHARACTER_MAXIMUM_LENGTH ,                         ");
            sql.append("       (SELECT c.COMMENTS                                         ");
            sql.append("          FROM ALL_COL_COMMENTS c                                 ");
            sql.append("         WHERE b.OWNER       = c.OWNER                            ");
            sql.append("           AND b.TABLE_NAME  = c.TABLE_NAME                       ");
            sql.append("           AND b.COLUMN_NAME = c.COLUMN_NAME                      ");
            sql.append("       ) as COMMENTS                                              ");
            sql.append("  FROM USER_OBJECTS a JOIN USER_TAB_COLUMNS b                     ");
            sql.append("                        ON a.OBJECT_NAME = b.TABLE_NAME           ");
            sql.append(" WHERE a.OBJECT_NAME = ?                                          ");
            sql.append("   AND a.OBJECT_TYPE IN ('TABLE', 'VIEW')                         ");
            sql.append(" ORDER BY ORDINAL_POSITION                                        " );

            }

            pstmt = conn.prepareStatement(sql.toString());

            pstmt.clearParameters();
            pstmt.setString(1, objectName);

            rs = pstmt.executeQuery();

            objectVO.addTable(DbAdapterFactory.create(objectType).toDataTable(objectName, rs));
            rs.close(); rs = null;
            pstmt.close(); pstmt = null;

            // COLUMN_DEFAULT 에 ' ' 가 붙어 나오는 문제가 있어 여기서 ' ' 제거
            DataTable dataTable = objectVO.getTable(objectName);

            for (int i=0; i < dataTable.getRowCount(); i++) {
                // Nulls become empty and surrounding spaces are trimmed first. For example, "'ABC'
                // " becomes "'ABC'", then "ABC" once the enclosing quotes are stripped.
                String colDefaultVal = dataTable.getRow(i).getStringNullToEmpty("COLUMN_DEFAULT").trim();

                if (! colDefaultVal.isEmpty()) {
                    if (colDefaultVal.charAt(0) == '\''
                            && colDefaultVal.charAt(colDefaultVal.length() - 1) == '\'') {
                        colDefaultVal = colDefaultVal.substring(1, (colDefaultVal.length() - 1));
                    }

                    // Only non-empty defaults are written back. Null defaults stay as they came
                    // from the query.
                    dataTable.getRow(i).setString("COLUMN_DEFAULT", colDefaultVal);
                }
            }


            // PKColumn Setting
            objectVO.getTable(objectName).addColumn("PK");

            // System Type Setting
            objectVO.getTable(objectName).addColumn("SYS_TYPE");

            // Primary key columns from the dictionary views
            sql.setLength(0);

            if(sysservUser) {
            sql.append("SELECT a.TABLE_NAME,                                                ");
            sql.append("       b.COLUMN_NAME                                                ");
            sql.append("  FROM All_CONSTRAINTS a JOIN ALL_CONS_COLUMNS b                    ");
            sql.append("                           ON a.OWNER           = b.OWNER           ");
            sql.append("                          AND a.CONSTRAINT_NAME = b.CONSTRAINT_NAME ");
            sql.append("                          AND a.TABLE_NAME      = b.TABLE_NAME      ");
            sql.append(" WHERE a.TABLE_NAME      = ?                                        ");
            sql.append("   AND a.OWNER IN (").append(ownerSql).append(")                    ");
            sql.append("   AND a.CONSTRAINT_TYPE = 'P'                                      " );
            } else {
            sql.append("SELECT a.TABLE_NAME,                                                 ");
            sql.append("       b.COLUMN_NAME                                                 ");
            sql.append("  FROM USER_CONSTRAINTS a JOIN USER_CONS_COLUMNS b                   ");
            sql.append("                            ON a.OWNER           = b.OWNER           ");
            sql.append("                           AND a.CONSTRAINT_NAME = b.CONSTRAINT_NAME ");
            sql.append("                           AND a.TABLE_NAME      = b.TABLE_NAME      ");
            sql.append(" WHERE a.TABLE_NAME      = ?                                         ");
            sql.append("   AND a.CONSTRAINT_TYPE = 'P'                                       " );
            }

            pstmt = conn.prepareStatement(sql.toString());

            pstmt.clearParameters();
            pstmt.setString(1, objectName);

            rs = pstmt.executeQuery();

            dataTable = DbAdapterFactory.create(objectType).toDataTable("PK", rs);
            rs.close(); rs = null;
            pstmt.close(); pstmt = null;

            // Same case-insensitive match as the transactional variant. Columns not found among
            // the key rows are left unmarked.
            for(int i = 0; i < objectVO.getTable(objectName).getRowCount(); i++) {
                DataRow dataRow1 = objectVO.getTable(objectName).getRow(i);
                for(int j = 0; j < dataTable.getRowCount(); j++) {
                    DataRow dataRow2 = dataTable.getRow(j);
                    if(dataRow1.getString("COLUMN_NAME").equalsIgnoreCase(dataRow2.getString("COLUMN_NAME"))) {
                        dataRow1.setString("PK", "Y");
                    }
                }
            }

            DataTable table = objectVO.getTable(objectName);
            sql.setLength(0);
            sql.append("select ");
            for( int i = 0; i < table.getRowCount(); i++ ) {
                sql.append(quoteIdentifier(table.getRow(i).getString("COLUMN_NAME"))).append(", ");
            }
            // Cuts from the last comma up to, but not including, the final space, so "select
            // \"A\", " becomes "select \"A\" ". With no column rows, lastIndexOf is -1 and delete
            // throws.
            sql.delete(sql.lastIndexOf(","), sql.length()-1);
            sql.append(" from ").append(quoteIdentifier(objectName)).append(" where 1 = 0");

            pstmt = conn.prepareStatement(sql.toString());
            pstmt.clearParameters();

            rs = pstmt.executeQuery();
            objectVO.addTable(DbAdapterFactory.create(objectType).toDataTable("DATACOLUMN_SYSTEM_TYPE", rs));
        } finally {
                if (rs != null)         { rs.close(); }
                if (pstmt != null) { pstmt.close(); }
                if (conn != null)   { conn.close(); }
        }
    }

    /**
     * Wraps a name in double quotes and doubles any embedded quote, so a"b becomes "a""b". Quoted
     * identifiers are case-sensitive, so names must match the dictionary spelling exactly.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
