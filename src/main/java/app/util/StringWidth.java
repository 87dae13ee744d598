/*
 * Measures display width: each character counts one, and characters from U+0391 to U+FFE5 count
 * two.
 */
package app.util;

import android.text.TextUtils;

public class StringWidth {

	/**
	 * 
	 * 返回长度， 中文占两个长度
	 */
	public static int displayWidth(String s) {
		if (TextUtils.isEmpty(s))
			return 0;

		int i = 0;
		for (int j = 0; j < s.length(); j++) {
			String s1 = s.substring(j, j + 1);
			if (s1.matches("[Α-￥]"))
				++i;
			++i;
		}
		return i;
	}
}
