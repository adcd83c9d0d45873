package com.ibm.lconn.core.localeUtil;

import java.util.Locale;

public class LocaleUtilFactory {
   
   public static final LocaleUtilFactory INSTANCE = new LocaleUtilFactory();
   
   /**
    * The handler is static, so one handler serves every caller. Setting null restores the
    * Locale.getDefault() behaviour.
    */
   static LocaleHandler _handler = null;
   
   private LocaleUtilFactory() {
       
   }
   
   /**
    * Sets Locale handler
    * @param handler
    */
   public void setUsersLocaleHandler (LocaleHandler handler) {
       _handler = handler;
   }

    /**
     * Delegates to the LocaleHandler implementation to determine the users locale.  Defaults to Locale.getDefault(), if the handler 
     * isn't set
     */
   public Locale getUsersLocale(String userId) {
       if (_handler != null) 
           return _handler.getUsersLocale(userId);
       
       return Locale.getDefault();
       
   }

}
