/*
 * Packs a target and two arguments into a Runnable and, when run, forwards them to one of five
 * static methods chosen by kind.
 */
package de.ralravik.calibraw;

import android.net.Uri;

import java.util.List;

public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object secondArg;
    public final Object firstArg;

    /**
     * Fixes kind 1, so the URI lands in secondArg and the name in firstArg, matching the casts in
     * case 1.
     */
    public DispatchTask(ProfileImporter importer, Uri uri, String name) {
        this.kind = 1;
        this.target = importer;
        this.secondArg = uri;
        this.firstArg = name;
    }

    public DispatchTask(Object target, Object firstArg, Object secondArg, int kind) {
        this.kind = kind;
        this.target = target;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final void run() {
        // Any kind other than 0 to 3 falls to the default and shows an import result; arguments of
        // the wrong type for the chosen kind fail with ClassCastException at the cast.
        switch (this.kind) {
            case 0 : {
                ProfileImporter.finishImport((ProfileImporter)this.target, (String)this.firstArg, (String)this.secondArg);
                return;
            }
            case 1 : {
                ProfileImporter.importProfile((ProfileImporter)this.target, (Uri)this.secondArg, (String)this.firstArg);
                return;
            }
            case 2 : {
                StorageManager.finishOperation((StorageManager)this.target, (String)this.firstArg, (String)this.secondArg);
                return;
            }
            case 3 : {
                StorageManager.importFiles((StorageManager)this.target, (List)this.firstArg, (ImportCompletion)this.secondArg);
                return;
            }
            default : {
                CalibRawActivity.showImportResult((CalibRawActivity)this.target, (String)this.firstArg, (String)this.secondArg);
                return;
            }
        }
    }
}
