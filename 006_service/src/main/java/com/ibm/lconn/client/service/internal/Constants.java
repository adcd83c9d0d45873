/*
 * Declares an empty interface with no constants or methods.
 */
package com.ibm.lconn.client.service.internal;

public interface Constants {
}
