/*
 * Receives SDK callbacks for the ad wall, rewarded ads, play icon ads and configuration start-up,
 * and passes each one to the listener the app set for that kind. Show reports and event JSON are
 * built on the calling thread. The app's listener is called later on one private looper thread
 * through postToHandler, so listeners run off the caller's thread and in the order the calls were
 * posted. onAdWallAdCredited calls its listener directly because it must return a value. When the
 * listener for a kind is null, the callback is dropped, but any reporting it does still happens.
 */
package com.fennora.sdk.listener;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.fennora.sdk.events.EventData;
import com.fennora.sdk.events.RewardedVideoEventsManager;
import com.fennora.sdk.model.SENError;
import com.fennora.sdk.sen.AdHelper;
import com.fennora.sdk.sen.SenSdkCore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps all SDK listener calls and dispatches them to the user's listeners on
 * a dedicated looper thread.
 *
 */
public class ListenersWrapper implements AdWallListener, ConfigInitializerListener, PlayIconAdListener, RewardedAdListener {

	/**
	 * Static, so setContext on any instance replaces the context that every instance uses for
	 * report info.
	 */
	private static Context appContext;
	final String tag = "ListenersWrapper";

	private AdWallListener adWallListener;
	private RewardedAdListener rewardedListener;
	private PlayIconAdListener playIconListener;
	private ConfigInitializerListener configListener;
	/**
	 * Set by setContext and read only by onInitSuccess; while it is still 0, the logged elapsed
	 * time equals the raw current clock value.
	 */
	private long startTime = 0;
	private int placementType;
	private LooperThread looperThread;

	public ListenersWrapper() {
		// The thread creates its Handler asynchronously after start; callbacks that arrive right
		// after construction wait in getHandler until it exists.
		looperThread = new LooperThread();
		looperThread.start();
	}

	public void setContext(Context context) {
		appContext = context;
		startTime = System.currentTimeMillis();
	}

	/**
	 * Checks if the given object is available for further use
	 *
	 * @param listener
	 *            Object to be tested
	 * @return true if object is not null and the looper thread exists, false
	 *         otherwise
	 */
	private boolean hasListener(Object listener) {
		// Within this class looperThread is assigned only in the constructor, so in practice this
		// checks the listener for null.
		return listener != null && looperThread != null;
	}

	/**
	 * Post the given runnable to the Handler (that is attached to another
	 * thread)
	 *
	 * @param runnable
	 *            The runnable to be posted
	 */
	private void postToHandler(final Runnable runnable) {
		if (looperThread == null) {
			return;
		}
		// getHandler spins until the looper thread has created its Handler, so this can wait
		// briefly right after construction.
		Handler handler = looperThread.getHandler();
		if (handler != null) {
			handler.post(runnable);
		}
	}

	public void setAdWallListener(AdWallListener adWallListener) {
		this.adWallListener = adWallListener;
	}

	public void setRewardedListener(RewardedAdListener rewardedListener) {
		this.rewardedListener = rewardedListener;
	}

	public void setPlayIconListener(PlayIconAdListener playIconListener) {
		this.playIconListener = playIconListener;
	}

	public void setConfigListener(ConfigInitializerListener configListener) {
		this.configListener = configListener;
	}

	@Override
	public void onAdWallAvailabilityChanged(final String placementId, final boolean isAvailable, final SENError error) {
		{
			String log = "onAdWallAvailabilityChanged(isAvailable: " + isAvailable + ")";
			if (error != null) {
				log += ", error: " + error.getErrorMessage();
			}
		}

		// Built even when no listener is set; status is the text "true" or "false", and errorCode
		// is added only when an error was passed.
		final JSONObject json = AdHelper.createEventJson(false);
		try {
			json.put("status", String.valueOf(isAvailable));
			if (error != null) {
				json.put("errorCode", error.getErrorCode());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (hasListener(adWallListener)) {
			// Each runnable reads the listener field when it runs, not when it is posted, so a
			// listener replaced before a queued call runs receives that call.
			postToHandler(new Runnable() {
				@Override
				public void run() {
					try {
						// Event 302 is logged on the looper thread just before the listener call,
						// and only when a listener is set; a logging failure is swallowed so the
						// listener is still told.
						EventData eventData = new EventData(302, json);
						RewardedVideoEventsManager.getInstance().log(eventData);
					} catch (Exception e) {}
					adWallListener.onAdWallAvailabilityChanged(placementId, isAvailable, error);
				}
			});
		}
	}

	@Override
	public void onAdWallOpened(final String placementId) {
		// Reporting uses placement type 1 and runs before the listener check, so shows are
		// reported even without an ad wall listener; "1" with an empty code is the success form,
		// and onAdWallShowFailed sends "0" with the error code.
		String log = AdHelper.getReportInfo(appContext, 1, placementId);
		SenSdkCore.getInstance().reportEvent(placementId, log, "show", 0, "1", "", -1);
		if (hasListener(adWallListener)) {
			postToHandler(new Runnable() {
				@Override
				public void run() {
					adWallListener.onAdWallOpened(placementId);
				}
			});
		}
	}

	@Override
	public void onAdWallShowFailed(final String placementId, final SENError error) {
		String log = AdHelper.getReportInfo(appContext, 1, placementId);
		// The error is dereferenced here, so callers must pass a non-null SENError.
		SenSdkCore.getInstance().reportEvent(placementId, log, "show", 0, "0", error.getErrorCode() + "", -1);
		if (hasListener(adWallListener)) {
			postToHandler(new Runnable() {
				@Override
				public void run() {
					adWallListener.onAdWallShowFailed(placementId, error);
				}
			});
		}
	}

	public void notifyAdWallRewarded(final String placementId, final String rewardName, final String rewardAmount,
			final String transactionId) {
		if (hasListener(adWallListener)) {
			postToHandler(new Runnable() {
				@Override
				public void run() {
					// The listener runs before the reward is marked earned; if it throws, the
					// handler swallows the exception and markEarned is skipped. Marking needs both
					// a set listener and a ready config, and only markEarned receives
					// transactionId.
					adWallListener.onAdWallRewarded(placementId, rewardName, rewardAmount);
					if (SenSdkCore.getInstance().isConfigReady())
						SenSdkCore.getInstance().markEarned(placementId, transactionId);
				}
			});
		}
	}

	@Override
	public void onAdWallRewarded(String placementId, String rewardName, String rewardAmount) {
		// Do not use this implementation, the one above is OK
	}

	@Override
	public boolean onAdWallAdCredited(final int amount, final int balance, final boolean refresh) {
		if (adWallListener != null) {
			// Called on the caller's thread, not posted, because the listener's boolean has to be
			// returned; with no listener the answer is false.
			return adWallListener.onAdWallAdCredited(amount, balance, refresh);
		}
		return false;
	}

	@Override
	public void onGetAdWallAdCreditsFailed(final SENError error) {
		if (hasListener(adWallListener)) {
			postToHandler(new Runnable() {
				@Override
				public void run() {
					adWallListener.onGetAdWallAdCreditsFailed(error);
				}
			});
		}
	}

	@Override
	public void onAdWallClosed(final String placementId) {
		if (hasListener(adWallListener)) {
			postToHandler(new Runnable() {
				@Override
				public void run() {
					adWallListener.onAdWallClosed(placementId);
				}
			});
		}
	}

	public void setPlacementType(int type) {
		placementType = type;
	}

	@Override
	public void onRewardedAdOpened(final String placementId) {
		// Uses whatever type setPlacementType stored last, which is 0 if it was never called.
		String log = AdHelper.getReportInfo(appContext, placementType, placementId);
		SenSdkCore.getInstance().reportEvent(placementId, log, "show", 0, "1", "", -1);
		if (hasListener(rewardedListener)) {
			postToHandler(new Runnable() {
				@Override
				public void run() {
					rewardedListener.onRewardedAdOpened(placementId);
				}
			});
		}
	}

	@Override
	public void onRewardedAdStarted(final String placementId) {
		if (hasListener(rewardedListener)) {
			postToHandler(new Runnable() {
				@Override
				public void run() {
					rewardedListener.onRewardedAdStarted(placementId);
				}
			});
		}
	}

	@Override
	public void onRewardedAdEnded(final String placementId) {
		if (hasListener(rewardedListener)) {
			postToHandler(new Runnable() {
				@Override
				public void run() {
					rewardedListener.onRewardedAdEnded(placementId);
				}
			});
		}
	}

	@Override
	public void onRewardedAdClosed(final String placementId) {
		if (hasListener(rewardedListener)) {
			postToHandler(new Runnable() {
				@Override
				public void run() {
					rewardedListener.onRewardedAdClosed(placementId);
				}
			});
		}
	}

	@Override
	public void onRewardedAdAvailabilityChanged(final String placementId, final boolean isAvailable,
			final SENError error) {
		if (hasListener(rewardedListener)) {
			postToHandler(new Runnable() {
				@Override
				public void run() {
					rewardedListener.onRewardedAdAvailabilityChanged(placementId, isAvailable, error);
				}
			});
		}
	}

	@Override
	public void onRewardedAdRewarded(final String placementId, final String rewardName, final String rewardAmount,
			final String transactionId) {
		if (hasListener(rewardedListener)) {
			postToHandler(new Runnable() {
				@Override
				public void run() {
					rewardedListener.onRewardedAdRewarded(placementId, rewardName, rewardAmount, transactionId);
				}
			});
		}
	}

	@Override
	public void onRewardedAdShowFailed(final String placementId, final SENError error) {
		// Reports with the literal type 0 rather than placementType, and requires a non-null error
		// because its code is read.
		String log = AdHelper.getReportInfo(appContext, 0, placementId);
		SenSdkCore.getInstance().reportEvent(placementId, log, "show", 0, "0", error.getErrorCode() + "", -1);

		final JSONObject json = AdHelper.createEventJson(true);
		try {
			json.put("status", "false");
			// For example, code 524 yields status "false", reason 1 and errorCode 524, while any
			// other code gets no reason key.
			if (error.getErrorCode() == SENError.ERROR_REACHED_CAP_LIMIT_PER_PLACEMENT) {
				json.put("reason", 1);
			}
			json.put("errorCode", error.getErrorCode()); // 错误码
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (hasListener(rewardedListener)) {
			postToHandler(new Runnable() {
				@Override
				public void run() {
					try {
						// Event 17 is logged before the listener runs, and a failure while logging
						// is swallowed.
						EventData eventData = new EventData(17, json);
						RewardedVideoEventsManager.getInstance().log(eventData);
					} catch (Exception e) {}
					rewardedListener.onRewardedAdShowFailed(placementId, error);
				}
			});
		}
	}

	@Override
	public void onRewardedAdClicked(final String placementId, final String offerId) {
		if (hasListener(rewardedListener)) {
			postToHandler(new Runnable() {
				@Override
				public void run() {
					rewardedListener.onRewardedAdClicked(placementId, offerId);
				}
			});
		}
	}

	@Override
	public void onInitSuccess(final boolean success) {
		// Example: if setContext ran at clock 1000 and this call comes at 1250, the log line reads
		// "250 onInit(true)".
		long timeTaken = System.currentTimeMillis() - startTime;
		Log.v("tag", timeTaken + " onInit(" + success + ")");
		if (hasListener(configListener)) {
			postToHandler(new Runnable() {
				@Override
				public void run() {
					configListener.onInitSuccess(success);
				}
			});
		}
	}

	@Override
	public void onInitFailed(final String error) {
		if (hasListener(configListener)) {
			postToHandler(new Runnable() {
				@Override
				public void run() {
					configListener.onInitFailed(error);
				}
			});
		}
	}

	@Override
	public void onStillInProgressAfter15Secs() {
		if (hasListener(configListener)) {
			postToHandler(new Runnable() {
				@Override
				public void run() {
					configListener.onStillInProgressAfter15Secs();
				}
			});
		}
	}

	@Override
	public void onPlayIconAdDisplayed(final String placementId) {
		String log = AdHelper.getReportInfo(appContext, 2, placementId);
		SenSdkCore.getInstance().reportEvent(placementId, log, "show", 0, "1", "", -1);
		if (hasListener(playIconListener)) {
			postToHandler(new Runnable() {
				@Override
				public void run() {
					playIconListener.onPlayIconAdDisplayed(placementId);
				}
			});
		}
	}

	@Override
	public void onPlayIconAdHided(final String placementId) {
		if (hasListener(playIconListener)) {
			postToHandler(new Runnable() {
				@Override
				public void run() {
					playIconListener.onPlayIconAdHided(placementId);
				}
			});
		}
	}

	@Override
	public void onPlayIconAdAvailabilityChanged(final String placementId, final boolean isAvailable,
			final SENError error) {
		if (hasListener(playIconListener)) {
			postToHandler(new Runnable() {
				@Override
				public void run() {
					playIconListener.onPlayIconAdAvailabilityChanged(placementId, isAvailable, error);
				}
			});
		}
	}

	@Override
	public void onPlayIconAdDisplayFailed(final String placementId, final SENError error) {
		String log = AdHelper.getReportInfo(appContext, 2, placementId);
		SenSdkCore.getInstance().reportEvent(placementId, log, "show", 0, "0", error.getErrorCode() + "", -1);
		if (hasListener(playIconListener)) {
			postToHandler(new Runnable() {
				@Override
				public void run() {
					playIconListener.onPlayIconAdDisplayFailed(placementId, error);
				}
			});
		}
	}

	@Override
	public void onPlayIconAdClicked(final String placementId, final String offerId) {
		if (hasListener(playIconListener)) {
			postToHandler(new Runnable() {
				@Override
				public void run() {
					playIconListener.onPlayIconAdClicked(placementId, offerId);
				}
			});
		}
	}

	/**
	 * Thread that runs its own Looper and exposes a Handler bound to it
	 */
	private class LooperThread extends Thread {
		/**
		 * Volatile so that the write made on the looper thread is seen by callers spinning in
		 * getHandler on other threads.
		 */
		private volatile Handler handler;

		@Override
		public void run() {
			try {
				// prepare must come before the Handler is made, because the no-argument Handler
				// binds to the current thread's Looper.
				Looper.prepare();
				handler = new Handler() {
					@Override
					public void dispatchMessage(Message msg) {
						// A listener that throws must not end the loop, or every later callback is lost.
						try {
							super.dispatchMessage(msg);
						} catch (Exception e) {
						}
					}
				};
				// Blocks here and runs posted runnables one at a time in post order until the
				// looper is quit.
				Looper.loop();
			} catch (Exception e) {
			}
		}

		public Handler getHandler() {
			// Busy-waits on the calling thread, yielding on each pass, until run has assigned
			// handler.
			while (handler == null) {
				Thread.yield();
			}
			return handler;
		}
	}
}
