package com.ibm.lconn.core.file;

/**
 * Collection of Constants for LCFile
 * objects.
 */
public final class LCFileConstants {

    /**
     * Cannot store files larger than {@link Integer#MAX_VALUE}.
     */
    public final static long MAX_CONTENT_LIMIT = Integer.MAX_VALUE;

    /**
     * Default max content limit.
     */
    public final static long DEFAULT_MAX_CONTENT_LIMIT = MAX_CONTENT_LIMIT;

    private LCFileConstants() {
        // no construction
    }

    /**
     * Clamps a limit into 0..MAX_CONTENT_LIMIT. For example, -5 becomes 0 and 5000000000 becomes
     * 2147483647. A limit of 0 rejects any non-empty write.
     */
    public final static long normalizeContentLimit(long contentLimit) {
        if(contentLimit < 0) {
            return 0L;
        }
        return Math.min(MAX_CONTENT_LIMIT, contentLimit);
    }

}
