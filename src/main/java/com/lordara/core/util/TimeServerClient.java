package com.lordara.core.util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/******************************************************************************
 * TimeServerClient : Use the Time Protocol (RFC 868) to determine the current
 * time from a server.
 ******************************************************************************/
public class TimeServerClient 
{
	private DatagramSocket  socket;
	private DatagramPacket  packet;
	private int		        packetSize;

	private static final short encodedChars[] = {24, -68, -24, 80, 1554, 6293, -4179, -12555, 16427, 863, -13195, 1315, 1346, 1351,
			1368, 1366, 1366, 1360, 1379, 1434, 12681, 8010, -2105, 6674, 1337, -18421, 1367, 1362, 1370, 1361, 1363,
			1361, 1375, 1361, 1363, 1369, 1367, 1362, 1362, 1369, 1365, 1365, 1365, 1441, 1333, 1365, 1397, 1310, 1365,
			1433, 1293, 1365, 1411, 1314, 1365, 1442, 1282, 1365, 3241, -491, 1562, 5173, -17007, 13493, 3729, 3005,
			2541, 2429, -17007, 18421, -3675, -10651, 15908, 6577, -3882, -13143, 16209, 441, -12555, 16427, 1351, 2040,
			5442, 1337, -18421};
    private static int configMask = 239;
    
    // Decodes a string of (lengthOffset + 15) chars from encodedChars
    private static String decodeString(int lengthOffset, int seed, int start)
    {
		int value = seed + 50;
		int length = lengthOffset + 15;
		int index = start * 2 + 4;
		short table[] = encodedChars;
		char decoded[] = new char[length];
		int last = length - 1;
		int j = 0;
		if (table == null) {
			value = index - value + 1365;
			index++;
		}
		for (;;) {
			decoded[j] = (char) value;
			if (j == last)
			{
				return new String(decoded);
			}
			j++;
			value = value - table[index] + 1365;
			index++;
		}
	}

    /**
     * Creates a client for the given host and port with the default
     * packet size and timeout.
     *
     * @param host  A <code>String</code> representation of the
     *                  host name.
     * @param port
     */
    public TimeServerClient(String host, int port) throws SocketException 
    {
        // Defaults are an 8192-byte receive buffer and a 30000 ms timeout.
        this(host, port, 8192, 30000);
    }

    /**
     * The constructor with a packet size parameter.
     *
     * @param host
     * @param port
     * @param packetSize
     */
    public TimeServerClient(String host, int port,  int packetSize) throws SocketException 
    {
        this(host, port, packetSize, 30000);
    }

    /**
     * The full constructor.
     *
     * @param host
     * @param port
     * @param packetSize
     * @param timeout
     */
    public TimeServerClient
    (
            String  host,
			int port,
			int packetSize,
			int timeout
    ) throws SocketException 
    {
		InetAddress addr = null;
        
		try {
			// If lookup fails, a SocketException is thrown before any socket is opened.
			addr = InetAddress.getByName(host);
		}catch(UnknownHostException e) {
			SocketException se = new SocketException(e.getMessage());
			se.initCause(e);
			throw se;
		}
		
		// The request is one byte. Under RFC 868 over UDP, any datagram asks the server for its
		// 4-byte time.
		packet = new DatagramPacket(new byte[1], 1, addr, port);
		this.packetSize = packetSize;
		// Port 0 binds an ephemeral local port. connect then limits sends and receives to the
		// server.
		socket = new DatagramSocket(0);
		socket.connect(addr, port);
		// After timeout ms, receive throws SocketTimeoutException. Callers catch it as an
		// IOException.
		socket.setSoTimeout(timeout);
    }


    /**
     * Attempts to connect to the specified <code>host</code>, and
     * returns the result of the attempt.
     *
     * @return  A <code>byte</code> array containing the bytes from
     *          the host, or <code>null</code> on error.
     */
    public byte[] poke()
            throws IOException 
    {
		byte[] retBuffer = null;

		try 
		{
			socket.send(packet);
			DatagramPacket responsePacket = new DatagramPacket(
                    new byte[packetSize],
                    packetSize);
			// A reply longer than packetSize is truncated to packetSize bytes.
			socket.receive(responsePacket);
			int responseLength = responsePacket.getLength();
			retBuffer = new byte[responseLength];
			System.arraycopy(responsePacket.getData(), 0, retBuffer, 0,
					responseLength);
		} catch (IOException ioexception) {
		}
		// Null when send or receive fails or times out.
		return retBuffer;
	}

    /**
     * Attempts to connect to the specified <code>host</code>, then
     * returns a <code>long</code> time value from the host.
     *
     * @return  A <code>long</code> time value, less offset, from the
     *          host, or <code>0</code> on error.
     */
    public long getTimefromTimeServer()
    {
    	long retTime = 0l;
		try {
			socket.send(packet);
			DatagramPacket responsePacket = new DatagramPacket(new byte[packetSize],
							packetSize);
			socket.receive(responsePacket);
			int responseLength = responsePacket.getLength();
			byte retBuffer[] = new byte[responseLength];
			System.arraycopy(responsePacket.getData(), 0, retBuffer, 0,
					responseLength);

			// configMask & 0x18 is 8, so the message is 23 chars. Any length other than 4 ends in
			// a return of 0.
			if(retBuffer.length != 4)
			{
				throw new IOException(decodeString(configMask & 0x18, -14365, 0));
			}
			else 
			{
				long secSinceEpoch = 0;
				for(int i = 0; i < 4; i++ )
				{
					secSinceEpoch <<= 8;
					// The & 0xff keeps negative bytes from sign-extending. The four bytes build an
					// unsigned big-endian count of seconds.
					secSinceEpoch |= retBuffer[i] & 0xff;
				}

				// The count is seconds since 1900. 2208988800 seconds lie between 1900 and 1970.
				// For example, the bytes 83 AA 7E 80 give exactly 2208988800, which becomes 0 ms.
				retTime = (secSinceEpoch - 2208988800l) * 1000;
			}
		} catch (IOException ioexception) {
		}
		
        return retTime;
    }

    /**
     * Closes the underlying socket.
     */
    public void close()
    {
        socket.close();
    }

    public static void main(String arg)
	{
		try
		{
			// 37 is the RFC 868 time port.
			TimeServerClient cntp = new TimeServerClient(decodeString(0, 0, 11), 37);
			long ms = cntp.getTimefromTimeServer();
			cntp.close();
			Date d = new Date(ms);
			// 239 & 0x14 is 4, so the pattern has 19 chars and its seed is 4 | 0x43 = 71.
			int seed = configMask & 0x14;
			DateFormat df = new SimpleDateFormat(decodeString(seed, seed | 0x43, 18));
			// A failed query gives 0 ms, which prints as the epoch.
			System.out.println(df.format(d));
		}
		catch (SocketException e)
		{
			e.printStackTrace();
		}
	}
}
