/*
 * Sends a form POST and parses the whole reply body as one JSON object. Every failure, from
 * encoding and connecting through to parsing, falls into the one catch and becomes an empty
 * object, so callers check for keys instead of catching.
 */
package com.quadavik.spinimation.servercommunication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class JSONParser {

	/**
	 * Posts the pairs form-encoded to the url and returns the reply as a JSONObject; a failed
	 * connection or an unreadable reply gives an empty one, which has no "Response".
	 */
	public JSONObject getJSONFromUrl(String url, List<NameValuePair> params) {
		try {
			StringBuilder body = new StringBuilder();
			// Pairs are joined by '&', each name and value URL-encoded, and a null value is sent
			// as empty: (a, "x y") and (b, null) give a=x+y&b=.
			for (NameValuePair pair : params) {
				if (body.length() > 0)
					body.append('&');
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// The same timeout bounds the connect and each read.
			connection.setConnectTimeout(WebServiceDetails.CONNECTION_TIMEOUT);
			connection.setReadTimeout(WebServiceDetails.CONNECTION_TIMEOUT);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// HttpURLConnection throws here for an error status, which also ends in the empty
			// object.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0;)
				reply.write(buffer, 0, n);
			in.close();
			connection.disconnect();
			return new JSONObject(reply.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return new JSONObject();
		}
	}
}
