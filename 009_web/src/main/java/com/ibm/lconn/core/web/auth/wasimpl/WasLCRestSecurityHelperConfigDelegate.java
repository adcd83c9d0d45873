/*
 * Builds a map of role names to flags that marks the roles a deployed application grants to
 * everyone, including unauthenticated users. At context start it first looks for a properties file
 * inside the web app. If that file exists, its keys become the entries. Otherwise it finds the
 * application's deployment config directory and reads application.xml, then
 * ibm-application-bnd.xmi or, when that file is absent, ibm-application-bnd.xml. The directory
 * comes from an override property in the RAD test environment, or is built from the cell name and
 * the ear name taken from the real path of web.xml. Failures are logged rather than thrown, so the
 * map can be left empty.
 */
package com.ibm.lconn.core.web.auth.wasimpl;

import com.ibm.lconn.core.util.EnvironmentType;
import com.ibm.lconn.core.web.auth.LCRestSecurityHelper;
import com.ibm.lconn.core.web.util.ServerConfigHelper;
import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.commons.io.IOUtils;

public class WasLCRestSecurityHelperConfigDelegate extends LCRestSecurityHelper.ConfigDelegate {

    /**
     * Resource path inside the web app. When it exists, it replaces the deployment descriptor scan
     * entirely.
     */
    public static final String REST_HELPER_OVERRIDE_FILE = "/WEB-INF/debug.props/restConfig.properties";
    private static final Logger LOG = Logger.getLogger(WasLCRestSecurityHelperConfigDelegate.class.getName());
    
    /**
     * Nothing to release, because the delegate keeps no state of its own.
     */
    @Override
    public void contextDestroyed(ServletContextEvent sce) {
    }

    /**
     * The override file wins whenever getResourceAsStream finds it. The stream is closed in
     * finally after either branch, and closeQuietly also accepts the null stream of the normal
     * path.
     */
    @Override
    public void contextInitialized(Map<String, Boolean> securedResources, ServletContextEvent sce) {
        ServletContext ctx = sce.getServletContext();
        
        InputStream is = null;
        try {
            is = ctx.getResourceAsStream(REST_HELPER_OVERRIDE_FILE);
            
            if (is == null) {
                initNormal(securedResources, sce);
            } else {
                initUsingOverrideFile(is, securedResources, sce);
            }
        } finally {
            IOUtils.closeQuietly(is);
        }
    }       
    
    /**
     * Puts true for each role name granted to the Everyone subject and leaves every other role
     * untouched, never writing false. Any exception inside the try, such as a missing
     * application.xml, a missing binding file or a parse failure, is logged as SEVERE and
     * swallowed.
     */
    private void initNormal(Map<String, Boolean> securedResources, ServletContextEvent sce) {
        boolean debug = LOG.isLoggable(Level.FINEST);
        
        ServletContext ctx = sce.getServletContext();
        
        // First, we have to get the path to the application deployment config directory
        String publishedPath = getOverrideDepPath(); // First, attempt to get override value:
        StringBuilder deploymentConfigPath = new StringBuilder();

        // If nothing in override, try to dynamically build up the path!!
        if(publishedPath != null && publishedPath.length() != 0) {
            // The override is used as given, so it must already name the META-INF directory that
            // holds application.xml and the binding file.
            deploymentConfigPath.append(publishedPath);
            if (debug) {
                LOG.finest("Deployment Config Path: " + deploymentConfigPath);
            }
        } else {
            // getEarPath and getWarPath parse this file-system path by removing a trailing
            // /WEB-INF/web.xml.
            String webXmlPath = ctx.getRealPath("/WEB-INF/web.xml");
            if (debug) {
                LOG.finest("web.xml path: " + webXmlPath);
                LOG.finest("contextName:  " + ctx.getServletContextName());
                LOG.finest("serverInfo:   " + ctx.getServerInfo());
            }
            
            // For example, a real path of /x/App.ear/web.war/WEB-INF/web.xml gives App.ear.
            String earPath = getEarPath(webXmlPath);        
            if (debug) {
                LOG.finest("earPath: " + earPath);
            }
            
            AdminService adminService = AdminServiceFactory.getAdminService();
            
            // Gives <install
            // root>//config//cells//<cell>//applications//App.ear//deployments//App//META-INF//.
            // The substring drops the last four characters, so the ear directory name is expected
            // to end in .ear.
            deploymentConfigPath.append(System.getProperty("user.install.root")).append("//")
                .append("config").append("//")
                .append("cells").append("//")
                .append(adminService.getCellName()).append("//")
                .append("applications").append("//")
                .append(earPath).append("//")
                .append("deployments").append("//")
                .append(earPath.substring(0, earPath.length() - ".ear".length())).append("//")
                .append("META-INF").append("//");

            if (debug) {
                LOG.finest("EarPath: " + getEarPath(webXmlPath));
                LOG.finest("WarName: "  + getWarPath(webXmlPath));
                LOG.finest("Deployment Config Path: " + deploymentConfigPath);
            }
        }
        try {
            
            // 1. Figure out the namespace of all of the unauthenticated roles
            // We need to get the role name to role id map.  This can be found in the application.xml
            
            XMLConfiguration applicationXMLConfig = ServerConfigHelper.getUncheckedXMLConfiguration(new FileInputStream(new File(deploymentConfigPath.toString(), "application.xml")));
            
            // The two arrays are paired by position: the i-th id attribute goes with the i-th
            // role-name.
            String[] roleIds = applicationXMLConfig.getStringArray("security-role[@id]");
            String[] roleNames = applicationXMLConfig.getStringArray("security-role.role-name");
            
            // Associate the IDs and role names:
            Map roleNameToIdMap = new HashMap();
            // Despite its name, the map goes from role id to role name, the direction needed to
            // resolve the role hrefs below.
            for(int i=0;i<roleIds.length;i++) {
                if(debug) LOG.finest("Assoc id/name = " + roleIds[i] + "/" + roleNames[i]);
                roleNameToIdMap.put(roleIds[i], roleNames[i]);
            }
            
            // Second, we have to get the ibm-application-bnd.xmi or ibm-application-bnd.xml file to determine which roles have unauthed everyone access
            // First, I'm trying to get the XMI, if it doesn't exist, get the XML
            try {
                
            
                // The XMI binding is tried first. Only a FileNotFoundException from opening it
                // falls through to the XML form; any other error reaches the outer catch.
                XMLConfiguration bndXmiConfig = ServerConfigHelper.getUncheckedXMLConfiguration(new FileInputStream(new File(deploymentConfigPath.toString(), "ibm-application-bnd.xmi")));
                
                // getMaxIndex gives -1 when there are no authorizations, so the loop then runs
                // zero times.
                int maxAuthorizationIndex = bndXmiConfig.getMaxIndex("authorizationTable.authorizations");
                for(int i=0;i<=maxAuthorizationIndex;i++) {
                    
                    // The indexed key selects the i-th authorizations element, and the keys read
                    // below are relative to it.
                    HierarchicalConfiguration oneAuth = (HierarchicalConfiguration) bndXmiConfig.subset("authorizationTable.authorizations(" + i + ")");
                    
                    String roleAssignId = oneAuth.getString("[@xmi:id]");
                    String[] xmiTypes = oneAuth.getStringArray("specialSubjects[@xmi:type]");
                    
                    // IF we find a special subject EVERYONE, we need to get the href of the corresponding role.
                    String[] roleHrefs = oneAuth.getStringArray("role[@href]");
    
                    for(String xmiType: xmiTypes) {
                        // Both the fully qualified and the short xmi type of the Everyone subject
                        // are accepted.
                        if("com.ibm.ejs.models.base.bindings.applicationbnd:Everyone".equals(xmiType) || "applicationbnd:Everyone".equals(xmiType)) {
                            
                            // Now we need the role number from the href:
                            for(String roleHref: roleHrefs) {
                                // Keeps the text after '#', so an href of
                                // application.xml#SecurityRole_1 gives SecurityRole_1. With no
                                // '#', indexOf is -1 and the whole href is used.
                                String roleId = roleHref.substring(roleHref.indexOf('#') + 1);
                                String roleName = (String) roleNameToIdMap.get(roleId);
                                
                                if(debug) LOG.finest("For {roleAssignId=" + roleAssignId+ "} found unauth {role-id=" + roleId +"}");
                                
                                // Hrefs naming ids that are absent from application.xml are
                                // skipped.
                                if(roleName != null) {
                                    securedResources.put(roleName, true);
                                }
                            }            
                        }
                    }
                }
            } catch (FileNotFoundException e) {

                // ibm-application-bnd.xmi not found, so go on to ibm-application-bnd.xml.
                XMLConfiguration bndXmlConfig = ServerConfigHelper.getUncheckedXMLConfiguration(new FileInputStream(new File(deploymentConfigPath.toString(), "ibm-application-bnd.xml")));
                
                // The XML binding names each role directly in its name attribute, so no id lookup
                // is needed here.
                int maxRolesIndex = bndXmlConfig.getMaxIndex("security-role");
                for(int i=0;i<=maxRolesIndex;i++) {
                    
                    HierarchicalConfiguration oneRole = (HierarchicalConfiguration) bndXmlConfig.subset("security-role(" + i + ")");
                    
                    String[] specialSubjectTypes = oneRole.getStringArray("special-subject[@type]");
                    
                    for(String t: specialSubjectTypes) {
                        // Only the exact uppercase type EVERYONE counts.
                        if("EVERYONE".equals(t)) {
                            String rname = oneRole.getString("[@name]");
                            if(rname != null) {
                                securedResources.put(rname, true);
                            }
                        }
                    }
                    
                }

                
            }
        } catch (Exception e) {
            LOG.logp(Level.SEVERE, WasLCRestSecurityHelperConfigDelegate.class.getName(), "initNormal", e.getLocalizedMessage(), e);
        }

    }

    /**
     * Each key becomes a role whose value is Boolean.parseBoolean of its property. Any value other
     * than a case-insensitive "true", including an empty one, stores false, so unlike initNormal
     * this path can write explicit false entries. All puts happen after load succeeds, so a load
     * failure is logged and adds nothing.
     */
    private void initUsingOverrideFile(InputStream is, Map<String, Boolean> securedResources, ServletContextEvent sce) {
        try {
            Properties override = new Properties();
            override.load(is);
            
            for(Iterator i = override.keySet().iterator(); i.hasNext();) {
                String key = (String) i.next();
                boolean rolePresentInProps = Boolean.parseBoolean(override.getProperty(key));
                
                securedResources.put(key, rolePresentInProps);
            }
            LOG.finest("Loaded override properties file with 'everyone' roles file: " + override);
            
        } catch (Exception e) {
            LOG.logp(Level.SEVERE, WasLCRestSecurityHelperConfigDelegate.class.getName(), "initUsingOverrideFile", e.getLocalizedMessage(), e);
        }

    }

    /**
     * Returns null outside the RAD test environment, when config.properties is not found in this
     * class's package, or when the file lacks overrideDepPath. The caller treats null and empty
     * alike and falls back to the computed path.
     */
    private String getOverrideDepPath() {
        boolean debug = LOG.isLoggable(Level.FINEST);
        
        String depPath=null;
        
        if(EnvironmentType.isRadWasTestEnv()) {
            Properties override = new Properties();
            
            try {
                InputStream is = getClass().getResourceAsStream("config.properties");
                if(is != null) {
                    try {
                        override.load(is);
                    } finally {
                        IOUtils.closeQuietly(is);
                    }
                
                    depPath = override.getProperty("overrideDepPath");
                    if(debug) LOG.finest("getOverrideDepPath: Using override path");
                }
                
            } catch (IOException e) {
                // An I/O failure leaves depPath null, so the computed path is used instead.
                e.printStackTrace();
            }
            
        }
        
        return depPath;
    }
    
    private String getEarPath(String webXmlPath) {
        // Strips the /WEB-INF/web.xml suffix, then the war name and the separator before it, and
        // keeps what remains. For example, /x/App.ear/web.war/WEB-INF/web.xml becomes
        // /x/App.ear/web.war, then /x/App.ear, then App.ear after the last separator is cut. The
        // suffix length counts '/' characters, while segments are split on File.separatorChar.
        String pathToEar = webXmlPath.substring(0, (webXmlPath.substring(0, webXmlPath.length() - "/WEB-INF/web.xml".length()).length() - (getWarPath(webXmlPath).length() + 1)));

        // Now get rid of everything but the ear name (get rid of path separator)
        pathToEar = (pathToEar.substring(pathToEar.lastIndexOf(File.separatorChar) + 1));
        return pathToEar;
    }

    /**
     * For example, /x/App.ear/web.war/WEB-INF/web.xml gives web.war: the suffix is cut, then the
     * last segment is kept.
     */
    private String getWarPath(String webXmlPath) {
        String pathToWar = webXmlPath.substring(0, webXmlPath.length() - "/WEB-INF/web.xml".length());
        
        // Get only war name
        pathToWar = (pathToWar.substring(pathToWar.lastIndexOf(File.separatorChar) + 1));
        
        return pathToWar;
    }
}
