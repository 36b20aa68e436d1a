package com.lordara.cpv.util;

/**
 * SafeThreadManager가 관리하는 스레드.<br>
 * 시작될 때 관리자에 등록되고, destroy()로 중지를 요청한다.
 */
public class SafeThread extends Thread
{
	public SafeThread()
	{
		super();
	}

	public SafeThread(String name)
	{
		super(name);
	}

	public synchronized void start()
	{
		SafeThreadManager.addThread(this);
		super.start();
	}

	/**
	 * 스레드 중지 요청. 호출자는 먼저 자신의 중지 플래그를 세우므로 인터럽트로 대기를 끝낸다.
	 */
	public void destroy()
	{
		interrupt();
	}
}
