/*
 * Checked exception type carrying only a fixed serialVersionUID and no added state.
 */
package com.ibm.lconn.client.base.exception;

public class GenericException extends Exception {

	private static final long serialVersionUID = -6554671371793755608L;

}
