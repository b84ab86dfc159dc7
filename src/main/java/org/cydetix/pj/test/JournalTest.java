/*
 * Exercises the Hibernate mapping of journals, entries and tags against the configured database. A
 * single SessionFactory is built once in the static block, and the test methods either open their
 * own session or use one that is handed in. main saves a new journal with one entry through
 * JournalService, then prints every journal and its entries as read back through that service.
 */
package org.cydetix.pj.test;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.cydetix.pj.data.Entry;
import org.cydetix.pj.data.Journal;
import org.cydetix.pj.data.Tag;
import org.cydetix.pj.service.JournalService;

public class JournalTest {

	private static Configuration config = new Configuration();
	private static SessionFactory sessionFactory;
	
	static {
		// configure() with no argument loads the default Hibernate configuration resource, and the
		// factory can only be built after it. Both run once, when the class loads.
		config.configure();
		sessionFactory = config.buildSessionFactory();
	}

	/**
	 * Each call opens a new session, which the caller owns and must close.
	 */
	protected static Session getSession() {
		return sessionFactory.openSession();
	}

	
	/**
	 * Opens and closes its own session, so the returned journals are detached from any session by
	 * the time the caller sees them.
	 */
	public List<Journal> getAllJournals(SessionFactory sessionFactory) {
	    Session session = sessionFactory.openSession();
	    List result = null;
	
	    try {
	        String hql = "from Journal as journal";
	        result = session.createQuery(hql).list();
	        Hibernate.initialize(result);	
	    } finally {
	        session.close();
	    }
	    return result;
	}

	
    /**
     * Uses the caller's session and leaves it open. The journal list comes from JournalService
     * before the transaction begins, and the new entry goes to the first journal only.
     */
    public void createEntryTest(Session session) throws Exception {

        Transaction tx = null;

    	List<Journal> journals  = JournalService.getJournals();
    	
        try {
            tx = session.beginTransaction();
            if(journals.size() > 0){
            	Journal j = journals.get(0);
            	
            	Set<Tag> tags = new HashSet();
            	
            	Tag newTag = new Tag("Test");
            	tags.add(newTag);
            	Tag newTag2 = new Tag("someTag");
            	tags.add(newTag2);

            	Entry entry = new Entry( j,new Date(), false, "My first test entry", "Some technical content.. blah blah..", tags);
            
            	// The entry is added to the journal's collection as well as persisted, so the
            	// in-memory journal matches what is stored.
            	j.getEntries().add(entry);
            	session.persist(entry);
            	tx.commit();
            }else{
            	System.out.println("No Journals found, cant add Entry!");
            }
          
        } catch (Exception e) {
            // On any failure the transaction is rolled back if one was started, and the error is
            // rethrown wrapped, keeping the original as its cause.
            if (tx != null) {
                tx.rollback();
            }
            throw new Exception("Transaction failed", e);
        }
    }
	
	  /**
	   * Both journals are saved in one transaction, so either both are stored or, on failure,
	   * neither is.
	   */
	  public void createJournalTest(SessionFactory sessionFactory) throws Exception {

	    	Session session = sessionFactory.openSession();
	        Transaction tx = null;
	        try {
	            tx = session.beginTransaction();
	            session.save(new Journal("Linux Notes", "password", new Date(),null));
	            session.save(new Journal("Personal", "password", new Date(), null));
	            tx.commit();
	        } catch (Exception e) {
	            if (tx != null) {
	                tx.rollback();
	            }
	            throw new Exception("Transaction failed", e);
	        } finally {
	            session.close();
	        }

		}
	    public static void main(String[] args)  throws Exception{
	    	
	    	Journal newJournal = new Journal("New Add Jnl", "secret",new Date(),null);
	    	
	    	Set<Tag> tags = new HashSet();
	    	
	    	Tag newTag = new Tag("Test");
	    	tags.add(newTag);
	    	Tag newTag2 = new Tag("someTag");
	    	tags.add(newTag2);
	    	Entry entry = new Entry( newJournal,new Date(), false, "My first test entry", "Some technical content.. blah blah..", null);
	        	
	    	Set<Entry> data = new HashSet();
	    	data.add(entry);
	    	newJournal.setEntries( data);
	    	
	    	// Saving goes through JournalService rather than through this class's SessionFactory.
	    	JournalService.saveJournal(newJournal);
	    	
	    	List allJournals = JournalService.getJournals();
	    	
	    	System.out.println("List all journals....");
	    	for (Iterator it1 = allJournals.iterator(); it1.hasNext();) {
	    		Journal jnl = (Journal) it1.next();
	  
	    		System.out.println("Journal id=" + jnl.getId() + " title=" + jnl.getTitle() + " pswd=" +   jnl.getPassword() +
	    				"entries" + jnl.getEntries() );
	    	
	    		// Inner loop prints each entry of the current journal, indented with a tab.
	    		for (Iterator it2 = jnl.getEntries().iterator(); it2.hasNext();) {
	    			Entry ent = (Entry) it2.next();
	    			System.out.println("\t[Entry] id=" + ent.getId() + " date=" +   ent.getCreateDate() + " private=" +   ent.getPrivateEntry()
	    					+ " desc=" +   ent.getDescription());
	    			
	    		}
	    	}
	    	
	    	
			} 

	
	
	
}
