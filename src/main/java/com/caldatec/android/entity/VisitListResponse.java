package com.caldatec.android.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of profile visits.
 */
public class VisitListResponse {
  private int count;
  private List<VisitListSerializer> results = new ArrayList<>();

  public int getCount() {
    return count;
  }

  public List<VisitListSerializer> getResults() {
    return results;
  }
}
