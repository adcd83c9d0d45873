/*
 * Publishes the spellchecker's REST and configuration servlets on each HttpService the bundle sees
 * while it is active. start opens an HttpServiceTracker whose overrides register two aliases per
 * service and record them in a per-service list. When a service leaves, or stop closes the
 * tracker, that list drives unregistration. The map of these lists is the only state the register
 * and unregister paths share.
 */
package com.ibm.lconn.spellchecker.http;

import com.ibm.rcp.spellcheck.internal.services.ConfigurationServlet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;

import org.apache.wink.server.internal.servlet.RestServlet;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.service.http.HttpService;
import org.osgi.service.http.NamespaceException;
import org.osgi.util.tracker.ServiceTracker;

public class Activator implements BundleActivator {

	private ServiceTracker[] trackers;

	public void start(BundleContext context) throws Exception {
		trackers = new ServiceTracker[] { new HttpServiceTracker(context) {
			// The aliases registered on each HttpService, the last registered first.
			private final Map<HttpService, List<String>> registered = new HashMap<HttpService, List<String>>();

			protected void withService(HttpService service) throws NamespaceException, ServletException {
				@SuppressWarnings("rawtypes")
				Hashtable initParams = new Hashtable();
				initParams.put("applicationConfigLocation", "wink/application");
				List<String> aliases = new ArrayList<String>();
				// The list is stored before registering, so withoutService still finds a list if
				// registerServlet throws; addingService catches that exception and keeps tracking
				// the service.
				registered.put(service, aliases);
				service.registerServlet(
	                    "/spellcheck/rest",
	                    new RestServlet(),
	                    initParams,
	                    null);
				// Inserting at the front yields reverse order: after both registrations succeed
				// the list is ["/spellcheck/_config", "/spellcheck/rest"], so the config servlet
				// is removed first.
				aliases.add(0, "/spellcheck/rest");
				
				Hashtable configParams = new Hashtable();
				configParams.put("UseSpellcheckPool", "false");
				configParams.put("PoolSize", "50");
				service.registerServlet(
                        "/spellcheck/_config",
                        new ConfigurationServlet(),
                        configParams,
                        null);
				aliases.add(0, "/spellcheck/_config");
			}

			protected void withoutService(HttpService service) {
				// Aliases are unregistered in the reverse order of their registration, only those that were registered.
				for (String alias : registered.remove(service)) {
					service.unregister(alias);
				}
			}
		} };

		for (ServiceTracker t : trackers) {
			t.open();
		}
	}

	public void stop(BundleContext context) throws Exception {
		// Closing a tracker calls removedService for each tracked HttpService, which unregisters
		// its aliases.
		for (ServiceTracker t : trackers) {
			t.close();
		}
		trackers = null;
	}

}
