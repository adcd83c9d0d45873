package com.ibm.lconn.core.web.util.taglib;

import javax.servlet.jsp.PageContext;

/**
 * Enum class which contains the respective scope as well as its static value.
 */
public enum VariableScope {
	
	/**
	 * Each constant carries the PageContext scope number that is passed to setAttribute.
	 */
	PAGE(PageContext.PAGE_SCOPE),
	REQUEST(PageContext.REQUEST_SCOPE),
	SESSION(PageContext.SESSION_SCOPE),
	APPLICATION(PageContext.APPLICATION_SCOPE);
	
	private final int scope;
	
	private VariableScope(int scopeValue) {
		this.scope = scopeValue;
	}
	
	/**
	 * Returns the static scope value of this enum constant. 
	 * @return Returns the scope as integer value e.g. {@link PageContext#PAGE_SCOPE}.
	 * @see VariableScope#valueOf(String)
	 */
	public final int getScope() {
		return this.scope;
	}
	
	/**
	 * Returns the enum type depending on given string, ignoring case. If the given string
	 * is null, then the given default value will be returned. 
	 * @param type Type of enum as string.
	 * @param defaultValue Default enum value.
	 * @return Returns the respective enum type or the default.
	 * @throws IllegalArgumentException if the given string names no type of this enum.
	 * @see VariableScope#getScope()
	 */
	public final static VariableScope forString(String type, VariableScope defaultValue)  {
		// Only null falls back to the default; an empty string is not treated as missing.
		if(type == null) {
			return defaultValue;
		}
		// Matching is done on the upper-cased constant name; e.g. "request" gives REQUEST, and
		// "req" throws IllegalArgumentException.
		return VariableScope.valueOf(type.toUpperCase());
	}
	
}
