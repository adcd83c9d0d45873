package com.ibm.lconn.webapp.preview;

import com.ibm.lconn.core.web.previewcache.CacheEntry;
import com.ibm.lconn.core.web.previewcache.PreviewCacheHelper;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The deployer's example of an application listing documents with previews (a piece of this web
 * app): each folder preview/A/B/KEY/TIME of the preview cache's root becomes a cache entry of the
 * session (key KEY, last update TIME in ms), so that the preview cache filter serves its images.
 * Answers with the keys, one a line.
 */
public class PreviewListServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		req.getSession(true);
		List<CacheEntry> entries = new ArrayList<CacheEntry>();
		StringBuilder keys = new StringBuilder();
		File[] as = new File(PreviewCacheHelper.getRootPath(), PreviewCacheHelper.PREVIEW_PATH).listFiles();
		for (File a : as == null ? new File[0] : as) {
			for (File b : list(a)) {
				for (File key : list(b)) {
					for (File time : list(key)) {
						entries.add(new Entry(key.getName(), new Timestamp(Long.parseLong(time.getName()))));
						keys.append(key.getName()).append('\n');
					}
				}
			}
		}
		PreviewCacheHelper.setPreviewCache(req, entries);
		resp.setContentType("text/plain");
		resp.getWriter().print(keys);
	}

	private static File[] list(File dir) {
		File[] files = dir.listFiles(File::isDirectory);
		return files == null ? new File[0] : files;
	}

	/** A preview of the listing: its paths are left to the filter to find. */
	private static class Entry implements CacheEntry, java.io.Serializable {
		private static final long serialVersionUID = 1L;
		private final String key;
		private final Timestamp lastUpdate;
		private final Timestamp created = new Timestamp(System.currentTimeMillis());

		Entry(String key, Timestamp lastUpdate) {
			this.key = key;
			this.lastUpdate = lastUpdate;
		}

		public String getKey() {
			return key;
		}

		public Timestamp getLastUpdate() {
			return lastUpdate;
		}

		public Timestamp getSystemCreateTimestamp() {
			return created;
		}

		public String getSmallThumbnailPath() {
			return null;
		}

		public String getMediumThumbnailPath() {
			return null;
		}

		public String getLargeThumbnailPath() {
			return null;
		}
	}
}
