package common.adapter;

/**
 * Amazon Aurora (MySQL-compatible edition) speaks the MySQL dialect and is reached with a MySQL or
 * MariaDB driver.
 */
public class AuroraAdapter extends MySqlAdapter {
}
