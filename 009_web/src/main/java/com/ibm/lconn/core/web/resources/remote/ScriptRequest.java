package com.ibm.lconn.core.web.resources.remote;

import java.util.Locale;

/**
 * A request for scripts to the shared web resources: the modules to include and exclude, the
 * debug mode, the scheme, the proxy URL, the locale and whether script tags (HTML) are wanted.
 */
public class ScriptRequest {

	private String[] includes;
	private String[] excludes;
	private DebugMode debugMode;
	private boolean secure;
	private String proxyUrl;
	private Locale locale;
	private boolean asHtml;

	public void setIncludes(String[] includes) {
		this.includes = includes;
	}

	public void setExcludes(String[] excludes) {
		this.excludes = excludes;
	}

	public void setDebugMode(DebugMode debugMode) {
		this.debugMode = debugMode;
	}

	public boolean isSecure() {
		return secure;
	}

	public void setSecure(boolean secure) {
		this.secure = secure;
	}

	public void setProxyUrl(String proxyUrl) {
		this.proxyUrl = proxyUrl;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public void setAsHtml(boolean asHtml) {
		this.asHtml = asHtml;
	}
}
