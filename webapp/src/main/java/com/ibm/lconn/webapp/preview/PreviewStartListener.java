package com.ibm.lconn.webapp.preview;

import com.ibm.lconn.core.web.previewcache.PreviewCacheHelper;

import java.io.File;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * The deployer's start of the preview cache (a piece of this web app): its root is the app's data
 * folder (system property lconn.data.dir, else lconn-data in the temp folder), whose preview/
 * folder holds the previews. Runs before the preview cache filter reads the root.
 */
public class PreviewStartListener implements ServletContextListener {

	public void contextInitialized(ServletContextEvent sce) {
		PreviewCacheHelper.setRootPath(System.getProperty("lconn.data.dir", new File(System.getProperty("java.io.tmpdir"), "lconn-data").getPath()));
	}

	public void contextDestroyed(ServletContextEvent sce) {
	}
}
