package org.cydetix.pj.migration;

import java.util.ArrayList;

import org.cydetix.pj.data.Journal;
import org.cydetix.pj.migration.exception.MigrationServiceException;

/**
 * This interface defines the connection service that will allow data
 * migrations to occur.
 *
 */
public interface MigrationService {
	public void prepareDataConnection() throws Exception;
	public Journal[] getJournals() throws MigrationServiceException;
	/**
	 * Returns whether the write succeeded; an implementation that cannot write throws instead.
	 */
	public boolean writeJournals(Journal[] journals) throws MigrationServiceException;
	public ArrayList<String> getJournalNames();
	public String getMigrationTypeId();
}
