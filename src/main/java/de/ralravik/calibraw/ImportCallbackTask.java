/*
 * Delivers a path to the picker's listener on whichever thread runs it: kind 0 passes it as the
 * first report argument with an empty second, any other kind swaps the positions.
 */
package de.ralravik.calibraw;

public final class ImportCallbackTask implements Runnable {
    public final int kind;
    public final FilePicker picker;
    public final String path;

    public ImportCallbackTask(FilePicker picker, String path, int kind) {
        this.kind = kind;
        this.picker = picker;
        this.path = path;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                this.picker.callback.report(this.path, "");
                return;
            }
            default: {
                this.picker.callback.report("", this.path);
            }
        }
    }
}
