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

	/** appwall_animation_type of a coin animation, kept as the count. */
	public void setAnimationType(int animationType) {
		setCount(animationType);
	}

	/** appwall_coin_url, kept as the key. */
	public void setCoinUrl(String coinUrl) {
		setKey(coinUrl);
	}

	/** appwall_coin_md5, kept as the value. */
	public void setCoinMd5(String coinMd5) {
		setValue(coinMd5);
	}
}
