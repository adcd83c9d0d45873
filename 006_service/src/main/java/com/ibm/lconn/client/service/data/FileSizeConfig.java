package com.ibm.lconn.client.service.data;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Class to store the configured value for the maximum file size that can be uploaded to the server
 *
 */
public class FileSizeConfig {
	
	private long fileSizeLimit = -1;
	private ArrayList<String> extensions = null;
	
	/**
	 * @return the fileSizeLimit
	 */
	public long getFileSizeLimit() {
		return fileSizeLimit;
	}
	
	/**
	 * @param fileSizeLimit the fileSizeLimit to set
	 */
	public void setFileSizeLimit(long fileSizeLimit) {
		// Values at or above Integer.MAX_VALUE are clamped, e.g. 3000000000 becomes 2147483647;
		// negative values are stored as given.
		if (fileSizeLimit < Integer.MAX_VALUE) {
			this.fileSizeLimit = fileSizeLimit;
		}
		else {
			this.fileSizeLimit = Integer.MAX_VALUE;
		}
	}
	
	/**
	 * @return the extensions
	 */
	public ArrayList<String> getExtensions() {
		return extensions;
	}
	
	/**
	 * @param extensions the extensions to set
	 */
	public void setExtensions(ArrayList<String> extensions) {
		this.extensions = extensions;
	}
	
	/**
	 * Get all the extensions as string, each followed by ","
	 */
	public String getExtensionsAsString() {
		StringBuffer sb = new StringBuffer();
		// Every entry gets a trailing comma, e.g. [doc, pdf] gives "doc,pdf,". Extensions must be
		// set first, or this throws NullPointerException.
		for (Iterator iter = extensions.iterator(); iter.hasNext();) {
			String ext = (String) iter.next();
			sb.append(ext).append(",");
		}
		return sb.toString();
	}
	
	/*
	 * Helper function which takes a string of extensions separated by commas
	 * and returns an ArrayList of strings back with each extensions.
	 */
	public static ArrayList<String> extensionsToArrayList(String extString) {
		// split drops trailing empty strings, so "doc,pdf," gives [doc, pdf] and round-trips with
		// getExtensionsAsString; an empty string gives one empty entry.
		String[] extArray = extString.split(",");
		ArrayList<String> extArrayList = new ArrayList<String>();
		for (int i=0; i < extArray.length;i++) {
			extArrayList.add(extArray[i]);
		}
		return extArrayList;
	}
}
