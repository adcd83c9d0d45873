/*
 * Checked exception type that declares no fields or constructors of its own.
 */
package com.ibm.lconn.client.base.exception;

public class DisconnectException extends Exception {

}
