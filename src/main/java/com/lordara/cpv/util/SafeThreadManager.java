/*
 * Keeps a single background thread that, every 1.5 seconds, removes registered threads that are no
 * longer alive from a shared static Vector. startManager tells any running instance to stop and
 * waits. It then creates, names and starts a new instance. allStop stops every registered thread
 * and empties the registry. stopManager only sets the flag, so the loop ends after its current
 * sleep.
 */
package com.lordara.cpv.util;

import java.util.Vector;

public class SafeThreadManager extends SafeThread
{
	private static final byte[] encodedData = 
		{ 62, 46, 55, 23, -22, -13, -7, 61, -60, -28,

		-18, 5, -4, -11, 60, -53, -28, -21, 5, -14,

		-6, -21 };

	/**
	 * Shared by every instance and every caller; the iterating loops lock it so that removals and
	 * clearing do not interleave with other list updates.
	 */
	private static Vector threads = new Vector();

	private static SafeThreadManager instance = null;
	protected boolean stop = false;

	/**
	 * Thread등록
	 * 
	 * @param thread SafeThread의 객체
	 */
	public static void addThread(SafeThread thread)
	{
		threads.add(thread);
	}


	/**
	 * 모든 Thread 중지
	 */
	public static void allStop()
	{
		synchronized(threads)
		{
		// The lock is held for the whole pass, so threads registered during allStop wait and stay
		// in the list after it is cleared.
		for(int i=0; i<threads.size(); i++)
		{
			Thread thread = (Thread)threads.elementAt(i);
			try
			{
				if(thread != null)
				{
					thread.stop();
				}
			}
			catch(Exception e)
			{

			}
		}
		threads.clear();
		}
	}

	/**
	 * Thread Manager 시작
	 */
	public static void startManager()
	{
		// A running instance gets its stop flag and 1500 ms, one polling interval, to leave its
		// loop; any exception during this shutdown is ignored.
		if (instance != null)
		{
			if (!instance.stop)
			{
				try
				{
					instance.stop = true;
					Thread.currentThread().sleep(1500);
					instance.destroy();
					instance = null;
				}
				catch (Exception ex)
				{
				}
			}
		}
		SafeThreadManager manager = instance = new SafeThreadManager();

		// 스레드 이름 복원
		byte[] data = encodedData;
		// The 19-byte thread name starts at 83, and each later byte subtracts the next table entry
		// plus 8, starting at index 4.
		byte[] decodeBuffer = new byte[19];
		int index = 4;
		int temp = 83;
		int i;

		if (data == null)
		{
			int shifted = 83 - index;
			index = 4 + 1;
			temp = shifted - 8;
			i = 0;
		}
		else
		{
			i = 0;
		}

		while (true)
		{
			int next = i + 1;
			decodeBuffer[i] = (byte) temp;

			if (next == 19)
				break;

			temp = temp - data[index] - 8;
			index++;
			i = next;
		}

		manager.setName(new String(decodeBuffer, 0));
		instance.stop = false;
		instance.start();
	}

	public static void stopManager()
	{
		if(instance != null) instance.stop = true;
		// The old instance keeps running until it next checks stop, which can take up to one 1500
		// ms sleep.
		instance = null;
	}	

	public void run()
	{
		while(!this.stop)
		{
			synchronized(threads)
			{
				// The loop walks backwards, so removeElementAt shifts only elements that have
				// already been checked.
				for(int i=threads.size()-1; i>=0; i--)
				{
					Thread thread = (Thread)threads.elementAt(i);
					if(thread != null)
					{
						if(!thread.isAlive())
						{
							threads.removeElementAt(i);
						}
					}
				}
			}
			try
			{
				sleep(1500);
			}
			catch(Exception e)
			{

			}
		}
	}

}
