/*
 * Finds contact entries from different sources that seem to describe the same person and shows
 * them in groups that can be merged. onCreate reads the entry list from the intent extra "LIST".
 * onResume makes an empty unitList and posts ContactsRefreshTask after one second. buildUnitList
 * groups birthday entries in two passes, by equal date and then by last name or nickname. It then
 * draws each group as a checkbox header followed by entry rows and dividers, and hooks the confirm
 * and back buttons to their listeners. updateContactsInDb points the rows of the other entries in
 * a group at the first entry's id. onPause closes the databases and drops the views, unitList and
 * the "marked" flags, so the next resume can build everything again.
 */
package com.galnotec.vid_lite;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactsUnion extends androidx.appcompat.app.AppCompatActivity {

    androidx.appcompat.app.ActionBar actionBar;
    LinearLayout listContainer, buttonContainer;
    TextView noUnitText;
    /**
     * Each map describes one entry under keys such as "from", "event", "date", "Fname", "Lname",
     * "Nick", "id" and "lookUp". buildUnitList adds a "marked" key to the entries it groups.
     */
    public ArrayList<HashMap<String, String>> contacts;
    /**
     * A flat sequence in which each group starts with a condition map ("cond", "cond_v"), followed
     * by the leading entry and its partners. Rendering removes the condition maps, so afterwards
     * only entries remain.
     */
    ArrayList<HashMap<String, String>> unitList;
    ContactsDatabaseHelper contactsDbHelper;
    EventsDbHelper eventsDbHelper;
    SQLiteDatabase  contactsDb, eventsDb;
    ProgressBar progressBar;
    Handler handler;
    Drawable dividerDrawable;
    Context context;
    @Override
    public void onBackPressed() {
        // The databases are closed after the activity has already handled the back press.
        super.onBackPressed();
        if (contactsDb!=null) {
            contactsDb.close();
        }
        if (eventsDb!=null) {
            eventsDb.close();
        }
    }

    /**
     * Returns the two maps in reverse order. The caller passes (entryToAdd, entry) and reads [1]
     * as the new entry and [0] as the new entryToAdd, which swaps them.
     */
    private HashMap[] swapPair(HashMap<String, String> e1, HashMap<String, String> e2){
        HashMap[] hmp = new HashMap[2];
        hmp[0]=e2;
        hmp[1]=e1;
        return hmp;
    }
    /**
     * list.get(0) is the leading entry, and each later element is moved onto it. A "from" outside
     * the four social values leaves source as it was, "" for the first element or the previous
     * element's table.
     */
    void updateContactsInDb(ArrayList<HashMap<String, String>> list){
        String source="";
        HashMap<String,String> entry = list.get(0);
        ContentValues values = new ContentValues();
        for (int i=1; i< list.size();i++){
            String from = list.get(i).get("from");
            if (from.contentEquals("soc_fb")){
                source = "FriendsFB";
            }
            if (from.contentEquals("soc_ok")){
                source = "FriendsOK";
            }
            if (from.contentEquals("soc_vk")){
                source = "FriendsVK";
            }
            if (from.contentEquals("soc_mm")){
                source =  "FriendsMM";
            }
            String lookUp = String.valueOf(list.get(i).get("lookUp"));
            values.clear();
            // Values are cleared for each element, so each update carries only that element's
            // LOOKUP, and DATE is added later.
            values.put("LOOKUP", entry.get("id"));
            // Rows of the secondary entry in its source table get the leader's id as their LOOKUP.
            contactsDb.update(source,values,"LOOKUP = ?",new String[]{lookUp});
            // The longer wdate string wins, and a tie keeps the leader's. Example: "12.05" against
            // "12.05.1980" gives "12.05.1980". The EventsDB update then writes both LOOKUP and
            // DATE.
            values.put("DATE",
                    (list.get(i).get("wdate").length() > entry.get("wdate").length()
                            ? list.get(i).get("wdate") : entry.get("wdate")));
            eventsDb.update("EventsDB",
                    values,"LOOKUP = ?",new String[]{lookUp});
        }
    }

    /**
     * Builds one row from the contact_entry layout and stores i as its tag. The caller passes the
     * entry's index in unitList.
     */
    private void addEntryView(HashMap<String, String> entry, int i){
        LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.contact_entry, null);
        // Drops the third child of the inflated row before filling it.
        ll.removeViewAt(2);
        String fName = (entry.get("Fname") ==null) ? "" : entry.get("Fname");
        String nPrefix =(entry.get("Pref")==null) ? "" : entry.get("Pref");
        String mName =(entry.get("Mname")==null) ? "" : entry.get("Mname");
        String lName =(entry.get("Lname")==null) ? "" : entry.get("Lname");
        String nSuff =(entry.get("Suff")==null) ? "" : entry.get("Suff");
        String cNick =(entry.get("Nick")==null) ? "" : entry.get("Nick");
        String typeUnion =(entry.get("union")==null) ? "" : entry.get("union");
        // Parts are joined with no separator. Example: Pref "Dr", Fname "Ann", Mname "Marie" gives
        // "DrAnnMarie".
        if (! mName.contentEquals(""))              {fName += mName;}
        if (! nPrefix.contentEquals(""))            {fName = nPrefix+fName;}
        // With a nickname, the nickname goes in the first-name slot and the built name plus last
        // name goes in the second. Example: Fname "Ann", Lname "Lee", Nick "Annie" shows "Annie"
        // over "AnnLee".
        if (! cNick.contentEquals("")){
            if (! lName.contentEquals("")){fName += lName;}
            lName=fName; fName=cNick;
        }
        if (! nSuff.contentEquals(""))              {lName += nSuff; }
        ((TextView) ll.findViewById(R.id.FirstName)).setText(fName);
        ((TextView) ll.findViewById(R.id.LastName)).setText(lName);
        ((TextView) ll.findViewById(R.id.EventDate)).setText(entry.get("date"));
        ((TextView) ll.findViewById(R.id.EventType)).setText(entry.get("event"));
        ll.findViewById(R.id.col_3).setVisibility(View.INVISIBLE);
        AvatarLoader myImageLoader =  new AvatarLoader(context);
        String keyForUri = entry.get("id");
        // Entries whose source contains "cont" use "id" as the photo key. Other entries use
        // "lookUp".
        if (!entry.get("from").contains("cont")){
            keyForUri = entry.get("lookUp");
        }
        Bitmap bitmap = myImageLoader.loadPhoto(entry.get("from"), keyForUri, typeUnion);
        ((ImageView) ll.findViewById(R.id.contactImage)).setImageBitmap(bitmap);
        ll.findViewById(R.id.conZodImage).setVisibility(View.INVISIBLE);
        ll.findViewById(R.id.conEastImage).setVisibility(View.INVISIBLE);
        ll.findViewById(R.id.set_alarm).setVisibility(View.INVISIBLE);
        ImageView soc_ico = ll.findViewById(R.id.saved);
        String id_type_user = entry.get("from");
        TypedValue value = new TypedValue();
        getTheme().resolveAttribute(R.attr.from_cont_image, value, true);
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.from_vid_image, typedValue, true);
        Drawable drawable_cont, drawable_userv;
        // The theme-aware getDrawable(int, Theme) exists from API 21, yet this check uses the
        // one-argument form up to and including Lollipop.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP) {
            drawable_cont = getResources().getDrawable(value.resourceId);
            drawable_userv = getResources().getDrawable(typedValue.resourceId);
            // old b4 sdk 5.0
        } else {
            drawable_cont = getResources().getDrawable(value.resourceId, getTheme());
            drawable_userv = getResources().getDrawable(typedValue.resourceId, getTheme());
        }
        // An exact "data" source gets the theme's vid image. Otherwise the first of "vk", "fb",
        // "ok" or "mm" found in the source picks its icon, in that order, and any other source
        // gets the contacts image.
        if (id_type_user.contentEquals("data")) {
            soc_ico.setImageDrawable(drawable_userv);
        }   else
        if (id_type_user.contains("vk"))
        {soc_ico.setImageResource(R.drawable.ic_vk);}
        else if (id_type_user.contains("fb"))
        {soc_ico.setImageResource(R.drawable.ic_fb);}
        else if (id_type_user.contains("ok"))
        {soc_ico.setImageResource(R.drawable.ic_ok);}
        else if (id_type_user.contains("mm"))
        {soc_ico.setImageResource(R.drawable.ic_mm);}
        else
        {soc_ico.setImageDrawable(drawable_cont);}

        LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 30 px indent, matching the indent that addDivider(1) gives.
        layoutParams.leftMargin=30;
        ll.setLayoutParams(layoutParams);
        ll.setTag(i);
        listContainer.addView(ll);
    }
    /**
     * Adds a 3 px line. A pos of 1 indents it by 30 px to line up under entry rows, and any other
     * value spans the full width.
     */
    private void addDivider(int pos){
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 3);
        if (pos==1){
        layoutParams.setMargins(30,0,0,0);}
        else {
            layoutParams.setMargins(0,0,0,0);
        }
        textView.setLayoutParams(layoutParams);
        // setBackground exists from API 16 (Jelly Bean). Older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            textView.setBackground(dividerDrawable);
        } else {
            textView.setBackgroundDrawable(dividerDrawable);
        }
        listContainer.addView(textView);
    }
    /**
     * Pass 0 pairs entries with identical dates and marks them "d". Pass 1 pairs by last name or
     * nickname and marks them "n". Only unmarked birthday entries without "month", not "data", lead a group. A
     * partner must come from another source, not be "data", and one side must be "cont". Lname,
     * Fname, Nick and date must be non-null.
     */
    void buildUnitList(){

        if ((contacts != null) && !contacts.isEmpty()){
            HashMap<String, String> entry;
            HashMap<String, String> entryToAdd;
            // first pass matches by birth date, second by last name or nickname
            for(int r=0; r<2; r++){
                // The size is read once per pass, which holds because the loops only add keys to
                // maps and never add or remove list elements.
                int s= contacts.size();
            for (int g=0; g< s; g++){
                entry= contacts.get(g);
                // The event is compared with the localized birthday label, so "event" must hold
                // that display string for an entry to lead.
                if (entry.containsKey("marked") || entry.containsKey("month") || entry.get("from").contains("data") || !entry.get("event").contentEquals(
                        getString(ContactsContract.CommonDataKinds.Event.getTypeResource(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY)))) {
                continue;
                }
                    // The inner loop starts at g, so the leader meets itself, but its equal "from"
                    // skips it.
                    for (int i=g; i< s; i++){
                        entryToAdd= contacts.get(i);
                        // In pass 1, partners already marked "d" are skipped. In pass 0, marked
                        // entries can still be taken as partners.
                        if (entryToAdd.containsKey("month") || entryToAdd.get("from").contentEquals(entry.get("from"))
                                || entryToAdd.get("from").contains("data")
                                || ((entryToAdd.containsKey("marked")) && entryToAdd.get("marked").contentEquals("d")&&(r==1))) {
                            continue;
                        }
                        if (entry.get("from").contentEquals("cont") ||
                                entryToAdd.get("from").contentEquals("cont")) {
                            // keep the phone contact as the leading entry
                            if (!entry.get("from").contentEquals("cont")){
                                // The swap holds for the rest of this inner loop, so later
                                // candidates are compared with the "cont" entry as the leader.
                                HashMap[] pair = swapPair(entryToAdd, entry);
                                entry = pair[1];
                                entryToAdd = pair[0];
                            }
                            String v1=entry.get("Lname");
                            String n1=entry.get("Fname");
                            String c1=entry.get("Nick");
                            String d1=entry.get("date");
                            String cond="";
                            String v2=entryToAdd.get("Lname");
                            String n2=entryToAdd.get("Fname");
                            String c2=entryToAdd.get("Nick");
                            String d2=entryToAdd.get("date");
                            // This is a pass-1 match when the leader's last name occurs within the
                            // partner's last name plus first name, after lowercasing and trimming.
                            // Example: "smith" against "smith" + "john" = "smithjohn" matches, and
                            // cond_v is the leader's last name.
                            if (!v2.contentEquals("") && !v1.contentEquals("") &&
                                    (v2.toLowerCase().trim()+n2.toLowerCase().trim()).contains(v1.toLowerCase().trim())
                                    && (r==1)){
                                cond = getString(R.string.str_LastName);
                            } else if (!c2.contentEquals("") && !c1.contentEquals("") &&
                                    c1.toLowerCase().trim().contains(c2.toLowerCase().trim() ) && (r==1)) {
                                // For a nickname match, the leader's nickname must contain the
                                // partner's, and it becomes the shown condition value.
                                cond = getString(R.string.str_Nick);
                                v1=c1;
                            } else if((!d1.contentEquals(d2)) || (r==1)){
                                continue;
                            } else {
                                cond = getString(R.string.str_BirthDate);
                                v1=d1;
                            }
                            // The header and the leader are added only at the first partner found.
                            // Later partners of the same leader are appended after them.
                            if (!entry.containsKey("marked")){
                                HashMap<String, String> condition = new HashMap<>();
                                condition.put("cond",cond);
                                condition.put("cond_v",v1);
                                unitList.add(condition);
                                // Marking the leader ("d" in pass 0, "n" in pass 1) keeps it from
                                // leading another group.
                                entry.put("marked", (r==0)? "d" : "n");
                                unitList.add(entry);
                            }


                            // The partner is marked too, so it cannot lead a group later.
                            entryToAdd.put("marked", (r==0)? "d" : "n");
                            unitList.add(entryToAdd);
                        }
                    }
                }
            }

        }

        // With no groups, the list's parent is hidden and the no-union text is shown instead.
        if (unitList.isEmpty()) {
            noUnitText.setVisibility(View.VISIBLE);
            ((View)listContainer.getParent()).setVisibility(View.GONE);
            noUnitText.setText(R.string.str_noUnit);
            progressBar.setVisibility(View.GONE);
        } else {
            CheckBox chk;
            progressBar.setIndeterminate(false);
            // The maximum counts the condition maps as well, although the loop removes them as it
            // goes.
            progressBar.setMax(unitList.size());
            for (int k = 0; k< unitList.size(); k++){
                progressBar.setProgress(k);
            HashMap<String,String> entry= unitList.get(k);
           if (entry.containsKey("cond")){
               addDivider(0);
               chk= new androidx.appcompat.widget.AppCompatCheckBox(this);
               chk.setChecked(false);
               String combine=getString(R.string.str_Combine) + " " +entry.get("cond")+" - ";
               chk.setText(combine + entry.get("cond_v"));
               chk.setPadding(5,5,0,5);
               listContainer.addView(chk);
               addDivider(1);
               // Decrementing k and then removing the condition map leaves k on the next element.
               // Every condition map before k has been removed, so k is also the entry's final
               // index.
               k--;
               unitList.remove(entry);
           }else {
               // indexOf returns k here, so each row's tag is its position in unitList after all
               // condition maps are gone.
               addEntryView(entry, unitList.indexOf(entry));
               addDivider(1);
           }
        }
            addDivider(0);
            progressBar.setVisibility(View.GONE);
            noUnitText.setVisibility(View.GONE);
            listContainer.setVisibility(View.VISIBLE);
            buttonContainer.setVisibility(View.VISIBLE);
        }
        // The listeners are attached whether or not any groups were found.
        Button button_y=findViewById(R.id.union_y_but);
        button_y.setOnClickListener(new SelectionSaveListener(this));
        button_y=findViewById(R.id.union_c_but);
        button_y.setOnClickListener(new BackClickListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = getApplicationContext();
        DisplayMetrics dm= new DisplayMetrics();
        WindowManager wm= (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // The width in dp is compared with 820. Example: density 2.0 and 1800 px give 900 dp, so
        // density becomes floor(2.0*820/420) = 3.0, xdpi and ydpi become 480, and the screen is
        // then 600 dp wide.
        if ((int) Math.ceil(dm.widthPixels/dm.density) >= 820){
            metrics.density=metrics.scaledDensity=(float) Math.floor((dm.density*820)/420);
            metrics.xdpi=metrics.ydpi=160*metrics.density;
            metrics.densityDpi=(int) metrics.xdpi;
            metrics.setTo(metrics);
        }
        // The theme is set before super.onCreate so that the views inflated below use it. Any
        // value other than "Light" picks the dark theme.
        String th = PreferenceManager.getDefaultSharedPreferences(context).getString("theme", "Dark");
        if ((!th.contentEquals("Light")) ) {
            setTheme(R.style.AppCompatDark);
        }
        else {
            setTheme(R.style.AppCompatLight);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_union_heder);
        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        if (myToolbar!= null) {
            setSupportActionBar(myToolbar);
        }
        actionBar = getSupportActionBar();

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);

        actionBar.setTitle("  " +getString(R.string.str_UnionC));

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        IconFactory icoFac= new IconFactory(this);
        Drawable dr = icoFac.createIconFor("vid", true);
        actionBar.setIcon(dr);

        listContainer = findViewById(R.id.union_SView);
        noUnitText = findViewById(R.id.noUnit);
        buttonContainer = findViewById(R.id.unitBottons);
        progressBar = findViewById(R.id.unitProg);

        // Null when the extra is absent. buildUnitList checks for that case.
        contacts= (ArrayList) getIntent().getSerializableExtra("LIST");
    }

    @Override
    protected void onDestroy() {
        // Drops a ContactsRefreshTask that has not run yet. The handler is created in onResume.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        if (contacts != null) contacts.clear();
        actionBar.setIcon((Drawable) null);
        findViewById(R.id.union_c_but).setOnClickListener(null);
        findViewById(R.id.union_y_but).setOnClickListener(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    onBackPressed();
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Removing the "marked" keys and clearing unitList lets the next build, posted from onResume,
     * group the entries from scratch.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (contactsDb!=null) {
            contactsDb.close();
        }
        if (eventsDb!=null) {
            eventsDb.close();
        }
        listContainer.removeAllViewsInLayout();
        unitList.clear();
        if (contacts!=null){
        for (HashMap<String,String> mp: contacts){
            if (mp.containsKey("marked")){mp.remove("marked");}
        }
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // A new list on each resume, which buildUnitList fills.
        unitList= new ArrayList<>();
        TypedValue tv = new TypedValue();
        getTheme().resolveAttribute(R.attr.list_divider, tv, true);
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP) {
            dividerDrawable = getResources().getDrawable(tv.resourceId);
            // old b4 sdk 5.0
        } else {
            dividerDrawable = getResources().getDrawable(tv.resourceId, getTheme());
        }
        progressBar.setIndeterminate(true);

        handler = new Handler();
        // The refresh task runs one second after resume, while the progress bar spins in
        // indeterminate mode.
        handler.postDelayed(new ContactsRefreshTask(this),1000);
    }
    @Override
    public void onStop(){
        super.onStop();
    }

}
