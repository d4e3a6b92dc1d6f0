/*
 * Holds an error code and message, with JSON and text forms for passing them on. The small codes
 * are reused: 1 to 4 for the app wall overlap 1 to 5 for the play icon, so those values only make
 * sense once the ad kind is known. The 5xx codes are each distinct.
 */
package com.fennora.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a Sen Sdk error. It contains an error code and an error
 * message.
 */

public class SENError {
	public static final int ERROR_OFFER_WALL_STYLES_RESOURE_NO_AVAILABLE = 1;
	public static final int ERROR_APP_WALL_OFFERS_NO_AVAILABLE = 2;
	public static final int ERROR_APP_WALL_OFFERS_AD_OUT_OF_VALIDITY = 3;

	public static final int ERROR_APP_WALL_NO_AVAILABLE_OTHER = 4;
	public static final int ERROR_PLAYICON_OFFERS_NO_AVAILABLE = 1;
	public static final int ERROR_PLAYICON_VIDEO_NO_AVAILABLE = 2;
	public static final int ERROR_PLAYICON_H5_NO_AVAILABLE = 3;
	public static final int ERROR_PLAYICON_OFFERS_AD_OUT_OF_VALIDITY = 4;
	public static final int ERROR_PLAYICON_NO_AVAILABLE_OTHER = 5;
	public static final int ERROR_AD_OUT_OF_VALIDITY = 525;
	public static final int ERROR_CODE_INIT_ERROR = 500;
	public static final int ERROR_CODE_NO_CONFIGURATION_AVAILABLE = 501;
	public static final int ERROR_CODE_USING_CACHED_CONFIGURATION = 502;
	public static final int ERROR_CODE_NO_ADS_TO_SHOW = 509;
	public static final int ERROR_CODE_INIT_FAILED = 508;
	public static final int ERROR_CODE_GENERIC = 510;
	public static final int ERROR_INVALID_PLACEMENT = 526;
	public static final int ERROR_REACHED_CAP_LIMIT_PER_PLACEMENT = 524;
	public static final int ERROR_NON_EXISTENT_INSTANCE = 527;
	public static final int ERROR_NO_INTERNET_CONNECTION = 520;
	public static final int ERROR_CODE_INVALID_KEY_VALUE = 506;
	public static final int ERROR_CODE_KEY_NOT_SET = 505;
	public static final int ERROR_CODE_NO_ADS_TO_SHOW_INWEB = 528;
	public static final int ERROR_PLACEMENT_IS_NOT_OPEN = 529;
	public static final int ERROR_INVALID_PARAMS = 530;
	public static final int ERROR_RESOURE_NO_AVAILABLE = 531;
	public static final int ERROR_GETOFFER_FAILED = 532;
	public static final int ERROR_PLACEMENT_INTERVALTIME = 533;
	public static final int ERROR_PLACEMENT_DEMONSTRATED = 534;

	private int mErrorCode;
	private String mErrorMsg;

	public SENError(int code, String message) {
		mErrorCode = code;
		// A null message becomes "", so getErrorMessage never returns null.
		mErrorMsg = message == null ? "" : message;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorMessage() {
		return mErrorMsg;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		// Keys repeat the field names; a JSONException is printed, and the object is still
		// returned, possibly only partly filled.
		try {
			json.put("mErrorCode", mErrorCode);
			json.put("mErrorMsg", mErrorMsg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public String toString() {
		// Example: new SENError(524, null) gives "mErrorCode:524, mErrorMsg:".
		return "mErrorCode:" + mErrorCode + ", mErrorMsg:" + mErrorMsg;
	}
}
