package com.ibm.lconn.core.web.util.taglib;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.ventura.internal.config.helper.api.VenturaConfigurationHelper;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Taglib writing the configured third party search engines as JSON
 */
public class ExternalSearchTag extends TagSupport {

	private static final long serialVersionUID = 1055222551284521294L;

	private static final String CLASS_NAME = ExternalSearchTag.class.getName();

	private static Logger logger = Logger.getLogger(CLASS_NAME);

	

	/**
	 * Optional attribute: when true adds the script tags to the JS code. Default value is false
	 */
	protected boolean includeScriptTags = false;

	/**
	 * Cache for the third party search as JSON string
	 */
	private String jsonCache;

	/**
	 * Generates the JS code for the third party search
	 */
	@Override
	public int doStartTag() throws JspException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, "doStartTag");
		}

		// All output is produced here and the body is skipped, so anything inside the tag is
		// ignored.
		final String jsCode = generateJsCode();
		JspWriter out = pageContext.getOut();
		try {
			out.write(jsCode);
		} catch (IOException e) {
			throw new JspException(e);
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, "doStartTag");
		}

		return SKIP_BODY;
	}

	/**
	 * The third party search is stringified as a JSON String
	 */
	public String getThirdPartySearchAsJson() {
		
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, "getThirdPartySearchAsJson");
		}

		JSONArray array = new JSONArray();
		// The JSON is built on the first call and reused on later calls on this instance.
		// Configuration changes after that are not seen by this instance.
		if (jsonCache == null) {
			VenturaConfigurationHelper helper = VenturaConfigurationHelper.Factory.getInstance();
			List<VenturaConfigurationHelper.SearchScopeEntry> list = helper.getSearchScopes("search", VenturaConfigurationHelper.SearchScopeEntry.ScopeType.GLOBAL);
			if(!list.isEmpty())
				for (int i=0; i<list.size();i++){
					 // Only scopes that are both global and enabled are emitted. Every entry gets
					 // the fixed scope "extkeyword" and defaultOption true.
					 if(list.get(i).isGlobal() && list.get(i).isEnabled()){
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("label", list.get(i).getName());
					jsonObj.put("scope", "extkeyword");
					jsonObj.put("iconClass",  list.get(i).getIconClass());
					// A null application URI throws a NullPointerException here.
					jsonObj.put("action", list.get(i).getApplicationURI().toString());
					jsonObj.put("defaultOption", true);
					array.add(jsonObj);
				}
				}
			jsonCache = array.toString();

		} 
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, "getThirdPartySearchAsJson", jsonCache);
		}
		return jsonCache;
	}

	/**
	 * generate the JS code for third party search, use the String array created per search provider
	 * 
	 * @return JS code as String
	 */
	public String generateJsCode() {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, "generateJsCode", includeScriptTags);
		}
		final StringBuffer code = new StringBuffer();		
		String returnValue = "";
		final String begin = "<script type=\"text/javascript\"> var lconn_core_thirdPartySearchEngines = ";
		final String end = ";</script>";
		
		code.append(getThirdPartySearchAsJson());		
		// Both branches give the same result. Without script tags the output is the bare JSON
		// array. With them it becomes "<script ...> var lconn_core_thirdPartySearchEngines =
		// [...];</script>". An empty configuration still yields "[]" and still gets wrapped.
		if(!code.toString().equals("[]")){
			if(!includeScriptTags){
				returnValue = code.toString();
			}
			else{
				returnValue = begin + code.toString() + end;
			}
			
		}
		else {
			if(includeScriptTags){
				returnValue = begin + code.toString() + end;
			}
			else {
				returnValue = code.toString();
			}
			
		}
		
		if (logger.isLoggable(Level.FINER)) {	
			logger.exiting(CLASS_NAME, "generateJsCode", returnValue);
		}
		return returnValue;
		
	}
	/**
	 * get includeScriptTags
	 * 
	 * @return
	 */
	public boolean getIncludeScriptTags() {
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, "getScriptTags", includeScriptTags);
		}
		return includeScriptTags;
	}

	/**
	 * set includeScriptTags
	 * 
	 * @param includeScriptTags
	 */
	public void setIncludeScriptTags(boolean includeScriptTags) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, "setScriptTags", includeScriptTags);
		}
		if(!includeScriptTags && includeScriptTags)
			return;
		else
			this.includeScriptTags = includeScriptTags;
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, "setScriptTags");
		}
	}

}
