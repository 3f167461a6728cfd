/*
 * Computes stacked bar or column positions. Each series links through bN() toward the base of its
 * stack, and its value at a sweep position is its own minor value plus everything beneath it,
 * starting from the base's render-state eE. g(series) resets every render state with h and then
 * fills it with i; a and b pass stacked values to an axis range, and aY copies raw points
 * unstacked.
 */
package com.rentavan.charts;

import java.util.List;

class x extends gp {

	x(BarColumnSeries<?> series) {
		super(true, series);
	}

	// stacked value of the series at the sweep position, built up from the base of the stack
	private static double a(CartesianSeries<?> series, hg.a_2 sweep) {
		double value;
		final CartesianSeries<?> nextSeries = series.bN();
		y prevRenderState = (y) series.pG;
		if (nextSeries == null) {
			// The base series starts from its eE, set by h from pL.h(series). With eE 0, a base
			// value of 3 and a value of 2 above it, the base gives 3 and the upper series 5.
			value = prevRenderState.eE;
		}
		else {
			value = a(nextSeries, sweep);
		}
		final hg.b seriesIndexInfo = sweep.k(series);
		if (seriesIndexInfo.fX()) {
			final InternalDataPoint point = series.ef.kj[seriesIndexInfo.index];
			double major = series.eM == Series.Orientation.HORIZONTAL ? point.x : point.y;
			double minor = series.eM == Series.Orientation.HORIZONTAL ? point.y : point.x;

			// A series with no point exactly at sweep.rz adds nothing but still passes on the
			// total beneath it.
			if (major == sweep.rz) {
				value += minor;
			}			
		}
		return value;
	}

	// writes the stacked points of every series into its render state
	private static void i(List<CartesianSeries<?>> series) {
		hg sweeper = new hg(series, false, cu.kc);
		while (sweeper.hasNext()) {
			hg.a_2 sweep = sweeper.fV();
			// Each sweep step walks from the last list entry down the bN() chain, so only series
			// reachable that way get points written.
			CartesianSeries<?> lastSeries = series.get(series.size() - 1);
			do {
				hg.b seriesIndexInfo = sweep.k(lastSeries);
				if (seriesIndexInfo.fX()) {
					y renderState = (y) lastSeries.pG;
					InternalDataPoint point = lastSeries.ef.kj[seriesIndexInfo.index];
					double major = lastSeries.eM == Series.Orientation.HORIZONTAL ? point.x : point.y;
					if (major == sweep.rz) {
						double plotValue = a(lastSeries, sweep);
						if (lastSeries.eM == Series.Orientation.HORIZONTAL) {
							renderState.points[renderState.dQ++] = (float) point.jS;
							renderState.points[renderState.dQ++] = (float) plotValue;
							// dk keeps the stack top beneath this point: in the 3-then-2 example
							// the upper point stores 5 - 2 = 3. The stacked value is also written
							// back into point.jT.
							renderState.dk[seriesIndexInfo.index] = (float) (plotValue - point.y);
							point.jT = plotValue;
						} else {
							renderState.points[renderState.dQ++] = (float) plotValue;
							renderState.points[renderState.dQ++] = (float) point.jT;
							renderState.dk[seriesIndexInfo.index] = (float) (plotValue - point.x);
							point.jS = plotValue;
						}
					}
				}
				lastSeries = lastSeries.bN();
			} while (lastSeries != null);
		}
	}

	/**
	 * Must run before i: it sets the base value that a reads, sizes the buffers with q and r, and
	 * rewinds dQ, the write position i appends at.
	 */
	private static void h(List<CartesianSeries<?>> series) {
		for (CartesianSeries<?> currentSeries : series) {
			y canvasState = (y) currentSeries.pG;
			canvasState.eE = (float) currentSeries.pL.h(currentSeries);
			canvasState.q(currentSeries.ef.kj.length * 2);
			canvasState.r(currentSeries.ef.kj.length);
			canvasState.dQ = 0;
		}
	}

	@Override
	void a(List<CartesianSeries<?>> series, hg.a_2 sweep, NumberRange axisRange, cu rangeType) {
		CartesianSeries lastSeries = series.get(series.size() - 1);
		do {
			if (!lastSeries.pP && sweep.k(lastSeries).fX()) {
				final double plotValue = a(lastSeries, sweep);
				// A stacked 5 is passed as 5.05 and -5 as -5.05; series with pP set are left out
				// here but not in b.
				axisRange.l(plotValue * 1.01);
			}
			lastSeries = lastSeries.bN();
		} while (lastSeries != null);

		CartesianSeries<?> firstSeries = series.get(0);
		axisRange.l(firstSeries.pL.h(firstSeries));
	}

	@Override
	void aY() {
		y canvasState = (y) qV.pG;
		canvasState.eE = (float) qV.pL.h(qV);
		canvasState.dQ = 0;
		canvasState.q(qV.ef.kj.length * 2);
		// No offsets below points are kept in this path: dk is null and each point's jS, jT pair
		// is copied as is.
		canvasState.dk = null;
		for (int i = 0; i < qV.ef.kj.length; i++) {
			InternalDataPoint idp = qV.ef.kj[i];
			canvasState.points[canvasState.dQ++] = (float)idp.jS;
			canvasState.points[canvasState.dQ++] = (float)idp.jT;
		}
	}
	
	@Override
	void b(List<CartesianSeries<?>> series, hg.a_2 sweep, NumberRange axisRange,
			cu rangeType) {
		CartesianSeries lastSeries = series.get(series.size() - 1);
		do {
			if (sweep.k(lastSeries).fX()) {
				final double plotValue = a(lastSeries, sweep);
				axisRange.l(plotValue);
			}
			lastSeries = lastSeries.bN();
		} while (lastSeries != null);

		axisRange.l(series.get(0).pL.h(series.get(0)));
	}

	@Override
	void g(List<CartesianSeries<?>> series) {
		// Order matters: i appends from dQ and reads eE, and h resets both.
		h(series);
		i(series);
	}

}
