/*
 * Picks the DbAdapter implementation for a short database type code, compared case-insensitively,
 * and returns a new instance on each call. Several codes can share one adapter, such as SQLS, SQL2
 * and SQLA for SqlServerAdapter.
 */
package common.adapter;

public class DbAdapterFactory {
    /**
     * dbType must not be null, because the first comparison calls a method on it. For example,
     * "ora9" and "ODP" both yield an OracleAdapter.
     */
    public static DbAdapter create(final String dbType) throws Exception {
        DbAdapter dbAdapter;
        if (dbType.equalsIgnoreCase("SQLS") || dbType.equalsIgnoreCase("SQL2") || dbType.equalsIgnoreCase("SQLA")) {
            dbAdapter = new SqlServerAdapter();
        } else if (dbType.equalsIgnoreCase("ODP") || dbType.equalsIgnoreCase("ORA9")) {
            dbAdapter = new OracleAdapter();
        } else if (dbType.equalsIgnoreCase("MYS")) {
            dbAdapter = new MySqlAdapter();
        } else if (dbType.equalsIgnoreCase("ALTI")) {
            dbAdapter = new AltibaseAdapter();
        } else if (dbType.equalsIgnoreCase("TIBR")) {
            dbAdapter = new TiberoAdapter();
        } else if (dbType.equalsIgnoreCase("MARI")) {
            dbAdapter = new MariaDbAdapter();
        } else if (dbType.equalsIgnoreCase("DB2")) {
            dbAdapter = new Db2Adapter();
        } else if (dbType.equalsIgnoreCase("POST")) {
            dbAdapter = new PostgresAdapter();
        } else if (dbType.equalsIgnoreCase("HANA")) {
            dbAdapter = new HanaAdapter();
        } else if (dbType.equalsIgnoreCase("PPAS")) {
            dbAdapter = new PpasAdapter();
        } else if (dbType.equalsIgnoreCase("AURR")) {
            dbAdapter = new AuroraAdapter();
        }  else if (dbType.equalsIgnoreCase("MORA")) {
            throw new Exception("Not supported database.");
        } else {
            throw new Exception("Not supported database.");
        }
        return dbAdapter;
    }
}
