package com.ibm.lconn.core.customization;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Extends the URLClassLoader overriding loadClass and getResource to
 * only handle resources, never classes.
 * If the resource name ends in ".properties" or ".js", the name with
 * slashes replaced by dots is looked up first, then the name itself.
 * <p/>
 * This is primarily used to get this class to load .properties files. To have
 * ResourceBundle use it, pass it as a ClassLoader parameter of the form:
 * <pre>
 * URLClassLoader loader = new StringResourceLoader(new File("filepath"),Thread.currentThread().getContextClassLoader());
 * ResourceBundle bundle = ResourceBundle.getBundle(name, locale, loader );
 * </pre>
 * 
 */
public class StringResourceLoader extends URLClassLoader {

	/**
	 * super(urls) does not get this loader as parent; getResource below searches only this
	 * loader's own URLs.
	 */
	protected ClassLoader parent;

	/**
	 * @param urls
	 *            null--will throw exceptions
	 * @param parent
	 */
	public StringResourceLoader(URL[] urls, ClassLoader parent) {
		super(urls);
		this.parent = parent;
	}

	/**
	 * @param filename
	 * @param parent
	 * @throws FileNotFoundException
	 */
	public StringResourceLoader(File filename, ClassLoader parent) throws FileNotFoundException {
		this(getURLArray(filename), parent);
	}

	/**
	 * @param filename
	 * @return
	 * @throws FileNotFoundException
	 */
	private static URL[] getURLArray(File filename) throws FileNotFoundException {
		// The file must exist at construction, so a missing path fails here rather than on the
		// first lookup.
		if (!filename.exists())
			throw new FileNotFoundException(filename + " does not exist.");
		try {
			// An existing directory converts to a URL ending in '/', which URLClassLoader searches
			// as a directory; any other file is opened as a JAR.
			return new URL[] { filename.toURI().toURL() };
		} catch (MalformedURLException e) {
			throw new FileNotFoundException("Bad filename caused URL exception: " + e.getMessage()); //$NON-NLS-1$
		}
	}

	/**
	 * Finds the resource in this loader's URLs. For names with the extension
	 * properties or js, the name with slashes replaced by dots is tried first.
	 * 
	 * @see java.net.URLClassLoader#getResource(java.lang.String)
	 */

	@Override
	public URL getResource(String name) {
		URL url = null;
		String resName = name;
		// For a request such as com/x/Strings_fr.properties, the dotted name
		// com.x.Strings_fr.properties is tried first. This lets a flat file in the directory win
		// over a nested one.
		if (name.endsWith(".properties") || name.endsWith(".js")) {
			url = findResource(resName.replace('/', '.'));
			if (url == null) {
				url = findResource(name);
			}
		} else {
			// Other names are looked up by name only. No parent loader is consulted, so resources
			// outside this loader's URLs are never found here.
			url = findResource(name);
		}
		return url;
	}

	/**
	 * Overrides the loadClass method. This method is being overridden because
	 * the StringResourceLoader is designed only as a string resource loader
	 * which finds a given property file.
	 * 
	 * @param className
	 *            - represents a string
	 * @throws ClassNotFoundException
	 *             - throws exception if class specified is not found
	 * @see java.lang.ClassLoader#loadClass(java.lang.String)
	 */
	public Class<?> loadClass(String className) throws ClassNotFoundException {
		// Goes straight to the two-argument form, which always fails, so no parent loader is asked
		// either.
		return loadClass(className, true);
	}

	/**
	 * Overrides the loadClass method which takes in two parameters. Since
	 * StringResourceLoader is designed to be one which finds a specified
	 * property file, it always fails.
	 * 
	 * @param className
	 *            - String representation of class
	 * @param booleanVal
	 *            -
	 */
	protected Class<?> loadClass(String className, boolean booleanVal) throws ClassNotFoundException {
		// ResourceBundle.getBundle tries a class-based bundle first; this exception makes it fall
		// back to the .properties lookup through getResource.
		throw new ClassNotFoundException("This loader cannot load classes, only resources.");
	}

	/**
	 * Overrides the findClass method; it always fails.
	 * 
	 * @param className
	 *            -String representation of class
	 * @see java.net.URLClassLoader#findClass(java.lang.String)
	 */
	protected Class<?> findClass(String className) throws ClassNotFoundException {
		throw new ClassNotFoundException("This loader cannot load classes, only resources.");
	}
}
