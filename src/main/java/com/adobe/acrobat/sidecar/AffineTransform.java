package com.adobe.acrobat.sidecar;

/**
 * An immutable PDF matrix [a b c d tx ty]: a point (x, y) maps to
 * (a*x + c*y + tx, b*x + d*y + ty). Operations return new transforms.
 */
public class AffineTransform {
	public final float a, b, c, d, tx, ty;

	/**
	 * One shared instance; sharing is possible because every field is final.
	 */
	private static final AffineTransform IDENTITY = new AffineTransform(1, 0, 0, 1, 0, 0);

	public AffineTransform(float a, float b, float c, float d, float tx, float ty) {
		this.a = a;
		this.b = b;
		this.c = c;
		this.d = d;
		this.tx = tx;
		this.ty = ty;
	}

	public static AffineTransform getIdentityMatrix() {
		return IDENTITY;
	}

	/**
	 * This transform followed by m: the result maps p to m(this(p)). In PDF terms it is the
	 * product this x m, so a content stream's "cm" matrix M gives the new CTM M.concat(CTM).
	 */
	public AffineTransform concat(AffineTransform m) {
		// Example: scale 2 (2 0 0 2 0 0) concat shift (1 0 0 1 10 0) gives (2 0 0 2 10 0), and (1,
		// 1) maps to (12, 2).
		return new AffineTransform(a*m.a + b*m.c, a*m.b + b*m.d,
								   c*m.a + d*m.c, c*m.b + d*m.d,
								   tx*m.a + ty*m.c + m.tx, tx*m.b + ty*m.d + m.ty);
	}

	/** This transform followed by a shift of (x, y) in the result space. */
	public AffineTransform translate(float x, float y) {
		return new AffineTransform(a, b, c, d, tx + x, ty + y);
	}

	/** This transform followed by a uniform scale s in the result space. */
	public AffineTransform scale(float s) {
		// The translation is scaled too, because the scale comes after it.
		return new AffineTransform(a*s, b*s, c*s, d*s, tx*s, ty*s);
	}

	public AffineTransform getInverse() throws AffineException {
		// Example: (2 0 0 2 10 0) has det 4 and inverse (0.5 0 0 0.5 -5 0).
		float det = a*d - b*c;
		if (det == 0 || Float.isNaN(det) || Float.isInfinite(det))
			throw new AffineException("singular matrix");
		return new AffineTransform(d/det, -b/det, -c/det, a/det,
								   (c*ty - d*tx)/det, (b*tx - a*ty)/det);
	}

	/** Maps src into dst; src and dst may be the same point. */
	public void transformPoint(FloatPoint src, FloatPoint dst) {
		// Both coordinates are read before any is written, so dst may be src.
		float x = src.x, y = src.y;
		dst.x = a*x + c*y + tx;
		dst.y = b*x + d*y + ty;
	}
}
