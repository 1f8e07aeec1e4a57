package repository;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Properties;

import org.apache.derby.drda.NetworkServerControl;

/**
 * Holds the shared setup for both repository variants. The constructor loads the Derby client
 * driver and sets derby.system.home. It also stores the boot password in the connection
 * properties, builds the client URL and creates a NetworkServerControl for the same host and port.
 * isServerStarted, startServer and shutdownServer all go through that control, and subclasses
 * supply getConnection. The statement helpers map null to SQL NULL of a matching type.
 */
public abstract class RepositoryUtilImpl implements RepositoryUtil {

	protected static final String DERBY_CLIENT_DRIVER = "org.apache.derby.jdbc.ClientDriver";
	
	/**
	 * Holds only bootPassword; it is passed to every DriverManager.getConnection so the encrypted
	 * database is booted with that key.
	 */
	protected Properties properties;
	
	protected String derbyClientUrl;
	
	private NetworkServerControl serverControl;
	
	public RepositoryUtilImpl(
			String derbyHome,
			String databaseName,
			String bootPassword,
			String host,
			int port
	) throws Exception {
		Class.forName(DERBY_CLIENT_DRIVER).newInstance();
	
		// This is a JVM-wide property and affects any Derby engine started in this JVM, including
		// one started by startServer.
		System.setProperty("derby.system.home", derbyHome);

		properties = new Properties();
		properties.setProperty("bootPassword", bootPassword);

		derbyClientUrl = "jdbc:derby://" + host + ":" + port + "/" + databaseName;
		
		serverControl = new NetworkServerControl(InetAddress.getByName(host), port);
	}
	
	@Override
	public synchronized boolean isServerStarted() {
		try {
			serverControl.ping();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	@Override
	public void startServer() throws Exception {
		// start(null) launches the server without console output. The loop then polls every 500 ms
		// up to 60 times (about 30 seconds). Each try pings and opens and closes a real connection
		// with the boot password, so success means the database boots and is not merely listening.
		serverControl.start(null);

		boolean isAvailableDerbyConnection = false;
		for (int i = 0; i < 60; i++) {
			try {
				Thread.sleep(500);
				
				serverControl.ping();
				
				Connection connection = DriverManager.getConnection(derbyClientUrl, properties);
				
				if (connection != null) {
					isAvailableDerbyConnection = true;
					connection.close();
					break;
				}
			} catch (Exception e) {
				// The removed text must match ";bootPassword=<value>" exactly. Failures are only
				// printed, and the loop keeps trying until the attempts run out.
				if (e.getMessage() != null && e.getMessage().contains(";bootPassword=")) {
					new Exception(e.getMessage().replace(String.format(";bootPassword=%s", properties.getProperty("bootPassword")), "")).printStackTrace();
				} else {
					e.printStackTrace();
				}
			}
		}
		
		if (!isAvailableDerbyConnection) {
			throw new Exception("Fail to start repository.");
		}
	}

	@Override
	public void shutdownServer() throws Exception {
		// Polls up to 60 times at 500 ms; the first failed ping counts as stopped. The method
		// throws only if every ping still succeeds.
		serverControl.shutdown();
		
		boolean isShutdownDerby = true;
		for (int i = 0; i < 60; i++) {
			try {
				Thread.sleep(500);
				serverControl.ping();
				isShutdownDerby = false;
			} catch (Exception e) {
				isShutdownDerby = true;
				break;
			}
		}
		
		if (!isShutdownDerby) {
			throw new Exception("Fail to shutdown repository.");
		}
	}
	
	@Override
	public abstract Connection getConnection() throws Exception;

	@Override
	public Object chgParam(Object param) {
		return param;
	}

	@Override
	public void setObject(PreparedStatement stat, int index, Object param) throws SQLException {
		if (param != null)
			stat.setObject(index, param);
		else
			stat.setObject(index, null);
	}

	@Override
	public void setString(PreparedStatement stat, int index, String param) throws SQLException {
		if (param != null)
			stat.setString(index, param);
		else
			stat.setNull(index, Types.VARCHAR);
	}

	@Override
	public void setString(PreparedStatement stat, int index, Object param)
			throws SQLException {
		// Any non-null object is bound as its toString text, for example an Integer 5 as "5".
		if (param != null)
			stat.setString(index, param.toString());
		else
			stat.setNull(index, Types.VARCHAR);
	}

	@Override
	public void setTimestamp(PreparedStatement stat, int index, Timestamp param)
			throws SQLException {
		if (param != null)
			stat.setTimestamp(index, param);
		else
			stat.setNull(index, Types.TIMESTAMP);
	}
	
	@Override
	public void setTimestamp(PreparedStatement stat, int index, Object param)
			throws SQLException {
		// A non-Timestamp value throws ClassCastException, and null takes the TIMESTAMP NULL path.
		setTimestamp(stat, index, (Timestamp) param);
	}
	
	@Override
	public void setInteger(PreparedStatement stat, int index, Object param)
			throws SQLException {
		// A non-Integer value throws ClassCastException, and null takes the INTEGER NULL path.
		setInteger(stat, index, (Integer) param);
	}
	
	@Override
	public void setInteger(PreparedStatement stat, int index, Integer param)
			throws SQLException {
		if (param != null)
			stat.setInt(index, param);
		else
			stat.setNull(index, Types.INTEGER);
	}

	@Override
	public void setInteger(PreparedStatement stat, int index, int param)
			throws SQLException {
		stat.setInt(index, param);
	}
	
	@Override
	public void setBytes(PreparedStatement stat, int index, Object param)
			throws SQLException, IOException {
		setBytes(stat, index, (byte[])param);
	}
	
	@Override
	public void setBytes(PreparedStatement stat, int index, byte[] param)
			throws SQLException, IOException {
		// The bytes are bound as a binary stream of their exact length, and null is bound as a
		// BLOB NULL.
		if (param != null) {
			InputStream inpStr = new ByteArrayInputStream(param);
			stat.setBinaryStream(index, inpStr, param.length);
			inpStr.close();
		} else {
			stat.setNull(index, Types.BLOB);
		}
	}
	
	@Override
	public void clearParameters(PreparedStatement stat)
			throws SQLException {
		stat.clearParameters();
	}
	
	@Override
	public ResultSet executeQuery(PreparedStatement stat)
			throws SQLException {
		return stat.executeQuery();
	}
	
	@Override
	public int executeUpdate(PreparedStatement stat)
			throws SQLException {
		return stat.executeUpdate();
	}
}
