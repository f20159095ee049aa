/*
 * Read-only. status decides whether token and username are usable. base reads false when the
 * answer lacks it, which sends the user to the profile form.
 */
package com.caldatec.android.entity;

/**
 * Answer of a password login. base is true once the user has filled in the base profile;
 * false sends the user to that form first.
 */
public class LoginPostResponse {
  private String status;
  private String username;
  private String nickname;
  private String token;
  private boolean base;

  public String getStatus() {
    return status;
  }

  public String getUsername() {
    return username;
  }

  public String getNickname() {
    return nickname;
  }

  public String getToken() {
    return token;
  }

  public boolean isBase() {
    return base;
  }
}
