package com.ibm.ventura.internal.config;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the application server's configuration variables: resolve expands each ${NAME}
 * from the system property NAME, else the environment variable NAME; a variable defined in
 * neither gives its bare name, as the server does.
 */
public class VenturaConfigVariable {

	private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)\\}");

	public VenturaConfigVariable() {
	}

	public String resolve(String value) {
		if (value == null) {
			return null;
		}
		Matcher m = VARIABLE.matcher(value);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			String name = m.group(1);
			String v = System.getProperty(name, System.getenv(name));
			m.appendReplacement(out, Matcher.quoteReplacement(v != null ? v : name));
		}
		m.appendTail(out);
		return out.toString();
	}
}
