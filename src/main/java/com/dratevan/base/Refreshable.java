/*
 * Single no-argument refresh hook with no result.
 */
package com.dratevan.base;

public interface Refreshable {

	public abstract void refresh();
}
