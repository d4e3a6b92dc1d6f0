package com.fennora.sdk.listener;

/**
 * Result of the SDK start (SenSdkCore.init).
 */
public interface ConfigInitializerListener {
	void onInitSuccess(boolean success);

	void onInitFailed(String error);

	void onStillInProgressAfter15Secs();
}
