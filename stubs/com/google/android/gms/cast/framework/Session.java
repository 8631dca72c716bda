/*
 * Stand-in for Google Cast's Session (Play services are not served here): a connection to a
 * receiver device.
 */
package com.google.android.gms.cast.framework;

public abstract class Session {
}
