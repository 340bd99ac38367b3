package com.adobe.acrobat.page;

import com.adobe.acrobat.pdfobjstore.PDFObj;
import com.adobe.acrobat.sidecar.FloatRect;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.util.StreamFactory;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.contentstream.PDContentStream;
import org.apache.pdfbox.contentstream.PDFGraphicsStreamEngine;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.io.RandomAccessRead;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.graphics.image.PDImage;
import org.apache.pdfbox.util.Matrix;
import org.apache.pdfbox.util.Vector;

/**
 * A content stream parsed into its elements (see Content), in stream order. PDFBox's stream
 * engine keeps the graphics state; a first pass over the same tokens gives each operator's
 * byte range.
 */
public class ContentArray {
	/**
	 * Path construction operators. The first of a path gives the start of its range.
	 */
	private static final List PATH_OPS = Arrays.asList("m", "l", "c", "v", "y", "h", "re");
	/**
	 * Operators that end a path as a top-level element of its own.
	 */
	private static final List PAINT_OPS = Arrays.asList("S", "s", "f", "F", "f*", "B", "B*", "b", "b*", "n");
	/**
	 * Text-showing operators. ' and " run their own text operators while busy.
	 */
	private static final List TEXT_OPS = Arrays.asList("Tj", "TJ", "'", "\"");

	private final StreamFactory sf;
	private final List elements = new ArrayList();

	/**
	 * streamDictObj is the dictionary whose /Resources the stream uses: a page dictionary (its
	 * resources may be inherited) or a form's stream dictionary. sf gives the decoded bytes.
	 */
	public ContentArray(PDFObj streamDictObj, StreamFactory sf, Requester requester) throws Exception {
		this.sf = sf;
		final byte[] bytes;
		// The whole decoded stream is read up front. Both passes and every getContents call read
		// this array.
		InputStream in = sf.getInputStream();
		try {
			bytes = in.readAllBytes();
		} finally {
			in.close();
		}
		COSBase base = streamDictObj == null ? null : streamDictObj.getCOS(requester);
		// A missing or non-dictionary object gives an empty dictionary: no resources, and not a
		// page.
		COSDictionary dict = base instanceof COSDictionary ? (COSDictionary) base : new COSDictionary();
		boolean isPage = COSName.PAGE.equals(dict.getCOSName(COSName.TYPE));
		PDPage page = isPage ? new PDPage(dict) : new PDPage();
		COSDictionary resDict = dict.getCOSDictionary(COSName.RESOURCES);
		// A page's resources come through PDPage, which may inherit them from its parents. Any
		// other dictionary uses only its own /Resources.
		final PDResources res = isPage ? page.getResources() : resDict == null ? null : new PDResources(resDict);
		PDContentStream stream = new PDContentStream() {
			public InputStream getContents() { return new ByteArrayInputStream(bytes); }
			public RandomAccessRead getContentsForRandomAccess() { return new RandomAccessReadBuffer(bytes); }
			public PDResources getResources() { return res; }
			public PDRectangle getBBox() { return null; }
			public Matrix getMatrix() { return new Matrix(); }
		};
		// The scanner runs first. The engine then takes one range per top-level operator, in the
		// same order.
		new Engine(page, new Scanner(bytes).ranges()).run(stream);
	}

	public int numElements() {
		return elements.size();
	}

	public Content nthContent(int n) {
		return (Content) elements.get(n);
	}

	/** The union of the elements' bounds, or null when nothing is marked. */
	public FloatRect getBoundingBox() {
		FloatRect r = null;
		for (int i = 0; i < elements.size(); i++) {
			Content c = (Content) elements.get(i);
			if (c.bounds != null)
				r = r == null ? c.bounds : r.union(c.bounds);
		}
		return r;
	}

	/** The stream the byte ranges refer to. */
	public StreamFactory getStreamFactory() {
		return sf;
	}

	/** Reads the tokens once for each operator's range, from its first operand to its end. */
	private static class Scanner extends PDFStreamParser {
		private final byte[] bytes;

		Scanner(byte[] bytes) {
			super(bytes);
			this.bytes = bytes;
		}

		List ranges() throws IOException {
			List r = new ArrayList();
			// start < 0 means the next token opens a new operator's range.
			int start = -1, end = 0;
			Object token;
			while ((token = parseNextToken()) != null) {
				// the token began at the first byte after the last one that is not white space or comment
				while (start < 0 && end < bytes.length && (bytes[end] <= ' ' || bytes[end] == '%'))
					if (bytes[end++] == '%')
						while (end < bytes.length && bytes[end] != '\n' && bytes[end] != '\r')
							end++;
				if (start < 0)
					start = end;
				// end is now just past the token, so operands and operator share one range: "1 0 0
				// RG\n10 10 m" gives [0, 8) and [9, 16).
				end = (int) source.getPosition();
				if (token instanceof Operator) {
					r.add(new int[] {start, end});
					start = -1;
				}
			}
			return r;
		}
	}

	private static FloatRect rect(Rectangle2D r) {
		return r == null ? null : new FloatRect((float) r.getMinX(), (float) r.getMinY(), (float) r.getMaxX(), (float) r.getMaxY());
	}

	private static Rectangle2D add(Rectangle2D a, Rectangle2D b) {
		return a == null ? b : b == null ? a : a.createUnion(b);
	}

	/**
	 * Makes the elements. Operators the engine runs while it is inside one of the stream's own
	 * (a form's, a Type 3 glyph's, or those ' and " call) belong to that one.
	 */
	private class Engine extends PDFGraphicsStreamEngine {
		private final List ranges;
		/**
		 * clipRule is -1 until W or W*, then holds the winding rule for the next painted path.
		 */
		private int next, pathStart = -1, clipRule = -1;
		private int[] range;
		private String op;
		private boolean busy;
		private GeneralPath path = new GeneralPath();
		private Rectangle2D marks;

		Engine(PDPage page, List ranges) {
			super(page);
			this.ranges = ranges;
		}

		void run(PDContentStream stream) throws IOException {
			processChildStream(stream, getPage());
		}

		protected void processOperator(Operator operator, List operands) throws IOException {
			// Nested operators (busy) take no range. With no ranges nothing is recorded at all.
			if (busy || ranges.isEmpty()) {
				super.processOperator(operator, operands);
				return;
			}
			// If the engine meets more operators than the scanner found, the last range is reused
			// rather than reading past the end.
			range = (int[]) ranges.get(Math.min(next++, ranges.size() - 1));
			op = operator.getName();
			if (pathStart < 0 && PATH_OPS.contains(op))
				pathStart = range[0];
			// marks collects what this operator draws, including everything inside a form or a
			// Type 3 glyph.
			marks = null;
			busy = true;
			try {
				super.processOperator(operator, operands);
			} finally {
				busy = false;
			}
			// paint has already added a top-level path and left marks null, so painting operators
			// give null here. Any other operator that marked something is named after itself.
			String d = TEXT_OPS.contains(op) ? "text (" + op + ")"
					 : op.equals("Do") && !operands.isEmpty() && operands.get(0) instanceof COSName ? "XObject /" + ((COSName) operands.get(0)).getName()
					 : op.equals("BI") ? "inline image" : op.equals("sh") ? "shading" : marks != null ? op : null;
			if (d != null)
				elements.add(new Content(range[0], range[1], d, getGraphicsState().clone(), rect(marks), null, 0, 0));
		}

		/** A painting operator: the path is an element of its own, or part of a form's marks. */
		private void paint(int ops, int rule) {
			path.setWindingRule(rule);
			Shape s = path;
			// No bounds for an empty path or for n.
			Rectangle2D b = path.getCurrentPoint() == null || ops == 0 ? null : s.getBounds2D();
			// A fresh path for the next one. s keeps the outline just painted.
			path = new GeneralPath();
			// W marked the path ended here as a clip: it narrows the clip until the Q
			if (clipRule >= 0) {
				GeneralPath c = new GeneralPath(clipRule);
				c.append(s, false);
				getGraphicsState().intersectClippingPath(c);
				clipRule = -1;
			}
			float lw = transformWidth(getGraphicsState().getLineWidth());
			// A stroke widens the bounds by its pen: the stroked outline's box joined with the
			// path's.
			if (b != null && (ops & Content.STROKE) != 0)
				b = Content.stroke(getGraphicsState(), lw).createStrokedShape(s).getBounds2D().createUnion(b);
			// While a form or glyph runs, op is still the top-level Do or Tj, so its paths only
			// add to marks.
			if (!PAINT_OPS.contains(op)) {
				marks = add(marks, b);
				return;
			}
			String d = "path: " + (ops == (Content.FILL | Content.STROKE) ? "fill and stroke" : ops == Content.STROKE ? "stroke"
					 : ops == Content.FILL ? "fill" : "no paint")
					 + " (" + op + ")";
			// Starts at the path's first construction operator when there was one, else at the
			// painting operator.
			elements.add(new Content(pathStart < 0 ? range[0] : pathStart, range[1], d, getGraphicsState().clone(),
									 rect(b), s, ops, lw));
			pathStart = -1;
		}

		public void strokePath() { paint(Content.STROKE, GeneralPath.WIND_NON_ZERO); }
		public void fillPath(int rule) { paint(Content.FILL, rule); }
		public void fillAndStrokePath(int rule) { paint(Content.FILL | Content.STROKE, rule); }
		public void endPath() { paint(0, GeneralPath.WIND_NON_ZERO); }
		/**
		 * W only records the rule. The clip takes effect when the path is painted or ended.
		 */
		public void clip(int rule) { clipRule = rule; }
		public void moveTo(float x, float y) { path.moveTo(x, y); }
		public void lineTo(float x, float y) { path.lineTo(x, y); }
		public void curveTo(float x1, float y1, float x2, float y2, float x3, float y3) { path.curveTo(x1, y1, x2, y2, x3, y3); }
		public Point2D getCurrentPoint() { return path.getCurrentPoint(); }
		public void closePath() { path.closePath(); }

		public void appendRectangle(Point2D p0, Point2D p1, Point2D p2, Point2D p3) {
			path.moveTo(p0.getX(), p0.getY());
			path.lineTo(p1.getX(), p1.getY());
			path.lineTo(p2.getX(), p2.getY());
			path.lineTo(p3.getX(), p3.getY());
			path.closePath();
		}

		public void drawImage(PDImage image) {
			// An image fills the unit square of its matrix.
			marks = add(marks, getGraphicsState().getCurrentTransformationMatrix().createAffineTransform()
							   .createTransformedShape(new Rectangle2D.Float(0, 0, 1, 1)).getBounds2D());
		}

		public void shadingFill(COSName name) {
			// sh paints the whole clip, so the clip's box is its mark.
			marks = add(marks, getGraphicsState().getCurrentClippingPath().getBounds2D());
		}

		/** A glyph's box: its advance across, the font's descent to ascent up. */
		protected void showGlyph(Matrix trm, PDFont font, int code, Vector displacement) throws IOException {
			super.showGlyph(trm, font, code, displacement);
			float[] ad = Content.ascentDescent(font);
			// With the default metrics the box is the advance wide and 1.0 high, 0.8 up and 0.2
			// down, before trm scales it.
			GeneralPath box = new GeneralPath(new Rectangle2D.Float(0, ad[1], displacement.getX(), ad[0] - ad[1]));
			marks = add(marks, trm.createAffineTransform().createTransformedShape(box).getBounds2D());
		}
	}
}
