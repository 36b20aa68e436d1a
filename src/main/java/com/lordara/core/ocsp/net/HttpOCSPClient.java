/*
 * Sends OCSP requests over HTTP to one URL, either on the caller's thread (query) or on background
 * threads that report to an AsyncCallback (queryAsync). Each request runs in a Worker that owns
 * one HttpConnection. Workers are taken from and returned to a shared stack under the client's
 * lock, and syncCount and asyncCount track how many are out. Asynchronous requests beyond the
 * limits wait in a linked queue, which running workers drain before they return to the stack.
 * HttpConnection writes the request and body, parses the status line and headers, and hands back a
 * stream bounded by the reported length.
 */
package com.lordara.core.ocsp.net;

import com.lordara.asn1.ASN1Exception;
import com.lordara.core.ocsp.OCSPRequest;
import com.lordara.core.ocsp.OCSPResponse;
import com.lordara.core.util.Base64Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.EmptyStackException;
import java.util.Stack;
import java.util.StringTokenizer;

public class HttpOCSPClient
{
	URL url;
	/**
	 * Stack of idle Worker objects, each still holding its HttpConnection if one was opened, so a
	 * later request can reuse it; releaseWorker caps it at 20.
	 */
	private Stack idleConnections;
	/**
	 * Workers handed out and not yet released, counted by kind; both counts change only under the
	 * client's lock.
	 */
	private int syncCount = 0;
	private int asyncCount = 0;
	/**
	 * acquireWorker compares only syncCount against this limit, for synchronous callers and for
	 * asynchronous ones while another asynchronous worker runs.
	 */
	private int maxConnections = 10;
	private boolean keepAlive;
	/**
	 * Head and tail of a FIFO list of RequestNode waiting for an asynchronous worker; dequeue and
	 * enqueue keep both null together when the list is empty.
	 */
	private RequestNode queueHead;
	private RequestNode queueTail;
    /**
     * Socket read timeout in milliseconds, where 0 means none. HttpConnection.connect reads it, so
     * a change applies only from the next socket opened.
     */
    int timeout;
    /**
     * Credential value that sendRequest adds in an extra line on every request while non-null;
     * setBasicAuthentication sets it.
     */
    String authHeader;
    /**
     * Byte table from which the client's decodeString builds the constant text used in this class.
     */
    private static final byte[] encodedStrings = {
        34, 14, -100, -114, -11, 1, 5, 55, 12, 1, -9, 5, 24, 1, 4, -3, -37, 47, 2, 15, 15, -36, 
        -7, 22, -10, 4, 6, 69, -47, -16, -17, 1, -3, 9, -2, 15, 12, 2, 32, -36, 3, 14, 36, -50, 
        -37, 7, 0, 16, -7, 78, -78, -6, 18, -12, 7, -2, 15, -2
    };

	public HttpOCSPClient(URL url)
	{
        this.idleConnections = new Stack();
        this.timeout = 0;
		this.url = url;
	}

	public HttpOCSPClient(String s) throws MalformedURLException
	{
        this.idleConnections = new Stack();
        this.timeout = 0;
		this.url = new URL(s);
	}

	public HttpOCSPClient(String host, int port)
		throws MalformedURLException
	{
        this.idleConnections = new Stack();
        this.timeout = 0;

        // Builds the URL from a constant prefix, the host, a constant separator and the port; a
        // malformed result throws MalformedURLException.
        String prefix = decodeString(encodedStrings[38], encodedStrings[26], encodedStrings[46]);
        String separator = decodeString(encodedStrings[19], encodedStrings[46], encodedStrings[46] | 0x2e);
        this.url = new URL(prefix + host + separator + port);
	}
    
    /**
     * Runs requests over one HttpConnection, either called directly by query or as a thread body
     * for asynchronous requests; pending holds the node to process next.
     */
    class Worker implements Runnable
    {

        /**
         * Set by exchange, including by its nested retry call, so the outer call can return it.
         */
        OCSPResponse response;
        private HttpConnection connection;
        RequestNode pending;
        /**
         * True only during the single re-send after a closed connection; a second closure inside
         * that call fails instead of recursing again.
         */
        private boolean retrying;

        private OCSPResponse exchange(byte requestBytes[])
            throws IOException
        {
            InputStream inputstream = null;
            try
            {
                // The connection opens on first use and stays with the worker across requests
                // until a non-closure failure drops it.
                if(connection == null)
                    connection = new HttpConnection(url);
                connection.sendRequest(requestBytes);
                inputstream = connection.readResponse();
                response = new OCSPResponse(inputstream);
                // When the server does not keep the connection open, the socket is closed but the
                // connection object is kept. The next request's write on the closed socket then
                // fails, and because idle is still false from this request, sendRequest raises
                // ConnectionClosedException, which leads to the reconnect below.
                if(!connection.keepAlive)
                    try
                    {
                        connection.socket.close();
                    }
                    catch(Exception ignored) { }
            }
            catch(IOException ioException)
            {
                // a closed keep-alive connection is reopened and the request sent again, once
                if(!(ioException instanceof ConnectionClosedException))
                {
                    // Any other failure leaves the rest of the answer unread on this connection, so
                    // it is dropped and the next request on this worker opens a new one.
                    try
                    {
                        connection.socket.close();
                    }
                    catch(Exception ignored) { }
                    connection = null;
                    throw ioException;
                }
                if(connection == null)
                    throw new IOException();
                try
                {
                    connection.socket.close();
                }
                catch(Exception ignored) { }
                if(retrying)
                {
                    connection = null;
                    throw new IOException();
                }
                // Reuses the same HttpConnection with a new socket. connect sets idle again, so a
                // write failure on the fresh socket takes the plain-failure branch above.
                connection.connect();
                retrying = true;
                try
                {
                    // The nested call stores its result in response; its return value is not
                    // needed.
                    exchange(requestBytes);
                }
                finally
                {
                    retrying = false;
                }
            }
            catch(Exception exception)
            {
                // Non-I/O failures, such as an unparsable response or a non-numeric length header,
                // are rethrown as IOException with the same message; IOExceptions thrown from the
                // handler above do not reach this one.
                throw new IOException(exception.getMessage());
            }
            finally
            {
                // The bounded response stream is closed on every path, including after a retry.
                if(inputstream != null)
                    try
                    {
                        inputstream.close();
                    }
                    catch(Exception ignored) { }
            }
            return response;
        }

        /**
         * Encodes the request and runs one exchange; an encoding failure becomes an IOException,
         * so callers see one exception type.
         */
        final OCSPResponse execute(OCSPRequest ocspRequest)
            throws IOException
        {
            try
            {
            return exchange(ocspRequest.getEncoded());
            }
            catch(ASN1Exception exception)
            {
            throw new IOException(exception.getMessage());
            }
        }

        /**
         * Processes its first node, then keeps taking nodes from the shared queue until it is
         * empty, so the running asynchronous threads share the backlog. An exception from
         * handleResult is also caught and passed to handleError. Anything thrown by handleError is
         * dropped, so the loop continues.
         */
        public final void run()
        {
            for(; pending != null; pending = dequeue())
            {
                OCSPRequest ocspReq = pending.request;
                AsyncCallback callback = pending.callback;
                OCSPResponse ocspRes;
                try
                {
                    ocspRes = execute(ocspReq);
                    if(callback != null)
                        callback.handleResult(ocspRes, url, ocspReq);
                }
                catch(Exception exception)
                {
                    if(callback != null)
                        try
                        {
                            callback.handleError(exception, url, ocspReq);
                        }
                        catch(Exception ignored) { }
                }
            }

            // Once the worker is back on the stack, resumeQueue picks up requests queued between
            // the last empty dequeue and this release. During that window asyncCount still counted
            // this worker, so queryAsync may have queued instead of starting a thread.
            releaseWorker(this, true);
            resumeQueue();
        }

        Worker()
        {
            this.response = null;
            this.connection = null;
        }
    }
    
    /**
     * Carries one request at a time over a raw socket. idle is true from connect until the first
     * request is flushed; it tells a closed, already used socket (ConnectionClosedException) apart
     * from a failure on a fresh one.
     */
    final class HttpConnection
    {
        /**
         * Set by readResponse for the last response; exchange closes the socket when it is false.
         */
        boolean keepAlive;
        private BufferedOutputStream out;
        private BufferedInputStream in;
        private boolean idle;
        /**
         * Line buffer for readLine, 512 bytes, allocated on first use and reused for every line.
         */
        private byte buff[];
        private HttpOCSPClient client;
        private String host;
        private int port;
        private String path;
        private String hostPort;
        Socket socket;
        /**
         * Byte table from which this class's decodeString builds its constant text.
         */
        private static final byte[] encodedStrings = {
            90, 89, -30, -119, -6, -11, -8, 45, -1, -7, -18, 60, -59, -18, -4, -20, 10, -32, 2, -26, 
            1, 4, -5, -24, 8, -6, 61, -57, -26, -21, -4, -6, -6, -12, 7, 62, -77, -19, -4, -5, 70, 
            -58, -25, -20, -11, 10, -20, 49, 19, -19, -7, -3, 26, -9, -4, -10, -4, -19, -6, -13, 8, 
            -16, -13, 64, -70, 0, -16, 0, -20, 5, 39, -5, -7, -25, -20, -11, 10, -20, 75, -89, 6, 
            -22, -8, -4, -3, 2, -6, 61, -80, -12, -15, 14, -18, -4, -2, 61, -57, -26, -21, -4, -6, 
            -6, -12, 7, 48, -3, -8, -46, -11, -8, 51, 19, -51, -6, -13, 8, -16, -13, 64, -46, -44, 
            2, 4, 36, 19, -72, -22, -7, -3, -4, -1, -5, -26, 4, -13, -6, 56, -71, 5, -23, -4, 60, 
            -76, 6, -19, -11, 9, -21, -8, 96, -4, -10, -51, -6, -13, 8, -16, -13, 64, -38, -32, -16, 
            0, -20, 5, 39, 19, -25, -20, -11, 10, -20, 75, -43, -50, -15, 2, 2, -6, 30, -51, -6, -7, 
            2, -5, -24, 4, -13, -6, 45, 19, -50, -33, -7, -18, 60, -27, -50, -4, -20, 10, 81, -4, 
            -19, -6, -7, 2, -5, -24, 4, -13, -6, 45, -19, -7, -3, 41, -47, -36, -3, -10, -8, -20, 
            75, -91, -2, -7, 72, -83, -10, -6, 0, -47, -19, -7, -3, 26, -9, -4, -9, 28, -4, -59, -6, 
            5, -14, -10, 2, -24, 18, -26, 4, -13, -6, 45, 19, -41, -38, -25, 3, -1, 60, -4, -10, -4, 
            -32, 6, -27, -6, 5, -14, -10, 2, -24, 14, -6, 47, 7, -55, -35, 0, -3, -25, 7, 62, -74, 
            -12, -4, -5, -15, 68, -96, 3, -13, 78, -80, -2, 61, -72, -20, 3, 61, -87, 8, -25, -7, -11, 
            1, -10, 7
        };
        /**
         * Extra key value mixed into some decodeString arguments.
         */
        private static int decodeKey = 78;

        /**
         * The port defaults to 80 when the URL has none, and the path defaults to a constant when
         * the URL has no file part. hostPort omits the port only for 80. The socket opens at once,
         * so an unreachable host fails construction.
         */
        public HttpConnection(URL url)
            throws IOException
        {
            client = HttpOCSPClient.this;
            socket = null;
            String file = url.getFile();
            host = url.getHost();
            port = url.getPort();
            if(port <= 0)
                port = 80;
            path = file;
            if(file == null || "".equals(file))
            {
                path = decodeString(encodedStrings[7], encodedStrings[290] - 1, encodedStrings[123] + 1);
            }
            String value;
            if(port == 80)
            {
                value = host;
            } else
            {
                value = host + decodeString(encodedStrings[7], 103, encodedStrings[104]) + port;
            }
            hostPort = value;
            connect();
        }

        // Decodes an obfuscated string from the key table.
        private static String decodeString(int lengthKey, int offsetKey, int valueKey)
        {
            // Builds a string of 46 - lengthKey characters. The first is valueKey + 10, and each
            // next one is the previous minus table[offset] minus 7, with offset running up from
            // offsetKey + 4. String(byte[], int) turns each byte into one char with a zero high
            // byte.
            int value = valueKey + 10;
            int length = 46 - lengthKey;
            byte[] table = encodedStrings;
            int offset = offsetKey + 4;
            byte[] decoded = new byte[length];
            int pos;
            if(table == null)
            {
                int start = offset;
                pos = 0;
                offset++;
                value = length - start - 7;
            } else
            {
                pos = 0;
            }
            while(true)
            {
                decoded[pos] = (byte)value;
                if(++pos == length)
                    return new String(decoded, 0);
                byte delta = table[offset];
                offset++;
                value = value - delta - 7;
            }
        }

        private String readLine()
            throws IOException
        {
            if(buff == null)
                buff = new byte[512];
            int i = 0;
            do
            {
                // Reads one byte per call; the BufferedInputStream supplies the buffering.
                int read = in.read();
                if(read < 0)
                {
                    // End of stream before a line ends means two things. After a request was sent
                    // on this socket, it counts as a closed connection, so exchange may retry. On
                    // a fresh socket it is a plain failure.
                    if(!idle)
                        throw new ConnectionClosedException();
                    int lengthKey = -encodedStrings[17];
                    throw new IOException(decodeString(lengthKey, lengthKey | 0x83, decodeKey - 5));
                }
                if(read == 10)
                    return new String(buff, 0, i);
                // Carriage returns are dropped, so CRLF and a bare LF both end a line, and the
                // terminator is never part of the result.
                if(read != 13)
                {
                    buff[i] = (byte)read;
                    i++;
                }
            } while(i < 512);
            // After 512 stored bytes without a line feed, the read fails.
            throw new IOException(decodeString(encodedStrings[52], 209, encodedStrings[35]));
        }

        protected final void connect()
            throws IOException
        {
            // Marks the new socket as unused, which changes how sendRequest and readLine report a
            // closed stream.
            idle = true;
            socket = new Socket(host, port);
            // SO_TIMEOUT is set only for a positive value; with 0 reads wait without limit.
            if(client.timeout > 0)
                socket.setSoTimeout(client.timeout);
            out = new BufferedOutputStream(socket.getOutputStream());
            in = new BufferedInputStream(socket.getInputStream());
        }

        public final void sendRequest(byte body[])
            throws IOException
        {
            try
            {
                // Writes the request line with the path, the host line, two constant lines, an
                // optional credentials line, a line ending in body.length and a closing constant,
                // then the body, all through the buffered stream.
                String requestLine = decodeString(encodedStrings[216], encodedStrings[65], encodedStrings[40]) + path
                        + decodeString(-encodedStrings[279], 228, -encodedStrings[81]);
                byte[] bytes = requestLine.getBytes();
                out.write(bytes, 0, bytes.length);
                String hostLine = decodeString(encodedStrings[216] - 1, 103, encodedStrings[35]) + hostPort
                        + decodeString(-encodedStrings[120], encodedStrings[110] + 1, encodedStrings[259]);
                bytes = hostLine.getBytes();
                out.write(bytes, 0, bytes.length);
                bytes = decodeString(-encodedStrings[81], 176, -encodedStrings[27]).getBytes();
                out.write(bytes, 0, bytes.length);
                bytes = decodeString(encodedStrings[80], 108, -encodedStrings[27]).getBytes();
                out.write(bytes, 0, bytes.length);
                if(client.authHeader != null)
                {
                    String authLine = decodeString(-encodedStrings[42], decodeKey | 0xa0, -encodedStrings[278]) + client.authHeader
                            + decodeString(-encodedStrings[120], encodedStrings[110] + 1, encodedStrings[259]);
                    bytes = authLine.getBytes();
                    out.write(bytes, 0, bytes.length);
                }
                String lengthLine = decodeString(encodedStrings[179], 148, -encodedStrings[27]) + body.length;
                bytes = lengthLine.getBytes();
                out.write(bytes, 0, bytes.length);
                bytes = decodeString(encodedStrings[216] + 1, 258, encodedStrings[259]).getBytes();
                out.write(bytes, 0, bytes.length);
                out.write(body);
                out.flush();
                // idle turns false only after a successful flush, so a failed first write on a
                // fresh socket still reports a plain IOException.
                idle = false;
            }
            catch(IOException ioException)
            {
                // A write failure on a socket that already carried a request is reported as
                // ConnectionClosedException, which makes exchange reopen the socket and send once
                // more.
                if(!idle)
                    throw new ConnectionClosedException();
                throw ioException;
            }
        }

        public final LimitedInputStream readResponse()
            throws IOException
        {
        // The status line splits on whitespace into protocol and code, then the rest up to a
        // constant delimiter. Too few tokens throw NoSuchElementException, which the generic
        // handler below turns into an IOException.
        String statusLine = readLine();
        try
        {
            StringTokenizer stringTokenizer = new StringTokenizer(statusLine);
            String protocol = stringTokenizer.nextToken();
            String responseCode = stringTokenizer.nextToken();

            String errMsg = stringTokenizer.nextToken(decodeString(-encodedStrings[120], 147, encodedStrings[65]));
            // keepAlive holds only if the client enables it and the protocol token equals a
            // constant; a header checked below may override it.
            keepAlive = client.getKeepAlive() && decodeString(-encodedStrings[159], encodedStrings[7], encodedStrings[35]).equals(protocol);
            // Any status code other than the expected constant fails. One specific code gets a
            // fixed message, and any other gets a message ending with the status text.
            if(!decodeString(-encodedStrings[173], encodedStrings[290] - 1, encodedStrings[216] - 1).equals(responseCode))
            {
                if(decodeString(-encodedStrings[173], 101, encodedStrings[216] + 1).equals(responseCode))
                {
                    int lengthKey = encodedStrings[65];
                    String message = decodeString(lengthKey, lengthKey | 0x105, encodedStrings[78]);
                    throw new IOException(message);
                } else
                {
                    int key = -encodedStrings[59];
                    String message = decodeString(key, key, encodedStrings[78]);
                    message = message + errMsg;
                    throw new IOException(message);
                }
            }
        }
        catch(IOException ex)
        {
            // Rethrown unchanged, so the specific messages above are not replaced by the generic
            // one.
            throw ex;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            int offsetKey = encodedStrings[40] - 1;
            String message = decodeString(-encodedStrings[59], offsetKey, offsetKey + 4);
            throw new IOException(message);
        }
        // -1 marks that no length header was seen and is passed to LimitedInputStream as is.
        int contentLength = -1;
        String line;
        // Reads header lines up to the empty line that ends them; the body then starts in the same
        // buffered stream.
        do
        {
            line = readLine();
            if(line != null)
            {
                // The whole line, value included, is lowercased, so header names match regardless
                // of case.
                line = line.toLowerCase();
                if(line.startsWith(decodeString(encodedStrings[179] + 1, 53, encodedStrings[1])))
                    contentLength = Integer.parseInt(line.substring(15).trim());
                // When this header appears, keepAlive becomes true only if the client enables it
                // and the line contains a constant token, and false otherwise, whatever the status
                // line gave.
                if(line.startsWith(decodeString(-encodedStrings[279], 199, encodedStrings[1])))
                {
                    boolean result = false;

                    if(client.getKeepAlive())
                    {
                        if(line.indexOf(decodeString(encodedStrings[123], encodedStrings[21], encodedStrings[149] + 1)) >= 0)
                            result = true;
                    }
                    keepAlive = result;
                }
            }
        } while(line != null && line.length() > 0);
        return new LimitedInputStream(in, contentLength);
        }

        /**
         * Closes the socket when the connection is collected; any exception, including one from a
         * null socket, is ignored.
         */
        protected final void finalize()
            throws Throwable
        {
            try
            {
                socket.close();
            }
            catch(Exception ignored) { }
        }
    }
    
    /**
     * Queue entry pairing a request with its callback; next links to the following node, and the
     * tail's next stays null.
     */
    final class RequestNode
    {
        OCSPRequest request;
        AsyncCallback callback;
        private HttpOCSPClient client;
        RequestNode next;

        public RequestNode(OCSPRequest ocspRequest, AsyncCallback asyncCallback)
        {
            client = HttpOCSPClient.this;
            request = ocspRequest;
            callback = asyncCallback;
            next = null;
        }
    }
    
	/**
	 * Read by readResponse for each response; a connection stays open for reuse only when this
	 * returns true.
	 */
	public boolean getKeepAlive()
	{
		return false;
	}

	public int getTimeout()
	{
		return timeout;
	}

	public URL getURL()
	{
		return url;
	}
    
    /**
     * Clears the worker's per-request fields and pushes it back for reuse. If 20 are already idle,
     * it is dropped together with its connection. The count for its kind drops by one, so each
     * acquireWorker must be matched by one release of the same kind.
     */
    final void releaseWorker(Worker worker, boolean async)
    {
        synchronized(this)
        {
            worker.response = null;
            worker.pending = null;
            if(idleConnections.size() < 20)
                idleConnections.push(worker);
            if(async)
                asyncCount--;
            else
                syncCount--;
        }
    }
    
    /**
     * An idle worker is returned without any limit check. With none idle, a new one is made unless
     * the limit applies. For example, syncCount 10 with asyncCount 0 still admits an asynchronous
     * caller, while syncCount 10 with asyncCount 1 refuses every caller with an IOException.
     */
    private synchronized Worker acquireWorker(boolean async)
    throws IOException
    {
        try
        {
            Worker worker = (Worker)idleConnections.pop();
            if(async)
                asyncCount++;
            else
                syncCount++;
            
            return worker;
        }
        catch(EmptyStackException e)
        {
            if(syncCount >= maxConnections && (!async || asyncCount > 0))
            {
            throw new IOException(decodeString(encodedStrings[46], encodedStrings[23], encodedStrings[47]));
            }
            if(async)
                asyncCount++;
            else
                syncCount++;
            return new Worker();
        }
    }
    
    // Decodes an obfuscated string from the key table.
    private static String decodeString(int offsetKey, int lengthKey, int valueKey)
    {
        // Builds a string of lengthKey + 1 characters. The first is 104 - valueKey, and each next
        // one is the previous minus table[offset] plus 1, with offset starting at 36 - offsetKey.
        // Each byte becomes a char with a zero high byte.
        int offset = 35 - offsetKey;
        int value = 104 - valueKey;
        int length = lengthKey + 1;
        byte[] table = encodedStrings;
        byte[] decoded = new byte[length];
        int last = length - 1;
        int pos;
        if(table == null)
        {
            value = last - offset + 1;
            pos = 0;
        } else
        {
            pos = 0;
        }
        while(true)
        {
            decoded[pos] = (byte)value;
            if(pos == last)
                return new String(decoded, 0);
            offset++;
            pos++;
            value = value - table[offset] + 1;
        }
    }
    
	/**
	 * Appends at the tail under the client's lock; dequeue takes from the head, so queued requests
	 * run in arrival order.
	 */
	private synchronized void enqueue(OCSPRequest ocspRequest, AsyncCallback callback)
	{
		RequestNode node = new RequestNode(ocspRequest, callback);
		if(queueTail == null)
		{
			queueTail = node;
			queueHead = node;
		} else
		{
			queueTail.next = node;
			queueTail = node;
		}
	}
	
    /**
     * Runs on the caller's thread and throws IOException when no worker can be had. The worker is
     * released in finally, so the count is restored even when the exchange fails.
     */
    public OCSPResponse query(OCSPRequest ocspRequest) throws IOException
    {
        Worker worker = acquireWorker(false);
        try
        {
            return worker.execute(ocspRequest);
        }
        finally
        {
            releaseWorker(worker, false);
        }
    }

	/**
	 * Does no network work on the caller's thread: the request either starts on a new thread or is
	 * queued. Both paths to enqueue occur only while asyncCount is above zero, so a running
	 * asynchronous worker is there to drain the queue.
	 */
	public synchronized void queryAsync(OCSPRequest ocspRequest, AsyncCallback callback)
    {
	    // asyncCount is read under the client's lock, together with any enqueue, against the
	    // limit of 4 concurrent asynchronous workers.
	    if(asyncCount >= 4)
		{
			enqueue(ocspRequest, callback);
		} 
        else
		{
		    try
		    {
	            Worker worker = acquireWorker(true);
	            // The node is not queued; the new thread starts with it as its first request.
	            worker.pending = new RequestNode(ocspRequest, callback);
	            (new Thread(worker)).start();
		    }
		    catch(IOException e)
		    {
		    	enqueue(ocspRequest, callback);
		    }
		}
	}

	/**
	 * Starts one worker on the queue head if there is one, and that worker then drains the rest. A
	 * refused worker is ignored, leaving the nodes to another running worker.
	 */
	private synchronized void resumeQueue()
	{
		if(queueHead == null)
			return;
		try
		{
			Worker worker = acquireWorker(true);
			worker.pending = dequeue();
			(new Thread(worker)).start();
		}
		catch(IOException ignored) { }
	}

	/**
	 * Removes and returns the head, or null when the queue is empty, and clears the tail with the
	 * last node. It is synchronized because workers call it from their own threads.
	 */
	final synchronized RequestNode dequeue()
	{
		if(queueHead == null)
			return null;
		RequestNode node = queueHead;
		queueHead = queueHead != queueTail ? queueHead.next : null;
		if(queueHead == null)
			queueTail = null;
		return node;
	}
	
	/**
	 * Joins the user name and password with a constant separator, encodes the bytes in a constant
	 * charset as Base64, and stores the trimmed text as authHeader for every later request. A null
	 * name or password clears it. Any failure becomes an IOException with a fixed message, and the
	 * cause is lost.
	 */
	public String setBasicAuthentication(String userName, String password) throws IOException {
		try {
			if (userName != null && password != null) {
				String userPass = userName+decodeString(encodedStrings[19], encodedStrings[46], encodedStrings[46] | 0x2e) + password;
				byte[] enc = Base64Util.encode(userPass.getBytes(decodeString(encodedStrings[52], encodedStrings[40], encodedStrings[40] | 0x10)), false);
				authHeader = new String(enc, decodeString(26, 8, 31)).trim();
			} else
				authHeader = null;
		} catch (Exception e) {
			throw new IOException(decodeString(encodedStrings[19], encodedStrings[19], encodedStrings[19] | 0x10));
		}

		return authHeader;
	}

	public void setKeepAlive(boolean enabled)
	{
		keepAlive = false;
	}

	/**
	 * Negative values become 0, meaning no timeout; sockets already open keep the value they were
	 * opened with.
	 */
	public void setTimeout(int ms)
	{
		timeout = ms >= 0 ? ms : 0;
	}
}
