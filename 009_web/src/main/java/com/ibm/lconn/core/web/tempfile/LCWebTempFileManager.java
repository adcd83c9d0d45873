/*
 * Web-tier temp file manager that passes base directory, retention count and epoch seconds
 * unchanged to its parent.
 */
package com.ibm.lconn.core.web.tempfile;

import com.ibm.lconn.core.file.LCTempFileManager;

public class LCWebTempFileManager extends LCTempFileManager {

    public LCWebTempFileManager(String baseDir, int epochsToKeep, int epochLenInSeconds) {
        super(baseDir, epochsToKeep, epochLenInSeconds);
    }

}
