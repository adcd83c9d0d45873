package com.ibm.lconn.core.web.util.resourcebundle;

import com.ibm.jse.util.xml.XMLUtil;
import com.ibm.lconn.core.util.localization.ResourceBundleCache;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.lang.StringUtils;

/**
 * A utility that prints out XML data describing the content of the ResourceBundle
 * for runtime replacement of the strings.
 * 
 */
public class ResourceBundleUtil {  
	
	// defaults for new instances: JS variable name and whether invalid key characters are replaced in XML output
	static public String jsprefix = "rs";
	
	/**
	 * These statics only seed the instance fields when an instance is constructed. Changing them
	 * later affects only instances created after the change.
	 */
	static public boolean checkForInvalidKeys = false;
	
	private String _jsprefix = jsprefix;
	private boolean _checkForInvalidKeys = checkForInvalidKeys;	
	
	/**
	 * Replaces all dots in the keys with underscores when printing JS
	 */
	private boolean escapeDotsUnderscore = false;
	
	public static enum PrintType { 
		XML, 
		JS }

	public static final PrintType XML_PRINT_TYPE= PrintType.XML;
	public static final PrintType JS_PRINT_TYPE= PrintType.JS;
	
	public static void printResourceBundle(PrintWriter writer, String baseName) {
		printResourceBundle(writer, baseName, (Locale)null);
	}

	public static void printResourceBundle(PrintWriter writer, String baseName, Locale locale) {
		new ResourceBundleUtil().printBundleInXml(writer, baseName, locale, null);
	}

	public static void printResourceBundle(PrintWriter writer, String baseName, ClassLoader loader) {
		new ResourceBundleUtil().printBundleInXml(writer, baseName, (Locale)null, loader);
	}

	public static void printResourceBundle(PrintWriter writer, String baseName, Locale locale, ClassLoader loader) {
		new ResourceBundleUtil().printBundleInXml(writer, baseName, locale, loader);	
	}

	public static void printResourceBundleInJS(PrintWriter writer, String baseName, Locale locale, ClassLoader loader) {
		new ResourceBundleUtil().printBundleInJs(writer, baseName, locale, loader);	
	}
	
	public final void printBundleInJs(PrintWriter writer, String baseName, Locale locale, ClassLoader loader) {
		this.printBundle(writer, baseName, locale, loader, JS_PRINT_TYPE);	
	}
	
	public final void printBundleInXml(PrintWriter writer, String baseName, Locale locale, ClassLoader loader) {
		this.printBundle(writer, baseName, locale, loader, XML_PRINT_TYPE);	
	}
	
	public final void printBundle(PrintWriter writer, String baseName, Locale locale, ClassLoader loader, PrintType printType) {
		Object key = null; 
		// A null locale means the JVM default locale. A null loader means this class's own loader.
		Locale _locale = Locale.getDefault();
		if (locale != null)
			_locale = locale;
		ClassLoader _loader = ResourceBundleUtil.class.getClassLoader();
		if (loader != null)
			_loader = loader;
		ResourceBundle rb = null;
		// Any runtime exception from the lookup prints its stack trace and returns. Nothing is
		// written and the writer is not flushed.
		try { 
			rb = ResourceBundleCache.getBundle(baseName, _locale, _loader);
		} catch (RuntimeException e) { 
			// bundle must not be present
			e.printStackTrace();
			return;
		}
		Enumeration keys = rb.getKeys();
		
		// XML output is a single element with one attribute per key, e.g. key "a/b" with value "x"
		// and key checking on gives "<content a_b='x' />". Only values are XML-escaped.
		if (XML_PRINT_TYPE == printType) {
		
			writer.print("<content ");
			while (keys.hasMoreElements()) {
				key = keys.nextElement();
				// ResourceBundle keys are Strings, so this cast holds for any bundle.
				String key_value = (String) key;
				// optionally replace characters that are invalid in attribute names
				if (_checkForInvalidKeys) {
					key_value = StringUtils.replace(key_value,"/", "_");
					key_value = StringUtils.replace(key_value,"+", "_");
				}
				writer.print(key_value);
				writer.print("='");
				String bundleValue = rb.getString((String) key);
				writer.print(XMLUtil.escapeXML(bundleValue));
				writer.print("' ");	
			}
			writer.print("/>");
		} else if (printType == JS_PRINT_TYPE) {
			// JS output is "var rs = {'k': 'v',\n'temp': 'temp'};". Every entry ends with a comma,
			// so the fixed 'temp' entry closes the object. An empty bundle still gives a valid
			// object.
			writer.print("var "+ _jsprefix + " = {");
			while (keys.hasMoreElements()) {
				key = keys.nextElement();
				String key_value = (String) key;
				if (escapeDotsUnderscore){
					// Dots are replaced before quotes are escaped. Key checking applies only to
					// XML output, and this option applies only to JS output.
					key_value = StringUtils.replace(key_value, ".", "_");
				}
				
				writer.print("'"+StringUtils.replace(StringUtils.replace(key_value,"\\","\\\\"),"'","\\'"));
				writer.print("': '");
				String bundleValue = rb.getString((String) key);
				// Only backslashes, single quotes and newlines in values are escaped for the
				// single-quoted JS string literal.
				bundleValue = StringUtils.replace(bundleValue, "\\", "\\\\");
				bundleValue = StringUtils.replace(bundleValue, "'", "\\'");
				bundleValue = StringUtils.replace(bundleValue,"\n","\\n");
				writer.print(bundleValue);
				writer.print("',\n");
			}
			writer.print("'temp': 'temp'};");
		}
		writer.flush();
	}
	
    public static void main(String[] args) {
        
		printResourceBundle(new PrintWriter(System.out), "com.ibm.collaboration.realtime.click2install.strings.messages");
    }

    /**
	 * Whether keys with "/" and "+" should be replaced by _ when printing XML, 
	 * defaults to checkForInvalidKeys
	 * 
	 * @return whether keys with "/" and "+" should be replaced by _ when printing
	 */
	public final boolean isCheckForInvalidKeys() {
		return _checkForInvalidKeys;
	}

	/**
	 * Sets whether keys with "/" and "+" should be replaced by _ when printing XML, 
	 * defaults to checkForInvalidKeys
	 * 
	 * @param checkForInvalidKeys
	 */
	public final void setCheckForInvalidKeys(boolean checkForInvalidKeys) {
		_checkForInvalidKeys = checkForInvalidKeys;
	}

	/**
	 * Gets the JS variable name of the resource bundle
	 * defaults to jsprefix
	 */
	public final String getJsPrefix() {
		return _jsprefix;
	}

	/**
	 * Sets the JS variable name of the resource bundle
	 * defaults to jsprefix
	 * 
	 * @param prefix
	 */
	public final void setJsPrefix(String prefix) {
		_jsprefix = prefix;
	}

	/**
	 * Gets the value of the escapeDotsUnderscore
	 * defaults to 'false'
	 */
	public final boolean isEscapeDotsUnderscore() {
		return escapeDotsUnderscore;
	}

	/**
	 * Sets the value of the escapeDotsUnderscore
	 * defaults to 'false'
	 * 
	 * @param escapeDotsUnderscore
	 */
	public final void setEscapeDotsUnderscore(boolean escapeDotsUnderscore) {
		this.escapeDotsUnderscore = escapeDotsUnderscore;
	}
}
