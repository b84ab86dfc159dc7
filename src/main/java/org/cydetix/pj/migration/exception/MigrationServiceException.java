package org.cydetix.pj.migration.exception;

/**
 * Handles exceptions pertaining to the support data migrations.
 *
 */
public class MigrationServiceException extends Exception {

	private static final long serialVersionUID = 7770345934319069745L;

	/**
	 * Keeps the underlying cause so the original failure stays in the stack trace.
	 */
	public MigrationServiceException(String message, Throwable e){
		super(message, e);
	}

	public MigrationServiceException(String message){
		super(message);
	}
}
