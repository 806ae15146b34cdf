package com.galnotec.vid_lite;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * Posts a message to a VK wall. Params: owner_id, message, privacy, and the VK token or "no".
 * The API's address is the pref "vk_api", by default VK's own.
 */
class VkPostTask extends AsyncTask<String, Void, Boolean> {
    private final Context context;

    VkPostTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        if (params[3].contentEquals("no")) return false;
        try {
            String api = PreferenceManager.getDefaultSharedPreferences(context).getString("vk_api", "https://api.vk.com/method/");
            String body = "owner_id=" + URLEncoder.encode(params[0], "UTF-8") + "&message=" + URLEncoder.encode(params[1], "UTF-8")
                    + "&privacy=" + params[2] + "&access_token=" + URLEncoder.encode(params[3], "UTF-8") + "&v=5.27";
            HttpURLConnection connection = (HttpURLConnection) new URL(api + "wall.post").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                return new JSONObject(scanner.hasNext() ? scanner.next() : "{}").has("response");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean sent) {
        Toast.makeText(context, sent ? R.string.str_Sent_mes : R.string.str_not_Sent_mes, Toast.LENGTH_SHORT).show();
    }
}
