/*
 * Checks friend import from VK and OK against a local HTTP server that stands in for each
 * network's API, reached by writing its address into the vk_api or ok_api preference. The VK test
 * signs in through WebActivity's WebView client, opens the SocialChooser that activity starts,
 * ticks one friend and saves, then reads both databases and the main list. The OK test opens
 * SocialChooser straight from token extras. Each test registers its handlers on the server built
 * in the constructor, and stop shuts it down after each test.
 */
package com.galnotec.vid_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SocialFriendsTest {

    private final HttpServer server;

    public SocialFriendsTest() throws IOException {
        // Port 0 lets the system pick a free port, so address() reads the real one back. JUnit
        // makes a new instance for each test, so each test has a fresh server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The exact length gives a fixed Content-Length. An empty body would pass 0, which HttpServer
     * takes as a chunked reply of unknown length.
     */
    private static void answer(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /**
     * Returns the first row whose name text contains name as a substring, and fails the test with
     * that name if no row does.
     */
    private static ViewGroup row(SocialChooser chooser, String name) {
        for (int i = 0; i < chooser.contactsContainer.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) chooser.contactsContainer.getChildAt(i);
            if (((TextView) row.findViewById(R.id.sc_name)).getText().toString().contains(name)) return row;
        }
        throw new AssertionError(name);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aVkSignInListsTheFriendsAndImportsTheTickedOne() throws Exception {
        server.createContext("/method/friends.get", exchange -> {
            assertTrue(exchange.getRequestURI().getQuery().contains("user_id=42"));
            assertTrue(exchange.getRequestURI().getQuery().contains("access_token=abc9"));
            // Three friends cover the date cases: a full bdate with a photo, no bdate at all, and
            // day and month only. The checks below expect 1991-03-07, a disabled box and 05-15 for
            // them, in that order.
            answer(exchange, ("{\"response\":{\"count\":2,\"items\":[{\"id\":5,\"first_name\":\"Vera\",\"last_name\":\"Orlova\",\"bdate\":\"7.3.1991\","
                    + "\"photo_100\":\"" + address() + "/p.png\"},{\"id\":6,\"first_name\":\"Ivan\",\"last_name\":\"Popov\"},"
                    + "{\"id\":8,\"first_name\":\"Pavel\",\"last_name\":\"Volkov\",\"bdate\":\"15.5\"}]}}").getBytes(StandardCharsets.UTF_8));
        });
        // A real 4x4 PNG, so the downloaded photo can decode and the saved row ends with a
        // non-null PHOTO.
        server.createContext("/p.png", exchange -> {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
            answer(exchange, png.toByteArray());
        });
        PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit().putString("vk_api", address() + "/method/").putBoolean("showVK", true).commit();
        ContactManager manager = ContactManagerTest.start();

        // As the VK box in the settings opens the sign-in, and the network redirects with the token.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent(AppHost.app(), WebActivity.class)
                .putExtra("socnet", "vk").setAction("friends")).setup().get();
        WebView view = web.findViewById(R.id.webView1);
        // The redirect's fragment carries access_token=abc9 and user_id=42, which the friends.get
        // handler asserts reach its query.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://oauth.vk.com/blank.html#access_token=abc9&expires_in=0&user_id=42");
        SocialChooser chooser = Robolectric.buildActivity(SocialChooser.class, shadowOf(web).getNextStartedActivity()).setup().get();
        AppHost.settle();

        // A friend without a usable birthday still gets a row, only with the box disabled.
        assertEquals(3, chooser.contactsContainer.getChildCount());
        assertEquals("05-15", ((Map<String, Object>) row(chooser, "Pavel").getTag()).get("DATE"));
        assertFalse(row(chooser, "Ivan").findViewById(R.id.sc_check).isEnabled());
        ViewGroup vera = row(chooser, "Vera");
        vera.performClick();
        assertTrue(((CheckBox) vera.findViewById(R.id.sc_check)).isChecked());
        shadowOf(chooser).clickMenuItem(chooser.saveMenuItem.getItemId());
        AppHost.settle();

        // LOOKUP is the network prefix joined to the friend's id, VK5 for id 5. The count of one
        // that follows shows that only the ticked friend was stored.
        Cursor c = new ContactsDatabaseHelper(AppHost.app(), 4).getReadableDatabase().rawQuery("select FName, PHOTO from FriendsVK where LOOKUP = 'VK5'", null);
        assertTrue(c.moveToFirst());
        assertEquals("Vera", c.getString(0));
        assertNotNull(c.getString(1));
        assertEquals(1, new ContactsDatabaseHelper(AppHost.app(), 4).getReadableDatabase().rawQuery("select * from FriendsVK", null).getCount());
        c = new EventsDbHelper(AppHost.app(), 1).getReadableDatabase().rawQuery("select DATE from EventsDB where LOOKUP = 'VK5'", null);
        assertTrue(c.moveToFirst());
        assertEquals("1991-03-07", c.getString(0));
        boolean listed = false;
        for (HashMap<String, String> row : manager.contactList) listed |= "Vera".equals(row.get("Fname")) && "soc_vk".equals(row.get("from"));
        assertTrue(listed);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void okFriendsComeFromTheirIdsWithTheirBirthdays() {
        // One context answers both calls: a query with method=friends.get gets the id list, and
        // any other query gets the profiles. Every request must carry a sig and the token.
        server.createContext("/fb.do", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            assertTrue(query.contains("sig=") && query.contains("access_token=tok7"));
            answer(exchange, (query.contains("method=friends.get") ? "[\"11\",\"12\"]"
                    : "[{\"uid\":\"11\",\"first_name\":\"Olga\",\"last_name\":\"Ivanova\",\"birthday\":\"1988-02-29\"},"
                    + "{\"uid\":\"12\",\"first_name\":\"Oleg\",\"last_name\":\"Sokolov\",\"birthday\":\"\",\"pic128x128\":\"" + address() + "/none\"}]").getBytes(StandardCharsets.UTF_8));
        });
        // Oleg's picture address answers with no image.
        server.createContext("/none", exchange -> answer(exchange, "none".getBytes(StandardCharsets.UTF_8)));
        PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit().putString("ok_api", address() + "/fb.do").commit();
        // The sign-in is skipped: the token, user id and network come in as extras.
        SocialChooser chooser = Robolectric.buildActivity(SocialChooser.class, new Intent(AppHost.app(), SocialChooser.class)
                .putExtra("token", "tok7").putExtra("user_id", "3").putExtra("from", "soc_ok")).setup().get();
        AppHost.settle();

        assertEquals(2, chooser.contactsContainer.getChildCount());
        Map<String, Object> olga = (Map<String, Object>) row(chooser, "Olga").getTag();
        assertEquals("1988-02-29", olga.get("DATE"));
        assertEquals("11", olga.get("ID"));
        // The second friend has an empty birthday and a picture address that returns no image, so
        // this box must be disabled.
        assertFalse(row(chooser, "Oleg").findViewById(R.id.sc_check).isEnabled());
    }
}
