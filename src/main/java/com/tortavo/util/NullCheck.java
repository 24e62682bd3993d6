/*
 * Only null, zero-length strings and zero-length object arrays count as empty; blank strings,
 * empty collections and primitive arrays such as int[] give false.
 */
package com.tortavo.util;

/**
 * <p>空值判断
 */
public class NullCheck {

	/**
	 * True for null, an empty String and an empty array.
	 */
	public static boolean isNull(Object obj) {
		if (obj == null)
			return true;
		if (obj instanceof String)
			return ((String) obj).length() == 0;
		if (obj instanceof Object[])
			return ((Object[]) obj).length == 0;
		return false;
	}
}
