/*
 * A document tree the user linked as a folder, as LinkedFolderManager.getFolder hands it out.
 */
package de.ralravik.calibraw;

import android.app.Activity;
import android.net.Uri;

public final class LinkedFolderStorage {
  public LinkedFolderStorage(Activity activity, String linkId, Uri treeUri, String name) {
    this.activity = activity;
    this.linkId = linkId;
    this.treeUri = treeUri;
    this.name = name;
  }

  public final Activity activity;
  public final String linkId;
  public final Uri treeUri;
  public final String name;
}
