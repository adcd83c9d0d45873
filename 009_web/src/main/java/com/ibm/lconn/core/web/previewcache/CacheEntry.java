/*
 * Describes a preview cache entry: key, update and creation timestamps, and stored small, medium
 * and large thumbnail paths.
 */
package com.ibm.lconn.core.web.previewcache;

import java.sql.Timestamp;

/**
 * Interface for img cache entry
 */
public interface CacheEntry {

    String getKey();

    Timestamp getLastUpdate();

    public Timestamp getSystemCreateTimestamp();

    public String getSmallThumbnailPath();

    public String getMediumThumbnailPath();

    public String getLargeThumbnailPath();
}
