/*
 * A plain bean whose fields start null and are set one at a time. The first three fields have
 * getters; date_joined and last_login can only be written through this class, as the server's
 * text.
 */
package com.caldatec.android.entity;

/**
 * One user found by the friend search, filled by hand from the search's JSON array.
 */
public class MessageSearchResponse {
  private String username;
  private String nickname;
  private String avatar;
  private String date_joined;
  private String last_login;

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public String getNickname() {
    return nickname;
  }

  public void setNickname(String nickname) {
    this.nickname = nickname;
  }

  public String getAvatar() {
    return avatar;
  }

  public void setAvatar(String avatar) {
    this.avatar = avatar;
  }

  public void setDate_joined(String date_joined) {
    this.date_joined = date_joined;
  }

  public void setLast_login(String last_login) {
    this.last_login = last_login;
  }
}
