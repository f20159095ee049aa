/*
 * Two read-only texts. They are only logged, so either may be null.
 */
package com.caldatec.android.entity;

/**
 * Answer of marking notifications done; status and detail are only logged.
 */
public class MarkAllAsReadPostResponse {
  private String status;
  private String detail;

  public String getStatus() {
    return status;
  }

  public String getDetail() {
    return detail;
  }
}
