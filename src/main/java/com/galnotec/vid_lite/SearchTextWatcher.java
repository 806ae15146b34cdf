/*
 * Filters ContactManager's contact list as the user types by passing each new text to the
 * adapter's filter.
 */
package com.galnotec.vid_lite;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {

    final ContactManager manager;

    SearchTextWatcher(ContactManager obj){
        manager = obj;
    }

    @Override
    public void afterTextChanged(Editable editable) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start,
                              int before, int count) {
        // Runs on every change; Filter.filter does its work off the main thread and publishes
        // results later.
        manager.contactAdapter.getFilter().filter(s);

    }
}
