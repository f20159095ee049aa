package com.caldatec.android.entity;

/**
 * Answer of the location upload; status "success" lets the caller fetch the city.
 */
public class SetLocationPostResponse {
  private String status;

  public String getStatus() {
    return status;
  }
}
