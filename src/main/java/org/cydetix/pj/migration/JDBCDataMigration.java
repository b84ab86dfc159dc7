package org.cydetix.pj.migration;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * A MigrationService that reads its data through a JDBC connection, opened by
 * prepareDataConnection from the url, user name, password and driver class it was given.
 */
public abstract class JDBCDataMigration implements MigrationService {

	protected String url;
	protected String username;
	protected String password;
	protected String driverPath;

	/**
	 * Null until prepareDataConnection has connected.
	 */
	protected Connection conn;

	public JDBCDataMigration() {
	}

	public JDBCDataMigration(String url, String username, String password, String driverPath) {
		this.url = url;
		this.username = username;
		this.password = password;
		this.driverPath = driverPath;
	}

	/**
	 * Loads the driver class named by driverPath and connects to url.
	 */
	public void prepareDataConnection() throws Exception {
		Class.forName(driverPath);
		conn = DriverManager.getConnection(url, username, password);
	}
}
