/*
 * Registers the device for push messages each time Firebase issues a new instance token:
 * onTokenRefresh reads the token and the country code of the current locale, then starts an
 * HttpTask. The task passes the token, a fixed key and the country to getInputStreamFromUrl. That
 * method sends them as a UTF-8 form POST with an "appos" field and logs the response, and any
 * failure is only logged.
 */
package com.altarix.SnowBrosLite;

import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SnowbrosFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "SnowBros";

    class HttpTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // params must hold the token, key and country in that order, and the returned string
            // is ignored.
            getInputStreamFromUrl(params[0], params[1], params[2]);
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    // Posts the registration token to the server; the response body is not read, so this returns null.
    public InputStream getInputStreamFromUrl(String regID, String api_key, String country) {
        InputStream content = null;
        try {
            HttpClient httpclient = new DefaultHttpClient();
            // When the registration.url system property is set, its value replaces the default
            // endpoint.
            String url = System.getProperty("registration.url", "https://sb.snowgame.example/gnuboard4/save_snowbroslite_id.php");
            HttpPost httppost = new HttpPost(url);
            List<NameValuePair> nameValuePairs = new ArrayList<>(1);
            nameValuePairs.add(new BasicNameValuePair("akey", api_key));
            nameValuePairs.add(new BasicNameValuePair("rid", regID));
            nameValuePairs.add(new BasicNameValuePair("country", country));
            nameValuePairs.add(new BasicNameValuePair("appos", "android"));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = httpclient.execute(httppost);
            Log.d(TAG, "HttpResponse: " + response.toString());
            // Shutting down the connection manager frees the client's connections, but this step
            // is skipped when execute throws.
            httpclient.getConnectionManager().shutdown();
        } catch (Exception e) {
            // Every exception ends here, so the caller cannot tell a failed registration from a
            // successful one.
            Log.e(TAG, "Network exception: " + e.getMessage());
        }
        return content;
    }

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);
        Locale systemLocale = getResources().getConfiguration().locale;
        String strCountry = systemLocale.getCountry();
        // Android blocks network calls on the main thread, so the request runs in HttpTask, with
        // arguments in the order doInBackground reads them.
        new HttpTask().execute(refreshedToken, "SnowBrosLite", strCountry);
    }
}
