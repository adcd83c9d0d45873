package com.ibm.lconn.core.web.util.taglib;

import com.ibm.lconn.core.web.cache.CachedUriTag;

/**
 * The JSP tag to get a globalized root URL for the blank.gif.
 */
public class BlankGifTag extends CachedUriTag
{
	/**
	 * The template is fixed. setTemplate ignores its argument, so a page cannot replace it.
	 */
	public String getTemplate()
	{
		return "{oneuiRoot}/images/blank.gif?etag={version}";
	}

	/**
	 * Set method for the attribute template
	 * 
	 * @param template
	 *            String, Ignored
	 */
	public void setTemplate(String template)
	{
		// Ignore calls to this method.
	}
}
