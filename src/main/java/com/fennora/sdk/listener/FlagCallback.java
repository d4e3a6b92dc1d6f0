/*
 * Single-method callback that hands one yes-or-no answer back to its caller.
 */
package com.fennora.sdk.listener;

public interface FlagCallback {
	void onResult(boolean allowed);
}
