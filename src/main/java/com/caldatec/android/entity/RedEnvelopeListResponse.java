package com.caldatec.android.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of hongbao activities.
 */
public class RedEnvelopeListResponse {
  private int count;
  private List<RedEnvelopeInfoSerializer> results = new ArrayList<>();

  public int getCount() {
    return count;
  }

  public List<RedEnvelopeInfoSerializer> getResults() {
    return results;
  }
}
