/*
 * Cleans text for display and shortens it. filterString swaps full-width punctuation for ASCII,
 * strips 『』 and trims, and the other two methods call it before cutting to one line or to wrapped
 * lines.
 */
package com.galmefen.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class TextUtil {

	public static String filterString(String str) {
		String string = "";

		// Null or empty input yields an empty string, never null.
		if (!TextUtils.isEmpty(str)) {
			string = str.replaceAll("：", ":").replaceAll("，", ",")
					.replaceAll("？", "?").replaceAll("！", "!")
					.replaceAll("【", "[").replaceAll("】", "]");
			String regEx = "[『』]"; // 清除掉特殊字符
			Pattern p = Pattern.compile(regEx);
			string = p.matcher(string).replaceAll("");
			string = string.trim();
		}
		return string;
	}

	// 单行
	public static String getSingleLines(String text) {
		String s = filterString(text);
		// Text over 12 characters keeps its first 12 plus "...", so a 15-character string becomes
		// 12 characters and "...".
		if (!TextUtils.isEmpty(s) && s.length() > 12) {
			s = new StringBuilder()
					.append(s.substring(0, 12)).append("...")
					.toString();
		}
		return s;
	}

	// 多行
	public static String getSeveralLines(String text, int lineNum, int maxLine) {
		String s = filterString(text);
		String tempStr = "";
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(s)) {
			int length = s.length();
			int lines;
			// Lines are counted by rounding up: 25 characters at lineNum 10 give 3 lines, the last
			// holding 5. A lineNum of 0 throws ArithmeticException.
			if (length % lineNum == 0) {
				lines = length / lineNum;
			} else {
				lines = length / lineNum + 1;
			}
			for (int i = 0; i < lines; i++) {
				sb.append(
						s.substring(i * lineNum,
								((i + 1) * lineNum) > length ? length
										: (i + 1) * lineNum)).append("\n");
				// When the text fits within maxLine lines, the result keeps a newline after its
				// last line.
				tempStr = sb.toString();
				if (i == maxLine - 1 && lines > maxLine) {
					// Text longer than maxLine lines: the cut removes the trailing newline and the
					// two characters before it, then adds "...".
					tempStr = new StringBuilder()
							.append(tempStr.substring(0, tempStr.length() - 3))
							.append("...").toString();
					break;
				}
			}
			sb.delete(0, sb.length());
		}
		return tempStr;
	}
}
