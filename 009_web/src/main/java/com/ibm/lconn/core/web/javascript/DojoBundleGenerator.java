package com.ibm.lconn.core.web.javascript;

import com.ibm.icu.util.ULocale;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Generate a nested JSON instruction for a string bundle. It contains
 * logic specifically suited for Dojo string bundles.
 * 
 */
public class DojoBundleGenerator extends HttpServlet {

	private static final String DOT_PROPERTIES = ".properties";

    private static final long							serialVersionUID		= 1L;

    private final static Logger							log						= Logger.getLogger(DojoBundleGenerator.class.getName());

    private static final String							PARAM_BUNDLE_PREFIX		= "bundle-";

    /** Root package name for all bundled __NLS JSON data */
    private String packageName;

    /** Support multiple bundles in a single servlet */
    @SuppressWarnings("rawtypes")
	private Map<String, Pair<AbstractStringBundle, BundleSerializer>>	bundles;

    private static final ULocale EMPTY_LOCALE = new ULocale("");

    @SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
    public void init(final ServletConfig arg0) throws ServletException {
    	super.init(arg0);
    	
    	bundles = new HashMap<String, Pair<AbstractStringBundle, BundleSerializer>>();
    	
    	try {
	    	for(Enumeration<String> params = this.getInitParameterNames(); params.hasMoreElements();) {
	    		String p = params.nextElement();
	    		if( p.startsWith(PARAM_BUNDLE_PREFIX) ) {
	    			String name = p.substring(PARAM_BUNDLE_PREFIX.length());
	    			String type = this.getInitParameter(p);
	    			
	    			// if single-file then:
	    			//  - generate single file json object (simple properties file)
	    			//  - provide name of bundle file
	    			// else:
	    			//  - type is class to instantiate and pass to #createSerializer()
	    			
	    			AbstractStringBundle strings = null;
	    			
	    			if(type.endsWith(DOT_PROPERTIES)) {
		    			// Example: init parameter "bundle-strings" with value
		    			// "res/strings.properties" registers name "strings" with base name
		    			// "res/strings".
		    			final String baseName = type.substring(0, type.length()-DOT_PROPERTIES.length());
		    			if(log.isLoggable(Level.FINER)) {
		    				log.logp(Level.FINER, DojoBundleGenerator.class.getName(), "init", "loading string bundle name '" + name + "'=" + type);
		    			}
		    			strings = new DefaultStringBundle(baseName);
	    			} else {
	    				if(log.isLoggable(Level.FINER)) {
	        				log.logp(Level.FINER, DojoBundleGenerator.class.getName(), "init", "loading bundle implementation for '" + name + "'=" + type);
	        			}
	    				try {
	    					// The class must extend AbstractStringBundle and be instantiable with
	    					// a no-argument constructor. A ClassNotFoundException from the context
	    					// class loader ends in a ServletException.
	    					strings = (AbstractStringBundle) Class.forName(type).newInstance();
	    				} catch (ClassNotFoundException e) {
	    					// or try with the context class loader
	    					strings = (AbstractStringBundle)Thread.currentThread().
	    							getContextClassLoader().loadClass(type).newInstance();
	    				}
	    				
	    			}
	    			
	    			// The serializer is built here, so keys are read from the English bundle once
	    			// per servlet. It is shared by all requests, and a MissingResourceException
	    			// from that read is not caught and aborts init.
	    			bundles.put(name, new Pair(strings, strings.createSerializer()));
	    		}
	    	}
	    	
    	} catch (IllegalAccessException e) {
			throw new ServletException( e );
		} catch (InstantiationException e) {
			throw new ServletException( e );
		} catch (ClassNotFoundException e) {
			throw new ServletException( e );
		}

		this.packageName = this.getInitParameter("package-name");
	}

    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest
     * , javax.servlet.http.HttpServletResponse)
     */
    @SuppressWarnings("unchecked")
	@Override
    protected void doGet(final HttpServletRequest req, final HttpServletResponse resp)
                    throws ServletException, IOException {
        if (log.isLoggable(Level.FINER)) {
            log.entering(DojoBundleGenerator.class.getName(), "doGet");
        }
        final long started = System.nanoTime();
        
        /*
         * Parse the request to get the name of the bundle and the requested
         * locale.
         */
        final boolean built = Boolean.parseBoolean(req.getParameter("built")); //$NON-NLS-1$
        final String pathInfo = this.getPathInfo(req);
        String l = null;
        String bundleName = null;
        if ((null != pathInfo) && (pathInfo.trim().length() > 0)) {
        	// in this servlet's URL case, this is going to be the name of the
        	// bundle we want to load
            String tokens = pathInfo.trim().substring(1);
            // check for a locale string in the path
            int lastFs = tokens.lastIndexOf("/");
            if (-1 != lastFs) {
            	/*
            	 * There may be other parts of the path to skip over but there's
            	 * only one set of locale tokens that will use '-' to separate
            	 * parts of the locale. This will not match any other:
            	 * [^A-Za-z]+ means a run of characters that are NOT a through Z
            	 */
            	l = tokens.substring(0, lastFs).replaceAll("[^A-Za-z]+", "-");
            	tokens = tokens.substring(lastFs + 1);
            }
            bundleName = tokens;
            
            // strip of extension if given
            int lastDot = bundleName.lastIndexOf('.');
            if (-1 != lastDot) {
            	// Only the last extension is stripped: "strings.min.js" gives "strings.min".
            	bundleName = bundleName.substring(0, lastDot);
            }
        }
        if(bundleName == null || bundleName.trim().length() == 0 || !bundles.containsKey(bundleName)){
            // we've no bundle specified or we don't know about that bundle
            resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
            if (log.isLoggable(Level.FINER)) {
                log.exiting(DojoBundleGenerator.class.getName(), "doGet", "bundle is '" + bundleName + "' not supported");
            }
            return;
        }
        
        if (log.isLoggable(Level.FINER)) {
            log.logp(Level.FINER, DojoBundleGenerator.class.getName(), "doGet",
                            "generate dojo bundle for package '" + this.packageName + "', name '" + bundleName + "', locale '" + l + "'");
        }

        // we have a bundle and we understand that bundle
        final Pair<AbstractStringBundle, BundleSerializer> bundleAndSerializer = bundles.get(bundleName);
        
        // if the given locale does not have a resource bundle when one
        // normalizes to the empty locale, then an exception will be thrown
        ULocale locale = EMPTY_LOCALE;
        
        if (null != l && l.trim().length() > 0) {
            locale = new ULocale(l);
        }
        
        ResourceBundle bundle;
        
        try {
            
            // A MissingResourceException becomes a 404. Any other failure from getBundle
            // propagates.
            bundle = bundleAndSerializer.getFirst().getBundle(locale);
        } catch (final MissingResourceException e) {
            if (log.isLoggable(Level.FINER)) {
                log.logp(Level.FINER, DojoBundleGenerator.class.getName(), "doGet", "Unable to find bundle for this request",
                                e);
            }
            if (log.isLoggable(Level.FINER)) {
                log.exiting(DojoBundleGenerator.class.getName(), "doGet", "No bundle could be loaded: " + e.getMessage());
            }
            //no bundle for locale, and fallbacks don't work, send 404
            resp.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        
        /*
         * Both code paths must handle the case where more than one locale
         * variant is specified. This happens when a combination of country,
         * script, variant, etc are all specified.
         */
        
        final BundleSerializer strings = bundleAndSerializer.getSecond();
        final String contentType = this.getServletConfig().getInitParameter("content-type");
        resp.setContentType(contentType);
        resp.setCharacterEncoding("UTF-8");
        final PrintWriter out = resp.getWriter();
        if (built) {
            this.toIanaLanguageTag(locale);

            final StringBuilder buf = new StringBuilder(64);
            final String nl = System.lineSeparator();
            final String moduleName = this.packageName + '.' + bundleName;

            // getSimilarLanguageTags returns a new list, so appending ROOT is allowed. For the
            // root locale the list holds only ROOT.
            final List<String> languageTags = this.getSimilarLanguageTags(locale);
            // add the ROOT locale which is the last fallback.
            languageTags.add("ROOT");

            buf.append("dojo.provide(\"").append(moduleName).append("\");").append(nl);
            buf.append(moduleName).append("._built=true;").append(nl);

            for (final String name : languageTags) {
                buf.append("dojo.provide(\"").append(moduleName).append('.').append(name).append("\");").append(nl);
            }

            // objects actually assigned to the module by locale name. if none
            // is specified of course the root bundle will not be handled
            for (final String name : languageTags) {
                // Builds a chained assignment ending in the object written next. Every fallback
                // name, and ROOT, then refers to the same object. Hyphens become underscores in
                // these property paths, while the dojo.provide names above keep them. Example:
                // package p, bundle s, locale zh_Hant_TW gives
                // p.s.zh_hant_tw=p.s.zh_hant=p.s.zh_tw=p.s.zh=p.s.ROOT={...};
                buf.append(moduleName).append('.').append(name.replace('-', '_')).append("=");
            }
            out.print(buf);
            strings.write(out, bundle);
            out.println(";");
        } else {
            // The parentheses make the object literal an expression when the response is
            // evaluated.
            out.print("(");
            strings.write(out, bundle);
            out.println(")");
        }
        if (log.isLoggable(Level.FINER)) {
            log.exiting(DojoBundleGenerator.class.getName(), "doGet", "generated bundle in "
                            + ((System.nanoTime() - started) / 1000000) + "ms");
        }
        return;
    }

    private String getPathInfo(final HttpServletRequest req) {
        // When this servlet runs through an include, the include attribute holds its own path
        // info; getPathInfo would return the outer request's.
        final String result = (String) req.getAttribute("javax.servlet.include.path_info");
        return null != result ? result : req.getPathInfo();
    }

    // report the content type of the response without generating a body
    @Override
    protected void doHead(final HttpServletRequest req, final HttpServletResponse resp)
                    throws ServletException, IOException {
        final String contentType = this.getServletConfig().getInitParameter("content-type");
        resp.setContentType(contentType);
        resp.setCharacterEncoding("UTF-8");
    }

    protected String toIanaLanguageTag(final ULocale locale) {
        if (null == locale) {
            return "";
        }

        // Example: zh_Hant_TW gives "zh-hant-tw"; null gives "".
        return locale.getName().replace('_', '-').toLowerCase(Locale.ENGLISH);
    }

    /**
     * Generate a set of possible fallback language tags.
     * 
     * @param locale
     * @return Language tags from most to least specific
     */
    protected List<String> getSimilarLanguageTags(final ULocale locale) {
        final List<String> tags = new ArrayList<String>(1);

        if (null == locale) {
            return tags;
        }

        final StringBuilder buf = new StringBuilder(32);

        final boolean hasLanguage = locale.getLanguage().length() > 0;
        final boolean hasCountry = locale.getCountry().length() > 0;
        final boolean hasScript = locale.getScript().length() > 0;

        // Example: zh_Hant_TW gives zh-hant-tw, zh-hant, zh-tw, then zh. Variants are not used.
        if (hasScript && hasCountry) {
            buf.delete(0, buf.length());
            buf.append(locale.getLanguage()).append('-').append(locale.getScript())
                            .append('-').append(locale.getCountry());
            tags.add(buf.toString().toLowerCase(Locale.ENGLISH));
        }
        if (hasScript) {
            buf.delete(0, buf.length());
            buf.append(locale.getLanguage()).append('-').append(locale.getScript());
            tags.add(buf.toString().toLowerCase(Locale.ENGLISH));
        }
        if (hasCountry) {
            buf.delete(0, buf.length());
            buf.append(locale.getLanguage()).append('-').append(locale.getCountry());
            tags.add(buf.toString().toLowerCase(Locale.ENGLISH));
        }

        if (hasLanguage) {
            tags.add(locale.getLanguage().toLowerCase(Locale.ENGLISH));
        }

        // the caller appends ROOT as the last element

        return tags;
    }
    
    /**
     * Pair of two elements
     *
     * @param <T>	first
     * @param <S>	second
     */
    private class Pair<T, S> {
    	
    	private T first;
    	private S second;

    	public Pair(T first, S second) {
    		this.first = first;
    		this.second = second;
    	}
    	
    	public T getFirst() {
    		return first;
    	}
    	
    	public S getSecond() {
    		return second;
    	}
    	
    }
 
}
