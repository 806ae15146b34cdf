package com.galnotec.vid_lite;

import android.content.Context;
import android.provider.ContactsContract;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

/**
 * Loads the friends of VK, OK or Mail.ru (the chooser's soc_vk, soc_ok, soc_mm) with the token and
 * user id of the sign-in, and hands each to the chooser as FacebookFriendsTask does. The addresses
 * are the prefs vk_api, ok_api and mm_api, by default the networks' own.
 */
class SocialFriendsTask extends FacebookFriendsTask {

    private final Context context;
    private final String token;
    private final String userId;

    SocialFriendsTask(SocialChooser chooser, String token, String userId) {
        super(chooser);
        context = chooser.getApplicationContext();
        this.token = token;
        this.userId = userId;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        JSONArray friends;
        try {
            friends = loadFriends();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        boolean vk = socialKey.contentEquals("soc_vk");
        for (int j = 0; j < friends.length(); j++) {
            JSONObject friend = friends.optJSONObject(j);
            Map<String, Object> newStamp = new HashMap<>();
            newStamp.put("FName", friend.optString("first_name"));
            newStamp.put("LName", friend.optString("last_name"));
            newStamp.put("MName", "");
            newStamp.put("PHOTO", downloadPhoto(friend.optString(vk ? "photo_100" : socialKey.contentEquals("soc_ok") ? "pic128x128" : "pic")));
            newStamp.put("DATE", toStoredDate(friend.optString(vk ? "bdate" : "birthday")));
            newStamp.put("EV_TYPE", 3);
            newStamp.put("ID", friend.optString(vk ? "id" : "uid"));
            newStamp.put("LABEL", context.getString(ContactsContract.CommonDataKinds.Event.getTypeResource(3)));
            publishProgress(j, friends.length(), newStamp);
        }
        return true;
    }

    /**
     * The friends as user objects: VK's friends.get with its fields; OK's friends.get gives ids, whose
     * users.getInfo gives the users; Mail.ru's friends.get with ext=1.
     */
    private JSONArray loadFriends() throws Exception {
        if (socialKey.contentEquals("soc_vk")) {
            String api = prefs.getString("vk_api", "https://api.vk.com/method/");
            return ((JSONObject) get(api + "friends.get?user_id=" + URLEncoder.encode(userId, "UTF-8")
                    + "&fields=bdate,photo_100&access_token=" + URLEncoder.encode(token, "UTF-8") + "&v=5.27"))
                    .getJSONObject("response").getJSONArray("items");
        }
        if (socialKey.contentEquals("soc_ok")) {
            String api = prefs.getString("ok_api", "https://api.ok.ru/fb.do");
            // OK signs with md5(access_token + application secret) and takes the token unsigned.
            String secret = md5(token + "YOUR_CLIENT_SECRET");
            TreeMap<String, String> call = new TreeMap<>();
            call.put("application_key", "YOUR_OK_APPLICATION_KEY");
            call.put("format", "json");
            call.put("method", "friends.get");
            JSONArray ids = (JSONArray) get(api + "?" + signedQuery(call, secret) + "&access_token=" + URLEncoder.encode(token, "UTF-8"));
            JSONArray users = new JSONArray();
            // users.getInfo takes at most 100 ids a call.
            for (int from = 0; from < ids.length(); from += 100) {
                StringBuilder uids = new StringBuilder();
                for (int i = from; i < Math.min(from + 100, ids.length()); i++) uids.append(i > from ? "," : "").append(ids.getString(i));
                call.put("method", "users.getInfo");
                call.put("uids", uids.toString());
                call.put("fields", "uid,first_name,last_name,birthday,pic128x128");
                JSONArray part = (JSONArray) get(api + "?" + signedQuery(call, secret) + "&access_token=" + URLEncoder.encode(token, "UTF-8"));
                for (int i = 0; i < part.length(); i++) users.put(part.get(i));
            }
            return users;
        }
        String api = prefs.getString("mm_api", "https://www.appsmail.ru/platform/api");
        // Mail.ru's server-side signature: md5 of the sorted parameters and the secret key.
        TreeMap<String, String> call = new TreeMap<>();
        call.put("app_id", "YOUR_MM_CLIENT_ID");
        call.put("ext", "1");
        call.put("method", "friends.get");
        call.put("secure", "1");
        call.put("session_key", token);
        return (JSONArray) get(api + "?" + signedQuery(call, "YOUR_MM_SECRET_KEY"));
    }

    /** The parameters as a query, with sig = md5 of their sorted "k=v" pairs and the secret. */
    private static String signedQuery(TreeMap<String, String> params, String secret) throws Exception {
        StringBuilder signed = new StringBuilder(), query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            signed.append(param.getKey()).append('=').append(param.getValue());
            query.append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8")).append('&');
        }
        return query + "sig=" + md5(signed + secret);
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static Object get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONTokener(scanner.hasNext() ? scanner.next() : "").nextValue();
        }
    }

    /**
     * "D.M.YYYY" gives "yyyy-MM-dd" and "D.M" gives "MM-dd"; "YYYY-MM-DD" and "MM-DD" stay; anything
     * else, or none, is "".
     */
    static String toStoredDate(String raw) {
        String[] parts = raw.split("\\.");
        if (raw.matches("\\d{1,2}\\.\\d{1,2}(\\.\\d{4})?")) {
            String monthDay = String.format(Locale.ROOT, "%02d-%02d", Integer.parseInt(parts[1]), Integer.parseInt(parts[0]));
            return parts.length == 3 ? parts[2] + "-" + monthDay : monthDay;
        }
        return raw.matches("(\\d{4}-)?\\d{2}-\\d{2}") ? raw : "";
    }
}
