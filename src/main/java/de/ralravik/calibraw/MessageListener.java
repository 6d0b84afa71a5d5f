/*
 * Interface with no methods, implemented by MessageSink.
 */
package de.ralravik.calibraw;

public interface MessageListener {}
