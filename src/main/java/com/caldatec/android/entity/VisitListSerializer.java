package com.caldatec.android.entity;

/**
 * One visit to the current user's profile: the visitor and when.
 */
public class VisitListSerializer {
  private String username;
  private String nickname;
  private String avatar;
  private String created;
  private String brief;

  public String getUsername() {
    return username;
  }

  public String getNickname() {
    return nickname;
  }

  public String getAvatar() {
    return avatar;
  }

  public String getCreated() {
    return created;
  }

  public String getBrief() {
    return brief;
  }
}
