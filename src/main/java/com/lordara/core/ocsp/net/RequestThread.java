/*
 * Runs one OCSP exchange on its own thread. run opens an HTTP connection to the given URL, sets
 * the method and headers from strings built by decodeString, and posts the request's encoded
 * bytes. It then stores the status code and, when the body arrives as a stream, an OCSPResponse
 * parsed from it in public fields. finished is set at the end of run whether or not it succeeded,
 * so callers poll it before reading responseCode and response. Exceptions inside run are printed,
 * not propagated, and disconnect needs run to have opened the connection first.
 */
package com.lordara.core.ocsp.net;

import com.lordara.asn1.ASN1Exception;
import com.lordara.core.INISAFECore;
import com.lordara.core.ocsp.OCSPRequest;
import com.lordara.core.ocsp.OCSPResponse;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * OCSP 서버에 요청을 보내고 응답을 받아오는 스레드
 */
final class RequestThread extends java.lang.Thread
{
    /**
     * Holds the raw getContent result, replaced by an OCSPResponse only when that result was an
     * InputStream whose body parsed.
     */
    public Object response;

    /**
     * Difference table read by decodeString: each character of a built string is the previous one
     * plus an entry plus 698.
     */
    private static final short[] szMyStrings = {    
    		51,-84,36,99,-699,-694,-697,-683,-698,-702,-701,-704,-700,-679,-709,-692,-699,-761,-634,-710,-682,-701,-765,-629,-711,-686,-694,-714,-684,-697,-671,-690,-695,-705,-699,-766,-615,-712,-689,-708,-766,-651,-710,-682,-701,-746,-630,-701,-679,-717,-763,-698,-668,-698,-728,-710,-682,-701,-746,-645,-701,-704,-742,-15049,-7375,20330,-14814,-2602,15322,-672,-724,-671,-690,-695,-705,-699,-766,-627,-700,-683,-782,-651,-710,-682,-701,-746,-630,-701,-679,-717,-763,-698,-668,-698,-728,-671,-690,-695,-705,-699,-766,-627,-700,-683,-782,-651,-710,-682,-701,-746,-630,-701,-679,-717,-763,-698,-668,-698,-728,-651,-710,-682,-701,-746,-15241,-5910,19057,-20330,4426,1794,11318,-622,-705,-689,-705,-685,-710,-770,-672,-724,-654,-698,-702,-725,-701,-704,-707,-654,-699,-698,-707,-700,-681,-709,-692,-699,-776,-630,-693,-688,-714,-686,-699,-698,-707,-700,-681,-768,-679,-684,-701,-699,-699,-693,-712,-732,-654,-709,-697,-767,-668,-698,-698,-728,-654,-699,-692,-713,-689,-692,-769,-667,-673,-689,-705,-685,-710,-689,-695,-694,-712,-654,-699,-692,-713,-689,-692,-769,-659,-661,-707,-709,-654,-699,-698,-707,-700,-681,-709,-692,-699,-701,-704,-774,-619,-695,-780,-616,-711,-686,-779,-625,-688,-781,-620,-691,-707,-698,-760,-712,-671,-690,-695,-705,-699,-766,-614,-703,-777,-630,-697,-700,-686,-709,-697,-767,-651,-710,-682,-701,-746,-630,-701,-679,-717,-763,-672,-724
    };
    /**
     * Mixed into the index and length arguments that run passes to decodeString.
     */
    private static int nOffset = 78;

    private HttpURLConnection conn		=	null;
    private String url                  =	null;

    /**
     * Set as the last step of run, after responseCode and response were assigned or the failure
     * was printed.
     */
    public boolean finished			    =   false;
    public int responseCode				=	0;

    private OCSPRequest ocspReqBase 	=	null;

    public RequestThread(String u, OCSPRequest b)
    {
        this.url			=	u;
        this.ocspReqBase	=	b;
    }

    /**
     * Builds length + 4 characters: the first is shift + 67, and each next one adds the table
     * entry at 240 - start onward, plus 698, to the previous. For example, length 0 yields 4
     * characters and reads 3 entries. start, shift and length must keep pos inside the table.
     */
    private static String decodeString(int start, int shift, int length)
    {
        short[] s = szMyStrings;
        int ch = shift + 67;
        int pos = 240 - start;
        int size = length + 4;
        char[] strbuf = new char[size];
        
        int k = 0;
                    
        if(s == null)
        {
            ch = size + pos + 698;
            pos++;
            k = 0;
        }
        
        do
        {
            strbuf[k] = (char)ch;
            // Returning once size characters exist means exactly size - 1 table entries are read.
            if(++k == size)
            {
                return new String(strbuf);
            }
            ch = ch + s[pos] + 698;
            pos++;
        } while(true);
    }

    /**
     * With len -1 (unknown length) this reads to end of stream in 4096-byte chunks. With len >= 0
     * it reads exactly len bytes and throws EOFException if the stream ends first. For example,
     * len 5000 asks for 4096 and then 904, and len 0 returns an empty array without reading.
     */
    private static byte[] readBody(InputStream is, int len) throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int remaining = len;
        while (len < 0 || remaining > 0)
        {
            int want = (len < 0) ? chunk.length : Math.min(chunk.length, remaining);
            int read = is.read(chunk, 0, want);
            if (read == -1)
            {
                if (len >= 0)
                {
                    throw new EOFException();
                }
                break;
            }
            bos.write(chunk, 0, read);
            remaining -= read;
        }
        return bos.toByteArray();
    }

    public final void disconnect()
    {
        INISAFECore.CoreLogger(INISAFECore.DEBUG, decodeString(szMyStrings[3] + 1, 5, 25));

        // conn is assigned only inside run, so this must follow run's connection step.
        conn.disconnect();
    }

    public final void run()
    {
        try
        {
            // Decoded prefix for the debug line; s04 is reused for the closing log message.
            String s04 = decodeString(185, (nOffset & 0x3d), 1 + (nOffset & 0x3d));
        	
        	INISAFECore.CoreLogger(INISAFECore.DEBUG, s04 + url);
                    	
            // Checked after the log line, so a null URL is still logged. The IOException thrown
            // here lands in the catch below, and finished is still set.
            if ((this.url == null) || (this.ocspReqBase == null))
            {
                throw new IOException(decodeString(nOffset >>> 2, szMyStrings[0] - 1, 0x5c & (szMyStrings[0] - 1)));
            }

            // OCSP Server에 연결
            conn		=	(HttpURLConnection)(new URL(url)).openConnection();
            // Output must be enabled before getOutputStream is called below.
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);

            // The method and headers must be set before getOutputStream, since opening the output
            // stream starts the connection.
            conn.setRequestMethod(decodeString(236, 13, 0));
            conn.setRequestProperty		(decodeString(nOffset >>> 1, 0, 8), decodeString(233, 30, 20));
            // This header carries the byte count of the encoded request, the same bytes written to
            // the body below.
            conn.setRequestProperty		(decodeString(56, 0, 10), Integer.toString(ocspReqBase.getEncoded().length));
            conn.setRequestProperty		(decodeString(28, 0, 6), decodeString(43, 32, 1));

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

            if (ocspReqBase.getEncoded().length < -1)
            {
                String s = decodeString(210, 3, 22);
                INISAFECore.CoreLogger(INISAFECore.ERROR, s + ocspReqBase.getEncoded().length);
                throw new IOException(s + ocspReqBase.getEncoded().length);
            }

            dos.write(ocspReqBase.getEncoded());
            dos.flush();
            // Closing the stream ends the request body before the response is asked for.
            dos.close();

            // Read before the body: an error status makes getContent() throw, and the code must
            // still reach the caller.
            this.responseCode	=	conn.getResponseCode();
            // getContent's type depends on the content handler chosen for the reply; only an
            // InputStream result is read and parsed.
            response = conn.getContent();
            if (response instanceof InputStream)
            {
                // -1 means the length is unknown, and readBody then reads to end of stream.
                int len = conn.getContentLength();
                if (len < -1)
                {
                    String requestMessage = decodeString(145, 3, 42)+ len;
                    INISAFECore.CoreLogger(INISAFECore.ERROR, requestMessage);
                    throw new IOException(decodeString(169, 3, 21)+len);
                }
                // The body is read from a fresh getInputStream call, not from the object
                // getContent returned.
                InputStream is = conn.getInputStream();
                try
                {
                    byte[] buf = readBody(is, len);
                    
                    // A body that fails ASN.1 parsing is rethrown as IOException, leaving response
                    // as the raw stream.
                    response = new OCSPResponse(buf);
                }
                catch(ASN1Exception e)
                {
                	e.printStackTrace();
                    INISAFECore.CoreLogger(INISAFECore.ERROR, decodeString(0, 3, 25)+e.getMessage());
                    throw new IOException(decodeString(0, 3, 25)+e.getMessage());
                }
                finally
                {
                    // Runs on success and on ASN.1 failure, so the body stream is closed either
                    // way.
                    if (is != null)
                        is.close();
                }
            }
            // Logged only when run reaches the end without an exception.
            s04 = decodeString(nOffset & 0x1f8, 15, 13);
            INISAFECore.CoreLogger(INISAFECore.DEBUG, s04 + this.responseCode);
        }
        catch(Exception e)
        {
            // Every failure ends here, so the caller learns of it only through finished and
            // whatever fields were set before the failure.
            e.printStackTrace();
        }
        // Outside the try, so it runs after success and after any caught exception.
        finished = true;
    }
}
