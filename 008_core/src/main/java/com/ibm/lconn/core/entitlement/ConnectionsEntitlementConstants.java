package com.ibm.lconn.core.entitlement;

/**
 * Entitlement constant values. The entitlement dom_mail__allowFreemium can be
 * used to determine if a cloud instance is freemium (or has a higher level
 * subscription like premium)
 * 
 */
public class ConnectionsEntitlementConstants {
	/**
	 * The value for this entitlement determines if the org is on a free or a
	 * premium subscription.
	 */
	public static final String ENTITLEMENT_FREEMIUM = "dom_mail__allowFreemium";
}
