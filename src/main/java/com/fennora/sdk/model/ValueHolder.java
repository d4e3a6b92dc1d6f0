package com.fennora.sdk.model;

/**
 * Key/value pair with a count; all fields start null or 0.
 */
public class ValueHolder {

	private String key;
	private String value;
	private int count;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
