/*
 * Hands the library to the renderer: folders as pairs of URI-encoded path and name, photos as
 * entries of folder, name and URI. Kind 0 publishes the library at start; other kinds update it
 * after a change, once the renderer has dropped its old listing.
 */
package de.ralravik.calibraw;

public final class ExportPublisher {
  public ExportPublisher(NativeRenderer renderer, int kind) {
    this.renderer = renderer;
    this.kind = kind;
  }

  public static void publishPair(ExportPublisher p, String path, String name) {
    p.renderer.addFolder(path, name);
  }

  public static void updatePair(ExportPublisher p, String path, String name) {
    p.renderer.addFolder(path, name);
  }

  public static void publishEntry(ExportPublisher p, String folder, String name, String uri) {
    p.renderer.addPhoto(folder, name, uri);
  }

  public static void updateEntry(ExportPublisher p, String folder, String name, String uri) {
    p.renderer.addPhoto(folder, name, uri);
  }

  public final NativeRenderer renderer;
  public final int kind;
}
