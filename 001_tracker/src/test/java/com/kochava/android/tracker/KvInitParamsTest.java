/*
 * Checks how KvInitParams.decode turns an init payload into settings and how DbAdapter keeps
 * type-tagged values. A decode with the flag false reads the given JSON and saves it under
 * kvinit_pref, and one with the flag true rebuilds the same settings from that saved copy. Every
 * adapter opens the same preferences file of the Robolectric application, so a later step in a
 * test sees what an earlier step stored.
 */
package com.kochava.android.tracker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KvInitParamsTest {

	/**
	 * Mixes the forms decode must accept: a case-varied session_tracking value, a quoted boolean
	 * and number, a fractional timeout, an unknown blacklist name and a non-string event name.
	 */
	private static final String PAYLOAD = "{\"flags\":{\"app_id\":\"app\",\"session_tracking\":\"NoNe\",\"resend_initial\":\"TRUE\","
			+ "\"delay_for_referrer_data\":500,\"location_accuracy\":\"30\",\"location_timeout\":7.9,\"kvtracker_wait\":5,"
			+ "\"kvinit_wait\":1,\"send_id_updates\":true},"
			+ "\"blacklist\":[\"device\",\"nothing\"],\"whitelist\":[\"location\"],\"eventname_blacklist\":[\"a\",1],"
			+ "\"msg\":[\"resonance_cascade\"]}";

	private final Context context = RuntimeEnvironment.getApplication();

	private static void assertDecoded(KvInitParams params) {
		assertTrue(params.isDataValid());
		assertEquals("app", params.appId);
		assertFalse(params.canSendSession);
		// 500 is expected back as 120, and kvtracker_wait 5 and kvinit_wait 1 as 15, so these
		// flags are held to ranges; the 7.9 timeout truncates to 7.
		assertEquals(120, params.referrerDelay);
		assertEquals(30, params.locationAccuracy);
		assertEquals(7, params.locationTimeout);
		assertEquals(15, params.locationStaleness);
		assertEquals(15, params.kvtrackerWait);
		assertEquals(15, params.kvinitWait);
		assertEquals(7, params.getAttributionWait);
		assertTrue(params.sendIdUpdates);
		// The single name device expands to both data points whose inKeyName is device, and the
		// unknown name adds nothing.
		assertArrayEquals(new Constants.DataPoint[]{Constants.DataPoint.DEVICE, Constants.DataPoint.OS_VERSION}, params.blacklist);
		assertArrayEquals(new Constants.DataPoint[]{Constants.DataPoint.LOCATION}, params.whitelist);
		// The number 1 keeps its slot as null instead of being dropped.
		assertArrayEquals(new String[]{"a", null}, params.eventNameBlacklist);
		assertTrue(params.resonanceCascade);
	}

	@Test
	public void decodeClampsConvertsAndSaves() throws Exception {
		final DbAdapter db = new DbAdapter(context);
		final KvInitParams params = new KvInitParams();
		params.decode(new JSONObject(PAYLOAD), false, db);

		assertDecoded(params);
		assertTrue(params.resendInitial);
		assertTrue(Utils.isEqual(new JSONObject(PAYLOAD), db.get("kvinit_pref")));
	}

	@Test
	public void laterDecodeFallsBackToDefaultsAndNullChangesNothing() throws Exception {
		final DbAdapter db = new DbAdapter(context);
		final KvInitParams params = new KvInitParams();
		params.decode(null, false, db);
		assertFalse(params.isDataValid());
		assertNull(db.get("kvinit_pref"));

		params.decode(new JSONObject(PAYLOAD), false, db);
		// A payload with empty flags returns the checked settings to their defaults instead of
		// keeping the first payload's values, and the msg match is case-sensitive, so
		// resonanceCascade ends false; the null decode after it changes nothing.
		params.decode(new JSONObject("{\"flags\":{},\"msg\":[\"Resonance_Cascade\"]}"), false, db);
		params.decode(null, false, db);

		assertTrue(params.isDataValid());
		assertNull(params.appId);
		assertTrue(params.canSendSession);
		assertFalse(params.resendInitial);
		assertEquals(60, params.referrerDelay);
		assertEquals(-1, params.kvtrackerWait);
		assertNull(params.blacklist);
		assertFalse(params.resonanceCascade);
	}

	@Test
	public void loadReadsTheSavedPayloadAndIgnoresTheArgument() throws Exception {
		new KvInitParams().decode(new JSONObject(PAYLOAD), false, new DbAdapter(context));

		final KvInitParams params = new KvInitParams();
		params.decode(new JSONObject("{\"flags\":{\"app_id\":\"other\"}}"), true, new DbAdapter(context));

		assertDecoded(params);
		assertFalse(params.resendInitial);
	}

	@Test
	public void storageRoundTripsTaggedTypes() throws Exception {
		final DbAdapter db = new DbAdapter(context);
		final Object[] values = {true, 42, -0.5, "JSO::text", new JSONObject("{\"a\":[1]}"), new JSONArray("[1,\"b\"]")};
		for( int i = 0; i < values.length; i++ ) {
			assertTrue(db.put("key" + i, values[i]));
			assertTrue(Utils.isEqual(values[i], db.get("key" + i)));
		}

		// A long is not one of the tagged types, so put reports failure and nothing is stored.
		assertFalse(db.put("long", 1L));
		assertNull(db.get("long"));

		// A string written straight to the file, without the adapter's tag, reads back as null.
		context.getSharedPreferences("tracker_db", Context.MODE_PRIVATE).edit().putString("plain", "text").commit();
		assertNull(db.get("plain"));
	}
}
