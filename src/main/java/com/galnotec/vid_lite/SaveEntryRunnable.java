/*
 * Wraps the adder's saveEntry call, reached through the listener's owner, as a Runnable.
 */
package com.galnotec.vid_lite;

class SaveEntryRunnable implements Runnable {

    final SaveOptionListener owner;

    SaveEntryRunnable(SaveOptionListener obj){
        owner = obj;
    }

    @Override
    public void run(){
        owner.owner.adder.saveEntry();

    }
}
