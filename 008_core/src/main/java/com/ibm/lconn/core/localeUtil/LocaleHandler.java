/*
 * Contract for finding the locale that belongs to a user id.
 */
package com.ibm.lconn.core.localeUtil;

import java.util.Locale;

public interface LocaleHandler {
   Locale getUsersLocale(String userId);
}
