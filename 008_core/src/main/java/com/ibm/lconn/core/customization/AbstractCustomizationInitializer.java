package com.ibm.lconn.core.customization;

import java.io.File;

/**
 * Holds the WAS variable names and the directory layout shared by customization initializers.
 */
public abstract class AbstractCustomizationInitializer {

    /** WAS variable holding the customization root */
    protected static final String WAS_VARIABLE_CUSTOMIZATION_ROOT = "CONNECTIONS_CUSTOMIZATION_PATH";

    /** Activate customization debug messages by defining this WAS variable */
    protected static final String WAS_VARIABLE_CUSTOMIZATION_DEBUG = "CONNECTIONS_CUSTOMIZATION_DEBUG";

    /** Encapsulate the various places that we might find server customizations */
    public static class Directories {
      /**
       * Every custom directory; the fields below name the string, JavaScript and theme locations.
       */
      public File[] customDirectories;
      public File stringDirectory;
      public File javascriptDirectory;
      public File themeDirectory;
    }
}
