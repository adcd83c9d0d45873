/*
 * Picks, once at class load, the protocol name from which SSLContext instances are built, and
 * hands out new contexts for that name. The static block first reads a comma-separated list of
 * protocol names from a genericProperty in the configuration file of the current WebSphere cell.
 * It keeps the first name for which the JVM can create an SSLContext. If there is no such name, it
 * uses TLSv1.2 when the sp800-131 system property is strict and TLS otherwise. getSSLContext
 * returns an uninitialised context for the stored name, and the caller must call init on it.
 */
package com.ibm.lconn.core.ssl;

import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;

public class SSLContextHelper {
    /**
     * Class.toString yields "class " followed by the full class name, so that string is the
     * logger's name.
     */
    private static Logger LOGGER = Logger.getLogger(SSLContextHelper.class.toString());

    /**
     * Set only by the static block. Every branch there leaves it non-empty.
     */
    private static String sslProtocolName = null;

    /**
     * Joined under the cell directory to give the path of the file that is parsed.
     */
    private static final String CONNECTIONS_CONFIG_DIR = "LotusConnections-config";
    private static final String CONNECTIONS_CONFIG_FILE = "LotusConnections-config.xml";

    /**
     * Used by the class-level namespace methods further down. The nested context keeps its own
     * copies.
     */
    public static final String PREFIX_SLOC = "sloc";
    public static final String PREFIX_TNS = "tns";
    public static final String PREFIX_DEFAULT = "config";

    public static final String NAMESPACE = "http://www.ibm.com/service-location";
    public static final String DEFAULT_NAMESPACE = "http://www.ibm.com/LotusConnections-config";

    static {
        // The com.ibm.connections.SSLProtocol property of the Connections configuration takes precedence; if it yields
        // no usable protocol, the com.ibm.jsse2.sp800-131 system property decides between TLSv1.2 and TLS.

        String sslprotocolToUse = null;

        // Null when the file cannot be found or parsed. Empty when no matching property exists,
        // because the XPath string of an empty node set is "".
        String sslProtocolOverridePropertyValue = getSSLProtocolOverridePropertyValue();
        if (sslProtocolOverridePropertyValue != null && sslProtocolOverridePropertyValue.length() > 0) {
            if (LOGGER.isLoggable(Level.FINEST))
                LOGGER.finest("Found com.ibm.connections.SSLProtocol with value of " + sslProtocolOverridePropertyValue);

            List<String> sslProtocolList = Arrays.asList(sslProtocolOverridePropertyValue.split("\\s*,\\s*")); // split string on comma, removing
                                                                                                               // leading/trailing whitespace from
                                                                                                               // each value
            Iterator<String> i = sslProtocolList.iterator();
            // Stops at the first name the JVM accepts. For "TLSv1.3, TLSv1.2", if TLSv1.3 throws
            // NoSuchAlgorithmException, TLSv1.2 is chosen. A value such as ",TLS" splits to an
            // empty first item, which is skipped.
            while (sslprotocolToUse == null && i.hasNext()) {
                String protocol = i.next().trim(); // ensure to remove leading/trailing whitespace
                if (!protocol.isEmpty()) { // skip anything that's been successfully trimmed down to an empty string
                    try {
                        // The context is created only to test that the protocol is available, and
                        // is then discarded.
                        SSLContext.getInstance(protocol);
                        sslprotocolToUse = new String(protocol); // use the first protocol for which an SSLContext is available
                    } catch (NoSuchAlgorithmException nsae) {
                        if (LOGGER.isLoggable(Level.FINEST))
                            LOGGER.finest("failed to create SSLContext for protocol " + protocol);
                    }
                }
            }

            // The property was set but held no usable name, so after the warning the sp800-131
            // rule below decides.
            if (sslprotocolToUse == null) {
                LOGGER.warning("Failed to locate a secure SSL Context for your specified protocol(s): " + sslProtocolOverridePropertyValue);
            }
        }

        if (sslprotocolToUse == null) {
            String sp800131Mode = System.getProperty("com.ibm.jsse2.sp800-131");
            // Any value other than exactly "strict", including an unset property, leads to TLS.
            if ("strict".equals(sp800131Mode)) {
                if (LOGGER.isLoggable(Level.FINEST))
                    LOGGER.finest("System property com.ibm.jsse2.sp800-131 is set to strict, using TLSv1.2");
                sslprotocolToUse = "TLSv1.2";
            } else {
                if (LOGGER.isLoggable(Level.FINEST))
                    LOGGER.finest("SSLContext will use TLS");
                sslprotocolToUse = "TLS";
            }
        }

        sslProtocolName = sslprotocolToUse;
    }

    /**
     * Each call creates a new context. EasySSLProtocolSocketFactory calls init on the one it gets.
     */
    public static SSLContext getSSLContext() throws NoSuchAlgorithmException {
        SSLContext sslcontext = null;
        if (sslProtocolName != null && sslProtocolName.length() != 0)
            sslcontext = SSLContext.getInstance(sslProtocolName);
        else
            sslcontext = SSLContext.getDefault();

        if (LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.finest("SSLContext is using " + sslcontext.getProtocol());
        }

        return sslcontext;
    }

    private static String getSSLProtocolOverridePropertyValue() {
        String sslProtocolOverridePropertyValue = null;

        // get user.install.root from the server configuration to locate this server's connections-config.xml
        String uirProp = System.getProperty("user.install.root");
        AdminService as = AdminServiceFactory.getAdminService();
        // Both user.install.root and an AdminService are needed to build the path. Without either
        // of them nothing is read and null is returned.
        if (uirProp != null && as != null) {
            // build the path to the configuration file in the cell's config directory
            String configDirRoot = uirProp + File.separator + "config";
            // Gives <user.install.root>/config/cells/<cell name>, and the directory and file names
            // are then appended to it.
            String configDir = configDirRoot + File.separator + "cells" + File.separator + as.getCellName();
            String wasConfigDir = configDir + File.separator + CONNECTIONS_CONFIG_DIR;
            String wasConfigFile = wasConfigDir + File.separator + CONNECTIONS_CONFIG_FILE;

            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                dbf.setNamespaceAware(true);
                // external entities are not resolved while reading the configuration
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                dbf.setExpandEntityReferences(false);
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document wasConfigDoc = db.parse(wasConfigFile);
                XPathFactory factory = XPathFactory.newInstance();
                XPath xpath = factory.newXPath();

                xpath.setNamespaceContext(new ConnectionsConfigNSContext());
                // Matches genericProperty elements with that name attribute under any
                // config:properties element. Evaluating the expression as STRING returns the text
                // of the first match in document order only.
                XPathExpression expr = xpath.compile("//config:properties/config:genericProperty[@name='com.ibm.connections.SSLProtocol']");
                sslProtocolOverridePropertyValue = (String) expr.evaluate(wasConfigDoc, XPathConstants.STRING);

            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Unable to initialize Connections configuration for to parse com.ibm.connections.SSLProtocol", e);
            }
        }

        return sslProtocolOverridePropertyValue;
    }

    /**
     * Implementation of NamespaceContext for Lotus Connections configurations
     */
    private final static class ConnectionsConfigNSContext implements NamespaceContext {

        public static final String PREFIX_SLOC = "sloc";
        public static final String PREFIX_TNS = "tns";
        public static final String PREFIX_DEFAULT = "config";

        public static final String NAMESPACE = "http://www.ibm.com/service-location";
        public static final String DEFAULT_NAMESPACE = "http://www.ibm.com/LotusConnections-config";

        /**
         * @see javax.xml.namespace.NamespaceContext#getNamespaceURI(java.lang.String)
         */
        public String getNamespaceURI(String prefix) {
            // tns and config both resolve to the default namespace, so the config prefix in the
            // XPath query finds elements in that namespace. An unknown prefix gives null.
            if (PREFIX_SLOC.equals(prefix)) {
                return NAMESPACE;
            } else if (PREFIX_TNS.equals(prefix)) {
                return DEFAULT_NAMESPACE;
            } else if (PREFIX_DEFAULT.equals(prefix)) {
                return DEFAULT_NAMESPACE;
            }
            return null;
        }

        /**
         * @see javax.xml.namespace.NamespaceContext#getPrefix(java.lang.String)
         */
        public String getPrefix(String namespaceURI) {
            // Only the service-location namespace maps back to a prefix. Any other URI, the
            // default namespace included, gives null.
            if (NAMESPACE.equals(namespaceURI)) {
                return PREFIX_SLOC;
            }
            return null;
        }

        /**
         * @see javax.xml.namespace.NamespaceContext#getPrefixes(java.lang.String)
         */
        public Iterator<String> getPrefixes(String namespaceURI) {
            // Returns sloc and tns whatever namespaceURI is passed, in HashSet iteration order.
            HashSet<String> hs = new HashSet<String>();
            hs.add(PREFIX_SLOC);
            hs.add(PREFIX_TNS);
            return hs.iterator();
        }

    }

    /**
     * @see javax.xml.namespace.NamespaceContext#getNamespaceURI(java.lang.String)
     */
    public String getNamespaceURI(String prefix) {
        // Same mapping as the nested context, using the outer constants. The class does not
        // implement NamespaceContext, so these are plain public static-free methods that nothing
        // here calls.
        if (PREFIX_SLOC.equals(prefix)) {
            return NAMESPACE;
        } else if (PREFIX_TNS.equals(prefix)) {
            return DEFAULT_NAMESPACE;
        } else if (PREFIX_DEFAULT.equals(prefix)) {
            return DEFAULT_NAMESPACE;
        }
        return null;
    }

    /**
     * @see javax.xml.namespace.NamespaceContext#getPrefix(java.lang.String)
     */
    public String getPrefix(String namespaceURI) {
        if (NAMESPACE.equals(namespaceURI)) {
            return PREFIX_SLOC;
        }
        return null;
    }

    /**
     * @see javax.xml.namespace.NamespaceContext#getPrefixes(java.lang.String)
     */
    public Iterator<String> getPrefixes(String namespaceURI) {
        HashSet<String> hs = new HashSet<String>();
        hs.add(PREFIX_SLOC);
        hs.add(PREFIX_TNS);
        return hs.iterator();
    }

    /**
     * Loading the class runs the static block, so this resolves the protocol. With FINEST logging
     * on, it also logs the protocol the context uses.
     */
    public static void main(String[] args) throws NoSuchAlgorithmException {
        getSSLContext();
    }
}
