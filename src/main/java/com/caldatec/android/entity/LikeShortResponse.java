/*
 * Read-only. nickname has no initial list, so it is null when the answer lacks it, and readers
 * check it before iterating.
 */
package com.caldatec.android.entity;

import java.util.List;

/**
 * Who liked a crowd: the count and the likers' nicknames.
 */
public class LikeShortResponse {
  private int count;
  private List<String> nickname;

  public int getCount() {
    return count;
  }

  public List<String> getNickname() {
    return nickname;
  }
}
