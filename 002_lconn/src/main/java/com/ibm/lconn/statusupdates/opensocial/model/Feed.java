/*
 * Declares an empty model class with no fields or methods.
 */
package com.ibm.lconn.statusupdates.opensocial.model;

public class Feed {
}
