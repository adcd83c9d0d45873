package com.ibm.connections.directory.services.data;

/**
 * Names of directory attributes: an entry's organization id and an organization's URL segment,
 * as named in the directory file.
 */
public class DSConstants {
	public static final String ATTRIBUTE_TYPE_IBM_SAAS_MULTI_TENANCY_ID = "orgid";
	public static final String ATTRIBUTE_TYPE_IBM_SAAS_ORGANIZATION_URL = "url";
	/** An organization's sharing intent; "1" means it may share. */
	public static final String ATTRIBUTE_TYPE_IBM_LIVE_SHARING_INTENT = "sharingIntent";
}
