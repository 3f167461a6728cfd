/*
 * Draws a band series as a filled area between a high and a low line, with optional markers on
 * both. Each drawing pass first refreshes the cached colours, widths and radii from the series'
 * current style, then sends the fill, the two line strips and the markers to the drawer in that
 * order. p(count) sizes the coordinate and index buffers that other code fills before drawing, and
 * dC and dB give how many normal and selected points those buffers hold.
 */
package com.rentavan.charts;

/**
 * Designed to handle drawing of two lines, and fill between them.
 */
class v extends at<BandSeriesStyle, BandSeries> {

	// high and low line points, with their x values and indices
	float[] dh;
	float[] dk;
	private float[] dn;
	private int[] dq;

	// line, point and area colours
	private int dt;
	private int du;
	private int dv;
	private int dw;
	private int dx;
	private int dy;
	private int dz;
	private int dA;

	private boolean dF;
	private boolean dG;

	/**
	 * Line width already multiplied by the draw scale; width 2 at scale 1.5 gives 3.
	 */
	private float aB;

	// normal points
	float[] di;
	float[] dl;
	private float[] do__2;
	private int[] dr;
	private float dD;

	// selected points
	float[] dj;
	float[] dm;
	private float[] dp;
	private int[] ds;
	private float dE;

	// normal and selected point counts
	int dC;
	int dB;

	private final int[] dH = new int[4];

	public v(BandSeries series) {
		super(series);
	}

	/**
	 * Copies style values into fields so the drawing pass reads plain ints and floats. Hidden fill
	 * or hidden points set their colours to 0, and the line width and both radii are multiplied by
	 * scale. It runs on every draw, so a style change shows on the next frame.
	 */
	private void a(BandSeries series, double scale) {
		final BandSeriesStyle style = (BandSeriesStyle) (series.eH ? series.pI : series.pH);
		this.ef = series.ef;

		dF = style.getPointStyle().arePointsShown();
		dG = style.getSelectedPointStyle().arePointsShown();
		dt = style.getLineColorHigh();
		du = style.getLineColorLow();
		dz = style.isFillShown() ? style.getAreaColorNormal() : 0;
		dA = style.isFillShown() ? style.getAreaColorInverted() : 0;
		aB = style.getLineWidth() * (float) scale;

		dv = style.getPointStyle().arePointsShown() ? style.getPointStyle().getColor() : 0;
		dw = style.getPointStyle().arePointsShown() ? style.getPointStyle()
				.getColorBelowBaseline() : 0;
		dD = style.getPointStyle().getRadius() * (float) scale;

		dx = style.getSelectedPointStyle().arePointsShown() ? style.getSelectedPointStyle().getColor()
				: 0;
		dy = style.getSelectedPointStyle().arePointsShown() ? style.getSelectedPointStyle()
				.getColorBelowBaseline() : 0;
		dE = style.getSelectedPointStyle().getRadius() * (float) scale;
	}

	/**
	 * True only when normal points are enabled and at least one normal point was collected; ba
	 * makes the same test for selected points.
	 */
	private boolean aZ() {
		return dF && dC > 0;
	}

	private boolean ba() {
		return dG && dB > 0;
	}

	@Override
	void a(SChartGLDrawer drawer, float[] matrix, float scale) {
		if (!ed.fw()) {
			return;
		}
		a(ed, scale);

		// Draw the filled area
		drawer.drawFillWithVariableBaseline(ed.fy(), dh, ed, dk, dH,
				ef.kj.length * 2, dz, dA, dz, dA, 0, at.eB, at.eC,
				ed.eM.fD(), 1 - ed.eM.fD(), matrix);

		// Draw the lines
		drawer.drawLineStrip(ed.fy(), dk, ed, dH, ef.kj.length * 2, du,
				du, aB, eE, at.eD, at.eD.length, ed.eM.fD(), matrix);
		drawer.drawLineStrip(ed.fy(), dh, ed, dH, ef.kj.length * 2, dt,
				dt, aB, eE, at.eD, at.eD.length, ed.eM.fD(), matrix);

		// With any point selected, markers come from the split buffers so the two groups get their
		// own colours and radii.
		if (dB > 0) {
			// draw normal points
			if (aZ()) {
				// Low points take the below-baseline colour dw and high points the main colour dv;
				// dy and dx pair the same way for selected points.
				drawer.drawDataPoints(ed.fy(), dl, ed, dH, dr,
						dC * 2, dw, dw,
						dD, eE, ed.eM.fD(), matrix);
				drawer.drawDataPoints(ed.fy(), di, ed, dH, dr,
						dC * 2, dv, dv, dD, eE,
						ed.eM.fD(), matrix);
			}
			// draw selected points
			if (ba()) {
				drawer.drawDataPoints(ed.fy(), dm, ed, dH, ds,
						dB * 2, dy, dy,
						dE, eE, ed.eM.fD(), matrix);
				drawer.drawDataPoints(ed.fy(), dj, ed, dH, ds,
						dB * 2, dx, dx, dE, eE,
						ed.eM.fD(), matrix);
			}
		} else {
			// if there are no selected points, we only need to draw lows and highs, and we can
			// conveniently use the line strips.
			if (aZ()) {
				// Here the markers reuse the line buffers with the dq indices, so every data point
				// gets the normal style.
				drawer.drawDataPoints(ed.fy(), dk, ed, dH, dq, ef.kj.length * 2,
						dw, dw, dD, eE,
						ed.eM.fD(), matrix);
				drawer.drawDataPoints(ed.fy(), dh, ed, dH, dq, ef.kj.length * 2,
						dv, dv, dD, eE, ed.eM.fD(), matrix);
			}
		}

	}
	/**
	 * Reallocates a buffer only when its length differs from what count needs: coordinate buffers
	 * hold count * 2 floats and the other four hold count entries. With count 5, dh becomes 10
	 * floats and dq 5 ints; calling again with 5 keeps the same arrays and their old contents.
	 */
	void p(int count) {
		if (dh == null || dh.length != count * 2) {
			dh = new float[count * 2];
		}
		if (dk == null || dk.length != count * 2) {
			dk = new float[count * 2];
		}
		if (dn == null || dn.length != count) {
			dn = new float[count];
		}
		if (dq == null || dq.length != count) {
			dq = new int[count];
		}
		if (di == null || di.length != count * 2) {
			di = new float[count * 2];
		}
		if (dl == null || dl.length != count * 2) {
			dl = new float[count * 2];
		}
		if (do__2 == null || do__2.length != count) {
			do__2 = new float[count];
		}
		if (dr == null || dr.length != count) {
			dr =  new int[count];
		}
		if (dj == null || dj.length != count * 2) {
			dj = new float[count * 2];
		}
		if (dm == null || dm.length != count * 2) {
			dm = new float[count * 2];
		}
		if (dp == null || dp.length != count) {
			dp = new float[count];
		}
		if (ds == null || ds.length != count) {
			ds = new int[count];
		}
	}
}
