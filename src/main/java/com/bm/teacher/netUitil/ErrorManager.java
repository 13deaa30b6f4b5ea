/*
 * Holds a shared message prefix for network requests that get no answer for too long.
 */
package com.bm.teacher.netUitil;

/*
 * 网络请求错误捕获管理类————————统一网络请求错误，方便客户请求操作
 */
public class ErrorManager {
	public static final String NetLong = "网络长时间未反应" + ",";
}
