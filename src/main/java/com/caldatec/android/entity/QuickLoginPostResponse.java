/*
 * Read-only. base reads false when missing, which sends the user to the profile form, and no
 * nickname arrives in this answer.
 */
package com.caldatec.android.entity;

/**
 * Answer of a login by SMS code; the same as a password login without the nickname.
 */
public class QuickLoginPostResponse {
  private String status;
  private String username;
  private String token;
  private boolean base;

  public String getStatus() {
    return status;
  }

  public String getUsername() {
    return username;
  }

  public String getToken() {
    return token;
  }

  public boolean isBase() {
    return base;
  }
}
