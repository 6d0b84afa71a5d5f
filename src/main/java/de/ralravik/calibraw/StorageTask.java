/*
 * Runs one of two StorageManager static methods on a manager and file list captured at
 * construction: kind 0 calls processFiles, every other kind calls processPendingFiles.
 */
package de.ralravik.calibraw;

import java.util.ArrayList;

public final class StorageTask implements Runnable {
    public final int kind;
    public final StorageManager manager;
    public final ArrayList files;

    public StorageTask(StorageManager manager, ArrayList files, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.files = files;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                StorageManager.processFiles(this.manager, this.files);
                return;
            }
            default: {
                StorageManager.processPendingFiles(this.manager, this.files);
            }
        }
    }
}
