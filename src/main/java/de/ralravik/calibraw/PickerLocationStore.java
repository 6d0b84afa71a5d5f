/*
 * Remembers content URIs per key in a private preferences file and hands them back only when they
 * still have the content scheme, so callers get either a content URI or null.
 */
package de.ralravik.calibraw;

import android.app.Activity;
import android.net.Uri;

public final class PickerLocationStore {
    private static final String PICKER_PREFERENCES = "calibraw-picker-locations";

    public final Activity activity;

    public PickerLocationStore(final Activity activity) {
        this.activity = activity;
    }

    public final Uri loadLocation(final String key) {
        final String value = activity.getSharedPreferences(PICKER_PREFERENCES, Activity.MODE_PRIVATE)
                .getString(key, "");
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            final Uri uri = Uri.parse(value);
            return "content".equals(uri.getScheme()) ? uri : null;
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    public final void saveLocation(final Uri location, final String key) {
        if (location == null || !"content".equals(location.getScheme())) {
            return;
        }
        activity.getSharedPreferences(PICKER_PREFERENCES, Activity.MODE_PRIVATE).edit()
                .putString(key, location.toString())
                .apply();
    }
}
