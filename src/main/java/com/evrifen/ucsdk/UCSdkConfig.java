/*
 * Static ids and debug flag that UCLoginManager passes into SDK initialization.
 */
package com.evrifen.ucsdk;

public class UCSdkConfig {
	//  serverId对应为创建的游戏区ID
    public static int cpId =763;
	public static int gameId =117556;
	public static int serverId =1505;
	public static boolean debugMode =false;//true为调试模式，false为正式模式。
}
