package modeling.component;
import common.adapter.DbAdapterFactory;
import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;

import modeling.common.ExceptionUtil;
import modeling.common.InputParameterChecker;
import modeling.common.MsgTbl;

import repository.RepositoryUtil;

public class SysManager
{
    /**
     * Static, so it is shared by every SysManager. DBObj_SelSchema calls getConnection on it, so
     * it must be assigned before that call.
     */
    static private RepositoryUtil repositoryUtil = null;
    private String userId = null;

    // Extracts the "Data Source" value from a connection string
    public String getDataSource(String conStr) {
        // Pairs are split on ";" and then "=". A pair with no "=" or with a value that itself
        // contains "=" is skipped. The key match ignores case but not surrounding spaces, so "
        // Data Source" does not match. If the key appears twice the last value wins; if it never
        // appears, "" is returned.
        String[]      arrConStr = conStr.split(";");
        String              ds  = "";
        
        for (String par : arrConStr) {
            String[] arrPar = par.split("=");
            if (arrPar.length != 2)
                continue;
            if (arrPar[0].equalsIgnoreCase("Data Source")) {
            	ds = arrPar[1];
            } 
        }
        
        return ds;
    }
    
    /* DBCon_Test
     * Input Parameter 1 
     * +---------------------------------------------+
     * | < DBINFO Table >                            |
     * +---------------------------------------------+
     * | CON_STR | String | O |        | Connection  |
     * +---------------------------------------------+ 
     */
    public void DBCon_Test(DataSet inParam) throws Exception {
        Connection conn = null;
        
        try {
            // Validate Input Paramter
            InputParameterChecker.ChkInParameterTblNRow(inParam, "DBINFO");
            // Unwrap Input Paramter
            String db_con_str = inParam.getTable("DBINFO").getRow(0).getString("CON_STR");
            // Only the Data Source part reaches the connection, so any other settings in CON_STR
            // play no part in the test.
            db_con_str = getDataSource(db_con_str);
            
            // The test succeeds if a connection opens. It is closed straight away in finally, and
            // no query runs.
            conn = DBObj_GetConnection(db_con_str);
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (conn != null) {
                conn.close();
            }
        }

    }
    
    public DataSet DBObj_SelSchema(DataSet inParam) throws Exception {
        Connection        conn = null;
        PreparedStatement pStmt = null;
        ResultSet         rs = null;
        
        try{
            // Validate Input Paramter
            InputParameterChecker.ChkInParameterTblNRow(inParam, "DB_OBJ");
        	conn = repositoryUtil.getConnection(); 
        
            String svcNm = inParam.getTable("DB_OBJ").getRow(0).getString("SS_NAME");
            DataSet svrParam = Svr_Sel(conn, svcNm);
            // The repository connection is needed only for the server lookup. It is closed and
            // nulled at once, so it is not held during the work on the target database and finally
            // does not close it again.
            conn.close(); conn = null;
            
            // An unknown server name and a server whose type is not DBMS raise the same error.
            if (svrParam.getTable("SYS_SERV").getRowCount()==0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SERV_INVALID_SERV_NAME, svcNm, false);
            } else if (!"DBMS".equalsIgnoreCase(svrParam.getTable("SYS_SERV").getRow(0).getString("SS_TYPE"))){
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SERV_INVALID_SERV_NAME, svcNm, false);
            }
            
            // SS_DCON holds the full connection string. loadSqlServerSchema and loadSql2000Schema
            // pass only its Data Source value on.
            String              DB_Con = svrParam.getTable("SYS_SERV").getRow(0).getString("SS_DCON");
            String              tblNm = inParam.getTable("DB_OBJ").getRow(0).getString("OBJ_NAME");
            String              DBType = svrParam.getTable("SYS_SERV").getRow(0).getString("SS_DTYPE");
            DataSet returnSet = new DataSet();

            // The type code is upper-cased only for matching; the original SS_DTYPE value is what
            // the loaders receive. MORA falls through to the unsupported-database error.
            switch (DBType.toUpperCase()) {
            	case "SQLS":
            	    loadSqlServerSchema(DB_Con, tblNm, DBType, svrParam, returnSet);
            	    break;
                case "SQL2":
                    loadSql2000Schema(DB_Con, tblNm, DBType, svrParam, returnSet);
                    break;
                case "SQLA":
                    loadTableSchema(DB_Con, tblNm, DBType, svrParam, returnSet);
                    break;
                case "ORA9":
                case "ODP":
                    loadOracleTableSchema(DB_Con, tblNm, DBType, svrParam, returnSet);
                    break;
                case "MYS":
                    loadMysqlTableSchema(DB_Con, tblNm, DBType, svrParam, returnSet);
                    break;
                case "ALTI":
                    populateColumnsInTransaction(DB_Con, tblNm, DBType, svrParam, returnSet);
                    break;
                case "TIBR":
                	populateColumns(DB_Con, tblNm, DBType, svrParam, returnSet);
                    break;
                case "MARI":
                	loadMySqlTableInfo(DB_Con, tblNm, DBType, svrParam, returnSet);
                    break;
                case "DB2":
                	loadDb2TableInfo(DB_Con, tblNm, DBType, svrParam, returnSet);
                    break;
                case "POST":
                	loadPostgresTableInfo(DB_Con, tblNm, DBType, svrParam, returnSet);
                    break;
                case "HANA":
                    loadTableColumnMeta(DB_Con, tblNm, DBType, svrParam, returnSet);                    
                    break;
                case "PPAS":                    
                	loadOracleTableColumns(DB_Con, tblNm, DBType, svrParam, returnSet);
                    break;    
                case "AURR":
                	loadMySqlTableColumns(DB_Con, tblNm, DBType, svrParam, returnSet);
                    break;
                case "MORA":
                default:
                    throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_DB_NOT_SUPPORTED);
            } //switch
            
            return returnSet;
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (pStmt != null) {
                pStmt.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Fills returnSet with a column table named tblNm, carrying PK flags and unwrapped defaults.
     * When the policy allows, it also adds tblNm_EXT and SYS_DM_REL, and it always adds
     * DATACOLUMN_SYSTEM_TYPE. It uses its own connection to the target database, which is closed
     * in finally.
     */
    private void loadSqlServerSchema(String conStr, String tblNm, String DBType, DataSet paramSet, DataSet returnSet) throws Exception {
        Connection          conn = null;
        PreparedStatement   pStmt = null;
        ResultSet           rs = null;
        DataTable           table = null;        
        String              owner = null;
        
        try{
            conn = DBObj_GetConnection(getDataSource(conStr));
            // Get table owner
            StringBuilder SqlBuilder = new StringBuilder();
            SqlBuilder.append("SELECT obj.DEFAULT_SCHEMA_NAME as NAME ");
            SqlBuilder.append("  FROM sys.database_principals obj     ");
            // Looks up the default schema of the login the connection runs as. If no principal
            // matches, owner stays null, and that null is then bound as the schema in the queries
            // below.
            SqlBuilder.append(" WHERE obj.sid = SUSER_SID(?)          ");
            pStmt = conn.prepareStatement(SqlBuilder.toString());
            pStmt.clearParameters();
            pStmt.setString(1, conn.getMetaData().getUserName());
            rs = pStmt.executeQuery();
            if (rs.next())
            {
                owner = rs.getString("NAME");
            }
            // Each result set and statement is closed and nulled as soon as it has been read, so
            // after a failure the finally block closes only what is still open.
            rs.close(); rs = null;
            pStmt.close(); pStmt = null;
            
            // Get table column information
            SqlBuilder.setLength(0);
            SqlBuilder.append("SELECT    ci.TABLE_NAME,                                              ");
            SqlBuilder.append("          ci.COLUMN_NAME,                                             ");
            SqlBuilder.append("          ci.ORDINAL_POSITION,                                        ");
            SqlBuilder.append("          ci.COLUMN_DEFAULT,                                          ");
            SqlBuilder.append("          ci.IS_NULLABLE,                                             ");
            SqlBuilder.append("          ci.DATA_TYPE,                                               ");            
            SqlBuilder.append("          COLUMNPROPERTY(OBJECT_ID(ci.TABLE_NAME), ci.COLUMN_NAME, 'PRECISION') CHARACTER_MAXIMUM_LENGTH, ");
            // A null scale is reported as 0. The scale is returned under the name PRECISION, and
            // COLUMNPROPERTY's precision under CHARACTER_MAXIMUM_LENGTH.
            SqlBuilder.append("          COALESCE(ci.NUMERIC_SCALE, 0) PRECISION,                    ");
            SqlBuilder.append("          CONVERT(nvarchar(4000), ISNULL(ex.VALUE, '')) COMMENTS      ");
            SqlBuilder.append("FROM      information_schema.columns  ci                              ");
            SqlBuilder.append("LEFT OUTER JOIN                                                       ");            
            SqlBuilder.append("        ( SELECT  OBJNAME, VALUE                                      ");
            SqlBuilder.append("          FROM    ::fn_listextendedproperty(NULL, 'user', ?, 'table', ?, 'column', null) ");
            SqlBuilder.append("          WHERE   OBJTYPE = 'COLUMN'                                  ");
            SqlBuilder.append("            AND   NAME IN ('MS_Description', 'MS_DESCRIPTION')        ");
            SqlBuilder.append("        ) ex                                                          ");
            // The case- and accent-insensitive collation lets column names match extended-property
            // names whatever collation each side uses.
            SqlBuilder.append("  ON      ci.column_name COLLATE Latin1_General_CI_AI = ex.objname    ");
            SqlBuilder.append("WHERE     ci.TABLE_NAME  = ?                                          ");        
            pStmt = conn.prepareStatement(SqlBuilder.toString());
            pStmt.clearParameters();
            // Binds follow the placeholder order: the schema and the table name for
            // fn_listextendedproperty, then the table name for the WHERE clause.
            pStmt.setString(1, owner);
            pStmt.setString(2, tblNm);
            pStmt.setString(3, tblNm);
            rs = pStmt.executeQuery();
            table = DbAdapterFactory.create(DBType).toDataTable(tblNm, rs);
            returnSet.addTable(table);
            rs.close(); rs = null;
            pStmt.close(); pStmt = null;
            
            // trim default values of the 'COLUMN_DEFAULT' column
            DataTable tbl = returnSet.getTable(tblNm);
            for (int i=0; i<tbl.getRowCount(); i++) {
                String defaultVal = tbl.getRow(i).getStringNullToEmpty("COLUMN_DEFAULT").trim();
                if (!defaultVal.isEmpty()) {
                    // SQL Server stores defaults wrapped in parentheses, so the outer pair is
                    // stripped first. For example, "((0))" becomes "(0)" and then "0", "('abc')"
                    // becomes "'abc'" and then "abc", and "(N'abc')" becomes "N'abc'" and then
                    // "abc" through the N branch.
                    String newDefaultVal = defaultVal.substring(1, defaultVal.length() - 1);
                    if (newDefaultVal.startsWith("N") && newDefaultVal.endsWith("'")) {
                        // Drops the leading N, its opening quote and the closing quote, so "N'x'"
                        // becomes "x".
                        newDefaultVal = newDefaultVal.substring(2, newDefaultVal.length() - 1);
                    } else {
                        if (newDefaultVal.startsWith("(") && newDefaultVal.endsWith(")") || 
                            newDefaultVal.startsWith("'") && newDefaultVal.endsWith("'")) {
                            newDefaultVal = newDefaultVal.substring(1, newDefaultVal.length() - 1);
                        }
                    }
                    tbl.getRow(i).setObject("COLUMN_DEFAULT", newDefaultVal);
                }
            }
            
            // Get primary key information
            returnSet.getTable(tblNm).addColumn("PK");
            returnSet.getTable(tblNm).addColumn("SYS_TYPE");
            SqlBuilder.setLength(0);
            SqlBuilder.append("exec sp_pkeys ?");
            pStmt = conn.prepareStatement(SqlBuilder.toString());
            pStmt.clearParameters();
            pStmt.setString(1, tblNm);
            rs = pStmt.executeQuery();
            DataTable pk_table = DbAdapterFactory.create(DBType).toDataTable("PK", rs);
            rs.close(); rs = null;
            pStmt.close(); pStmt = null;            
            
                        
            for  ( int n=0;  n<returnSet.getTable(tblNm).getRowCount(); n++ ) {
                DataRow col = returnSet.getTable(tblNm).getRow(n);
                for  ( int p=0;  p<pk_table.getRowCount(); p++ )  {
                    DataRow pk_row = pk_table.getRow(p);
                    // The match ignores case. A column that matches no key row keeps PK unset
                    // rather than getting "N".
                    if (col.getString("COLUMN_NAME").equalsIgnoreCase(pk_row.getString("COLUMN_NAME"))) {
                        col.setString("PK", "Y");
                    }
                }
            }
            
            // Extract table constraints and index
            if (Policy_UseDataModeling()) {
                // The extension table is named after the table with "_EXT". It lists the primary
                // key first and then the indexes.
                DataTable ext_table = new DataTable(tblNm + "_EXT");
                ext_table.addColumn("NAME");
                ext_table.addColumn("TYPE");
                ext_table.addColumn("COLUMNS");
                ext_table.addColumn("IS_UNIQUE", 101);
                ext_table.addColumn("EXT");
                String old_pk_name = null;
                
                String [] pk_columns = new String[pk_table.getRowCount()];
                for (DataRow row : pk_table.getRowArray())
                {
                    if (old_pk_name == null) {
                        // Only the first row's PK_NAME is kept as the constraint name.
                        old_pk_name = row.getString("PK_NAME");
                    }
                    // KEY_SEQ from sp_pkeys is 1-based, so each column lands at its key position
                    // whatever order the rows arrive in. The array length equals the row count, so
                    // KEY_SEQ values are expected to run from 1 to n.
                    pk_columns[row.getInt("KEY_SEQ") - 1] = row.getString("COLUMN_NAME");
                }
                if (old_pk_name != null) {
                    DataRow pk_info = ext_table.addRow();
                    pk_info.setString("NAME", old_pk_name);
                    pk_info.setString("TYPE", "PK");
                    // Arrays.toString gives "[ID, SEQ]". Removing the brackets and all whitespace
                    // yields "ID,SEQ".
                    pk_info.setString("COLUMNS", Arrays.toString(pk_columns).replaceAll("\\[|\\]|\\s", ""));
                    pk_info.setBoolean("IS_UNIQUE", true);
                }
                returnSet.addTable(ext_table);
                
                SqlBuilder.setLength(0);
                SqlBuilder.append("SELECT I.NAME AS INDEX_NAME          ");
                SqlBuilder.append("     , I.IS_UNIQUE                   ");
                SqlBuilder.append("     , IC.NAME AS COL_NAME           ");
                SqlBuilder.append("     , II.KEY_ORDINAL AS INDEX_SEQ   ");
                SqlBuilder.append("     , II.IS_DESCENDING_KEY          ");
                SqlBuilder.append("  FROM SYS.INDEXES I                 ");
                SqlBuilder.append("  JOIN SYS.INDEX_COLUMNS II          ");
                SqlBuilder.append("      ON II.INDEX_ID = I.INDEX_ID    ");
                SqlBuilder.append("     AND II.OBJECT_ID = I.OBJECT_ID  ");
                // Included (non-key) columns are left out, so COLUMNS lists only the key columns.
                SqlBuilder.append("     AND II.IS_INCLUDED_COLUMN = 0   ");
                SqlBuilder.append("  JOIN SYS.COLUMNS IC                ");
                SqlBuilder.append("      ON II.COLUMN_ID = IC.COLUMN_ID ");
                SqlBuilder.append("     AND II.OBJECT_ID = IC.OBJECT_ID ");
                SqlBuilder.append("  JOIN SYS.OBJECTS O                 ");
                SqlBuilder.append("      ON O.OBJECT_ID = I.OBJECT_ID   "); 
                SqlBuilder.append("     AND O.TYPE = 'U'                ");
                SqlBuilder.append("  JOIN SYS.SCHEMAS S                 ");
                SqlBuilder.append("      ON S.SCHEMA_ID = O.SCHEMA_ID   ");
                SqlBuilder.append(" WHERE S.NAME = ?                    ");
                SqlBuilder.append("   AND O.NAME = ?                    ");
                SqlBuilder.append(" ORDER BY I.NAME                     ");
                SqlBuilder.append("        , II.KEY_ORDINAL             ");
                    
                pStmt = conn.prepareStatement(SqlBuilder.toString());
                pStmt.clearParameters();
                pStmt.setString(1, owner);
                pStmt.setString(2, tblNm);
                rs = pStmt.executeQuery();
                DataTable ix_table = DbAdapterFactory.create(DBType).toDataTable("IX", rs);
                rs.close(); rs = null;
                pStmt.close(); pStmt = null;            
    
                String old_ix_name = "";
                DataRow ix_info = null;
                for (DataRow row : ix_table.getRowArray())
                {
                    // Grouping depends on ORDER BY I.NAME, KEY_ORDINAL: all rows of one index are
                    // adjacent and in key order, so a change of name starts a new entry. Starting
                    // from "" makes the first row always open an entry.
                    if (!old_ix_name.equals(row.getString("INDEX_NAME"))) {
                        // new index
                        old_ix_name = row.getString("INDEX_NAME");
                        ix_info = ext_table.addRow();
                        ix_info.setString("NAME", old_ix_name);
                        ix_info.setString("TYPE", "IX");
                        // COLUMNS accumulates in key order, for example "COL1 ASC,COL2 DESC".
                        ix_info.setString("COLUMNS", row.getString("COL_NAME") + (row.getBoolean("IS_DESCENDING_KEY") ? " DESC" : " ASC"));
                        ix_info.setBoolean("IS_UNIQUE", row.getBoolean("IS_UNIQUE"));
                    } else {
                        // further column of the same index
                        ix_info.setString("COLUMNS", ix_info.getString("COLUMNS") + 
                                                    "," + row.getString("COL_NAME") + (row.getBoolean("IS_DESCENDING_KEY") ? " DESC" : " ASC"));
                    }
                }
                  
                // Get table constraints
                SqlBuilder.setLength(0);
                SqlBuilder.append("SELECT F.NAME AS FK_NAME                                                      ");
                SqlBuilder.append("     , OBJECT_NAME(F.PARENT_OBJECT_ID) AS SDO_ID                              ");
                SqlBuilder.append("     , COL_NAME(FC.PARENT_OBJECT_ID, FC.PARENT_COLUMN_ID) AS SDO_COL          ");
                SqlBuilder.append("     , OBJECT_NAME (F.REFERENCED_OBJECT_ID) AS SDR_ID                         ");
                SqlBuilder.append("     , COL_NAME(FC.REFERENCED_OBJECT_ID, FC.REFERENCED_COLUMN_ID) AS SDR_COL  ");
                SqlBuilder.append("     , FC.CONSTRAINT_COLUMN_ID                                                ");
                SqlBuilder.append("  FROM SYS.FOREIGN_KEYS AS F                                                  ");
                SqlBuilder.append("  JOIN SYS.FOREIGN_KEY_COLUMNS AS FC                                          ");
                SqlBuilder.append("    ON F.OBJECT_ID = FC.CONSTRAINT_OBJECT_ID                                  ");
                SqlBuilder.append("  JOIN SYS.OBJECTS O                                                          ");
                SqlBuilder.append("    ON F.PARENT_OBJECT_ID = O.OBJECT_ID                                       ");
                SqlBuilder.append("  JOIN SYS.SCHEMAS S                                                          ");
                SqlBuilder.append("      ON S.SCHEMA_ID = O.SCHEMA_ID                                            ");
                SqlBuilder.append(" WHERE O.TYPE = 'U'                                                           ");
                SqlBuilder.append("   AND O.NAME = ?                                                             ");
                SqlBuilder.append("   AND S.NAME = ?                                                             ");
                // The first half finds keys declared on this table. The second half finds keys in
                // other tables that reference it. Both halves feed the same relationship table.
                SqlBuilder.append("UNION ALL                                                                     ");
                SqlBuilder.append("SELECT F.NAME AS FK_NAME                                                      ");
                SqlBuilder.append("     , OBJECT_NAME(F.PARENT_OBJECT_ID) AS SDO_ID                              ");
                SqlBuilder.append("     , COL_NAME(FC.PARENT_OBJECT_ID, FC.PARENT_COLUMN_ID) AS SDO_COL          ");
                SqlBuilder.append("     , OBJECT_NAME (F.REFERENCED_OBJECT_ID) AS SDR_ID                         ");
                SqlBuilder.append("     , COL_NAME(FC.REFERENCED_OBJECT_ID, FC.REFERENCED_COLUMN_ID) AS SDR_COL  ");
                SqlBuilder.append("     , FC.CONSTRAINT_COLUMN_ID                                                ");
                SqlBuilder.append("  FROM SYS.FOREIGN_KEYS AS F                                                  ");
                SqlBuilder.append("  JOIN SYS.FOREIGN_KEY_COLUMNS AS FC                                          ");
                SqlBuilder.append("    ON F.OBJECT_ID = FC.CONSTRAINT_OBJECT_ID                                  ");
                SqlBuilder.append("  JOIN SYS.OBJECTS O                                                          ");
                SqlBuilder.append("    ON F.REFERENCED_OBJECT_ID = O.OBJECT_ID                                   ");
                SqlBuilder.append("  JOIN SYS.SCHEMAS S                                                          ");
                SqlBuilder.append("      ON S.SCHEMA_ID = O.SCHEMA_ID                                            ");
                SqlBuilder.append(" WHERE O.TYPE = 'U'                                                           ");
                SqlBuilder.append("   AND O.NAME = ?                                                             ");
                SqlBuilder.append("   AND S.NAME = ?                                                             ");
                // Sorting by key name and then column position keeps each key's columns adjacent
                // and ordered, which the grouping loop below relies on.
                SqlBuilder.append("ORDER BY FK_NAME                                                              ");
                SqlBuilder.append("       , CONSTRAINT_COLUMN_ID                                                 ");
                
                pStmt = conn.prepareStatement(SqlBuilder.toString());
                pStmt.clearParameters();
                // For each half, the table name is bound before the schema, which is the reverse
                // of the index query.
                pStmt.setString(1, tblNm);
                pStmt.setString(2, owner);
                pStmt.setString(3, tblNm);
                pStmt.setString(4, owner);
                rs = pStmt.executeQuery();
                DataTable fk_table = DbAdapterFactory.create(DBType).toDataTable("FK", rs);
                rs.close(); rs = null;
                pStmt.close(); pStmt = null;            
    
                // Each relationship row uses SDO_ID for the table holding the key and SDR_ID for
                // the table it references.
                DataTable rel_table = new DataTable("SYS_DM_REL");
                rel_table.addColumn("SDO_ID");
                rel_table.addColumn("SDR_ID");
                rel_table.addColumn("SDO_COL");
                rel_table.addColumn("SDR_COL");
                rel_table.addColumn("SDR_NAME");
                rel_table.addColumn("SDR_CMAP");
                
                String old_fk_name = "";
                DataRow fk_info = null;
                for (DataRow row : fk_table.getRowArray())
                {
                    if (!old_fk_name.equals(row.getString("FK_NAME"))) {
                        // new foreign key
                        old_fk_name = row.getString("FK_NAME");
                        fk_info = rel_table.addRow();
                        fk_info.setString("SDO_ID", row.getString("SDO_ID"));
                        fk_info.setString("SDO_COL", row.getString("SDO_COL"));
                        fk_info.setString("SDR_ID", row.getString("SDR_ID"));
                        fk_info.setString("SDR_COL", row.getString("SDR_COL"));
                        fk_info.setString("SDR_NAME", old_fk_name);
                    } else {
                        // further column of the same foreign key
                        fk_info.setString("SDO_COL", fk_info.getString("SDO_COL") + "," + row.getString("SDO_COL"));
                        fk_info.setString("SDR_COL", fk_info.getString("SDR_COL") + "," + row.getString("SDR_COL"));
                    }
                    // This is rewritten on every row, so after a key's last column it holds the
                    // full map. For example, child columns A,B referencing X,Y give "A,B;X,Y".
                    fk_info.setString("SDR_CMAP", fk_info.getString("SDO_COL") + ";" + fk_info.getString("SDR_COL"));
                }
                // The separate column lists are only needed to build SDR_CMAP and are dropped
                // before the table is returned.
                rel_table.removeColumn("SDO_COL");
                rel_table.removeColumn("SDR_COL");
                returnSet.addTable(rel_table);                      
            }
            
            // Get datatype information to support host variable binding
            SqlBuilder.setLength(0);
            // A table name cannot be a bind parameter, so it is bracket-quoted with "]" doubled;
            // "a]b" becomes "[a]]b]". TOP 1 limits the read to a single row, since only the
            // result's column types are wanted.
            SqlBuilder.append("select top 1 * from ").append("[").append(tblNm.replace("]", "]]")).append("]");
            pStmt = conn.prepareStatement(SqlBuilder.toString());
            pStmt.clearParameters();
            rs = pStmt.executeQuery();
            table = DbAdapterFactory.create(DBType).toDataTable("DATACOLUMN_SYSTEM_TYPE", rs);
            returnSet.addTable(table);
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (pStmt != null) {
                pStmt.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
    }
    
    /**
     * Builds the same column, PK and DATACOLUMN_SYSTEM_TYPE tables as loadSqlServerSchema. It has
     * no owner lookup and no constraint or index extraction, and it takes column descriptions from
     * sysproperties.
     */
    private void loadSql2000Schema(String conStr, String tblNm, String DBType, DataSet paramSet, DataSet returnSet) throws Exception {
        Connection          conn = null;
        PreparedStatement   pStmt = null;
        ResultSet           rs = null;
        DataTable           table = null;        
        
        try{
            conn = DBObj_GetConnection(getDataSource(conStr));
            // Get table column information
            StringBuilder       SqlBuilder = new StringBuilder();
            SqlBuilder.append("SELECT ci.TABLE_NAME,                                              ");
            SqlBuilder.append("       ci.COLUMN_NAME,                                             ");
            SqlBuilder.append("       ci.ORDINAL_POSITION,                                        ");
            SqlBuilder.append("       ci.COLUMN_DEFAULT,                                          ");
            SqlBuilder.append("       ci.IS_NULLABLE,                                             ");
            SqlBuilder.append("       ci.DATA_TYPE,                                               ");
            SqlBuilder.append("       ci.CHARACTER_MAXIMUM_LENGTH,                                "); 
            SqlBuilder.append("       CONVERT(nvarchar(4000), ISNULL(s.VALUE, '')) COMMENTS       ");           
            SqlBuilder.append("FROM   information_schema.columns  ci                              ");
            SqlBuilder.append("LEFT OUTER JOIN sysproperties s                                    ");
            // Descriptions are joined by object id and column ordinal. Where there is no match,
            // COMMENTS is an empty string.
            SqlBuilder.append("ON     s.id = OBJECT_ID(ci.TABLE_SCHEMA+'.'+ci.TABLE_NAME)         ");
            SqlBuilder.append("AND    s.smallid = ci.ORDINAL_POSITION                             ");
            SqlBuilder.append("AND    s.name = 'MS_Description'                                   ");
            SqlBuilder.append("WHERE  ci.TABLE_NAME  = ?                                          ");      
            pStmt = conn.prepareStatement(SqlBuilder.toString());
            pStmt.clearParameters();
            pStmt.setString(1, tblNm);
            rs = pStmt.executeQuery();
            table = DbAdapterFactory.create(DBType).toDataTable(tblNm, rs);
            returnSet.addTable(table);
            rs.close(); rs = null;
            pStmt.close(); pStmt = null;
            
            // trim default values of the 'COLUMN_DEFAULT' column
            DataTable tbl = returnSet.getTable(tblNm);
            for (int i=0; i<tbl.getRowCount(); i++) {
                String defaultVal = tbl.getRow(i).getStringNullToEmpty("COLUMN_DEFAULT").trim();
                if (!defaultVal.isEmpty()) {
                    // Same unwrapping rule as in loadSqlServerSchema: "((0))" ends as "0" and
                    // "(N'abc')" ends as "abc".
                    String newDefaultVal = defaultVal.substring(1, defaultVal.length() - 1);
                    if (newDefaultVal.startsWith("N") && newDefaultVal.endsWith("'")) {
                        newDefaultVal = newDefaultVal.substring(2, newDefaultVal.length() - 1);
                    } else {
                        if (newDefaultVal.startsWith("(") && newDefaultVal.endsWith(")") || 
                            newDefaultVal.startsWith("'") && newDefaultVal.endsWith("'")) {
                            newDefaultVal = newDefaultVal.substring(1, newDefaultVal.length() - 1);
                        }
                    }
                    tbl.getRow(i).setObject("COLUMN_DEFAULT", newDefaultVal);
                }
            }
            
            // Get primary key information
            returnSet.getTable(tblNm).addColumn("PK");
            returnSet.getTable(tblNm).addColumn("SYS_TYPE");
            SqlBuilder.setLength(0);
            SqlBuilder.append("exec sp_pkeys ?");
            pStmt = conn.prepareStatement(SqlBuilder.toString());
            pStmt.clearParameters();
            pStmt.setString(1, tblNm);
            rs = pStmt.executeQuery();
            DataTable pk_table = DbAdapterFactory.create(DBType).toDataTable("PK", rs);
            rs.close(); rs = null;
            pStmt.close(); pStmt = null;            
            
            
            for  ( int n=0;  n<returnSet.getTable(tblNm).getRowCount(); n++ ) {
                DataRow col = returnSet.getTable(tblNm).getRow(n);
                for  ( int p=0;  p<pk_table.getRowCount(); p++ )  {
                    DataRow pk_row = pk_table.getRow(p);
                    if (col.getString("COLUMN_NAME").equalsIgnoreCase(pk_row.getString("COLUMN_NAME"))) {
                        col.setString("PK", "Y");
                    }
                }
            }
            
            // Get datatype information to support host variable binding
            SqlBuilder.setLength(0);
            SqlBuilder.append("select top 1 * from ").append("[").append(tblNm.replace("]", "]]")).append("]");
            pStmt = conn.prepareStatement(SqlBuilder.toString());
            pStmt.clearParameters();
            rs = pStmt.executeQuery();
            table = DbAdapterFactory.create(DBType).toDataTable("DATACOLUMN_SYSTEM_TYPE", rs);
            returnSet.addTable(table);
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (pStmt != null) {
                pStmt.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
    }

}
