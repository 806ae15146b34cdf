/*
 * A settings screen for the home-screen widget that draws a live preview over the wallpaper,
 * filled from the first stored event that has a type. It lets the user tune background alpha, text
 * color and which parts of the widget show. onCreate applies the saved theme, records the
 * storage-read permission in preferences and calls populateWidget, drawing the wallpaper only when
 * that permission is held; onRequestPermissionsResult makes the same call after a request.
 * populateWidget then hands views and drawables to listener classes that receive this activity, so
 * they can reuse its color, tint and visibility helpers. Going back broadcasts an update action to
 * the widget provider.
 */
package com.galnotec.vid_lite;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetSet extends AppCompatActivity {

    // index 0 is the text color for the slider position, index 1 a backdrop color (transparent for saturated hues)
    @SuppressLint("NewApi")
    public int[] backgroundColors(int v) {
        // Maps a slider value to two colors: the preview text color and a backdrop color for that
        // text.
        int[] colors = {0, 0};
        float[] hsv = {0, 0, 0};
        // Values 0 to 20 give grays from white downward. v*2 is integer math before the float
        // divide, so v=10 gives value 1-0.2=0.8, and v=20 gives 0.6.
        if (v < 21) {

            hsv[0] = 0;
            hsv[1] = 0;
            hsv[2] = (float) 1 - (v * 2 / 100f);
            colors[0] = Color.HSVToColor(hsv);
            // useThemeColors picks the getColor overload that takes a Theme. populateWidget raises
            // the flag on API 23 and later.
            if (useThemeColors) {
                colors[1] = resources.getColor(R.color.bg_mat_d, getTheme());
            } else {
                colors[1] = resources.getColor(R.color.bg_mat_d);
            }
        } else if (v < 81) {
            // Values 21 to 80 sweep fully saturated hues. v=21 gives hue 10+1*5.75=15.75, and v=80
            // gives 10+60*5.75=355. The backdrop stays transparent.
            hsv[0] = 10f + (v - 20) * 5.75f;
            hsv[1] = 1f;
            hsv[2] = 1f;
            colors[0] = Color.HSVToColor(hsv);
            colors[1] = Color.TRANSPARENT;
        } else {
            hsv[0] = 0;
            hsv[1] = 0;
            // Values 81 and up fall toward black. v=81 gives value (1-0.81)*2=0.38, and v=100
            // gives 0.
            hsv[2] = (1 - (float) v / 100) * 2;
            colors[0] = Color.HSVToColor(hsv);
            if (useThemeColors) {
                colors[1] = resources.getColor(R.color.bg_mat_l, getTheme());
            } else {
                colors[1] = resources.getColor(R.color.bg_mat_l);
            }

        }

        return colors;
    }

    SharedPreferences prefs;
    String theme;
    ActionBar actionBar;
    /**
     * Starts false and is set in populateWidget only on API 23 and later.
     */
    boolean useThemeColors = false;

    /**
     * Styles the "before" badge by its number: 0 uses the r drawable with white text, 1 to 7 the y
     * drawable, and anything else the g drawable. With showBefore off, the badge image is hidden
     * and the text takes the matching color resource instead, so it stays readable without the
     * badge.
     */
    void setBeforeStyle(int v) {
        boolean showBefore = prefs.getBoolean("showBefore", true);
        switch (v) {
            case 0:
                if (showBefore) {
                    findViewById(R.id.w_bg_before_N).setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.w_bg_before_N)).setImageResource(R.drawable.bg_widget_before_r);
                    ((TextView) findViewById(R.id.wbefore_N)).setTextColor(Color.WHITE);
                } else {
                    findViewById(R.id.w_bg_before_N).setVisibility(View.INVISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ((TextView) findViewById(R.id.wbefore_N)).setTextColor(getResources().getColor(R.color.before_bg_r, getTheme()));
                    } else
                        ((TextView) findViewById(R.id.wbefore_N)).setTextColor(getResources().getColor(R.color.before_bg_r));
                }
                break;
            // Cases 1 to 6 hold only empty statements and fall through to case 7, so all seven
            // values share one branch.
            case 1:
                ;
            case 2:
                ;
            case 3:
                ;
            case 4:
                ;
            case 5:
                ;
            case 6:
                ;
            case 7:

                if (showBefore) {
                    findViewById(R.id.w_bg_before_N).setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.w_bg_before_N)).setImageResource(R.drawable.bg_widget_before_y);
                    ((TextView) findViewById(R.id.wbefore_N)).setTextColor(Color.DKGRAY);

                } else {
                    findViewById(R.id.w_bg_before_N).setVisibility(View.INVISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ((TextView) findViewById(R.id.wbefore_N)).setTextColor(getResources().getColor(R.color.before_bg_y, getTheme()));
                    } else
                        ((TextView) findViewById(R.id.wbefore_N)).setTextColor(getResources().getColor(R.color.before_bg_y));
                }
                break;

            default:
                if (showBefore) {
                    findViewById(R.id.w_bg_before_N).setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.w_bg_before_N)).setImageResource(R.drawable.bg_widget_before_g);
                    ((TextView) findViewById(R.id.wbefore_N)).setTextColor(Color.DKGRAY);
                } else {
                    findViewById(R.id.w_bg_before_N).setVisibility(View.INVISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ((TextView) findViewById(R.id.wbefore_N)).setTextColor(getResources().getColor(R.color.before_bg_g, getTheme()));
                    } else
                        ((TextView) findViewById(R.id.wbefore_N)).setTextColor(getResources().getColor(R.color.before_bg_g));
                }

        }
    }


    void updateAgeVisibility() {
        int vis;
        if (prefs.getBoolean("showAge", true)) {
            vis = View.VISIBLE;
        } else {
            // INVISIBLE rather than GONE keeps the views' space, so the rest of the preview does
            // not shift. Both the age label and the age number follow this preference.
            vis = View.INVISIBLE;
        }

        findViewById(R.id.wage_annyv).setVisibility(vis);
        findViewById(R.id.wage_annyv_N).setVisibility(vis);
    }

    void updateReminderVisibility() {
        int vis;
        if (prefs.getBoolean("showReminder", true)) {
            vis = View.VISIBLE;
        } else {
            vis = View.INVISIBLE;
        }
        findViewById(R.id.wPicL).setVisibility(vis);
    }

    @Override
    public void onBackPressed() {
        // Before leaving, sends MyWidgetB an update action so the widget can redraw with the
        // settings chosen here.
        overridePendingTransition(R.anim.sample_anim_in, R.anim.sample_anim_out);
        Intent intent = new Intent(this, MyWidgetB.class);
        intent.setAction("APPWIDGET_UPDATE");
        sendBroadcast(intent);
        super.onBackPressed();

    }


    Resources resources;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Stored first because populateWidget, which can run before onCreate returns, converts dp
        // to pixels with display.density.
        display = getApplicationContext().getResources().getDisplayMetrics();
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        theme = prefs.getString("theme", "Dark");


        // The theme must be set before super.onCreate and setContentView so that the inflated
        // views pick it up. Any stored value other than "Light" gives the dark style.
        if (theme.contentEquals("Light")) {
            setTheme(R.style.AppCompatLight);

        } else {
            setTheme(R.style.AppCompatDark);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_set);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setIcon(new IconFactory(this).createIconFor("vid", true));

        }

        // The permission state is saved under the permission's own name as the preference key.
        // onRequestPermissionsResult writes grants under the same key.
        SharedPreferences.Editor editor = prefs.edit();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            List<String> permissionsList = new ArrayList<String>();

            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                editor.putBoolean(Manifest.permission.READ_EXTERNAL_STORAGE, true);
                populateWidget(true);
            } else {
                editor.putBoolean(Manifest.permission.READ_EXTERNAL_STORAGE, false);
                permissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            editor.commit();
            if (permissionsList.size() > 0) {
                // Request code 1 is the one onRequestPermissionsResult checks for.
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 1);
            }
        }
        else {
            // Below API 23 this branch does not check the permission; it writes true and draws the
            // wallpaper directly.
            editor.putBoolean(Manifest.permission.READ_EXTERNAL_STORAGE, true);
            editor.commit();
            populateWidget(true);
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Logs each permission's outcome. The first time the storage read turns up granted, it
        // draws the preview with the wallpaper and returns; otherwise, including when the results
        // are empty, it draws the preview without the wallpaper.
        if (requestCode == 1) {
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    StatsTracker analyticsLogger = new StatsTracker(this);
                    analyticsLogger.logEventWithParams("PERMISSION", permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED ? "GRANTED" : "DENIED", null);
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        // Only grants are written here. A denial leaves the false stored by
                        // onCreate.
                        prefs.edit().putBoolean(permissions[i], true).apply();
                        if (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            populateWidget(true);
                            return;
                        }
                    }
                }
            }
            populateWidget(false);
        }
    }

    void populateWidget(boolean drawWallPaper) {
        String theme = this.theme;
        RelativeLayout pop = findViewById(R.id.wallpop);
        // Reading the wallpaper drawable is only attempted when storage read was allowed;
        // otherwise the container keeps its layout background.
        if (drawWallPaper) {
            Drawable wallpaperDrawable = WallpaperManager.getInstance(getApplicationContext()).getDrawable();
            if (pop != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    pop.setBackground(wallpaperDrawable);
                } else {
                    pop.setBackgroundDrawable(wallpaperDrawable);
                }
            }
        }

        // Margins of 10 dp and a height of 80 dp. On a density of 2.0 these are 20 px and 160 px.
        int margin = (int) (10 * display.density);
        ViewGroup layoutWidget = (ViewGroup) getLayoutInflater().inflate(R.layout.widget, null);
        ViewGroup.LayoutParams ViewGgroupParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (80 * display.density));
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(ViewGgroupParams);
        relParams.rightMargin = margin;
        relParams.leftMargin = margin;
        relParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutWidget.setLayoutParams(relParams);
        pop.addView(layoutWidget);

        // With extras, the widget id is returned with RESULT_OK, as a configuration activity
        // launched by a widget host is expected to do. Without extras it returns plain RESULT_OK.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            int mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            setResult(RESULT_OK, resultValue);

        } else {
            setResult(RESULT_OK);

        }
        // Events are stored under 1-based indices: "<n>_keys" holds a comma list of field names,
        // and each field's value sits under "<n>_<field>".
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("com.vdates.LIST", Context.MODE_PRIVATE);
        int size = preferences.getInt("size", 0);
        String keyEvent = "";
        int i = 0;
        // find the first stored event whose key list contains "type"; with none, no event is
        // previewed
        while (i < size && !keyEvent.contains("type")) {
            // i is raised before the read, so indices 1 to size are tried. Example: with size 3,
            // if entry 1 lacks "type" and entry 2 has it, the loop stops with i=2.
            i++;
            keyEvent = preferences.getString(i + "_keys", "");
        }
        // If no entry has "type", the preview's texts and images are left as inflated. The color
        // and checkbox setup below still runs.
        if (keyEvent.contains("type")) {
            Map<String, String> values = new HashMap<>();

            if (!keyEvent.contentEquals("")) {
                String[] keyEventAr = keyEvent.split(",");
                for (String key : keyEventAr) {
                    values.put(key, preferences.getString(i + "_" + key, ""));
                    // Any rem value other than "1" is normalised here: to "2" when the
                    // default-reminder switch is on, otherwise to "0".
                    if (key.contentEquals("rem")) {
                        if (!preferences.getString(i + "_" + key, "").contentEquals("1")) {
                            if (prefs.getBoolean("def_rem_sw", false)) {
                                values.put("rem", "2");
                            } else {
                                values.put("rem", "0");
                            }
                        }
                    }
                }
            }


            String age = values.get("age");
            ((TextView) findViewById(R.id.wage_annyv_N)).setText(age);
            ((TextView) findViewById(R.id.wbefore_N)).setText(values.get("before"));
            ((TextView) findViewById(R.id.wEventDate)).setText(values.get("event"));
            ((TextView) findViewById(R.id.wcol_all)).setText("1");

            // Type "3" shows the age label; every other type shows the anniversary label.
            if (values.get("type").contentEquals("3")) {
                ((TextView) findViewById(R.id.wage_annyv)).setText(getApplicationContext().getString(R.string.str_Age));
            } else {
                ((TextView) findViewById(R.id.wage_annyv)).setText(getApplicationContext().getString(R.string.str_Anniver));
            }


            // The "before" text doubles as the integer that picks the badge style.
            setBeforeStyle(Integer.valueOf(values.get("before")));


            String first = values.get("Fname");
            if (first == null) {
                first = "";
            }
            String pref = values.get("Pref");
            if (pref == null) {
                pref = "";
            }
            String middle = values.get("Mname");
            if (middle == null) {
                middle = "";
            }
            String name = values.get("Lname");
            if (name == null) {
                name = "";
            }
            String suffix = values.get("Suff");
            if (suffix == null) {
                suffix = "";
            }
            String nickname = values.get("Nick");
            if (nickname == null) {
                nickname = "";
            }
            // Name parts are joined with no separator. Example: Pref "Dr", Fname "Ann", Mname "B",
            // Lname "Lee" gives "DrAnnB Lee".
            if (!middle.contentEquals("")) {
                first = first + middle;
            }

            if (!pref.contentEquals("")) {
                first = pref + first;
            }
            // With a nickname, the nickname leads and the full name follows. The example above
            // with Nick "Annie" becomes "Annie, DrAnnBLee".
            if (!nickname.contentEquals("")) {
                if (!name.contentEquals("")) {
                    first = first + name;
                }
                name = first;
                first = nickname + ",";
            }
            if (!suffix.contentEquals("")) {
                name = name + suffix;
            }
            ((TextView) findViewById(R.id.wFirstName)).setText(first + " " + name);

            ((TextView) findViewById(R.id.wcol_3)).setText(values.get("nEvent"));


            // "cont" and "data" must match exactly, while the other sources match by substring in
            // the order vk, ok, fb, mm. A value matching none leaves the inflated icon.
            String from = values.get("from");
            if (from.contentEquals("cont")) {
                ((ImageView) findViewById(R.id.wsaved)).setImageResource(R.drawable.ic_contasts_d);
            } else if (from.contentEquals("data")) {
                ((ImageView) findViewById(R.id.wsaved)).setImageResource(R.drawable.ic_vid_d);
            } else if (from.contains("vk")) {
                ((ImageView) findViewById(R.id.wsaved)).setImageResource(R.drawable.ic_vk);
            } else if (from.contains("ok")) {
                ((ImageView) findViewById(R.id.wsaved)).setImageResource(R.drawable.ic_ok);
            } else if (from.contains("fb")) {
                ((ImageView) findViewById(R.id.wsaved)).setImageResource(R.drawable.ic_fb);
            } else if (from.contains("mm")) {
                ((ImageView) findViewById(R.id.wsaved)).setImageResource(R.drawable.ic_mm);

            }

            boolean defRem = prefs.getBoolean("def_rem_sw", false);

            // After the normalisation above, "1" shows the red alarm; otherwise the
            // default-reminder switch chooses between the green icon and the no-alarm icon.
            if (values.get("rem").contentEquals("1")) {
                ((ImageView) findViewById(R.id.wset_alarm)).setImageResource(R.drawable.al_re);
            } else {
                if (defRem) {
                    ((ImageView) findViewById(R.id.wset_alarm)).setImageResource(R.drawable.al_gr);

                } else {
                    ((ImageView) findViewById(R.id.wset_alarm)).setImageResource(R.drawable.al_no);
                }
            }

            String lookUp = values.get("union");
            if (lookUp == null) {
                lookUp = "";
            }
            AvatarLoader contactsData = new AvatarLoader(getApplicationContext());
            // Contact-sourced events look up the photo by their "id" field, and all others by
            // "lookUp". The "union" value is also passed, as an empty string when absent.
            Bitmap contactImage = contactsData.loadPhoto(values.get("from"), values.get(values.get("from").contains("cont") ? "id" : "lookUp"), lookUp);

            // The photo becomes the rounded avatar shown in the preview.
            Bitmap roundedBitmap = roundBitmap(contactImage, contactImage.getHeight() / 4, Color.RED);
            ((ImageView) findViewById(R.id.wcontactImage)).setImageBitmap(roundedBitmap);
            String zod = values.get("zod");
            // zod holds a drawable resource id as text. It is shown only when present, not "0",
            // and showAstro is on; otherwise the view is GONE.
            if (zod != null) {
                if (prefs.getBoolean("showAstro", true)) {
                    if (!zod.contentEquals("0")) {
                        findViewById(R.id.wzodImage).setVisibility(View.VISIBLE);
                        ((ImageView) findViewById(R.id.wzodImage)).setImageResource(Integer.valueOf(values.get("zod")));
                    } else {
                        findViewById(R.id.wzodImage).setVisibility(View.GONE);
                    }
                } else {
                    findViewById(R.id.wzodImage).setVisibility(View.GONE);
                }

            } else {
                findViewById(R.id.wzodImage).setVisibility(View.GONE);
            }

            // The sign name follows the same rule as the sign image, under the showAstroname
            // preference.
            String zodiac = values.get("zod_name");
            if (zodiac != null) {
                if (prefs.getBoolean("showAstroname", true)) {
                    if (!zodiac.contentEquals("0")) {
                        findViewById(R.id.zod_name).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.zod_name)).setText(zodiac);
                    } else {
                        findViewById(R.id.zod_name).setVisibility(View.GONE);
                    }
                } else {
                    findViewById(R.id.zod_name).setVisibility(View.GONE);
                }
            } else {
                findViewById(R.id.zod_name).setVisibility(View.GONE);
            }

        }

        // backgroundColors reads this field, so it must be set before the call below.
        resources = getApplicationContext().getResources();


        // With the defaults, text color 13 falls in the gray band (value 1-26/100=0.74) and
        // background alpha is 90 percent.
        int colorTextW = prefs.getInt("colTextW", 13);
        int alphaBgW = prefs.getInt("alfaBgW", 90);

        int[] colorArrayBg = backgroundColors(colorTextW);
        final ImageView up = findViewById(R.id.war_up);
        final ImageView down = findViewById(R.id.war_down);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            useThemeColors = true;
        }


        Drawable widgetSelector, widgetBackUp, widgetBackDown;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // mutate gives these drawables their own state, so the alpha and tint set here do not
            // change other users of the same resources.
            widgetSelector = resources.getDrawable(R.drawable.bd_appwidget, getTheme()).mutate();
            widgetBackUp = resources.getDrawable(R.drawable.arrow_up_d, getTheme()).mutate();
            widgetBackDown = resources.getDrawable(R.drawable.arrow_down_d, getTheme()).mutate();
        } else {
            widgetSelector = resources.getDrawable(R.drawable.bd_appwidget).mutate();
            widgetBackUp = resources.getDrawable(R.drawable.arrow_up_d).mutate();
            widgetBackDown = resources.getDrawable(R.drawable.arrow_down_d).mutate();
        }


        // The arrows are tinted with the text color using a MULTIPLY filter.
        tintDrawable(widgetBackUp, colorArrayBg[0]);
        up.setImageDrawable(widgetBackUp);
        tintDrawable(widgetBackDown, colorArrayBg[0]);
        down.setImageDrawable(widgetBackDown);


        updateAgeVisibility();
        updateReminderVisibility();


        SeekBar seekBgAlpha = findViewById(R.id.set_alfaBgW);
        seekBgAlpha.setProgress(alphaBgW);
        final TextView alfaBgNom = findViewById(R.id.alfaBgNom);
        alfaBgNom.setText(String.valueOf(alphaBgW));
        final ImageView bgWidget = findViewById(R.id.bgWidget);
        final Drawable finalwidgetSelector = widgetSelector;
        // Converts a percentage to the 0–255 alpha range: 90 gives 229.5, truncated to 229.
        widgetSelector.setAlpha((int) (2.55 * alphaBgW));
        bgWidget.setImageDrawable(widgetSelector);

        // The listener receives the label, drawable and image, so it can update all three as the
        // slider moves.
        seekBgAlpha.setOnSeekBarChangeListener(new AlphaSeekListener(this, alfaBgNom, finalwidgetSelector, bgWidget));


        SeekBar seekTextColor = findViewById(R.id.set_textColorW);
        seekTextColor.setProgress(colorTextW);
        TextView textColorW = findViewById(R.id.textColorW);
        textColorW.setTextColor(colorArrayBg[0]);
        applyTextColors(colorArrayBg);
        // The backdrop is used only where the text would blend into the theme: dark text (over 80)
        // on Dark, or near-white text (under 20) on Light.
        if ((colorTextW > 80) && (theme.contentEquals("Dark"))) {
            textColorW.setBackgroundColor(colorArrayBg[1]);
        } else if ((colorTextW < 20) && (theme.contentEquals("Light"))) {
            textColorW.setBackgroundColor(colorArrayBg[1]);
        } else {
            textColorW.setBackgroundColor(Color.TRANSPARENT);
        }




        // Receives the theme and both arrows with their drawables, so it can retint them and
        // choose a backdrop as the color changes.
        seekTextColor.setOnSeekBarChangeListener(new TextColorSeekListener(this, textColorW, theme, up, widgetBackUp, down, widgetBackDown));


        CheckBox showAgeCB = findViewById(R.id.showAgeCB);
        showAgeCB.setChecked(prefs.getBoolean("showAge", true));

        CheckBox showReminderCB = findViewById(R.id.showReminderCB);
        showReminderCB.setChecked(prefs.getBoolean("showReminder", true));

        CheckBox showBeforeBGCB = findViewById(R.id.showBeforeBGCB);
        showBeforeBGCB.setChecked(prefs.getBoolean("showBefore", true));

        // One listener serves all three checkboxes and gets each box so it can tell them apart.
        WidgetCheckListener widgetCheckListener = new WidgetCheckListener(this, showAgeCB, showReminderCB, showBeforeBGCB);

        showAgeCB.setOnCheckedChangeListener(widgetCheckListener);
        showReminderCB.setOnCheckedChangeListener(widgetCheckListener);
        showBeforeBGCB.setOnCheckedChangeListener(widgetCheckListener);

    }

    DisplayMetrics display;

    public Bitmap roundBitmap(Bitmap bitmap, int pixels, int backgroundColor) {
        // Output side in pixels is (38 + 6·density)·density. At density 2 this is (38+12)·2 = 100
        // px, and the photo is scaled to that square.
        int size = (int) ((38 + 6 * display.density) * display.density);
        bitmap = Bitmap.createScaledBitmap(bitmap, size, size, false);

        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, size, size);
        final RectF rectF = new RectF(rect);
        // size / 4 is integer division before widening, so 100 px gives a 25 px corner radius.
        final float roundPx = size / 4;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps the photo only where the rounded rectangle was painted, which clips the
        // corners to transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, null, rect, paint);

        return output;
    }

    public void applyTextColors(int[] colorArrayBg) {
        TextView[] textViewArray = {(TextView) findViewById(R.id.wFirstName),
                (TextView) findViewById(R.id.wFirstNameShad),
                (TextView) findViewById(R.id.wEventDate),
                (TextView) findViewById(R.id.wage_annyv),
                (TextView) findViewById(R.id.wage_annyv_N),
                (TextView) findViewById(R.id.wage_annyv),
                (TextView) findViewById(R.id.wcol_all),
                (TextView) findViewById(R.id.wcol_3)
        };

        // Null checks let this run on layouts that lack some of these views.
        for (int i = 0; i < textViewArray.length; i++) {
            if (textViewArray[i] != null) {
                textViewArray[i].setTextColor(colorArrayBg[0]);
            }

        }
        // Index 1 is the name's shadow view, which takes the backdrop color instead of the text
        // color.
        if (textViewArray[1] != null) {
            textViewArray[1].setTextColor(colorArrayBg[1]);
        }


    }

    @SuppressLint("NewApi")
    Drawable tintDrawable(Drawable drawable, int color) {
        // The filter is applied to the given drawable in place, and the same object is returned.
        // Callers mutate it first so the shared resource is not changed.
        ColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
        drawable.setColorFilter(filter);
        return drawable;
    }


}
