/*
 * Returns the fixed sample entries from HardCodedSampleModel; parseJson never reads its data
 * argument.
 */
package com.ibm.lconn.statusupdates.opensocial.model;

import java.util.ArrayList;

public class JsonParser {
	public JsonParser() {

	}

	public ArrayList parseJson(String data) {
		HardCodedSampleModel ftp = new HardCodedSampleModel();
		return ftp.generateHardCodedData();
	}

}
