/*
 * On web-context start, reads the epoch count and epoch length from context init parameters,
 * raises each to its minimum and resolves a temp directory. It then builds a web temp file manager
 * over that directory, starts its cleanup daemon and registers it with LCTempFileManagerFactory
 * under "default". On context shutdown it asks the factory's instance to stop its cleanup daemon.
 */
package com.ibm.lconn.core.web.tempfile;

import com.ibm.lconn.core.file.LCTempFileManagerFactory;
import com.ibm.lconn.core.util.EnvironmentType;
import com.ibm.lconn.core.web.util.LCEarConfigHelper;
import com.ibm.ventura.internal.service.admin.was.WASAdminService;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.lang.math.NumberUtils;

/**
 * Servlet listener used for initializing the default temp file manager. Must be
 * included in the web.xml listeners node to initialize temp file directories.
 *
 * Context init parameters controlling task parameters:
 *
 * - com.ibm.lconn.tempfile.epoch.count (epoch count for retention, default 2, minimum 1)
 * - com.ibm.lconn.tempfile.epoch.length (epoch length in seconds, default 1800, minimum 60)
 * - com.ibm.lconn.tempfile.override.base.path (base directory for temp files)
 */
public class LCTempFileTask implements ServletContextListener {

    private static final Logger logger = Logger.getLogger(LCTempFileTask.class.getName());

    public static final String PARAM_EPOCH_LENGTH = "com.ibm.lconn.tempfile.epoch.length";
    public static final String PARAM_EPOCH_COUNT = "com.ibm.lconn.tempfile.epoch.count";
    public static final String PARAM_OVERRIDE_BASE_PATH = "com.ibm.lconn.tempfile.override.base.path";
    private static final String pathSuffix = "lconnTmpFiles";

    private static final int MIN_EPOCH = 60;
    private static final int DEFAULT_EPOCH_IN_SEC = 1800;

    private static final int MIN_EPOCH_COUNT = 1;
    private static final int DEFAULT_EPOCH_RENTENTION = 2;


    /*
    (non-Javadoc)
    @see javax.servlet.ServletContextListener#contextDestroyed(javax.servlet.ServletContextEvent)
    */
    public void contextDestroyed(ServletContextEvent sce) {
	// Stops background cleanup when the web context goes away so the daemon does not keep running
	// after the application stops.
	LCTempFileManagerFactory.getInstance().stopCleanupDaemon();
    }

    /*
    (non-Javadoc)
    @see javax.servlet.ServletContextListener#contextInitialized(javax.servlet.ServletContextEvent)
    */
    public void contextInitialized(ServletContextEvent sce) {
	ServletContext ctx = sce.getServletContext();
	int defaultEpochs = getEpochs(ctx);
	int defaultLengthInSec = getEpochLenInSeconds(ctx);

	String tmpDir = getWorkingDir(ctx);

	if (logger.isLoggable(Level.FINE)) {
	    logger.fine("Initializing temp file task, temp directory is: "
			+ tmpDir);
	}

	// The daemon is started before registration, so any caller that fetches "default" gets a
	// manager whose cleanup is already running.
	LCWebTempFileManager defaultManager = new LCWebTempFileManager(tmpDir, defaultEpochs, defaultLengthInSec);
	defaultManager.startCleanupDaemon();

	// register this as default instance
	LCTempFileManagerFactory.registerInstance("default", defaultManager);
    }

    /**
     * A configured override path is used as given; otherwise only WebSphere is handled, giving
     * installRoot/temp/node/process/app/war, and any other environment throws, which fails context
     * start. Both paths get lconnTmpFiles appended, e.g. override /tmp/x gives
     * /tmp/x/lconnTmpFiles.
     */
    private String getWorkingDir(ServletContext ctx) {
	String tmpDir = ctx.getInitParameter(PARAM_OVERRIDE_BASE_PATH);
	if (tmpDir == null) {
	    switch (EnvironmentType.getType()) {
	    case WEBSPHERE: {
		tmpDir = System.getProperty("user.install.root") + File.separator
			+ "temp" + File.separator
			+ WASAdminService.getNodeName()
			+ File.separator
			+ WASAdminService.getProcessName()
			+ File.separator + getAppName(ctx)
			+ File.separator + LCEarConfigHelper.getWarPath(ctx);
		break;
	    }
	    default:
		throw new RuntimeException(
			"Unsupported server context");
	    }
	}

	return tmpDir + File.separator + pathSuffix;
    }

    private String getAppName(ServletContext ctx) {
	String appName = LCEarConfigHelper.getEarPath(ctx);
	// Cuts at the last ".ear", so "myapp.ear" becomes "myapp"; a name without that suffix is kept
	// unchanged.
	if (appName.endsWith(".ear")) {
	    appName = appName.substring(0, appName.lastIndexOf(".ear"));
	}
	return appName;
    }

    private int getEpochLenInSeconds(ServletContext ctx) {
	// toInt falls back to 1800 when the parameter is missing or not a number; max then raises
	// small values, so "30" becomes 60.
	return Math.max(MIN_EPOCH, NumberUtils.toInt(ctx.getInitParameter(PARAM_EPOCH_LENGTH), DEFAULT_EPOCH_IN_SEC));
    }

    private int getEpochs(ServletContext ctx) {
	// A missing or unparsable value gives 2, and "0" or negatives are raised to 1.
	return Math.max(MIN_EPOCH_COUNT, NumberUtils.toInt(ctx.getInitParameter(PARAM_EPOCH_COUNT), DEFAULT_EPOCH_RENTENTION));
    }
}
