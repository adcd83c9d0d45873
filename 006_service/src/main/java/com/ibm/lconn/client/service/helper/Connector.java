package com.ibm.lconn.client.service.helper;

import com.ibm.lconn.client.base.common.platform.AccountsHelper;
import com.ibm.lconn.client.base.common.platform.ConnectionsAccountLoginListener;
import com.ibm.lconn.client.base.common.platform.HttpRequestHelper;
import com.ibm.lconn.client.service.Activator;
import com.ibm.lconn.client.service.LCDelegate;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;

/*
 * Helper class to handle the content
 */
public class Connector  {
	/**
	 * Target for postRequest only, since get takes its own URL. A redirect during a post replaces
	 * it for later posts.
	 */
	private String url="";
	/** Set once a post answered 401 has been retried, so a second 401 ends it. */
	private boolean reauthenticated = false;
	
	public Connector(String link, String guid){
		this.url = link;
	}
	
	/**
	 * GET  request
	 * @param url
	 * @return
	 */
	public InputStream get(String url){
		
		if (AccountsHelper.stopNetworkCalls()) {
			return null;
		}
		LCDelegate.getInstance().setCancelEventListener();
		
		url = AccountsHelper.adjustApiEndpoint(url);

		HttpURLConnection connection = null;
		InputStream content = null;
		
		try {
			// Before a successful bootstrap or after the user cancelled the login only service config calls go through
				if (!LCDelegate.getInstance().get_bootStrapCallSucceded() || ConnectionsAccountLoginListener.didUserHitCancel()) {
					// A rejected URL ends in the catch block below, so the caller gets null.
					if (!url.contains("serviceconfigs"))
						throw(new Exception("Internal Server Error"));
				}
				// A service config request clears the cancel flag so later calls can pass the gate
				// again.
				if (url.contains("serviceconfigs"))
					ConnectionsAccountLoginListener.resetCancelFlag();
			
			connection = getConnection(url);

			connection.setRequestMethod("GET");
			connection.setRequestProperty("Accept-Language", HttpRequestHelper.getAcceptLanguageHeader());
			int responseCode =  connection.getResponseCode();
			// A 404 marks the bootstrap as failed, which blocks every non-serviceconfigs request
			// until a later call succeeds.
			if (responseCode == 404){
				LCDelegate.getInstance().set_bootStrapCallSucceded(false);
				// 404 - Internal Server error page
				throw(new Exception("Internal Server Error"));
			}
			
			// Redirects that HttpURLConnection did not follow itself, such as across protocols,
			// are followed by calling get again with the Location header.
			if (responseCode == 302 || responseCode == 301) {
				String location = connection.getHeaderField("Location");
				if (location == null) {
					return null;
				}
				return get(location);
			}
			
			content = connection.getInputStream();
			// Any successful GET, not only a service config one, marks the bootstrap as succeeded.
			LCDelegate.getInstance().set_bootStrapCallSucceded(true);
			
		}
		catch(Exception e){
			if (url.contains("serviceconfigs"))
				LCDelegate.getInstance().set_bootStrapCallSucceded(false);
			
			Activator.getLogger().log(Level.SEVERE, "error.generic", e);
		}

		// Returns null on any failure. The caller owns the stream and must close it.
		return content;
	}
	
	/**
	 * Returns null for a URL blocked by the bootstrap gate or on any error.
	 */
	private HttpURLConnection getConnection(String url){
		HttpURLConnection connection = null;
		try{
			// Before a successful bootstrap or after the user cancelled the login only service config calls get a connection
			if (!LCDelegate.getInstance().get_bootStrapCallSucceded() || ConnectionsAccountLoginListener.didUserHitCancel()) {
				if (!url.contains("serviceconfigs"))
					return null;
			}
			
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestProperty("User-Agent", LCDelegate.getUserAgent());
			connection
					.setRequestProperty("Accept-Language", HttpRequestHelper.getAcceptLanguageHeader());
			
			// Add header information about the session
			AccountsHelper.addOAuthToken(connection);

		}
		catch(Exception e){
			Activator.getLogger().log(Level.SEVERE, "error.generic", e);
		}
		return connection;
	}
		
	/**
	 * POST an Atom payload to the server
	 * @return
	 */
	public Boolean postRequest(String data){
		
		if (AccountsHelper.stopNetworkCalls()) {
			return false;
		}
		
		HttpURLConnection connection = null;
		OutputStreamWriter writer = null;
		
			try {
				connection = (HttpURLConnection) new URL(url).openConnection();

				connection.setRequestMethod("POST");
				connection.setRequestProperty("Accept-Language", HttpRequestHelper.getAcceptLanguageHeader());
				connection.setRequestProperty("Content-Type", "application/atom+xml");
				connection.setRequestProperty("User-Agent", LCDelegate.getUserAgent());
				// Redirects are handled below so the POST body is sent again to the new Location.
				connection.setInstanceFollowRedirects(false);
				connection.setDoOutput(true);
				writer = new OutputStreamWriter(connection.getOutputStream(),"UTF-8");

				writer.write(data);
				writer.flush();

				int responseCode = connection.getResponseCode();
				if(responseCode == 302 || responseCode == 301){
					String location = connection.getHeaderField("Location");
					if(location ==null )return false;
					else{
						url = location;
						return postRequest(data);
					} 
				}
				// After a 401 the account is recreated from the base URL and the post is retried once.
				// A URL without "/api/app" is not retried and the result is false.
				if (responseCode == 401 && !reauthenticated) {
					String reAuthenticator = determineRedirectionURI(url);
					if (!reAuthenticator.equals(url)) {
						reauthenticated = true;
						AccountsHelper.createChildAccount("dogear", reAuthenticator);
						return postRequest(data);
					}
				}
				// 200-299 success code are allowed
				if(responseCode >= 200 && responseCode <=299)
					return true;
				else 
					return false;
				
			} catch (Exception e) {
				Activator.getLogger().log(Level.SEVERE, "error.generic", e);
				return false;
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (Exception e) {
						Activator.getLogger().log(Level.SEVERE, "error.generic", e);
					}
				}
				if (connection != null)
					connection.disconnect();
			}
	}
	
	// Cuts the url at "/api/app", used to set up the account again after a 401
	private String determineRedirectionURI(String incomingUrl) {
		int adtIndex = incomingUrl.indexOf("/api/app");
		if (adtIndex > 0) {
			return incomingUrl.substring(0, adtIndex);
		} else {
			return incomingUrl;
		}
	}

	
	/*
	 * GET request to resolve the redirect target of a URL
	 * */
	public String getWithRedirection(String relUrl){		
			try {
				HttpURLConnection connection = getConnection(relUrl);
				// Redirects must not be followed here so the 301/302 and its Location header stay
				// visible. Any other status returns relUrl, and an error returns null.
				connection.setInstanceFollowRedirects(false);
				connection.setRequestMethod("GET");
				connection.setRequestProperty("Accept-Language", HttpRequestHelper.getAcceptLanguageHeader());
				connection.getInputStream().close();
				
				int responseCode = connection.getResponseCode();
				if(responseCode == 302 || responseCode == 301){
					String location = connection.getHeaderField("Location");
					if(location !=null )return location;
					else return null;
				} else return relUrl;

			} catch (Exception e) {
				Activator.getLogger().log(Level.SEVERE, "error.generic", e);
				return null;
			}
	}

}
