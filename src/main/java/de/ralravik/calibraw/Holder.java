/*
 * Mutable carrier of a long offset and an int index, without methods.
 */
package de.ralravik.calibraw;

public final class Holder {
    public long offset;
    public int index;
}
