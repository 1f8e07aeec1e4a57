package common.adapter;

/**
 * EDB Postgres Advanced Server runs on PostgreSQL, and its Oracle-style type names (VARCHAR2,
 * NUMBER, CLOB, BLOB) are aliases that its JDBC driver reports as the PostgreSQL types.
 */
public class PpasAdapter extends PostgresAdapter {
}
