package com.kochava.android.tracker;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Names of the envelope keys, data points and events that the init payload refers to.
 */
final class Constants {

	/**
	 * Envelope key names; the init payload's "flags" object carries app_id.
	 */
	enum Envelope {
		APP_ID("app_id");

		final String keyName;

		Envelope(@NonNull String keyName) {
			this.keyName = keyName;
		}
	}

	/**
	 * keyName is the name in a payload sent out. inKeyName is the name that the init payload's
	 * blacklist and whitelist use, and several data points may share one.
	 */
	enum DataPoint {
		USER_AGENT("user_agent", "user_agent"),
		INSTALL_REFERRER("install_referrer", "install_referrer"),
		LOCATION("location", "location"),
		DEVICE("device", "device"),
		/**
		 * OS_VERSION shares the in-key "device" with DEVICE, so blacklisting "device" removes both
		 * data points.
		 */
		OS_VERSION("os_version", "device");

		final String keyName;
		final String inKeyName;

		DataPoint(@NonNull String keyName, @NonNull String inKeyName) {
			this.keyName = keyName;
			this.inKeyName = inKeyName;
		}

		/**
		 * Every data point whose name matches. A null or unknown name gives an empty list.
		 */
		@NonNull
		static List<DataPoint> getDataPoint(@Nullable String name, boolean useInKey) {
			// A list, not one value, because several data points can share an inKeyName. Since
			// equals is called on itemName, a null name never matches.
			final List<DataPoint> result = new ArrayList<>();
			for( DataPoint item : values() ) {
				final String itemName = useInKey ? item.inKeyName : item.keyName;
				if( itemName.equals(name) ) {
					result.add(item);
				}
			}
			return result;
		}
	}

	static final class Payload {
		final DataPoint[] primary;
		final DataPoint[] whitelistable;

		Payload(@NonNull DataPoint[] primary, @NonNull DataPoint[] whitelistable) {
			this.primary = primary;
			this.whitelistable = whitelistable;
		}
	}

	enum Event {
		/**
		 * Primary points are sent unless blacklisted. Whitelistable ones are added only when
		 * whitelisted, after the primary ones.
		 */
		INITIAL(new Payload(new DataPoint[]{DataPoint.INSTALL_REFERRER, DataPoint.USER_AGENT, DataPoint.DEVICE, DataPoint.OS_VERSION}, new DataPoint[]{DataPoint.LOCATION})),
		SESSION(new Payload(new DataPoint[]{DataPoint.DEVICE, DataPoint.OS_VERSION}, new DataPoint[]{DataPoint.LOCATION, DataPoint.USER_AGENT}));

		final Payload payload;

		Event(@NonNull Payload payload) {
			this.payload = payload;
		}
	}
}
