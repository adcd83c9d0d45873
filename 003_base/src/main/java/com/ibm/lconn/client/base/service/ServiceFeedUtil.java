/*
 * Reads the server's service-configuration feed, adds a child account for each known service in
 * it, and records whether the server hides email addresses and whether it is cloud based.
 * loadServiceMap and setHiddenEmailAndCloudConfig(Document) read the feed as a DOM tree, while
 * getHiddenEmail and the String form of setHiddenEmailConfig use ServiceConfigsHandler through
 * parseServerConfig. Both paths write the static _hiddenEmail and _cloudService fields, and
 * Eclipse jobs persist the values under the "com.ibm.lconn.client.base" instance preferences.
 * _EmailConfigSet tells isCloudBasedService to trust the in-memory _cloudService over the stored
 * preference.
 */
package com.ibm.lconn.client.base.service;

import com.ibm.lconn.client.base.Activator;
import com.ibm.lconn.client.base.common.platform.AccountsHelper;
import com.ibm.rcp.managedsettings.ManagedSettingsScope;

import java.io.InputStream;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 *         Utility class that reads the service URLs from the service feed
 *         and stores the hidden email and cloud configuration.
 */
public class ServiceFeedUtil {

    /**
     * Set by the setHiddenEmailConfig jobs and by setHiddenEmailAndCloudConfig; it is never reset
     * to false within this class.
     */
    private static boolean _EmailConfigSet = false; 
    
    private static boolean _hiddenEmail = false;
    private static boolean _cloudService = false;
    
    public static boolean is_EmailConfigSet() {
		return _EmailConfigSet;
	}
    
    /**
     * Synchronized on the class, so two reloads cannot interleave their delete and create steps.
     */
    public static synchronized void loadServiceMap() {
        //Delete all the previous Services Accounts, before adding again.
        AccountsHelper.deleteServicesAccounts();
        
        // Verify and Exit, if an account is not enabled
        if (!AccountsHelper.getDefault().isAccountEnabled()) return; 
        
        // An empty argument makes getServiceFeedUrl build the URL from the default account's
        // server name.
        String host = ServiceFeedUtil.getServiceFeedUrl("");
        if (host == null || host.length() == 0) return;

        Connector connector = new Connector();
        
        InputStream feedStream = null;
        
        try {
            //Get FeedStream from the service
            feedStream = connector.get(host);                 
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Connector.get returns null when network calls are stopped or the request fails, so the
        // services accounts deleted above stay deleted.
        if (feedStream == null) return;

        Document document;
        try {
            DocumentBuilderFactory pf = DocumentBuilderFactory.newInstance();
            try {
                // Do not resolve external entities
                pf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                pf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
            }
            DocumentBuilder builder = pf.newDocumentBuilder();
            document = builder. parse(new InputSource(feedStream));
            
            // Every entry element in the document is passed on, at any depth.
            NodeList NodeList = document.getElementsByTagName("entry");
            for(int s=0; s<NodeList.getLength(); s++){
                loadServiceUrls(NodeList.item(s));
             }
            
            // The stream is closed only after all entries are read; the flags are then taken from
            // the same parsed document.
            feedStream.close();
            setHiddenEmailAndCloudConfig(document);
            
        } catch (Exception e) {
            Activator.getLogger().log(Level.SEVERE,"error.generic",e);
            return;
        }
        
        return;
    }
    
    /**
     * Creates at most two child accounts from one entry: the first matching link as the standard
     * account and the next matching link as the "_ssl" account.
     */
    private static void loadServiceUrls(Node node)
    {
      String serviceName = "";
      NodeList childNodes = node.getChildNodes();
      boolean addedStandard = false;
      String ssl = "_ssl";
      boolean doneProcessing = false;
      
      for(int i = 0; i < childNodes.getLength() && doneProcessing==false; i++)
      {
        Node childNode = childNodes.item(i);
        String nodeName = childNode.getNodeName();
        // A title must come before the links, since a link is skipped while serviceName is still
        // empty.
        if(nodeName.equals("title")){
        	serviceName = childNode.getFirstChild().getNodeValue();
        	ssl = serviceName + ssl;
        }
        if(nodeName.equals("link")){
          String nodeValue = childNode.getAttributes().getNamedItem("href").getNodeValue();
          // Example: title "Files" with links A then B gives account "Files" at A and, if
          // "files_ssl" is in the service set, "Files_ssl" at B; if "files" is not in the set, no
          // account is created at all.
          if(nodeValue.length() > 0 && serviceName.length() > 0){
            //We need to create 2 sets - one for standard and one for SSL
            if (!addedStandard) {
              if (AccountsHelper.getServiceSet().contains(serviceName.toLowerCase())) {
                AccountsHelper.createChildAccount(false, serviceName, nodeValue);
                addedStandard = true;
              }
            }else{
              if (AccountsHelper.getServiceSet().contains(ssl.toLowerCase())) {
                AccountsHelper.createChildAccount(false, ssl, nodeValue);
                doneProcessing = true;
              }
            }
            
          }
        }
      }
    }

    /**
     * serverUrl must not be null, since equals is called on it.
     */
    public static String getServiceFeedUrl(String serverUrl) {
        String hostname = "";
        if(serverUrl.equals("") ){
            String homeurl = AccountsHelper.getDefault().getServerName();
            // Returns null when no default server is configured; callers such as loadServiceMap
            // stop on null.
            if(homeurl == null || homeurl.length() == 0 || homeurl.equals("")) return null;
            hostname = AccountsHelper.getServerWithContextRootUrl(homeurl);
            hostname = hostname+"/serviceconfigs";
            return hostname;
        }
        // if hostname ends with a '/'...then append the string, else append the '/'
        hostname = serverUrl;
        if (serverUrl.endsWith("/")) {
            hostname = hostname+"serviceconfigs";
        }
        else
        {
            hostname = hostname+"/serviceconfigs";
        }
        return hostname;
    }
    
    public static void setHiddenEmailConfig(final String serverUrl)
    {
        // The work runs in a background Eclipse job, so this method returns before the feed is
        // read and before anything is stored.
        Job iJob = new Job("Get Hidden Email Config") {
            protected IStatus run(IProgressMonitor monitor) {
                // parseServerConfig also sets _cloudService, so it must run before cloudService is
                // stored. Nothing is stored when the account is disabled or no feed is obtained.
                if (!AccountsHelper.getDefault().isAccountEnabled()) return Status.OK_STATUS;
                InputStream feedStream = null;
                try {
                    feedStream = new Connector().get(getServiceFeedUrl(serverUrl));
                } catch (Exception e) {
                    Activator.getLogger().log(Level.SEVERE,"error.generic",e);
                }
                if (feedStream == null) return Status.OK_STATUS;
                boolean hiddenEmail = parseServerConfig(feedStream);
                // This node and its "cloudService" key are what isCloudBasedService falls back to
                // before _EmailConfigSet is true.
                IEclipsePreferences store = new InstanceScope().getNode("com.ibm.lconn.client.base");
                store.putBoolean("hiddenEmail", hiddenEmail);
                store.putBoolean("cloudService", _cloudService);
                _EmailConfigSet = true;
                try {
                 // forces the application to save the preferences
                 store.flush();
                } catch (Exception e) {
                 Activator.getLogger().log(Level.SEVERE, e.toString());
                }
 
                return Status.OK_STATUS;
            }
        };

        iJob.schedule();
    }
    
    /**
     * Persists the current _hiddenEmail and _cloudService fields in a background job;
     * setHiddenEmailAndCloudConfig sets those fields before calling this.
     */
    public static void setHiddenEmailConfig(final boolean hiddenEmail)
    {
        Job iJob = new Job("Get Hidden Email Config") {
            protected IStatus run(IProgressMonitor monitor) {
                IEclipsePreferences store = new InstanceScope().getNode("com.ibm.lconn.client.base");
                store.putBoolean("hiddenEmail", _hiddenEmail);
                store.putBoolean("cloudService", _cloudService);
                _EmailConfigSet = true;
                try {
                 // forces the application to save the preferences
                 store.flush();
                } catch (Exception e) {
                 Activator.getLogger().log(Level.SEVERE, e.toString());
                }
 
                return Status.OK_STATUS;
            }
        };

        iJob.schedule();
    }
    
    /**
     * Reads the feed on the calling thread and returns false when the account is disabled or no
     * stream is obtained; it updates the static fields through parseServerConfig but stores no
     * preference and leaves _EmailConfigSet unchanged.
     */
    public static boolean getHiddenEmail(String serverUrl)
    {
        if (!AccountsHelper.getDefault().isAccountEnabled()) return false;

        String host = ServiceFeedUtil.getServiceFeedUrl(serverUrl);
            
        Connector connector = new Connector();
        InputStream feedStream = null;
        
        try {
            //Get FeedStream from the service
            feedStream = connector.get(host);                 

        } catch (Exception e) {
        	Activator.getLogger().log(Level.SEVERE,"error.generic",e);
        }
        
        if (feedStream == null) return false;
        
        return ServiceFeedUtil.parseServerConfig(feedStream);
    }
    
    /**
     * A null stream is logged and gives false without touching the static fields; a non-null
     * stream is not closed here.
     */
    public static boolean parseServerConfig(InputStream inputStream){
        if (inputStream == null) {
            Activator.getLogger().log(Level.SEVERE,"Service Feed Stream is Null");
            return false;
        }
        
        ServiceConfigsHandler spe = new ServiceConfigsHandler();
        spe.parse(inputStream);
        
        // Both fields are overwritten even when parsing failed, in which case the handler's
        // defaults give false for hidden email and true for cloud.
        _hiddenEmail = spe.getHiddenEmailConfig();
        _cloudService = spe.isCloudBasedService();
        
        return _hiddenEmail;
    }
    
    /**
     * Precedence: a managed "force.environment" of "on-prem" or "lotuslive", then a SmartCloud
     * account, then the feed value once _EmailConfigSet is true, then the stored preference, which
     * defaults to false.
     */
    public static boolean isCloudBasedService() {
    	// Managed settings might be used to force environment
    	String environment = new ManagedSettingsScope().getNode("com.ibm.lconn.client.base").get("force.environment", "");
    	if (environment != null && environment.equals("on-prem")) {
    		return false;
    	}
    	if (environment != null && environment.equals("lotuslive")) {
    		return true;
    	}
    	
    	// A SmartCloud account is always cloud based
    	if (AccountsHelper.getDefault().isSmartCloudAccount()) return true;
    	
    	// If we do have a connection to a server, use the value from the service feed 
    	if (_EmailConfigSet) {
    		return _cloudService;
    	}
    	
    	// If nothing yet is available use the local value stored in this property 
    	return new InstanceScope().getNode("com.ibm.lconn.client.base").getBoolean("cloudService", false);
    }
    
    /**
     * Cloud defaults to true and becomes false only when the first generator element's
     * "snx:environment" attribute is exactly "on-premise".
     */
    public static void setHiddenEmailAndCloudConfig(Document document) {
    	boolean cloudService = true;
        NodeList NodeList = document.getElementsByTagName("generator");
        if(NodeList.getLength() > 0){
            Node node = NodeList.item(0);
            Node namedItem = node.getAttributes().getNamedItem("snx:environment");
            if( namedItem != null && namedItem.getNodeValue() != null && namedItem.getNodeValue().equals("on-premise")){
            	cloudService = false;
            }
        }
        NodeList = document.getElementsByTagName("category");
        int hiddenEmail = 0;
        int length = NodeList.getLength();
        // Scans categories in document order, in any scheme and inside entries too, and the first
        // term that is "email-hidden" or "email-exposed" decides; terms [profiles, email-exposed,
        // email-hidden] give false, and no such term also gives false.
        for(int s=0; s<length; s++){
            Node node = NodeList.item(s);
            Node namedItem = node.getAttributes().getNamedItem("term");
            if( namedItem != null && namedItem.getNodeValue() != null)
            {

                String nodeValue = namedItem.getNodeValue();
                if(nodeValue.equals("email-hidden")) {
                    hiddenEmail = 1;
                    break;
                }else if(nodeValue.equals("email-exposed")) {
                    break;
                }
            }
         }
         setHiddenEmailAndCloudConfig(hiddenEmail == 1? true : false, cloudService);
    }
    
    /**
     * Updates the in-memory values and schedules the job that persists them.
     */
    public static void setHiddenEmailAndCloudConfig(boolean hiddenEmail, boolean cloudService) {
    	_hiddenEmail = hiddenEmail;
    	_cloudService = cloudService;
    	ServiceFeedUtil.setHiddenEmailConfig(_hiddenEmail);
    	// Setting this before the job runs lets isCloudBasedService use _cloudService at once
    	// instead of the stored preference.
    	_EmailConfigSet = true;
    }
}
