package com.galnotec.vid_lite;

class ContactReloadRunnable implements Runnable {

    final SaveOptionListener owner;

    ContactReloadRunnable(SaveOptionListener obj){
        owner = obj;
    }

    @Override
    public void run(){
        owner.owner.adder.saveEntry();

    }
}
