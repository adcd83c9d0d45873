/*
 * Logs a failed REST call's exception at SEVERE and writes a small JSON error body with the given
 * status.
 */
package com.ibm.lconn.core.web.util;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;

public class RESTUtils {

	private static String CLASS_NAME = RESTUtils.class.getName();
    private static Logger logger = Logger.getLogger(CLASS_NAME);

	/**
	 * Sets status and content type before writing, then emits {"title":"Error
	 * received","status":"404","message":"..."}, with the status written as a JSON string. A null
	 * exception message becomes the text null through String.valueOf.
	 */
	public static void generateErrorResponse(HttpServletResponse response, int status, Exception e) {

        if(logger.isLoggable(Level.SEVERE)) {
            logger.logp(Level.SEVERE, CLASS_NAME, "generateErrorResponse", "", e);
        }
		response.setStatus(status);
		response.setContentType("application/json");

		StringBuffer responseData = new StringBuffer();
		responseData.append("{");
		responseData.append("\"title\":");
		responseData.append("\"Error received\",");
		responseData.append("\"status\":\"");
		responseData.append(Integer.toString(status));
		responseData.append("\",");
		responseData.append("\"message\":\"");
		responseData.append(escapeJson(String.valueOf(e.getMessage())));
		responseData.append("\"");
		responseData.append("}");


		// A write failure is only logged, so no exception leaves this method.
		try {
			response.getWriter().write(responseData.toString());
		}
		catch (IOException encodeException) {

	        if(logger.isLoggable(Level.SEVERE)) {
	            logger.logp(Level.SEVERE, CLASS_NAME, "generateErrorResponse", "", e);
	        }
		}
	}

	private static String escapeJson(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
