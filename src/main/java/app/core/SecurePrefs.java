/*
 * Stores string options in the private "pref.dat" shared preferences, either as plain text or
 * encrypted with a TextCipher keyed by a per-device string from deviceKey. Writes commit
 * synchronously, and both read methods return an empty string for a missing key.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import util.TextCipher;

/**
 * 
 * encrypted storage class, used to store options that need to be protected
 *
 */
public class SecurePrefs {
	
	static SharedPreferences prefs;
	
	/**
	 * Builds the key from a fixed prefix plus the telephony device id, falling back to ANDROID_ID
	 * without the phone-state permission. Encrypted values read back only while deviceKey keeps
	 * yielding the same string.
	 */
	private static String deviceKey(Activity act) {
		String key;
		
		try {
			act.getApplicationContext(); 
			TelephonyManager tm = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE); 
			String tmDevice = tm.getDeviceId(); 
			key = "examplesoft_archiver" + tmDevice;
		} catch (SecurityException e) {
			// without the read_phone_state permission getDeviceId throws a security exception,
			// so ANDROID_ID is used as key instead
			key = Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID); 
		}
		
		return key;
	}
	
	public static String getDecrypted(String key, Activity act) {
		String secure = deviceKey(act);
		
		SharedPreferences pref = getPrefs();
		String value = "";
		value = pref.getString(key, "");
		// An empty stored value skips decryption, and a decrypt exception is printed and also
		// yields an empty string.
		if (value.equals("")) {
			return "";
		}
		try {
			TextCipher crypt = new TextCipher(secure);
			value = crypt.decrypt(value);
			return value;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return "";
	}

	public static SharedPreferences getPrefs() {
		if (prefs == null) {
			prefs = AppContext.get().getSharedPreferences("pref.dat", Context.MODE_PRIVATE);
		}
		return prefs;
	}

	public static void putEncrypted(String key, String data, Activity act) {
		SharedPreferences.Editor edit = getPrefs().edit();
		
		String secure = deviceKey(act);
		// If encryption throws, nothing is put for the key, but commit still runs, so any earlier
		// value stays.
		try {
			TextCipher crypt = new TextCipher(secure);
			data = crypt.encrypt(data);
			edit.putString(key, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		edit.commit();
	}

	public static void putPlain(String key, String data) {
		SharedPreferences.Editor edit = getPrefs().edit();
		edit.putString(key, data);
		edit.commit();
	}

	public static String getPlain(String key) {
		SharedPreferences pref = getPrefs();
		String value = "";
		value = pref.getString(key, "");
		return value;
	}

}
