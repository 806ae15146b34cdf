package com.galnotec.vid_lite;

class ContactRefreshRunnable implements Runnable {

    final SaveOptionListener owner;

    ContactRefreshRunnable(SaveOptionListener obj){
        owner = obj;
    }

    @Override
    public void run(){
        owner.owner.adder.saveToContacts();
    }
}
