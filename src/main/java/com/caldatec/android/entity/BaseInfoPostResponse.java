/*
 * Two read-only texts. The check for "fail" is made by the reader, and detail stays null when the
 * answer lacks it.
 */
package com.caldatec.android.entity;

/**
 * Answer of the base profile form sent after sign-up (gender, name, avatar). On "fail" the
 * detail is shown to the user.
 */
public class BaseInfoPostResponse {
  private String status;
  private String detail;

  public String getStatus() {
    return status;
  }

  public String getDetail() {
    return detail;
  }
}
