package common.adapter;

/**
 * MariaDB speaks the MySQL dialect; MySqlAdapter knows the type names of both drivers.
 */
public class MariaDbAdapter extends MySqlAdapter {
}
