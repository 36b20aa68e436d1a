package com.lordara.core.ocsp.net;

import java.io.IOException;

/**
 * The server closed a connection that a request had already been sent on; the client reconnects
 * and sends the request again.
 */
public class ConnectionClosedException extends IOException
{
    public ConnectionClosedException()
    {
    }
}
