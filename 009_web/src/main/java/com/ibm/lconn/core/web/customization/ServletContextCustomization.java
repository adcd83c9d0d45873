/*
 * Resolves web resources and resource bundles against a list of customization directories layered
 * over an unpacked WAR. For files in debug mode, findFile searches the customization directories
 * in order, copies the first match into the WAR's "_custom" folder and returns it. Otherwise
 * findFile answers from a cache that identifyContents fills, and falls back to the servlet
 * context's real path. copyCustomizationContents rebuilds "_custom" so that earlier directories
 * win, while getBundle loads a base bundle and, when a strings directory exists, layers a
 * customization bundle over it with BundleParenter.
 */
package com.ibm.lconn.core.web.customization;

import com.ibm.lconn.core.customization.BundleParenter;
import com.ibm.lconn.core.customization.Customization;
import com.ibm.lconn.core.customization.StringResourceLoader;
import com.ibm.lconn.core.util.ResourceBundleHelper;
import com.ibm.lconn.core.web.util.lang.LangUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;

import org.apache.commons.io.FileUtils;

public class ServletContextCustomization implements Customization {

  private static final Logger log = Logger.getLogger(ServletContextCustomization.class.getName());
  /**
   * Localized messages for the SEVERE and FINE log entries written by copyCustomizationContents.
   */
  private static ResourceBundleHelper _rbh = new ResourceBundleHelper("com.ibm.lconn.core.web.resources.messages", ServletContextCustomization.class.getClassLoader());
  /**
   * Name of the folder under the WAR directory that receives copies of customization files, both
   * in debug-mode lookups and in copyCustomizationContents.
   */
  static final String CUSTOMIZATION_TEMP_DIR = "_custom";

  private static final String INDENT = "  ";

  /**
   * Customization roots in priority order, where index 0 is the highest priority; neither file
   * lookup nor copying consults the WAR itself through this array.
   */
  private final File[] onlyCustomDirectories;
  private final File[] allDirectories;

  private final File warDirectory;
  private final ClassLoader stringClassLoader;
  private final File customJavascriptDirectory;
  private final File customThemeDirectory;
  private final File customWarDirectory;
  /**
   * Canonical form of customWarDirectory, always ending in a separator, used as the prefix for the
   * containment check in findFile.
   */
  private final String customWarDirectoryPath;
  private final boolean debugMode;

  /**
   * Maps a '/'-prefixed, forward-slash relative path to the customization file that wins for it.
   * It is replaced wholesale by identifyContents and emptied by copyCustomizationContents.
   */
  private final Map<String, File> customFileCache =
      new ConcurrentHashMap<String, File>();

  public ServletContextCustomization(final File[] onlyCustomDirectories,
      final File warDir, final File stringsDir,
      final File customJavascriptDirectory, final File customThemeDirectory,
      final boolean debugMode) {
    this.debugMode = debugMode;
    this.warDirectory = warDir;
    this.customWarDirectory = new File(warDir, CUSTOMIZATION_TEMP_DIR);
    try {
      // The trailing separator keeps a sibling such as "/srv/app/_customX" from passing the prefix
      // test against "/srv/app/_custom". Canonicalization failure makes the object unusable, so it
      // aborts construction.
      String path = this.customWarDirectory.getCanonicalPath();
      if (!path.endsWith(File.separator)) {
        path += File.separatorChar;
      }
      this.customWarDirectoryPath = path;
    } catch (final IOException e) {
      throw new IllegalStateException(e);
    }

    this.onlyCustomDirectories = onlyCustomDirectories;
    final int customDirLen = onlyCustomDirectories.length;
    // allDirectories holds every customization root followed by the WAR directory as the final,
    // lowest-priority entry.
    this.allDirectories = new File[customDirLen + 1];
    System.arraycopy(onlyCustomDirectories, 0, this.allDirectories, 0,
        customDirLen);
    this.allDirectories[customDirLen] = this.warDirectory;

    this.customJavascriptDirectory = customJavascriptDirectory;
    this.customThemeDirectory = customThemeDirectory;

    // The loader stays null when no strings directory is given or the directory is missing;
    // getBundle then skips overrides and getBundleUrl returns null.
    ClassLoader loader = null;
    if (stringsDir != null) {
      try {
        loader = new StringResourceLoader(stringsDir, null);
      } catch (final FileNotFoundException e) {
        // The strings directory doesn't exist, so do nothing
      }
    }

    this.stringClassLoader = loader;
  }

  /**
   * In non-debug mode this is true only for paths that identifyContents has cached. With a null
   * context, findFile never falls back to the WAR.
   */
  public boolean hasCustomFile(final String path) {
    return findFile(path, null) != null;
  }

  public File getCustomFile(final String path) {
    return findFile(path, null);
  }

  public File getFile(final String path, final ServletContext servletContext) {
    return findFile(path, servletContext);
  }

  /**
   * Returns a customization file when one applies. Otherwise it returns the WAR file at
   * servletContext.getRealPath, or null when the context is null.
   */
  protected File findFile(final String relativePath, final ServletContext servletContext) {
    File file = null;
    if (this.debugMode) {
      //if in debug mode, copy the actual custom file into the customization directory of the WAR.
      File customizationFile = new File(this.customWarDirectory, relativePath);
      
      //before copying, make sure the file is a child of the custom war dir
      String canonicalFilePath;
      try {
        canonicalFilePath = customizationFile.getCanonicalPath();
        // Example: with the war at "/srv/app", "../WEB-INF/web.xml" canonicalizes to
        // "/srv/app/WEB-INF/web.xml". That lacks the "/srv/app/_custom/" prefix, so no copy is
        // made outside the folder and null is returned.
        if ((!canonicalFilePath.startsWith(customWarDirectoryPath))) {
          throw new IOException("Destination path " +canonicalFilePath+" is outside of customization directory "+customWarDirectoryPath);
        }
      } catch (IOException e) {        
          e.printStackTrace();        
        if (log.isLoggable(Level.FINE)) {
                  log.logp(Level.FINE,
                      ServletContextCustomization.class.getName(), "getFile",
                      "Path {0} ({1}) must be a child of the customization directory",
                      new Object[] {relativePath, customizationFile});
            log.exiting(ServletContextCustomization.class.getName(), "getFile", null);
        }

        //that path isn't supported, treat it as if the file isn't there
        return null;
      }
      
      // Each customization root is checked in array order, and the loop stops at the first one
      // that holds the path, so earlier roots shadow later ones.
      for (File custDir : this.onlyCustomDirectories) {
        File hit = new File(custDir, relativePath);
        if (hit.exists()) {
          // The copy's parent folders are created first because copyFile writes into the nested
          // path under "_custom".
          customizationFile.getParentFile().mkdirs();
          try {

            FileUtils.copyFile(hit, customizationFile, true);
            // The returned file is the source in the customization root, not the copy; it is
            // assigned only after a successful copy, so a failed copy leaves file null and falls
            // through to the WAR path.
            file = hit;
            if (log.isLoggable(Level.FINE)) {
              log.logp(Level.FINE, ServletContextCustomization.class.getName(),
                  "getFile", "Found relative path {0} at {1} in debug mode",
                  new Object[] { relativePath, file } );
            }
            
          } catch (IOException e) {
            // could not copy the file, return the original war file
            e.printStackTrace();
            if (log.isLoggable(Level.FINE)) {
              log.logp(Level.FINE, ServletContextCustomization.class.getName(),
                  "getFile", "Unable to copy relative path {0} at {1} to the WAR in debug mode",
                  new Object[] { relativePath, file } );
            }            
          }
          break;
        }
      }      
      //still didn't find it
      if (null == file && servletContext != null) {
        //now just return the original WAR location
        file = new File(servletContext.getRealPath(relativePath));
      }
    } else {// not in debug mode
      // Reads lock the same monitor that identifyContents holds while it clears and refills the
      // map, so a lookup never sees the map half rebuilt.
      synchronized (this.customFileCache) {
        file = this.customFileCache.get(relativePath);
      }
      if (file != null) {
        if (log.isLoggable(Level.FINE)) {
          log.logp(Level.FINE, ServletContextCustomization.class.getName(),
            "getFile", "Found relative path {0} at {1} from cache",
            new Object[] { relativePath, file } );
        }
      }
      // A cache miss is not checked against the customization roots again; it goes straight to the
      // WAR location.
      if (servletContext != null && file == null) {
        file = new File(servletContext.getRealPath(relativePath));
        if (log.isLoggable(Level.FINE)) {
          log.logp(Level.FINE, ServletContextCustomization.class.getName(),
            "getFile", "Create file object for path {0} at {1}",
            new Object[] { relativePath, file } );
        }
      }
    }
    if (file == null && log.isLoggable(Level.FINE)) {
      log.logp(Level.FINE, ServletContextCustomization.class.getName(),
          "getFile", "No file was found for {0}", new Object[] { relativePath });
    }
    return file;

  }

  /**
   * Only the "_custom" copy and the WAR are listed, in that order; the original customization
   * roots are not.
   */
  public File[] getDirectories() {
    return new File[] { this.customWarDirectory, this.warDirectory };
  }

  public File getJavascriptDirectory() {
    return this.customJavascriptDirectory;
  }

  public File getThemeDirectory() {
    return this.customThemeDirectory;
  }

  public ResourceBundle getBundle(final String resourceName, final Locale locale) {
    return getBundle(resourceName, locale, Thread.currentThread().getContextClassLoader());
  }
  
  /**
   * A Locale built from an empty language string stands for the root locale, and it marks the root
   * bundle that is expected when the customization lookup falls back.
   */
  private static Locale EMPTY_LOCALE = new Locale(""); 
  
  /**
   * Implementation of ResourceBundle.getBundle(String, Locale, ClassLoader) with the added support for customization strings.
   * {@inheritDoc}
   */
  public ResourceBundle getBundle(String baseName, Locale locale, ClassLoader loader) {
    Object result = null;
    MissingResourceException baseException = null;
    
    try {
        result = ResourceBundle.getBundle(baseName, locale, loader);
        
        //Check if we were supposed to get back default bundle,
        //but got some other than it because it's missing.
        //We're looking for difference between real location and what ResourceBundle.getBundle returns.
        //Given missing default locale, it will return whatever it can find.

        Locale actualLocale = ((ResourceBundle) result).getLocale();
        // An English result is accepted as the default bundle, whatever locale was requested.
        boolean baseDefaultLocale = (actualLocale != null && Locale.ENGLISH.equals(actualLocale)); 
        
        //See if it's equivalent or more specific to defaultLocale
        //if not, try and get it
        if (!baseDefaultLocale && !LangUtil.isLocaleEquivalentOrMoreSpecific(actualLocale, locale)) {
          //not really default, retrieve default
          result = ResourceBundle.getBundle(baseName, Locale.ENGLISH, loader);
        }
        
        
    } catch (MissingResourceException ex) {
        // The failure is held rather than thrown so that a customization bundle can still satisfy
        // the request alone.
        baseException = ex; //Store the base bundle exception
        
        if (log.isLoggable(Level.FINEST)) {
          log.logp(Level.FINEST, ServletContextCustomization.class.getName(), "getBundle",
              "No base bundle found for bundle ''{0}'' in locale ''{1}''", new Object[] {baseName, locale} );
        }
    }
    
    if (stringClassLoader != null) {
      try {
        ResourceBundle custResult;
        // A null locale goes straight to the root customization bundle, without the specificity
        // check.
        if (locale == null) {
          //per spec, passing null locale is equivalent to passing default locale ("")
          //unfortunately, ResourceBundle.getBundle doesn't handle that.
          custResult = ResourceBundle.getBundle(baseName, EMPTY_LOCALE, stringClassLoader);
        } else {
          //try getBundle with real locale
          custResult = ResourceBundle.getBundle(baseName, locale, stringClassLoader);
          
          //see if it's equal or more specific to passed in locale
          Locale custLocale = custResult.getLocale();
          
          //See if it's equivalent or more specific to defaultLocale
          if (!LangUtil.isLocaleEquivalentOrMoreSpecific(custLocale, locale)) {
            //If we failed getting real locale and didn't come back with default
            custResult = ResourceBundle.getBundle(baseName, EMPTY_LOCALE, stringClassLoader);
            //Apparently the default bundle was missing, let's fail
            custLocale = custResult.getLocale();
            if (!EMPTY_LOCALE.equals(custLocale)) {
              throw new MissingResourceException("No default bundle present", baseName, null);
            }
          }
        }
        
        // When both bundles exist, the customization bundle is wrapped together with the base
        // bundle through BundleParenter; when only the customization exists, it is returned alone.
        if (result != null) {
            result = new BundleParenter(custResult, (ResourceBundle)result);
        } else {
            result = custResult;
        }  
            
      } catch( MissingResourceException e ) {
        if (log.isLoggable(Level.FINEST)) {
          log.logp(Level.FINEST, ServletContextCustomization.class.getName(), "getBundle",
              "No override bundle found for bundle ''{0}'' in locale ''{1}''", new Object[] {baseName, locale} );
        }
        
        // Only when both lookups fail does the original base exception propagate. Without a
        // strings loader a missing base bundle yields null instead.
        if (baseException != null) {
            //no customization file we rethrow base exception;
            throw baseException;
        }
      }
    } 

    return (ResourceBundle)result;    
  }
  
  public URL getBundleUrl(String resourceName) {
    // ClassLoader resource names carry no leading slash, so "/x/y.properties" is looked up as
    // "x/y.properties".
    if ( resourceName.startsWith( "/" ) )
      resourceName = resourceName.substring( 1 );
    return stringClassLoader != null ? stringClassLoader.getResource( resourceName ) : null;
  }
  
  public void copyCustomizationContents() {
    // The cache is cleared first so that findFile answers from the WAR until identifyContents runs
    // again.
    this.customFileCache.clear();
    final File[] customizationDirectories = this.onlyCustomDirectories;
    final File warCustomDir = this.customWarDirectory;
    try {
        FileUtils.deleteDirectory(warCustomDir);
    } catch (IOException e) {
       log.log(Level.SEVERE, _rbh.getString("error.cannot.delete.custom", warCustomDir.getAbsolutePath()));
       e.printStackTrace();
       return;
    }
    
    // The folder is checked again after deletion, since any copy into a folder that still exists
    // would mix old and new contents.
    if (warCustomDir.exists()) {
        log.log(Level.SEVERE, _rbh.getString("error.cannot.delete.custom", warCustomDir.getAbsolutePath()));
        return;
    }
    
    //Go over all customization directories and copy content.
    for (int i = customizationDirectories.length - 1; i >= 0; --i) {
      File custDir = customizationDirectories[i];
      if (!custDir.isDirectory()) {
          if (log.isLoggable(Level.FINE)) {
              log.log(Level.FINE, _rbh.getString("warn.no.customization.dir", new Object[] {custDir}));
          }
          continue;
      }
      
      if (log.isLoggable(Level.FINE)) {
          log.log(Level.FINE, _rbh.getString("info.copy.customdirectory", new Object[] {custDir, warCustomDir}));
      }
      try {        
          //Copy customization directory to the war. 
          FileUtils.copyDirectory(custDir, warCustomDir);
      } catch (IOException e) {
        log.log(Level.SEVERE, _rbh.getString("error.cannot.copy.custom", new Object[] {custDir, warCustomDir}));
        e.printStackTrace();
        // A failed copy stops the whole rebuild, leaving "_custom" with only the roots copied so
        // far.
        return;
      }
    }
    if (log.isLoggable(Level.FINE)) {
        log.log(Level.FINE, _rbh.getString("info.customization.complete"));
    }
  } 
  
  /**
   * Logs a legend, then walks each existing root in priority order. A single map shared across all
   * roots lets a path already claimed by an earlier root be marked 'I' in later ones.
   */
  public void identifyContents( final Level level ) {
    Map<String, File> arg = new HashMap<String, File>();
    final File[] customizationDirectories = this.onlyCustomDirectories;
    
    log.log(level, "Printing customization directory contents.  Legend:"); //$NLS-Legend-1$
    log.log(level, "  '+' : file is a new file that does not exist in the WAR"); //$NLS-Legend-1$
    log.log(level, "  '=' : file has the same timestamp and size as the file in the WAR"); //$NLS-Legend-1$
    log.log(level, "  '>' : file is newer than the file in the WAR"); //$NLS-Legend-1$
    log.log(level, "  '<' : file is older than the file in the WAR"); //$NLS-Legend-1$
    log.log(level, "  'I' : file will not be used because an earlier customization already exists"); //$NLS-Legend-1$
    
    // Missing roots and roots that are plain files are logged and skipped; they add nothing to the
    // cache.
    for (final File dir : customizationDirectories) {
      final String customizationDirName = dir.getAbsolutePath();
      if (!dir.exists()) {
        log.log(level, "Customization directory ''{0}'' does not exist", customizationDirName); //$NLS-1$
        continue;
      } else if (!dir.isDirectory()) {
        log.log(level, "Customization path ''{0}'' is not a directory", customizationDirName); //$NLS-1$
        continue;
      }
      
      log.log(level, "Customization directory ''{0}''", //$NLS-1$
          new Object[] { customizationDirName, Boolean.valueOf(dir.isDirectory())} );
      identifyContents(level, arg, customizationDirName, dir);
    }
    
    // replace the existing map with the arg map
    synchronized (this.customFileCache) {
      // Keys are rewritten from the platform separator into the '/'-prefixed form findFile
      // receives. For example, "js\app.js" on Windows becomes "/js/app.js", and directories are
      // cached as well as files.
      this.customFileCache.clear();
      
      for (Map.Entry<String, File> s : arg.entrySet()) {
        String key = s.getKey();
        key = key.replace('\\', '/');
        key = '/' + key;
        this.customFileCache.put(key, s.getValue());
      }
    }
    
  }
  
  /**
   * Orders directories before files, then by name, so each folder's subtrees are logged ahead of
   * its plain files.
   */
  static class FileComparator implements Comparator<File> {
    public int compare( File file1, File file2 ) {
        final boolean dir1 = file1.isDirectory();
        final boolean dir2 = file2.isDirectory();
        if (dir1 && !dir2) {
            return -1;
        } else if (!dir1 && dir2) {
            return 1;
        } else {
            return file1.getName().compareTo(file2.getName());
        }
    }
  }
  
  /**
   * Logs one line per file under dir and recurses into subdirectories, recording each new relative
   * path with its file in duplicates. Paths are taken relative to customizationDirName, the
   * absolute path of the root being walked.
   */
  protected void identifyContents(final Level level, 
                                        final Map<String, File> duplicates,
                                        final String customizationDirName, 
                                        final File dir) {

    final File[] entries = dir.listFiles();
    
    Arrays.sort( entries, new FileComparator() );
    
    for (final File f : entries) {
      final String path = f.getAbsolutePath();
      
      // determine the relative path (relative to the customization directory)
      String relativePath = path.substring(customizationDirName.length());
      // Stripping the separator makes the path relative, so that new File(warDirectory,
      // relativePath) points inside the WAR.
      if (relativePath.startsWith(File.separator)) {
        // remove the leading slash
        relativePath = relativePath.substring(1);
      }
      
      boolean recurse = false;
      boolean printed = false;
      File warFile = new File(this.warDirectory, relativePath);
      // A space remains as the code when a file and the WAR entry share a timestamp but differ in
      // size, or when one is a file and the other a directory.
      char code = ' ';
      if (duplicates.containsKey(relativePath)) {
        code = 'I';
        // Directories already claimed are still walked, so their children are checked one by one;
        // a child may be new to this root.
        if (f.isDirectory()) {
          printed = recurse = true;
        }
      } else {
        // The first root to reach a path claims it here, and that file is what the cache returns
        // later.
        duplicates.put(relativePath, f);
        final boolean warFileNotExist = !warFile.exists(); 
        if (warFileNotExist) {
          code = '+';
        }
        // Directories are never given a code line of their own; only their contents are logged
        // through recursion.
        if (f.isDirectory()) {
          printed = recurse = true;
          if (!warFileNotExist) {
            final boolean warFileNotDir = !warFile.isDirectory();
            if (warFileNotDir) {
              // This customization directory will be overriding a war file
              log.log(level, "  The directory ''{0}'' is overriding a file in the WAR", f.getAbsolutePath()); //$NLS-Legend-1$
            }
          }
        } else if (!warFileNotExist && f.isFile()) {
          if (!warFile.isFile()) {
            // This customization file will overwrite a war directory
            log.log(level, "  The file ''{0}'' is overriding a directory in the WAR", f.getAbsolutePath()); //$NLS-Legend-1$
          } else { // the WAR file exists and this is a file
            // Timestamps are compared before sizes. '=' needs both an equal modification time and
            // an equal length.
            if (f.lastModified() < warFile.lastModified()) {
              code = '<';
            } else if (f.lastModified() > warFile.lastModified()) {
              code = '>';
            } else if (f.length() == warFile.length()) {
              // The 'last modified' times are the same and the file sizes are the same
              code = '=';
            }
          }
        }
          
      } // end else (file did not already exist) 
      // Every non-directory entry gets exactly one line, including entries ignored because an
      // earlier root claimed them.
      if (!printed) {
          log.log(level, "  {0} {1}",  new Object[] { Character.valueOf(code), relativePath });
      }
      
      if (recurse) {
        identifyContents(level, duplicates, customizationDirName, f);
      }
      
    } // end for loop over directory entries
  } // end identifyContents
  
}
