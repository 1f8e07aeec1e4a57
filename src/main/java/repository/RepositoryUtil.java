/*
 * Defines a contract for controlling a repository database server, opening a JDBC connection to it
 * and binding parameters on PreparedStatements. The lifecycle methods report, start and stop the
 * server, and getConnection opens a connection against it. The setters come in overloads by
 * parameter type: the typed forms bind SQL NULL for a null value, and the Object forms cast or
 * convert before delegating. RepositoryUtilImpl provides every method except getConnection.
 */
package repository;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public interface RepositoryUtil {
	public boolean isServerStarted();
	public void startServer() throws Exception;
	public void shutdownServer() throws Exception;
	public Connection getConnection() throws Exception;
	/**
	 * The implementation in RepositoryUtilImpl returns the argument unchanged.
	 */
	public Object chgParam(Object param);
	public void setObject(PreparedStatement stat, int index, Object param) throws SQLException;
	public void setString(PreparedStatement stat, int index, String param) throws SQLException;
	public void setString(PreparedStatement stat, int index, Object param) throws SQLException;
	public void setTimestamp(PreparedStatement stat, int index, Timestamp param) throws SQLException;
	public void setTimestamp(PreparedStatement stat, int index, Object param) throws SQLException;
	public void setInteger(PreparedStatement stat, int index, Object param) throws SQLException;
	public void setInteger(PreparedStatement stat, int index, Integer param) throws SQLException;
	public void setInteger(PreparedStatement stat, int index, int param) throws SQLException;
	public void setBytes(PreparedStatement stat, int index, Object param) throws SQLException, IOException;
	public void setBytes(PreparedStatement stat, int index, byte[] param) throws SQLException, IOException;
	public void clearParameters(PreparedStatement stat) throws SQLException;
	public ResultSet executeQuery(PreparedStatement stat) throws SQLException;
	public int executeUpdate(PreparedStatement stat) throws SQLException;
}
