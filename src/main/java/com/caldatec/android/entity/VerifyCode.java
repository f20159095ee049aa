package com.caldatec.android.entity;

/**
 * The common answer of the account, follow, blacklist, report, photo-delete and logout calls.
 * status is "success" or "fail"; detail, when present, is the server's message for the user.
 */
public class VerifyCode {
  private String status;
  private String detail;

  public String getStatus() {
    return status;
  }

  public String getDetail() {
    return detail;
  }
}
