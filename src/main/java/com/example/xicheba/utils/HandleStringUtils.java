/*
 * Returns an empty string for any error message and ignores its argument.
 */
package com.example.xicheba.utils;

public class HandleStringUtils {
	public static String handleErrorMsg(String msg){
		return "";
	}
}
