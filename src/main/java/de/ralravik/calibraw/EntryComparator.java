/*
 * Orders library entries by kind: kind 2 orders CachedFile records by their time key, then by
 * their listing order, so the oldest ranks lowest; any other kind orders folders by name.
 */
package de.ralravik.calibraw;

import java.io.File;
import java.util.Comparator;

public final class EntryComparator implements Comparator<Object> {
  public EntryComparator(int kind) { this.kind = kind; }

  @Override
  public int compare(Object first, Object second) {
    switch (kind) {
      case 2: {
        CachedFile a = (CachedFile) first;
        CachedFile b = (CachedFile) second;
        int byTime = Long.compare(a.timeKey, b.timeKey);
        return byTime != 0 ? byTime : Integer.compare(a.order, b.order);
      }
      default:
        return ((File) first).getName().compareTo(((File) second).getName());
    }
  }

  public final int kind;
}
