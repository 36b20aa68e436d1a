package com.lordara.core.ocsp.net;

import com.lordara.core.ocsp.OCSPRequest;
import com.lordara.core.ocsp.OCSPResponse;

import java.net.URL;

/**
 * Receives the outcome of HttpOCSPClient.queryAsync on the worker thread.
 */
public interface AsyncCallback
{
    /** Called with the response to request, received from url. */
    public void handleResult(OCSPResponse response, URL url, OCSPRequest request);

    /** Called when request to url failed. */
    public void handleError(Exception error, URL url, OCSPRequest request);
}
