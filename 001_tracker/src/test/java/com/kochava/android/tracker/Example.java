/*
 * Runs the init payload through a save-then-load cycle under Robolectric. The first decode, with
 * its flag false, parses and stores the JSON read from the file named by the payload system
 * property. A second object then decodes with the flag true and a null argument, so its settings
 * come only from storage. It prints those loaded settings and lists, then each event's data points
 * filtered by them.
 */
package com.kochava.android.tracker;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A caller's run: decodes and saves the init payload in the file given by -Dpayload=FILE, reloads
 * it from storage and prints the settings and each event's data points.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run() throws Exception {
		final JSONObject payload = Utils.optJsonObject(new String(Files.readAllBytes(Paths.get(System.getProperty("payload")))));
		new KvInitParams().decode(payload, false, new DbAdapter(RuntimeEnvironment.getApplication()));

		final KvInitParams params = new KvInitParams();
		// Null is enough here because, as KvInitParamsTest checks, a decode with the flag true
		// ignores its argument and reads the saved payload.
		params.decode(null, true, new DbAdapter(RuntimeEnvironment.getApplication()));
		System.out.println("isDataValid=" + params.isDataValid() + " appId=" + params.appId
				+ " canSendSession=" + params.canSendSession + " resendInitial=" + params.resendInitial
				+ " referrerDelay=" + params.referrerDelay + " locationAccuracy=" + params.locationAccuracy
				+ " locationTimeout=" + params.locationTimeout + " locationStaleness=" + params.locationStaleness
				+ " kvinitWait=" + params.kvinitWait + " kvtrackerWait=" + params.kvtrackerWait
				+ " getAttributionWait=" + params.getAttributionWait + " sendIdUpdates=" + params.sendIdUpdates);
		System.out.println("blacklist=" + Arrays.toString(params.blacklist) + " whitelist=" + Arrays.toString(params.whitelist)
				+ " eventNameBlacklist=" + Arrays.toString(params.eventNameBlacklist) + " msgs=" + Arrays.toString(params.msgs)
				+ " resonanceCascade=" + params.resonanceCascade);

		// An empty array takes the place of a null blacklist or whitelist before filtering and
		// also serves as the extra blacklist, so each event's list depends only on the saved
		// payload.
		final Constants.DataPoint[] none = new Constants.DataPoint[0];
		for( Constants.Event event : Constants.Event.values() ) {
			System.out.println(event + ": " + Arrays.toString(Utils.getDataPayloadList(event,
					params.blacklist != null ? params.blacklist : none, none, params.whitelist != null ? params.whitelist : none)));
		}
	}
}
