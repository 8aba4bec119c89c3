/*
 * Stand-in for the Google AdMob SDK AdSize: a width and height in dp.
 */
package com.google.ads;

public class AdSize {

	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
