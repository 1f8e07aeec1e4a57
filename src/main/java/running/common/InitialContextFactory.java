/*
 * Builds one JNDI InitialContext with empty properties when the class loads and serves name
 * lookups from it.
 */
package running.common;

import common.LogWriter;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class InitialContextFactory {
	private static Context context = null;

	static {
		// The private constructor runs only here and fills the static context; if creation fails,
		// the error is logged and context stays null, so lookup throws NamingException.
		new InitialContextFactory();
	}

	private InitialContextFactory() {
		try {
			Properties properties = new Properties();
			context = new InitialContext(properties);
		} catch (Exception ex) {
			LogWriter.WriteRLog("InitialContextFactory", ex.getMessage(), LogWriter.MSG_TYPE.ERROR, ex);
		}
	}

	public static Object lookup(String name) throws NamingException {
		if (context == null)
			throw new NamingException("Naming context is not initialized");
		return context.lookup(name);
	}
}
