/*
 * Starts valid; invalidate turns it invalid and keeps the latest error, which toString shows only
 * when the result is invalid.
 */
package com.fennora.sdk.model;

public class ValidationResult {

	private boolean valid = true;
	private SENError error = null;

	public void invalidate(SENError error) {
		valid = false;
		this.error = error;
	}

	public boolean isValid() {
		return valid;
	}

	@Override
	public String toString() {
		String s = "valid:" + valid;
		if (!isValid()) {
			s += ", Error:" + error;
		}

		return s;
	}
}
