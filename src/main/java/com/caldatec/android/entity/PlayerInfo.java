/*
 * Read-only. peer is an int that reads 0 until filled, and it counts shares, not money.
 */
package com.caldatec.android.entity;

/**
 * One helper of a crowd; peer is how many shares the helper paid for.
 */
public class PlayerInfo {
  private String username;
  private String avatar;
  private int peer;

  public String getUsername() {
    return username;
  }

  public String getAvatar() {
    return avatar;
  }

  public int getPeer() {
    return peer;
  }
}
