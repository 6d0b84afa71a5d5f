/*
 * Holds the Uri and name that DocumentStore.importStream returns for an imported stream.
 */
package de.ralravik.calibraw;

import android.net.Uri;

public final class ImportResult {
    public final Uri uri;
    public final String name;

    public ImportResult(Uri uri, String name) {
        this.uri = uri;
        this.name = name;
    }
}
