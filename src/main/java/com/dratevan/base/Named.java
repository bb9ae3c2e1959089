/*
 * A type that reports a name string, such as GalleryAdapter.
 */
package com.dratevan.base;

public interface Named {

	public abstract String getName();
}
