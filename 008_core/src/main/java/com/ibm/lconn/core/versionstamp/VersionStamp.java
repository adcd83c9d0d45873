package com.ibm.lconn.core.versionstamp;

import com.ibm.lconn.core.util.Build;

/**
 * The version stamp put on resource URLs (etag, versionStamp parameter) so browsers reload them
 * after a new build or restart: the build level and the time this deployment started.
 */
public enum VersionStamp {
	INSTANCE;

	private final String stamp = Build.getBuild() + "-" + Long.toString(System.currentTimeMillis(), 36);

	public String getVersionStamp() {
		return stamp;
	}
}
