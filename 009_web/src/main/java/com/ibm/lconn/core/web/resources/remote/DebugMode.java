package com.ibm.lconn.core.web.resources.remote;

/**
 * How the shared web resources serve scripts: dojo's sources unpacked (dojo) or every script
 * unpacked (full).
 */
public enum DebugMode {
	dojo, full
}
