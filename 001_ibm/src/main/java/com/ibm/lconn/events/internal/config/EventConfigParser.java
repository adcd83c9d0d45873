/*
 * Reads the event configuration file into one shared Commons Configuration and builds three
 * results from it: an ordered set of pre-event handlers, a set of post-event handlers and the
 * event data store settings. The three public getters are synchronized on the class, and whichever
 * runs first with no configuration calls loadConfig. That method finds the file, validates it
 * against its schema, parses it and replaces variables in every value. The handler getters walk
 * each handler element and skip disabled ones. For each enabled handler they gather properties,
 * subscriptions and requested data sets, then wrap a runtime object in the handler. Every result
 * is cached in a static field and returned as the same object on later calls.
 */
package com.ibm.lconn.events.internal.config;

import com.ibm.lconn.events.internal.EventConstants;
import com.ibm.lconn.events.internal.resources.ResourceBundleHelper;
import com.ibm.lconn.events.internal.spi.EventHandlerRuntimeImpl;
import com.ibm.lconn.events.internal.spi.sync.PreEventHandlerRuntimeImpl;
import com.ibm.ventura.internal.config.VenturaConfigVariable;
import com.ibm.ventura.internal.service.admin.was.WASAdminService;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.configuration.XMLConfiguration;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class is responsible for parsing the event configuration to retrieve all
 * of the handlers from the <code>events-config.xml</code> file.
 */
public class EventConfigParser {
	/** support version 3.0 of the events-config.xml */
	public static final String VERSION_30 = "3.0";

	/** Our class name for logger */
	private static final String CLASS_NAME = EventConfigParser.class.getName();

	/** An instance of Logger for issuing messages */
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

	/** An instance of ResourceBundleHelper for retrieving messages */
	private static final ResourceBundleHelper bundle = new ResourceBundleHelper(
			EventConfigParser.class);

	/**
	 * Cache for getPreEventHandlers, where null means not built yet. A LinkedHashSet keeps
	 * handlers in the order their preHandler elements appear in the file, and callers receive this
	 * same set object on every call.
	 */
	private static LinkedHashSet<MutableEventHandler> preEventHandlers = null;

	/**
	 * Cache for getPostEventHandlers, where null means not built yet. Unlike the pre-handler cache
	 * this is a plain HashSet, so iteration order does not follow the file.
	 */
	private static HashSet<EventHandler> postEventHandlers = null;

	// The data store settings.
	private static EventDataStoreSettings eventDataStoreSettings = null;

	/** Name of the LotusConnections-config directory */
	protected final static String CONFIG_DIR = "LotusConnections-config";

    /**
     * Used both as the last segment of the cell configuration path and as the class-path resource
     * name.
     */
    protected static final String EVENTS_CONFIG_FILE = "events-config.xml";
    
	/**
	 * Parsed configuration shared by all three getters. It stays null when the file is absent or
	 * loading failed, and each getter that then finds it null calls loadConfig again.
	 */
	protected static Configuration config = null;

	/**
	 * Loads the <code>preHandlers</code> from <code>events-config.xml</code>.
	 * Initializes the preEventHandlers configuration.
	 * 
	 * @return A Set of MutableEventHandler
	 */
	@SuppressWarnings("unchecked")
	public final static synchronized LinkedHashSet<MutableEventHandler> getPreEventHandlers()
			throws EventHandlerConfigException {
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, "getPreEventHandlers");
		}

		// Once a set has been cached, even an empty one, this branch is skipped from then on, so a
		// configuration loaded later by another getter is not picked up here.
		if (preEventHandlers == null) {
			if (config == null) {
				loadConfig();
			}

			// Filled locally and cached only once parsing completes, so if parsing throws,
			// nothing is cached and later calls parse again.
			LinkedHashSet<MutableEventHandler> handlers = new LinkedHashSet<MutableEventHandler>();

			if (config != null) {
				if (config instanceof XMLConfiguration) {
					// Expects a preHandlers element under the root and reads only the first;
					// get(0) throws if there is none, and then nothing is cached.
					HierarchicalConfiguration.Node node = (HierarchicalConfiguration.Node) (((XMLConfiguration) config)
							.getRoot().getChildren("preHandlers").get(0));
					ListIterator li = ((java.util.List) node
							.getChildren("preHandler")).listIterator();

					HierarchicalConfiguration config2 = new HierarchicalConfiguration();

					while (li.hasNext()) {
						node = (HierarchicalConfiguration.Node) li.next();
						config2 = new HierarchicalConfiguration();
						// Rooting a fresh configuration at this element lets the attribute keys
						// below be read relative to the handler.
						config2.setRoot(node);

						// getBoolean without a default throws when the enabled attribute is
						// missing, so every preHandler must carry it; name and class come back
						// null when absent.
						boolean enabled = config2.getBoolean("[@enabled]");
						String name = config2.getString("[@name]");
						String cls = config2.getString("[@class]");

						if (LOGGER.isLoggable(Level.FINEST)) {
							LOGGER.logp(Level.FINEST, CLASS_NAME,
									"getPreEventHandlers",
									"Handler name: {0}, class: {1}", new Object[] {
											name, cls });
						}

						// Disabled handlers are only logged: they get no runtime and never enter
						// the set.
						if (enabled) {
							// parseSubscriptions and parseDataSets can throw on malformed handler
							// content, which ends the whole getter before anything is cached.
							Properties properties = parseProperties(name, config2);
							Set<Subscription> subscriptions = parseSubscriptions(node);
                            Set<EventConstants.DataSet> dataSets = parseDataSets(node);

                            // The runtime receives the handler's class name and properties;
                            // nothing in this method loads or creates that class itself.
                            PreEventHandlerRuntimeImpl runtime = new PreEventHandlerRuntimeImpl(
                                    name, cls, properties);
							
							MutableEventHandler handler = new MutableEventHandler(
									name, subscriptions, dataSets, runtime);
							handlers.add(handler);

							if (LOGGER.isLoggable(Level.FINEST)) {
								LOGGER.logp(Level.FINEST, CLASS_NAME,
										"getPreEventHandlers",
										"Handler name: {0} loaded from configuration", name);
							}
						} else {
							if (LOGGER.isLoggable(Level.FINEST)) {
								LOGGER.logp(Level.FINEST, CLASS_NAME,
										"getPreEventHandlers",
										"Handler name: {0} is disabled", name);
							}
						}
					}
				} else {
					if (LOGGER.isLoggable(Level.FINE)) {
						LOGGER.logp(Level.FINE, CLASS_NAME,
								"getPreEventHandlers",
								"Handler definition in events-config.xml invalid");
					}

					// loadConfig assigns only an XMLConfiguration, so this is reached only if
					// config was set another way; the unchecked exception is not an
					// EventHandlerConfigException, and nothing is cached.
					throw new IllegalArgumentException(
							bundle.getString("error.eventhandler.handler.config.invalid"));
				}
			} else {
				if (LOGGER.isLoggable(Level.FINEST)) {
					LOGGER.logp(Level.FINEST, CLASS_NAME,
							"getPreEventHandlers", "No configuration, so no handlers");
				}
			}
			// Also reached when config is null, so a missing or unloadable file leaves an empty
			// set cached and later calls of this getter do not retry loading.
			preEventHandlers = handlers;
		}

		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.exiting(CLASS_NAME, "getPreEventHandlers", preEventHandlers);
		}

		return preEventHandlers;
	}

    /**
	 * Loads the <code>postHandlers</code> from <code>events-config.xml</code>.
	 * Initializes the postEventHandlers configuration.
	 * 
	 * @return A Set of EventHandler
	 */
	@SuppressWarnings("unchecked")
	public final static synchronized HashSet<EventHandler> getPostEventHandlers()
			throws EventHandlerConfigException {
		// Follows getPreEventHandlers: a null config still caches an empty set, while an exception
		// during parsing leaves the cache null for the next call.
		if (postEventHandlers == null) {
			if (config == null) {
				loadConfig();
			}

			// Filled locally and cached only once parsing completes, so if parsing throws,
			// nothing is cached and later calls parse again.
			HashSet<EventHandler> handlers = new HashSet<EventHandler>();

			if (config != null) {
				if (config instanceof XMLConfiguration) {
					// Needs a postHandlers element under the root; only the first is read, and
					// get(0) throws if there is none.
					HierarchicalConfiguration.Node node = (HierarchicalConfiguration.Node) (((XMLConfiguration) config)
							.getRoot().getChildren("postHandlers").get(0));
					ListIterator li = ((java.util.List) node
							.getChildren("postHandler")).listIterator();

					HierarchicalConfiguration config2 = new HierarchicalConfiguration();

					while (li.hasNext()) {
						node = (HierarchicalConfiguration.Node) li.next();
						config2 = new HierarchicalConfiguration();
						config2.setRoot(node);

						boolean enabled = config2.getBoolean("[@enabled]");
						String name = config2.getString("[@name]");
						String cls = config2.getString("[@class]");
						// invoke is passed on as read and is null when absent;
						// transactionalDelivery is the only attribute here with a default, so
						// omitting it means false, whereas a missing enabled attribute makes
						// getBoolean throw.
						String invoke = config2.getString("[@invoke]");
						boolean transactionalDelivery = config2.getBoolean("[@transactionalDelivery]", false);

						if (LOGGER.isLoggable(Level.FINEST)) {
							LOGGER.logp(Level.FINEST, CLASS_NAME,
									"getPostEventHandlers",
									"Handler name: {0}, class: {1}", new Object[] {
											name, cls });
						}

						if (enabled) {
							Properties properties = parseProperties(name, config2);
							Set<Subscription> subscriptions = parseSubscriptions(node);
                            Set<EventConstants.DataSet> dataSets = parseDataSets(node);
							EventHandlerRuntimeImpl runtime = new EventHandlerRuntimeImpl(name,cls,properties);
							
							// Unlike pre handlers, post handlers carry the invoke value and the
							// transactional flag and use EventHandlerRuntimeImpl rather than the
							// pre-handler runtime.
							EventHandler handler = new EventHandler(name,
									invoke, subscriptions, dataSets, runtime, transactionalDelivery);
							handlers.add(handler);

							if (LOGGER.isLoggable(Level.FINEST)) {
								LOGGER.logp(Level.FINEST, CLASS_NAME,
										"getPostEventHandlers",
										"Handler name: {0} loaded from configuration", name);
							}
						} else {
							if (LOGGER.isLoggable(Level.FINEST)) {
								LOGGER.logp(Level.FINEST, CLASS_NAME,
										"getPostEventHandlers",
										"Handler name: {0} is disabled", name);
							}
						}
					}
				} else {
					if (LOGGER.isLoggable(Level.FINE)) {
						LOGGER.logp(Level.FINE, CLASS_NAME,
								"getPostEventHandlers",
								"Handler definition in events-config.xml invalid");
					}

					throw new IllegalArgumentException(
							bundle.getString("error.eventhandler.handler.config.invalid"));
				}
			} else {
				if (LOGGER.isLoggable(Level.FINEST)) {
					LOGGER.logp(Level.FINEST, CLASS_NAME,
							"getPostEventHandlers", "No configuration, so no handlers");
				}
			}
			// As with pre handlers, an empty set is cached when there is no configuration.
			postEventHandlers = handlers;
		}

		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.exiting(CLASS_NAME, "getPostEventHandlers", postEventHandlers);
		}

		return postEventHandlers;
	}
	
	/**
	 * Re-checks config under the class lock.
	 */
	private static synchronized void loadConfig() throws EventHandlerConfigException {
		// All callers are synchronized static methods of this class, so this re-enters the lock
		// they already hold; the check means an already loaded configuration is never replaced.
		if (config == null) {
			try {
				String file;
				// Inside WebSphere the file is read from the cell's configuration tree: for
				// user.install.root R and cell C the path is R, config, cells, C,
				// LotusConnections-config, events-config.xml joined by the platform separator.
				// Outside WebSphere it comes from the class path; getResource returns null when
				// the resource is missing, and File(URI) accepts only a file URI, so both cases
				// throw and are caught below.
				if (System.getProperty("was.install.root") != null) {
					String rootdir = System.getProperty("user.install.root");
					String cellName = WASAdminService.getCellName();

					file = rootdir + File.separator + "config"
							+ File.separator + "cells" + File.separator + cellName
							+ File.separator + CONFIG_DIR + File.separator
							+ EVENTS_CONFIG_FILE;
				} else {// WebSphere is not configured, locate the file from the
					// class loader
					file = new File(EventConfigParser.class.getClassLoader()
							.getResource(EVENTS_CONFIG_FILE).toURI()).getPath();
				}

				if (LOGGER.isLoggable(Level.FINEST)) {
					LOGGER.logp(Level.FINEST, CLASS_NAME, "loadConfig",
							"Reading event handler configuration from {0}",
							file);
				}

				File cfg_file = new File(file);

				// An absent file is not an error: only an info message is logged and config stays
				// null.
				if (cfg_file != null && cfg_file.exists()) {
					// Validation runs before parsing, so a file that breaks its schema never
					// becomes a configuration; the EventHandlerConfigException it throws is caught
					// below, so callers see config still null rather than the exception.
					validate(cfg_file);
					config = new XMLConfiguration(cfg_file);
				} else {
					if (LOGGER.isLoggable(Level.INFO)) {
						String message = bundle.getString("info.config.file.not.present");
						LOGGER.logp(Level.INFO, CLASS_NAME, "loadConfig", message);
					}
				}

				//Bind values using VenturaConfigVariable..eg : ${dataSource.dburl}
				if (config != null) {
					// Binding runs after config is assigned, so an exception escaping
					// bindVariables leaves config set with values only partly resolved.
					bindVariables(config);
				}

			} catch (Exception e) {
				// Any Exception while locating, validating, parsing or binding ends here; it is
				// logged at SEVERE and WARNING and swallowed, so none leaves loadConfig despite
				// its throws clause.
				if (LOGGER.isLoggable(Level.SEVERE)) {
					LOGGER.logp(Level.SEVERE, CLASS_NAME, "loadConfig",
							bundle.getString("error.eventhandler.config.load"), e);
				}
				
				if(LOGGER.isLoggable(Level.WARNING)){
					String message = bundle.getString("warn.eventhandler.config.load");
					LOGGER.logp(Level.WARNING, CLASS_NAME, "loadConfig", message);
				}
			}
		}
	}

	/**
	 * Walks every key of the loaded configuration and passes each value of two or more characters
	 * to VenturaConfigVariable.resolve, replacing it when resolve returns non-null; values that
	 * resolve to null keep their original text.
	 */
	private static void bindVariables(Configuration config) {
		VenturaConfigVariable variable = new VenturaConfigVariable();
		Iterator p = config.getKeys();
		while (p.hasNext()) {
			String key = (String) p.next();
			List values = config.getList(key);
			for (int i = 0; i < values.size(); i++) {
				try {
					// The cast throws for a value that is not a String; that exception, like one
					// from resolve, is caught per value, so the remaining values and keys are
					// still processed.
					String value = (String) values.get(i);
					// Null, empty and single-character values are skipped without calling resolve.
					if (value != null && value.length() > 1) {
						if (LOGGER.isLoggable(Level.FINEST)) {
							LOGGER.logp(Level.FINEST, CLASS_NAME,
									"bindVariables: " + key + "[" + i
											+ "] has value " + value, (String) null);
						}
						String unfolded = variable.resolve(value);
						if (unfolded != null) {
							if (LOGGER.isLoggable(Level.FINEST)) {
								LOGGER.logp(Level.FINEST, CLASS_NAME,
										"bindVariables: "
												+ key
												+ "["
												+ i
												+ "] resolved and updated to "
												+ unfolded, (String) null);
							}
							values.set(i, unfolded);
						}
					}
				} catch (Exception e) {
					if (LOGGER.isLoggable(Level.WARNING)) {
						String message = bundle.getString("warn.eventhandler.config.load");
                        LOGGER.logp(Level.WARNING, CLASS_NAME, "bindVariables", message);	
					}					
				}
			}
			// The list, changed or not, is written back under its key for every key.
			config.setProperty(key, values);
		}
	}

	/**
	 * Parses the file with a validating, namespace-aware DOM parser set to XML Schema; since no
	 * schema source is set here, the schema is located through hints in the document itself.
	 */
	private static void validate(File cfg_file) throws EventHandlerConfigException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setValidating(true);
		factory.setNamespaceAware(true);
		factory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaLanguage",
				"http://www.w3.org/2001/XMLSchema");
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			// DefaultHandler ignores warnings and recoverable errors; rethrowing all three kinds
			// makes any schema warning or violation stop the parse and fail validation.
			builder.setErrorHandler(new DefaultHandler() {
				@Override
				public void warning(SAXParseException exception)
						throws SAXException {
					throw exception;
				}

				@Override
				public void error(SAXParseException exception)
						throws SAXException {
					throw exception;
				}

				@Override
				public void fatalError(SAXParseException exception)
						throws SAXException {
					throw exception;
				}
			});
			// The parsed document is discarded; this parse exists only to run validation, and the
			// XMLConfiguration reads the file again separately.
			builder.parse(cfg_file);
		} catch (Exception e) {
			if (LOGGER.isLoggable(Level.SEVERE)) {
				LOGGER.logp(Level.SEVERE, CLASS_NAME, "loadConfig",
						bundle.getString("error.eventhandler.config.validate"), e);
			}
			// Any exception from builder setup or parsing is wrapped with the original kept as the
			// cause.
			throw new EventHandlerConfigException(
					bundle.getString("error.eventhandler.config.validate"), e);
		}
	}

	/**
	 * Parses the handler's properties from the configuration
	 * 
	 * @param handlerName
	 *            The name of the handler
	 * @param config
	 *            the handler's configuration
	 * 
	 * @return The Properties that can be used to set in the handler's
	 *         initialize()
	 */
	@SuppressWarnings("unchecked")
	private static Properties parseProperties(String handlerName,
			Configuration config) throws EventHandlerConfigException {
		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.entering(CLASS_NAME, "parseProperties", config);
		}

		// config here is the handler-rooted configuration built by the caller, not the static
		// field it shadows.
		Properties p = new Properties();

		Configuration props = config.subset("properties");

		// Names and values come as two parallel lists paired by position: names [a, b] with values
		// [1, 2] give a=1 and b=2.
		java.util.List<String> names = (java.util.List) props.getList(".property[@name]");
		java.util.List<String> vals = (java.util.List) props.getList(".property");

		// If the counts differ, for instance when a property lacks its name attribute, no property
		// is kept and only a warning is logged; the handler still loads, with empty Properties.
		if (names.size() == vals.size()) {
			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.logp(Level.FINEST, CLASS_NAME, "parseProperties",
						"Properties: {0} found", names.size());
			}

			for (java.util.Iterator<String> iN = names.iterator(), iV = vals
					.iterator(); iN.hasNext();) {
				String key = iN.next();
				String value = iV.next();
				// A repeated name overwrites the earlier value, so the last occurrence wins.
				p.setProperty(key, value);

				if (LOGGER.isLoggable(Level.FINEST)) {
					LOGGER.logp(Level.FINEST, CLASS_NAME, "parseProperties",
							"key={0}, value={1}", new Object[] { key, value });
				}
			}
		} else {
            String message = bundle.getString("warn.eventhandler.properties.invalid", handlerName);
			if (LOGGER.isLoggable(Level.WARNING)) {
                LOGGER.logp(Level.WARNING, CLASS_NAME, "parseProperties", message);
			}
		}

		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.exiting(CLASS_NAME, "parseProperties", p);
		}

		return p;
	}

	/**
	 * Parses the subscription definitions from the configuration
	 * 
	 * @param config
	 *            The handler's configuration node
	 * 
	 * @return A Set of Subscription.
	 */
	@SuppressWarnings("unchecked")
	private static Set<Subscription> parseSubscriptions(HierarchicalConfiguration.Node config) {
		if (LOGGER.isLoggable(Level.FINER)) {
			// The qualified name logs the static configuration, because the parameter named config
			// shadows it.
			LOGGER.entering(CLASS_NAME, "parseSubscriptions", EventConfigParser.config);
		}

		Set<Subscription> subs = new HashSet<Subscription>();
		HierarchicalConfiguration config2 = new HierarchicalConfiguration();
		// Every handler must contain a subscriptions element, since get(0) throws otherwise; only
		// the first such element is read.
		HierarchicalConfiguration.Node node = (HierarchicalConfiguration.Node)(config.getChildren("subscriptions").get(0));
		ListIterator li = ((java.util.List) node.getChildren("subscription")).listIterator();

		while (li.hasNext()) {
			node = (HierarchicalConfiguration.Node) li.next();
			config2 = new HierarchicalConfiguration();
			config2.setRoot(node);

			// Missing attributes come back null and are stored in the Subscription as they are.
			String source = config2.getString("[@source]");
			String type = config2.getString("[@type]");
            String eventName = config2.getString("[@eventName]");
            
			if (LOGGER.isLoggable(Level.FINEST)) {
				LOGGER.logp(Level.FINEST, CLASS_NAME, "parseSubscriptions",
						"Subscription source: {0}, type: {1}, event name: {2}",
						new Object[] { source, type, eventName });
			}

			subs.add(new Subscription(source, type, eventName));
		}

		if (LOGGER.isLoggable(Level.FINER)) {
			LOGGER.exiting(CLASS_NAME, "parseSubscriptions", subs);
		}

		return subs;
	}

    /**
     * Parses the dataSet definitions from the configuration
     * 
     * @param config
     *            The handler's configuration node
     * 
     * @return A Set of DataSet.
     */
    private static Set<EventConstants.DataSet> parseDataSets(HierarchicalConfiguration.Node config) {
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, "parseDataSets", EventConfigParser.config);
        }

        Set<EventConstants.DataSet> dataSets = new HashSet<EventConstants.DataSet>();
        // Unlike subscriptions, requestedDataSets is optional: when absent the handler gets an
        // empty set, and when repeated only the first element is read.
        @SuppressWarnings("unchecked")
        java.util.List<HierarchicalConfiguration.Node> nodes = (java.util.List) config.getChildren("requestedDataSets");
        if (nodes.size() > 0) {
            HierarchicalConfiguration config2 = new HierarchicalConfiguration();
            HierarchicalConfiguration.Node node = nodes.get(0);
            @SuppressWarnings("unchecked")
            ListIterator li = ((java.util.List) node.getChildren("dataSet")).listIterator();

            while (li.hasNext()) {
                node = (HierarchicalConfiguration.Node) li.next();
                config2 = new HierarchicalConfiguration();
                config2.setRoot(node);
    
                String name = config2.getString("[@name]");
                
                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.logp(Level.FINEST, CLASS_NAME, "parseDataSets", "Name: {0}",
                            new Object[] { name });
                }
    
                // Each name goes through DataSet.valueOf; any exception it raises propagates out
                // of the calling getter, so no handler set is cached.
                dataSets.add(EventConstants.DataSet.valueOf(name));
            }
        }

        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.exiting(CLASS_NAME, "parseDataSets", dataSets);
        }

        return dataSets;
    }

    /**
     * Return Event Data Store settings
     * 
     * @return EventDataStoreSettings
     */
    public final static synchronized EventDataStoreSettings getEventDataStoreSettings()
            throws EventHandlerConfigException {
        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.entering(CLASS_NAME, "getEventDataStoreSettings");
        }
        
        // Synchronized like the handler getters, so the settings are built and filled under the
        // class lock.
        if (eventDataStoreSettings == null) {
            // config is shared with the handler getters, so if one of them already loaded it, this
            // step is skipped.
            if (config == null) {
                loadConfig();
            }
            
            // When config is still null, nothing is cached and null is returned, so a later call
            // tries loadConfig again, unlike the handler getters, which cache an empty set.
            if (config != null) {
                if (config instanceof XMLConfiguration) {
                    /* dataStore element overall settings */
                    @SuppressWarnings("unchecked")
                    List<HierarchicalConfiguration.Node> node = 
                            (List) ((XMLConfiguration) config).getRoot().getChildren("dataStore");
                    
                    // No dataStore element yields settings with a null root, timeToKeep 0 and
                    // enabled false, and this disabled object is cached.
                    if (node != null && node.size() == 0) {
                        if (LOGGER.isLoggable(Level.FINER)) {
                            LOGGER.logp(Level.FINE, CLASS_NAME, "getEventDataSettings",
                                        "No data store settings defined in " 
                                        + EVENTS_CONFIG_FILE + ". Temp file support is disabled.");
                        }
                        // data store is disabled
                        eventDataStoreSettings = new EventDataStoreSettings(null, 0, false);
                    } else if (node != null  && node.size() > 0) {
                        HierarchicalConfiguration containerConfig = new HierarchicalConfiguration();
                        // Only the first dataStore element is read; enabled and timeToKeep have no
                        // defaults, so getBoolean and getInt throw if either attribute is missing,
                        // leaving the cache null, while an absent rootDir is simply null.
                        HierarchicalConfiguration.Node dataStoreRoot = node.get(0);
                        HierarchicalConfiguration config2 = new HierarchicalConfiguration();
                        config2.setRoot(dataStoreRoot);

                        boolean enabled = config2.getBoolean("[@enabled]");
                        int timeToKeep = config2.getInt("[@timeToKeep]");
                        String rootDir = config2.getString("[@rootDir]");

                        if (LOGGER.isLoggable(Level.FINEST)) {
                            LOGGER.logp(Level.FINEST, CLASS_NAME,
                                    "getEventDataStoreSettings",
                                    " enabled = {0}, timeToKeep = {1}, rootDir = {2}",
                                    new Object[] { enabled, timeToKeep, rootDir });
                        }
                        
                        // Cached before the store children are read; each store found below is
                        // added to this same object.
                        eventDataStoreSettings = new EventDataStoreSettings(rootDir, timeToKeep, enabled);

                        /* Specific content store for subscription source */
                        ListIterator li = ((java.util.List) dataStoreRoot.getChildren("store")).listIterator();
                        
                        while (li.hasNext()) {
                            dataStoreRoot = (HierarchicalConfiguration.Node) li.next();
                            config2 = new HierarchicalConfiguration();
                            config2.setRoot(dataStoreRoot);

                            String source = config2.getString("[@source]");
                            String contentDir = config2.getString("[@contentDir]");

                            if (LOGGER.isLoggable(Level.FINEST)) {
                                LOGGER.logp(Level.FINEST, CLASS_NAME,
                                        "getEventDataStoreSettings",
                                        "got source = {0}, contentDir = {1}",
                                        new Object[] { source, contentDir });
                            }
                            
                            // addContentStore ignores a store lacking source or contentDir, and a
                            // later store with the same source replaces the earlier one.
                            eventDataStoreSettings.addContentStore(source, contentDir);
                        }                    
                    } else {
                        // Reached only if getChildren returned null; the cache then stays null and
                        // the next call repeats this work.
                        if (LOGGER.isLoggable(Level.FINER)) {
                            LOGGER.logp(Level.FINE, CLASS_NAME, "getEventDataSettings",
                                        "No data store settings in " + EVENTS_CONFIG_FILE);
                        }
                    }
                } else {
                    if (LOGGER.isLoggable(Level.FINE)) {
                        LOGGER.logp(Level.FINE, CLASS_NAME, "getEventDataSettings",
                                    "Handler definition in " + EVENTS_CONFIG_FILE + " invalid");
                    }

                    // Same guard as in the handler getters; the cache stays null.
                    throw new IllegalArgumentException(
                            bundle.getString("error.eventhandler.handler.config.invalid"));
                }
            } else {
                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.logp(Level.FINEST, CLASS_NAME, "getEventDataSettings",
                                "No configuration");
                }
            }
        }

        if (LOGGER.isLoggable(Level.FINER)) {
            LOGGER.exiting(CLASS_NAME, "getEventDataSettings",
                           eventDataStoreSettings);
        }
        
        // Returns null when no configuration could be loaded, so callers must handle that case.
        return eventDataStoreSettings;
    }
}
