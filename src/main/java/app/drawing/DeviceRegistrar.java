/*
 * Reads the user's profile choices and push token from the application's shared preferences and
 * posts them to the service's device-create endpoint over HTTPS, but only when a profile exists
 * and the token is non-empty. Callers share one lazily created instance. The role and field
 * getters turn a stored index into a string and substitute the last entry of the matching name
 * array when nothing is stored. A 200 response shows a message, and other status codes and I/O
 * failures are logged.
 */
package app.drawing;

import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import app.ui.Alerts;

import ch.miledex.reactionflash.R;
import ch.miledex.reactionflash.ReactionFlashApplication;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

public class DeviceRegistrar {

	private static DeviceRegistrar instance;

	public static synchronized DeviceRegistrar getInstance() {
		if (instance == null) {
			instance = new DeviceRegistrar();
		}
		return instance;
	}

	/**
	 * getRoleId falls back to the last index, so the final entry of this array is the default
	 * role.
	 */
	static public String roleNames[] = {
			"Undergraduate", "Postgraduate", "Educator", "Academic R&D", "Governmental R&D", "Corporate R&D", "Other"
	};

	static public String fieldNames[] = {
			"Organic", "Inorganic", "Organometallic", "Medicinal", "Computational", "Other"
	};

	public String getCountry() {
		return getPreferences().getString("ProfileCountry", "");
	}

	public String getFieldId() {
		// A missing key yields "-1", which maps to the last index: with six field names the result
		// is "5". A stored value that isn't an integer makes parseInt throw NumberFormatException.
		int i = Integer.parseInt(getPreferences().getString("ProfileField", "-1"));
		if (i == -1) {
			i = fieldNames.length - 1;
		}
		return Integer.toString(i);
	}

	public boolean hasProfile() {
		return getPreferences().getBoolean("HasProfile", false);
	}

	public boolean hasToken() {
		String t = getPushToken();
		return t != null && t.length() > 0;
	}

	public SharedPreferences getPreferences() {
		return ReactionFlashApplication.getPreferences();
	}

	public String getRoleId() {
		int i = Integer.parseInt(getPreferences().getString("ProfileRole", "-1"));
		if (i == -1) {
			i = roleNames.length - 1;
		}
		return Integer.toString(i);
	}

	public void registerDevice() {
		// Nothing is sent without a completed profile and a non-empty token.
		if ( hasProfile() && hasToken() ) {
			// The configured service_url is used directly as a prefix, with no separator inserted
			// before "rf/device_create".
			String requestUrl = String.format( Locale.US, "%srf/device_create", ReactionFlashApplication.getInstance().getResources().getString( R.string.service_url ) );
			try {
				URL url = new URL(requestUrl);
				HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) url.openConnection();

				httpsUrlConnection.setReadTimeout(10_000 /* milliseconds */);
				httpsUrlConnection.setConnectTimeout(15_000 /* milliseconds */);
				httpsUrlConnection.setRequestMethod("POST");
				httpsUrlConnection.setDoInput(true);
				httpsUrlConnection.setDoOutput(true);
				httpsUrlConnection.setUseCaches (false);
				httpsUrlConnection.setRequestMethod("POST");
				httpsUrlConnection.setRequestProperty("CUSTOM_AUTHORIZATION", "Basic " + Base64.encodeToString("USERNAME:PASSWORD".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
				// Uri.Builder's query encoding produces a URL-encoded form body such as
				// "token=...&service=2&countryCode=...", which is then written as UTF-8 bytes.
				byte[] params = new Uri.Builder()
						.appendQueryParameter("token", getPushToken())
						.appendQueryParameter("service", "2")
						.appendQueryParameter("countryCode", getCountry())
						.appendQueryParameter("userRole", getRoleId())
						.appendQueryParameter("userField", getFieldId())
						.appendQueryParameter("appVersion", "4.6")
						.appendQueryParameter("platform", "android")
						.build()
						.getEncodedQuery()
						.getBytes(StandardCharsets.UTF_8);

				OutputStream os = null;
				// If the output stream can't be opened, the exception is only printed and the
				// request is skipped.
				try {
					os = httpsUrlConnection.getOutputStream();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}

				if ( os != null ) {
					try {
						os.write( params );

						// Asking for the response code completes the request with the written body
						// and waits for the server's status.
						int responseCode = httpsUrlConnection.getResponseCode();
						if ( responseCode == HttpURLConnection.HTTP_OK ) {
							Alerts.showMessage("Registration OK");
						} else {
							Log.e("RF", "HTTPx Response: " + responseCode + " - " + httpsUrlConnection.getResponseMessage());
							InputStream input = new BufferedInputStream( httpsUrlConnection.getErrorStream() );
							BufferedReader reader = new BufferedReader( new InputStreamReader( input ) );
						}

					} catch ( IOException ioe ) {
						ioe.printStackTrace();
					}

				}


			} catch ( Exception e ) {
				e.printStackTrace();
			}

		}

	}

	public String getPushToken() {
		return getPreferences().getString("PushToken", "");
	}
}
