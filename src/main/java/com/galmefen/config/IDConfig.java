/*
 * Shared mutable static strings for the current user's session; each starts out null until some
 * other code assigns it.
 */
package com.galmefen.config;

public class IDConfig {
	public static String WUYE_ID;
	// 头像
	public static String USER_AVAR;
	// 名称
	public static String USER_NAME;
	// 用户id
	public static String USER_ID;
	
	public static String QIANDAO;
	
	public static String TOKEN;

}
