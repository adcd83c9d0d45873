/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.ibm.lconn.client.service.helper;

public class AccountsHelperObsolete {
}
