/*
 * Shared values: an empty Void params array, a mutable byte limit and an enabled flag.
 */
package com.dratevan.base;

public final class Constants {
	
	public static final Void[] noParams = new Void[0];
	
	public static int maxBytes = 1920000;

    public static boolean enabled = false;
}
