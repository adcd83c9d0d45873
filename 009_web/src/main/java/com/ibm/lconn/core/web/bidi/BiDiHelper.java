/*
 * Decides whether a locale is written right to left by asking AWT's ComponentOrientation. The ICU
 * and page-context overloads turn their input into a JDK Locale and delegate. When no locale is
 * given, the JVM default locale is used.
 */
package com.ibm.lconn.core.web.bidi;

import com.ibm.icu.util.ULocale;

import java.awt.ComponentOrientation;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

public class BiDiHelper {

    public static boolean isRtlLanguage(ULocale iculocale) {
    	Locale locale = iculocale.toLocale();
        return isRtlLanguage( locale );
    }

    public static boolean isRtlLanguage(Locale jdkLocale) {
    	Locale locale = jdkLocale;
        if (locale == null) {
            locale = Locale.getDefault();
        }

        // use AWT to get the JVM's notion of text direction
        ComponentOrientation orientation = ComponentOrientation.getOrientation(locale);
        if (orientation != null) {
        	// Any locale whose orientation is not left-to-right, for example Arabic or Hebrew,
        	// counts as RTL.
        	return !orientation.isLeftToRight();
        }
        
        return false;
    }

    public static boolean isRtlLanguage(PageContext pageCtx) {
        HttpServletRequest request = (HttpServletRequest) pageCtx.getRequest();
        Locale locale = request.getLocale();
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return BiDiHelper.isRtlLanguage(locale);
    }
}
