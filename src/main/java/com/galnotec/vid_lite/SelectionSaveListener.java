package com.galnotec.vid_lite;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;

class SelectionSaveListener implements View.OnClickListener {

    final ContactsUnion owner;
    ArrayList<HashMap<String,String>> selected;

    SelectionSaveListener(ContactsUnion contactsUnion) {
        owner = contactsUnion;
        selected = new ArrayList<>();
    }

    @Override
    public void onClick(View v) {
        // Save to internal database
        if (!owner.unitList.isEmpty()) {

            // create or open database
            owner.contactsDbHelper = new ContactsDatabaseHelper(owner.context, 4);
            owner.contactsDb = owner.contactsDbHelper.getWritableDatabase();
            owner.eventsDbHelper = new EventsDbHelper(owner.context, 1);
            owner.eventsDb = owner.eventsDbHelper.getWritableDatabase();
            // Expected layout: an AppCompatCheckBox header, then its entries as LinearLayouts on every second child
            // starting two past it. Each entry's tag indexes unitList.
            int childCount = owner.listContainer.getChildCount();
            int parseFrom;
            int parseTo;


            for (int i=0;i<childCount;i++) {
                // Matches by class name, so only children whose class name contains AppCompatCheckBox's name are
                // treated as headers.
                if (owner.listContainer.getChildAt(i).getClass().getName().contains(AppCompatCheckBox.class.getName())) {
                    if (((AppCompatCheckBox)owner.listContainer.getChildAt(i)).isChecked()) {
                        // Collect entries until a non-LinearLayout child or the end.
                        parseFrom = i + 2;
                        parseTo = childCount;
                        // group entries sit on every second child
                        while (parseFrom<parseTo && owner.listContainer.getChildAt(parseFrom).getClass().getName().contains("LinearLayout")) {
                            HashMap<String,String> contact = owner.unitList.get((Integer)owner.listContainer.getChildAt(parseFrom).getTag());

                            // entries from "cont" go first
                            if (contact.get("from").contains("cont")) {
                                // Inserting at 0 reverses the order among the "cont" entries.
                                selected.add(0,contact);
                            }
                            else selected.add(contact);
                            parseFrom += 2;
                        }
                        // Each checked group is written on its own, then selected is emptied for
                        // the next group.
                        owner.updateContactsInDb(selected);
                        // The loop's i++ then lands on parseFrom, the first child that ended the
                        // run.
                        i = parseFrom-1;
                        selected.clear();
                    }
                }
            }

            // reload to update changes in UI
            Intent intent = new Intent("dbchange");
            intent.putExtra("action","LOAD");
            LocalBroadcastManager.getInstance(owner.context).sendBroadcast(intent);
        }
        // Leaves the screen whether or not anything was saved.
        owner.onBackPressed();
    }
}
