package com.caldatec.android.entity;

/**
 * Answer of a sign-up. uid is the new account's user name, which the app stores as
 * "username"; on "fail" the detail is shown.
 */
public class SignupPostResponse {
  private String status;
  private String detail;
  private String uid;

  public String getStatus() {
    return status;
  }

  public String getDetail() {
    return detail;
  }

  public String getUid() {
    return uid;
  }
}
