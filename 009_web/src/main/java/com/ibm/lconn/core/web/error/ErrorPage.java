package com.ibm.lconn.core.web.error;

import com.ibm.lconn.core.util.ResourceBundleHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Generates an error page with a number of useful options
 */
public class ErrorPage {
    
    
    //////////////////////////////////////////
    // Request attribute names
    //////////////////////////////////////////
    
    /** Represents an HTTP error code */
    public static final String ERROR_STATUS_CODE            = "errorStatusCode";
    
    /** Represents the error type of the error */
    public static final String ERROR_TYPE                   = "errorType";
    
    /** Represents whether or not this is a severe error */
    public static final String ERROR_SEVERE                 = "errorSevere";
    
    /** Represents a list of possible recovery actions for the user */
    public static final String ERROR_ACTIONS                = "errorActions";
    
    /** Represents an HTML object with the detailed error */
    public static final String ERROR_DETAILS                = "errorDetails";
    
    /** Represents an HTML object with a list of things the user might be able to do */
    public static final String ERROR_USER_ACTION            = "errorUserAction";
    
    /** Represents an HTML object with the general cause of the error */
    public static final String ERROR_MESSAGE                = "errorMessage";
    
    /** Represents an HTML object with an error title */
    public static final String ERROR_TITLE                  = "errorTitle";
    
    /** An optional throwable object */
    public static final String ERROR_THROWABLE              = "errorThrowable";

    /** Represents an Error Page Title */
    public static final String ERROR_PAGE_TITLE              = "errorPageTitle";
    //////////////////////////////////////////
    // Types of attribute definitions
    //////////////////////////////////////////

    public static final String TYPE_UNAVAILABLE             = "unavailable";
    public static final String TYPE_NOT_READER              = "notReader";
    public static final String TYPE_DUPLICATE_USER          = "duplicateUser";
    
    
    private static ResourceBundleHelper _rbh = new ResourceBundleHelper("com.ibm.lconn.core.web.resources.messages", ErrorPage.class.getClassLoader());
    
    private static final Logger log = Logger.getLogger(ErrorPage.class.getName());
    private static final Logger connectionsLog = Logger.getLogger("com.ibm.lconn.core.LotusConnections");
    /**
     * Generates an error page with default settings. No HTTP status code is set
     * and the template's default messages are used.
     *
     * @param request The http servlet request
     * @param response The http servlet response
     */
    public static void show(HttpServletRequest request, HttpServletResponse response) {
        // A code of -1 means the response status is left untouched, because show only sets codes
        // above zero.
        show(request, response, -1, false, null,(String)null, null, (String)null, null);
    }

    /**
     * Generates a simple error page based on a throwable
     *
     * @param t An object to log
     */
    public static void show(HttpServletRequest request, HttpServletResponse response, Throwable t) {
        // report returns null for a null throwable; otherwise the details text carries a generated
        // identifier that also appears in the log.
        show(request, response, -1, false, null, (String)null, null, report(t, request), null);
    }

    /**
     * Generates a simple error page based on a throwable.
     *
     * @param t The throwable to log
     * @param statusCode the HTTP status code to send
     */
    public static void show(HttpServletRequest request, HttpServletResponse response, Throwable t, int statusCode) {
        show(request, response, statusCode, false, null, (String)null, null, report(t, request), null);
    }

    /**
     * Generates an error page
     *
     * @param code HTTP return code
     * @param severe (True/false) to indicate if this is a severe error
     * @param title (Optional) page title
     * @param message (Optional) error message
     * @param userAction (Optional) action list for the user
     * @param t The throwable to log
     * @param actions (Optional) what to present as possible recovery actions to the user
     */
    public static void show(HttpServletRequest request, HttpServletResponse response, int code, boolean severe, String title, String message, String userAction, Throwable t, List<String[]> actions) {
        // The throwable is logged before the page is built, and only its identifier and a generic
        // message reach the page.
        show(request, response, code, severe, title, message, userAction, report(t, request), actions);
    }

    /**
     * Generates an unavailable error page
     */
    public static void unavailable(HttpServletRequest request, HttpServletResponse response) {
        unavailable(request, response, null);
    }
    
    public static void unavailable(HttpServletRequest request, HttpServletResponse response, String title) {
        // Attributes are set only while the response can still be forwarded; after commit, show
        // just logs and returns.
        if (!response.isCommitted())
            request.setAttribute(ERROR_TYPE, TYPE_UNAVAILABLE);
        show(request, response, 503, true, title, (String)null, null, (String)null, null);
    }
    public static void notReader(HttpServletRequest request, HttpServletResponse response) {
        if (!response.isCommitted())
            request.setAttribute(ERROR_TYPE, TYPE_NOT_READER);
        show(request, response, 403, false, null, (String)null, null, (String)null, null);
    }
    public static void accessDenied(HttpServletRequest request, HttpServletResponse response, String message) {
    	show(request, response, 403, false, null, message, null, (String)null, null);
    }
    public static void duplicateUser(HttpServletRequest request, HttpServletResponse response) {
        // The user name may be null when the request is unauthenticated.
        String errorMessage = _rbh.getString("error.generic.type.duplicateuser", request.getRemoteUser());
        if (!response.isCommitted())
            request.setAttribute(ERROR_TYPE, TYPE_DUPLICATE_USER);
        // The text is passed as details, so it lands in ERROR_DETAILS, not ERROR_MESSAGE.
        show(request, response, 403, false, null, (String)null, null, errorMessage, null);
    }

    public static void show(HttpServletRequest request, HttpServletResponse response, 
                            int code, boolean severe, 
                            String title, 
                            String message, String userAction, 
                            String details, List<String[]> actions) {
    	// One title serves as both the browser page title and the error heading.
    	show(request, response, code, severe, title, title, message, userAction, details, actions);
    }
    /**
    *
    * @param code HTTP return code
    * @param severe (True/false) to indicate if this is a severe error
    * @param pageTitle (Optional) page title
    * @param title (Optional) error title
    * @param message (Optional) error message
    * @param userAction (Optional) action list for the user
    * @param details (Optional) detailed error
    * @param actions (Optional) what to present as possible recovery actions to the user
    */
   public static void show(HttpServletRequest request, HttpServletResponse response, 
                           int code, boolean severe, 
                           String pageTitle, String title, 
                           String message, String userAction, 
                           String details, List<String[]> actions) {

       // Request attributes are only filled in while the response can still be forwarded to the
       // error page.
       if (!response.isCommitted()) {
           request.setAttribute(ERROR_TITLE, title);
           request.setAttribute(ERROR_MESSAGE, message);
           request.setAttribute(ERROR_USER_ACTION, userAction);
           request.setAttribute(ERROR_DETAILS, details);
           request.setAttribute(ERROR_ACTIONS, actions);
           request.setAttribute(ERROR_SEVERE, severe);
           request.setAttribute(ERROR_PAGE_TITLE, pageTitle);
       }
       
       // The path is resolved against the application context, so each application using this must
       // provide the template.
       RequestDispatcher requestDispatcher = request.getRequestDispatcher("/nav/templates/error.jsp");
       try {
           // A committed response cannot be forwarded, so this case is routed into the shared
           // logging below rather than attempting the forward.
           if (response.isCommitted()) {
               throw new ServletException("Response already committed");
           }
           // Zero or negative codes leave the status unchanged and set no ERROR_STATUS_CODE
           // attribute.
           if (code > 0) {
                response.setStatus(code);
                request.setAttribute(ERROR_STATUS_CODE, code);
           }
           requestDispatcher.forward(request, response);
       } catch (RuntimeException e) {
           log.logp(Level.SEVERE, ErrorPage.class.getName(),
                                 "show", e.getMessage(), e);
       } catch (IOException e) {
           log.logp(Level.SEVERE, ErrorPage.class.getName(),
                                 "show", e.getMessage(), e);
       } catch (ServletException e) {
           log.logp(Level.SEVERE, ErrorPage.class.getName(),
                                 "show", e.getMessage(), e);
       }
   }
   
    
    /**
     * Logs one error as several SEVERE lines tied together by one identifier and returns localised
     * details for the page; returns null when t is null.
     */
    public static String report(Throwable t, HttpServletRequest request) {
        String result = null;
        if (t != null) {
            String identifier = getUniqueErrorId();
            HttpSession session = null;
            if (request != null) {
                // false avoids creating a session merely to log its id.
                session = request.getSession(false);
            }
            String indent = "  ";
            // The raw exception message never reaches the returned details; it goes only to the
            // FINER log in getSafeMessage and with the throwable below.
            String messageText = getSafeMessage(t);
            result = _rbh.getString("error.generic.details", identifier, messageText);
            connectionsLog.logp(Level.SEVERE, null, null, _rbh.getString("error.generic.message"), messageText);
            connectionsLog.logp(Level.SEVERE, null, null, indent + _rbh.getString("error.generic.identifier"), identifier);

            // A failure while logging request data is logged in its own right, and the throwable
            // is still logged afterwards.
            try {
                if (request != null) {
                    connectionsLog.logp(Level.SEVERE, null, null, indent + _rbh.getString("error.generic.useragent"), request.getHeader("User-Agent"));
                    StringBuffer req = request.getRequestURL();
                    String reqUrl = "";
                    if (req != null) {
                        reqUrl = req.toString();
                    }
                    connectionsLog.logp(Level.SEVERE, null, null, indent + _rbh.getString("error.generic.requesturi"), request.getMethod() + " " + reqUrl);
                    String forwardRequestUri = (String)request.getAttribute("javax.servlet.forward.request_uri");
                    // After a forward the request URL is that of the target; the original URI is
                    // logged as a second request line when it differs, e.g. URL ending
                    // /nav/templates/error.jsp with original /app/home.
                    if (forwardRequestUri != null && !reqUrl.endsWith(forwardRequestUri)) {
                        connectionsLog.logp(Level.SEVERE, null, null, indent + _rbh.getString("error.generic.requesturi"), request.getMethod() + " " + forwardRequestUri);
                    }
                    connectionsLog.logp(Level.SEVERE, null, null, indent + _rbh.getString("error.generic.remoteuser"), request.getRemoteUser());
                    connectionsLog.logp(Level.SEVERE, null, null, indent + _rbh.getString("error.generic.locale"), request.getLocale());
                }
                if (session != null) {
                    connectionsLog.logp(Level.SEVERE, null, null, indent + _rbh.getString("error.generic.sessionid"), session.getId());
                }
            } catch (Throwable t1) {
                // The logging failure t1 is logged here; the original throwable follows below.
                connectionsLog.logp(Level.SEVERE, ErrorPage.class.getName(), "report", _rbh.getString("error.generic.failure"), t1);
            }
            connectionsLog.logp(Level.SEVERE, null, null, indent + messageText, t);
        }
        return result;
    }
    
    private static String getUniqueErrorId() {
        // A UUID has 36 characters including 4 dashes, so the result is "LC" plus 32 upper-case
        // hex digits, 34 characters in all.
        return "LC" + UUID.randomUUID().toString().toUpperCase(Locale.ENGLISH).replaceAll("-", "");
    }
    
    /**
     * Names rather than Class objects, so the iBATIS class need not be present on the classpath
     * for the check to work.
     */
    private static String[] SQL_EXCEPTION_CLASSNAMES = new String[] { SQLException.class.getName(), "com.ibatis.common.jdbc.exception.NestedSQLException" };
    
    /**
     * thrown must not be null. Every branch returns a bundle message, never the exception's own
     * text; SQL types are searched along the whole cause chain, FileNotFoundException only on
     * thrown and its direct cause.
     */
    public static String getSafeMessage(Throwable thrown) {
        String defaultMessage = thrown.getMessage();
        String result = null;
        if (hasClass(thrown, SQL_EXCEPTION_CLASSNAMES)) {
            if (log.isLoggable(Level.FINER)) {
                log.logp(Level.FINER, ErrorPage.class.getName(),
                                      "getSafeMessage", 
                                      "Exception was a data exception, replacing default message: {0}", defaultMessage);
            }
            result = _rbh.getString("error.generic.type.dataexception");
        } else if (thrown instanceof FileNotFoundException) {
            if (log.isLoggable(Level.FINER)) {
                log.logp(Level.FINER, ErrorPage.class.getName(),
                                      "getSafeMessage", 
                                      "Exception was a file not found exception, replacing default message: {0}", defaultMessage);
            }
            result = _rbh.getString("error.generic.type.dataexception");
        } else if (thrown.getCause() != null && thrown.getCause() instanceof FileNotFoundException){
            if (log.isLoggable(Level.FINER)) {
                log.logp(Level.FINER, ErrorPage.class.getName(),
                                      "getSafeMessage", 
                                      "Exception was a file not found exception, replacing default message: {0}", defaultMessage);
            }
            result = _rbh.getString("error.generic.type.dataexception");
        } else {
            if (log.isLoggable(Level.FINER)) {
                log.logp(Level.FINER, ErrorPage.class.getName(),
                                      "getSafeMessage", 
                                      "Default message for security, replacing default message: {0}", defaultMessage);
            }
            result = _rbh.getString("error.generic.message");
        }
        return result;
    }
    
    /**
     * Walks the cause chain from thrown and stops at the first throwable matching any name.
     */
    public static boolean hasClass(Throwable thrown, String[] classNames) {
        boolean result = false;
        Throwable current = thrown;
        while (current != null && !result) {
            for (String className : classNames) {
                if (hasClass(current.getClass(), className)) {
                    result = true;
                    break;
                }
            }
            current = current.getCause();
        }
        return result;
    }
   
    
    /**
     * Matches by exact name on the class, its superclasses and all their interfaces recursively,
     * so subclasses such as java.sql.BatchUpdateException match SQLException.
     */
    public static boolean hasClass(Class<?> klass, String className) {
        if (klass.getName().equals(className)) {
            return true;
        }
        Class<?>[] ifaces = klass.getInterfaces();
        for (Class<?> iface : ifaces) {
            if (hasClass(iface, className)) 
                return true;
        }
        if (klass.getSuperclass() != null) {
            if (hasClass(klass.getSuperclass(), className)) {
                return true;
            }
        }
        return false;
    }
}
