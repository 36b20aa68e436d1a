package com.lordara.cpv.util;

/**
 * cpv 디버그 출력.
 */
public class Debug
{
	/** true이면 처리된 예외의 스택 트레이스를 출력한다 */
	public static boolean debug = false;

	/**
	 * 처리된 예외를 디버그 모드에서 출력한다.
	 * 
	 * @param e 예외
	 */
	public static void handleException(Throwable e)
	{
		if(debug && e != null)
		{
			e.printStackTrace();
		}
	}
}
