/*
 * Stand-in for the AdMob banner size (com.google.ads); only the size the app asks for.
 */
package com.google.ads;

public class AdSize {

	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
