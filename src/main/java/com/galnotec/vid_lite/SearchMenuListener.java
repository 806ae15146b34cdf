/*
 * Drives the contact search field in the action bar. Expanding logs the event, hides the title,
 * binds the field found in the action view, and sets up the keyboard and search listening.
 * Collapsing empties and unfocuses the field, hides the keyboard and restores the full contact
 * list.
 */
package com.galnotec.vid_lite;

import android.content.Context;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.view.MenuItemCompat;

class SearchMenuListener implements MenuItem.OnActionExpandListener {

    final ContactManager manager;

    SearchMenuListener(ContactManager manager) {
        this.manager = manager;
    }

    /**
     * Relies on searchEdit having been set by an earlier expand. Returning true lets the item
     * collapse.
     */
    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        manager.searchEdit.setText("");
        manager.searchEdit.clearFocus();
        InputMethodManager imm = (InputMethodManager) manager.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(manager.searchEdit.getWindowToken(), 0);
        // The adapter is pointed back at the unfiltered list before being told its data changed.
        manager.contactAdapter.items = manager.contactList;
        manager.actionBar.setDisplayShowTitleEnabled(true);
        manager.contactAdapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        StatsTracker track = new StatsTracker(manager.context);
        track.logEventWithParams("Main_menu","search",null,null);
        manager.actionBar.setDisplayShowTitleEnabled(false);
        ViewGroup targetView = (ViewGroup) MenuItemCompat.getActionView(item);
        // The field is looked up anew on each expand.
        manager.searchEdit = (EditText) targetView.findViewById(R.id.textS);
        // The keyboard task is queued on the field rather than run inline, so it runs after this
        // callback returns.
        manager.searchEdit.post(new ShowKeyboardTask(this));
        manager.addSearchListener();
        return true;
    }
}
