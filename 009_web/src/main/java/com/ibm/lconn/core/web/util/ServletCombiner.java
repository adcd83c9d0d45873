package com.ibm.lconn.core.web.util;

import com.ibm.icu.util.ULocale;
import com.ibm.lconn.core.customization.ApplicationCustomization;
import com.ibm.lconn.core.url.LCUrlUtil;

import java.awt.ComponentOrientation;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

/**
 * Servlet that combines a group of static files and/or Servlet/JSP resources into a single response.
 * Each entry can carry an optional condition test in square brackets in front of its path. Supported
 * conditions are 'dev' (development mode) and 'bidi' (right-to-left language locale), which can be
 * negated with '!'. Multiple conditions are separated by commas.
 * <p>
 * Static files are copied into the response, Servlet/JSP resource paths are dispatched to
 * using internal {@link RequestDispatcher}s.
 * </p><p>
 * All the configuration of this Servlet is read from the servlet-combiner.properties file.</p>
 */
public class ServletCombiner extends HttpServlet {
	private static final String IF_MODIFIED_SINCE = "If-Modified-Since";
	private static final String[] EMPTY_STRING_ARRAY = new String[0];
    private static final String PROPERTIES_RELATIVE_PATH = "/WEB-INF/servlet-combiner.properties";
	private static final String JSP_SUFFIX = ".jsp";
	private static final String INCLUDE_PREFIX = "include://";
	private static final String CONDITIONAL_PREFIX = "[";
	private static final String CONDITIONAL_SUFFIX = "]";
	private static final String REPLACEMENT_PREFIX = "{";
	private static final String REPLACEMENT_SUFFIX = "}";
	private static final String NOT_OPERATOR = "!";
	
	private static final long serialVersionUID = 1L;

	protected final static Logger log = Logger.getLogger(ServletCombiner.class.getName());
	
    private String defaultEncoding;
    private String contentType;
    private List<BundleEntries> bundles;
    // Flag indicating whether dev mode is in effect
    private boolean isDevMode;
    // Cached path to the application war location
    private String warPath;

    /**
     * Not static, so instances need an enclosing ServletCombiner; subclasses may add keys through
     * put().
     */
    public class Evaluator {
        
        private Map<String, String> map = new HashMap<String, String>();

        public Evaluator(final String language, final String appName) {
            if(language != null) {
                // The built-in values are URL-encoded once here; values added through put() are
                // stored as given.
                this.map.put("lang", LCUrlUtil.toURLEncoded(language));
            }
            if (appName != null)
            {
                this.map.put("appName", LCUrlUtil.toURLEncoded(appName));
            }
        }

        public void put(String key, String value) {
            this.map.put(key, value);
        }
        
        protected String get(final String key) {
            return this.map.get(key);
        }

        /**
         * Replaces every {key} token in the value with the mapped value; unknown keys are replaced by nothing.
         */
        public String resolve(String value) {
            String result = value;

            if (result != null) {
                int from = 0;
                int i = value.indexOf(REPLACEMENT_PREFIX, from);
    
                if (i != -1) {
                    StringBuilder out = new StringBuilder(value.length());
    
                    while (true) {
                        // The key is everything between this "{" and the next "}", so
                        // "/js/{lang}/a.js" with lang "en-us" gives "/js/en-us/a.js". A "{" with
                        // no later "}" is copied through literally from the end of the last
                        // replacement, so "a{b" stays "a{b".
                        int ii = value.indexOf(REPLACEMENT_SUFFIX, i + REPLACEMENT_PREFIX.length());
    
                        if (ii == -1) {
                            // no ending suffix, push out the base segment and return
                            out.append(value.substring(from));
                            break;
                        }
                        final String key = value.substring(i + REPLACEMENT_PREFIX.length(), ii);
                        // Unknown keys resolve to null and the whole "{key}" token is dropped, so
                        // "/x/{foo}.js" becomes "/x/.js".
                        final String replacement = get(key);
                        
                        // we have a replacement to check out
                        out.append(value.substring(from, i));
                        if (replacement != null) {
                            out.append(replacement);
                        }

                        from = ii + REPLACEMENT_SUFFIX.length();
                        i = value.indexOf(REPLACEMENT_PREFIX, from);
                        if (i != -1) {
                            // more prefix entries, so continue
                            continue;
                        }
                        out.append(value.substring(from));
                        break;
                    }
                    result = out.toString();
                }
            }

            if (log.isLoggable(Level.FINER)) {
                log.logp(Level.FINER, Evaluator.class.getName(), "resolve", "''{0}'' => ''{1}''", new String[] { value, result });
            }

            return result;
        }
   
    }
    
    /**
     * Built once per request from the locale and the servlet's dev-mode flag.
     */
    public class Conditions {

    	private boolean isBidi = false;
    	private boolean devMode = false;
    	
    	public Conditions(boolean bidi, boolean devMode) {
    		this.isBidi = bidi;
    		this.devMode = devMode;
    	}
    	
    	/**
         * indicates whether dev mode is enabled or not
         */
    	protected boolean isDevMode() {
            return (devMode);
        }

    	/**
    	 * Tests a condition; only "bidi" and "dev" are known, any other condition is false.
    	 * @param conditionValue the condition name
    	 * @return true or false
    	 */
        public boolean test(final String conditionValue) {
            // Any name other than "bidi" or "dev" is false, so "[!x]" always passes and "[x]"
            // never does.
            if ("bidi".equals(conditionValue)) {
        		return this.isBidi;
        	} else if ("dev".equals(conditionValue)) {
        		return isDevMode();
        	}
        	return false;
        }
    }
	
    public static abstract class Entry {
        /** the servlet context */
        public ServletContext servletContext;
		
		/** The path of the resource this entry refers to. */
		public String path;
		
		/**
		 * Optional array of conditions that must all be true in order
		 * for this entry to be included in the output. The conditions are
		 * tested with {@link Conditions}.
		 * 
		 * Example:
		 *   [dev,bidi]   -- entry is only included if bidi && dev is true
		 */
		public String[] conditions = EMPTY_STRING_ARRAY;
		
		/**
		 * Optional array of conditions that must all be false in order
		 * for this entry to be included in the output (written with a leading '!').
		 * 
		 * Example:
		 *   [!bidi]      -- entry is NOT included if bidi is true
		 *   [bidi,!dev]  -- bidi is a condition, dev a not-condition
		 */
		public String[] notConditions = EMPTY_STRING_ARRAY;
		
		/**
		 * Write the contents of the given resource out to the response.
		 * @param request
		 * @param response
		 * @param servletContext
		 * @param resolvedPath resource to include
		 * @param evaluator
		 */
		public abstract void include(
				HttpServletRequest request, HttpServletResponse response, 
				ServletContext servletContext, String resolvedPath, Evaluator evaluator);
		
		/**
		 * Returns the time the entry was last modified.
		 * @param resolvedPath resource to include
		 * @return -1 if the last modified date cannot be calculated
		 */
		public long lastModified(String resolvedPath){
			return -1;
		}
		
		/**
		 * Returns true if this entry can be read and streamed directly from the filesystem.
		 */
		public boolean isStatic() { return false; }
		
        /**
         * Returns true if the entry exists.
         */
        public boolean exists(String resolvedPath) {
            return true;
        }
		
	    /** summary info for debugging purposes */
	    public String toString() {
			final StringBuffer buf = new StringBuffer(64);
			buf.append("[");
			buf.append(this.getClass().getName());
			buf.append("@");
			buf.append(System.identityHashCode(this));
			buf.append(" path=").append(path);
			buf.append(" conditions=").append(conditions);
			buf.append(" notConditions=").append(notConditions);
			buf.append("]");
	    	return buf.toString();
	    }
    }
    
    /**
     * Refers to a static file to be copied/read from the filesystem.
     */
    static protected class FileEntry extends Entry {
        public String encoding;
        
        private String warPath;
        
		public String getWarPath() {
			return warPath;
		}

		public void setWarPath(String warPath) {
			this.warPath = warPath;
		}

		@Override
		public long lastModified(String resolvedPath) {
			return ApplicationCustomization.getInstance(warPath).getFile(resolvedPath, servletContext).lastModified();
		}

        public boolean isStatic() { return true; }
        
        public boolean exists(String resolvedPath) {
            return ApplicationCustomization.getInstance(warPath).getFile(resolvedPath, servletContext).exists();
        }
        
        @Override
        public void include(HttpServletRequest request, HttpServletResponse response, ServletContext servletContext, String resolvedPath, Evaluator evaluator) {
            try {
                File file = ApplicationCustomization.getInstance(warPath).getFile(resolvedPath, servletContext);
                if (file.exists()) {
                	writeFile (request, response, file, encoding);
                } else {
                	if (log.isLoggable(Level.FINER)) {
                		log.logp(Level.FINER, FileEntry .class.getName(), "include", 
                				"Unable to write the file '" + resolvedPath + "', no request dispatcher");
                	}
                }
            } catch (Exception e) {
            	if (log.isLoggable(Level.FINER)) {
            		log.logp(Level.FINER, FileEntry.class.getName(), "include", 
            				"Unable to include the file '" + resolvedPath + "'", e);
            	}
            	throw new RuntimeException("Unable to include the file '" + resolvedPath + "'", e);
            }
        }
    }
    
    /**
     * Refers to a dynamic resource (e.g., JSP).
     */
    static protected class IncludeEntry extends Entry {
    	
    	private static final String JSP_EXTENSION = ".jsp";
    	
        private String warPath;
        
		public String getWarPath() {
			return warPath;
		}

		public void setWarPath(String warPath) {
			this.warPath = warPath;
		}
		
		/**
		 * Returns the time the entry was last modified.
		 * @param resolvedPath resource to include
		 * @return last modified date (-1 if can't be determined)
		 */
		@Override
		public long lastModified(String resolvedPath) {
			// Only JSPs map to a file with a timestamp; other dispatch targets return -1 and do
			// not raise the bundle's last-modified time.
			if (resolvedPath.toLowerCase(Locale.ENGLISH).endsWith(JSP_EXTENSION))
				return ApplicationCustomization.getInstance(warPath).getFile(resolvedPath, servletContext).lastModified();
			return -1L;
		}

        @Override
        public void include(HttpServletRequest request, HttpServletResponse response, ServletContext servletContext, String resolvedPath, Evaluator evaluator) {
            try {
            	// The existence check is limited to JSP paths; any other target is always handed
            	// to the dispatcher.
            	if (resolvedPath.toLowerCase(Locale.ENGLISH).endsWith(JSP_EXTENSION) && !ApplicationCustomization.getInstance(warPath).getFile(resolvedPath, servletContext).exists()) {
            		// Short-circuit and return if file is JSP but not an existing file
            		log.logp(Level.FINER, IncludeEntry.class.getName(), "include", 
            				"Unable to include the path ''{0}'', JSP was not found", resolvedPath);
            		return;
            	}
                RequestDispatcher dispatcher = servletContext.getRequestDispatcher(resolvedPath);
                if (dispatcher != null) {
                	dispatcher.include(request, response);
                } else {
                	if (log.isLoggable(Level.FINER)) {
                		log.logp(Level.FINER, IncludeEntry.class.getName(), "include", 
                				"Unable to include the path '" + resolvedPath + "', no request dispatcher");
                	}
                }
            } catch (Exception e) {
            	if (log.isLoggable(Level.FINER)) {
            		log.logp(Level.FINER, IncludeEntry.class.getName(), "include", 
            				"Unable to include the path '" + resolvedPath + "'", e);
            	}
            }
        }
    }
    
    protected static final class BundleEntries {
    	/** the static entries */
    	public List<Entry> entries;
    	/** optional entry to test against */
    	public Entry testEntry;
	    /** static flag of the bundle; when false a writer is obtained before the entries are written */
    	public boolean isStatic;
    	/**
    	 * optional test index.
         * -1 means this is the default bundle
    	 * 1..n means this is optional index n.
    	 */
    	public int optionalIndex = -1;
    	
        public String getName() {
        	// An optional set with index 2 is named "optional_entries_2".
        	if (optionalIndex == -1) {
        		return "default_entries";
        	} else {
        		return "optional_entries_" + optionalIndex;
        	}
        }
        
        /** summary info for debugging purposes */
        public String toString() {
    		final StringBuffer buf = new StringBuffer(64);
    		buf.append("[");
    		buf.append(BundleEntries.class.getName());
    		buf.append("@");
    		buf.append(System.identityHashCode(this));
    		buf.append(" name=").append(getName());
    		buf.append(" entries=").append(entries);
    		buf.append(" testEntry=").append(testEntry);
    		buf.append(" isStatic=").append(isStatic);
    		buf.append("]");
        	return buf.toString();
    	}
    }
    
    /**
     * Lists files under the bundle to write out, and the most recent last modified date
     */
    protected static final class BundleOutput {
    	public long lastModified = -1;
        public String[] resolvedPaths;
        public BundleEntries bundleEntries;
    }

    public void init(ServletConfig servletConfig) throws ServletException {
		super.init(servletConfig);
		
		final ServletContext servletContext = servletConfig.getServletContext();
		warPath = new File(servletContext.getRealPath("")).getAbsolutePath();
		
        this.bundles = new ArrayList<BundleEntries>();
        
        String bundleId = servletConfig.getInitParameter("bundle.id");
        // id was not listed, get the servlet name and assume that
        if (bundleId == null) bundleId = servletConfig.getServletName();
        if (bundleId == null) {
            // should never happen
            throw new ServletException("The bundle.id parameter or the include parameter must be specified");
        }
        
        Properties properties = loadProperties(bundleId, servletContext);

        String useWar = properties.getProperty("developmentmode.ifmissing");
        if (useWar != null) {
        	// Dev mode is on only when the named marker file is absent; without the property dev
        	// mode stays off.
        	isDevMode = !ApplicationCustomization.getInstance(warPath).getFile(useWar, servletContext).exists();
        }
        if (log.isLoggable(Level.FINER)) {
        	log.logp(Level.FINER, ServletCombiner.class.getName(), "init", "isDevMode {0}", isDevMode);
        }
        String bundlePrefix = "bundle." + bundleId;
        // The encoding set here is also used as the response character encoding for every entry.
        this.defaultEncoding = properties.getProperty(bundlePrefix + ".encoding", properties.getProperty("file.encoding"));
        String typeKey = bundlePrefix + ".type";
        this.contentType = properties.getProperty(typeKey);
        if (this.contentType == null || this.contentType.trim().length() == 0) {
        	throw new IllegalStateException("A content type for the bundle must be set with property '" + typeKey + "'");
        }
        // Scanning stops at the first missing index, so with optionalentries1, 2 and 4 set, set 4
        // is never read. A set rejected by createBundle also ends the scan. The limit is checked
        // after adding, so the eleventh set fails init.
        for (int i = 1; true; ++i) {
        	String key = bundlePrefix + ".optionalentries" + i;
        	BundleEntries bundleEntries = createBundle(properties.getProperty(key), bundlePrefix, key, properties, true);
        	if (bundleEntries == null) break;
        	bundleEntries.optionalIndex = i;
    		this.bundles.add(bundleEntries);
    		
            for (Entry entry : bundleEntries.entries) {
                // Entries need the context for exists() and lastModified(), so it is set on each
                // one before any request is served.
                entry.servletContext = servletContext;
            }
            if (i > 10) {
                throw new ServletException("Only 10 sets of optional entries are supported");
            }
        }
        String key = "bundle." + bundleId + ".entries";
		BundleEntries bundleEntries = createBundle(properties.getProperty(key), bundlePrefix, key, properties, false);
		if (bundleEntries != null) {
			this.bundles.add(bundleEntries);
            for (Entry entry : bundleEntries.entries) {
                entry.servletContext = servletContext;
            }
		}

        if (this.bundles.isEmpty()) {
        	throw new ServletException("No bundles were specified for this servlet with bundle id '" + bundleId + "'");
        }
        if (log.isLoggable(Level.FINER))
            log.logp(Level.FINER, ServletCombiner.class.getName(), "init", "bundles {0}", this.bundles);
	}
    
    /**
     * Loads the properties from the servlet-combiner.properties file/resource
     * @param bundleId
     * @param servletContext
     * @return
     * @throws ServletException
     */
    protected Properties loadProperties(final String bundleId, ServletContext servletContext) throws ServletException {
        Properties properties = new Properties();
        
        File propFile = ApplicationCustomization.getInstance(warPath).getFile(PROPERTIES_RELATIVE_PATH, servletContext);
        
        InputStream propertiesStream = null;
        try {
            // A customized copy of the properties file takes precedence over the one on the
            // web app (WEB-INF).
            if (propFile.exists()) {
                propertiesStream = new FileInputStream(propFile);
            }
            else {
                propertiesStream = servletContext.getResourceAsStream(PROPERTIES_RELATIVE_PATH);
            }

            properties.load(propertiesStream);

        } catch (FileNotFoundException e) {
            throw new ServletException("Cannot load configuration from " + PROPERTIES_RELATIVE_PATH, e);
        }
        catch (IOException e) {
            throw new ServletException("Cannot load configuration from " + PROPERTIES_RELATIVE_PATH, e);
        }
        finally {
            // closeQuietly accepts null, so a failure before the stream is opened still reaches
            // here cleanly.
            IOUtils.closeQuietly(propertiesStream);
        }
        
        return properties;
    }

	protected BundleEntries createBundle(final String value, final String bundlePrefix, final String key, final Properties properties, boolean isOptional) {
		BundleEntries bundleEntries = null;
		if (value == null) {
			return null;
		}

		// if this is an optional set, check for an 'ifexists' check value
		int testEntryIdx = -1;
		if (isOptional) {
    		// Without a ".test" property the first entry is the test entry; "key.test=3" makes the
    		// third entry the test. A non-numeric value aborts init with a RuntimeException.
    		testEntryIdx = 1;
        	try {
        		String test = properties.getProperty(key + ".test", "");
        		if (test != null) {
        			test = test.trim();
        			if (test.length() > 0) {
        				testEntryIdx = Integer.valueOf(test);
        			}
        		}
        	} catch (NumberFormatException nfe) {
        		throw new RuntimeException(nfe);
        	}
		}

        String[] vals = value.split(",");
        
        // range is from 1..n instead of 0..n, to match the [n] notation detail
        int entryIdx = 1;
        for (String e : vals) {
            // A blank token ends the list, so in "a.js,,b.js" only a.js is read. A list that is
            // empty or starts with a blank yields a null bundle.
            if (e == null || e.trim().length() == 0) break;
            
            final String path = e.trim();

            final Entry entry;
    		if (bundleEntries == null) {
    			bundleEntries = new BundleEntries();
                bundleEntries.entries = new ArrayList<Entry>();
                bundleEntries.isStatic = true;
    		}
    		
    		// Per-entry properties use a 1-based bracket suffix, e.g.
    		// "bundle.x.entries[2].encoding" for the second entry.
    		final String entryKey = key + CONDITIONAL_PREFIX + entryIdx + CONDITIONAL_SUFFIX;
    		entry = createEntry(path, entryKey, properties, bundleEntries);
    		if (entry != null) {
    			bundleEntries.isStatic &= entry.isStatic();
    			bundleEntries.entries.add(entry);
    		}
    		if (testEntryIdx == entryIdx) {
    			// The test entry itself is counted from the raw list, so its index matches the
    			// position written in the property even when earlier entries come back null from
    			// createEntry.
    			if (entry == null) {
                    // if testEntryIdx corresponds to an entry that is not a valid entry, skip the bundle entirely
	                if (log.isLoggable(Level.FINER)) {
	                	log.logp(Level.FINER, ServletCombiner.class.getName(), "createBundle", "entry {0} for 'ifexists' check {1} is not a valid entry, bundle will be ignored", new Object[]{path, testEntryIdx});
	                }
		            return null;
    			} else {
    				bundleEntries.testEntry = entry;
    			}
    		}

            entryIdx ++;
        }
        return bundleEntries;
	}
	
	/**
	 * Creates an entry object for the bundle.
	 */
	protected Entry createEntry(String path, final String key, final Properties properties, final BundleEntries bundleEntries) {
		List<String> conditions = Collections.emptyList();
		List<String> notConditions = Collections.emptyList();

		// grab the optional conditional test
		if (path.startsWith(CONDITIONAL_PREFIX)) {
			int conditionEnd = path.indexOf(CONDITIONAL_SUFFIX);
			if (conditionEnd != -1) {
				final String cond = path.substring(CONDITIONAL_PREFIX.length(), conditionEnd);
	            if (log.isLoggable(Level.FINER)) {
	            	log.logp(Level.FINER, ServletCombiner.class.getName(), "createEntry", "has conditions {0}", cond );
	            }
			    // strip the test off and set the trimmed path
			    path = path.substring(conditionEnd + CONDITIONAL_SUFFIX.length()).trim();
			    
			    // "[dev,!bidi] /js/a.js" gives conditions {dev}, notConditions {bidi} and path
			    // "/js/a.js". Tokens are not trimmed, and Conditions.test treats any unknown name,
			    // " bidi" included, as false. Without a closing "]" the path keeps its "[" and
			    // carries no conditions.
			    String testVals[] = cond.split(",");
			    conditions = new ArrayList<String>();
			    notConditions = new ArrayList<String>();
			    for (String token : testVals) {
			    	if (token.startsWith(NOT_OPERATOR))
			    		notConditions.add(token.substring(NOT_OPERATOR.length()));
			    	else
			    		conditions.add(token);
			    }
			}
		}
		
		Entry entry = createExtendedEntry(path, key, properties, bundleEntries);
		if(null == entry) {
			if (path.startsWith(INCLUDE_PREFIX)) {
			    IncludeEntry e = new IncludeEntry();
			    e.path = path.substring(INCLUDE_PREFIX.length());
				e.setWarPath(warPath);
			    entry = e;
		    }
			else if (path.endsWith(JSP_SUFFIX)) {
			    IncludeEntry e = new IncludeEntry();
			    e.path = path;
				e.setWarPath(warPath);
			    entry = e;
			}
			else {
			    FileEntry e = new FileEntry();
			    e.path = path;
			    // The entry encoding falls back to the bundle encoding, which in turn falls back
			    // to the "file.encoding" key of the properties file, not the JVM property.
			    e.encoding = properties.getProperty(key + ".encoding", this.defaultEncoding);
				e.setWarPath(warPath);
			    entry = e;
		    }
		}
		
		// add the conditional tests, if any
		if (!conditions.isEmpty()) {
			entry.conditions = conditions.toArray(new String[conditions.size()]); 
		}
		if (!notConditions.isEmpty()) {
			entry.notConditions = notConditions.toArray(new String[notConditions.size()]);
		}
		
		return entry;
	}
	
	/**
	 * Creates an extended entry object.  This method is meant to be overridden by other
	 * extensions of this class.
	 * 
	 * @param path The path to be resolved
	 * @param key The key to be used for the entry
	 * @param properties The properties object to be used
	 * @param bundleEntries The bundle entries being used
	 */
	protected Entry createExtendedEntry(String path, final String key, final Properties properties, final BundleEntries bundleEntries) {
		return null;
	}

	/**
	 * Overridable method that allows subclasses to provide their own
	 * Evaluator implementation and/or add to the default map parameters.
	 * By default, a "lang" key that maps to the request locale as an IANA language tag
	 * and an "appName" key with the service name are put in.
	 */
	protected Evaluator createEvaluator(ULocale locale, HttpServletRequest request, ServletConfig servletConfig) {
		String service = servletConfig.getInitParameter("service.name");
		if (service == null) {
			// The servlet's own init parameter wins over the context-wide one; both may be absent,
			// leaving appName unset.
			service = servletConfig.getServletContext().getInitParameter("service.name");
		}
		return new Evaluator(toIanaLanguageTag(locale), service);
	}
	
	/**
	 * Returns the output for the first bundle whose test entry exists
	 * (or the default bundle), containing the resolved paths of the
	 * entries whose conditions are met.  Returns null if no bundle
	 * could be found or no entry of the bundle is included.
	 * 
	 * @param bundlePathName the bundle path name
	 * @param evaluator the evaluator that resolves the entry paths
	 * @param conditions the conditions the entries are tested against
	 * @param bundles the bundles to choose from
	 * @return the bundle output, or null
	 */
	protected BundleOutput getBundleOutput(final String bundlePathName, final Evaluator evaluator, final Conditions conditions, List<BundleEntries> bundles) {
		BundleOutput retOutput = null;
		// max starts at -1, so when no entry reports a time the returned lastModified stays -1
		// (unknown).
		long max = -1;
		String[] paths = null;
        BundleEntries bundleEntry = null;
        
        // look for the optional bundles first
        for (BundleEntries entry : bundles) {
    		final Entry testEntry = entry.testEntry;
    		if (testEntry == null) {
    			// default entries
                if (log.isLoggable(Level.FINER)) {
		            log.logp(Level.FINER, ServletCombiner.class.getName(), "getBundleOutput", "using bundle {0}", entry.getName());
                }
    			bundleEntry = entry;
    			break;
    		} else {
    			final String path = evaluator.resolve(entry.testEntry.path);
    			boolean exists = testEntry.exists(path);
                if (log.isLoggable(Level.FINER)) {
                	log.logp(Level.FINER, ServletCombiner.class.getName(), "getBundleOutput", "check bundle {0} with path {1} - {2}", new Object[]{entry.getName(), path, exists});
    			}
    			if (exists) {
    				// we found the right set of entries
	    			bundleEntry = entry;
    				break;
    			}
    		}
    	}

        if (bundleEntry != null) {
            // The paths array has the same length and order as the bundle's entries. A null slot
            // marks a skipped entry, and doGet relies on index i matching the entry at i.
            paths = new String[bundleEntry.entries.size()];

    		// entry was found
        	int included = 0;

		    for (int i = 0; i < bundleEntry.entries.size(); i++) {
		        final boolean fail;
		        final Entry entry = bundleEntry.entries.get(i);
		        {
		        	boolean myfail = false;
		        	// check for positive conditions
		            for (String cond : entry.conditions) {
		            	if (!conditions.test(cond)) {
		            		myfail = true;
		                    if (log.isLoggable(Level.FINER)) {
		                    	log.logp(Level.FINER, ServletCombiner.class.getName(), "getBundleOutput", "test [{0}] failed for {1}", new String[]{cond, entry.path});
		                    }
		            		break;
		            	}
		            }
		            // check for negative conditions
		            for (String cond : entry.notConditions) {
		                if (conditions.test(cond)) {
		                	myfail = true;
		                    if (log.isLoggable(Level.FINER)) {
		                    	log.logp(Level.FINER, ServletCombiner.class.getName(), "getBundleOutput", "test [!{0}] failed for {1}", new String[]{cond, entry.path});
		                    }
	                        break;
		                }
		            }
		            fail = myfail;
		        }
	
		        if (!fail) {
		            final String resolvedPath = evaluator.resolve(entry.path);
		            paths[i] = resolvedPath;
		            
		        	included ++;
	
		        	long last = entry.lastModified(resolvedPath);
		        	if (last > max) {
		        		max = last;
		    		}
		        }
                else {
                    // when we are skipping an entry, we will make the path null so we can skip it when outputting
                    paths[i] = null;
                }
		    }

		    if(included > 0) {
	        	retOutput = new BundleOutput();
	    		retOutput.lastModified = max;
		    	retOutput.resolvedPaths = paths;
                retOutput.bundleEntries = bundleEntry;
		    } else if (log.isLoggable(Level.FINER)) {
		    	log.logp(Level.FINER, ServletCombiner.class.getName(), "getBundleOutput", "no paths in the bundle existed");
		    }
		} else if (log.isLoggable(Level.FINER)) {
	    	log.logp(Level.FINER, ServletCombiner.class.getName(), "getBundleOutput", "no bundle could be found");
		}
		
		return retOutput;
	}

	/**
	 * Returns the current ULocale instance for this request/page. This can be overriden to allow subclasses to provide their
	 * own snoop-ing method.
	 */
	protected ULocale getLocale(HttpServletRequest request) {
		Locale locale = request.getLocale();
		// Falls back to the JVM default locale when the request has none.
		if (locale == null)
		{
			locale = Locale.getDefault();
		}
		return ULocale.forLocale(locale);
	}
	
	/**
	 * Returns true if the locale is right-to-left. This can be overriden to allow
	 * subclasses to provide any custom request parameter tests.
	 */
	protected boolean isBidi(ULocale locale, HttpServletRequest request) {
		return isBidi(locale);
	}
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        if (log.isLoggable(Level.FINER))
            log.entering(ServletCombiner.class.getName(), "doGet");

        final List<BundleEntries> bundles = this.bundles;
        final ULocale locale = getLocale(request);
		final Evaluator evaluator = createEvaluator(locale, request, getServletConfig());
		final Conditions conditions = new Conditions(isBidi(locale, request), isDevMode);
        
        BundleOutput bundleOutput = getBundleOutput(request.getPathInfo(), evaluator, conditions, bundles);
        
        if(bundleOutput != null) {
            if (log.isLoggable(Level.FINER)) {
            	log.logp(Level.FINER, ServletCombiner.class.getName(), "doGet", "outputting bundle {0}", bundleOutput);
            }
        	
	    	long max = bundleOutput.lastModified;
	    	long ifModifiedSince = -1L;
	    	try {
	    		// An unparseable date makes getDateHeader throw; the value stays -1 so the full
	    		// bundle is sent.
	    		ifModifiedSince = request.getDateHeader(IF_MODIFIED_SINCE);
	    	}
	    	catch (RuntimeException re) {
	            if (log.isLoggable(Level.FINER))
	            	log.logp(Level.FINER, ServletCombiner.class.getName(), "doGet", "If-Modified-Since header value is invalid ''{0}''", request.getHeader(IF_MODIFIED_SINCE));
	    	}

            if (log.isLoggable(Level.FINER))
            	log.logp(Level.FINER, ServletCombiner.class.getName(), "doGet", "ifModifiedSince {0} - lastModified {1}", new Object[]{ ifModifiedSince, max } );
	
	    	// HTTP dates carry whole seconds, so the newest time is cut down to a second before
	    	// comparing; for example 1700000000789 becomes 1700000000000. Without the cut, a
	    	// client echoing the sent Last-Modified value would never get a 304. A missing header
	    	// reads as -1, which always takes the full-response branch.
	    	if (max >= 0 && ifModifiedSince >= max/1000*1000) {
	            if (log.isLoggable(Level.FINER))
	            	log.logp(Level.FINER, ServletCombiner.class.getName(), "doGet", "not modified");
	    		response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
	    	}
	        else {
	    	    response.setContentType(this.contentType);
	    	    response.setCharacterEncoding(this.defaultEncoding);
	    	    if (max >= 0)
	    	    	response.setDateHeader("Last-Modified", max);
	    	    if (!bundleOutput.bundleEntries.isStatic) {
	    	    	// Pre-instantiate a writer in case any of the writes include a jsp:include
	    	    	response.getWriter();
	    	    }
	    	    // Attributes can only be set while the response is uncommitted. "language" holds
	    	    // the URL-encoded tag from the evaluator, and "bidi" is a Boolean.
	    	    if (!response.isCommitted()) {
		    		// add the 'lang' and 'bidi' static params to the request as attributes
		    		// this is primarily for any dynamic includes (like js files)
		    		request.setAttribute("language", evaluator.get("lang"));
	    	    	request.setAttribute("bidi", conditions.test("bidi"));
	    	    }
	    	    for (int i = 0; i < bundleOutput.resolvedPaths.length; i++) {
	    	        String resolvedPath = bundleOutput.resolvedPaths[i];
	    	        if (resolvedPath != null)
	    	        {
            			final Entry entry = bundleOutput.bundleEntries.entries.get(i);
            	        if (log.isLoggable(Level.FINER)) {
            	        	log.logp(Level.FINER, ServletCombiner.class.getName(), "doGet", "outputting {0}", resolvedPath);
                        }
	    	            entry.include(request, response, getServletContext(), resolvedPath, evaluator);
	    	        }
	    	    }
	        }
        }
		else {
            if (log.isLoggable(Level.FINER))
            	log.logp(Level.FINER, ServletCombiner.class.getName(), "doGet", "no bundle to output for path {0}", request.getPathInfo());
            // Reached when no bundle matched or every entry of the chosen bundle failed its
            // conditions.
            response.setStatus(HttpServletResponse.SC_NOT_FOUND); // specifically specify that the requested resource was not found
		}
		
        if (log.isLoggable(Level.FINER))
            log.exiting(ServletCombiner.class.getName(), "doGet");
	}


	protected static String toIanaLanguageTag(ULocale locale) {
		if (null == locale)
			return "";
		// For example "en_US" becomes "en-us"; a null locale gives an empty tag.
		return locale.getName().replace('_', '-').toLowerCase(Locale.ENGLISH);
	}

    /**
     * Returns true if the given ULocale is a Bidi locale, meaning we read from right to left
     *
     * @param locale the locale to test
     * @return true if this is a bidi locale, false otherwise
     */
    protected static boolean isBidi(ULocale locale) {
        return isBidi(locale.toLocale());
    }

    /**
     * Returns true if the given Locale is a Bidi locale, meaning we read from right to left
     *
     * @param locale the locale to test
     * @return true if this is a bidi locale, false otherwise
     */
    protected static boolean isBidi(Locale locale) {
        // Only the language decides the orientation here.
        final ComponentOrientation orientation = ComponentOrientation.getOrientation(locale);
        if (orientation != null) {
            return !orientation.isLeftToRight();
        }
        return false;
    }

    /**
     * Writes a file from the filesystem out through the response object.
     *
     * @param request the request
     * @param response the response 
     * @param file the resource to write out to the response stream
     * @param encoding the encoding of the file
     * @throws ServletException
     * @throws IOException
     */
    protected static void writeFile(HttpServletRequest request, HttpServletResponse response, File file, String encoding) throws ServletException, IOException {
        PrintWriter oWriter = null;
        InputStreamReader fileReader = null;
        try {
            oWriter = response.getWriter();
    
            // The reader decodes with the entry's encoding, while the writer encodes with the
            // response encoding set in doGet.
            fileReader = new InputStreamReader(new FileInputStream(file), encoding);

            char[] block = new char[2048];
            int len = fileReader.read(block);
            // read returns -1 at end of file, which ends the loop.
            while (len > 0) {
                oWriter.write(block, 0, len);
                len = fileReader.read(block);
            }
         }
         finally {
        	if (fileReader != null) {
                fileReader.close();
        	}
         }
    }

}
