/*
 * Creates SSL sockets for the Commons HttpClient protocol layer from one SSLContext shared by
 * every instance. The context is built once, when the class loads, from the protocol chosen by
 * SSLContextHelper, and is initialised with the platform's default key managers and trust
 * managers. Each createSocket overload hands its arguments to that context's socket factory. Only
 * the overload that takes HttpConnectionParams adds behaviour of its own, a connect timeout.
 */
package com.ibm.lconn.core.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

public class EasySSLProtocolSocketFactory implements SecureProtocolSocketFactory {

    private static SSLContext sslcontext = null;

    static {
        try {
            // getSSLContext returns a context that is not yet initialised, which is why init is
            // called right after it.
            sslcontext = SSLContextHelper.getSSLContext();
            // no trust managers given, so the platform's default trust store validates server certificates
            sslcontext.init(null, null, null);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

    public EasySSLProtocolSocketFactory() {
    }

    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
        throws IOException, UnknownHostException {
        // Layers SSL over a socket that is already connected. autoClose decides whether closing
        // the SSL socket also closes the socket underneath.
        return sslcontext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return sslcontext.getSocketFactory().createSocket(host, port);
    }

    public Socket createSocket(
        String host,
        int port,
        InetAddress clientHost,
        int clientPort)
        throws IOException, UnknownHostException {

        return sslcontext.getSocketFactory().createSocket(host, port, clientHost, clientPort);
    }

    public Socket createSocket(
        final String host,
        final int port,
        final InetAddress localAddress,
        final int localPort,
        final HttpConnectionParams params
    ) throws IOException, UnknownHostException, ConnectTimeoutException {

        // the connect timeout from the connection parameters is applied when set
        int timeout = params == null ? 0 : params.getConnectionTimeout();
        // A timeout of 0, which null params also give, means no limit. In that case the
        // four-argument factory call connects while it creates the socket.
        if (timeout == 0) {
            return sslcontext.getSocketFactory().createSocket(host, port, localAddress, localPort);
        }
        // An unconnected socket is created so that it can be bound to the local address before
        // connect runs with the timeout. A connect that takes longer than timeout milliseconds
        // throws SocketTimeoutException.
        Socket socket = sslcontext.getSocketFactory().createSocket();
        socket.bind(new InetSocketAddress(localAddress, localPort));
        socket.connect(new InetSocketAddress(host, port), timeout);
        return socket;
    }
}
