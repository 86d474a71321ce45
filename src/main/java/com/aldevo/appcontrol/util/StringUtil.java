/*
 * String helpers for URL file names, input checks, device-name cleanup and hex conversion between
 * bytes and text. formatPhoneIdentity writes the comma-separated "0x.." form that str2Byte reads
 * back one element at a time. bytes2Str renders a buffer as space-separated two-digit hex.
 */
package com.aldevo.appcontrol.util;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	private static final String TAG = StringUtil.class.getSimpleName();

	public static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
	public static final DecimalFormat DF_P_1 = new DecimalFormat("0.0");
	public static final DecimalFormat DF_P_2 = new DecimalFormat("0.00");
	public static final DecimalFormat DF_2 = new DecimalFormat("00");

	public static String getFileNameFromUrl(String url) {
		// Returns the text after the last '/', so "h/a/b.apk" gives "b.apk"; null or text with no
		// slash is returned unchanged.
		if (url != null && url.lastIndexOf("/") != -1) {
			return url.substring(url.lastIndexOf("/") + 1);
		}
		return url;
	}

	public static boolean checkPhoneNum(String phoneNum) {
		if (TextUtils.isEmpty(phoneNum)) {
			return false;
		}
		// Matches exactly 11 digits where the first is 1 and the second is 3 to 9.
		Pattern p = Pattern
				.compile("^((1[3456789]))\\d{9}$");
		Matcher m = p.matcher(phoneNum);
		return m.matches();
	}

	public static boolean checkAppName(String appName) {
		if (TextUtils.isEmpty(appName)) {
			return false;
		}
		// Allows 1 to 32 ASCII letters or hyphens, with no digits or spaces.
		Pattern p = Pattern
				.compile("^[a-zA-Z-]{1,32}$");//连字符-
		Matcher m = p.matcher(appName);
		return m.matches();
	}
	
	public static String formatDeviceName(String str) {
		String dest = null;
		if (str != null) {
			String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\]<>/?~！@#\ufffd \ue009\uf8f5￥%……& amp;*（）——+|{}【】‘；：”“’。，、？]";
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(str);
			// Every character in the class is deleted, then outer whitespace is trimmed; null in
			// gives null out.
			dest = m.replaceAll("").trim();
		}
		return dest;
	}

	public static String formatPhoneIdentity(byte[] indentity) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < indentity.length; i++) {
			// Masking with 0xff prints negative bytes as 80 to ff, not sign-extended; there is no
			// zero padding, so {-125, 3} gives "0x83,0x3".
			sb.append("0x").append(Integer.toHexString(indentity[i] & 0xff));
			if (i < indentity.length - 1) {
				sb.append(",");
			}
		}
		return sb.toString();
	}
	
	/**
	 * "0x1b"转byte
	 */
	public static byte str2Byte(String str) {
		// The prefix test ignores case; the text is parsed as base 16 and only the low 8 bits are
		// kept, so "0x83" gives 131, which casts to -125. Empty or non-hex text throws
		// NumberFormatException.
		if (str.toUpperCase().startsWith("0X")) {
			str = str.substring(2);
		}
		int val = Integer.valueOf(str, 16);
		return (byte) val;
	}

	private static final String HEX = "0123456789abcdef";

	public static byte charToByte(char c) {
		// Only lowercase hex digits map to 0 to 15; any other character gives -1.
		return (byte) HEX.indexOf(c);
	}

	public static String bytes2Str(byte[] bytes, int len) {
		StringBuilder builder = new StringBuilder("");
		// len must not exceed the array length; each byte becomes two lowercase digits plus a
		// space, and the mask after >>4 drops the sign bits, so {0x0a, -1} gives "0a ff ".
		for (int i = 0; i != len; ++i) {
			if ((bytes[i] & 0xf0) == 0) {
				builder.append("0");
				builder.append(HEX.charAt((bytes[i] & 0xf)));
			} else {
				builder.append(HEX.charAt((bytes[i] >> 4) & 0xf));
				builder.append(HEX.charAt(bytes[i] & 0xf));
			}
			builder.append(" ");
		}
		return builder.toString();
	}
}
