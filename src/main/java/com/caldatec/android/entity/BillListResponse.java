/*
 * count is read as sent. results starts as an empty ArrayList, so it is not null unless something
 * assigns null to it.
 */
package com.caldatec.android.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the current user's bills.
 */
public class BillListResponse {
  private int count;
  private List<BillListSerializer> results = new ArrayList<>();

  public int getCount() {
    return count;
  }

  public List<BillListSerializer> getResults() {
    return results;
  }
}
