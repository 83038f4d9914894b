/*
 * Delegates mobile number checks to StringUtil.isPhoneNumber, so both use one pattern.
 */
package com.wellaren.utils;

/**
 * 手机号校验 (same rule as StringUtil.isPhoneNumber)
 */
public class CheckMobileAndEmailUtils {

	public static boolean isMobileNO(String mobile) {
		return StringUtil.isPhoneNumber(mobile);
	}
}
