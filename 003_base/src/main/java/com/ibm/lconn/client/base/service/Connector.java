package com.ibm.lconn.client.base.service;

import com.ibm.lconn.client.base.common.platform.AccountsHelper;
import com.ibm.lconn.client.base.common.platform.HttpRequestHelper;
import com.ibm.lconn.client.base.common.platform.UserAgentHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens GET connections to the server API and returns the response stream.
 */
public class Connector{
    
    public Connector() {
    }
    
    /**
     * Returns the response body of a GET, or null when network calls are stopped, when a redirect
     * has no Location header, or when an exception occurs before a stream is obtained.
     */
    public InputStream get(String apiUrl) {
        if (AccountsHelper.stopNetworkCalls()) {
            // Network calls are currently not allowed
            return null;
        }
        // The adjusted URL is the one opened, so the headers and the OAuth token are applied to
        // it.
        apiUrl = AccountsHelper.adjustApiEndpoint(apiUrl);
        
        InputStream stream = null;

        try {
            HttpURLConnection connection = this.getConnection(apiUrl);
            connection.setRequestMethod("GET");
            // Set default Locale for the server to return default locale representations.
            connection.setRequestProperty("Accept-Language", HttpRequestHelper.getAcceptLanguageHeader());
            
            stream = connection.getInputStream();
            int responseCode = connection.getResponseCode();
            // This deals with the case that the return code is a redirect !!
            if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                try {
                    stream.close();
                } catch (Exception closeException) {
                    // Nothing more can be done with the first response stream
                }
                stream = null;
                String location = connection.getHeaderField("Location");
                if(location == null) return null;
                return get(location);
            }
        } catch (Exception e) {
            return stream;
        } 

        return stream;
    }
    
    /**
     * On any exception the connection built so far is returned; this is null when the URL cannot
     * be parsed or opened.
     */
    private HttpURLConnection getConnection(String theUrl) {

        HttpURLConnection conn = null;
        
        try {
            URL url = new URL(theUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("User-Agent", UserAgentHelper.getUserAgent(null));
            // Set default Locale for the server to return default locale representations.
            conn.setRequestProperty("Accept-Language", HttpRequestHelper.getAcceptLanguageHeader());
            
            AccountsHelper.addOAuthToken(conn);

        } catch (Exception e) {
            return conn;
        }
        return conn;
    }
}
