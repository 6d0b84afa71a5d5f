/*
 * Abstract class with no members and no constructor of its own.
 */
package de.ralravik.calibraw;

public abstract class EmptyBase {}
