/*
 * Immutable holder for two strings, named first and second.
 */
package de.ralravik.calibraw;

public final class NameValuePair {
  public NameValuePair(String nameAndLink, String description){
    this.first = nameAndLink;
    this.second = description;
  }
  public final String first;
  public final String second;
}
