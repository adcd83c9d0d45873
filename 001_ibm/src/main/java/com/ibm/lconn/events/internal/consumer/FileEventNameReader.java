package com.ibm.lconn.events.internal.consumer;

import com.ibm.lconn.events.internal.resources.ResourceBundleHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileEventNameReader implements EventNameReader {
    
    private static final String CLASS_NAME = FileEventNameReader.class.getName();
    private static final Logger LOGGER =  Logger.getLogger(CLASS_NAME);
    
    private static final ResourceBundleHelper bundle = new ResourceBundleHelper(
      FileEventNameReader.class);

    
    private String fileName = null;
    
    public FileEventNameReader(String fileName) {
        this.fileName = fileName;
    }          
    
    @Override
    public Set<String> readEventNames(){
        if(LOGGER.isLoggable(Level.FINER)){
            LOGGER.entering(CLASS_NAME, "readEventNames");
        }
        
        // Always returns a set, empty if the name is null, the resource is missing, or reading
        // fails. Names read before an IOException are kept.
        Set<String> eventNames = new HashSet<String>();

        InputStreamReader isr = null;
        BufferedReader br = null;
        
        /**
         * The event names are read from a resource on the classpath. Blank
         * lines and lines starting with # are skipped; a missing resource
         * is logged as an error.
         */
        try{
            if(fileName != null){
                // A leading "/" resolves from the classpath root. Without it, the name resolves
                // relative to this class's package.
                URL url = this.getClass().getResource(fileName);
                
                if(url != null){                
                    // Decoded with the platform default charset.
                    isr = new InputStreamReader(url.openStream());
                    br = new BufferedReader(isr);
                    String line = br.readLine();
                    
                    while(line != null){
                        
                        line = line.trim();
                        if(!line.equals("") && !line.startsWith("#")){
                        // Lowercased to match the lowercased lookup in isEventConsumed.
                        eventNames.add(line.toLowerCase());
                        }
                        
                        line = br.readLine();
                    }
                }else{
                    if(LOGGER.isLoggable(Level.FINEST)){
                        LOGGER.logp(Level.FINEST, CLASS_NAME, "setNames", 
                          "Cannot locate " + fileName + " in Jar");   
                    }
                    if(LOGGER.isLoggable(Level.SEVERE)){
                        String error = bundle.getString(
                            "error.cant.read.events", fileName);
                        LOGGER.logp(Level.SEVERE, CLASS_NAME, "readEventNames", error);    
                    }
                }
            }
        }catch(IOException io){
            if(LOGGER.isLoggable(Level.SEVERE)){
                String error = bundle.getString(
                    "error.cant.read.events", fileName);
                LOGGER.logp(Level.SEVERE, CLASS_NAME, "readEventNames", error);    
            }
        }
                
        if(LOGGER.isLoggable(Level.FINER)){
            LOGGER.exiting(CLASS_NAME, "readEventNames", eventNames);    
        }
        
        return eventNames;
    }
}
