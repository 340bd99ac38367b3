package com.adobe.acrobat.util;

import java.util.Arrays;

/**
 * Sorting of string arrays in their natural order.
 */
public class QuickSort {
	/** Sorts a[lo..hi], both ends included. */
	public static void sort(String[] a, int lo, int hi) {
		// hi is inclusive, hence + 1. hi = lo - 1 sorts nothing, and null elements throw.
		Arrays.sort(a, lo, hi + 1);
	}
}
