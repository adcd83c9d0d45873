package com.ibm.lconn.core.web.util.taglib;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import org.apache.commons.lang.StringEscapeUtils;

public class FileIconClassNameTag extends SimpleTagSupport
{
	/**
	 * Every character outside a-z and 0-9 becomes "-", so "c++" gives "c--". Upper case is
	 * replaced too, so "PDF" would become "---".
	 */
	private static final Pattern NORMALIZE = Pattern.compile("[^a-z0-9]");

	/**
	 * string template for the class name
	 */
	private static final String CLASS_TEMPLATE = "lconn-ftype{1} lconn-ftype{1}-{0}";

	/**
	 * The file extension
	 */
	private String extension;

	/**
	 * icon size
	 */
	private Integer size = 16;

	/**
	 * Set the provided file name to generated a file extension-specific CSS class name.
	 * 
	 * @param filename
	 *            The file name to set.
	 */
	public void setFilename(String filename)
	{
		extension = normalizeExtension(getExtension(filename));
	}

	/**
	 * set icon size
	 * 
	 * @param size
	 */
	public void setSize(Integer size)
	{
		this.size = size;
	}

	/**
	 * Use the provided file extension to generate an extension-specific CSS class name.
	 * 
	 * @param ext
	 *            The extension to set.
	 */
	public void setExtension(String ext)
	{
		extension = normalizeExtension(ext.toLowerCase(Locale.ENGLISH));
	}

	/**
	 * Extract the file extension from a given file name. The extension is returned without the leading ".", in lower
	 * case, e.g. "jpg". If no extension could be detected, then "" is returned.
	 * 
	 * @param filename
	 *            The file name to extract the file extension from.
	 * @return The file extension for the specified file name, or "" if no extension could be detected
	 */
	private static String getExtension(String filename)
	{
		// Search for the file name extension information
		int loc = filename.lastIndexOf('.');
		// Without a dot the extension is empty. "archive.tar.gz" gives "gz", and a trailing dot
		// gives "".
		if (loc == -1)
		{
			// If none was found, use an empty extension
			return "";
		}
		// Otherwise generate the class name based on the file name extension
		return filename.substring(loc + 1).toLowerCase(Locale.ENGLISH).trim();
	}

	/**
	 * Converts the given non-normalized file extension into a normalized version suitable for use in class names.
	 * 
	 * @param extension
	 *            The file extension to normalize
	 * @return The file extension, normalized
	 */
	private static String normalizeExtension(String extension)
	{
		return NORMALIZE.matcher(extension).replaceAll("-");
	}

	/**
	 * Builds the CSS class name from the extension and the icon size; subclasses may override it
	 * 
	 * @return the full class name
	 */
	protected String getClassName()
	{
		// {0} is the extension and {1} the size, so "pdf" at size 16 gives "lconn-ftype16
		// lconn-ftype16-pdf". MessageFormat groups digits by locale, so a size of 1000 would read
		// "1,000".
		return MessageFormat.format(CLASS_TEMPLATE, extension, size);
	}

	public void doTag() throws JspException, IOException
	{
		// The class name is HTML-escaped on output. That matters mostly for subclasses overriding
		// getClassName, since normalisation already limits the extension.
		getJspContext().getOut().write(StringEscapeUtils.escapeHtml(getClassName()));
	}
}
