/*
 * Exchanges the authorization code in the redirect uri for an access token by sending a
 * form-encoded POST to the token endpoint and reading the whole reply into a JSONObject. When the
 * reply holds a non-empty access_token, the token is stored in the activity's preferences. A
 * RESULT_OK intent carrying the original action and the social network name is then set, and
 * SocialChooser is started with the token. The activity is finished with its transition whether or
 * not a token was obtained, so a failed exchange closes it without setting a result.
 */
package com.galnotec.vid_lite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class OkTokenTask implements Runnable {

    final Uri uri;
    /**
     * Supplies prefs, socNet and the intent whose action is echoed back; run() finishes it at the
     * end.
     */
    final WebActivity activity;

    OkTokenTask(WebActivity webActivity, Uri uri) {
        activity = webActivity;
        this.uri = uri;
    }

    @Override
    public void run() {
        // The code is URL-encoded. All parameters travel form-encoded in the POST body, so the
        // secret stays out of the URL and of what logs it.
        String codeUrl = "code=" + Uri.encode(uri.getQueryParameter("code")) + "&grant_type=authorization_code&client_id=YOUR_CLIENT_ID&" +
                "redirect_uri=http://api.ok.ru/blank.html&client_secret=YOUR_CLIENT_SECRET";


        HttpURLConnection urlConnection = null;
        JSONObject results = null;
        try {
            URL url = new URL("https://api.odnoklassniki.ru/oauth/token.do");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            // A chunk length of 0 lets HttpURLConnection pick its default chunk size, so the body
            // goes out without a fixed Content-Length.
            urlConnection.setChunkedStreamingMode(0);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            urlConnection.connect();
            OutputStream outputStream = urlConnection.getOutputStream();
            outputStream.write(codeUrl.getBytes("UTF-8"));
            outputStream.close();
            // Reading the input stream waits for the response; a status of 400 or above makes
            // getInputStream throw IOException, which leaves results null.
            InputStream inputStream = urlConnection.getInputStream();
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);

            StringBuilder result = new StringBuilder();
            BufferedReader streamReader = new BufferedReader(new InputStreamReader(bufferedInputStream, "UTF-8"));
            String inputStr;
            try {
                // Lines are joined without their separators, which JSON parsing does not need.
                while ((inputStr = streamReader.readLine()) != null)
                    result.append(inputStr);
                try {
                    results = new JSONObject(result.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } finally {
                bufferedInputStream.close();
                streamReader.close();
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (urlConnection != null) urlConnection.disconnect();
        }
        // results stays null after an IOException or JSONException, and optString gives "" for a
        // missing key, so every failure reaches the empty-token path.
        String okAccessToken = results != null ? results.optString("access_token") : "";

        if (!okAccessToken.isEmpty()) {
            activity.prefs.edit().putString("OK_token", okAccessToken).apply();
            Intent intent = new Intent();
            intent.setAction(activity.getIntent().getAction());
            // A null socNet is sent as "".
            intent.putExtra("soc", activity.socNet == null ? "" : activity.socNet);
            activity.setResult(Activity.RESULT_OK, intent);
            Intent newIntent = new Intent(activity.getApplicationContext(), SocialChooser.class);
            newIntent.putExtra("token", okAccessToken);
            newIntent.putExtra("user_id", "");
            // Unlike the "soc" extra above, string concatenation turns a null socNet into
            // "soc_null".
            newIntent.putExtra("from", "soc_" + activity.socNet);
            activity.startActivity(newIntent);
        }

        activity.finish();
        activity.overridePendingTransition(R.anim.sample_anim_in, R.anim.sample_anim_out);
    }
}
