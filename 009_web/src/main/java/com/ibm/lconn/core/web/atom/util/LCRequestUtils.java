package com.ibm.lconn.core.web.atom.util;

import com.ibm.lconn.core.web.atom.LCRequestContext;

import java.util.Date;

import org.apache.commons.lang.math.NumberUtils;

public class LCRequestUtils {
    
    /**
     * Convenience method for getting the page parameter; returns 1 if not existing or invalid
     * @param request
     */
    public static int getPage(LCRequestContext request) {
        // toInt yields 0 for a missing or non-numeric value. So "", "abc", "0" and "-3" all give
        // page 1, while "5" gives 5.
        int page = NumberUtils.toInt(request.getParameter(LCAtomConstants.PAGE));
        return page < 1 ? 1 : page;
    }

    /**
     * Convenience method for getting the page size parameter; returns the default if not existing or invalid
     * @param request
     * @param defaultPageSize
     */
    public static int getPageSize(LCRequestContext request, int defaultPageSize) {
        int pageSize = NumberUtils.toInt(request.getParameter(LCAtomConstants.PAGE_SIZE));
        // No upper bound is applied; only values below 1 fall back to the default.
        return pageSize < 1 ? defaultPageSize : pageSize;
    }

    /**
     * Parses a String into a long and converts it to a java.util.Date
     * 
     * @param dateStr the date string
     * @return a Date, or null if the string cannot be parsed into a long or is negative
     */
    public static Date parseLongDateStr(String dateStr) {
        try {
            // The value is milliseconds since the epoch: "0" gives the epoch and "-1" gives null.
            // A null string also throws NumberFormatException, so it returns null too.
            long use = Long.parseLong(dateStr);
            return (use >= 0) ? new Date(use) : null;
        } catch (NumberFormatException ex) {
            return null;
        }
    }

}
