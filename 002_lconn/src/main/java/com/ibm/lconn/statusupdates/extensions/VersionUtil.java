package com.ibm.lconn.statusupdates.extensions;

/**
 * 
 * Helpers for comparing dotted server version numbers.
 *
 */


public class VersionUtil {

	/**
	 * Compare server version number and see if it is at least the required value
	 * @param _serverVersion
	 * @param required
	 * @return	boolean
	 */
	
	public static boolean isVersionAtLeast(String _serverVersion, int required) {
		// A null or empty version counts as below any required value.
		boolean isServerVersion = false;
		
		if (_serverVersion != null && _serverVersion.length() != 0) {
			Integer compareVersion = convertVersiontoInteger(_serverVersion);
			if (compareVersion != null) {
				
				if (compareVersion.compareTo(new Integer(required)) >= 0)
					isServerVersion = true;
			}
		}
		return isServerVersion;
	}	
	
	/**
	 * convert server version to an integer expression by dropping the dots:
	 * for example, 2.5.0 to 250
	 * 
	 * @param version
	 *            String
	 * @return Integer
	 */
	private static Integer convertVersiontoInteger(String version) {
		Integer convertedVersion = null;
		if (version != null) 
		{

			StringBuffer newVersion = new StringBuffer();
			
			int endIndex = version.indexOf(".");
			int startIndex = 0;
			int token = endIndex;
			String temp = version;
			if (token == -1)
				newVersion.append(temp);

			while (token != -1)
			{
				// Appends the part before the next dot, then keeps only the rest of the string.
				// The final part is appended once no dot remains.
				newVersion.append(temp.substring(startIndex, endIndex));
				temp = temp.substring(endIndex+1);
				endIndex = temp.indexOf(".");
				token = endIndex;
				if (token == -1 && temp != null)
					newVersion.append(temp);
			}
			
			// convert new version to int
			convertedVersion = new Integer(newVersion.toString());
		}

		return convertedVersion;
		
	}
	
}
