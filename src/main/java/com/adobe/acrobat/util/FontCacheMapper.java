package com.adobe.acrobat.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.fontbox.FontBoxFont;
import org.apache.fontbox.ttf.OTFParser;
import org.apache.fontbox.ttf.OpenTypeFont;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeCollection;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.fontbox.type1.Type1Font;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdmodel.font.CIDFontMapping;
import org.apache.pdfbox.pdmodel.font.FontMapper;
import org.apache.pdfbox.pdmodel.font.FontMapping;
import org.apache.pdfbox.pdmodel.font.FontMappers;
import org.apache.pdfbox.pdmodel.font.PDCIDSystemInfo;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;

/**
 * Joins the FontCache to PDFBox rendering: a font the document does not embed is asked of
 * FontCache.findFont by its PostScript name first (the scanned folders, then the font server)
 * and read with fontbox; when that gives nothing, PDFBox's own mapper chooses.
 */
public class FontCacheMapper implements FontMapper {
	// Nothing is kept here: a rebuilt cache is asked again (PDFBox keeps a document's fonts).
	private final FontMapper fallback;

	/**
	 * fallback answers every request the cache cannot.
	 */
	FontCacheMapper(FontMapper fallback) {
		this.fallback = fallback;
	}

	/** Makes PDFBox use the font cache before its own mapper. Called once at startup. */
	public static void install() {
		// The check stops a second call from wrapping the mapper in itself again.
		if (!(FontMappers.instance() instanceof FontCacheMapper))
			FontMappers.set(new FontCacheMapper(FontMappers.instance()));
	}

	public FontMapping getTrueTypeFont(String name, PDFontDescriptor fd) {
		FontBoxFont f = find(name);
		// In fontbox OpenTypeFont is a TrueTypeFont, so OpenType with CFF outlines is kept out
		// here and left to the fallback. false marks the mapping as not a fallback.
		if (f instanceof TrueTypeFont && !isCFF(f))
			return new FontMapping((TrueTypeFont)f, false);
		return fallback.getTrueTypeFont(name, fd);
	}

	public FontMapping getFontBoxFont(String name, PDFontDescriptor fd) {
		FontBoxFont f = find(name);
		return f != null ? new FontMapping(f, false) : fallback.getFontBoxFont(name, fd);
	}

	public CIDFontMapping getCIDFont(String name, PDFontDescriptor fd, PDCIDSystemInfo info) {
		FontBoxFont f = find(name);
		// OpenType with CFF outlines goes in the first slot and other TrueType in the second.
		// isCFF(null) is false.
		if (isCFF(f))
			return new CIDFontMapping((OpenTypeFont)f, null, false);
		if (f instanceof TrueTypeFont)
			return new CIDFontMapping(null, f, false);
		return fallback.getCIDFont(name, fd, info);
	}

	private static boolean isCFF(FontBoxFont f) {
		return f instanceof OpenTypeFont && ((OpenTypeFont)f).isPostScript();
	}

	/** The cache's font for a PostScript name (a subset tag "ABCDEF+" is dropped), or null. */
	private FontBoxFont find(String name) {
		if (name == null)
			return null;
		// Without a '+' the index is -1, so the whole name is kept. "ABCDEF+Helvetica" becomes
		// "Helvetica".
		name = name.substring(name.indexOf('+') + 1);
		FontBoxFont f = null;
		// A font that cannot be read counts as not found.
		try {
			InputStream in = FontCache.getTheFontCache().findFont(name);
			// The stream is closed even when reading fails. Any failure is logged and gives null.
			if (in != null)
				try {
					f = read(in.readAllBytes(), name);
				} finally {
					in.close();
				}
		} catch (Exception e) {
			Log.clog("FontCacheMapper: cannot use the cached font " + name + ": " + e);
		}
		return f;
	}

	/** Reads TrueType, OpenType, a TrueType collection, or Type 1 (PFB or PFA). */
	private static FontBoxFont read(byte[] data, String name) throws IOException {
		if (data.length < 4)
			return null;
		String tag = new String(data, 0, 4, StandardCharsets.ISO_8859_1);
		if (tag.equals("OTTO"))
			return new OTFParser().parse(new RandomAccessReadBuffer(data));
		// getFontByName gives null when the collection has no font of that name.
		if (tag.equals("ttcf")) // left open: its fonts read from it
			return new TrueTypeCollection(new ByteArrayInputStream(data)).getFontByName(name);
		// A first byte of 0x80 starts a PFB segment header.
		if ((data[0] & 0xff) == 0x80)
			return Type1Font.createWithPFB(data);
		if (tag.startsWith("%!")) {
			// PFA (or clear text with a binary part): up to "eexec", then the encrypted part,
			// which starts after the white space and ends before the zeros and cleartomark
			String s = new String(data, StandardCharsets.ISO_8859_1);
			final String white = " \t\r\n";
			// Without "eexec", e is 4, so e < 5. A missing "cleartomark", or one before "eexec",
			// makes end < e.
			int e = s.indexOf("eexec") + 5, end = s.lastIndexOf("cleartomark");
			if (e < 5 || end < e)
				return null;
			while (e < end && white.indexOf(s.charAt(e)) >= 0)
				e++;
			// The two loops stop at each other, so an empty binary part gives end == e.
			while (end > e && ("0" + white).indexOf(s.charAt(end - 1)) >= 0)
				end--;
			// The clear text is everything before e, including the white space after "eexec".
			return Type1Font.createWithSegments(Arrays.copyOf(data, e), Arrays.copyOfRange(data, e, end));
		}
		// Everything else, including the 0x00010000 and "true" tags, is tried as TrueType. A file
		// that is not TrueType throws, and find counts that as not found.
		return new TTFParser().parse(new RandomAccessReadBuffer(data));
	}
}
