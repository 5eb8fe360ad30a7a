package com.kochava.android.tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.webkit.WebSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Utils {

	private static final String TAG = "Utils";

	/**
	 * Because debugError defaults to true, errors reach the log even when debug is off; a non-null
	 * throwable adds its stack trace to the message.
	 */
	static void error(@NonNull String componentName, @NonNull String functionName, @NonNull String message, @Nullable Throwable ex) {
		if( Utils.debug || Utils.debugError ) {
			final String stack;
			if( ex != null ) {
				stack = ": StackTrace: " + Log.getStackTraceString(ex);
			} else {
				stack = "";
			}
			Log.e("KochavaTracker/" + componentName, functionName + ": " + message + stack);
		}
	}

	/**
	 * Gated by debugInternal alone, so these internal errors stay silent under the default flags.
	 */
	static void errorI(@NonNull String componentName, @NonNull String functionName, @NonNull String message, @Nullable Throwable ex) {
		if( Utils.debugInternal ) {
			final String stack;
			if( ex != null ) {
				stack = ": StackTrace: " + Log.getStackTraceString(ex);
			} else {
				stack = "";
			}
			Log.e("KochavaTracker/" + componentName, functionName + ": " + message + stack);
		}
	}

	static void warn(@NonNull String componentName, @NonNull String functionName, @NonNull String message, @Nullable Throwable ex) {
		if( Utils.debug || Utils.debugError ) {
			final String stack;
			if( ex != null ) {
				stack = ": StackTrace: " + Log.getStackTraceString(ex);
			} else {
				stack = "";
			}
			Log.w("KochavaTracker/" + componentName, functionName + ": " + message + stack);
		}
	}

	static void warnI(@NonNull String componentName, @NonNull String functionName, @NonNull String message, @Nullable Throwable ex) {
		if( Utils.debugInternal ) {
			final String stack;
			if( ex != null ) {
				stack = ": StackTrace: " + Log.getStackTraceString(ex);
			} else {
				stack = "";
			}
			Log.w("KochavaTracker/" + componentName, functionName + ": " + message + stack);
		}
	}

	/**
	 * info, debug and trace map to the Android info, debug and verbose levels and log only when
	 * debug is set.
	 */
	static void info(@NonNull String componentName, @NonNull String functionName, @NonNull String message) {
		if( Utils.debug ) {
			Log.i("KochavaTracker/" + componentName, functionName + ": " + message);
		}
	}

	static void infoI(@NonNull String componentName, @NonNull String functionName, @NonNull String message) {
		if( Utils.debugInternal ) {
			Log.i("KochavaTracker/" + componentName, functionName + ": " + message);
		}
	}

	static void debug(@NonNull String componentName, @NonNull String functionName, @NonNull String message) {
		if( Utils.debug ) {
			Log.d("KochavaTracker/" + componentName, functionName + ": " + message);
		}
	}

	static void debugI(@NonNull String componentName, @NonNull String functionName, @NonNull String message) {
		if( Utils.debugInternal ) {
			Log.d("KochavaTracker/" + componentName, functionName + ": " + message);
		}
	}

	static void trace(@NonNull String componentName, @NonNull String functionName, @NonNull String message) {
		if( Utils.debug ) {
			Log.v("KochavaTracker/" + componentName, functionName + ": " + message);
		}
	}

	static void traceI(@NonNull String componentName, @NonNull String functionName, @NonNull String message) {
		if( Utils.debugInternal ) {
			Log.v("KochavaTracker/" + componentName, functionName + ": " + message);
		}
	}

	/**
	 * Returns min below the range, max above it, otherwise value; inBounds(10, 10000, 5) gives 10.
	 * The code assumes min is not greater than max.
	 */
	static int inBounds(int min, int max, int value) {
		if( value < min ) {
			return min;
		} else if( value > max ) {
			return max;
		} else {
			return value;
		}
	}

	/**
	 * A NaN value fails both comparisons and is returned unchanged.
	 */
	static double inBounds(double min, double max, double value) {
		if( value < min ) {
			return min;
		} else if( value > max ) {
			return max;
		} else {
			return value;
		}
	}

	@NonNull
	static String buildNetworkPath(@Nullable String customHostControl, @NonNull String endPoint, boolean useHttps) {
		if( customHostControl == null || customHostControl.trim().isEmpty() ) {
			customHostControl = "control.tracker-service.example";
		}

		String protocol;
		if( useHttps ) {
			protocol = "https://";
		} else {
			protocol = "http://";
		}

		return protocol + customHostControl + endPoint;
	}

	@NonNull
	static String getUserAgent(@NonNull Context appContext) {
		String userAgent = null;
		try {
			userAgent = System.getProperty("http.agent");
			if( userAgent == null || userAgent.isEmpty() ) {
				if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
					userAgent = WebSettings.getDefaultUserAgent(appContext);
				}
			}
		} catch (Exception e) {
			warnI(TAG, "GetUserAgent", " Failed. Cause: ", e);
		}

		if( userAgent == null ) {
			userAgent = "";
			warnI(TAG, "GetUserAgent", " Returning Empty String: ", null);
		}

		return userAgent;
	}

	@NonNull
	static String convertStreamToString(@NonNull InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line;
		while( (line = reader.readLine()) != null ) {
			sb.append(line);
		}
		reader.close();
		return sb.toString();
	}

	@NonNull
	static JSONObject postJsonPayloadJsonObject(@NonNull Context appContext, @NonNull String hostName, @NonNull String payload) throws IOException, JSONException {
		return new JSONObject(postJsonPayloadString(appContext, hostName, payload));
	}

	@NonNull
	static String postJsonPayloadString(@NonNull Context appContext, @NonNull String hostName, @NonNull String payload) throws IOException {
		debugI(TAG, "postJsonPayloadString", " Send: " + hostName + " Payload: " + payload);
		final URL urlObj = new URL(hostName);
		final HttpsURLConnection conn = (HttpsURLConnection) urlObj.openConnection();

		final String userAgent = Utils.getUserAgent(appContext);
		if( !userAgent.isEmpty() ) {
			conn.setRequestProperty("User-Agent", userAgent);
		}
		conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		conn.setRequestMethod("POST");

		// Set timeout to 30 seconds for each
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);

		conn.setDoInput(true);
		conn.setDoOutput(true); // for JSON output
		try {
			conn.connect();

			final OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(payload);
			wr.close();

			final String result = convertStreamToString(conn.getInputStream());
			debugI(TAG, "postJsonPayloadString", " Result: " + result);
			return result;
		} finally {
			conn.disconnect();
		}
	}

	@NonNull
	static Constants.DataPoint[] getDataPayloadList(@NonNull Constants.Event event, @NonNull Constants.DataPoint[] blackList, @NonNull Constants.DataPoint[] blackListExtra, @NonNull Constants.DataPoint[] whiteList) {
		final ArrayList<Constants.DataPoint> temp = new ArrayList<>();
		for( Constants.DataPoint item : event.payload.primary ) {
			if( item == null ) {
				continue;
			}

			if( contains(blackList, item) || contains(blackListExtra, item) ) {
				continue;
			}
			temp.add(item);
		}

		for( Constants.DataPoint item : whiteList ) {
			if( item == null ) {
				continue;
			}

			if( !contains(event.payload.whitelistable, item) || contains(blackList, item) || contains(blackListExtra, item) || contains(event.payload.primary, item) ) {
				continue;
			}
			temp.add(item);
		}

		return temp.toArray(new Constants.DataPoint[temp.size()]);
	}

	static boolean isEmailValid(@NonNull String email) {
		final String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
		final Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		final Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/**
	 * Compares by reference identity and skips null entries; a null array or item always gives
	 * false.
	 */
	static boolean contains(@Nullable Constants.DataPoint[] items, @Nullable Constants.DataPoint item) {
		if( items == null || item == null ) {
			return false;
		}

		for( Constants.DataPoint itemCheck : items ) {
			if( itemCheck == null ) {
				continue;
			}
			if( itemCheck == item ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same as the data point version but compares with equals.
	 */
	static boolean contains(@Nullable String[] items, @Nullable String item) {
		if( items == null || item == null ) {
			return false;
		}

		for( String itemCheck : items ) {
			if( itemCheck == null ) {
				continue;
			}

			if( itemCheck.equals(item) ) {
				return true;
			}
		}
		return false;
	}

	@Nullable
	static String[] convertJsonArrayToStringArray(@Nullable JSONArray array) {
		if( array == null ) {
			return null;
		}

		final String[] result = new String[array.length()];
		for( int i = 0; i < array.length(); i++ ) {
			result[i] = Utils.optString(array.opt(i));
		}

		return result;
	}

	@Nullable
	static Constants.DataPoint[] convertJsonArrayToDataPointArray(@Nullable JSONArray array, boolean useInKey) {
		if( array == null ) {
			return null;
		}

		final List<Constants.DataPoint> result = new ArrayList<>();
		for( int i = 0; i < array.length(); i++ ) {
			result.addAll(Constants.DataPoint.getDataPoint(Utils.optString(array.opt(i)), useInKey));
		}

		return result.toArray(new Constants.DataPoint[result.size()]);
	}

	@Nullable
	static JSONObject convertMapToJsonObject(@Nullable Map<String, String> map) {
		if( map == null ) {
			return null;
		}

		try {
			JSONObject result = new JSONObject();
			for( Map.Entry<String, String> item : map.entrySet() ) {
				final String key = item.getKey();
				if( key == null ) {
					continue;
				}

				result.put(key, item.getValue());
			}

			return result;
		} catch( JSONException e ) {
			warnI(TAG, "convertMapToJsonObject", "", e);
			return null;
		}
	}

	/**
	 * Values count as equal only when both have the same exact class among Boolean, Integer,
	 * Double, String, JSONObject and JSONArray, so Integer 1 and Double 1.0 differ. Two nulls are
	 * unequal.
	 */
	static boolean isEqual(@Nullable Object obj1, @Nullable Object obj2) {
		if( obj1 == null || obj2 == null ) {
			return false;
		}

		if( obj1.getClass().equals(Boolean.class) && obj2.getClass().equals(Boolean.class) ) {
			return obj1.equals(obj2);
		} else if( obj1.getClass().equals(Integer.class) && obj2.getClass().equals(Integer.class) ) {
			return obj1.equals(obj2);
		} else if( obj1.getClass().equals(Double.class) && obj2.getClass().equals(Double.class) ) {
			return Double.compare((Double) obj1, (Double) obj2) == 0;
		} else if( obj1.getClass().equals(String.class) && obj2.getClass().equals(String.class) ) {
			return obj1.equals(obj2);
		} else if( obj1.getClass().equals(JSONObject.class) && obj2.getClass().equals(JSONObject.class) ) {
			return isEqual((JSONObject) obj1, (JSONObject) obj2);
		} else if( obj1.getClass().equals(JSONArray.class) && obj2.getClass().equals(JSONArray.class) ) {
			return isEqual((JSONArray) obj1, (JSONArray) obj2);
		} else {
			return false;
		}
	}

	/**
	 * Equal key counts plus a match for every key of obj1 proves the key sets are the same, since
	 * a key missing from obj2 gives null and fails.
	 */
	static boolean isEqual(@Nullable JSONObject obj1, @Nullable JSONObject obj2) {
		if( obj1 == null || obj2 == null || obj1.length() != obj2.length() ) {
			return false;
		}

		if( obj1.length() == 0 ) {
			return true;
		}

		final Iterator<String> keys = obj1.keys();
		while( keys.hasNext() ) {
			final String key = keys.next();
			if( !isEqual(obj1.opt(key), obj2.opt(key)) ) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Order-insensitive match: each obj1 element claims the first unclaimed equal obj2 element.
	 * [1, 2, 2] equals [2, 1, 2], but for [1, 1, 2] against [1, 2, 2] the second 1 finds nothing
	 * and the result is false.
	 */
	static boolean isEqual(@Nullable JSONArray obj1, @Nullable JSONArray obj2) {
		if( obj1 == null || obj2 == null || obj1.length() != obj2.length() ) {
			return false;
		}

		if( obj1.length() == 0 ) {
			return true;
		}

		final boolean[] matched = new boolean[obj1.length()];
		for( int i = 0; i < obj1.length(); i++ ) {
			boolean foundMatch = false;
			final Object item1 = obj1.opt(i);

			for( int j = 0; j < obj2.length(); j++ ) {
				if( !matched[j] && isEqual(item1, obj2.opt(j)) ) {
					foundMatch = true;
					matched[j] = true;
					break;
				}
			}

			if( !foundMatch ) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Chooses the store by exact class. A Double is kept as its raw long bits because
	 * SharedPreferences has no double type, and strings and JSON get a text tag so get can tell
	 * them apart. Other types, including Long, return false. apply writes asynchronously, so true
	 * means queued.
	 */
	static boolean put(@NonNull SharedPreferences sharedPreferences, @NonNull String key, @NonNull Object value) {
		if( Boolean.class.equals(value.getClass()) ) {
			sharedPreferences.edit().putBoolean(key, (Boolean) value).apply();
			return true;
		} else if( Integer.class.equals(value.getClass()) ) {
			sharedPreferences.edit().putInt(key, (Integer) value).apply();
			return true;
		} else if( Double.class.equals(value.getClass()) ) {
			sharedPreferences.edit().putLong(key, Double.doubleToRawLongBits((Double) value)).apply();
			return true;
		} else if( String.class.equals(value.getClass()) ) {
			sharedPreferences.edit().putString(key, "STR::" + value).apply();
			return true;
		} else if( JSONObject.class.equals(value.getClass()) ) {
			sharedPreferences.edit().putString(key, "JSO::" + value.toString()).apply();
			return true;
		} else if( JSONArray.class.equals(value.getClass()) ) {
			sharedPreferences.edit().putString(key, "JSA::" + value.toString()).apply();
			return true;
		} else {
			return false;
		}
	}

	@Nullable
	static Object get(@NonNull SharedPreferences sharedPreferences, @NonNull String key) {
		try {
			final Object item = sharedPreferences.getAll().get(key);
			if( item == null ) {
				return null;
			} else if( Boolean.class.equals(item.getClass()) ) {
				return item;
			} else if( Integer.class.equals(item.getClass()) ) {
				return item;
			} else if( Long.class.equals(item.getClass()) ) {
				return Double.longBitsToDouble((Long) item);
			} else if( String.class.equals(item.getClass()) ) {
				final String value = (String) item;
				if( value.startsWith("STR::") ) {
					return value.substring("STR::".length());
				} else if( value.startsWith("JSO::") ) {
					return new JSONObject(value.substring("JSO::".length()));
				} else if( value.startsWith("JSA::") ) {
					return new JSONArray(value.substring("JSA::".length()));
				} else {
					return null;
				}
			} else {
				return null;
			}
		} catch( Exception e ) {
			Utils.warnI(Utils.TAG, "get", " Failed. Cause: " + key, e);
			return null;
		}
	}

	@NonNull
	static String optString(@Nullable Object object, @NonNull String defaultValue) {
		final String value = optString(object);
		return value != null ? value : defaultValue;
	}

	@Nullable
	static String optString(@Nullable Object object) {
		if( object instanceof String ) {
			return (String) object;
		} else if( object instanceof JSONObject ) {
			return object.toString();
		} else if( object instanceof JSONArray ) {
			return object.toString();
		} else {
			return null;
		}
	}

	static boolean optBoolean(@Nullable Object object, boolean defaultValue) {
		final Boolean value = optBoolean(object);
		return value != null ? value : defaultValue;
	}

	@Nullable
	static Boolean optBoolean(@Nullable Object object) {
		if( object instanceof Boolean ) {
			return (Boolean) object;
		} else if( object instanceof String ) {
			if( "true".equalsIgnoreCase((String) object) ) {
				return true;
			} else {
				if( "false".equalsIgnoreCase((String) object) ) {
					return false;
				}
			}
		}

		return null;
	}

	static int optInteger(@Nullable Object object, int defaultValue) {
		final Integer value = optInteger(object);
		return value != null ? value : defaultValue;
	}

	@Nullable
	static Integer optInteger(@Nullable Object object) {
		if( object instanceof Number ) {
			return ((Number) object).intValue();
		} else if( object instanceof String ) {
			try {
				return Integer.parseInt((String) object);
			} catch( NumberFormatException ignored ) {
			}
		}

		return null;
	}

	@Nullable
	static JSONObject optJsonObject(@Nullable Object object) {
		if( object instanceof JSONObject ) {
			return (JSONObject) object;
		} else if( object instanceof String ) {
			try {
				return new JSONObject((String) object);
			} catch( JSONException e ) {
				return null;
			}
		}

		return null;
	}

	@Nullable
	static JSONArray optJsonArray(@Nullable Object object) {
		if( object instanceof JSONArray ) {
			return (JSONArray) object;
		} else if( object instanceof String ) {
			try {
				return new JSONArray((String) object);
			} catch( JSONException e ) {
				return null;
			}
		}

		return null;
	}

	@Nullable
	static Map<String, String> optMapStringString(@Nullable Object object) {
		if( object instanceof Map ) {
			try {
				Map<String, String> result = new HashMap<>();
				Map<String, String> intermediate = Collections.checkedMap(result, String.class, String.class);
				intermediate.putAll((Map) object);
				return result;
			} catch( Exception ignored ) {
			}
		}

		return null;
	}

	/**
	 * These mutable statics are read on every log call; changing them changes logging for the
	 * whole tracker at once.
	 */
	static boolean debug = false;
	static boolean debugError = true;
	static boolean debugInternal = false;
}
