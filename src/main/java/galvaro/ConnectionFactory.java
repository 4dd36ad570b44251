/*
 * Holds a database driver class name, URL and credentials, and opens a JDBC connection on request,
 * turning every failure into an Exception built from the "dbConnFailed" message template. The four
 * key constants name the entries Check_dad_xml puts into the checker parameter table.
 */
package galvaro;

import java.sql.Connection;
import java.sql.DriverManager;
import java.text.MessageFormat;
import java.util.ResourceBundle;

public class ConnectionFactory {
	
	public final static String USER_ID = "userID";
	public final static String PASSWORD = "password";
	public final static String DB_DRIVER = "dbDriver";
	public final static String DB_URL = "dbURL";

	private String userID = null;
	private String password = null;
	private String dbDriver = null;
	private String dbURL = null;
	private ResourceBundle msgResources;

	public ConnectionFactory(String dbDriver, String dbURL, String userID, String password, 
		ResourceBundle msgResources) {

		this.dbDriver = dbDriver;
		this.dbURL = dbURL;
		this.userID = userID;
		this.password = password;		
		this.msgResources = msgResources;
	}

	public Connection getConnection() throws Exception {

		Connection conn = null;
		String errorMsg =
			"";

		// With no driver or no URL no attempt is made, errorMsg stays empty, and the exception
		// below is still thrown.
		if (conn == null && dbDriver != null && dbURL != null) {
			try {
				// Loading and instantiating the driver class lets it register with DriverManager
				// before the URL is used.
				Class.forName(dbDriver).newInstance();
				conn = DriverManager.getConnection(dbURL, userID, password);
			} catch (Exception e) {
				errorMsg = e.toString();
			}
		}

		if (conn == null) {
			// The text of the caught exception is the only format argument for the resource
			// message.
			Object[] args = { errorMsg };
			throw new Exception(MessageFormat.format(msgResources.getString("dbConnFailed"), args));

		}

		return conn;
	}

}
