package com.bm.teacher.uitil;

public class StringUtil {

	/** A tab that MainActivity shows on its next resume (1 首页, 3 教师中心), then resets to 0. */
	public static int fragment = 0;

	/** An 11-digit mainland mobile number. */
	public static boolean isMobile(String s) {
		return s != null && s.matches("1[3-9]\\d{9}");
	}
}
