package com.ibm.lconn.core.web.previewcache;

import com.ibm.lconn.core.web.cache.DebugResourceServlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Check whether the request handled by this filter needs special preview cache handling
 * If not just pass it to the following filter or servlet. If the request need preview cache support,
 * then will serve the correspond image file; if the process throws
 * an exception, the request is passed on to the following filter or servlet.
 */
public class PreviewCacheFilter implements Filter {

    private static final Log LOG = LogFactory.getLog(PreviewCacheFilter.class);

    /* ROOT_PATH is null means not enable PreviewCacheFilter */
    private static String ROOT_PATH = null;
    /**
     * When this prefix is set, the file is not streamed. The prefix plus the relative path goes
     * out in the X-IBM-Local-Redirect header instead.
     */
    private static String ModIBMLocalRedirect_HrefPathPrefix = null;
    private static final String IF_MODIFIED_SINCE = "If-Modified-Since";
    private static final String X_CONTENT_TYPE_OPTIONS = "X-Content-Type-Options";
    private static final String OPTION_NOSNIFF = "nosniff";
    private static final String LAST_MODIFIED = "Last-Modified";
    private static final String CACHE_CONTROL = "Cache-Control";
    private static final String CACHE_CONTROL_PRIVATE = "private,max-age=0";

    @Override
    public void init(FilterConfig arg) throws ServletException {
        String expiration = arg.getInitParameter("expiration");
        // A missing or non-numeric expiration throws NumberFormatException here, and the helper
        // keeps its current expiration.
        try {
            PreviewCacheHelper.setExpirationTime(Integer.parseInt(expiration));
        } catch (NumberFormatException e) {

        }
        // A null or empty root path turns the filter into a plain pass-through.
        ROOT_PATH = PreviewCacheHelper.getRootPath();
        ModIBMLocalRedirect_HrefPathPrefix = PreviewCacheHelper.getModIBMLocalRedirectHrefPathPrefix();
        if (LOG.isInfoEnabled()) {
            LOG.info("PreviewCacheFilter init success, ROOT_PATH = " + ROOT_PATH
                     + " ,ModIBMLocalRedirect_HrefPathPrefix = " + ModIBMLocalRedirect_HrefPathPrefix);
        }
    }

    @Override
    public void doFilter(ServletRequest srequesst, ServletResponse sresponse, FilterChain chain) throws IOException,
        ServletException {
        HttpServletRequest request = (HttpServletRequest)srequesst;
        HttpServletResponse response = (HttpServletResponse)sresponse;

        // cache not enable
        if (ROOT_PATH == null || ROOT_PATH.isEmpty()) {
            chain.doFilter(srequesst, sresponse);
            return;
        }

        CacheEntry entry = null;
        // Only requests carrying a pcftoken are looked up in the cache.
        String pcftoken = request.getParameter("pcftoken");
        // no token, just pass the request to later chain
        if (pcftoken == null || pcftoken.isEmpty()) {
            chain.doFilter(srequesst, sresponse);
            return;
        }

        // does not need cache check
        HttpSession session = request.getSession(false);
        // getSession(false) never creates a session. Requests without an existing session skip the
        // cache.
        if (session == null) {
            chain.doFilter(srequesst, sresponse);
            return;
        }

        try {
            entry = PreviewCacheHelper.getPreviewCacheEntry(request, pcftoken);
            // If entry does not exist, the request is passed on below
            if (entry != null) {
                // check if file has been updated
                if (request.getDateHeader(IF_MODIFIED_SINCE) + 1000L >= entry
                    .getLastUpdate().getTime()) {
                    // This 304 covers a client date, plus one second, that is at or after the last
                    // update. The second absorbs the milliseconds that whole-second HTTP dates
                    // drop: an update at 10:00:00.750 against a header of 10:00:00 still counts as
                    // unmodified. A missing header reads as -1, so it never gives a 304.
                    response.setStatus(304);
                    return;
                }

                // Execute normally
                response.setStatus(200);

                // if serve file, set some http header as servlet container does
                response.setHeader(X_CONTENT_TYPE_OPTIONS, OPTION_NOSNIFF);
                // Sent from the same timestamp the If-Modified-Since check compares against, so a
                // client that echoes it back gets a 304.
                response.setDateHeader(LAST_MODIFIED, entry.getLastUpdate().getTime());
                // max-age=0 makes clients revalidate every time, and the revalidation is answered
                // by the 304 branch above.
                response.setHeader(CACHE_CONTROL, CACHE_CONTROL_PRIVATE);

                // if use ModIBMLocalRedirect_HrefPathPrefix just set the header
                if (ModIBMLocalRedirect_HrefPathPrefix != null) {
                    String relativePath = getFileRelativePath(request, entry);
                    response.setContentType(getMimeType(relativePath));
                    // No body is written here. The status and headers alone make up the response.
                    response.setHeader("X-IBM-Local-Redirect", ModIBMLocalRedirect_HrefPathPrefix
                                                                   + relativePath);
                    return;
                }

                FileInputStream fis = null;
                try {
                    String relativePath = getFileRelativePath(request, entry);
                    response.setContentType(getMimeType(relativePath));

                    File file = new File(ROOT_PATH + relativePath);
                    fis = new FileInputStream(file);
                    response.setContentLength((int)file.length());
                    // After a successful copy the request ends here. Any failure while opening or
                    // copying falls through to the chain below.
                    PreviewCacheHelper.readBytes(fis, response.getOutputStream());
                    return;
                } catch (Exception e) {
                    // if exception throw, the request is passed on below
                    LOG.debug("Catch Exception when reading file: " + e);
                    LOG.debug("When exception cache Entry is :" + entry);
                } finally {
                    IOUtils.closeQuietly(fis);
                }
            }
        } catch (Exception e) {
            LOG.debug("Catch exception when doing filter: " + e);
            if (entry != null) {
                LOG.debug("When exception cache Entry is :" + entry);
            }
        }
        // Reached when no entry exists or serving the file failed; the rest of the chain then
        // handles the request.
        chain.doFilter(srequesst, sresponse);
    }

    @Override
    public void destroy() {

    }

    /**
     * Returns the stored thumbnail path for the requested view, or generates one.
     */
    private String getFileRelativePath(HttpServletRequest request, CacheEntry entry) {
        String filePath;
        String inputViewType = PreviewCacheHelper.getThumbnailKind(request);
        // if can find out, then directly use it without generate it again
        if (inputViewType.equals("smallview") && entry.getSmallThumbnailPath() != null) {
            return entry.getSmallThumbnailPath();
        } else if (inputViewType.equals("mediumview") && entry.getMediumThumbnailPath() != null) {
            return entry.getMediumThumbnailPath();
        } else if (inputViewType.equals("largeview") && entry.getLargeThumbnailPath() != null) {
            return entry.getLargeThumbnailPath();
        } else {
            filePath = PreviewCacheHelper.generateRelativePath(inputViewType, entry.getKey(), entry.getLastUpdate());
        }
        return filePath;
    }

    private String getMimeType(String filePath) {
        // A null path, or an extension the MIME table does not know, is served as jpg.
        if (filePath == null)
            return DebugResourceServlet.MIME.valueOf("jpg").getMimeType();
        DebugResourceServlet.MIME mime = DebugResourceServlet.MIME.forFile(filePath);
        if (mime == null) {
            return DebugResourceServlet.MIME.valueOf("jpg").getMimeType();
        } else {
            return mime.getMimeType();
        }
    }
}
