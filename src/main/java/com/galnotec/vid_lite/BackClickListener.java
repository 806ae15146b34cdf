/*
 * Forwards a click to the owning screen's back handling, so the view acts like the back button.
 */
package com.galnotec.vid_lite;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final ContactsUnion owner;

    BackClickListener(ContactsUnion contactsUnion) {
        owner = contactsUnion;
    }

    @Override
    public void onClick(View view) {
        owner.onBackPressed();
    }

}
