package com.lordara.license.crypto;

import java.util.Random;

/**
 * Deterministic pseudo-random generator: the same seed gives the same sequence of non-negative
 * numbers.
 */
final class E2ERandom {
	private Random random = new Random( 0 );

	void init( final int seed ) {
		random = new Random( seed );
	}
	int next() {
		return random.nextInt() >>> 1;
	}
}
