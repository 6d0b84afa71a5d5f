/*
 * Links user-picked document trees as writable folders and hands out one LinkedFolderStorage per
 * link. linkFolder takes a persistable read/write grant on the tree and rejects trees whose root
 * cannot create children. It then stores the display name under the tree's SHA-256 key and records
 * the root document location; on failure it releases only a grant it newly took. getFolder
 * resolves a key against the currently persisted grants, caching storages and dropping the cache
 * entry once the grant is gone.
 */
package de.ralravik.calibraw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.util.ArrayList;
import java.util.HashMap;

public final class LinkedFolderManager {
    public final Activity activity;
    public final PickerLocationStore store;
    /**
     * Cache of storages keyed by link id, read and written by getFolder under its lock.
     */
    public final HashMap<String, LinkedFolderStorage> folders = new HashMap<>();

    public LinkedFolderManager(Activity activity) {
        this.activity = activity;
        store = new PickerLocationStore(activity);
    }

    public final String linkFolder(Uri treeUri) {
        String linkId = folderKey(treeUri); ArrayList<Uri> persisted = getPersistedTreeUris();
        // Remember whether the permission was already held, so a failure only releases a newly taken one
        boolean alreadyHeld = false; for (Uri uri : persisted) {
            if (linkId.equals(folderKey(uri))) {
                alreadyHeld = true;
                break;
            }
        }
        activity.getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            // Root document of the tree, queried for name and flags and saved as the picker
            // location.
            Uri rootDocument = DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri));
            String name = displayNameOf(treeUri); int flags = 0;
            try (Cursor c = activity.getContentResolver().query(rootDocument, new String[] { DocumentsContract.Document.COLUMN_DISPLAY_NAME, DocumentsContract.Document.COLUMN_FLAGS }, null, null, null)) {
                // A provider name replaces the id-derived one only when non-empty; with no row,
                // flags stay 0 and the check below rejects the tree.
                if (c != null && c.moveToFirst()) { String providerName = c.getString(0); if (providerName != null && !providerName.isEmpty()) name = providerName; flags = c.getInt(1); }
            }
            if ((flags & DocumentsContract.Document.FLAG_DIR_SUPPORTS_CREATE) == 0) throw new IllegalArgumentException("CalibRaw cannot save edits in this folder. Choose one it can write to.");
            activity.getSharedPreferences("calibraw-linked-folders", Context.MODE_PRIVATE).edit().putString(linkId, name).apply();
            store.saveLocation(rootDocument, "linked-folder-tree-uri"); return linkId;
        } catch (Throwable e) { if (!alreadyHeld) activity.getContentResolver().releasePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION); throw e; }
    }

    // Last path segment of the tree's document id, without the "primary:" volume prefix
    public static String displayNameOf(Uri treeUri) {
        // For "primary:Pictures/Raw" the prefix goes, cut is 8 and the name is "Raw"; for "SD01:"
        // the cut is the colon, the tail is empty and the whole id is returned.
        String id = DocumentsContract.getTreeDocumentId(treeUri); if (id.startsWith("primary:")) id = id.substring(8);
        int cut = Math.max(id.lastIndexOf('/'), id.indexOf(':')); String name = id.substring(cut + 1);
        return name.isEmpty() ? id : name;
    }

    // Stable id of a linked folder: SHA-256 of its tree URI
    public static String folderKey(Uri treeUri) { try { return FileNames.sha256(treeUri.toString()); } catch (Exception e) { throw new IllegalStateException("SHA-256 is unavailable", e); } }

    /**
     * Only grants with both read and write on a tree Uri count, so read-only grants never resolve
     * to a link.
     */
    public final ArrayList<Uri> getPersistedTreeUris() {
        ArrayList<Uri> treeUris = new ArrayList<>(); for (UriPermission p : activity.getContentResolver().getPersistedUriPermissions()) { Uri u = p.getUri(); if (p.isReadPermission() && p.isWritePermission() && DocumentsContract.isTreeUri(u)) treeUris.add(u); } return treeUris;
    }

    public final synchronized LinkedFolderStorage getFolder(String linkId) {
        LinkedFolderStorage storage = folders.get(linkId);
        for (Uri uri : getPersistedTreeUris()) {
            if (linkId.equals(folderKey(uri))) {
                // A cached storage is returned only while its grant is still persisted; a saved
                // name wins over the id-derived fallback.
                if (storage != null) return storage; String name = activity.getSharedPreferences("calibraw-linked-folders", Context.MODE_PRIVATE).getString(linkId, displayNameOf(uri));
                storage = new LinkedFolderStorage(activity, linkId, uri, name); folders.put(linkId, storage); return storage;
            }
        }
        // No persisted grant matches this key, so any cached storage is discarded and null
        // returned.
        folders.remove(linkId); return null;
    }
}
