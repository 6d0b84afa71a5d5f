/*
 * Declares no members; a type implementing it gains only this type.
 */
package de.ralravik.calibraw;

public interface Marker {
}
