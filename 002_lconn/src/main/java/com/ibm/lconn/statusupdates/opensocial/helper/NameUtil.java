package com.ibm.lconn.statusupdates.opensocial.helper;

import org.eclipse.core.runtime.Platform;

/**
 * Provides utility methods to ensure valid DA and CMIS document names
 * 
 * 
 */
public class NameUtil {
	// Characters not allowed in names under TEAM rules (the default).
	private static final char[] TEAM_BadPathChars = { ':', '*', '?', '/', '<',
		'>', '|', '\\', '[', ']', '%', '{', '}', '"', '\'' };
	/*
	The following characters are not allowed in names under SHARE rules:

 	• Backslash character \
	• Forward slash character /
	• Colon character :
	• Asterisk character *
	• Question mark character ?
	• Double quotation marks "
	• Less than character <
	• Greater than character >
	• Pipe character |
	*/
	private static final char[] SHARE_BadPathChars = { '\\', '/', ':', '*', '?', '"', '<', '>', '|' };

	/**
	 * Checks a name (not a path) for invalid characters.
	 * Uses SHARE rules for the SHARE personality, Quickr (TEAM) rules otherwise.
	 * 
	 * @param name the name to validate
	 * @return true if the name is valid
	 */
	@SuppressWarnings("nls")
	public static boolean isValidName(String name, String personality) {
		if (name == null)
			throw new NullPointerException();

		if (name.length() == 0)
			return false;

		char[] badPathChars = null;
		if (ConfigConstants.SHARE_SERVICE_PERSONALITY.equals(personality))
			badPathChars = SHARE_BadPathChars;
		else
			badPathChars = TEAM_BadPathChars;
				
		boolean isValid = true;
		for (int i = 0; i < badPathChars.length; i++) {
			if (name.indexOf(badPathChars[i]) != -1) {
				isValid = false;
				break;
			}
		}

		return isValid;
	}

	/**
	 * Checks a name (not a path) for invalid characters.
	 * Uses Quickr (TEAM) validation rules.
	 * 
	 * @param name the name to validate
	 * @return true if the name is valid
	 */
	public static boolean isValidName(String name) {
		return isValidName(name, ConfigConstants.TEAM_SERVICE_PERSONALITY);
	}

	
	/**
	 * Tests whether or not a file name's length is valid.
	 * 
	 * @param filePath The name of the file to validate.
	 * @return true if the name's length is valid; otherwise, false
	 */
	public static boolean isValidLength(String filePath) {
		if (filePath == null)
			throw new NullPointerException();

		if (filePath.length() <= NameUtil.maxFileNameLength())
			return true;
		else
			return false;
	}
	
	/**
	 * Returns the maximum length for a file name on the current platform.
	 * 
	 * @return The maximum length for a file name on the current platform.
	 */
	public static int maxFileNameLength() {
		int maxLength;
		
		if ("macosx".equals(Platform.getOS()))  //$NON-NLS-1$
			maxLength = Math.min(NameUtil.MAX_FILE_NAME_LENGTH_MACOS, NameUtil.MAX_DOCUMENT_NAME_LENGTH);
		else if ("win32".equals(Platform.getOS()))  //$NON-NLS-1$
			maxLength = Math.min(NameUtil.MAX_FILE_NAME_LENGTH_WIN32, NameUtil.MAX_DOCUMENT_NAME_LENGTH);
		// else assume we're on UNIX or similar	
		else
			maxLength = NameUtil.MAX_DOCUMENT_NAME_LENGTH;

		return maxLength;
	}
	
	public static boolean isValidPathLength(String filePath, int lengthToAppend) {
		if (filePath == null)
			throw new NullPointerException();

		if (filePath.length() + lengthToAppend <= NameUtil.maxFilePathLength())
			return true;
		else
			return false;
	}
	
	
	/**
	 * Useful if you need to append directories to a base directory to create a new path.  
	 * 
	 * @return The maximum length for a file path on the current platform.
	 */
	public static int maxFilePathLength() {
		int maxLength;
		
		if ("macosx".equals(Platform.getOS()))  //$NON-NLS-1$
			maxLength = NameUtil.MAX_FILE_PATH_LENGTH_MACOS;
		else if ("win32".equals(Platform.getOS()))  //$NON-NLS-1$
			maxLength = NameUtil.MAX_FILE_PATH_LENGTH_WIN32;
		// else assume we're on UNIX or similar	
		else 
			maxLength = Math.min(NameUtil.MAX_FILE_PATH_LENGTH_WIN32, NameUtil.MAX_FILE_PATH_LENGTH_MACOS);

		return maxLength;
	}
	

	/**
	 * Get the extension of a name
	 * 
	 * @param name
	 *            the name of the file including the extension
	 * @return the extension (INCLUDING period); or null if no period found (which should be considered legal)
	 */
	public static String getFileExtension(String name) {

		if (name == null)
			throw new NullPointerException();

		String fileExtension = null;
		if (name.lastIndexOf(FILENAME_SEPARATOR) != -1) {
			fileExtension = name.substring(name.lastIndexOf(FILENAME_SEPARATOR));
		}
		return fileExtension;
	}

	/**
	 * Trim the extension from the name of the file
	 * 
	 * @param filename
	 *            the filename to trim, including the extension
	 * @return the filename WITHOUT the extension
	 */
	public static String trimFileExtension(String filename) {
		if (filename == null)
			throw new NullPointerException();

		String baseFilename = null;
		if (filename.lastIndexOf(FILENAME_SEPARATOR) != -1) {
			baseFilename = filename.substring(0, filename.lastIndexOf(FILENAME_SEPARATOR));
		}
		else {
			// no extension, just return the filename
			baseFilename = filename;
		}

		return baseFilename;
	}
	
	public static String appendFileExtension(String baseFileName, String fileExtension) {
		if (baseFileName == null || fileExtension == null)
			throw new NullPointerException();
		
		return baseFileName + fileExtension;
	}
	
	
	// The maximum number of characters for a document name.
	private static int MAX_DOCUMENT_NAME_LENGTH = 180;
	
	
	private static int MAX_FILE_NAME_LENGTH_MACOS	= 160;
	private static int MAX_FILE_NAME_LENGTH_WIN32	= 260;
	
	
	private static int MAX_FILE_PATH_LENGTH_MACOS	= 255;
	private static int MAX_FILE_PATH_LENGTH_WIN32	= 260;
	

	public static final String FILENAME_SEPARATOR = "."; //$NON-NLS-1$
	
}
