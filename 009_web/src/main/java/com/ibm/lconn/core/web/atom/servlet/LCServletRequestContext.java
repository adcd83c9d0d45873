/*
 * Abdera request context whose target comes from the LC provider's resolveTarget; when that
 * returns null, initTarget substitutes a TYPE_NOT_FOUND SimpleLCTarget, so the target it builds is
 * never null.
 */
package com.ibm.lconn.core.web.atom.servlet;

import com.ibm.lconn.core.web.atom.LCProvider;
import com.ibm.lconn.core.web.atom.LCRequestContext;
import com.ibm.lconn.core.web.atom.LCTarget;
import com.ibm.lconn.core.web.atom.util.SimpleLCTarget;

import javax.servlet.http.HttpServletRequest;

import org.apache.abdera.protocol.server.Provider;
import org.apache.abdera.protocol.server.TargetType;
import org.apache.abdera.protocol.server.servlet.ServletRequestContext;

public class LCServletRequestContext extends ServletRequestContext implements LCRequestContext {

    public LCServletRequestContext(LCProvider provider, HttpServletRequest request) {
        // The provider is cast to Abdera's Provider, so an LCProvider that is not also a Provider
        // fails here with ClassCastException.
        super((Provider) provider, request, request.getServletContext());
    }

    @Override
    public LCTarget getTarget() {
        // The cast holds because initTarget only ever returns LCTarget instances.
        return (LCTarget)target;
    }
    
    @Override
    public LCProvider getLCProvider() {
    	return (LCProvider)provider;
    }

    @Override
    protected LCTarget initTarget() {
    	LCTarget target = getLCProvider().resolveTarget(this);
        return (target != null) ? target : new SimpleLCTarget(TargetType.TYPE_NOT_FOUND, this);
    }

    @Override
    public boolean isSecure() {
        // read from the request: the target is resolved inside super(), before any field is set
        return getRequest().isSecure();
    }
}
