/*
 * Holds the tracker settings decoded from a JSON payload, either one just received or the copy
 * saved in the database under "kvinit_pref". decode restores every default, reads clamped values
 * from the "flags" object, then reads the list arrays and messages. A fresh payload is saved for
 * later loads. isDataValid reports whether a decode finished since the last reset.
 */
package com.kochava.android.tracker;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

final class KvInitParams {

	private static final String TAG = "KvInitParams";

	String appId = null;
	boolean canSendSession = true;
	boolean resendInitial = false;
	int referrerDelay = 60;
	int locationAccuracy = 50;
	int locationTimeout = 15;
	int locationStaleness = 15;
	int kvinitWait = 60;
	int kvtrackerWait = -1;
	int getAttributionWait = 7;
	boolean sendIdUpdates = false;
	Constants.DataPoint[] blacklist = null;
	Constants.DataPoint[] whitelist = null;
	String[] eventNameBlacklist = null;
	String[] msgs = null;
	boolean resonanceCascade = false;

	/**
	 * The overall status of successfully retrieving this data
	 */
	private boolean isDataValid = false;

	/**
	 * When load is true the payload argument is ignored and the saved copy is used, whether it was
	 * stored as an object or as JSON text. If no object results, all fields keep their current
	 * values.
	 */
	final void decode(@Nullable JSONObject payload, boolean load, @NonNull DbAdapter database) {
		JSONObject payloadObj;
		if( load ) {
			payloadObj = Utils.optJsonObject(database.get("kvinit_pref"));
		} else {
			payloadObj = payload;
		}

		if( payloadObj == null ) {
			Utils.debugI(TAG, "Decode", "No Payload. Returning.");
			return;
		}

		Utils.traceI(TAG, "decode", "DEFAULT: ");
		Utils.traceI(TAG, "decode", "PAYLOAD: " + payloadObj.toString());

		// Resetting first makes a key missing from this payload fall back to its default instead
		// of keeping a value from an earlier decode.
		resetDefaults();

		final JSONObject FlagsObj = Utils.optJsonObject(payloadObj.opt("flags"));
		if( FlagsObj != null ) {
			appId = Utils.optString(FlagsObj.opt(Constants.Envelope.APP_ID.keyName));
			// Only a "session_tracking" value of "none", in any case, turns sessions off; a
			// missing key leaves them on.
			canSendSession = !"none".equalsIgnoreCase(Utils.optString(FlagsObj.opt("session_tracking")));
			resendInitial = Utils.optBoolean(FlagsObj.opt("resend_initial"), resendInitial);
			// A delay of 300 becomes 120 and -5 becomes 0; a missing or non-numeric key keeps the
			// default.
			referrerDelay = Utils.inBounds(0, 120, Utils.optInteger(FlagsObj.opt("delay_for_referrer_data"), referrerDelay));
			locationAccuracy = Utils.inBounds(10, 10000, Utils.optInteger(FlagsObj.opt("location_accuracy"), locationAccuracy));
			locationTimeout = Utils.inBounds(3, 60, Utils.optInteger(FlagsObj.opt("location_timeout"), locationTimeout));
			locationStaleness = Utils.inBounds(1, 10080, Utils.optInteger(FlagsObj.opt("location_staleness"), locationStaleness));

			// The value is clamped only when the payload gives something other than -1, so -1
			// survives an absent key while 5 becomes 15.
			int kvtrackerWaitTemp = Utils.optInteger(FlagsObj.opt("kvtracker_wait"), kvtrackerWait);
			if( kvtrackerWaitTemp != kvtrackerWait ) {
				kvtrackerWait = Utils.inBounds(15, 86400, kvtrackerWaitTemp);
			}

			kvinitWait = Utils.inBounds(15, 604800, Utils.optInteger(FlagsObj.opt("kvinit_wait"), kvinitWait));
			getAttributionWait = Utils.inBounds(1, 30, Utils.optInteger(FlagsObj.opt("getattribution_wait"), getAttributionWait));
			sendIdUpdates = Utils.optBoolean(FlagsObj.opt("send_id_updates"), sendIdUpdates);
		}

		// These lists come from the payload's top level, not from "flags", and become null when
		// absent.
		blacklist = Utils.convertJsonArrayToDataPointArray(Utils.optJsonArray(payloadObj.opt("blacklist")), true);
		whitelist = Utils.convertJsonArrayToDataPointArray(Utils.optJsonArray(payloadObj.opt("whitelist")), true);
		eventNameBlacklist = Utils.convertJsonArrayToStringArray(Utils.optJsonArray(payloadObj.opt("eventname_blacklist")));
		decodeMessages(payloadObj);

		// A loaded copy never asks to resend the initial data, and only a fresh payload is written
		// back.
		if( load ) {
			resendInitial = false;
		} else {
			database.put("kvinit_pref", payloadObj);
		}

		isDataValid = true;

		Utils.trace(TAG, "decode", "DECODED: ");
	}

	final void decodeMessages(@NonNull JSONObject payload) {
		msgs = Utils.convertJsonArrayToStringArray(Utils.optJsonArray(payload.opt("msg")));
		resonanceCascade = Utils.contains(msgs, "resonance_cascade");
	}

	private void resetDefaults() {
		isDataValid = false;
		appId = null;
		canSendSession = true;
		resendInitial = false;
		referrerDelay = 60;
		locationAccuracy = 50;
		locationTimeout = 15;
		locationStaleness = 15;
		kvinitWait = 60;
		kvtrackerWait = -1;
		getAttributionWait = 7;
		sendIdUpdates = false;
		blacklist = null;
		whitelist = null;
		eventNameBlacklist = null;
		msgs = null;
		resonanceCascade = false;
	}

	final boolean isDataValid() {
		return isDataValid;
	}
}
