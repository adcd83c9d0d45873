/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.ibm.lconn.client.service.exception;

public class ConnectionsException {
	
}
