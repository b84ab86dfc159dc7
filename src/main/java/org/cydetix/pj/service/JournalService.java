/*
 * Hibernate-backed data access for journals and their entries: each static method opens its own
 * session from PJService and closes it before returning, so returned objects are detached. Journal
 * passwords are stored encrypted with a shared jasypt StandardPBEStringEncryptor, which is also
 * registered with Hibernate's encryptor registry. saveJournal encrypts on first save,
 * validatePassword decrypts to compare, and updatePassword builds on validatePassword. The read
 * queries turn JDBC connection failures into DatabaseLockedException, while saveJournal,
 * deleteJournal and updatePassword catch any exception and return null or false instead.
 */
package org.cydetix.pj.service;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.exception.JDBCConnectionException;
import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.jasypt.hibernate.encryptor.HibernatePBEEncryptorRegistry;
import org.cydetix.pj.data.Entry;
import org.cydetix.pj.data.Journal;
import org.cydetix.pj.service.exception.DatabaseLockedException;
import org.cydetix.pj.util.StringUtil;

public class JournalService extends PJService {

	static Logger logger = Logger.getLogger(JournalService.class);

	// Initialize the PBE encryption mechanism for the password field.
	// The encryption pass phrase is set here.
	private static final String encPassword = "CHANGE_ME_ENCRYPTION_PASSWORD";

	/**
	 * Shared by every method here; the static block sets its password before use, and the registry
	 * block below makes the same instance available to Hibernate under the name
	 * hibernateStringEncryptor.
	 */
	protected static StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();
	static {encryptor.setPassword(encPassword);}
	//fetch the encryptor registry (singleton)
	protected static HibernatePBEEncryptorRegistry registry = null;
	static {
		registry = HibernatePBEEncryptorRegistry.getInstance();
		registry.registerPBEStringEncryptor("hibernateStringEncryptor", encryptor);
	}

	/**
	 * by creating a session on startup, we force the DB to be loaded
	 * consistantly throughout the app.
	 */
	public static void init(){
		getSession();
	}

	@SuppressWarnings("unchecked")
	public static List<Journal> getJournals() throws DatabaseLockedException {

		List<Journal> journals = null;
		// work with the db

		Session session = getSession();
		try {
			// Results are sorted by title; the session is closed in finally, so the journals in
			// the list are detached.
			journals = session.createQuery("from Journal as journal order by journal.title").list();
		}catch (JDBCConnectionException e){
			// A JDBC connection failure is reported as DatabaseLockedException; other Hibernate
			// errors propagate unchanged.
			throw new DatabaseLockedException();
		} finally {
			session.close();
		}
		return journals;
	}

	public static Journal getJournal(int id) throws DatabaseLockedException {

		Session session = getSession();
		Journal j = null;
		try {
			Query query = session.createQuery("from Journal as journal where journal.id = :id");
			query.setInteger("id", id);
			@SuppressWarnings("unchecked")
			List<Journal> journalList = query.list();
			if (journalList != null && journalList.size() > 0){
				j = journalList.get(0);
				// Initialised while the session is still open so the journal can be used after
				// close; null is returned when no row has the id.
				Hibernate.initialize(j);
			}

		}catch (JDBCConnectionException e){
			throw new DatabaseLockedException();
		}finally {
			session.close();
		}
		return j;
	}

	/**
	 * Looks up the first journal with the title, decrypts its stored password and compares it with
	 * the supplied one, normalised by StringUtil.blankNull. Returns null for an unknown title or a
	 * mismatch.
	 */
	public static Journal validatePassword(String title, String password){

		password = StringUtil.blankNull(password);
		Journal j = null;
		Session session = getSession();
		logger.debug("validate: title=" + title);

		try {
			Query query = session.createQuery("from Journal as journal where journal.title = :title");
			query.setString("title", title);
			@SuppressWarnings("unchecked")
			List<Journal> journalList = query.list();
			if (journalList != null && journalList.size() > 0){
				j = journalList.get(0);
				logger.debug("j id=" + j.getId());
				// only return a valid Journal if the password supplied works.

				if (password.equals( encryptor.decrypt(j.getPassword()))){
					Hibernate.initialize(j);
				}else{
					j = null;
				}
			}
		}finally{
			session.close();
		}

		return j;
	}

	public static Journal saveJournal(Journal journal){

		logger.debug("in saveJournal") ;
		Session session = null;

		try{
			if (journal != null){
				session = getSession();
				Transaction tx = session.beginTransaction();

				// Ids below 1 mark an unsaved journal: only then is the plain password encrypted.
				// Updates merge the journal as given, without re-encrypting.
				if (journal.getId() < 1){
					// new save
					journal.setPassword(encryptor.encrypt(journal.getPassword()));
					Integer newJId = (Integer)session.save(journal);
					logger.debug("save returned value=" + newJId.toString());
					// The returned journal is re-read by the generated id; for example, save
					// returning 7 leads to getJournal(7).
					journal = getJournal(newJId);
				}else{
					// update existing Journal
					journal = (Journal) session.merge(journal);
					session.update(journal);
				}

				tx.commit();
			}
		}catch(Exception e){
			logger.error("Failed to save Journal! Error:", e);
			// Any failure, including during commit, yields null, so callers test the result rather
			// than catch.
			journal = null;
		}finally{
			if (session != null){
				session.close();
			}
		}

		return journal;
	}

	/**
	 * Returns false only when an exception is thrown; a null journal returns true without touching
	 * the database.
	 */
	public static boolean deleteJournal(Journal journal){
		boolean deleted = true;
		Session session = null;

		try{
			if (journal != null){
				session = getSession();
				Transaction tx = session.beginTransaction();
				session.delete(journal);
				tx.commit();
				deleted = true;
			}
		}catch(Exception e){
			System.err.println("Failed to delete Journal! Error:" + e);
			deleted = false;
		}finally{
			if (session != null){
				session.close();
			}
		}

		return deleted;
	}

	public static Journal updatePassword(Journal journal, String oldPassword, String newPassword){

		Session session = null;

		oldPassword = StringUtil.blankNull(oldPassword);
		newPassword = StringUtil.blankNull(newPassword);

		try{
			if (journal != null){
				session = getSession();
				Transaction tx = session.beginTransaction();
				// Re-checks the old password through validatePassword, which reloads the journal
				// by title. On a mismatch journal becomes null, nothing is updated and null is
				// returned.
				journal = validatePassword(journal.getTitle(), oldPassword);
				if (journal != null){
					// only update if we're successful with the password test.
					journal.setPassword(encryptor.encrypt(newPassword));
					session.update(journal);
				}
				tx.commit();
			}
		}catch(Exception e){
			System.err.println("Failed to delete Journal! Error:" + e);
			journal = null;
		}finally{
			if (session != null){
				session.close();
			}
		}

		return journal;
	}

	/**
	 * The journal argument is not read; the entry is deleted in its own transaction, and a null
	 * entry is only logged.
	 */
	public static void removeEntry(Journal j, Entry e) {

		if (e != null) {
			Session session = null;
			try {
				session = getSession();
				Transaction tx = session.beginTransaction();
				session.delete(e);

				tx.commit();
			} finally {
				session.close();
			}
		} else {
			logger.debug("Entry provided was null, can't delete");
		}
	}

	/**
	 * Searches the journal's loaded entries rather than querying, so entry_id must be non-null.
	 * Returns null when no entry matches or the journal has none; on a match, getTags touches the
	 * tag collection.
	 */
	public static Entry getEntry(final Journal j, Integer entry_id) {
		Entry e = null;

		if (j.getEntries() != null && !j.getEntries().isEmpty()) {
			for (Entry thisE : j.getEntries()) {
				if (thisE.getId() == entry_id.intValue()) {
					// force the eager load
					Session session = getSession();
					try {
						Hibernate.initialize(thisE);
						thisE.getTags();
					} finally {
						session.close();
					}
					e = thisE;
					break;
				}
			}
		}

		return e;
	}

	public static int saveNewEntry(Entry e) {
		int id = -1;
		if (e != null) {
			Session session = null;
			try {
				session = getSession();
				Transaction tx = session.beginTransaction();
				// save returns the generated identifier as a Serializable; appending an empty
				// string and parsing gives the int, e.g. 12 becomes "12" then 12.
				id = new Integer(session.save(e)+"");

				tx.commit();
			} finally {
				session.close();
			}
		} else {
			logger.debug("Entry provided was null, can't save");
		}
		return id;
	}

	public static int saveEntry(Entry e) {
		int id = -1;
		if (e != null) {
			Session session = null;
			try {
				session = getSession();
				Transaction tx = session.beginTransaction();

				// Entries with a positive id count as existing and keep that id; otherwise the id
				// generated by save is returned. A null entry returns -1.
				if (e.getId() > 0) {
					session.saveOrUpdate(e);
					id = e.getId();
				} else {
					id = new Integer(session.save(e)+"");
				}

				tx.commit();
			} finally {
				session.close();
			}
		} else {
			logger.debug("Entry provided was null, can't save");
		}
		return id;
	}

	/** Saves the new entry. The oldEntry and moveTags arguments are
	 * currently not used.
	 *
	 * @param oldEntry
	 * @param newEntry
	 * @param moveTags
	 */
	public static void moveEntry(Entry oldEntry, Entry newEntry, boolean moveTags) {

		if (newEntry != null) {
			Session session = null;
			try {
				session = getSession();
				Transaction tx = session.beginTransaction();
				// Only the new entry is stored, by saveNewEntry, which opens and commits its own
				// session.
				saveNewEntry(newEntry);

				tx.commit();
			} finally {
				session.close();
			}
		}

	}
}
