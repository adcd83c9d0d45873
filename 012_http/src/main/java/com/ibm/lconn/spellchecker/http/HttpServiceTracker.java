/*
 * Turns HttpService arrivals and departures, seen through ServiceTracker, into withService and
 * withoutService calls that subclasses override. By default these register and unregister one
 * createServlet servlet under the constructor's alias.
 */
package com.ibm.lconn.spellchecker.http;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.http.HttpService;
import org.osgi.service.http.NamespaceException;
import org.osgi.util.tracker.ServiceTracker;

public abstract class HttpServiceTracker extends ServiceTracker {

	private String alias;

	public HttpServiceTracker(BundleContext context) {
		this(context, null);
	}

	public HttpServiceTracker(BundleContext context, String alias) {
		super(context, HttpService.class.getName(), null);
		this.alias = alias;
	}

	protected String getAlias() {
		return alias;
	}

	@Override
	public Object addingService(ServiceReference reference) {
		HttpService service = (HttpService) super.addingService(reference);
		// This is null if the service is already gone, and returning null makes the tracker skip
		// it.
		if (service == null) {
			return null;
		}
		try {
			withService(service);
		}
		catch (Exception e) {
			// The exception is only printed; the service is still returned and tracked, so
			// removedService later runs withoutService.
			e.printStackTrace();
		}
		return service;
	}

	@Override
	public void removedService(ServiceReference reference, Object object) {
		// This runs before super.removedService releases the service, so the service is still
		// usable here.
		withoutService((HttpService) object);
		super.removedService(reference, object);
	}

	protected void withoutService(HttpService service) {
		service.unregister(getAlias());
	}

	protected void withService(HttpService service) throws NamespaceException, ServletException {
		HttpServlet servlet = createServlet();
		service.registerServlet(getAlias(), servlet, null, null);
	}

	protected HttpServlet createServlet() {
		return null;
	}

}
