/*
 * data starts as an empty ArrayList, so a reader gets a list rather than null unless null is
 * assigned.
 */
package com.caldatec.android.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A friend, follow or fan list; the server puts it under "data".
 */
public class FriendListResponse {
  private List<FriendInfoSerializer> data = new ArrayList<>();

  public List<FriendInfoSerializer> getData() {
    return data;
  }
}
