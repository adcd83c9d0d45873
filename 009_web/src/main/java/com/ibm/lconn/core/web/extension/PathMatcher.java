package com.ibm.lconn.core.web.extension;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PathMatcher {
	private static final String CLASS_NAME = ExtensibleServlet.class.getName(); 							  
	private static Logger logger = Logger.getLogger(CLASS_NAME);
	
	interface Matcher {
		public boolean match(String test);
	}
	
	// matches only the root: null, empty or "/"
	static class RootMatcher implements Matcher {
		// for root, match: 			ex:
		// /							// /
		// ""							// /
		public boolean match(String test) {
			// An empty path comes from a request whose URI is exactly the context path.
			return test == null || (test.length() == 0) || test.equals("/");
		}
	}

	// match exactly 
	static class ExactMatcher implements Matcher {
		String test = null;
		
		ExactMatcher(String test) {
			this.test = test;
		}
		
		// for exact, match: 			ex:
		// /myServlet					// /myServlet
		// /myServlet/servlet			// /myServlet/servlet
		public boolean match(String test) {
			if (logger.isLoggable(Level.FINER)) {
				logger.logp(Level.FINER, CLASS_NAME, "ExactMatcher.match", this.test + " : " + test);
			}
			return this.test.equals(test);
		}
	}

	// match subdirectories + parent
	static class PrefixMatcher implements Matcher {
		String prefix = null;
		String parent = null;
		
		PrefixMatcher(String test) {
			this.prefix = test.substring(0, test.length() - 1);	// includes trailing slash
			this.parent = test.substring(0, test.length() - 2);	// parent dir before prefix, without trailing slash
		}
		
		// for prefix, match: 			ex:
		// /myServlet/*					// /myServlet
		// 								// /myServlet/servlet
		// 								// /myServlet/servlet/
		// 								// /myServlet/servlet/sub
		public boolean match(String test) {
			if (logger.isLoggable(Level.FINER)) {
				logger.logp(Level.FINER, CLASS_NAME, "PrefixMatcher.match", this.prefix + " : " + test);
			}
			return test.startsWith(this.prefix) || test.equals(this.parent);
		}
	}
	
	// Match any url ending in this pattern
	static class SuffixMatcher implements Matcher {
		String suffix = null;
		
		SuffixMatcher(String test) {
			// For example, "*.xml" gives suffix ".xml". Any path ending that way matches,
			// including one with no directory part.
			this.suffix = test.substring(1);
		}
		
		// for suffix, match: 			ex:
		// *.xml						// /myServlet/servlet.xml
		public boolean match(String test) {
			if (logger.isLoggable(Level.FINER)) {
				logger.logp(Level.FINER, CLASS_NAME, "PrefixMatcher.match", this.suffix + " : " + test);
			}
			return test.endsWith(this.suffix);
		}
	}

	static Matcher rootMatcher = new RootMatcher();
	
	Matcher matcher = null;
	
	public PathMatcher(String spec) {
		// Values from the config file may carry surrounding whitespace.
		spec = spec.trim(); // pesky whitespace

		if (spec.equals("/")) {
			this.matcher = rootMatcher;
		} else if (spec.startsWith("/") && spec.endsWith("/*")) {
			this.matcher = new PrefixMatcher(spec);
		} else if (spec.startsWith("*.")) {
			this.matcher = new SuffixMatcher(spec);
		} else {
			this.matcher = new ExactMatcher(spec);
		}
	}
	
	public boolean match(String test) {
		return this.matcher.match(test);
	}
}
