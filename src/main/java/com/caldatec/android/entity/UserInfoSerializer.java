package com.caldatec.android.entity;

/**
 * Profile details of a UserSerializer. gender is "M" or "F"; tags may be null.
 */
public class UserInfoSerializer {
  private String avatar;
  private String brief;
  private String gender;
  private String[] tags;

  public String getAvatar() {
    return avatar;
  }

  public String getBrief() {
    return brief;
  }

  public String getGender() {
    return gender;
  }

  public String[] getTags() {
    return tags;
  }
}
