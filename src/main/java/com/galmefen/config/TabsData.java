/*
 * Three parallel arrays describe the tabs, where index i in each array is the same tab, so their
 * lengths must stay equal.
 */
package com.galmefen.config;

import com.galmefen.R;

/**
 * 
 *	tab: E站， 我的， 帮助
 **/
public class TabsData {
	public static int[] normalIconRes = { R.drawable.new_galmefen_1, 
												R.drawable.new_me_1, R.drawable.new_help_1 };
	public static int[] lightIconRes = { R.drawable.new_galmefen_2,
			R.drawable.new_me_2, R.drawable.new_help_2};

	public static String[] text = { "E站", "我的","帮助"};
}
