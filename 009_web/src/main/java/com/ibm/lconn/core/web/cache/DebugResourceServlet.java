package com.ibm.lconn.core.web.cache;

import java.util.Locale;

/**
 * The web resources' media types by file extension (the part of the debug resource servlet that
 * the preview cache uses).
 */
public class DebugResourceServlet {

	public enum MIME {
		jpg("image/jpeg"), jpeg("image/jpeg"), png("image/png"), gif("image/gif"), bmp("image/bmp"), svg("image/svg+xml"),
		ico("image/x-icon"), css("text/css"), js("application/javascript"), html("text/html"), json("application/json");

		private final String mimeType;

		MIME(String mimeType) {
			this.mimeType = mimeType;
		}

		public String getMimeType() {
			return mimeType;
		}

		/** The type of the file's extension, null if it has none or an unknown one. */
		public static MIME forFile(String file) {
			int dot = file == null ? -1 : file.lastIndexOf('.');
			if (dot < 0) {
				return null;
			}
			try {
				return valueOf(file.substring(dot + 1).toLowerCase(Locale.ENGLISH));
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
	}
}
