package modeling.component;

import common.LogWriter;
import common.adapter.DbAdapterFactory;
import common.adapter.ResultSetReader;
import dataset.DataRow;
import dataset.DataSet;
import dataset.DataTable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import modeling.common.ExceptionUtil;
import modeling.common.InputParameterChecker;
import modeling.common.ModelingServerException;
import modeling.common.MsgTbl;

import repository.RepositoryUtil;

public class SysManager
{
    private static RepositoryUtil repositoryUtil = null;
    private String            userId;

    private void loadTableColumnMeta(String connectionName, String tableName, String adapterType, DataSet req, DataSet res) throws Exception
    {
        Connection       connection  = null;
        PreparedStatement spst        = null;
        ResultSet        rs          = null;
        StringBuilder    tempSb      = new StringBuilder();

        try {
            // 서비스에 등록된 DataSource를 가져온다.
            connection = this.DBObj_GetConnection(this.getDataSource(connectionName));

            //-----------------------------------------------------------------------
            // 테이블의 COLUMN 정보 가져오기
            //-----------------------------------------------------------------------
            tempSb.append("SELECT a.TABLE_NAME                                                    ");
            tempSb.append("     , a.COLUMN_NAME                                                   ");
            tempSb.append("     , a.POSITION       as ORDINAL_POSITION                            ");
            tempSb.append("     , a.DEFAULT_VALUE  as COLUMN_DEFAULT                              ");
            tempSb.append("     , MAP(a.IS_NULLABLE, 'FALSE', 'NO', 'TRUE', 'Yes') as IS_NULLABLE ");
            tempSb.append("     , a.DATA_TYPE_NAME as DATA_TYPE                                   ");
            tempSb.append("     , a.LENGTH         as CHARACTER_MAXIMUM_LENGTH                    ");
            tempSb.append("     , a.COMMENTS                                                      ");
            tempSb.append("  FROM TABLE_COLUMNS a                                                 ");
            tempSb.append(" WHERE a.TABLE_NAME = ?                                                ");
            tempSb.append(" ORDER BY a.POSITION                                                   ");

            spst = connection.prepareStatement(tempSb.toString());
            spst.clearParameters();
            spst.setString(1, tableName);
            rs = spst.executeQuery();
            res.addTable(DbAdapterFactory.create(adapterType).readTable(tableName, rs));
            rs.close(); rs = null;
            spst.close(); spst = null;

            //-----------------------------------------------------------------------
            // 해당 테이블의 pk 컬럼 가져오기.
            //-----------------------------------------------------------------------
            res.getTable(tableName).addColumn("PK");
            res.getTable(tableName).addColumn("SYS_TYPE");

            tempSb.setLength(0);
            tempSb.append("SELECT a.TABLE_NAME                             ");
            tempSb.append("     , b.COLUMN_NAME                            ");
            tempSb.append("  FROM INDEXES a                                ");
            tempSb.append("       INNER JOIN INDEX_COLUMNS b               ");
            tempSb.append("               ON b.SCHEMA_NAME = a.SCHEMA_NAME ");
            tempSb.append("              AND b.TABLE_NAME = a.TABLE_NAME   ");
            tempSb.append("              AND b.CONSTRAINT = 'PRIMARY KEY'  ");
            tempSb.append(" WHERE a.TABLE_NAME = ?                         ");
            tempSb.append("   AND a.CONSTRAINT = 'PRIMARY KEY'             ");

            spst = connection.prepareStatement(tempSb.toString());
            spst.clearParameters();
            spst.setString(1, tableName);
            rs = spst.executeQuery();
            DataTable pkTbl = DbAdapterFactory.create(adapterType).readTable("PK", rs);
            rs.close(); rs = null;
            spst.close(); spst = null;

            // 찾아온 PK 정보를 테이블 ColumnInfo에 설정한다.
            for(int cnt01 = 0; cnt01 < res.getTable(tableName).getRowCount(); cnt01++){
                DataRow curRow = res.getTable(tableName).getRow(cnt01);
                for(int cnt02 = 0; cnt02 < pkTbl.getRowCount(); cnt02++){
                    DataRow pkRow = pkTbl.getRow(cnt02);
                    if(curRow.getString("COLUMN_NAME").equalsIgnoreCase(pkRow.getString("COLUMN_NAME"))){
                        curRow.setString("PK", "Y");
                    }
                }
            }

            //-----------------------------------------------------------------------
            // 컬럼의 시스템 타입 조회 (데이터 없이 메타데이터만)
            //-----------------------------------------------------------------------
            DataTable tbl = res.getTable(tableName);
            tempSb.setLength(0);
            tempSb.append("select ");
            for(int cnt01 = 0; cnt01 < tbl.getRowCount(); cnt01++) {
                tempSb.append(tbl.getRow(cnt01).getString("COLUMN_NAME")).append(", ");
            }
            tempSb.delete(tempSb.lastIndexOf(","), tempSb.length() - 1);
            tempSb.append(" from ").append(tableName).append(" where 1 = 0");

            spst = connection.prepareStatement(tempSb.toString());
            spst.clearParameters();
            rs = spst.executeQuery();
            res.addTable(DbAdapterFactory.create(adapterType).readTable("DATACOLUMN_SYSTEM_TYPE", rs));
        } finally {
            if(rs != null)  rs.close();
            if(spst != null) spst.close();
            if(connection != null) connection.close();
        }
    }

    private void loadOracleTableColumns(String connectionName, String tableName, String adapterType, DataSet req, DataSet res) throws Exception
    {
        Connection       connection  = null;
        PreparedStatement spst        = null;
        ResultSet          rs          = null;
        StringBuilder tempSb = new StringBuilder();
        try {
            //-----------------------------------------------------------------------
            // 서비스에 등록된 SS_USER 목록을 구한다.
            //-----------------------------------------------------------------------
            connection = repositoryUtil.getConnection();

            tempSb.append("Select SS_USER       ");
            tempSb.append("  From SYS_SERV_USER ");
            tempSb.append(" Where SS_NAME = ?   ");

            spst = connection.prepareStatement(tempSb.toString());
            spst.setString(1, req.getTable("SYS_SERV").getRow(0).getString("SS_NAME"));
            rs = spst.executeQuery();
            boolean suser_fnd = false;
            StringBuilder suser = new StringBuilder();
            while(rs.next()){
                suser.append("'").append(rs.getString(1)).append("',");
            }
            if(suser.length() > 0) {
                suser_fnd = true;
                suser = new StringBuilder(suser.substring(0, suser.length() - 1));
            }
            rs.close(); rs = null;
            spst.close(); spst = null;
            connection.close(); connection = null;

            // 서비스에 등록된 DataSource를 가져온다.
            connection = this.DBObj_GetConnection(this.getDataSource(connectionName));

            // 서비스에 등록 안 되었다는 오류를 출력.
            if (!suser_fnd) {
                LogWriter.WriteMLog("Modeling Server", "USER INFORMATION is not set in the BizActor Database.", LogWriter.MSG_TYPE.ERROR);
                throw new ModelingServerException("USER INFORMATION is not set in the BizActor Database.");
            }

            //-----------------------------------------------------------------------
            // 테이블의 COLUMN 정보 가져오기
            //-----------------------------------------------------------------------
            tempSb.setLength(0);
            tempSb.append("SELECT a.OBJECT_NAME   as TABLE_NAME                             ");
            tempSb.append("     , b.COLUMN_NAME                                             ");
            tempSb.append("     , b.COLUMN_ID     as ORDINAL_POSITION                       ");
            tempSb.append("     , b.DATA_DEFAULT  as COLUMN_DEFAULT                         ");
            tempSb.append("     , DECODE(b.NULLABLE, 'N', 'NO', 'Y', 'YES') as IS_NULLABLE  ");
            tempSb.append("     , b.DATA_TYPE                                               ");
            tempSb.append("     , CASE WHEN b.DATA_TYPE = 'NUMBER' OR b.DATA_TYPE = 'FLOAT' ");
            tempSb.append("            THEN b.DATA_PRECISION                                ");
            tempSb.append("            ELSE b.DATA_LENGTH                                   ");
            tempSb.append("        END as CHARACTER_MAXIMUM_LENGTH                          ");
            tempSb.append("     , (SELECT PG_CATALOG.COL_DESCRIPTION(OID, b.COLUMN_ID::INT) ");
            tempSb.append("          FROM PG_CATALOG.PG_CLASS C                             ");
            tempSb.append("         WHERE C.RELNAME = LOWER(a.OBJECT_NAME)                  ");
            tempSb.append("       ) AS COMMENTS                                             ");
            tempSb.append("  FROM ALL_OBJECTS a JOIN ALL_TAB_COLUMNS b                      ");
            tempSb.append("                       ON a.OWNER       = b.OWNER                ");
            tempSb.append("                      AND a.OBJECT_NAME = b.TABLE_NAME           ");
            tempSb.append(" WHERE a.OBJECT_NAME = ?                                         ");
            tempSb.append("   AND a.OWNER       IN (").append(suser).append(")           ");
            tempSb.append("   AND a.OBJECT_TYPE IN ('TABLE', 'VIEW')                        ");
            tempSb.append(" ORDER BY ORDINAL_POSITION                                       ");

            spst = connection.prepareStatement(tempSb.toString());
            spst.clearParameters();
            spst.setString(1, tableName);
            rs = spst.executeQuery();
            res.addTable(DbAdapterFactory.create(adapterType).readTable(tableName, rs));
            rs.close(); rs = null;
            spst.close(); spst = null;

            // COLUMN_DEFAULT 값이 존재하면 양쪽 공백 및 단일 따옴표 제거하고 재적재
            DataTable tbl = res.getTable(tableName);
            for(int cnt01 = 0; cnt01 < tbl.getRowCount(); cnt01++){
                String tmp_col_default = tbl.getRow(cnt01).getStringNullToEmpty("COLUMN_DEFAULT").trim();
                if(!tmp_col_default.isEmpty()){
                    if(tmp_col_default.charAt(0) == '\'' && (tmp_col_default.charAt(tmp_col_default.length() - 1) == '\'')){
                        tmp_col_default = tmp_col_default.substring(1, tmp_col_default.length() - 1);
                    }
                    tbl.getRow(cnt01).setObject("COLUMN_DEFAULT", tmp_col_default);
                }
            }

            //-----------------------------------------------------------------------
            // 해당 테이블의 pk 컬럼 가져오기.
            //-----------------------------------------------------------------------
            res.getTable(tableName).addColumn("PK");
            res.getTable(tableName).addColumn("SYS_TYPE");

            tempSb.setLength(0);
            tempSb.append("SELECT a.TABLE_NAME,                                                ");
            tempSb.append("       b.COLUMN_NAME                                                ");
            tempSb.append("  FROM All_CONSTRAINTS a JOIN ALL_CONS_COLUMNS b                    ");
            tempSb.append("                           ON a.OWNER           = b.OWNER           ");
            tempSb.append("                          AND a.CONSTRAINT_NAME = b.CONSTRAINT_NAME ");
            tempSb.append("                          AND a.TABLE_NAME      = b.TABLE_NAME      ");
            tempSb.append(" WHERE a.TABLE_NAME      = ?                                        ");
            tempSb.append("   AND a.OWNER IN (").append(suser).append(")                                ");
            tempSb.append("   AND a.CONSTRAINT_TYPE = 'P'                                      ");

            spst = connection.prepareStatement(tempSb.toString());
            spst.clearParameters();
            spst.setString(1, tableName);
            rs = spst.executeQuery();
            DataTable pkTbl = DbAdapterFactory.create(adapterType).readTable("PK", rs);
            rs.close(); rs = null;
            spst.close(); spst = null;

            // 찾아온 PK 정보를 테이블 ColumnInfo에 설정한다.
            for(int cnt01 = 0; cnt01 < res.getTable(tableName).getRowCount(); cnt01++){
                DataRow curRow = res.getTable(tableName).getRow(cnt01);
                for(int cnt02 = 0; cnt02 < pkTbl.getRowCount(); cnt02++){
                    DataRow pkRow = pkTbl.getRow(cnt02);
                    if(curRow.getString("COLUMN_NAME").equalsIgnoreCase(pkRow.getString("COLUMN_NAME"))){
                        curRow.setString("PK", "Y");
                    }
                }
            }

            //-----------------------------------------------------------------------
            // 컬럼의 시스템 타입 조회 (데이터 없이 메타데이터만)
            //-----------------------------------------------------------------------
            tbl = res.getTable(tableName);
            tempSb.setLength(0);
            tempSb.append("select ");
            for(int cnt01 = 0; cnt01 < tbl.getRowCount(); cnt01++) {
                tempSb.append(tbl.getRow(cnt01).getString("COLUMN_NAME")).append(", ");
            }
            tempSb.delete(tempSb.lastIndexOf(","), tempSb.length() - 1);
            tempSb.append(" from ").append(tableName).append(" where 1 = 0");

            spst = connection.prepareStatement(tempSb.toString());
            spst.clearParameters();
            rs = spst.executeQuery();
            res.addTable(DbAdapterFactory.create(adapterType).readTable("DATACOLUMN_SYSTEM_TYPE", rs));
        } finally {
            if(rs != null) rs.close();
            if(spst != null) spst.close();
            if(connection != null) connection.close();
        }
    }

    private void loadMySqlTableColumns(String connectionName, String tableName, String adapterType, DataSet req, DataSet res) throws Exception
    {
        Connection       connection = null;
        PreparedStatement spst       = null;
        ResultSet        rs         = null;
        StringBuilder tempSb = new StringBuilder();
        try {
            // 서비스에 등록된 DataSource를 가져온다.
            connection = this.DBObj_GetConnection(this.getDataSource(connectionName));

            //-----------------------------------------------------------------------
            // 테이블의 COLUMN 정보 및 PK 여부 가져오기
            //-----------------------------------------------------------------------
            tempSb.setLength(0);
            tempSb.append("SELECT a.COLUMN_NAME,         ");
            tempSb.append("       a.ORDINAL_POSITION,    ");
            tempSb.append("       a.COLUMN_DEFAULT,      ");
            tempSb.append("       a.IS_NULLABLE,         ");
            tempSb.append("       a.DATA_TYPE,           ");
            tempSb.append("       CASE WHEN a.DATA_TYPE  = 'INTEGER'   OR a.DATA_TYPE  = 'INT'     ");
            tempSb.append("              OR a.DATA_TYPE  = 'SMALLINT'  OR a.DATA_TYPE  = 'TINYINT' ");
            tempSb.append("              OR a.DATA_TYPE  = 'MEDIUMINT' OR a.DATA_TYPE  = 'BIGINT'  ");
            tempSb.append("              OR a.DATA_TYPE  = 'DECIMAL'   OR a.DATA_TYPE  = 'NUMERIC' ");
            tempSb.append("              OR a.DATA_TYPE  = 'FLOAT'     OR a.DATA_TYPE  = 'DOUBLE'  ");
            tempSb.append("              OR a.DATA_TYPE  = 'BIT'  ");
            tempSb.append("            THEN NUMERIC_PRECISION     ");
            tempSb.append("            ELSE CHARACTER_MAXIMUM_LENGTH ");
            tempSb.append("        END CHARACTER_MAXIMUM_LENGTH,  ");
            tempSb.append("       COLUMN_TYPE,                    ");
            tempSb.append("       COLUMN_COMMENT AS COMMENTS,     ");
            tempSb.append("       CASE WHEN b.column_name IS NULL ");
            tempSb.append("            THEN NULL ELSE 'Y'         ");
            tempSb.append("        END AS PK                      ");
            tempSb.append("  FROM information_schema.columns a LEFT OUTER JOIN information_schema.KEY_COLUMN_USAGE b ");
            tempSb.append("                                                 ON b.column_name = a.column_name         ");
            tempSb.append("                                                AND a.table_name = b.table_name           ");
            tempSb.append("                                                AND a.table_schema = b.table_schema   ");
            tempSb.append("                                                AND b.constraint_name = 'PRIMARY'         ");

            tempSb.append(" WHERE a.table_name = ?                ");
            tempSb.append("   AND a.table_schema = DATABASE()     ");

            spst = connection.prepareStatement(tempSb.toString());
            spst.clearParameters();
            spst.setString(1, tableName);
            rs = spst.executeQuery();
            res.addTable(DbAdapterFactory.create(adapterType).readTable(tableName, rs));
            rs.close(); rs = null;
            spst.close(); spst = null;

            // COLUMN_DEFAULT 값이 존재하면 양쪽 공백 및 단일 따옴표 제거하고 재적재
            DataTable tbl = res.getTable(tableName);
            for(int cnt01 = 0; cnt01 < tbl.getRowCount(); cnt01++){
                String tmp_col_default = tbl.getRow(cnt01).getStringNullToEmpty("COLUMN_DEFAULT").trim();
                if(!tmp_col_default.isEmpty()){
                    if(tmp_col_default.charAt(0) == '\'' && (tmp_col_default.charAt(tmp_col_default.length() - 1) == '\'')){
                        tmp_col_default = tmp_col_default.substring(1, tmp_col_default.length() - 1);
                    }
                    tbl.getRow(cnt01).setString("COLUMN_DEFAULT", tmp_col_default);
                }
            }

            //-----------------------------------------------------------------------
            // 컬럼의 시스템 타입 조회 (데이터 없이 메타데이터만)
            //-----------------------------------------------------------------------
            res.getTable(tableName).addColumn("SYS_TYPE");
            DataTable tbl1 = res.getTable(tableName);
            tempSb.setLength(0);
            tempSb.append("select ");
            for (int cnt01 = 0; cnt01 < tbl1.getRowCount(); cnt01++) {
                tempSb.append(tbl1.getRow(cnt01).getString("COLUMN_NAME")).append(", ");
            }
            tempSb.delete(tempSb.lastIndexOf(","), tempSb.length() - 1);
            tempSb.append(" from ").append(tableName).append(" where 1 = 0");

            spst = connection.prepareStatement(tempSb.toString());
            spst.clearParameters();
            rs = spst.executeQuery();
            DataTable sysTbl = DbAdapterFactory.create(adapterType).readTable("DATACOLUMN_SYSTEM_TYPE", rs);

            // 컬럼명에 포함된 괄호는 '_'로 치환
            for (int i2 = 0; i2 < sysTbl.getColumnCount(); i2++) {
                if (sysTbl.getColumnName(i2).contains("(") || sysTbl.getColumnName(i2).contains(")")) {
                    sysTbl.setColumnName(i2, sysTbl.getColumnName(i2).replace("(", "_").replace(")", "_"));
                }
            }
            res.addTable(sysTbl);
        } finally {
            if(rs != null) rs.close();
            if (spst != null) spst.close();
            if (connection != null) connection.close();
        }
    }

    // SYS_INFO 수정
    public DataSet SysInfo_Upd(String userId, DataSet req) throws Exception
    {
        Connection       connection  = null;
        PreparedStatement spst        = null;
        try {
            // Check if required parameter table exists
            InputParameterChecker.ChkInParameterTblNRow(req, "SYS_INFO");
            connection = repositoryUtil.getConnection();
            connection.setAutoCommit(false);

            // Check permissions
            if (!userId.equalsIgnoreCase("admin")) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_PERM_NOT_HAVE);
            }

            String SI_MODEL_VER = req.getTable("SYS_INFO").getRow(0).getString("SI_MODEL_VER");
            if (SI_MODEL_VER == null || SI_MODEL_VER.trim().length() == 0) {
                SI_MODEL_VER = "Application";
            }
            
            spst = connection.prepareStatement("Update SYS_INFO set SI_MODEL_VER = ?, SI_INST_INFO = ?, SI_REG_EXPR = ?");
            spst.clearParameters();
            spst.setString(1, SI_MODEL_VER);
            spst.setString(2, req.getTable("SYS_INFO").getRow(0).getString("SI_INST_INFO"));
            spst.setString(3, req.getTable("SYS_INFO").getRow(0).getString("SI_REG_EXPR"));
            spst.executeUpdate();

            // Search the revised data again and return it.
            DataSet res = new DataSet();
            this.SysInfo_Sel(connection, res);

            connection.commit();

            return res;
        } catch (Exception ex) {
            if (connection != null)
                connection.rollback();

            throw ex;
        } finally {
            if (spst != null) { spst.close(); spst = null; }
            if (connection != null) { connection.close(); connection = null; }
        }
    }

    // Duplicated ERR number checking
    private void checkErrNumDuplicate(Connection connection, DataSet req) throws Exception
    {
        PreparedStatement spst   = null;
        ResultSet         rs     = null;

        try {
            spst = connection.prepareStatement("Select 1 from SYS_ERR where SE_NUM = ?");
            spst.clearParameters();
            spst.setString(1, req.getTable("SYS_ERR").getRow(0).getString("SE_NUM"));

            rs = spst.executeQuery();
            if (rs.next()) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_ERRC_DUPLICATED);
            }
        } finally {
            if (rs != null) {
                rs.close();
            }

            if (spst != null) {
                spst.close();
                spst = null;
            }
        }
    }

    // Duplicated ERR code checking
    private void checkErrCodeDuplicate(Connection connection, DataSet req) throws Exception
    {
        PreparedStatement spst   = null;
        ResultSet         rs     = null;

        try {
            String errCode = req.getTable("SYS_ERR").getRow(0).getString("SE_CODE");

            spst = connection.prepareStatement("Select SE_NUM, SE_TYPE, SE_DESC, SE_CODE from SYS_ERR where SE_NUM = ?");
            spst.clearParameters();
            spst.setString(1, req.getTable("SYS_ERR").getRow(0).getString("SE_NUM"));

            rs = spst.executeQuery();
            DataTable table = ResultSetReader.toDataTable("SYS_ERR", rs);

            // The same ERR number already holds this code
            if (table.getRowCount() > 0 && table.getRow(0).getString("SE_CODE").equals(errCode)) {
                return;
            }

            rs.close();
            rs = null;
            spst.close();
            spst = null;

            spst = connection.prepareStatement("Select 1 from SYS_ERR where SE_CODE = ?");
            spst.clearParameters();
            spst.setString(1, errCode);

            rs = spst.executeQuery();
            if (rs.next()) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_ERRCODE_DUPLICATED);
            }
        } finally {
            if (rs != null) {
                rs.close();
            }

            if (spst != null) {
                spst.close();
                spst = null;
            }
        }
    }

    // Search all ERRs.
    public DataSet Err_SelAll(DataSet req) throws Exception
    {
        try (Connection connection = repositoryUtil.getConnection()) {
            DataSet res = new DataSet();

            if (req == null) {
                Err_SelAll(connection, res);
            }
            else {
                String errmsg = req.getTable("ERRMSG_SEL").getRow(0).getString("MSG");
                Err_SelAll_Msg(connection, errmsg, res);
            }
            return res;
        }
    }

    // ERR REPORT
    public DataSet Err_SelAll_Report(DataSet req) throws Exception
    {
        try (Connection connection = repositoryUtil.getConnection()) {
            DataSet res = new DataSet();

            Err_SelAll_Report(connection, res, req.getTable("MSG_SEL"));
            if(req.getTable("MSG_SEL").getRow(0).getString("COLUMN_LIST").contains("SrvcID")) {
                Err_SelUsage_Report(connection, res);
            }

            return res;
        }
    }

    // Search all ERRs
    public void Err_SelAll(Connection con, DataSet res) throws Exception
    {
        PreparedStatement spst         = null;
        ResultSet         rs           = null;

        try {
            spst = con.prepareStatement(
                     "Select SE_NUM, SE_TYPE, SE_DESC, SE_CODE from SYS_ERR order by SE_NUM");
            rs = spst.executeQuery();
            res.merge(ResultSetReader.toDataTable("SYS_ERR", rs));
        } finally {
            if (rs != null) {
                rs.close();
                rs = null;
            }

            if (spst != null) {
                spst.close();
                spst = null;
            }
        }
    }

    // Search ERRs whose description contains the message
    public void Err_SelAll_Msg(Connection con, String errmsg, DataSet res) throws Exception
    {
        PreparedStatement spst         = null;
        ResultSet         rs           = null;

        try {
            spst = con.prepareStatement(
                    "Select SE_NUM, SE_TYPE, SE_DESC, SE_CODE from SYS_ERR where SE_DESC LIKE '%' || ? || '%' {escape '\\'} order by SE_NUM ");
            spst.clearParameters();
            spst.setString(1, errmsg.replaceAll("_", "\\\\_").replaceAll("%","\\\\%"));

            rs = spst.executeQuery();

            res.merge(ResultSetReader.toDataTable("SYS_ERR", rs));
        } finally {
            if (rs != null) {
                rs.close();
                rs = null;
            }

            if (spst != null) {
                spst.close();
                spst = null;
            }
        }
    }

    // Search all ERRs
    public void Err_SelAll_Report(Connection con, DataSet res) throws Exception
    {
        PreparedStatement spst         = null;
        ResultSet         rs           = null;

        try {
            spst = con.prepareStatement(
                    "Select SE_NUM, SE_TYPE, SE_DESC, SE_CODE from SYS_ERR order by SE_NUM ");

            rs = spst.executeQuery();

            res.merge(ResultSetReader.toDataTable("SYS_ERR", rs));
        } finally {
            if (rs != null) {
                rs.close();
                rs = null;
            }

            if (spst != null) {
                spst.close();
                spst = null;
            }
        }
    }

}
