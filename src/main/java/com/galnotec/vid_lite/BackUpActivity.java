/*
 * Shows the backup screen. On wide displays it first enlarges the display density, then applies
 * the chosen theme. Each of the two data checkboxes is enabled only when BackupHelper reports that
 * kind of data, and save is disabled while neither is checked. Saving goes through
 * BackupClickListener with a file-name pattern. openFolderPicker starts FolderPicker under request
 * code 2, and its result copies the backup to the picked folder through the same BackupHelper.
 */
package com.galnotec.vid_lite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.IOException;
import java.util.regex.Pattern;

import lib.folderpicker.FolderPicker;

public class BackUpActivity extends AppCompatActivity {
    BackupHelper backUpManager;
    ActionBar actionBar;
    SharedPreferences prefs;

    /**
     * Request code 2 must match the check in onActivityResult.
     */
    void openFolderPicker() {

        Intent intent = new Intent(BackUpActivity.this,FolderPicker.class);
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On RESULT_OK, data must hold the folder path under "data". A failed save is told.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            String folderLocation = data.getExtras().getString("data");
            try {
                backUpManager.copyBackupTo(folderLocation);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.msg_not_saved, Toast.LENGTH_LONG).show();
            }
            Log.i("--folderLocation", folderLocation);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // On screens at least 820 dp wide, the resource metrics are scaled by 820/420 and floored
        // to a whole density. This happens before super.onCreate so the layout inflates with them.
        // For example, density 2.0 and 1800 px wide gives 900 dp, so density becomes floor(3.90)=3
        // and densityDpi, xdpi and ydpi all become 480.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager mWM = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mWM.getDefaultDisplay().getMetrics(metrics);
        float mWidth=820.0F;
        DisplayMetrics tr_metrics = getResources().getDisplayMetrics();
        int myWidth = (int) Math.ceil(metrics.widthPixels / metrics.density);
        if (myWidth >=mWidth){
            float t_df = metrics.density;
            float t_scaledDensity =metrics.density;
            tr_metrics.density = t_df*mWidth / 420.0F;
            tr_metrics.density =  (float) Math.floor(tr_metrics.density);
            tr_metrics.scaledDensity = ((t_scaledDensity*mWidth/ 420.0F ));
            tr_metrics.scaledDensity =  (float) Math.floor(tr_metrics.scaledDensity);
            tr_metrics.xdpi = 160.0F* tr_metrics.density;
            tr_metrics.ydpi = 160.0F* tr_metrics.density;
            tr_metrics.densityDpi = (int) (160 * tr_metrics.density);

            tr_metrics.setTo(tr_metrics);
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The flag is true for "Light" and selects the light style. setTheme has to run before
        // super.onCreate for the theme to reach the inflated views.
        boolean isDarkTheme = prefs.getString("theme", "Dark").contentEquals("Light");
        if (isDarkTheme)
            setTheme(R.style.AppCompatLight);
        else
            setTheme(R.style.AppCompatDark);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_up);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        // The action bar icon is built by IconFactory for the "vid" key.
        IconFactory mIconFactory = new IconFactory(this);
        Drawable img = mIconFactory.createIconFor("vid", true);
        actionBar.setIcon(img);
        actionBar.setTitle(getString(R.string.backUp));

        backUpManager = new BackupHelper(getApplicationContext());

        final Button save = findViewById(R.id.save_btn);

        final CheckBox galnotec = findViewById(R.id.checkAppContacs);
        // A box stays enabled and checked only when its kind of data exists. With no data it is
        // unchecked and disabled, so it cannot be turned on.
        if (backUpManager.hasDataFlag()) {
            galnotec.setChecked(true);
        } else {
            galnotec.setChecked(false);
            galnotec.setEnabled(false);
        }
        final CheckBox social = findViewById(R.id.checkSocContacts);
        if (backUpManager.hasSocialData()) {
            social.setChecked(true);
        } else {
            social.setChecked(false);
            social.setEnabled(false);
        }
        // A single listener watches both boxes and also holds the save button.
        SocialCheckListener socialListener = new SocialCheckListener(this,galnotec,social,save);

        galnotec.setOnCheckedChangeListener(socialListener);
        social.setOnCheckedChangeListener(socialListener);

        final EditText FileName = findViewById(R.id.file_name);
        // Matches a name with a letters-only extension after its last dot. For example,
        // "contacts.bak" gives the groups "contacts" and "bak".
        final Pattern p = Pattern.compile("(.+)\\.([a-zA-Z]+)");

        // Save starts disabled when neither box is checked.
        if (!galnotec.isChecked() && !social.isChecked()) {
            save.setEnabled(false);
        }

        save.setOnClickListener(new BackupClickListener(this,FileName,p));


    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow acts as Back, and any other item returns false so the default handling
        // runs.
        if (item.getItemId() == android.R.id.home) {

            onBackPressed();
            return true;
        }
        return false;
    }


}
