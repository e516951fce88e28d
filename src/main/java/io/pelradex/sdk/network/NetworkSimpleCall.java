/*
 * Performs one HTTPS GET and returns the response body as a string, with an 8-second read and a
 * 4-second connect timeout. A 200 response is read line by line; other codes read the error
 * stream, turn gateway and availability errors into ConnectException and otherwise return an empty
 * string.
 */
package io.pelradex.sdk.network;

import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

public class NetworkSimpleCall {
  static String makeNetworkCall(String requestUrl)
          throws IOException {

    HttpsURLConnection urlConnection = null;
    try {
      // A null or empty URL is rejected with NullPointerException before any connection opens.
      if (requestUrl == null || requestUrl.isEmpty()) {
        LoggingUtil.d("Request url is null or empty. Canceling request");
        throw new NullPointerException();
      }
      LoggingUtil.d("Making network request with Url: " + requestUrl);
      URL url = new URL(requestUrl);
      // The URL must use https for this cast to hold.
      urlConnection = (HttpsURLConnection) url.openConnection();
      urlConnection.setRequestMethod("GET"); // optional default is GET
      urlConnection.setReadTimeout(8000);
      urlConnection.setConnectTimeout(4000);
      urlConnection.setDoInput(true);

      int responseCode = urlConnection.getResponseCode();

      if (responseCode == HttpsURLConnection.HTTP_OK) {
        return readInputStreamToString(urlConnection);
      } else {

        InputStream responseStream = urlConnection.getErrorStream();
        String response = "";
        if (responseStream != null) {
          Scanner s = new Scanner(responseStream);
          // The \Z delimiter makes the whole error body one token; an empty or absent body leaves
          // response empty.
          s.useDelimiter("\\Z");
          if (s.hasNext()) {
            response = s.next();
          }
        }

        // Codes 502, 503 and 504 throw ConnectException carrying the body; 401 is only logged, and
        // every non-200 code that does not throw returns an empty string.
        switch (responseCode) {
          case HttpURLConnection.HTTP_BAD_GATEWAY:
          case HttpURLConnection.HTTP_UNAVAILABLE:
          case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
            throw new ConnectException("\n" + response);
          case HttpURLConnection.HTTP_UNAUTHORIZED:
            LoggingUtil.w("Response error: " + response);
            break;
        }
      }

      return "";
    } catch (Exception e) {
      throw e;
    } finally {
      try {
        // The connection is closed on every path, including after the return or throw above.
        urlConnection.disconnect();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Joins the body's lines with no separators, so lines a and b yield ab; returns null if reading
   * fails, unlike the empty string returned for non-200 codes.
   */
  private static String readInputStreamToString(HttpURLConnection connection) {
    String result = null;
    StringBuilder sb = new StringBuilder();

    InputStream inputStream = null;
    try {
      inputStream = new BufferedInputStream(connection.getInputStream());
      BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
      String inputStr;
      while ((inputStr = reader.readLine()) != null)
        sb.append(inputStr);
      result = sb.toString();
    } catch (Exception e) {
      LoggingUtil.i("Error reading InputStream");
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          LoggingUtil.i("Error closing InputStream");
        }
      }
    }

    return result;
  }
}
