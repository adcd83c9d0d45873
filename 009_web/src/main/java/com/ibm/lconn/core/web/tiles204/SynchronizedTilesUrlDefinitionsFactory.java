/*
 * Caches the Tiles definitions so that the parent factory reads them at most once per instance,
 * and later calls return the stored Definitions object. The null check and the read happen
 * together inside one lock, so two threads arriving first cannot both trigger a read.
 */
package com.ibm.lconn.core.web.tiles204;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.tiles.definition.Definitions;
import org.apache.tiles.definition.DefinitionsFactoryException;
import org.apache.tiles.definition.UrlDefinitionsFactory;

/**
 * Synchronized version of the tiles definitions factory that reads the definitions only once.
 */
public class SynchronizedTilesUrlDefinitionsFactory extends UrlDefinitionsFactory {

    private static final String CLASS_NAME = SynchronizedTilesUrlDefinitionsFactory.class.getName();

    private static final Logger logger = Logger.getLogger(CLASS_NAME);

    /**
     * The lock is static, so readDefinitions calls on every instance of this factory wait on each
     * other, while each instance keeps its own definitions field.
     */
    private static final Object readDefinitionsSyncLock = new Object();
    private Definitions definitions = null;

    @Override 
    public Definitions readDefinitions() throws DefinitionsFactoryException {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME, "readDefinitions");
        }

        synchronized (readDefinitionsSyncLock) {
          // If the parent returns null, the field stays null and the next call reads again.
          if (definitions == null) {
            if (logger.isLoggable(Level.FINER)) {
              logger.logp(Level.FINER, CLASS_NAME,
                  "SynchronizedTilesUrlDefinitionsFactory", "Reading the tiles definitions"); 
            }
            definitions = super.readDefinitions();
          }
        }
        
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASS_NAME, "readDefinitions", definitions);
        }
        return definitions;
    }
}
