/*
 * A plain bean: each field starts null and is set one at a time by the code that fills it.
 * username, nickname and avatar have getters; remark and pinyin can only be written through this
 * class.
 */
package com.caldatec.android.entity;

/**
 * One blocked user, filled by hand from the blacklist's JSON array.
 */
public class BlackListSerializer {
  private String username;
  private String nickname;
  private String avatar;
  private String remark;
  private String pinyin;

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

  public void setRemark(String remark) {
    this.remark = remark;
  }

  public void setPinyin(String pinyin) {
    this.pinyin = pinyin;
  }
}
