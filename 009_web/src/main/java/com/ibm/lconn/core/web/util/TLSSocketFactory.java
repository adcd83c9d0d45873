/*
 * Creates sockets for the commons http client from an SSLContext obtained from SSLContextHelper
 * and initialized once in a constructor, either with one caller-given trust manager or with the
 * platform's default trust. Every createSocket variant delegates to that context's socket factory,
 * and the variant taking connection params adds a connect timeout.
 */
package com.ibm.lconn.core.web.util;

import com.ibm.lconn.core.ssl.SSLContextHelper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * Socket factory for the http client that creates its sockets from the
 * SSLContext provided by {@link SSLContextHelper}, so that the protocol
 * version of that context is used. <br/>
 * Used by security mechanism, http client. 
 */

public class TLSSocketFactory implements SecureProtocolSocketFactory {
    /**
     * Set by either constructor and read by every createSocket method.
     */
    private SSLContext context = null;

    public TLSSocketFactory(final TrustManager trustManager) throws KeyManagementException, NoSuchAlgorithmException  {
        init(trustManager);
    }
    
	public TLSSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
		context = SSLContextHelper.getSSLContext();
		// null trust managers make the context use the platform's default trust store
		context.init(null, null, null);
	}

	
	/**
	 * Null key managers and random source leave those to the installed security providers, so only
	 * the trust decision is customized.
	 */
	private void init(final TrustManager trustManager) throws NoSuchAlgorithmException, KeyManagementException {
        context = SSLContextHelper.getSSLContext();
        context.init(null, new TrustManager[] { trustManager }, null);

    }
    
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return context.getSocketFactory().createSocket(host, port);
    }
    
    public Socket createSocket(String host, int port, InetAddress inetAddress, int i) throws IOException, UnknownHostException {
        return context.getSocketFactory().createSocket(host, port, inetAddress, i);
    }
    
    public Socket createSocket(String host, int port, InetAddress inetAddress, int i,HttpConnectionParams params) throws IOException, UnknownHostException, ConnectTimeoutException {
        // Null params count as a timeout of 0, which takes the plain path with no explicit connect
        // timeout.
        int timeout = params == null ? 0 : params.getConnectionTimeout();
        if (timeout == 0) {
            return context.getSocketFactory().createSocket(host, port, inetAddress, i);
        }
        // An unconnected socket lets bind and connect run as separate steps so the timeout can go
        // to connect; with 5000, a connect still pending after five seconds ends in an
        // IOException.
        Socket socket = context.getSocketFactory().createSocket();
        try {
            socket.bind(new InetSocketAddress(inetAddress, i));
            socket.connect(new InetSocketAddress(host, port), timeout);
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        return socket;
    }

    /**
     * Layers TLS over an already open socket; the boolean is the autoClose flag, which decides
     * whether closing the TLS socket also closes the wrapped one.
     */
    public Socket createSocket(Socket socket, String host, int i, boolean b)  throws IOException, UnknownHostException {
        return context.getSocketFactory().createSocket(socket, host, i, b);
    }
}
