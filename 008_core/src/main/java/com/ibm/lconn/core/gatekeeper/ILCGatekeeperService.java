package com.ibm.lconn.core.gatekeeper;

import javax.servlet.http.HttpServletRequest;

/**
 * Interface for the gatekeeper.
 */
public interface ILCGatekeeperService {
    /**
     * Test whether the given feature is enabled or not.  No parameter is required other than the feature to be tested.
     * 
     * @param feature
     * @return
     * @throws LCGatekeeperException
     */
    public boolean isEnabledGlobally(LCSupportedFeature feature) throws LCGatekeeperException;
    
    /**
     * Is the feature enabled for the given request.
     *
     * @param feature
     * @param request
     * @return
     * @throws LCGatekeeperException
     */
    public boolean isEnabled(LCSupportedFeature feature, HttpServletRequest request) throws LCGatekeeperException;
    
    /**
     * Is the feature enabled for the given identifier.
     *
     * @param feature
     * @param userId
     * @return
     * @throws LCGatekeeperException
     */
    public boolean isEnabled(LCSupportedFeature feature, String userId) throws LCGatekeeperException;


}
