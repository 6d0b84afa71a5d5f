/*
 * Builds the system document-open request for one kind of import, turns the returned selection
 * into a capped list of URIs and starts a background import thread for it, reporting two empty
 * strings at once when nothing usable was chosen. Display names come from the content resolver,
 * with the spec's default file name as fallback.
 */
package de.ralravik.calibraw;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.util.ArrayList;

public final class FilePicker {
    /**
     * LUT imports accept any MIME type and up to 256 files; watermark imports accept one image.
     */
    public static final ImportSpec LUT_SPEC = new ImportSpec("LUT", "*/*",
            256, 32 * 1024 * 1024, "lut-import-", "LUT.cube");
    public static final ImportSpec WATERMARK_SPEC = new ImportSpec("watermark", "image/*",
            1, 64 * 1024 * 1024, "watermark-import-", "watermark.png");

    public final CalibRawActivity activity;
    public final ImportSpec spec;
    public final ImportStatusListener callback;

    public FilePicker(final CalibRawActivity activity, final ImportSpec spec, final ImportStatusListener callback) {
        this.activity = activity;
        this.spec = spec;
        this.callback = callback;
    }

    public final Intent createIntent() {
        final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(spec.mimeType);
        // Multiple selection is offered only when maxCount exceeds one, so the watermark picker is
        // single-choice.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, spec.maxCount > 1);
        return intent;
    }

    public final void handleResult(final int resultCode, final Intent data) {
        final ArrayList<Uri> uris = new ArrayList<>();
        if (resultCode == Activity.RESULT_OK && data != null) {
            final ClipData clipData = data.getClipData();
            if (clipData != null) {
                // Null URIs are skipped and do not count; with 300 files chosen for a LUT import
                // the loop stops once 256 are kept.
                for (int index = 0; index < clipData.getItemCount() && uris.size() < spec.maxCount; index++) {
                    final Uri uri = clipData.getItemAt(index).getUri();
                    if (uri != null) {
                        uris.add(uri);
                    }
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        // Covers a cancelled result, missing data and a selection holding only null URIs; the
        // listener is then called on the current thread and no thread starts.
        if (uris.isEmpty()) {
            callback.report("", "");
            return;
        }
        // The thread name carries the spec label, for example CalibRaw LUT import.
        final Thread importThread = new Thread(new ImportJobTask(this, uris, 2),
                "CalibRaw " + spec.label + " import");
        importThread.start();
    }

    public final String queryDisplayName(final Uri uri) {
        try (Cursor cursor = activity.getContentResolver().query(
                uri,
                new String[]{OpenableColumns.DISPLAY_NAME},
                null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                final int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex >= 0) {
                    final String name = cursor.getString(nameIndex);
                    if (name != null && !name.isEmpty()) {
                        return name;
                    }
                }
            }
        } catch (Exception ignored) {
            // Fall back to the spec's default name.
        }
        return spec.fallbackName;
    }
}
