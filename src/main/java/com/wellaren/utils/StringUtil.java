/*
 * Provides string checks: whether a string is blank, and whether it is an 11-digit mobile number
 * matching PHONE_NUMBER.
 */
package com.wellaren.utils;

import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtil {

	/** 中国大陆手机号: 1[3-9] 开头的 11 位数字 */
	private static final Pattern PHONE_NUMBER = Pattern.compile("^1[3-9]\\d{9}$");

	/** null, empty or only whitespace */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isPhoneNumber(String phoneNumber) {
		// The null check comes first because matcher cannot take null. matches needs the whole
		// string to fit, so 13812345678 passes but the same digits with a trailing space fail.
		return phoneNumber != null && PHONE_NUMBER.matcher(phoneNumber).matches();
	}
}
