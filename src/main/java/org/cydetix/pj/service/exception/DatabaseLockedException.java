package org.cydetix.pj.service.exception;

/**
 * Database is locked and can't be edited.
 *
 */
public class DatabaseLockedException extends Exception {

	/**
	 * Fixed serial id keeps serialized instances readable across recompiles of this class.
	 */
	private static final long serialVersionUID = -4555676849680490900L;

}
