/*
 * Stand-in for the J-Jobs host's data source (datasource), which is not available here. It
 * resolves the name the way the NO_JTA mode does: a JNDI DataSource looked up with
 * running.common.InitialContextFactory.
 */
package datasource;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.NamingException;
import javax.sql.DataSource;

import running.common.InitialContextFactory;

public class JJobsDatasourceForBizActor {
	private final String name;

	public JJobsDatasourceForBizActor(String name) {
		this.name = name;
	}

	public Connection getConnection() throws NamingException, SQLException {
		return ((DataSource) InitialContextFactory.lookup(name)).getConnection();
	}
}
