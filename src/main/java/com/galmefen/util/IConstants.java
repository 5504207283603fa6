/*
 * Interface fields are implicitly public static final, so implementing classes see INTENT_TITLE
 * unqualified.
 */
package com.galmefen.util;

public interface IConstants {

	// 意图跳转
	String INTENT_TITLE = "intent_title";
}
