package com.ibm.lconn.core.io;

import java.io.FileWriter;
import java.io.FilterWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.text.MessageFormat;

/**
 * A FilterWriter that drops every code point rejected by isValidXmlChar and passes all others to
 * the wrapped writer unchanged and in order. Calls for the same run of valid characters may be
 * split into several writes on the wrapped writer.
 */
public final class LCXmlSafeWriter extends FilterWriter {

	public LCXmlSafeWriter(Writer out) {
		super(out);
	}

	/**
	 * Number of characters after which a run of valid characters is written out as one block.
	 */
	public static final int MAX_BUFFER = 1024;
	
	/**
	 * Write a portion of an array of characters, filtering out illegal character codes.
	 * @see Writer#write(char[], int, int)
	 * @param cbuf the characters to be written (except for bad characters)
	 * @param off  offset from which to start reading characters
	 * @param len  number of characters to be written
	 * @throws IOException if an I/O error occurred during the write operation
	 */
    @Override
	public final void write(char cbuf[], int off, int len) throws IOException {
        // Null is rejected before checkInputs because the array length is needed for the range
        // check. Bad ranges raise ArrayIndexOutOfBoundsException.
        if (cbuf == null)
        	throw new NullPointerException("Character array may not be null.");
        this.checkInputs(false, cbuf.length, off, len);
        
        // Write all non-illegal characters, stepping over illegal ones.
        // If appropriate, write in blocks.
        for (int cv=1; cv<=len; cv++) {
        	// cv is a 1-based count of chars taken since off, so the current code point starts at
        	// index off+cv-1.
        	final int code = Character.codePointAt(cbuf, off+(cv-1));
        	final int numberChars = Character.charCount(code);
        	// A supplementary code point spans two chars, so cv is moved past both. A surrogate
        	// pair at the start leaves cv at 2.
        	cv = cv + numberChars-1;
        	
        	boolean writeBuf = false;
        	if (isValidXmlChar(code)) { // Valid code point
	        	// Every char from off to off+cv-1 is valid here. Once the run reaches MAX_BUFFER
	        	// it is written as one block. With 3000 valid chars this writes 1024, then 1024,
	        	// and the final flush writes 952.
	        	if (cv >= MAX_BUFFER) {
	                this.out.write(cbuf, off, cv);
	                writeBuf = true;
	        	}
        	}
        	else { // Illegal code point - skip it
        		// bufferPosition counts the valid chars before the rejected code point. For "ab",
        		// U+0001, "c" with off 0: at cv 3 it is 2, so "ab" is written, off becomes 3 and
        		// len becomes 1, and the final flush writes "c".
        		final int bufferPosition = cv-numberChars;
        		if (bufferPosition > 0) {
	        		this.out.write(cbuf, off, bufferPosition);
        		}
        		writeBuf = true;
        	}
        	
        	// Transfer buffer, if needed; the loop increment moves on to the first remaining character
        	if (writeBuf) {
                // Advancing off by cv steps past both the written run and the skipped code point.
                // Resetting cv to 0 lets the loop increment restart it at 1.
                off += cv;
                len -= cv;
                cv=0;
        	}
        }
        
        // Flush the complete buffer, if needed.
        if (len > 0) {
            // What remains is a trailing run of valid chars. Empty input, or input ending in a
            // rejected code point, leaves len at 0 and writes nothing.
            this.out.write(cbuf, off, len);
        }
    }
	

	/**
	 * Write a single character, filtering out illegal character codes
	 * @see Writer#write(int)
	 * @param c the character to be written (if not illegal)
	 * @throws IOException if an I/O error occurred during the write operation
	 */
	@Override
	public final void write(int c) throws IOException {
		// A rejected character is dropped without any error.
		if (isValidXmlChar(c)) {
			super.write(c);
        }
	}
	
	/**
	 * Write a portion of a string, filtering out illegal character coes.
	 * @see Writer#write(String, int, int)
	 * @param str a String containing the characters to be written (except for bad characters)
	 * @param off offset from which to start reading characters
	 * @param len number of characters to be written
	 * @throws IOException if an I/O error occurred during the write operation
	 */
    @Override
	public final void write(String str, int off, int len) throws IOException {
        if (str == null)
        	throw new NullPointerException("String may not be null.");
        // Same checks as the char array form, but bad ranges raise
        // StringIndexOutOfBoundsException.
        this.checkInputs(true, str.length(), off, len);
        
        // Write all non-illegal characters, stepping over illegal ones.
        // If appropriate, write in blocks.
        for (int cv=1; cv<=len; cv++) {
        	// Same block logic as write(char[], int, int), working on the string.
        	final int code = Character.codePointAt(str, off+(cv-1));
        	final int numberChars = Character.charCount(code);
        	cv = cv + numberChars-1;
        	
        	boolean writeBuf = false;
        	if (isValidXmlChar(code)) { // Valid code point
	        	if (cv >= MAX_BUFFER) {
	                this.out.write(str, off, cv);
	                writeBuf = true;
	        	}
        	}
        	else { // Illegal code point - skip it
        		final int bufferPosition = cv-numberChars;
        		if (bufferPosition > 0) {
	        		this.out.write(str, off, bufferPosition);
        		}
        		writeBuf = true;
        	}
        	
        	// Transfer buffer, if needed; the loop increment moves on to the first remaining character
        	if (writeBuf) {
                off += cv;
                len -= cv;
                cv=0;
        	}
        }
        
        // Flush the complete buffer, if needed.
        if (len > 0) {
            this.out.write(str, off, len);
        }
    }

	/**
	 * Checks run in order and only the first failure is reported. The {0} placeholder is filled
	 * with "string" or "character array" through MessageFormat.
	 */
	private final void checkInputs(boolean forString, int length, int offset, int writeLen) {
		String message=null;
		if (offset < 0)
			message = "Offset may not be less than zero.";
		else if (offset > length)
			message = "Offset ("+offset+") is greater than {0} length ("+length+").";
		else if (writeLen < 0)
			message = "Output length may not be less than zero.";
		else if (offset + writeLen > length)
			message = "Range of offset ("+offset+") and output length ("+writeLen+") is greater than string length ("+length+").";
		
		if (message != null) {
			if (forString)
				throw new StringIndexOutOfBoundsException(MessageFormat.format(message, "string"));
			else
				throw new ArrayIndexOutOfBoundsException(MessageFormat.format(message, "character array"));
		}
	}

	/**
	 * Checks if a given code point is a valid XML character code
	 * @param codePoint Unicode character code
	 * @return <code>true</code> if the code point is a valid XML char, <code>false</code> otherwise.
	 */
	public static final boolean isValidXmlChar(int codePoint){
        // LCXmlStreamWriterHelper is the switch-based class that main below generates from
        // INVALID_RANGES. It must be regenerated whenever the ranges change.
        // Surrogate code points (a char with no partner) are not XML characters either.
        return codePoint != 0 && Character.getType(codePoint) != Character.SURROGATE
                && LCXmlStreamWriterHelper.isValidChar(codePoint);
    }

   /**
    * XML only support 0x9, 0xA, 0xD and 0x20-0xD7FF, 0xE000-0xFFFF, 0x10000-0x10FFFF
    * It does not support all control characters.
    * invalid characters are    [#x1-#x8] | [#xB-#xC] | [#xE-#x1F] | [#x7F-#x84] | [#x86-#x9F] | [#xFDD0-#xFDDF] | [#x1FFFE-#x1FFFF] | [#x2FFFE-#x2FFFF] | [#x3FFFE-#x3FFFF] | [#x4FFFE-#x4FFFF] | [#x5FFFE-#x5FFFF] | [#x6FFFE-#x6FFFF] | [#x7FFFE-#x7FFFF] | [#x8FFFE-#x8FFFF] | [#x9FFFE-#x9FFFF] | [#xAFFFE-#xAFFFF] | [#xBFFFE-#xBFFFF] | [#xCFFFE-#xCFFFF] | [#xDFFFE-#xDFFFF] | [#xEFFFE-#xEFFFF] | [#xFFFFE-#xFFFFF] | [#x10FFFE-#x10FFFF]
    */
	public static final int[][] INVALID_RANGES = new int[][] {
		new int[] {0x1, 0x8}, new int[] {0xB, 0xC}, new int[] {0xE, 0x1F}, new int[] {0x7F, 0x84}, new int[] {0x86, 0x9F}, 
		new int[] {0xFDD0, 0xFDDF}, //64976, 64991
		new int[] {0x1FFFE, 0x1FFFF},//131070, 131071
		new int[] {0x2FFFE, 0x2FFFF},//196606, 196607
		new int[] {0x3FFFE, 0x3FFFF},//262142, 262143
		new int[] {0x4FFFE, 0x4FFFF},//327678, 327679
		new int[] {0x5FFFE, 0x5FFFF},//393214, 393215
		new int[] {0x6FFFE, 0x6FFFF},//458750, 458751
		new int[] {0x7FFFE, 0x7FFFF},//524286, 524287
		new int[] {0x8FFFE, 0x8FFFF},//589822, 589823
		new int[] {0x9FFFE, 0x9FFFF},//655358, 655359
		new int[] {0xAFFFE, 0xAFFFF},//720894, 720895
		new int[] {0xBFFFE, 0xBFFFF},//786430, 786431
		new int[] {0xCFFFE, 0xCFFFF},//851966, 851967
		new int[] {0xDFFFE, 0xDFFFF},//917502, 917503
		new int[] {0xEFFFE, 0xEFFFF},//983038, 983039
		new int[] {0xFFFFE, 0xFFFFF},//1048574, 1048575
		new int[] {0x10FFFE, 0x10FFFF}//1114110, 1114111
	};	
	
    /*
     * Checks a code point against the sorted INVALID_RANGES by iterating through them.
     */
	protected static final boolean isValidXmlChar_loop(int codePoint) {
		// INVALID_RANGES must stay sorted and non-overlapping, because the loop stops at the first
		// range that starts above the code point. For 0x9: it is above 0x1-0x8, below 0xB, so the
		// loop breaks and returns true. NUL is rejected first, as in isValidXmlChar; negative
		// values are never inside a range. Surrogates are rejected as well.
		if (codePoint == 0 || Character.getType(codePoint) == Character.SURROGATE)
			return false;
		for(int i=0; i<INVALID_RANGES.length; i++){
			int[] range = INVALID_RANGES[i];
			if (codePoint < range[0])
				break;
			if (codePoint <= range[1])
				return false;
		}
		return true;
	}

	/**
	 * Generates the helper class used for high performance 'switch' statement
	 * 
	 * @param args (void)
	 * @throws Exception on any failure (file not found, SecurityException, etc.).
	 */
	public static void main(String args[]) throws Exception {
		
		System.out.println("==== START SWITCH GENERATE ====");
		
		PrintWriter pw = null;
		try {
			// The path is relative to the working directory, so main must be run from the module
			// folder (008_core). An existing helper file is overwritten.
			pw = new PrintWriter(new FileWriter("src/main/java/"+LCXmlSafeWriter.class.getPackage().getName().replace('.', '/')+"/LCXmlStreamWriterHelper.java"));
			
			pw.append("package ").append(LCXmlSafeWriter.class.getPackage().getName()).append(";").append("\n\n");
			pw.println("/* GENERATED */");
			pw.println("final class LCXmlStreamWriterHelper  {\t");
			pw.println("\n");
			pw.println("\tpublic static final boolean isValidChar(int c) {");
			
			// 1-byte characters
			int i = write_switch(pw, 0, 0xFE, false);
			
			// 2-byte characters
			pw.println("\n\t\tif (c < 0xFFFE) { /* Validate 2-byte characters */");
			// i carries the index of the first range not yet emitted, so each switch continues
			// where the previous one stopped. The first switch covers ranges starting below 0xFF.
			// This one covers 0xFDD0-0xFDDF. The last one covers the rest.
			i = write_switch(pw, i, 0xFFFE, true);
			pw.println("\t\t}");
			
			// 4-byte characters
			pw.println("\n\t\telse { /* Validate 4-byte characters */");
			write_switch(pw, i, Integer.MAX_VALUE, true);
			pw.println("\t\t}");
			
			pw.println("\t}\n");
			pw.write("}");					
		}
		finally {
			// Closing in finally releases the file even if generation throws.
			if (pw != null) pw.close();
		}
	}
	
	/**
	 * Emits one switch on c and returns the index of the first range it did not emit. The first
	 * switch has no default, so for ranges starting below 0xFF it also lists the valid code points
	 * before each range with "return true". Later switches list only invalid code points and rely
	 * on the default.
	 */
	private static int write_switch(PrintWriter pw, int i, int maxValue, boolean addDefault) {
		int last = 0;
		pw.println("\t\tswitch (c) {");				
		for (; i<INVALID_RANGES.length; i++) {
			final int[] range = INVALID_RANGES[i];
			if (range[0] < 0xFF) {
				// Add all chars up to the range
				for (int cp=last; cp<range[0]; cp++) {
				pw.println("\t\t\tcase 0x"+Integer.toHexString(cp).toUpperCase()+":");
				}
				pw.println("\t\t\t\treturn true;");
			}
			else if (range[0] > maxValue) {
				// Ranges are sorted, so the first one above maxValue ends this switch.
				break;
			}
			// last is the first code point after this range, where the next run of valid cases
			// begins.
			last = range[1]+1;
			for (int cp=range[0]; cp<=range[1]; cp++) {
				pw.println("\t\t\tcase 0x"+Integer.toHexString(cp).toUpperCase()+":");
			}
			pw.println("\t\t\t\treturn false;");
		}
		if (addDefault) {
			pw.println("\t\t\tdefault:");
			pw.println("\t\t\t\treturn true;");
		}
		pw.println("\t\t}");
		return i;
	}
}
