/*
 * Builds each tab's page from the same contact_events layout. For the tags "events", "details" and
 * "astro", it points the matching container on the events screen at the page's list, fills it and
 * logs the screen. Any other tag gets the inflated layout unfilled.
 */
package com.galnotec.vid_lite;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

@SuppressLint({"CutPasteId"})
class EventTabContentFactory implements TabHost.TabContentFactory {
    final ContactEvents events;

    EventTabContentFactory(ContactEvents events) {
        this.events = events;
    }

    @Override
    public View createTabContent(String tag) {
        // A null parent yields a detached view for the TabHost to attach.
        View result = this.events.inflater.inflate(R.layout.contact_events, null);
        if (tag.contentEquals("events")) {
            this.events.eventsContainer = (ViewGroup) result.findViewById(R.id.eventList);
            this.events.loadEvents();
            new StatsTracker(this.events.context).logScreen("EVENTS");
        }
        if (tag.contentEquals("details")) {
            this.events.communityContainer = (ViewGroup) result.findViewById(R.id.eventList);
            // The community and astro pages clear needsRefresh before loading, while the events
            // page leaves it as it is.
            this.events.needsRefresh = false;
            this.events.loadCommunityEntries();
            new StatsTracker(this.events.context).logScreen("DETAILS");
        }
        if (tag.contentEquals("astro")) {
            this.events.astroContainer = (ViewGroup) result.findViewById(R.id.eventList);
            this.events.needsRefresh = false;
            this.events.addAstroEntries();
            new StatsTracker(this.events.context).logScreen("ASTRO");
        }
        return result;
    }
}
