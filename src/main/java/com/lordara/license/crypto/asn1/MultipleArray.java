/*
 * Walks the array from index 0 up to count rather than up to the array length, so a partly filled
 * array can be enumerated. nextElement throws NoSuchElementException once count is reached.
 */
package com.lordara.license.crypto.asn1;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates the first count items of an array.
 */
public class MultipleArray implements Enumeration {
	private final Object[] array;
	private final int count;
	private int index = 0;

	public MultipleArray( final Object[] array, final int count ) {
		this.array = array;
		this.count = count;
	}
	@Override
	public boolean hasMoreElements() {
		return index < count;
	}
	@Override
	public Object nextElement() {
		if( index >= count )
			throw new NoSuchElementException();
		return array[index++];
	}
}
