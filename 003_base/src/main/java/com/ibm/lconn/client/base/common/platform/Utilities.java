/*
 * Offers two static helpers: one hands back the orientation style from BiDiUtils, and the other
 * expands %NAME% tokens in a path from the process environment and then turns each forward slash
 * into the platform file separator, logging the input and output at FINE.
 */
package com.ibm.lconn.client.base.common.platform;

import com.ibm.lconn.client.base.Activator;

import java.io.File;
import java.util.Map;
import java.util.logging.Level;

/*
 * Utility methods
 */
public class Utilities
{  
    /**
     * Get the Orientation Style flag RTL, LTR, or Infer.
     * 
     * @return RTL, LTR or Infer
     */
    public static int getOrientationStyle() {
        return BiDiUtils.getOrientationStyle();
    }
    
    /*
     * Expand %NAME% environment strings
     */
    public static String expandEnvironmentStrings( final String path )
    {
        Activator.getLogger().log( Level.FINE, "Utilities.expandEnvironmentStrings() input: " + path );

        Activator.getLogger().log( Level.FINE, "Utilities.expandEnvironmentStrings() File separator: " + File.separator );
        
        // Each environment variable is tried in turn, and only an exact %KEY% match is replaced,
        // so an unknown token stays in the string; with APPDATA set to C:\Data, "%APPDATA%/lc"
        // becomes "C:\Data\lc" where the separator is a backslash.
        String r = path;
        Map<String,String> env = System.getenv();
        for ( Map.Entry<String,String> var : env.entrySet() ) {
            String key = var.getKey();
            String value = var.getValue();
            
            String regVar = "%" + key + "%";
            if( r.contains( regVar ) ) {
                r = r.replace( regVar, value );
            }
        }

        // swap / with the platform specific separator
        r = r.replace( "/", File.separator );

        Activator.getLogger().log( Level.FINE, "Utilities.expandEnvironmentStrings() output: " + r );
        
        return r;
    }
}
