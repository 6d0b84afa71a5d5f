/*
 * Unchecked IllegalStateException subtype that passes its message straight to the superclass.
 */
package de.ralravik.calibraw;

public final class CalibRawStateException extends IllegalStateException {
    public CalibRawStateException(final String message) {
        super(message);
    }
}
