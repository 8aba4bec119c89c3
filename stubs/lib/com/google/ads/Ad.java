/*
 * Stand-in for the Google AdMob SDK Ad: what an AdListener is told about.
 */
package com.google.ads;

public interface Ad {
}
