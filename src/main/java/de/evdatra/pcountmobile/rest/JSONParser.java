/*
 * Fetches one URL with HTTP Basic auth and checks the status before it touches the body, then
 * parses the body as a JSONObject. The connection is disconnected on every path, including the
 * thrown status exceptions and the null return.
 */
package de.evdatra.pcountmobile.rest;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

	/**
	 * GETs the URL with HTTP Basic auth and parses the body. A body that isn't a JSON object gives
	 * null; 401 and 404 give their own exceptions, any other failure an IOException.
	 */
	public JSONObject getJSONFromUrl(String url, String username, String password) throws NonAuthorizedException, NonCarparkException, IOException {

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			String credentials = username + ":" + password;
			// The header is Basic plus the Base64 of username:password in UTF-8. NO_WRAP is needed
			// because a line break would end the header. User a with password b gives Basic YTpi.
			connection.setRequestProperty("Authorization",
					"Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));

			int status = connection.getResponseCode();
			if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
				throw new NonAuthorizedException();
			} else if (status == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new NonCarparkException();
			} else if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status + " from " + url);
			}

			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			// The body is decoded only after the last chunk, so a UTF-8 character split between
			// two 4096-byte reads stays whole.
			return new JSONObject(body.toString("UTF-8"));
		} catch (JSONException e) {
			Log.e("JSONParser", "Error parsing data " + e.toString());
			return null;
		} finally {
			connection.disconnect();
		}
	}

}
