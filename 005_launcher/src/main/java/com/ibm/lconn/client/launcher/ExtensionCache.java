package com.ibm.lconn.client.launcher;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.core.runtime.IPath;

/**
 * The cache for launcher extensions. During bootup the extensions are
 * read from the cache file, so the account service doesn't have to be
 * called to know the list of accounts.
 *
 */
public class ExtensionCache 
{
	static final String CACHED_BOOKMARKS_EXTENSION_FILE = "bookmarks_extension.xml";
	
	/**
	 * Returns a File descriptor for the bookmark cache.
	 * 
	 * @return
	 */
    static File getCacheFile()
	{
		long bundleID = Activator.getDefault().getBundle().getBundleId();
		File cacheFile = null;
		// The file name is prefixed with the bundle id. For example, bundle 42 gives
		// "42bookmarks_extension.xml" under the plug-in state location.
		IPath cachePath = Activator.getDefault().getStateLocation().append("" + bundleID + CACHED_BOOKMARKS_EXTENSION_FILE);
		
		if (cachePath != null)
			cacheFile = cachePath.toFile();
		
		return cacheFile;
	}
    
    /**
     * Returns whether the cache file exists or not.
     * 
     * @return
     */
   static boolean cacheFileExists()
	{
		boolean exists = false;
		File cacheFile = getCacheFile();
		
		if (cacheFile != null && cacheFile.exists())
			exists = true;
		
		return exists;
	}
  
   /**
    * Reads the contents of the bookmark cache and returns as String.
    * 
    * @return
    * @throws IOException
    */
   static String readCacheFile() throws IOException
	{
		String fileContents = null;
		File cacheFile = getCacheFile();
		
		if (cacheFile != null && cacheFile.exists())
		{
			BufferedReader reader = new BufferedReader(new FileReader(cacheFile), 8192);
			StringBuffer buff = new StringBuffer(300);
			
			// readLine strips line terminators, so multi-line contents come back joined into a
			// single line.
			try
			{
				while (reader.ready())
					buff.append(reader.readLine());
			
			fileContents = buff.toString();	
			}
			finally
			{
				reader.close();
			}
		}
		
		// Returns null when no cache file exists.
		return fileContents;
	}
   
   /**
    * Saves the String contents as a bookmark cache file.
    * 
    * @param contents
    * @return
    * @throws IOException
    */
   static String saveCacheFile(String contents) throws IOException
	{
		String errorMsg = null;
		File cacheFile = getCacheFile();
		
		// The old file is deleted and an empty one is created before the contents are written.
		if (cacheFile.exists())
			cacheFile.delete();
		
		cacheFile.createNewFile();
		if (cacheFile != null && cacheFile.exists())
		{
			BufferedWriter writer = new BufferedWriter(new FileWriter(cacheFile), 8192);
			try
			{
				writer.write(contents);
			}
			finally
			{
				writer.close();
			}
		}
		
		// Always returns null.
		return errorMsg;
	}
   
   /**
    * Removes the bookmark cache.
    * @throws IOException 
    */
   static void removeCacheFile() throws IOException
	{
		File cacheFile = getCacheFile();
		
		if (cacheFile.exists())
		{
			cacheFile.delete(); 
		}
	}
}
