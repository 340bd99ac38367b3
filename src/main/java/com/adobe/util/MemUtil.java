/*
 * Thin allocation helpers: each returns a new zero-filled array, or an empty StringBuffer of that
 * initial capacity; a negative size throws.
 */
package com.adobe.util;

/**
 * Allocation of arrays and buffers.
 */
public class MemUtil {
	public static byte[] allocByte(int size) {
		return new byte[size];
	}

	public static int[] allocInt(int size) {
		return new int[size];
	}

	public static double[] allocDouble(int size) {
		return new double[size];
	}

	public static StringBuffer allocStringBuffer(int size) {
		return new StringBuffer(size);
	}
}
