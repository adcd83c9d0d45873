/*
 * Describes the installed services, read from the Ventura configuration helper, either as an Atom
 * feed built with Abdera or as a JSON object, and writes it to a stream or writer. Both feed
 * writers lowercase the requested service name and pass it to buildFeed, which sets feed-level
 * metadata and then asks buildAvailableServiceEntry for one entry per installed component. The
 * requested name is used only to choose the feed's self link. The JSON writer applies the same
 * per-component test inside buildJsonServices. One Abdera instance is created lazily and shared by
 * all instances. getEnabledComponents separately reports which installed components a given
 * organization has enabled.
 */
package com.ibm.lconn.core.web.serviceconfigs;

import com.ibm.json.java.JSONObject;
import com.ibm.lconn.core.util.Build;
import com.ibm.lconn.core.web.util.LotusLiveHelper;
import com.ibm.ventura.internal.config.api.VenturaConfigurationProvider;
import com.ibm.ventura.internal.config.exception.VenturaConfigException;
import com.ibm.ventura.internal.config.exception.VenturaConfigHelperException;
import com.ibm.ventura.internal.config.helper.api.VenturaConfigurationHelper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.xml.namespace.QName;

import org.apache.abdera.Abdera;
import org.apache.abdera.model.Entry;
import org.apache.abdera.model.Feed;
import org.apache.abdera.model.Generator;
import org.apache.abdera.writer.Writer;

public class ServiceConfigsApiImpl {
    private static final long serialVersionUID = 1L;
    private static final String CLASS_NAME = ServiceConfigsApiImpl.class
	    .getName();
    private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

    /**
     * Media type given to both the plain and the SSL alternate links of each feed entry.
     */
    public final static String HTML_MEDIA_TYPE = "text/html";

    private final static String CONFIG_TITLE = "IBM Connections Service Configurations";
    private final static String CONFIG_AUTHOR = "IBM Connections Administrator";
    private final static String SN_IRI = "http://www.ibm.com/xmlns/prod/sn";
    private final static String SN_PREFIX = "snx";
    private final static String CONFIG_SCHEME = SN_IRI + "/type";
    private final static String CONFIG_GENERATOR = "IBM Connections - Configuration";
    private final static String CONFIG_PATH = "serviceconfigs";
    private final static String CONFIG_TERM = "service-config";
    private final static String REL_ALTERNATE_SSL = SN_IRI + "/alternate-ssl";

    /**
     * Ids are this prefix, a name, ":" and a deployment id; component "blogs" with deployment id
     * "d1" gets "urn:lsid:ibm.com:config:blogs:d1", and the feed itself uses "serviceconfigs" as
     * the name.
     */
    private static final String ID_PREFIX = "urn:lsid:ibm.com:config:";

    private final static String FLAG_SCHEME = SN_IRI + "/configuration";
    private final static String FLAG_EMAIL_EXPOSED = "email-exposed";
    private final static String FLAG_EMAIL_HIDDEN = "email-hidden";
    private final static String LANGUAGE_SCHEME = SN_IRI + "/language";
    private final static String LANGUAGE_DEFAULT_SCHEME = SN_IRI
	    + "/default-language";

    private static Abdera abdera = null;

    /**
     * Lazily creates a single Abdera under the class lock. buildFeed reads the static field
     * directly rather than calling this, so the constructor's call must have run first.
     */
    static synchronized Abdera getAbdera() {
	if (abdera == null) {
	    abdera = new Abdera();
	}
	return abdera;
    }

    /**
     * Set once in the constructor from Build and written into every feed generator and JSON
     * generator.
     */
    private String build_label = null;

    private String build_version = null;

    public ServiceConfigsApiImpl() {
	// Call getAbdera() to ensure we are always singleton
	getAbdera();

	build_version = Build.getRelease();
	build_label = Build.getBuild();
    }

    /**
     * Kept for callers that still pass a context; the class reads nothing from it.
     */
    @Deprecated
    public void setContext(ServletContext context) {
	// Intentionally empty.
    }

    /**
     * IOExceptions from building or writing reach the caller unchanged; any other exception,
     * including the NullPointerException from a null request_svc, is wrapped in a
     * VenturaConfigHelperException.
     */
    public void writeFeedServiceConfigs(String request_svc,
	    OutputStream out) throws IOException, VenturaConfigHelperException {
	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.entering(CLASS_NAME, "writeFeedServiceConfigs",
		    new Object[] { request_svc });
	}

	try {
	    // Generate the response using Abdera and write it out
	    Feed feed = buildFeed(request_svc.toLowerCase());
	    // The "prettyxml" writer is taken from the shared Abdera writer factory.
	    Writer writer = getAbdera().getWriterFactory().getWriter(
		    "prettyxml");
	    writer.writeTo(feed, out);
	} catch (IOException e) {
	    throw e;
	} catch (Exception e) {
	    throw new VenturaConfigHelperException(e);
	} finally {
	    if (LOGGER.isLoggable(Level.FINER)) {
		LOGGER.exiting(CLASS_NAME,
			"writeFeedServiceConfigs(String request_svc, java.io.OutputStream out)",
			request_svc);
	    }
	}
    }

    /**
     * Unlike the stream variant, every failure is logged at SEVERE and rethrown as a
     * VenturaConfigException that carries only the exception's localized message.
     */
    public void writeFeedServiceConfigs(String request_svc,
	    PrintWriter pw) throws VenturaConfigException {
	try {
	    // Generate the response using Abdera and write it out
	    if (LOGGER.isLoggable(Level.FINER)) {
		LOGGER.entering(CLASS_NAME, "writeFeedServiceConfigs",
			request_svc);
	    }
	    Feed feed = buildFeed(request_svc.toLowerCase());
	    Writer writer = getAbdera().getWriterFactory().getWriter(
		    "prettyxml");
	    writer.writeTo(feed, pw);

	} catch (Exception e) {
	    // catch other exception
	    if (LOGGER.isLoggable(Level.SEVERE)) {
		LOGGER.log(Level.SEVERE, e.getMessage(), e);
	    }
	    throw new VenturaConfigException(e.getLocalizedMessage());
	} finally {
	    if (LOGGER.isLoggable(Level.FINER)) {
		LOGGER.exiting(CLASS_NAME,
			"writeFeedServiceConfigs(String request_svc, java.io.PrintWriter pw)",
			request_svc);
	    }
	}
    }

    /**
     * request_svc is expected in lower case already; both callers lowercase it before the call.
     */
    private Feed buildFeed(String request_svc)
	    throws IOException, VenturaConfigHelperException, Exception {

	VenturaConfigurationHelper vch = VenturaConfigurationHelper.Factory
		.getInstance();

	Feed feed = getAbdera().newFeed();

	String env = getEnvironment();
	String svcUrl = null;

	// Get the title and build number
	feed.setTitle(CONFIG_TITLE);
	// The generator carries the release as its version plus two extra namespaced attributes, the
	// build label and the environment from getEnvironment.
	Generator generator = feed.setGenerator(SN_IRI, build_version,
		CONFIG_GENERATOR);
	generator.setAttributeValue(new QName(SN_IRI, "buildLabel", SN_PREFIX),
		build_label);
	generator.setAttributeValue(new QName(SN_IRI, "environment", SN_PREFIX),
		env);

	Date now = new Date();
	feed.setUpdated(now);
	feed.addAuthor(CONFIG_AUTHOR);

	// The feed id uses the whole configuration's deployment id, while each entry id uses its
	// component's own.
	feed.setId(ID_PREFIX + "serviceconfigs" + ":"
		+ vch.getConfigDeploymentId());

	// The email category and the language categories are added at feed level before any entry is
	// built.
	Collection<String> installedComponents = vch.getInstalledComponents();
	/*
	 * Adds the email visibility flag
	 */
	if (!vch.getExposeEmail()) {
	    feed.addCategory(FLAG_SCHEME, FLAG_EMAIL_HIDDEN, null);
	} else {
	    feed.addCategory(FLAG_SCHEME, FLAG_EMAIL_EXPOSED, null);
	}

	/*
	 * Adds the language selector settings
	 */
	if (vch.isLanguageSelectorEnabled()) {
	    VenturaConfigurationHelper.LanguageSelectorSettings lang = vch.getLanguageSelectorSettings();
	    String def = lang.getDefaultLanguage();
	    Map<String, String> langMap = lang.getLanguages();
	    for (String code : langMap.keySet()) {
		feed.addCategory(LANGUAGE_SCHEME, code, EscapedUnicodeString
			.toString(langMap.get(code)));
	    }

	    // The default-language category is added only when a non-empty default is configured.
	    if (def != null && def.length() > 0) {
		feed.addCategory(LANGUAGE_DEFAULT_SCHEME, def, null);
	    }
	}

	for (String component : installedComponents) {
	    VenturaConfigurationHelper.ComponentEntry entry = vch.getComponentConfig(component);

	    // Returns null for a component that fails the enabled/link test, so no entry is added for
	    // it.
	    EntryIdBundle id_pair = buildAvailableServiceEntry(abdera, feed,
		    entry, request_svc);

	    if (id_pair != null) {
		Entry cur_entry = id_pair.entry;
		cur_entry.setUpdated(now);

		if (id_pair.entryPath != null) {
		    if (cur_entry.getTitle()
			    .equalsIgnoreCase(request_svc)) {
			svcUrl = id_pair.entryPath + "/" + CONFIG_PATH + "/";
		    } else if (request_svc
			    .startsWith(id_pair.entryPath.toLowerCase())) {
			svcUrl = id_pair.entryPath + "/" + CONFIG_PATH + "/";
		    } else {
			if (svcUrl == null) {
			    svcUrl = id_pair.entryPath + "/" + CONFIG_PATH + "/";
			}
		    }
		}
	    }
	}

	// add feed self link
	if (svcUrl != null) {
	    // With no entry path at all, the feed has no self link.
	    feed
		    .addLink(svcUrl, "self", "application/atom+xml", null,
			    null, -1);
	}

	return feed;
    }

    /**
     * Any failure, including a null request_svc, is logged at FINER and rethrown as a
     * VenturaConfigException with only the localized message.
     */
    public void writeJsonServiceConfigs(String request_svc,
	    PrintWriter pw) throws VenturaConfigException {
	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.entering(CLASS_NAME, "writeJsonServiceConfigs",
		    new Object[] { request_svc });
	}

	try {
	    JSONObject jobj = buildJsonServices(request_svc.toLowerCase());
	    if (LOGGER.isLoggable(Level.FINER)) {
		String obj_string = (jobj != null) ? jobj.toString() : "null";
		LOGGER.log(Level.FINER, "jsonObj string: " + obj_string);
	    }

	    // Write the response to the response stream
	    pw.write(jobj.serialize(true));
	    // Flushed here because the writer is owned by the caller and is not closed.
	    pw.flush();

	} catch (Exception e) {
	    if (LOGGER.isLoggable(Level.FINER)) {
		LOGGER.log(Level.FINER,
			"Caught exception to get service info: e = " + e, e);
	    }
	    throw new VenturaConfigException(e.getLocalizedMessage());
	} finally {
	    if (LOGGER.isLoggable(Level.FINER)) {
		LOGGER.exiting(CLASS_NAME,
			"writeJsonServiceConfigs(String request_svc, java.io.PrintWriter pw)",
			request_svc);
	    }
	}
    }

    /**
     * Builds a flat JSON object: the metadata keys ("title", "generator", "updated",
     * "author.name", "id") sit beside one key per shown component, named after that component.
     */
    private JSONObject buildJsonServices(String request_svc)
	    throws IOException, VenturaConfigHelperException, Exception {

	VenturaConfigurationHelper vch = VenturaConfigurationHelper.Factory
		.getInstance();

	String env = getEnvironment();

	JSONObject jsonObj = new JSONObject();
	JSONObject generator = new JSONObject();
	JSONObject generator_attributes = new JSONObject();

	// Get the title and build number

	generator_attributes.put("version", build_version);
	generator_attributes.put("buildLabel", build_label);
	generator_attributes.put("environment", env);
	generator.put("value", CONFIG_GENERATOR);
	generator.put("attributes", generator_attributes);
	jsonObj.put("title", CONFIG_TITLE);
	jsonObj.put("generator", generator);

	// The timestamp is Date.toString() text, and the same string is reused for every component's
	// "updated".
	String now = new Date().toString();
	jsonObj.put("updated", now);
	jsonObj.put("author.name", CONFIG_AUTHOR);

	jsonObj.put("id", ID_PREFIX + "serviceconfigs" + ":"
		+ vch.getConfigDeploymentId());

	VenturaConfigurationProvider vcp = VenturaConfigurationProvider.Factory
		.getInstance();
	Collection<String> installedComponents = vch.getInstalledComponents();
	for (String component : installedComponents) {
	    VenturaConfigurationHelper.ComponentEntry entry = vch.getComponentConfig(component);
	    // if always presenting links
	    boolean show_link = shouldAddProfilesLink(component);
	    // A disabled service is only logged here; whether it is still shown depends on the test
	    // below.
	    boolean service_state = vcp.isServiceEnabled(component);
	    if (!service_state) {
		if (LOGGER.isLoggable(Level.FINER)) {
		    LOGGER.log(Level.FINER, "ServiceConfigsApiImpl: skip writing "
			    + component + " as it is not enabled.");
		}
	    }

	    // && binds tighter than ||, so this reads ((url or secure url enabled) and service
	    // enabled) or show_link: the cloud Profiles link appears even when its service is disabled
	    // or both URLs are disabled.
	    if ((entry.isUrlEnabled() || entry.isSecureUrlEnabled())
		    && service_state || show_link) {
		String cname = component;
		JSONObject singleEntryJsnObj = new JSONObject();
		JSONObject link = new JSONObject();
		singleEntryJsnObj.put("title", cname);
		String cid = ID_PREFIX + cname + ":" + entry.getDeploymentId();
		singleEntryJsnObj.put("id", cid);
		// show_link forces both URL links to be considered, but a null URL is still left out, so
		// "link" can be an empty object.
		if (entry.isUrlEnabled() || show_link) {
		    if (entry.getUrl() != null)
			link.put("alternate", entry.getUrl());
		}

		if (entry.isSecureUrlEnabled() || show_link) {
		    if (entry.getSecureUrl() != null) {
			link.put("alternateSSL", entry.getSecureUrl());
		    }
		}

		singleEntryJsnObj.put("link", link);
		singleEntryJsnObj.put("updated", now);

		jsonObj.put(cname, singleEntryJsnObj);
	    }
	}

	return jsonObj;
    }

    /**
     * Returns "ibm-smart-cloud" if the LotusLive property is true, otherwise
     * "on-premise".
     */
    private String getEnvironment() {
	VenturaConfigurationHelper vch = VenturaConfigurationHelper.Factory
		.getInstance();

	// Only the exact string "true" for the generic property "LotusLive" selects the cloud value; a
	// missing property or any other text gives "on-premise".
	String envString = "on-premise";
	String lotuslive = vch.getGenericProperites().getProperty("LotusLive");
	if ("true".equals(lotuslive)) {
	    envString = "ibm-smart-cloud";
	}
	return envString;
    }

    /**
     * True only for the component named exactly "profiles", and only while LotusLiveHelper reports
     * LotusLive as enabled.
     */
    private boolean shouldAddProfilesLink(String componentName) {
	boolean result = false;
	if (LotusLiveHelper.isLotusLiveEnabled()) { // cloud
	    if ("profiles".equals(componentName)) {
		if (LOGGER.isLoggable(Level.FINER)) {
		    LOGGER
			    .log(Level.FINER,
				    "buildAvailableServiceEntry: always adding Profiles link on the cloud.");
		}
		result = true;
	    }
	}
	return result;
    }

    /**
     * Carries a new feed entry back to buildFeed together with its id and the URL used to pick the
     * feed's self link.
     */
    private static class EntryIdBundle {
	public String entryId = null;
	public Entry entry;
	public String entryPath = null;

	public EntryIdBundle(Entry entry) {
	    this.entry = entry;
	}
    }

    /**
     * Uses the same shown-or-skipped test as buildJsonServices and adds the entry to the feed as a
     * side effect.
     */
    private EntryIdBundle buildAvailableServiceEntry(Abdera abdera, Feed feed,
	    VenturaConfigurationHelper.ComponentEntry entry, String request_svc) throws Exception {
	// if always presenting links
	boolean show_link = shouldAddProfilesLink(entry.getName());
	boolean service_state = VenturaConfigurationProvider.Factory
		.getInstance().isServiceEnabled(entry.getName());
	if (!service_state) {
	    if (LOGGER.isLoggable(Level.FINER)) {
		LOGGER.log(Level.FINER, "ServiceConfigsApiImpl: skip writing "
			+ entry.getName() + " as it is not enabled.");
	    }
	}
	if ((entry.isUrlEnabled() || entry.isSecureUrlEnabled())
		&& service_state || show_link) {

	    // build entry and fill in properties
	    EntryIdBundle id_pair = new EntryIdBundle(feed.addEntry());
	    Entry e = id_pair.entry;
	    // Every entry gets the service-config category so that clients can tell it apart from
	    // other entries.
	    e.addCategory(CONFIG_SCHEME, CONFIG_TERM, null);

	    String entryName = entry.getName();
	    e.setTitle(entryName);
	    id_pair.entryId = ID_PREFIX + entryName + ":"
		    + entry.getDeploymentId();
	    e.setId(id_pair.entryId);
	    if (entry.isUrlEnabled() || show_link) {
		if (entry.getUrl() != null) {
		    e.addLink(entry.getUrl(), "alternate", HTML_MEDIA_TYPE,
			    null, null, -1);
		    // The plain URL is preferred as the entry path; the secure URL is used only when no
		    // plain URL was recorded, so an entry with neither leaves entryPath null.
		    id_pair.entryPath = entry.getUrl();
		}
	    }
	    if (entry.isSecureUrlEnabled() || show_link) {
		if (entry.getSecureUrl() != null) {
		    e.addLink(entry.getSecureUrl(), REL_ALTERNATE_SSL,
			    HTML_MEDIA_TYPE, null, null, -1);
		    if (id_pair.entryPath == null) {
			id_pair.entryPath = entry.getSecureUrl();
		    }
		}
	    }
	    return id_pair;
	}
	return null;
    }

    // Read the build information from the packaged manifest
    private String readBuildLabel(ServletContext servletContext) {
	// Returns null when the manifest has no Implementation-Version or cannot be read.
	String build = null;

	try {
	    // Read the build label from the local manifest
	    Manifest manifest = new Manifest(servletContext
		    .getResourceAsStream("/META-INF/MANIFEST.MF"));
	    Attributes attrs = manifest.getMainAttributes();
	    build = attrs.getValue(Attributes.Name.IMPLEMENTATION_VERSION);
	    if (build != null) {
		// Strips brackets into an underscore form: "[5.0] abc" loses "[" to become "5.0] abc", and
		// "] " then becomes "_", giving "5.0_abc".
		build = build.replace("[", "").trim();
		build = build.replace("] ", "_").trim();
	    }
	} catch (IOException e) {
	    if (LOGGER.isLoggable(Level.WARNING)) {
		LOGGER.log(Level.WARNING, "readBuildLabel", e);
	    }
	}
	return build;
    }

    /**
     * Writes the feed for a URL-shaped request to standard output and the feed for "blogs" to a
     * UTF-8 file.
     */
    public static void main(String[] args) throws Exception {
	ServiceConfigsApiImpl aclgen = new ServiceConfigsApiImpl();
	aclgen
		.writeFeedServiceConfigs(
			"http://connections.example/communities/serviceconfigs",
			new PrintWriter(System.out));
	System.out.println("\n\n");
	File f = new File("C:\\temp\\serviceconfigs.xml");
	PrintWriter pw = new PrintWriter(f, "UTF-8");
	aclgen.writeFeedServiceConfigs("blogs", pw);
	pw.close();
    }

    static class EscapedUnicodeString {

	public static String toString(String str) throws NumberFormatException {

	    StringBuffer buf = new StringBuffer();
	    for (int i = 0; i < str.length(); i++) {
		if (str.regionMatches(i, "\\u", 0, 2)) {
		    int cp_code = Integer.parseInt(str.substring(i + 2, i + 6),
			    16);
		    buf.append(Character.toChars(cp_code));
		    // Together with the loop's own increment this skips all six characters of the escape.
		    i += 5;
		} else {
		    buf.append(str.charAt(i));
		}
	    }

	    return buf.toString();
	}
    }

    /**
     * Produces an object that maps each installed component enabled for the organization to
     * Boolean true. Disabled components are left out, so the result is an empty object rather than
     * null when none qualify.
     */
    public static JSONObject getEnabledComponents(String current_org_id)
	    throws VenturaConfigHelperException, Exception {
	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.entering(CLASS_NAME, "getEnabledComponents", current_org_id);

	}

	JSONObject componentList = new JSONObject();
	boolean value = true;

	VenturaConfigurationHelper vch = VenturaConfigurationHelper.Factory
		.getInstance();
	VenturaConfigurationProvider vcp = VenturaConfigurationProvider.Factory
		.getInstance();
	@SuppressWarnings("unchecked")
	Collection<String> compList = vch.getInstalledComponents();
	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.log(Level.FINER, "getEnabledComponents get componentList"
		    + compList);
	}
	for (String comp : compList) {
	    // Unlike the feed and JSON writers, this check is per organization and ignores URL flags
	    // and the cloud Profiles rule.
	    boolean isEnabled = vcp
		    .isServiceEnabledByOrgnization(comp, current_org_id);
	    if (LOGGER.isLoggable(Level.FINER)) {
		LOGGER.log(Level.FINER, "The service " + comp
			+ " is enabled? " + isEnabled);

	    }
	    if (isEnabled) {
		componentList.put(comp, value);
	    }
	}

	if (LOGGER.isLoggable(Level.FINER)) {
	    LOGGER.exiting(
		    CLASS_NAME,
		    "getEnabledComponents(String orgId)",
		    (componentList != null) ? (componentList.toString())
			    : "null");
	}
	return componentList;
    }
}
