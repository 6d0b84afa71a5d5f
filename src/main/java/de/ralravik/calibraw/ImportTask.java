/*
 * Runnable that passes a text to CalibRawActivity.handleImportText when kind is 0, and to
 * ProfileImporter.deliverText for any other kind.
 */
package de.ralravik.calibraw;

public final class ImportTask implements Runnable {
  public ImportTask(ProfileImporter importer, String text, int kind) {
    this.kind = kind;
    this.importer = importer;
    this.text = text;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        CalibRawActivity.handleImportText(importer, text);
        break;
      default:
        ProfileImporter.deliverText(importer, text);
    }
  }

  public final int kind;
  public final ProfileImporter importer;
  public final String text;
}
