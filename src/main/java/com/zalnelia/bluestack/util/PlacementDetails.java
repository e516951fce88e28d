/*
 * Bundles a placement name, its preferences, free-form notes, an optional frame and a Context, and
 * formats them as multi-line text for display or logging.
 */
package com.zalnelia.bluestack.util;

import android.content.Context;

public class PlacementDetails {

    private String placement;
    private Preference preference;
    private Frame frame;
    private String notes;
    private Context context;

    public PlacementDetails(final String placement, final Preference preference, final String notes, final Frame frame, final Context context) {
        this.placement = placement;
        this.preference = preference;
        this.notes = notes;
        this.frame = frame;
        this.context = context;
    }

    public Preference getPreference() {
        return preference;
    }

    @Override
    public String toString() {
        // Prints "null" when no preferences exist; otherwise their JSON is built with the stored
        // context.
        String jsonPref = "null";
        if (getPreference() != null) {
            jsonPref = getPreference().getJson(context).toString();
        }
        // The size line, in dp, appears only when a frame is set. The two branches also differ in
        // spacing around "placement:".
        if (frame != null) {
            return "\n placement: " + placement + "\n\npreferences : " + jsonPref + "\n\n" +
                    notes + "\nSize = width : " + frame.getWidth() + " dp, height : " + frame.getHeight() + " dp\n**********\n";
        } else {
            return "\n placement : " + placement + "\n\npreferences : " + jsonPref + "\n\n" +
                    notes + "\n**********\n";
        }
    }
}
