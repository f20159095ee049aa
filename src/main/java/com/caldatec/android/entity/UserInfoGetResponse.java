package com.caldatec.android.entity;

import java.util.List;

/**
 * A user's profile. birthday is "yyyy-MM-dd" or empty; gender "M" or "F"; releated is how
 * the current user relates to this one ("好友", "关注", ...). tags, enjoy and gallery may be null.
 * last_crowd is the user's latest crowd, read only for its shop, time and share text.
 */
public class UserInfoGetResponse {
  private int id;
  private String username;
  private String nickname;
  private String avatar;
  private String gender;
  private String birthday;
  private String brief;
  private String releated;
  private String last_login;
  private List<String> tags;
  private List<String> enjoy;
  private List<UserGallerySerializer> gallery;
  private int crowd_count;
  private PlayerSerializer last_crowd;

  public int getId() {
    return id;
  }

  public String getUsername() {
    return username;
  }

  public String getNickname() {
    return nickname;
  }

  public String getAvatar() {
    return avatar;
  }

  public String getGender() {
    return gender;
  }

  public String getBirthday() {
    return birthday;
  }

  public String getBrief() {
    return brief;
  }

  public String getReleated() {
    return releated;
  }

  public String getLast_login() {
    return last_login;
  }

  public List<String> getTags() {
    return tags;
  }

  public List<String> getEnjoy() {
    return enjoy;
  }

  public List<UserGallerySerializer> getGallery() {
    return gallery;
  }

  public int getCrowd_count() {
    return crowd_count;
  }

  public PlayerSerializer getLast_crowd() {
    return last_crowd;
  }
}
