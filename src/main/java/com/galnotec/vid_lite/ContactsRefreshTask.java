/*
 * Runnable wrapper that rebuilds the owner's unit list when it runs.
 */
package com.galnotec.vid_lite;

class ContactsRefreshTask implements Runnable {

    final ContactsUnion owner;

    ContactsRefreshTask(ContactsUnion u) {
        owner = u;
    }

    @Override
    public void run() {
        owner.buildUnitList();
    }
    
}
