package com.selvinia.zuoyeshenqi.util;

import java.nio.charset.Charset;

/**
 * 进制转换
 * <p>
 * Requests are built as hex text and turned into bytes with decodeHex; a byte is two hex
 * digits.
 */
public class BinHexOct {

	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	/**
	 * 字符串转十六进制
	 */
	public static String bin2Hex(String bin) {
		return toUtf8String(bin);
	}

	/**
	 * 十进制转十六进制, e.g. 12 gives "c", without padding
	 */
	public static String dec2Hex(int dec) {
		// Negative input gives two's complement digits, e.g. -1 gives "ffffffff".
		return Integer.toHexString(dec);
	}

	/**
	 * 十六进制转十进制
	 */
	public static int hex2Dec(String hex) {
		return Integer.parseInt(hex, 16);
	}

	/**
	 * 补齐为两个字节, e.g. "c" gives "000c"
	 * @param length  hex 的长度
	 * @param hex     十六进制字符串
	 */
	public static String hexTo2Byte(int length, String hex) {
		return padLeft(length, hex, 4);
	}

	/**
	 * 补齐为四个字节, e.g. "c" gives "0000000c"
	 */
	public static String hexTo4Byte(int length, String hex) {
		return padLeft(length, hex, 8);
	}

	private static String padLeft(int length, String hex, int width) {
		StringBuilder sb = new StringBuilder();
		// length is meant to be hex.length(). A hex already at width or longer gets no padding and
		// is not cut.
		for (int i = length; i < width; i++) {
			sb.append('0');
		}
		return sb.append(hex).toString();
	}

	/**
	 * 字符串的UTF-8字节转十六进制
	 */
	public static String toUtf8String(String s) {
		return encodeHexStr(s.getBytes(Charset.forName("UTF-8")));
	}

	/**
	 * 字节数组转十六进制
	 */
	public static String encodeHexStr(byte[] data) {
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			// The mask after the shift drops sign bits, so byte 0xA5 gives "a5".
			out[2 * i] = DIGITS[(data[i] >> 4) & 0x0F];
			out[2 * i + 1] = DIGITS[data[i] & 0x0F];
		}
		return new String(out);
	}

	/**
	 * 十六进制转字节数组
	 */
	public static byte[] decodeHex(char[] data) {
		// Checked first so that a trailing digit is never silently dropped.
		if (data.length % 2 != 0) {
			throw new IllegalArgumentException("odd number of hex digits");
		}
		byte[] out = new byte[data.length / 2];
		for (int i = 0; i < out.length; i++) {
			// Upper and lower case digits are both accepted, e.g. "0C" gives 12.
			out[i] = (byte) ((toDigit(data[2 * i]) << 4) | toDigit(data[2 * i + 1]));
		}
		return out;
	}

	private static int toDigit(char ch) {
		int digit = Character.digit(ch, 16);
		if (digit == -1) {
			throw new IllegalArgumentException("illegal hex digit " + ch);
		}
		return digit;
	}
}
