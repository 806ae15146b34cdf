/*
 * Fetches the signed-in user's Facebook friends with a Graph request off the main thread and shows
 * each one as a selectable row in a SocialChooser. doInBackground turns each friend into a map of
 * names, normalized birthday, photo bitmap and event label, and passes it through publishProgress.
 * onProgressUpdate then inflates a row on the UI thread, tags it with that map and inserts it at
 * the top of the container. onPostExecute shows the friend count and enables select-all and save,
 * or shows a no-friends message, and adds a toast if the fetch failed. The chooser is held only
 * weakly, while its views and prefs are copied into fields at construction.
 */
package com.galnotec.vid_lite;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Load facebook friends in the background
class FacebookFriendsTask extends AsyncTask<Void, Object, Boolean> {

    @SuppressWarnings("WeakerAccess")
    String socialKey;
    @SuppressWarnings("WeakerAccess")
    ViewGroup friendsContainer;
    private TextView statusText;
    SharedPreferences prefs;
    /**
     * Application context, used for strings and the stats event; onPostExecute clears it and sets
     * it again only while the chooser still exists.
     */
    private Context appContext;
    private WeakReference<SocialChooser> chooserRef;

    /**
     * The chooser's message view, contacts container, source network and default prefs are copied
     * here, so all later UI updates go to these copies.
     */
    FacebookFriendsTask(SocialChooser socialChooser) {
        chooserRef = new WeakReference<>(socialChooser);
        statusText = socialChooser.messageView;
        appContext = socialChooser.getApplicationContext();
        friendsContainer = socialChooser.contactsContainer;
        socialKey = socialChooser.sourceNetwork;
        prefs = PreferenceManager.getDefaultSharedPreferences(socialChooser);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        SocialChooser chooser = chooserRef.get();
        // Once the chooser has been collected, appContext stays null, so both the status update
        // and the failure toast are skipped.
        appContext = null;
        if (chooser != null) {
            appContext = chooser.getApplicationContext();
            // The count covers every child of the container, so rows already there before this
            // task are counted too; with 12 children, 12 is formatted into getsFriendsFB.
            int totalFriends = friendsContainer.getChildCount();
            if (totalFriends > 0) {
                statusText.setText(String.format(
                        chooser.getString(R.string.getsFriendsFB), totalFriends));
                chooser.selectAllButton.setVisibility(View.VISIBLE);
                chooser.saveMenuItem.setEnabled(true);
            }
            else statusText.setText(chooser.getString(R.string.no_getsFB));
        }
        if (!result && appContext != null)
            Toast.makeText(appContext, appContext.getString(R.string.str_NoDataLater),
                    Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onPreExecute() {
        statusText.setText(R.string.processing);
        new StatsTracker(appContext).logEventWithParams("fb_event", "FETCH", "fb_friends", null);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onProgressUpdate(Object... values) {
        // The values are the 0-based index, the total and the map, so the second of 5 friends
        // shows "1/5" after the processing text.
        statusText.setText(appContext.getString(R.string.processing) + "  "
                + values[0] + "/" + values[1]);

        Map<String, Object> contact = (Map<String, Object>) values[2];
        // A chooser that is gone takes no more rows.
        SocialChooser chooser = chooserRef.get();
        // Rows are added only while the chooser is alive, because the inflater and the row click
        // listener come from it.
        if (!contact.isEmpty() && chooser != null) {
            ViewGroup row = (ViewGroup) chooser.getLayoutInflater()
                    .inflate(R.layout.soc_cont, null);

            TextView getsName = row.findViewById(R.id.sc_name);
            // doInBackground puts no NICK, so for its maps uNick is null and the shown name starts
            // with the first name.
            String uNick = (String) contact.get("NICK"),
                    uFName = (String) contact.get("FName"),
                    uLName = (String) contact.get("LName"),
                    uMName = (String) contact.get("MName"),
                    going = "";

            if (uNick != null && !uNick.isEmpty()) going = uNick + "\n";
            // For example, first "Ann", last "Lee" and middle "" give "Ann Lee"; optString makes
            // missing names empty rather than null.
            going += uFName + (uLName.isEmpty() ? "" : " " + uLName)
                    + (uMName.isEmpty() ? "" : " " + uMName);

            getsName.setText(going);

            // set the photo (keep in mind it may be NULL)
            ((ImageView) row.findViewById(R.id.sc_photo))
                    .setImageBitmap((Bitmap) contact.get("PHOTO"));

            CheckBox selectorBox = row.findViewById(R.id.sc_check);
            selectorBox.setChecked(false);
            // A friend with no usable birthday gets a disabled check box.
            if (contact.get("DATE").equals("")) selectorBox.setEnabled(false);
            row.setOnClickListener(chooser.selectAllListener);
            row.setTag(contact);
            // Each row goes in at index 0, so the last friend fetched ends up at the top.
            friendsContainer.addView(row, 0);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        JSONArray friendsArray;
        JSONObject dataObject;
        Bundle bundle = new Bundle();

        bundle.putString("fields", "birthday,first_name,middle_name,last_name,picture.height(100)");
        // Asks for the birthday, the names and a 100-pixel-high picture; executeAndWait blocks
        // this background thread until the answer arrives.
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/friends", bundle, HttpMethod.GET);
        GraphResponse response = request.executeAndWait();

        try {
            // A response without a JSON body or a "data" array lands in the catch and ends the
            // task with false.
            friendsArray = response.getJSONObject().getJSONArray("data");
        } catch (Exception ex) {
            return false;
        }
        final int hup = prefs.getInt("answer", 1);

        // publish loaded data friend by friend
        for (int j = 0; j < friendsArray.length(); j++) {
            final Map<String, Object> newStamp = new HashMap<>();

            try {
                dataObject = friendsArray.getJSONObject(j);
            } catch (JSONException e1) {
                // An unreadable entry ends the loop with false, and friends already published stay
                // shown.
                return false;
            }
            String rawBDay = dataObject.optString("birthday"),
                    uid = dataObject.optString("id");
            String uPhotoUrl = "";
            try {
                // A friend without picture data keeps the empty URL, and downloadPhoto then
                // returns null.
                uPhotoUrl = dataObject.getJSONObject("picture").getJSONObject("data").optString("url");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String uMiddleName = dataObject.optString("middle_name"),
                    uFirstName = dataObject.optString("first_name"),
                    uLastName = dataObject.optString("last_name");

            // normalize the fetched date-format into "MM-dd" or "yyyy-MM-dd"; a year alone is no
            // date
            if (rawBDay.matches("\\d{4}")) rawBDay = "";
            // An empty birthday skips both branches. Two numbers joined by any one character are
            // read as month and day, and anything else as month, day and year.
            if(!rawBDay.contentEquals(""))
            if (rawBDay.matches("\\d+.\\d+")) {
                String day = rawBDay.replaceAll("(\\d+).(\\d+)", "$2");
                rawBDay = String.format("%02d-%02d",
                        Integer.valueOf(rawBDay.replaceAll("(\\d+).(\\d+)", "$1")),
                        Integer.valueOf(day));
            } else {
                // For example, "07/04/1990" gives "1990-07-04".
                String day = rawBDay.replaceAll("(\\d+).(\\d+).(\\d+)", "$2");
                String month = rawBDay.replaceAll("(\\d+).(\\d+).(\\d+)", "$1");
                rawBDay = String.format("%04d-%02d-%02d",
                        Integer.valueOf(rawBDay.replaceAll("(\\d+).(\\d+).(\\d+)", "$3")),
                        Integer.valueOf(month),
                        Integer.valueOf(day));
            }

            newStamp.put("FName", uFirstName);
            // The photo is downloaded here, one friend at a time, before the row is published.
            newStamp.put("PHOTO", downloadPhoto(uPhotoUrl));
            newStamp.put("LName", uLastName);
            newStamp.put("MName", uMiddleName);
            newStamp.put("DATE", rawBDay);
            // Type 3 is the platform's birthday event type, and the same number picks the label
            // through Event.getTypeResource.
            newStamp.put("EV_TYPE", 3);
            newStamp.put("ID", uid);
            newStamp.put("LABEL", appContext.getString(ContactsContract.CommonDataKinds.Event.getTypeResource(3)));
            publishProgress(j, friendsArray.length(), newStamp);
        }
        return true;
    }

    // Download and recompress a single photo-picture supplied by the given URL
    Bitmap downloadPhoto(String uPhotoUrl) {
        // The picture is decoded, re-encoded as JPEG at quality 80 and decoded again. The result
        // is null for an empty URL, an I/O error or data that is no image.
        Bitmap photo;
        if (!uPhotoUrl.contentEquals("")) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(uPhotoUrl).openConnection();
                InputStream input = connection.getInputStream();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                photo = BitmapFactory.decodeStream(input);
                input.close();
                // An answer that is no image, such as an error page, gives no photo.
                if (photo == null) return null;
                photo.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                photo = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
                return photo;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, including the early null return and the IOException case.
                if (connection != null) connection.disconnect();
            }
        }
        return null;
    }

}
