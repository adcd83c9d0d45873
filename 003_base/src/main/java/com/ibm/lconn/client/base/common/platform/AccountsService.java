/*
 * Declares an empty public class with no fields or methods.
 */
package com.ibm.lconn.client.base.common.platform;

public class AccountsService {
}
