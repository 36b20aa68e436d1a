/*
 * Opens one TCP connection to a host and port on its own thread. init records the attempt time and
 * starts run, which connects, sets linger to zero and stamps creationTime. On failure it resets
 * the fields. creationTime encodes the state: -1 means the attempt is still pending, a positive
 * value means connected, and 0 means the attempt failed or the socket was handed out or closed.
 * getSocket hands the socket over at most once, and only while its age is within SocketManager's
 * alive time.
 */
package com.lordara.cpv.util;

import java.net.Socket;

public class ConnectionInfo extends Thread {

	private static final byte[] separatorData = 			
			{ 26, -55, -127, 77};

	private Socket socket		= null;
	private long   creationTime = -1;
	private long   trialTime	= 0;
	private String ipAddr		= null;
	private int    port			= 0;

	public ConnectionInfo(String ip, int port)
	{
		this.ipAddr	= ip;
		this.port	= port;
	}
	
	public void destory()
	{
		try {
			if (this.socket != null)
				this.socket.close();
		}
		catch (Exception e) {
			
		}
		
		this.socket				= null;
		this.creationTime		= 0;
		this.ipAddr				= null;
		this.port				= 0;
	}
	
	public long getCreationTime()
	{
		return this.creationTime;
	}
	
	public String getHostInfo()
	{
		byte[] data = separatorData;

		// Its only use is a null check that picks the one-character separator placed between
		// address and port.
		byte[] casdf = {(byte) (data == null ? 59 : 58)};

		
		return this.ipAddr + new String (casdf, 0) + this.port;
	}
	
	public String getIPAddr()
	{
		return this.ipAddr;
	}
	
	public int getPort()
	{
		return this.port;
	}
	
	public Socket getSocket()
	{
		if (this.socket == null)
			return null;
		
		// 시간이 지나버렸으면 그것의 정해진 삶을 다 했으므로 쓰지 않는다.
		if (this.isValid()) {
			// The fields are cleared when the socket is handed over, so a second call returns null
			// and ownership passes to the caller.
			Socket socket = this.socket;
			this.socket				= null;
			this.creationTime		= 0;
			this.ipAddr				= null;
			this.port				= 0;
			
			return socket;
		}

		// 살아있는건데 시간지났으면 가져갈 수 없으므로 소켓 닫기만 한다.
		this.destory();
		
		return null;
	}
	
	public long getTrialTime()
	{
		return this.trialTime;
	}
	
	public long getValidTime()
	{
		// The alive time is in seconds, so it is multiplied by 1000; for example, created at 10000
		// ms with 30 s alive and now 35000 ms leaves 5000 ms, and a negative result becomes 0.
		long t = creationTime + SocketManager.getSocketAliveTime() * 1000 -
		System.currentTimeMillis();

		return t < 0 ? 0 : t;
	}

	/**
	 * 연결 시도를 시작한다.
	 */
	public void init()
	{
		this.trialTime = System.currentTimeMillis();
		this.start();
	}
	
	public boolean isReady()
	{
		// true only while run has not yet finished, because both success and failure overwrite the
		// initial -1.
		return (this.creationTime < 0);
	}
	
	public boolean isValid()
	{

		if (this.creationTime <= 0)
			return false;

		return this.getValidTime() > 0;
	}
	
	public void run()
	{
		try {
			this.socket	= new Socket(this.ipAddr, this.port);
			// A zero linger timeout makes close reset the connection at once, without waiting for
			// unsent data.
			this.socket.setSoLinger(true, 0);
			this.creationTime	= System.currentTimeMillis();
		}
		catch (Exception e) {

		
			this.socket				= null;
			this.creationTime		= 0;
			this.ipAddr				= null;
			this.port				= 0;
		}
	}
}
