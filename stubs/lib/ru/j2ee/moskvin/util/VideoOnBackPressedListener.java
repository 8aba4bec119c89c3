/*
 * Stand-in for the ru.j2ee.moskvin library's VideoOnBackPressedListener: a screen showing a video gets the
 * back key first; true means it handled it.
 */
package ru.j2ee.moskvin.util;

public interface VideoOnBackPressedListener {
	boolean onBackPressed();
}
