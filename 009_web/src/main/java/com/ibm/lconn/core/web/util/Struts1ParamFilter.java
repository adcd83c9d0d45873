package com.ibm.lconn.core.web.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Struts 1 allows a request parameter to be turned into a bean. This could allow an attacker
 * to modify class loading by using a "class" parameter. By editing the parameters, we can
 * remove this possible attack vector.
 * 
 * 1. "class(\\.|\\[)" finds the "class" field and removes that from the parameter list.
 * 
 * 2. In addition to the cases above, we also do a regex more specific to the possible 
 * array parameter mappings "[" for Struts 1 case: bean'...']. It is possible that class
 * and the delimiter, ' or ", are separated with a space " ", but this is unlikely
*/

public class Struts1ParamFilter implements Filter {
	private final static Log LOG = LogFactory.getLog(Struts1ParamFilter.class);
	
	/**
	 * Matches parameter names that reference a "class" or "Class" property.
	 */
    private static Pattern pattern = Pattern.compile("(.*\\.|^|.*|\\[('|\"))(c|C)lass(\\.|('|\")]|\\[).*");
    
    public void init( FilterConfig filterConfig ) throws ServletException {
        // nothing to initialize
    }

    public void doFilter( ServletRequest request, ServletResponse response, FilterChain chain ) throws IOException, ServletException {
        request = new ParamFilteredRequest( request, pattern );
        chain.doFilter( request, response );
    }

    public void destroy() {
        // nothing to clean up
    }

    private static class ParamFilteredRequest extends HttpServletRequestWrapper {
    	
        private final Pattern pattern;
        private boolean isDebug = false;

        public ParamFilteredRequest( ServletRequest request, Pattern pattern ) {
            super( (HttpServletRequest)request );
            this.pattern = pattern;
            isDebug = LOG.isDebugEnabled();
        }

        @Override
        public Enumeration<String> getParameterNames() {
            final List<String> list = Collections.list( super.getParameterNames() );
            final List<String> filtered = new ArrayList<String>();
            
            if (isDebug) {
            	LOG.debug("Struts1ParamFilter requestURL: " + super.getRequestURL());
            }
            
            if (isDebug) {
                for ( String param : list ) {
                    if ( !pattern.matcher(param).matches() ) {
                        filtered.add(param);
                        LOG.debug("Struts1ParamFilter added param: " + param);
                    } else {
                        LOG.debug("Struts1ParamFilter rejected param: " + param);
                    }
                }
            } else {
                for ( String param : list ) {
                    if ( !pattern.matcher(param).matches() ) {
                        filtered.add(param);
                    }
                }
            	
            }
            return Collections.enumeration( filtered );
        }
            
    }

}
