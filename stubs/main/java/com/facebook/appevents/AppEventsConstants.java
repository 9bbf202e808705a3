/*
 * Stand-in for Facebook app events' parameter names.
 */
package com.facebook.appevents;

public final class AppEventsConstants {

    public static final String EVENT_PARAM_CONTENT_ID = "fb_content_id";

    private AppEventsConstants() {

    }
}
