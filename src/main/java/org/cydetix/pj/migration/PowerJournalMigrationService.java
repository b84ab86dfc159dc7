/*
 * Adapts a JDBC data source as a read-only migration source. Connection properties go to the
 * JDBCDataMigration parent. getStatement calls prepareDataConnection when the inherited conn field
 * is still null, then checks the connection is valid before creating a Statement. Writing journals
 * is refused with a MigrationServiceException.
 */
package org.cydetix.pj.migration;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.cydetix.pj.data.Journal;
import org.cydetix.pj.migration.exception.MigrationServiceException;

/**
 * Provides an interface for extracting data from a PowerJournal database.
 *
 */
public class PowerJournalMigrationService extends JDBCDataMigration {

	/**
	 * Value reported by getMigrationTypeId for this source.
	 */
	public static final String MIGRATION_TYPE_ID = "PowerJournal";

	final static Logger logger = Logger.getLogger(PowerJournalMigrationService.class);

	public PowerJournalMigrationService() {
		super();
	}

	/**
	 * Explicit constructor allowing for the data source properities to be set.
	 * @param url
	 * @param username
	 * @param password
	 * @param driverPath
	 */
	public PowerJournalMigrationService(String url, String username, String password, String driverPath){
		super(url, username, password, driverPath);
	}

	@Override
	public Journal[] getJournals() throws MigrationServiceException {

		Statement st = null;
		try{
			st = getStatement();
		}finally{
			// Runs even when getStatement throws, so a statement that was created is closed; a
			// SQLException from closing is swallowed so it can't replace the original outcome.
			try{
				if (st != null && !st.isClosed()){
					st.close();
				}
			}catch (SQLException e){
				// not a big deal
			}
		}
		return null;
	}

	@Override
	public ArrayList<String> getJournalNames(){
		ArrayList<String> journals = new ArrayList<String>();

		return journals;
	}

	@Override
	public String getMigrationTypeId(){
		return MIGRATION_TYPE_ID;
	}

	/**
	 * Returns null after logging an error when the connection is still null or fails the validity
	 * check. Any exception, including one from prepareDataConnection, is wrapped in a
	 * MigrationServiceException.
	 */
	private Statement getStatement() throws MigrationServiceException {
		Statement st = null;
		try {
			if (conn == null){
				prepareDataConnection();
			}

			// validity check timeout in seconds
			if (conn != null && conn.isValid(4)){
				st = conn.createStatement();

			}else{
				logger.error("Can't establish a connection to the datasource.");
			}

		} catch (Exception e) {
			throw new MigrationServiceException("Failed to create datasource Statement", e);
		}
		return st;
	}

	@Override
	public boolean writeJournals(Journal[] journals)	throws MigrationServiceException {
		// Always throws, so this source can only be read from.
		throw new MigrationServiceException("Migration to PowerJournal NOT supported.");
	}
}
