package com.obdaza.utils;

import android.util.Pair;

/**
 * A pair whose parts may be set before it is handed on as an android.util.Pair.
 */
public class MutablePair<F, S> {
	public F first;
	public S second;

	public MutablePair(F first, S second) {
		this.first = first;
		this.second = second;
	}

	public Pair<F, S> getPair() {
		return new Pair<F, S>(first, second);
	}
}
