/*
 * Read-only. A reader loading more pages stops when next is null or blank and must test both.
 * results starts as an empty ArrayList.
 */
package com.caldatec.android.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of crowds (the main feed or a user's crowd list). next is the address of the next
 * page, null or blank on the last one.
 */
public class PlayInfoResponse {
  private int count;
  private String next;
  private List<PlayerSerializer> results = new ArrayList<>();

  public int getCount() {
    return count;
  }

  public String getNext() {
    return next;
  }

  public List<PlayerSerializer> getResults() {
    return results;
  }
}
