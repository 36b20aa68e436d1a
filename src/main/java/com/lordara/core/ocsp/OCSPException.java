package com.lordara.core.ocsp;

/**
 * Checked exception of the OCSP classes: a failed request, response, signature or encoding.
 */
public class OCSPException extends Exception
{
    public OCSPException(String message)
    {
        super(message);
    }

    /**
     * @param code short error code
     * @param message error text
     */
    public OCSPException(String code, String message)
    {
        super(code + ": " + message);
    }

    public OCSPException(Throwable cause)
    {
        super(cause);
    }
}
