/*
 * Tests PowerJournalMigrationService against JDBC sources. It opens its connection only on first
 * use, turns a source it cannot connect to into a MigrationServiceException, and refuses writes
 * with their own message.
 */
package org.cydetix.pj.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.cydetix.pj.data.Journal;
import org.cydetix.pj.migration.exception.MigrationServiceException;
import org.junit.Test;

/** J19: the migration service over a JDBC source. */
public class PowerJournalMigrationServiceTest {

	@Test
	public void getJournalsConnectsOnFirstUseAndOpensAStatement() throws Exception {
		// This is a new, empty in-memory H2 database, and the test expects getJournals() to return
		// null from it.
		PowerJournalMigrationService service = new PowerJournalMigrationService("jdbc:h2:mem:powerjournal", "sa",
				"", "org.h2.Driver");
		// The connection is null until getJournals() is first called, and open afterwards.
		assertNull(service.conn);
		assertNull(service.getJournals());
		assertFalse(service.conn.isClosed());
		assertEquals("PowerJournal", service.getMigrationTypeId());
	}

	@Test
	public void anUnreachableSourceAndWritingAreRefused() {
		// If getJournals() cannot connect to this source, it must throw a
		// MigrationServiceException with the statement message, not some other exception.
		PowerJournalMigrationService unreachable = new PowerJournalMigrationService(
				"jdbc:hsqldb:hsql://localhost:1/none", "sa", "", "org.hsqldb.jdbcDriver");
		try {
			unreachable.getJournals();
			fail("an unreachable source was read");
		} catch (MigrationServiceException e) {
			assertEquals("Failed to create datasource Statement", e.getMessage());
		}
		try {
			// Writing is refused even for an empty array on the same unreachable service.
			unreachable.writeJournals(new Journal[0]);
			fail("a write was accepted");
		} catch (MigrationServiceException e) {
			assertEquals("Migration to PowerJournal NOT supported.", e.getMessage());
		}
	}
}
