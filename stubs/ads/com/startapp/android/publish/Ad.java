/*
 * Stand-in for the StartApp SDK (not on Maven Central; ad services are not rebuilt).
 * Only the members this app calls.
 */
package com.startapp.android.publish;

public interface Ad {
}
