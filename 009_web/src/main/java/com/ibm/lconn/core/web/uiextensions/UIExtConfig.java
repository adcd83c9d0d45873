/*
 * JSP tag that writes JavaScript registering the UI extensions found in the extensions
 * configuration document. doStartTag passes the request's secure flag and the optional init
 * function name to the static builder and writes the result to the page. The builder groups
 * extension elements by name, keeps those that CanAdd accepts, writes each one's script URL, id,
 * delay, parameters and callback text, then appends a loader that invokes the page-rendering
 * extensions. getCallbacks applies the same CanAdd filter to list the callbacks registered for one
 * extension name.
 */
package com.ibm.lconn.core.web.uiextensions;

import com.ibm.jse.util.xml.SearchableNode;
import com.ibm.lconn.core.web.util.services.ServiceReferenceUtil;
import com.ibm.ventura.internal.config.exception.VenturaConfigException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UIExtConfig extends TagSupport {

	private static final long serialVersionUID = -9185759505071237141L;
	
	/**
	 * When true, the default, the generated script is wrapped in a script element; when false, the
	 * bare JavaScript is written.
	 */
	private boolean outputScriptTag = true;
	
	/**
	 * When set, the loader code is wrapped in a window function of this name, so it runs only when
	 * that function is called rather than on page load.
	 */
	private String initFuncName = null;
	
	/**
	 * Writes the extensions container script (in a script element unless outputScriptTag is
	 * false); the body is skipped and doEndTag lets the page continue.
	 */
	public int doStartTag() throws JspException {
		try {
			StringBuilder js = getGeneratePluginInfoVariable(pageContext.getRequest().isSecure(), initFuncName);
			pageContext.getOut().write(outputScriptTag ? "<script type=\"text/javascript\">" + js + "</script>" : js.toString());
		} catch (Exception e) {
			throw new JspException(e);
		}
		return SKIP_BODY;
	}
	
	static StringBuilder getGeneratePluginInfoVariable(boolean isSecure)
			throws VenturaConfigException {
		return getGeneratePluginInfoVariable(isSecure, null);
	}
	
	// Builds the JavaScript that registers the configured UI extensions
	static StringBuilder getGeneratePluginInfoVariable(boolean isSecure,
			String initFuncName) throws VenturaConfigException {
		// The holder parses its stored file text on every call and returns null when that text is
		// empty, which leads to the console message in the else branch.
		SearchableNode config = UIExtConfigDocHolder.getConfig();
		StringBuilder pluginJson = new StringBuilder();
		if (config != null) {
			NodeList nodeList = config
					.selectNodes("/tns:config/tns:extensions/tns:extension");

			// A set is used so that several elements sharing a name produce one entry; HashSet
			// does not define iteration order, so the order of the entries can vary.
			Set<String> names = new HashSet<String>();
			for (int i = 0; (i < nodeList.getLength() && nodeList != null); i++) {
				Element elem = (Element) nodeList.item(i);
				String extensionName = elem.getAttribute("name");
				names.add(extensionName);
			}

			pluginJson.append(";");
			pluginJson.append("window.lc_ui_extensionsContainer = {");
			// j counts the names written so that only the last array lacks a trailing comma; with
			// names a and b the output is 'a':[...],'b':[...].
			int j = 0;

			for (String name : names) {
				// Selects every extension element that carries this name, so the array holds one
				// object per accepted element.
				nodeList = config
						.selectNodes("/tns:config/tns:extensions/tns:extension[@name = '"
								+ name + "']");
				pluginJson.append("\n'").append(name).append("':[");
				boolean firstAdded = true;

				for (int i = 0; (i < nodeList.getLength() && nodeList != null); i++) {
					Element elem = (Element) nodeList.item(i);
					if (CanAdd(elem)) {
						// The separator goes before every added element except the first.
						pluginJson.append(firstAdded ? "{" : ",{");
						firstAdded = false;
						String script = getScript(elem, config, isSecure);
						// getScript returns null when the element has no jsRefId, and in that case
						// the script field is left out.
						if (script != null) {
							pluginJson.append("script: '" + script + "',");
						}

						String id = elem.getAttribute("id");
						if (id != null && !id.equals("")) {
							pluginJson.append("id: '" + id + "',");
						}
						
						String invokeDelay = elem.getAttribute("invokeDelay");
						if (invokeDelay != null && !invokeDelay.equals("")) {
							pluginJson.append("invokeDelay: '" + invokeDelay + "',");
						}

						// The parameters block ends with ", ", and each earlier field ends with a
						// comma, so every field may precede the callbackText that closes the
						// object.
						AddParametersIfAny(pluginJson, elem, config, isSecure);
						pluginJson.append("callbackText: '"
								+ elem.getAttribute("jsCallback") + "'}");
					}
				}
				if (j < names.size() - 1) {
					pluginJson.append("],");
				} else {
					pluginJson.append("]");
				}
				j++;
			}
			pluginJson.append("};").append("\n").append("\n");

			// This opens a wrapper function that is closed after the loader code, so the loader is
			// only defined and scheduled when the function is called.
			if (initFuncName != null) {
				pluginJson.append("window.").append(initFuncName)
						.append(" = function() {").append("\n");
			}

			// Defines lc_ui_extensionLoader, which invokes all extensions registered for global.pageRendering,
			// and runs it once the page has loaded (or after a delay when dojo is not present).
			pluginJson
					.append("window.lc_ui_extensionLoader = function(){ ")
					.append("if (window.lconn != null && lconn.core != null && lconn.core.uiextensions != null) lconn.core.uiextensions.invokeExtesions('global.pageRendering');")
					.append(" }; ")
					.append("if(window.dojo != null) dojo.addOnLoad(lc_ui_extensionLoader); else setTimeout(lc_ui_extensionLoader,500);");

			if (initFuncName != null) {
				pluginJson.append("\n").append("};").append("\n");
			}
		} else {
			// Emitted when the configuration text could not be read or was empty, so the page logs
			// a message instead of defining the container.
			pluginJson.append(";console.log('" + "uiextensions-config.xml is missing in LotusConnections-config folder.');");
		}

		return pluginJson;
	}

	private static void AddParametersIfAny(final StringBuilder pluginJson,
			final Element element, final SearchableNode config,
			final boolean isSecure) throws VenturaConfigException {
		// Parameters are looked up relative to the extension element, not from the document root.
		NodeList paramlist = config.selectNodes(element, "tns:params/tns:param");
		if (paramlist != null && paramlist.getLength() > 0) {
			pluginJson.append("params: {");
			for (int m = 0; (paramlist != null && m < paramlist.getLength()); m++) {
				Element param = (Element) paramlist.item(m);
				String name = param.getAttribute("name");
				String value = param.getAttribute("value");
				// Each value goes through ServiceReferenceUtil together with the request's secure
				// flag before it is quoted.
				value = ServiceReferenceUtil.replaceAllSvcRefsVariables(null,
						value, isSecure);
				pluginJson.append("'" + name + "':");
				pluginJson.append("'" + value + "'");
				// Adds a separator between entries but not after the last one; two parameters give
				// 'a':'1', 'b':'2'.
				if (m < paramlist.getLength() - 1) {
					pluginJson.append(", ");
				}
			}
			pluginJson.append("}, ");
		}
	}

	/**
	 * An element is rejected only when enabled is exactly "false"; a missing or any other value
	 * counts as enabled. prerequisite is split on commas with no trimming, and every resulting
	 * name must be a key in the service reference map, so "files,wikis" needs both the files and
	 * the wikis keys.
	 */
	private static boolean CanAdd(Element elem) {
		String enabled = elem.getAttribute("enabled");
		boolean flag = (enabled != null && enabled.equals("false")) ? true : false;
		if (flag) return false;
		String required = elem.getAttribute("prerequisite");
		if(required != null && !required.equals("")){
			String[] requiredServices = required.split(",");
			for(int i = 0; i < requiredServices.length; i++){
				String service = requiredServices[i];
				if(!ServiceReferenceUtil.getAllServiceRefs().containsKey(service)){
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Returns the jsCallback text of each enabled element with the given name, or an empty list
	 * when there is no configuration.
	 */
	public static List<String> getCallbacks(String extension) {
		List<String> list = new ArrayList<String>();
		SearchableNode config = UIExtConfigDocHolder.getConfig();
		if (config != null) {
			NodeList nodeList = config.selectNodes("/tns:config/tns:extensions/tns:extension[@name = '"
					+ extension + "']");
			for (int i = 0; (i < nodeList.getLength() && nodeList != null); i++) {
				Element elem = (Element) nodeList.item(i);
				if (CanAdd(elem)) {
					String text = elem.getAttribute("jsCallback");
					list.add(text);
				}
			}
		}
		return list;
	}
	
	/**
	 * Finds the js element whose id matches jsRefId and takes its url attribute; if the
	 * replacement step throws, the stack trace is printed and the URL is returned as it was looked
	 * up.
	 */
	private static String getScript(Element elem, SearchableNode doc,
			boolean isSecure) {
		String jsRefId = elem.getAttribute("jsRefId");
		String scriptUrl = null;
		if (jsRefId != null && !jsRefId.equals("")) {
			scriptUrl = doc.selectNodeText("/tns:config/tns:js[@id = '"
					+ jsRefId + "']/@url");
			try {
				scriptUrl = ServiceReferenceUtil.replaceAllSvcRefsVariables(null, scriptUrl, isSecure);
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		return scriptUrl;
	}

	public final void setOutputScriptTag(boolean outputScriptTag) {
		this.outputScriptTag = outputScriptTag;
	}

	public final void setInitFuncName(String initFuncName) {
		this.initFuncName = initFuncName;
	}

	/**
	 * Lets the rest of the page be evaluated after the tag.
	 */
	public int doEndTag() {
		return EVAL_PAGE;
	}

}
