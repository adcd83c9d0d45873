/*
 * Identifies a search scope by service name and scope name, both lowercased with the English
 * locale so that case does not matter. Equality and hashing both go through the "service/scope"
 * string.
 */
package com.ibm.lconn.core.url;

import java.util.Locale;

/**
 * Models the combination of service name and scope name that identifies a search scope.
 */
public class SearchScopeIdentifier {
	
	private String serviceName = null;
	private String scopeName = null;
	
	public SearchScopeIdentifier(String serviceName, String scopeName) {
		this.serviceName = serviceName;
		this.scopeName = scopeName;
		
		if (this.serviceName != null) {
			this.serviceName = this.serviceName.toLowerCase(Locale.ENGLISH);
		}
		if (this.scopeName != null) {
			this.scopeName = this.scopeName.toLowerCase(Locale.ENGLISH);		
		}
	}
	
	/**
	 * @return the serviceName (lowercase)
	 */
	public String getServiceName() {
		return this.serviceName;	
	}
	
	/**
	 * @return the scopeName (lowercase)
	 */
	public String getScopeName() {
		return this.scopeName;	
	}	
	
	@Override
	public String toString() {
		// A null part renders as "null". Example: ("Files", null) gives "files/null".
		StringBuffer scopeIdentifierString = new StringBuffer(String.valueOf(serviceName));
		scopeIdentifierString.append("/");
		scopeIdentifierString.append(scopeName);
		return scopeIdentifierString.toString();
	}
	
	@Override
	public boolean equals(Object other) {
		
		if ( !(other instanceof SearchScopeIdentifier) ) {
			return false;
		}
		
		// Comparing the rendered strings keeps equals consistent with hashCode, which hashes the
		// same string.
		return toString().equalsIgnoreCase(other.toString());		
	}
	
	@Override
	public int hashCode() {		
		return toString().hashCode();
	}	
	
	
}
