package com.adobe.acrobat.sidecar;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.fontbox.ttf.OTFParser;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeCollection;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.fontbox.type1.Type1Font;
import org.apache.pdfbox.io.RandomAccessReadBuffer;

/**
 * A font file read with fontbox: TrueType, OpenType, TrueType collections (first font), and
 * Type 1 as PFB or PFA. Only the PostScript name is read.
 */
public class AWTOutlines {
	private final byte[] data;

	/**
	 * Reads length bytes from the start of raf. nameOnly says the caller wants just the name,
	 * which is all this class reads.
	 */
	public AWTOutlines(RandomAccessFile raf, int length, boolean nameOnly) throws IOException {
		data = new byte[length];
		raf.seek(0);
		raf.readFully(data);
	}

	/** The font's PostScript name, or null when the file is not a font fontbox can read. */
	public String getFontName() {
		try {
			if (data.length < 4)
				return null;
			String tag = new String(data, 0, 4, StandardCharsets.ISO_8859_1);
			if (tag.equals("\u0000\u0001\u0000\u0000") || tag.equals("true"))
				return ttfName(new TTFParser().parse(new RandomAccessReadBuffer(data)));
			if (tag.equals("OTTO"))
				return ttfName(new OTFParser().parse(new RandomAccessReadBuffer(data)));
			if (tag.equals("ttcf")) {
				String[] first = new String[1];
				TrueTypeCollection ttc = new TrueTypeCollection(new ByteArrayInputStream(data));
				try {
					ttc.processAllFonts(new TrueTypeCollection.TrueTypeFontProcessor() {
						public void process(TrueTypeFont f) throws IOException {
							if (first[0] == null)
								first[0] = f.getName();
						}
					});
				} finally {
					ttc.close();
				}
				return first[0];
			}
			if ((data[0] & 0xff) == 0x80 && data[1] == 1)
				return Type1Font.createWithPFB(data).getName();
			if (tag.equals("%!PS") || tag.equals("%!Fo"))
				return pfaName();
		} catch (Exception e) {
			// unreadable: fall through
		}
		return null;
	}

	private static String ttfName(TrueTypeFont f) throws IOException {
		try {
			return f.getName();
		} finally {
			f.close();
		}
	}

	/** PFA: the name is in the clear text before "eexec", so the encrypted part is not read. */
	private String pfaName() throws IOException {
		int e = new String(data, StandardCharsets.ISO_8859_1).indexOf("eexec");
		if (e < 0)
			return null;
		return Type1Font.createWithSegments(Arrays.copyOf(data, e + 5), new byte[0]).getName();
	}
}
