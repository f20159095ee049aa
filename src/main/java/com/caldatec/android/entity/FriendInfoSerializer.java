/*
 * Three read-only texts naming a user. Being Serializable lets it travel inside
 * ListFeedlyGetResponse, and the fixed serialVersionUID keeps that serialized form readable.
 */
package com.caldatec.android.entity;

import java.io.Serializable;

/**
 * A user in a friend or follow list, and the actor of a notification (hence
 * Serializable).
 */
public class FriendInfoSerializer implements Serializable {
  private static final long serialVersionUID = 1L;

  private String username;
  private String nickname;
  private String avatar;

  public String getUsername() {
    return username;
  }

  public String getNickname() {
    return nickname;
  }

  public String getAvatar() {
    return avatar;
  }
}
