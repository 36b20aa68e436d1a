package com.lordara.core.ocsp;

import java.io.IOException;

/**
 * ProtocolRequestFactory is requesting specific OCSP Response.
 *
 */
public abstract class ProtocolRequestFactory
{
    /**
     * Gets Response.
     */
    public abstract Object getResponse();   
    
    /**
     * Gets Response message from Response.
     */
    public abstract String getResponseMessage();
    
    /**
     * Requests ocsp.
     */
    public abstract int request( OCSPRequest req ) throws IOException;
    
    /**
     * Gets Response message.
     */    
    public abstract String toString();
    
    /**
     * Gets OCSPResponse for request.
     */
    public abstract OCSPResponse getOCSPResponse();
}
