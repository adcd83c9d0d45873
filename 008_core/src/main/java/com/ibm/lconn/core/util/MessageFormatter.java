package com.ibm.lconn.core.util;

import java.io.Serializable;
import java.text.FieldPosition;
import java.text.Format;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * Wraps MessageFormat, and every pattern given to it is first rewritten by fixPattern.
 */
public class MessageFormatter implements Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	private MessageFormat _mf = null;

	private static final char SINGLE_QUOTE = '\'';
	private static final char CURLY_BRACE_LEFT = '{';
	private static final char CURLY_BRACE_RIGHT = '}';

	private static final int STATE_INITIAL = 0;
	private static final int STATE_SINGLE_QUOTE = 1;
	private static final int STATE_MSG_ELEMENT = 2;

	private MessageFormatter() {
	}

	public MessageFormatter(String patternString) {
		_mf = new MessageFormat(fixPattern(patternString));
	}

	private MessageFormatter(MessageFormat mf) {
		_mf = mf;
	}

	/**
	 * Creates and returns a copy of this object.
	 */
	@Override
	public Object clone() {
		// The wrapped MessageFormat is cloned so later setters on the copy do not change this
		// instance.
		return new MessageFormatter((MessageFormat) _mf.clone());
	}

	/**
	 * Apply a new pattern string to this MessageFormatter. The new pattern
	 * string is parsed the same way as the MessageFormat constructor parses it.
	 * 
	 * @param newPattern
	 *            Parsed as in the java.text.MessageFormat constructor.
	 */
	void applyPattern(String newPattern) {
		// Fixed the same way the constructor fixes its pattern.
		_mf.applyPattern(fixPattern(newPattern));
	}

	/**
	 * Tests this MessageFormatter instance for equality with the argument.
	 * 
	 * @see java.text.MessageFormat#equals
	 */
	@Override
	public boolean equals(Object object) {
		if (object instanceof MessageFormatter) {
			return _mf.equals(((MessageFormatter) object)._mf);
		}
		// Any argument that is not a MessageFormatter is compared directly with the wrapped
		// MessageFormat.
		return _mf.equals(object);
	}

	/**
	 * Formats an array of objects based on this MessageFormatter's locale,
	 * and appends the formatted string to the specified StringBuffer.
	 * 
	 * @see java.text.MessageFormat#format
	 */
	public StringBuffer format(Object[] arguments, StringBuffer buffer,
			FieldPosition pos) {
		return _mf.format(arguments, buffer, pos);
	}

	/**
	 * Formats an object based on this MessageFormatter's locale, and appends
	 * the formatted string to the specified StringBuffer.
	 * 
	 * @see java.text.MessageFormat#format
	 */
	public StringBuffer format(Object arguments, StringBuffer buffer,
			FieldPosition pos) {
		return _mf.format(arguments, buffer, pos);
	}

	/**
	 * Formats an array of objects, using the given pattern and default locale.
	 * 
	 * @see java.text.MessageFormat#format
	 */
	static String format(String inPattern, Object[] objs) {
		return MessageFormat.format(fixPattern(inPattern), objs);
	}

	/**
	 * Get the formats for each substitution pattern in the pattern string.
	 * 
	 * @see java.text.MessageFormat#getFormats
	 */
	public Format[] getFormats() {
		return _mf.getFormats();
	}

	/**
	 * Get the Locale being used by this MessageFormatter instance.
	 * 
	 * @see java.text.MessageFormat#getLocale
	 */
	public Locale getLocale() {
		return _mf.getLocale();
	}

	/**
	 * Returns a hashcode for this MessageFormatter instance.
	 * 
	 * @see java.text.MessageFormat#hashCode
	 */
	@Override
	public int hashCode() {
		return _mf.hashCode();
	}

	/**
	 * Parse the given string according to the current pattern and return an
	 * array of resulting objects.
	 * 
	 * @see java.text.MessageFormat#parse
	 */
	public Object[] parse(String sourceString) throws ParseException {
		return _mf.parse(sourceString);
	}

	/**
	 * Parse the given string according to the current pattern and return an
	 * array of resulting objects.
	 * 
	 * @see java.text.MessageFormat#parse
	 */
	public Object[] parse(String sourceString, ParsePosition pos) {
		return _mf.parse(sourceString, pos);
	}

	/**
	 * Parse the given string according to the current pattern and return the
	 * resulting object.
	 * 
	 * @see java.text.MessageFormat#parseObject
	 */
	public Object parseObject(String sourceString, ParsePosition pos) {
		return _mf.parseObject(sourceString, pos);
	}

	/**
	 * Sets the formatter to use for a specified substitution pattern.
	 * 
	 * @see java.text.MessageFormat#setFormat
	 */
	public void setFormat(int formatElementIndex, Format newFormat) {
		_mf.setFormat(formatElementIndex, newFormat);
	}

	/**
	 * Sets the formatters to use for each substitution pattern.
	 * 
	 * @see java.text.MessageFormat#setFormats
	 */
	public void setFormats(Format[] newFormats) {
		_mf.setFormats(newFormats);
	}

	/**
	 * Set the Locale to be used by this MessageFormatter.
	 * 
	 * @see java.text.MessageFormat#setLocale
	 */
	public void setLocale(Locale theLocale) {
		_mf.setLocale(theLocale);
	}

	/**
	 * Get the pattern currently stored by this MessageFormatter.
	 * 
	 * @see java.text.MessageFormat#toPattern
	 */
	public String toPattern() {
		return _mf.toPattern();
	}

	/*
	 * Converts a WebSphere nls.getString() style pattern into one suitable for
	 * java.text.MessageFormat: a lone single quote outside of a message
	 * element is doubled, a pair of adjacent single quotes is kept as is, and
	 * a quoted brace such as '{' or '}' is kept quoted.
	 */
	public static String fixPattern(String pattern) {
		// Each input char yields at most two output chars, so twice the length never needs to
		// grow. A null pattern throws NullPointerException.
		StringBuffer sb = new StringBuffer(2 * pattern.length());
		// Examples: "It's {0}" becomes "It''s {0}", "''" and "'{'" stay as they are, and a
		// trailing lone quote in "abc'" gives "abc''".
		int currentState = STATE_INITIAL;
		int patternLength;
		char ch;

		patternLength = pattern.length();
		for (int i = 0; i < patternLength; ++i) {
			ch = pattern.charAt(i);
			switch (currentState) {
			case STATE_INITIAL: {
				switch (ch) {
				case SINGLE_QUOTE: {
					currentState = STATE_SINGLE_QUOTE;
					// a quoted brace
					if (i + 2 < patternLength) {
						char ch1;
						char ch2;
						ch1 = pattern.charAt(i + 1);
						ch2 = pattern.charAt(i + 2);
						if ((ch1 == CURLY_BRACE_LEFT || ch1 == CURLY_BRACE_RIGHT)
								&& ch2 == SINGLE_QUOTE) {
							// Keep the quoted brace unchanged; the closing
							// single quote is appended below.
							sb.append(SINGLE_QUOTE);
							sb.append(ch1);
							// Turns the closing quote into the current char, so the shared append
							// at the end of the loop emits it.
							ch = SINGLE_QUOTE;
							i += 2; // Move past the ch2 char as well.
							currentState = STATE_INITIAL;
						}
					}
					break;
				}
				case CURLY_BRACE_LEFT: {
					// Quotes inside an element are copied unchanged. Braces do not nest here: the
					// first '}' ends the element.
					currentState = STATE_MSG_ELEMENT;
					break;
				}
				} // end of the switch on ch
				break;
			}
			case STATE_SINGLE_QUOTE: {
				switch (ch) {
				case SINGLE_QUOTE: {
					currentState = STATE_INITIAL;
					break;
				}
				default: {
					// The previous quote was alone, so the second quote is added before this char.
					sb.append(SINGLE_QUOTE);
					currentState = STATE_INITIAL;
					break;
				}
				} // end of the switch on ch
				break;
			}
			case STATE_MSG_ELEMENT: {
				switch (ch) {
				case CURLY_BRACE_RIGHT: {
					currentState = STATE_INITIAL;
					break;
				}
				} // end of the switch on ch
				break;
			}
			} // end of the switch on currentState
			sb.append(ch);
		} // end of the loop thru the pattern

		// A pattern that ends on a lone quote has it doubled here.
		if (currentState == STATE_SINGLE_QUOTE) {
			sb.append(SINGLE_QUOTE);
		}

		return new String(sb);
	}
}
