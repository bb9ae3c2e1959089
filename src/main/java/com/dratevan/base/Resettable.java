/*
 * Single no-argument reset hook with no result.
 */
package com.dratevan.base;

public interface Resettable {

	public abstract void reset();
}
