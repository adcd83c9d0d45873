/*
 * Answers every locale lookup with the JVM default locale.
 */
package com.ibm.lconn.core.localeUtil;

import java.util.Locale;

public class LocaleHandlerImpl implements LocaleHandler {
   public LocaleHandlerImpl() {
      super();
   }

   /*
    * @see com.ibm.lconn.core.localeUtil.LocaleHandler#getUsersLocale(java.lang.String)
    */
   @Override
   public Locale getUsersLocale(String userId) {
      // userId is ignored, so every user gets the same locale.
      return Locale.getDefault();
   }

}
