/*
 * Wraps the adder's saveToContacts call as a Runnable, reaching the adder through the listener's
 * owner.
 */
package com.galnotec.vid_lite;

class SaveToContactsRunnable implements Runnable {

    final SaveOptionListener owner;

    SaveToContactsRunnable(SaveOptionListener obj){
        owner = obj;
    }

    @Override
    public void run(){
        owner.owner.adder.saveToContacts();
    }
}
