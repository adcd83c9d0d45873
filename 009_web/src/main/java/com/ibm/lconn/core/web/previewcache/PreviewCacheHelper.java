/*
 * Keeps a per-session list of preview cache entries and finds preview images on disk under a
 * configured root directory. setPreviewCache merges new entries into the list stored in the HTTP
 * session. It drops expired or replaced entries and caps the list at 200, while
 * getPreviewCacheEntry reads that same list under the same lock and returns an unexpired match.
 * generateRelativePath hashes a key into two directory levels, probes nearby timestamp folders for
 * a size.json file, and builds the path to the requested image from its recorded format. All state
 * is static, so setRootPath must be called before paths are resolved, and expiry uses the shared
 * millisecond timeout.
 */
package com.ibm.lconn.core.web.previewcache;

import com.ibm.json.java.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PreviewCacheHelper {
    /**
     * All members are static, so no instance is ever needed.
     */
    private PreviewCacheHelper(){}
    
    private static final Log LOG = LogFactory.getLog(PreviewCacheHelper.class);

    
    public static final String PREVIEW_CACHE = "PREVIEWCACHE";
    public static final String PREVIEW_CACHE_TOKEN = "pcftoken";
    public static final String THUMBNAIL_KIND_SMALL_VIEW = "smallview";
    public static final String THUMBNAIL_KIND_MEDIUM_VIEW = "mediumview";
    public static final String THUMBNAIL_KIND_LARGE_VIEW = "largeview";
    public static final String THUMBNAIL_KIND_RESULT_VIEW = "result";
    
    private static final int MAX_NUMBER = 200;
    /**
     * Entry lifetime in milliseconds, compared against System.currentTimeMillis(); the default of
     * 12000 keeps an entry for 12 seconds after its create timestamp.
     */
    private static int EXPIRATION_TIME = 12000;
    /**
     * Directory prefix joined to the relative path when generateRelativePath opens size.json; it
     * stays null until setRootPath runs.
     */
    private static String rootPath = null;
    /**
     * Only stored and returned here; nothing else in this class reads it.
     */
    private static String modIBMLocalRedirect_hrefPathPrefix = null;
    
    /**
     * The name of the query parameter used to specify which thumbnail to generate.
     */
    private static final String THUMBNAIL_KIND = "renditionKind";
    
    /**
     * The path segment under the root path
     */
    public static final String PREVIEW_PATH = "preview";
    
    /**
     * Limits the number of slots to maintain.
     */
    private static final int PRIMARY_MAX_SLOT = 1024;
    /**
     * Bounds the second directory level: the hash quotient is taken modulo this value, giving
     * names 0 to 1023.
     */
    private static final int SECONDARY_MAX_SLOT = 1024;
    
    /*
     * This is the fixed set of possible filenames for a thumbnail
     */
    private static final String LARGE_PREVIEW_FILENAME = "tl_image";
    private static final String MEDIUM_PREVIEW_FILENAME = "tm_image";
    private static final String SMALL_PREVIEW_FILENAME = "ts_image";
    private static final String RESULT_FILENAME = "size.json";
    
    
    public static void setRootPath(String rootPath){
        PreviewCacheHelper.rootPath = rootPath;
    }
    
    public static String getRootPath(){
        return PreviewCacheHelper.rootPath;
    }
    
    /**
     * Zero or negative values are ignored, leaving the previous timeout in place.
     */
    public static void setExpirationTime(int expirationTime){
        if(expirationTime > 0){
            EXPIRATION_TIME = expirationTime;
        }
    }
    
    public static void setModIBMLocalRedirectHrefPathPrefix(String hrefPathPrefix){
        modIBMLocalRedirect_hrefPathPrefix = hrefPathPrefix;
    }
    
    public static String getModIBMLocalRedirectHrefPathPrefix(){
        return modIBMLocalRedirect_hrefPathPrefix;
    }

    
    /**
     * Uses getSession(false), so nothing is cached when the request has no session yet. If the
     * session already holds a list, entries are merged into it; otherwise the given list itself
     * becomes the session attribute.
     */
    public static void setPreviewCache(HttpServletRequest request, List<CacheEntry> cacheEntryList){
        if(request == null || cacheEntryList == null)
            return;
        
        HttpSession session = request.getSession(false);
        
        if(session==null){
            return;
        }
        
        Object attribute = session.getAttribute(PREVIEW_CACHE);
        
        if(attribute!=null){
            try{
                // The attribute is cast without a type check; a ClassCastException or any other
                // failure below is caught and only logged.
                List<CacheEntry> previewCache = (List<CacheEntry>)attribute;
                
                // Locks the same list object that getPreviewCacheEntry locks, so a reader never
                // walks a list that is halfway through a merge.
                synchronized(previewCache){
                // A batch of 200 or more replaces the cache outright: with 250 new entries the
                // last 50 are cut from the caller's list and the first 200 become the whole cache.
                if(cacheEntryList.size() >= MAX_NUMBER){
                    previewCache.clear();
                    cacheEntryList.subList(MAX_NUMBER, cacheEntryList.size()).clear();
                    previewCache.addAll(cacheEntryList);
                }else{
                    for(Iterator<CacheEntry> itr = previewCache.iterator(); itr.hasNext();){
                        CacheEntry ce1 = itr.next();
                        boolean flag = false;
                        
                        for(CacheEntry ce2 : cacheEntryList){
                            if(ce1.getKey().equals(ce2.getKey())){
                                flag = true;
                                break;
                            }
                        }
                        
                        // An old entry is removed when the new batch has the same key, so the
                        // newer one replaces it, or when it has outlived EXPIRATION_TIME.
                        if(flag || ce1.getSystemCreateTimestamp().getTime() + EXPIRATION_TIME < System.currentTimeMillis()){
                            itr.remove();
                        }
                    }
                    
                    previewCache.addAll(cacheEntryList);
                    
                    if(previewCache.size() > MAX_NUMBER){
                        // New entries are appended at the end, so trimming the front drops the
                        // oldest: 180 kept plus 50 new gives 230, and the first 30 are removed.
                        previewCache.subList(0, previewCache.size() - MAX_NUMBER).clear();
                    }
                }
                
                session.setAttribute(PREVIEW_CACHE, previewCache);
                }
            }catch(Exception e){
                LOG.error("Catch exception when setPreviewCache1: " + e);
            }
        }else{
            try{
                if(cacheEntryList.size() > MAX_NUMBER){
                    cacheEntryList.subList(MAX_NUMBER, cacheEntryList.size()).clear();
                }
                
                // The caller's list is stored directly, so later merges change that same object.
                session.setAttribute(PREVIEW_CACHE, cacheEntryList);
            }catch(Exception e){
                LOG.error("Catch exception when setPreviewCache2: " + e);
            }
        }
    }
    
    /**
     * Returns null for a null request or key, no session, no cached list, no live match, or any
     * failure while reading.
     */
    public static CacheEntry getPreviewCacheEntry(HttpServletRequest request, String key){
        if(request == null || key == null)
            return null;
        
        HttpSession session = request.getSession(false);
        
        if(session==null){
            return null;
        }
        
        Object attribute = session.getAttribute(PREVIEW_CACHE);
        
        if(attribute!=null){
            try{
                List<CacheEntry> previewCache = (List<CacheEntry>)attribute;
                
                // First entry with a matching key that has not expired yet
                synchronized(previewCache){
                for(CacheEntry ce : previewCache){
                    if(ce.getKey().equals(key) && ce.getSystemCreateTimestamp().getTime() + EXPIRATION_TIME > System.currentTimeMillis()){
                        return ce;
                    }
                }
                }
            }catch(Exception e){
                LOG.error("Catch exception when getPreviewCache: " + e);
                
                return null;
            }
        }
        
        return null;
    }
    
    /**
     * Determine the kind of thumbnail being requested.  Unknown kinds
     * fall back to the medium view.
     * 
     * @param req The servlet request
     * @return The kind of thumbnail
     */
    public static String getThumbnailKind(HttpServletRequest req)
    {

        String kind = req.getParameter(THUMBNAIL_KIND);
        
        if(kind != null){
            // "result" is not accepted from the request and, like any unknown value, yields the
            // medium view.
            if(!kind.equals(THUMBNAIL_KIND_SMALL_VIEW) && !kind.equals(THUMBNAIL_KIND_MEDIUM_VIEW) && !kind.equals(THUMBNAIL_KIND_LARGE_VIEW)){
                return THUMBNAIL_KIND_MEDIUM_VIEW;
            }
            
            return kind;
        }else{
            return THUMBNAIL_KIND_MEDIUM_VIEW;
        }
    }
    
    /**
     * Returns the image path relative to rootPath, beginning with a separator, or null if MD5 is
     * unavailable or no size.json is found. The key is hashed with the platform default charset.
     */
    public static String generateRelativePath(final String imageKind, String key, Timestamp timestamp){
        String prefix[] = new String[2];
        try {
            final MessageDigest md5 = MessageDigest.getInstance("MD5");
            final byte digest[] = md5.digest(key.getBytes());
            // The signed digest is made positive and divided by 1024; if it were 5000, quotient 4
            // and remainder 904 give prefix[0] "904" and prefix[1] "4", so the path starts with
            // preview/904/4/.
            final BigInteger[] bigTemp = new BigInteger(digest).abs().divideAndRemainder(BigInteger.valueOf(PRIMARY_MAX_SLOT));
            prefix[1] = bigTemp[0].abs().remainder(BigInteger.valueOf(SECONDARY_MAX_SLOT)).toString();
            prefix[0] = bigTemp[1].toString();
        } catch (final NoSuchAlgorithmException e) {
            return null;
        }
        
        StringBuilder builder = null;
        InputStream is = null;
        boolean b = false;
        String extension = null;
        
        // The folder name is a millisecond timestamp that may differ slightly from the given one,
        // so offsets 0 to +4 are tried first and, failing those, -1 to -4; the first readable
        // size.json wins.
        for(long i = 0L; i < 5; i++){
            builder = new StringBuilder(64);
            builder.append(File.separatorChar).append(PREVIEW_PATH).append(File.separatorChar);
            builder.append(prefix[0]).append(File.separatorChar);
            builder.append(prefix[1]).append(File.separatorChar);
            builder.append(key).append(File.separatorChar);
            builder.append(timestamp.getTime() + i).append(File.separatorChar);
            try {
                is = new FileInputStream(rootPath + builder.toString() + RESULT_FILENAME);
                // The "format" value read from size.json later becomes the image file's extension.
                // Any error, such as a missing file or content that is not a JSON object, only
                // moves on to the next offset.
                extension = (String) ((JSONObject)JSONObject.parse(is)).get("format");                      
                b = true;
                break;
            } catch (Exception e) {
                LOG.debug("Catch Exception when reading size.json: " + e);
            } finally {
                IOUtils.closeQuietly(is);
            }
        }
        
        if(!b){
            for(long i = 1L; i < 5; i++){
                builder = new StringBuilder(64);
                builder.append(File.separatorChar).append(PREVIEW_PATH).append(File.separatorChar);
                builder.append(prefix[0]).append(File.separatorChar);
                builder.append(prefix[1]).append(File.separatorChar);
                builder.append(key).append(File.separatorChar);
                builder.append(timestamp.getTime() - i).append(File.separatorChar);
                try {
                    is = new FileInputStream(rootPath + builder.toString() + RESULT_FILENAME);
                    extension =  (String) ((JSONObject)JSONObject.parse(is)).get("format");             
                    b = true;
                    break;
                } catch (Exception e) {
                    LOG.debug("Catch Exception when reading size.json: " + e);
                } finally {
                    IOUtils.closeQuietly(is);
                }
            }
        }
        
        if(!b){
            LOG.debug("No thumbnail found");
            return null;
        }
        
        // builder still holds the folder of the attempt that succeeded, since the loop was left by
        // break before it was rebuilt. For the medium view the result ends in tm_image followed by
        // the format string as read; only "result" gets size.json with nothing appended.
        builder.append(getFileName(imageKind));
        if(!imageKind.equals("result")){
            builder.append(extension);
        }
        return builder.toString();
    }
    
    /**
     * Maps a thumbnail kind to its fixed file name, returning null for any other kind.
     */
    private static String getFileName(final String imageKind){
        String imageFilename = null;
        if (imageKind.equals(THUMBNAIL_KIND_SMALL_VIEW))
            imageFilename = SMALL_PREVIEW_FILENAME;
        if (imageKind.equals(THUMBNAIL_KIND_MEDIUM_VIEW))
            imageFilename = MEDIUM_PREVIEW_FILENAME;
        if (imageKind.equals(THUMBNAIL_KIND_LARGE_VIEW))
            imageFilename = LARGE_PREVIEW_FILENAME;
        if (imageKind.equals(THUMBNAIL_KIND_RESULT_VIEW))
            imageFilename = RESULT_FILENAME;
        
        return imageFilename;
    }
    
    
    /**
     * Copies in to out in 4096-byte chunks until read returns 0 or -1, then closes both streams
     * whatever happens, ignoring close errors; callers must not use either stream afterwards. Null
     * streams raise IOException before anything is read.
     */
    public static void readBytes(InputStream in, OutputStream out) throws IOException {
        if (in == null || out == null) {
            throw new IOException("Invalid streams");
        }
        try {
            byte buf[] = new byte[4096];
            int b;
            int count = 0;
            while ((b = in.read(buf)) > 0) {
                out.write(buf, 0, b);
            }
        }
        finally {
            try {out.close();} catch (Throwable th) {/* ignored */};
            try { in.close();} catch (Throwable th) {/* ignored */};
        }
    }
    
    
}
