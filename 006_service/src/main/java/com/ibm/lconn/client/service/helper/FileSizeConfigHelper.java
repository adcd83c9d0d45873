/*
 * Fetches the server's file size configuration and stores a global size limit and an extension
 * list in the plugin preference store, which getFileSizeConfig reads back.
 * persistFileSizeConfigFromServer checks the credentials and the URL on the caller's thread, then
 * runs the GET and the parsing in a background Job. A missing URL, a null response stream or a
 * document without snx:filesSizeLimit elements resets the stored values through
 * clearFileSizeConfig, which stores -1 as the limit.
 */
package com.ibm.lconn.client.service.helper;

import com.ibm.lconn.client.base.common.platform.AccountsHelper;
import com.ibm.lconn.client.service.Activator;
import com.ibm.lconn.client.service.data.FileSizeConfig;
import com.ibm.rcp.accounts.Account;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class FileSizeConfigHelper {
	private static final String FILE_SIZE_LIMIT_PREF = "fileSizeLimit";
	private static final String FILE_EXTENSIONS_PREF = "fileExtensions";
	
	/**
	 * Do a GET to fetch the file size extension info from the server in the background and persist it when
	 * it comes back
	 */
	public static void persistFileSizeConfigFromServer(){
		// Without an account that has both a username and a password, nothing is fetched and the
		// stored values stay as they are.
		if (!credsSpecified())
			return;
		
		final String url = UrlBuilder.FILE_SIZE_CONFIG.getUrl(0,"");
		
		if(url == null || url.length() == 0 || url.equals("")) {
			// clear previous config
			clearFileSizeConfig();
			return;
		}
		else {
			// Only the URL syntax is checked here; a malformed URL is logged and the old stored
			// config is kept.
			try{
				new URL(url);
			}
			catch(MalformedURLException me){
				Activator.getLogger().log(Level.SEVERE, "error.generic", me);
				return;
			}
		}

		// schedule returns at once, so the preferences change only later, when the job finishes.
		new Job("File Size Config"){
	        @Override
	        public IStatus run(IProgressMonitor monitor) {
	        	FileSizeConfig fsConfig;
	        	InputStream stream = null;
	            try  {
		        	stream = new Connector(url, "|").get(url);
		        	if(stream == null){
		        		clearFileSizeConfig();
		        		return Status.CANCEL_STATUS;
		        	}
		        	org.w3c.dom.Document doc = null;
		        	NodeList perExtensionLimits = null;
		        	ArrayList<String> fileExtensions = new ArrayList<String>();
		        	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		        	// External entities are switched off so that parsing the response does not
		        	// load outside resources.
		        	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		        	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		        	DocumentBuilder parser = factory.newDocumentBuilder();
	            	doc = parser.parse(new InputSource(stream));
		        	
	            	// The factory is not set to be namespace aware, so this matches the literal
	            	// tag name and needs exactly the snx prefix.
	            	perExtensionLimits = doc.getElementsByTagName("snx:filesSizeLimit");
	            	if(perExtensionLimits.getLength() <= 0) {
	            		clearFileSizeConfig();
	        			return Status.CANCEL_STATUS;
	            	}
	            	
	            	fsConfig = new FileSizeConfig();
	            	for(int i=0;i<perExtensionLimits.getLength();i++) {
	            		org.w3c.dom.Node fileNodeAttrb = perExtensionLimits.item(i);
	            		// An element with ext "*" gives the global limit as its text, for example
	            		// 1048576; any other ext only adds its name to the list. A missing ext
	            		// attribute or non-numeric text throws, and the catch below handles it.
	            		String ext = fileNodeAttrb.getAttributes().getNamedItem("ext").getNodeValue();
	            		if(ext.equals("*"))
	            			fsConfig.setFileSizeLimit(new Long(perExtensionLimits.item(i).getTextContent()));
	            		else
	            			fileExtensions.add(ext);
	            	}
	            	fsConfig.setExtensions(fileExtensions);
	            	persistFileSizeConfig(fsConfig);
	            	
	            } catch (Exception e) {
	                Activator.getLogger().log(Level.SEVERE, "error.generic", e);
	                // Unlike the empty cases, a failure here logs and keeps whatever config was
	                // stored before.
	                return Status.CANCEL_STATUS;
	            } finally {
	            	if (stream != null) {
	            		try {
	            			stream.close();
	            		} catch (IOException ioe) {
	            			Activator.getLogger().log(Level.FINE, "error.generic", ioe);
	            		}
	            	}
	            }
				return Status.OK_STATUS;
	        }
		}.schedule();
	}
	
	/**
	 * Persist the file extension info in the plugin preferences
	 * @param fConfig
	 */
	private static void persistFileSizeConfig(FileSizeConfig fConfig){
		
		getPrefs().setValue(FILE_SIZE_LIMIT_PREF, fConfig.getFileSizeLimit());
		// The extensions go in as one string that extensionsToArrayList splits back when reading.
		getPrefs().setValue(FILE_EXTENSIONS_PREF, fConfig.getExtensionsAsString());
		Activator.getDefault().savePluginPreferences();
	}
	
	public static void clearFileSizeConfig(){
		getPrefs().setValue(FILE_SIZE_LIMIT_PREF, "-1");
		getPrefs().setValue(FILE_EXTENSIONS_PREF, "");
		Activator.getDefault().savePluginPreferences();
	}
	
	/**
	 * Get the persisted file extension info
	 * @return
	 */
	public static FileSizeConfig getFileSizeConfig(){
		IPreferenceStore store = getPrefs();		
		FileSizeConfig fsConfig = new FileSizeConfig();
		long limit = store.getLong(FILE_SIZE_LIMIT_PREF);
		// A stored 0, and the 0 that getLong returns when nothing was ever stored, both read as
		// -1, the cleared value.
		if(limit == 0)limit = -1L;
		fsConfig.setFileSizeLimit(limit);
		fsConfig.setExtensions(FileSizeConfig.extensionsToArrayList(store.getString(FILE_EXTENSIONS_PREF)));
		
		return fsConfig;
	}
	
	private static IPreferenceStore getPrefs(){
		return Activator.getDefault().getPreferenceStore();
	}
	
	private static boolean credsSpecified(){
		// Check that the account has a user name and a password
		Account account = AccountsHelper.getAccount();
		if (account == null) {
			return false;
		}
		
		String username = account.getProperty("username");
		String password = account.getPassword();
		boolean uValid = true;
		boolean pValid = true;
		if(username == null || username.length() == 0 || username.equals(""))uValid = false;
		if(password == null || password.length() == 0 || password.equals(""))pValid = false;
		
		if(uValid && pValid)
			return true;
		else{
			return false;
		}
	}
	
	
}
