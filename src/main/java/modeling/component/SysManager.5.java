package modeling.component;

import common.ConfigurationManager;
import common.LogWriter;
import common.adapter.DbAdapterFactory;
import dataset.DataSet;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import javax.sql.DataSource;
import javax.transaction.UserTransaction;

import modeling.common.ExceptionUtil;
import modeling.common.InitialContextFactory;
import modeling.common.InputParameterChecker;
import modeling.common.ModelingServerException;
import modeling.common.MsgTbl;

import repository.RepositoryUtil;

/**
 * Lists the tables and views of a DBMS service registered in SYS_SERV, running a catalog query
 * chosen by the service's database type.
 */
public class SysManager {
    private static RepositoryUtil repositoryUtil = null;

    /**
     * Reads SS_NAME from row 0 of the input DB_OBJ table. Returns a new DataSet holding one table,
     * DB_OBJ, with the columns TABLE_QUALIFIER, TABLE_OWNER, TABLE_NAME, TABLE_TYPE and REMARKS.
     * Throws for an unknown service, a service whose SS_TYPE is not DBMS, and for MORA or unlisted
     * database types.
     */
    public DataSet DBObj_SelAll(DataSet in_ds) throws Exception {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            // Runs before any connection is taken, so rejected input opens nothing.
            InputParameterChecker.ChkInParameterTblNRow(in_ds, "DB_OBJ");
            conn = repositoryUtil.getConnection();

            // Get all columns in SYS_SERV table for given service name.
            String serv_name    = in_ds.getTable("DB_OBJ").getRow(0).getString("SS_NAME");
            DataSet tmp_ds      = Svr_Sel(conn, serv_name);

            // An empty result means the service does not exist. Checking this first guarantees
            // that row 0 exists for the reads below.
            if (tmp_ds.getTable("SYS_SERV").getRowCount() == 0) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SERV_INVALID_SERV_NAME, serv_name, false);
            }
            // Putting the constant first makes a null SS_TYPE count as "not DBMS" instead of
            // throwing. Both failures report the same error code.
            if (!"DBMS".equalsIgnoreCase(tmp_ds.getTable("SYS_SERV").getRow(0).getString("SS_TYPE"))) {
                throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_SERV_INVALID_SERV_NAME, serv_name, false);
            }
            // Each branch opens its own connection. Nulling this one stops finally from closing it
            // a second time.
            conn.close();
            conn = null;

            // Now we begin to dispatch.
            String              dbc_name    = tmp_ds.getTable("SYS_SERV").getRow(0).getString("SS_DCON");
            String              db_type     = tmp_ds.getTable("SYS_SERV").getRow(0).getString("SS_DTYPE");
            String              JNDI_name   = getDataSource(dbc_name);
            DataSet             out_ds      = new DataSet();
            // Set only by the branches that read SYS_SERV_USER.
            boolean             isUserExist = false;
            StringBuilder       sql         = new StringBuilder();
            StringBuilder       sbOwner     = new StringBuilder();

            // The type is matched case-insensitively, and a null SS_DTYPE throws here. Every
            // branch produces the same five column aliases, so the DB_OBJ table has one shape
            // whatever the type.
            switch (db_type.toUpperCase()) {
            	case "DB2":     // DB2
                	conn = DBObj_GetConnection(JNDI_name); 

                    sql.append("SELECT  TABLE_CATALOG as TABLE_QUALIFIER,                " 
                              +"        TABLE_SCHEMA  as TABLE_OWNER,                    "
                              +"        TABLE_NAME,                                      "
                              +"        CASE WHEN TABLE_TYPE = 'BASE TABLE' THEN 'TABLE' "
                              +"             ELSE TABLE_TYPE                             "
                              +"        END as TABLE_TYPE,                               "
                              +"        '' as REMARKS                                    "
                              +"  FROM SYSIBM.tables                                     "
                              +" WHERE TABLE_SCHEMA NOT IN ('SYSCAT', 'SYSIBM', 'SYSIBMADM', 'SYSSTAT', 'SYSTOOLS') "
                              +"   AND TABLE_TYPE IN ('BASE TABLE', 'VIEW')              "
                              +"ORDER BY TABLE_TYPE, TABLE_NAME                          ");
                    pstmt   = conn.prepareStatement(sql.toString());
                    rs      = pstmt.executeQuery();
                    // The adapter receives db_type as stored, not upper-cased.
                    out_ds.addTable(DbAdapterFactory.create(db_type).toDataTable("DB_OBJ", rs));
                    break;
                case "SQLS":    // MS SQL Server
                // SQLS and SQLA share one query.
                case "SQLA":
                	conn = DBObj_GetConnection(JNDI_name);

                    sql.append("SELECT  TABLE_CATALOG AS TABLE_QUALIFIER,                " 
                              +"        TABLE_SCHEMA  AS TABLE_OWNER,                    "
                              +"        TABLE_NAME,                                      "
                              +"        CASE WHEN TABLE_TYPE = 'BASE TABLE' THEN 'TABLE' "
                              +"             ELSE TABLE_TYPE                             "
                              +"        END AS TABLE_TYPE,                               "
                              +"        '' AS REMARKS                                    "
                              +"FROM    INFORMATION_SCHEMA.TABLES                        "
                              +"WHERE   TABLE_SCHEMA = (SELECT DEFAULT_SCHEMA_NAME FROM SYS.DATABASE_PRINCIPALS WHERE SID = SUSER_SID()) "
                              +"ORDER BY TABLE_TYPE, TABLE_NAME                          ");
                    pstmt   = conn.prepareStatement(sql.toString());
                    rs      = pstmt.executeQuery();
                    out_ds.addTable(DbAdapterFactory.create(db_type).toDataTable("DB_OBJ", rs));
                    break;
                // No schema filter: every table and view visible in the catalog is listed.
                case "SQL2":   	// MS SQL Server
                	conn = DBObj_GetConnection(JNDI_name);

                    sql.append("SELECT  TABLE_CATALOG AS TABLE_QUALIFIER,                " 
                              +"        TABLE_SCHEMA  AS TABLE_OWNER,                    "
                              +"        TABLE_NAME,                                      "
                              +"        CASE WHEN TABLE_TYPE = 'BASE TABLE' THEN 'TABLE' "
                              +"             ELSE TABLE_TYPE                             "
                              +"        END AS TABLE_TYPE,                               "
                              +"        '' AS REMARKS                                    "
                              +"FROM    INFORMATION_SCHEMA.TABLES                        "
                              +"ORDER BY TABLE_TYPE, TABLE_NAME                          ");
                    pstmt   = conn.prepareStatement(sql.toString());
                    rs      = pstmt.executeQuery();
                    out_ds.addTable(DbAdapterFactory.create(db_type).toDataTable("DB_OBJ", rs));
                    break;
                case "MORA":
                    // Rejected before any connection to the target is opened, with the same error
                    // as an unknown type.
                    throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_DB_NOT_SUPPORTED);
                    
                case "HANA":	// SAP HANA
                	conn = DBObj_GetConnection(JNDI_name);

                    // Only schemas owned by the current user are listed. UNION drops duplicate
                    // rows.
                    sql.append("SELECT a.SCHEMA_NAME          as TABLE_QUALIFIER         " 
                              +"     , a.SCHEMA_OWNER         as TABLE_OWNER             "
                              +"     , b.TABLE_NAME           as TABLE_NAME              "
                              +"     , 'TABLE'                as TABLE_TYPE              "
                              +"     , IFNULL(b.COMMENTS, '') as REMARKS                 "
                              +"  FROM SCHEMAS a                                         "
                              +"       INNER JOIN TABLES b                               "
                              +"               ON b.SCHEMA_NAME = a.SCHEMA_NAME          "
                              +" WHERE a.SCHEMA_OWNER = (SELECT CURRENT_USER FROM DUMMY) "
                              +" UNION                                                   "
                              +"SELECT a.SCHEMA_NAME          as TABLE_QUALIFIER         " 
                              +"     , a.SCHEMA_OWNER         as TABLE_OWNER             "
                              +"     , b.VIEW_NAME            as TABLE_NAME              "
                              +"     , 'VIEW '                as TABLE_TYPE              "
                              +"     , IFNULL(b.COMMENTS, '') as REMARKS                 "
                              +"  FROM SCHEMAS a                                         "
                              +"       INNER JOIN VIEWS b                                "
                              +"               ON b.SCHEMA_NAME = a.SCHEMA_NAME          "
                              +" WHERE a.SCHEMA_OWNER = (SELECT CURRENT_USER FROM DUMMY) "
                              +" ORDER BY TABLE_TYPE, TABLE_NAME                         ");
                    pstmt   = conn.prepareStatement(sql.toString());
                    rs      = pstmt.executeQuery();
                    out_ds.addTable(DbAdapterFactory.create(db_type).toDataTable("DB_OBJ", rs));
                    break;
                    
                case "ODP":    // Oracle
                case "ORA9":    // Oracle
                    // Get user list first for current service.
                    conn = repositoryUtil.getConnection();      
                    
                    sql = new StringBuilder();
                    sql.append("Select SS_USER       ");
                    sql.append("  From SYS_SERV_USER ");
                    sql.append(" Where SS_NAME = ?   ");
                    pstmt = conn.prepareStatement(sql.toString());
                    // SS_NAME is bound from the stored SYS_SERV row rather than concatenated into
                    // the text.
                    pstmt.setString(1, tmp_ds.getTable("SYS_SERV").getRow(0).getString("SS_NAME"));
                    rs = pstmt.executeQuery();
                    while (rs.next()) {
                        isUserExist = true;
                        // Escape quotes so the owner names stay string literals.
                        sbOwner.append("'").append(String.valueOf(rs.getString(1)).replace("'", "''")).append("',");
                    }
                    // Drops the trailing comma. Example: users A and B give 'A','B', which becomes
                    // 'A','B'. A null SS_USER is rendered by String.valueOf as the text null, so
                    // it becomes the literal 'null'.
                    if (sbOwner.length() > 0) {
    	                sbOwner = new StringBuilder(sbOwner.substring(0, sbOwner.length()-1));
                    }
                    rs.close();
                    rs = null;
                    pstmt.close();
                    pstmt = null;
                    // The repository connection is closed before the target connection is opened,
                    // so at most one is held at a time. Nulling it keeps finally from closing it
                    // again if DBObj_GetConnection throws.
                    conn.close();
                    conn = null;

                    // Get TABLE & VIEW
                    conn    = DBObj_GetConnection(JNDI_name);
                    // Clears the user-list query so the builder can be reused.
                    sql.setLength(0);
                    // Qualifier and owner are left blank here even when rows are filtered by
                    // owner.
                    sql.append("Select ''           as TABLE_QUALIFIER, ");
                    sql.append("       ''           as TABLE_OWNER,     ");
                    sql.append("       TABLE_NAME   as TABLE_NAME,      ");
                    sql.append("       'TABLE'      as TABLE_TYPE,      ");
                    sql.append("       ''           as REMARKS          ");
                    sql.append("  From ALL_TABLES                       ");
                    // With no users registered for the service there is no WHERE, and every table
                    // visible to the target login is listed. Example filter: Where Owner IN
                    // ('A','B').
                    if (isUserExist) {
                        sql.append(" Where Owner IN ("+ sbOwner +") "); 
                    }
                    // Each half of the UNION carries its own owner filter, because a WHERE applies
                    // to one SELECT only. UNION also removes duplicate rows.
                    sql.append("UNION                                   ");
                    sql.append("Select ''           as TABLE_QUALIFIER, ");
                    sql.append("       ''           as TABLE_OWNER,     ");
                    sql.append("       VIEW_NAME    as TABLE_NAME,      ");
                    sql.append("       'VIEW'       as TABLE_TYPE,      ");
                    sql.append("       ''           as REMARKS          ");
                    sql.append("  From ALL_VIEWS                        ");
                    if (isUserExist) {
                        sql.append(" Where Owner IN ("+ sbOwner +") "); 
                    }
                    
                    pstmt   = conn.prepareStatement(sql.toString());
                    rs      = pstmt.executeQuery();
                    out_ds.addTable(DbAdapterFactory.create(db_type).toDataTable("DB_OBJ", rs));
                    break;
                case "ALTI":   // Altibase
                    // The JNDI name of the UserTransaction comes from configuration. A missing or
                    // blank value is logged and rejected before any lookup or connection.
                    String userTransaction = ConfigurationManager.get("USER_TRANSACTION");

                    if (userTransaction == null || userTransaction.trim().length()==0) {
	                    LogWriter.WriteMLog("Modeling Server", "USER_TRANSACTION environment variable is not set in the BizActor.config file.", LogWriter.MSG_TYPE.ERROR);
	                    throw new ModelingServerException("USER_TRANSACTION environment variable is not set in the BizActor.config file.");
                    }
                    
                    UserTransaction trx = null;

                    // The transaction begins before the connection is taken, so the catalog query
                    // runs inside it. This branch looks the DataSource up directly instead of
                    // going through DBObj_GetConnection.
                    try {
	                    trx = (UserTransaction)InitialContextFactory.lookup (userTransaction);
	                    trx.begin();

	                    conn = ((DataSource)InitialContextFactory.lookup(JNDI_name)).getConnection();
	                    conn.setAutoCommit(false);

	                    sql.append("select ''             as TABLE_QUALIFIER, ");
	                    sql.append("       b.user_name    as TABLE_OWNER,     ");
	                    sql.append("       a.table_name   as TABLE_NAME,      ");
	                    sql.append("       'TABLE'        as TABLE_TYPE,      ");
	                    sql.append("       ''             as REMARKS          ");
	                    sql.append("  from system_.sys_tables_ a,             ");
	                    sql.append("       system_.sys_users_ b               ");
	                    sql.append(" where a.user_id = b.user_id              ");
	                    sql.append("   and a.table_type = 'T'                 ");
	                    // Objects owned by SYSTEM_ are excluded. Table type 'T' is reported as
	                    // TABLE and 'V' as VIEW.
	                    sql.append("   and b.user_name <> 'SYSTEM_'           ");
	                    sql.append("union                                     ");
	                    sql.append("select ''             as TABLE_QUALIFIER, ");
	                    sql.append("       b.user_name    as TABLE_OWNER,     ");
	                    sql.append("       a.table_name   as TABLE_NAME,      ");
	                    sql.append("       'VIEW'        as TABLE_TYPE,       ");
	                    sql.append("       ''             as REMARKS          ");
	                    sql.append("  from system_.sys_tables_ a,             ");
	                    sql.append("       system_.sys_users_ b               ");
	                    sql.append(" where a.user_id = b.user_id              ");
	                    sql.append("   and a.table_type = 'V'                 ");
	                    sql.append("   and b.user_name <> 'SYSTEM_';          ");
	
	                    pstmt   = conn.prepareStatement(sql.toString());
	                    rs      = pstmt.executeQuery();
	                    out_ds.addTable(DbAdapterFactory.create(db_type).toDataTable("DB_OBJ", rs));
	                    // Commits only after the rows have been copied into out_ds.
	                    trx.commit();
	                }catch(Exception e) {
	                	// trx is still null if the lookup itself failed, so rollback is skipped.
	                	// The caught exception is rethrown as is, unless rollback throws, in which
	                	// case that exception replaces it.
	                	if (trx != null) trx.rollback();
	                	throw e;
	                }
                    break;
                    
                case "MYS":    // MySQL
                    conn = DBObj_GetConnection(JNDI_name);
                    
                    sql.append("Select    ''              as TABLE_QUALIFIER,             ");
                    sql.append("          ''              as TABLE_OWNER,                 ");
                    sql.append("          TABLE_NAME      as TABLE_NAME,                  ");
                    sql.append("          CASE WHEN TABLE_TYPE = 'BASE TABLE' THEN 'TABLE' ");
                    sql.append("               WHEN TABLE_TYPE ='VIEW' THEN 'VIEW' END as TABLE_TYPE, ");
                    sql.append("          ''              as REMARKS                      ");
                    sql.append(" From     INFORMATION_SCHEMA.TABLES                       ");
                    // Only schemas with a schema-level SELECT grant are listed; table-level grants
                    // are not consulted. The CASE has no ELSE, so table types other than BASE
                    // TABLE and VIEW come back as NULL.
                    sql.append(" Where    TABLE_SCHEMA in (                               ");
                    sql.append("          Select DISTINCT  TABLE_SCHEMA                   ");
                    sql.append("          From    INFORMATION_SCHEMA.SCHEMA_PRIVILEGES a  ");
                    sql.append("          Join    (Select USER() as UID) b                ");
                    sql.append("          On      SUBSTRING_INDEX(Trim(Replace(a.GRANTEE,'''','')), '@', 1) = SUBSTRING_INDEX(b.UID, '@', 1) ");
                    sql.append("          Where   a.PRIVILEGE_TYPE='SELECT')");

                    pstmt   = conn.prepareStatement(sql.toString());
                    rs      = pstmt.executeQuery();
                    out_ds.addTable(DbAdapterFactory.create(db_type).toDataTable("DB_OBJ", rs));
                    break;

                case "MARI":   // MariaDB Server
                    conn = DBObj_GetConnection(JNDI_name);
                    
                    sql.append(" SELECT '' AS TABLE_QUALIFIER                                                             ");
                    sql.append("      , '' AS TABLE_OWNER                                                                 ");
                    sql.append("      , UPPER(t.table_name) AS TABLE_NAME                                                 ");
                    sql.append("      , CASE WHEN t.table_type = 'BASE TABLE' THEN 'TABLE'                                ");
                    sql.append("             WHEN t.table_type = 'VIEW'       THEN 'VIEW'                                 ");
                    sql.append("             ELSE t.table_type                                                            ");
                    sql.append("         END AS TABLE_TYPE                                                                ");
                    sql.append("      , '' AS REMARKS                                                                     ");
                    sql.append("   FROM information_schema.tables t                                                       ");
                    // p merges global, schema-level and table-level grants. A NULL schema or table
                    // in p matches any value through the ifnull joins below. The NOT EXISTS
                    // clauses keep a narrower grant only when no broader grant of the same
                    // privilege type exists for that grantee, so one privilege is not joined at
                    // two levels.
                    sql.append("   LEFT JOIN (SELECT grantee                                                              ");
                    sql.append("                    ,table_catalog                                                        ");
                    sql.append("                    ,NULL           AS table_schema                                       ");
                    sql.append("                    ,NULL           AS table_name                                         ");
                    sql.append("                    ,privilege_type                                                       ");
                    sql.append("                    ,is_grantable                                                         ");
                    sql.append("                FROM information_schema.user_privileges u_p                               ");
                    sql.append("              UNION ALL                                                                   ");
                    sql.append("              SELECT grantee                                                              ");
                    sql.append("                    ,table_catalog                                                        ");
                    sql.append("                    ,table_schema                                                         ");
                    sql.append("                    ,NULL AS table_name                                                   ");
                    sql.append("                    ,privilege_type                                                       ");
                    sql.append("                    ,is_grantable                                                         ");
                    sql.append("                FROM information_schema.schema_privileges s_p                             ");
                    sql.append("               WHERE NOT EXISTS                                                           ");
                    sql.append("                     (SELECT 1                                                            ");
                    sql.append("                        FROM information_schema.user_privileges u_p                       ");
                    sql.append("                       WHERE u_p.grantee = s_p.grantee                                    ");
                    sql.append("                         AND u_p.table_catalog = s_p.table_catalog                        ");
                    sql.append("                         AND u_p.privilege_type = s_p.privilege_type)                     ");
                    sql.append("              UNION ALL                                                                   ");
                    sql.append("              SELECT grantee                                                              ");
                    sql.append("                    ,table_catalog                                                        ");
                    sql.append("                    ,table_schema                                                         ");
                    sql.append("                    ,table_name                                                           ");
                    sql.append("                    ,privilege_type                                                       ");
                    sql.append("                    ,is_grantable                                                         ");
                    sql.append("                FROM information_schema.table_privileges t_p                              ");
                    sql.append("               WHERE NOT EXISTS                                                           ");
                    sql.append("                     (SELECT 1                                                            ");
                    sql.append("                        FROM information_schema.user_privileges u_p                       ");
                    sql.append("                       WHERE u_p.grantee = t_p.grantee                                    ");
                    sql.append("                         AND u_p.table_catalog = t_p.table_catalog                        ");
                    sql.append("                         AND u_p.privilege_type = t_p.privilege_type)                     ");
                    sql.append("                 AND NOT EXISTS                                                           ");
                    sql.append("                     (SELECT 1                                                            ");
                    sql.append("                        FROM information_schema.schema_privileges s_p                     ");
                    sql.append("                       WHERE s_p.grantee = t_p.grantee                                    ");
                    sql.append("                         AND s_p.table_catalog = t_p.table_catalog                        ");
                    sql.append("                         AND s_p.table_schema = t_p.table_schema                          ");
                    sql.append("                         AND s_p.privilege_type = t_p.privilege_type)                     ");
                    sql.append("             ) p                                                                          ");
                    sql.append("     ON t.table_catalog = p.table_catalog                                                 ");
                    sql.append("    AND t.table_name = ifnull(p.table_name, t.table_name)                                 ");
                    sql.append("    AND t.table_schema = ifnull(p.table_schema, t.table_schema)                           ");
                    // Builds the two grantee strings MariaDB stores for the current account. For
                    // CURRENT_USER() = app@localhost they are 'app'@'%' and 'app'@'localhost',
                    // quotes included. A grant made to any other host pattern does not match.
                    sql.append("  WHERE p.grantee IN (concat('''', substring_index(CURRENT_USER(), '@', 1), '''@''%'''),  ");
                    sql.append("                      concat('''', substring_index(CURRENT_USER(), '@', 1), '''@''',      ");
                    sql.append("                                   substring_index(CURRENT_USER(), '@', -1), ''''))       ");
                    sql.append("    AND p.privilege_type = 'SELECT'                                                       ");
                    // Only the connection's current database is listed. Names are upper-cased, and
                    // table types other than BASE TABLE and VIEW pass through unchanged.
                    sql.append("    AND t.table_schema = (select database())                                              ");

                    pstmt   = conn.prepareStatement(sql.toString());
                    rs      = pstmt.executeQuery();
                    out_ds.addTable(DbAdapterFactory.create(db_type).toDataTable("DB_OBJ", rs));
                    break;

                case "AURR":   // Amazon Aurora
                    conn = DBObj_GetConnection(JNDI_name);
                    
                    // The three UNION ALL parts cover a global SELECT (the current database only),
                    // schema-level SELECT and table-level SELECT. UNION ALL keeps every row, so a
                    // table reached through several grants appears once per matching grant. The
                    // schema and table parts are not limited to the current database.
                    sql.append("SELECT ''              AS TABLE_QUALIFIER,             ");
                    sql.append("       ''              AS TABLE_OWNER,                 ");
                    sql.append("       TABLE_NAME      AS TABLE_NAME,                  ");
                    sql.append("       CASE WHEN TABLE_TYPE = 'BASE TABLE' THEN 'TABLE' ");
                    sql.append("            WHEN TABLE_TYPE ='VIEW' THEN 'VIEW' END AS TABLE_TYPE, ");
                    sql.append("       ''              AS REMARKS                      ");
                    sql.append("  FROM INFORMATION_SCHEMA.TABLES                       ");
                    sql.append(" WHERE TABLE_SCHEMA IN (                               ");
                    sql.append("        SELECT DATABASE()                              ");
                    sql.append("          FROM INFORMATION_SCHEMA.USER_PRIVILEGES B    ");
                    sql.append("         WHERE SUBSTRING_INDEX(TRIM(REPLACE(B.GRANTEE,'''','')), '@', 1) = SUBSTRING_INDEX(USER(), '@', 1) ");
                    sql.append("           AND B.PRIVILEGE_TYPE='SELECT')              ");
                    sql.append("UNION ALL ");
                    sql.append("SELECT ''              AS TABLE_QUALIFIER,             ");
                    sql.append("       ''              AS TABLE_OWNER,                 ");
                    sql.append("       TABLE_NAME      AS TABLE_NAME,                  ");
                    sql.append("       CASE WHEN TABLE_TYPE = 'BASE TABLE' THEN 'TABLE' ");
                    sql.append("            WHEN TABLE_TYPE ='VIEW' THEN 'VIEW' END AS TABLE_TYPE, ");
                    sql.append("       ''              AS REMARKS                      ");
                    sql.append("  FROM INFORMATION_SCHEMA.TABLES A                     ");
                    sql.append("  JOIN INFORMATION_SCHEMA.SCHEMA_PRIVILEGES B          ");
                    sql.append("        ON A.TABLE_SCHEMA = B.TABLE_SCHEMA             ");
                    sql.append(" WHERE SUBSTRING_INDEX(TRIM(REPLACE(B.GRANTEE,'''','')), '@', 1) = SUBSTRING_INDEX(USER(), '@', 1) ");
                    sql.append("   AND B.PRIVILEGE_TYPE='SELECT'");
                    sql.append("UNION ALL ");
                    sql.append("SELECT ''              AS TABLE_QUALIFIER,             ");
                    sql.append("       ''              AS TABLE_OWNER,                 ");
                    sql.append("       A.TABLE_NAME      AS TABLE_NAME,                ");
                    sql.append("       CASE WHEN A.TABLE_TYPE = 'BASE TABLE' THEN 'TABLE' ");
                    sql.append("            WHEN A.TABLE_TYPE ='VIEW' THEN 'VIEW' END AS TABLE_TYPE, ");
                    sql.append("       ''              AS REMARKS                      ");
                    sql.append("  FROM INFORMATION_SCHEMA.TABLES A                     ");
                    sql.append("  JOIN INFORMATION_SCHEMA.TABLE_PRIVILEGES B           ");
                    sql.append("        ON A.TABLE_SCHEMA = B.TABLE_SCHEMA             ");
                    sql.append("       AND A.TABLE_NAME   = B.TABLE_NAME               ");
                    sql.append(" WHERE SUBSTRING_INDEX(TRIM(REPLACE(B.GRANTEE,'''','')), '@', 1) = SUBSTRING_INDEX(USER(), '@', 1) ");
                    sql.append("   AND B.PRIVILEGE_TYPE='SELECT'");

                    pstmt   = conn.prepareStatement(sql.toString());
                    rs      = pstmt.executeQuery();
                    out_ds.addTable(DbAdapterFactory.create(db_type).toDataTable("DB_OBJ", rs));
                    break;

                case "TIBR":   // TIBERO
                    // Get user list first for current service.
                    conn = repositoryUtil.getConnection();      
                    
                    sql = new StringBuilder();
                    sql.append("Select SS_USER       ");
                    sql.append("  From SYS_SERV_USER ");
                    sql.append(" Where SS_NAME = ?   ");
                    pstmt = conn.prepareStatement(sql.toString());
                    pstmt.setString(1, tmp_ds.getTable("SYS_SERV").getRow(0).getString("SS_NAME"));
                    rs = pstmt.executeQuery();
                    while (rs.next()) {
                        isUserExist = true;
                        // Escape quotes so the owner names stay string literals.
                        sbOwner.append("'").append(String.valueOf(rs.getString(1)).replace("'", "''")).append("',");
                    }
                    if (sbOwner.length() > 0) {
    	                sbOwner = new StringBuilder(sbOwner.substring(0, sbOwner.length()-1));
                    }
                    rs.close();
                    rs = null;
                    pstmt.close();
                    pstmt = null;
                    conn.close();
                    conn = null;

                    // Get TABLE & VIEW
                    conn    = DBObj_GetConnection(JNDI_name);
                    sql.setLength(0);
                    sql.append("Select ''           as TABLE_QUALIFIER, ");
                    sql.append("       ''           as TABLE_OWNER,     ");
                    sql.append("       TABLE_NAME   as TABLE_NAME,      ");
                    sql.append("       'TABLE'      as TABLE_TYPE,      ");
                    sql.append("       ''           as REMARKS          ");
                    sql.append("  From ALL_TABLES                       ");
                    if (isUserExist) {
                        sql.append(" Where Owner IN ("+ sbOwner +") "); 
                    }
                    sql.append("UNION                                   ");
                    sql.append("Select ''           as TABLE_QUALIFIER, ");
                    sql.append("       ''           as TABLE_OWNER,     ");
                    sql.append("       VIEW_NAME    as TABLE_NAME,      ");
                    sql.append("       'VIEW'       as TABLE_TYPE,      ");
                    sql.append("       ''           as REMARKS          ");
                    sql.append("  From ALL_VIEWS                        ");
                    if (isUserExist) {
                        sql.append(" Where Owner IN ("+ sbOwner +") "); 
                    }
                    
                    pstmt   = conn.prepareStatement(sql.toString());
                    rs      = pstmt.executeQuery();
                    out_ds.addTable(DbAdapterFactory.create(db_type).toDataTable("DB_OBJ", rs));
                    break;

                case "PPAS":   // Postgres Advanced Server
                    // Get user list first for current service.
                    conn = repositoryUtil.getConnection();      
                    
                    sql = new StringBuilder();
                    sql.append("Select SS_USER       ");
                    sql.append("  From SYS_SERV_USER ");
                    sql.append(" Where SS_NAME = ?   ");
                    pstmt = conn.prepareStatement(sql.toString());
                    pstmt.setString(1, tmp_ds.getTable("SYS_SERV").getRow(0).getString("SS_NAME"));
                    rs = pstmt.executeQuery();
                    while (rs.next()) {
                        isUserExist = true;
                        // Escape quotes so the owner names stay string literals.
                        sbOwner.append("'").append(String.valueOf(rs.getString(1)).replace("'", "''")).append("',");
                    }
                    if (sbOwner.length() > 0) {
    	                sbOwner = new StringBuilder(sbOwner.substring(0, sbOwner.length()-1));
                    }
                    rs.close();
                    rs = null;
                    pstmt.close();
                    pstmt = null;
                    conn.close();
                    conn = null;

                    // Get TABLE & VIEW
                    conn    = DBObj_GetConnection(JNDI_name);                    
                    
                    sql.setLength(0);
                    // Unlike ODP, ORA9 and TIBR, this branch fills TABLE_QUALIFIER and TABLE_OWNER
                    // from schema_name and owner.
                    sql.append("SELECT schema_name as TABLE_QUALIFIER ");
                    sql.append("     , owner       as TABLE_OWNER     ");
                    sql.append("     , table_name  as TABLE_NAME      ");
                    sql.append("     , 'TABLE'     as TABLE_TYPE      ");
                    sql.append("     , ''          as REMARKS         ");
                    sql.append("  FROM ALL_TABLES                     ");
                    if (isUserExist) {
                        sql.append(" WHERE owner IN ("+ sbOwner +") "); 
                    }
                    sql.append("UNION                                 ");
                    sql.append("SELECT schema_name as TABLE_QUALIFIER ");
                    sql.append("     , owner       as TABLE_OWNER     ");
                    sql.append("     , view_name   as TABLE_NAME      ");
                    sql.append("     , 'VIEW'      as TABLE_TYPE      ");
                    sql.append("     , ''          as REMARKS         ");
                    sql.append("  FROM ALL_VIEWS                      ");
                    if (isUserExist) {
                        sql.append(" WHERE owner IN ("+ sbOwner +") "); 
                    }

                    pstmt   = conn.prepareStatement(sql.toString());
                    rs      = pstmt.executeQuery();
                    out_ds.addTable(DbAdapterFactory.create(db_type).toDataTable("DB_OBJ", rs));
                    break;

                case "POST":   // PostgreSQL
                    conn = DBObj_GetConnection(JNDI_name);
                    
                    // The system schemas pg_catalog and information_schema are excluded, and there
                    // is no per-user filter. The owner and name columns are cast from the catalog
                    // name type to TEXT.
                    sql.append("Select ''           as TABLE_QUALIFIER, ");
                    sql.append("       CAST(tableowner AS TEXT) as TABLE_OWNER,     ");
                    sql.append("       CAST(tablename AS TEXT) as TABLE_NAME,      ");
                    sql.append("       'TABLE'      as TABLE_TYPE,      ");
                    sql.append("       ''           as REMARKS          ");
                    sql.append("  From pg_catalog.pg_tables             ");
                    sql.append(" Where schemaname NOT IN ('pg_catalog', 'information_schema')");
                    sql.append("UNION                                   ");
                    sql.append("Select ''           as TABLE_QUALIFIER, ");
                    sql.append("       CAST(viewowner AS TEXT) as TABLE_OWNER,     ");
                    sql.append("       CAST(viewname AS TEXT) as TABLE_NAME,      ");
                    sql.append("       'VIEW'       as TABLE_TYPE,      ");
                    sql.append("       ''           as REMARKS          ");
                    sql.append("  From pg_catalog.pg_views              ");
                    sql.append(" Where schemaname NOT IN ('pg_catalog', 'information_schema')");

                    pstmt   = conn.prepareStatement(sql.toString());
                    rs      = pstmt.executeQuery();
                    out_ds.addTable(DbAdapterFactory.create(db_type).toDataTable("DB_OBJ", rs));
                    break;

                // Unlisted types fail before any target connection is opened.
                default:
                	throw ExceptionUtil.createModelingServerException(MsgTbl.ERR_DB_NOT_SUPPORTED);
            }
            // finally closes the last result set, statement and connection after toDataTable has
            // read them. The returned DataSet therefore must not depend on them.
            return out_ds;
            
        } finally {
            if (rs != null)     rs.close();
            if (pstmt != null)  pstmt.close();
            if (conn != null)   conn.close();
        }
    }

}
