/*
 * getResults hands out the held list itself, not a copy, so appending through it changes this
 * response.
 */
package com.caldatec.android.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the current user's hongbao. The results list is always a mutable list: the
 * hongbao tab appends later pages to the first one.
 */
public class MyHongbaoResponse {
  private int count;
  private List<MyHongbaoSerializer> results = new ArrayList<>();

  public int getCount() {
    return count;
  }

  /**
   * Never null; a missing or null "results" in the JSON gives an empty list.
   */
  public List<MyHongbaoSerializer> getResults() {
    // The list is created here once and then kept, so later calls return the same list.
    if (results == null) {
      results = new ArrayList<>();
    }
    return results;
  }
}
