/*
 * JAAS callback handler that also receives an ILoginContextService through
 * ILoginContextServiceAware and keeps it for getLoginContextService. handle stores the callback
 * array for getCallbacks, then reads the name from index 3 and the message from index 8 without
 * using either. It fills in no callback, so the array must have at least nine entries with those
 * two types at those positions.
 */
package com.ibm.lconn.client.base.oauth;

import com.ibm.lconn.client.base.Activator;
import com.ibm.rcp.security.auth.service.ILoginContextService;
import com.ibm.rcp.security.auth.service.ILoginContextServiceAware;

import java.io.IOException;
import java.util.logging.Logger;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * OAuth Login Handler
 */
public class OAuthLoginHandler implements CallbackHandler,
        ILoginContextServiceAware {
    
    private static final Logger logger = Activator.getLogger();
    private static final String CLAZZ_NAME = OAuthLoginHandler.class.getName();
    
    private Callback[] callbacks;
    private ILoginContextService loginService;
	
    private final void setCallbacks(Callback[] callbacks) {
        this.callbacks = callbacks;

    }

    protected final Callback[] getCallbacks() {
        return callbacks;
    }
    
    public final void setLoginContextService(ILoginContextService loginService) {
        this.loginService = loginService;
    }

    public final ILoginContextService getLoginContextService() {
        return loginService;
    }

    
	@Override
	public void handle(Callback[] callbacks) throws IOException,
			UnsupportedCallbackException {

        // Stored before the reads so subclasses can reach the array through getCallbacks.
        setCallbacks(callbacks);

        // Fewer than four callbacks throws ArrayIndexOutOfBoundsException, and another type at
        // index 3 throws ClassCastException.
        NameCallback nc = (NameCallback) getCallbacks()[3];
        nc.getName();

        // Needs at least nine callbacks, with a TextOutputCallback at index 8.
        TextOutputCallback tc = (TextOutputCallback) getCallbacks()[8];
        tc.getMessage();

	}

}
