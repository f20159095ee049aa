package com.caldatec.android.entity;

/**
 * A user inside a crowd or comment (organizer, comment writer).
 */
public class UserSerializer {
  private String username;
  private String nickname;
  private UserInfoSerializer userinfo;

  public String getUsername() {
    return username;
  }

  public String getNickname() {
    return nickname;
  }

  public UserInfoSerializer getUserinfo() {
    return userinfo;
  }
}
