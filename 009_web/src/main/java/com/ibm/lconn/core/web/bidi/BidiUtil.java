package com.ibm.lconn.core.web.bidi;

/**
 * All BIDI logic is here. Convenience functions to make sure that directional text is displayed 
 * in the correct direction.
 */
public class BidiUtil {

    /**
     * Constant for retrieving a page's text direction
     * determined from the locale
     */
    public final static String TEXTDIR_RTL = "RTL";
    
    /**
     * Constant for retrieving a page's text direction
     * determined from the locale
     */
    public final static String TEXTDIR_LTR = "LTR";
    
    /**
     * Constant for retrieving a page's text direction
     * determined from the locale, but determine the direction
     * from the text itself, not the locale.
     * "ltr" is returned unless an RTL char is encountered 
     * before the first LTR char.
     */
    public final static String TEXTDIR_CONTEXTUAL = "CTX";
    
	// Unicode BIDI directional formatting marks.
	private static final String LRE = "\u202a", RLE = "\u202b", PDF = "\u202c", LRM = "\u200e";
	
	/**
	 * Arabic numbers count as RTL here, while European numbers count as Latin below. So a string
	 * starting with Arabic-Indic digits is RTL and one starting with 0-9 is LTR.
	 */
	private static boolean isRTLChar(char aChar) {
		byte direction = Character.getDirectionality(aChar);
		return (direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT
				|| direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC
				|| direction == Character.DIRECTIONALITY_ARABIC_NUMBER);
	}

	private static boolean isLatinChar(char aChar) {
		byte direction = Character.getDirectionality(aChar);
		return (direction == Character.DIRECTIONALITY_LEFT_TO_RIGHT
				|| direction == Character.DIRECTIONALITY_EUROPEAN_NUMBER);
	}

    // Text comes in from resources as a java.util.String. If the first LTR char in a string
    // is encountered before the first RTL char, the string will get treated as LTR even
    // if RTL chars are latter in the string.
    private static boolean isRTLString(String aString) {
    	// Null, empty, or neutral-only text such as spaces and punctuation is treated as LTR.
    	if(null!=aString){
	    	for (int i = 0; i < aString.length(); i++) {
	    		if (isRTLChar(aString.charAt(i))){
	    			return true;
				}
	    	
				if (isLatinChar(aString.charAt(i))){
					return false;
				}
			}
    	}
    	
		return false;
	}

	/** Return the display direction ("rtl" for RTL, "ltr" for LTR, "" if aDir is none of the
	 * TEXTDIR_ values) for the specified text string and text direction.
	 * Arguments: aString - text to determine direction for.
	 *            aDir - The overall text direction for the page. One of the TEXTDIR_ values defined.
	 */
	public static String getTextDirection(String aString, String aDir) {

		String direction = "";
		// Comparisons are case-sensitive, so "rtl" gives "", and a null aDir throws here. Example:
		// CTX with "12 abc" gives "ltr".
		if ((aDir.equals(TEXTDIR_RTL)) || (aDir.equals(TEXTDIR_CONTEXTUAL) && isRTLString(aString))){
			direction = "rtl";
		}
		else if ((aDir.equals(TEXTDIR_LTR)) || (aDir.equals(TEXTDIR_CONTEXTUAL) && !isRTLString(aString))){
			direction = "ltr";
		}
		return direction;
	}	

	/**
	 * Returns the passed-in string surrounded by BIDI formatting marks that will 
	 * guarantee its display direction.
	 * @param aString
	 * @param aDir The global text direction of the page
	 * @return the wrapped string, or the passed-in string if either argument is null
	 */
	public static String enforceTextDirection(String aString, String aDir) {
		if ((aString == null) || (aDir == null)) {
			return aString;
		}
		
		String dir = BidiUtil.getTextDirection(aString, aDir);
		String returnString = aString;
		// An empty direction leaves the string unwrapped. Each embedding opened here is closed by
		// PDF.
		if ("rtl".equals(dir)){
			returnString = RLE + returnString + PDF;
		}
		else if ("ltr".equals(dir)){
			returnString = LRE + returnString + PDF;
		}

		return returnString;
	}
}
