package org.cydetix.pj.service;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * This class is the component responsible for connecting the ORM framework
 * with the database.
 *
 */
public abstract class PJService {

	private static Configuration config = null;
	private static SessionFactory sessionFactory;
	
	static {
		config = new Configuration();
		config.configure();
		// Runs once on class load. configure() reads hibernate.cfg.xml from the classpath, and a
		// failure here makes every service class unusable.
		sessionFactory = config.buildSessionFactory();
	}
	
	/**
	 * Important: closing the session is the reponsibility of the calling method.
	 * @return a newly opened session
	 */
	protected static Session getSession(){
		// Every call opens a new session; nothing here reuses or closes sessions.
		return sessionFactory.openSession();
	}

}
