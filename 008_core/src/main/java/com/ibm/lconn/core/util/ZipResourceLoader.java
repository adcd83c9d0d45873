/*
 * Serves resources from one zip file or a set of URLs while refusing all class loading. The File
 * constructor checks that the file exists and turns it into a single URL, and every class-loading
 * entry point throws ClassNotFoundException.
 */
package com.ibm.lconn.core.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public class ZipResourceLoader extends URLClassLoader {
    public ZipResourceLoader( URL [] zips) {
    	super(zips);
    }
    
    public ZipResourceLoader( File pathToZip ) throws FileNotFoundException {
    	this(getURLArray( pathToZip ));
    }

	/**
	 * A missing path and a path that cannot become a URL both surface as FileNotFoundException.
	 */
	private static URL [] getURLArray(File pathToZip ) throws FileNotFoundException {
    	if (!pathToZip.exists()) {
    		throw new FileNotFoundException( pathToZip + " does not exist." );
    	}
    	try {
			return new URL [] {pathToZip.toURI().toURL()};
		} catch (MalformedURLException e) {
			throw new FileNotFoundException("Bad filename caused URL exception: " + e.getMessage());
		}
    }
    
	@Override
	public Class<?> loadClass( String name ) throws ClassNotFoundException {
		return loadClass( name, true );
	}
	
	// Ensure that Class definitions will not be loaded from this ClassLoader
	@Override
	protected Class<?> loadClass( String name, boolean resolve ) throws ClassNotFoundException {
		// Overriding this overload also bypasses parent delegation, so no class, not even a system
		// class, loads through this loader.
		throw new ClassNotFoundException("This loader cannot load classes, only resources.");
	}
	
	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		throw new ClassNotFoundException("This loader cannot load classes, only resources.");
	}
}
