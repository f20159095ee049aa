/*
 * If city is null, String.valueOf yields the text "null", not an empty string.
 */
package com.caldatec.android.entity;

/**
 * The city the server derived from the last uploaded location, or null when it has none.
 * Kept as text: the caller stores it with String.valueOf.
 */
public class LocationResponse {
  private String city;

  public String getCity() {
    return city;
  }
}
