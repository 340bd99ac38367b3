package com.adobe.acrobat.bytearray;

/**
 * The byte offsets from start (included) to end (excluded).
 */
public class ContiguousByteRange {
	private final int start, end;

	/**
	 * Not checked; the length is end - start, e.g. 4..10 holds 6 bytes.
	 */
	public ContiguousByteRange(int start, int end) {
		this.start = start;
		this.end = end;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}
}
