/*
 * Declares a public class with no fields or methods of its own.
 */
package com.ibm.lconn.client.service.helper;

public class ServiceDocument {
}
