/*
 * Keeps a static registry of server endpoints and a pool of pre-opened ConnectionInfo objects for
 * them, and hands those connections out to callers. Each endpoint is held at the same index in
 * three parallel vectors (address, port, name), which addHost and removeHost edit under the class
 * lock. A single background thread, started by startPool, wakes every 1.5 seconds. On each pass it
 * discards dead connections and tops each endpoint back up to socketPoolSize. getSocket takes a
 * matching pooled socket out of the pool under the connections lock, or opens a new Socket when
 * none is usable.
 */
package com.lordara.cpv.util;

import com.lordara.core.INISAFECore;

import java.io.IOException;
import java.net.Socket;
import java.util.Vector;

public class SocketManager extends
		SafeThread
{
	/**
	 * Source table for decodeString, which derives the log message text and the pool thread's name
	 * from it; callers choose the start index, length and seed.
	 */
	private final static short[] encodedShorts = {
		100,-2,-17,43,-3449,-12543,11182,3774,1218,-16118,16034,-3449,-12543,14963,6041,-20962,16125,5194,-21278,14,3686,-14438,16034,-3449,-12543,11182,-11154,21521,-8329,-13150,15894,-15866,-12,40,-14,26,6,20,-1,98,-31,-6,1,27,8,16,1,26,-66,18,5,28,12,9,92,-12,40,11,14,42,-25,10,13,98,-12,40,-14,26,6,20,-1,98,-34,-17,14,17,90,14354,7098,-21410,1,27,27,6,12,7,31,43,-25,10,13,98,-12,40,-14,26,6,20,-1,98,-34,-17,14,17,90,12954,8610,-21522,1,27
	};

	/**
	 * hosts, ports and hostNames are parallel: index i in each describes one endpoint, so every
	 * add or remove touches all three at the same index.
	 */
	private static Vector hosts = new Vector();

	private static Vector ports = new Vector();

	private static Vector hostNames = new Vector();

	/**
	 * Pooled ConnectionInfo objects for all endpoints, shared by run and getSocket, which lock
	 * this vector itself rather than the class.
	 */
	private static Vector connections = new Vector();

	public static int socketAliveTime = 20;

	/**
	 * Target number of pooled connections per endpoint. run reads it on every pass, so a change
	 * takes effect on the next pass.
	 */
	public static int socketPoolSize = 5;

	private static SocketManager poolThread = null;

	/**
	 * Checked at the top of each run pass; setting it ends the thread after its current pass and
	 * sleep.
	 */
	protected boolean stop = false;

	/**
	 * Replaces all four vectors with empty ones, dropping every registered endpoint and every
	 * pooled connection; removeHost uses it so the parallel lists never stay misaligned after an
	 * error.
	 */
	private static void resetLists(){
		hosts = new Vector();
		ports = new Vector();
		hostNames = new Vector();
		connections = new Vector();
	}

	/**
	 * Duplicates are keyed on address and port only: adding ("h", 80, "a") and then ("h", 80, "b")
	 * leaves only the first entry.
	 */
	public static synchronized void addHost(String ipaddr,
		int port,
		String hostName)
	{
		for (int i = 0; i < hosts.size(); i++){
		try{
			if (ipaddr.equals(hosts.elementAt(i)) &&
				ports.size() > 0 &&
				((Integer)ports.elementAt(i)).intValue() == port)
				return;
		}
		catch (Exception ex){
			INISAFECore.CoreLogger(INISAFECore.WARN, decodeString(encodedShorts[53], 52, -10845) + ex.toString());
		}
		}

		// Appending to all three vectors keeps the indexes aligned; the pool thread starts filling
		// the new endpoint on its next pass.
		hosts.addElement(ipaddr);
		ports.addElement(new Integer(port));
		hostNames.addElement(hostName);

		short s = encodedShorts[45];
		String msg1 = decodeString(s, s | 73, -10831);
		s = encodedShorts[42]; s -= 1; int i = encodedShorts[59];
		String msg2 = decodeString(s, i, -10806);
		s = encodedShorts[61];
		String msg3 = decodeString(s, i, -10792);
		INISAFECore.CoreLogger(INISAFECore.DEBUG, msg1 + ipaddr + msg2 + port + msg3 + hostName);
	}

	public static Socket getSocket(String ipaddr, int port)
		throws IOException
	{
		// Locks only the pool, so this can run while endpoints are being added or removed.
		synchronized (connections)
		{
			try{
				int size = connections.size();

				int i = encodedShorts[19]; int j = i + 1; int k = encodedShorts[42];
				String msg1 = decodeString(i, j, k - 1);
				INISAFECore.CoreLogger(INISAFECore.DEBUG, msg1 + size);

				// The first valid entry matching both address and port wins; entries failing
				// isValid are left for run to destroy.
				for (i = 0; i < size; i++){
					ConnectionInfo connInfo =
						(ConnectionInfo)connections.elementAt(i);
					if (connInfo.getIPAddr().equals(ipaddr) &&
						connInfo.getPort() == port)
					{
						if (!connInfo.isValid())
							continue;
						try{
							// Removing the entry before returning its socket means the caller
							// alone holds it; run creates a replacement on its next pass.
							connections.removeElementAt(i);

							Socket skT = connInfo.getSocket();
							if (skT != null){
								i = encodedShorts[45]; j = encodedShorts[38];
								String msg5 = decodeString(i, j, j & 5240);
								INISAFECore.CoreLogger(INISAFECore.DEBUG, msg5);
								return skT;
							}
						}
						catch (Exception e){ }
					}
				}
			} catch (Exception ex){ }

			// Fallback when no pooled socket matched or the scan threw. Turning SO_LINGER off
			// gives close() its default behaviour.
			Socket skT = new Socket(ipaddr, port);
			skT.setSoLinger(false, 0);
			return skT;
		}
	}

	public static int getSocketAliveTime(){
		return socketAliveTime;
	}

	/**
	 * Total pooled connections across all endpoints, not a per-host count.
	 */
	public static int getSocketCount(){
		return connections.size();
	}

	public static int getSocketPoolSize(){
		return socketPoolSize;
	}

	/**
	 * Walks backwards so that removing index i does not shift entries not yet visited, which
	 * removes every endpoint carrying this name; any exception clears the whole registry and the
	 * pool.
	 */
	public static synchronized void removeHost(String hostName){
		for (int i = hostNames.size() - 1; i >= 0; i--){
		try{
			if (hostName.equals(hostNames.elementAt(i)) &&
				hosts.size() > 0 &&
				ports.size() > 0)
			{
				String ipaddr = (String)hosts.elementAt(i);
				int port = ((Integer)ports.elementAt(i)).intValue();
				hosts.removeElementAt(i);
				ports.removeElementAt(i);
				hostNames.removeElementAt(i);
				short s = encodedShorts[45];
				String msg1 = decodeString(s, s | 45, -10831);
				s = encodedShorts[42]; s -= 1; int k = encodedShorts[59];
				String msg2 = decodeString(s, k, -10806);
				s = encodedShorts[61];
				String msg3 = decodeString(s, k, -10792);
				INISAFECore.CoreLogger(INISAFECore.DEBUG, msg1 + ipaddr + msg2 + port + msg3 + hostName);
			}
		}
		catch (Exception ex){
			int k = encodedShorts[52];
			INISAFECore.CoreLogger(INISAFECore.WARN, decodeString(k, k | 65, -10862) + ex.toString());
			resetLists();
		}
		}
	}

	/**
	 * Stops at the first match, since addHost keeps each address and port pair unique.
	 */
	public static synchronized void removeHost(String ipaddr, int port){
		for (int i = 0; i < hosts.size(); i++){
		try{
			if (ipaddr.equals(hosts.elementAt(i)) &&
				((Integer)ports.elementAt(i)).intValue() == port)
			{
				String hostName = (String)hostNames.elementAt(i);
				hosts.removeElementAt(i);
				ports.removeElementAt(i);
				hostNames.removeElementAt(i);
				short s = encodedShorts[45];
				String msg1 = decodeString(s, s | 45, -10831);
				s = encodedShorts[42]; s -= 1; int k = encodedShorts[59];
				String msg2 = decodeString(s, k, -10806);
				s = encodedShorts[61];
				String msg3 = decodeString(s, k, -10792);
				INISAFECore.CoreLogger(INISAFECore.DEBUG, msg1 + ipaddr + msg2 + port + msg3 + hostName);
				return;
			}
		}
		catch (Exception ex){
			int k = encodedShorts[52];
			INISAFECore.CoreLogger(INISAFECore.WARN, decodeString(k, k | 65, -10862) + ex.toString());
			resetLists();
		}
		}
	}

	public static void setSocketAliveTime(int time){
		socketAliveTime = time;
	}

	public static void setSocketPoolSize(int size){
		socketPoolSize = size;
	}

	/**
	 * A running thread is flagged to stop and given 1.5 seconds, one loop sleep, to finish its
	 * pass before it is destroyed; failures here are ignored and a fresh thread is always started.
	 */
	public static void startPool(){
		if (poolThread != null && !poolThread.stop){
			try{
				poolThread.stop = true; Thread.sleep(1500);
				poolThread.destroy(); poolThread = null;
			}
			catch (Exception ex){ }
		}

		poolThread = new SocketManager();
		short s = encodedShorts[62];
		poolThread.setName(decodeString(s, s | 16, -10831));
		poolThread.stop = false; poolThread.start();
	}

	/**
	 * Only flags the thread, which finishes its current pass; clearing the reference lets
	 * startPool start a new thread without waiting.
	 */
	public static void stopPool(){
		if (poolThread != null)
			poolThread.stop = true;
		poolThread = null;
	}

	@Override
	public void run()
	{
		while (!this.stop){
			// Holding the class lock blocks addHost and removeHost for the whole pass, so index i
			// names the same endpoint in both loops.
			synchronized (SocketManager.class){
				String ipaddr;
				int size = hosts.size();
				// nums[i] counts the live pooled connections for endpoint i.
				int[] nums = new int[size];
				for (int i = 0; i < size; i++){
					ipaddr = (String)hosts.elementAt(i);
					int port = ((Integer)ports.elementAt(i)).intValue();
					
					synchronized (connections){
						// Iterates backwards so that removing index j does not skip the next
						// entry.
						for (int j = connections.size() - 1; j >= 0; j--){
							ConnectionInfo info =
								(ConnectionInfo)connections.elementAt(j);

							// Remove disabled socket
							if (!info.isReady() && !info.isValid()){
								info.destory();
								connections.removeElementAt(j);
								continue;
							}
							if (info.getIPAddr() == null) continue;

							if (info.getIPAddr().equals(ipaddr) &&
								info.getPort() == port)
							{
								nums[i]++;
							}
						}
					}
				}

				for (int i = 0; i < size; i++){
					ipaddr = (String)hosts.elementAt(i);
					int port = ((Integer)ports.elementAt(i)).intValue();
					// With socketPoolSize 5 and nums[i] 3, this creates 2 connections; a count
					// above the target creates none and removes nothing. A failed init is ignored
					// and retried on the next pass.
					for (int j = 0; j < (socketPoolSize - nums[i]); j++){
						try{
							ConnectionInfo info =
								new ConnectionInfo(ipaddr, port);
							info.init();
							connections.addElement(info);
						}
						catch (Exception ex){ }
					}
				}
			}

			// Sleeps outside the locks so getSocket and registry changes can proceed between
			// passes.
			try{ sleep(1500); } catch (Exception ex){ }
		}
	}
	/**
	 * Builds paramOffset+1 chars. The first is -10748 - paramVIndex, and each next one subtracts
	 * encodedShorts[paramCount+5], then the following entries, and adds 14.
	 */
	private static String decodeString(int paramOffset, int paramCount, int paramVIndex)
	{
		short[] codedChar = encodedShorts;
		int ptr = paramOffset + 1, vIndex = paramCount + 4, decodeVal = -10748 - paramVIndex;
		char[] decodeBufferOfChar = new char[ptr];
		int pos = -1;
		int mark = ptr - 1;
		if(codedChar == null) {
			decodeVal = (vIndex - decodeVal) + 14;
			pos = -1;
		}
		for(;;) {
			pos++;
			decodeBufferOfChar[pos] = (char)decodeVal;
			vIndex++;
			if(pos == mark)
				break;
			decodeVal = decodeVal - codedChar[vIndex];
			decodeVal += 14;
		}
		return new String(decodeBufferOfChar);
	}
}
