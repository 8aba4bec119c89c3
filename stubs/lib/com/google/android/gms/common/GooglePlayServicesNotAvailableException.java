/*
 * Stand-in for Google Play services GooglePlayServicesNotAvailableException (never thrown by the stand-ins).
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
