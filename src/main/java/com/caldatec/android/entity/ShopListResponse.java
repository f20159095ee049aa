package com.caldatec.android.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of shops.
 */
public class ShopListResponse {
  private int count;
  private List<ShopListSerializer> results = new ArrayList<>();

  public int getCount() {
    return count;
  }

  public List<ShopListSerializer> getResults() {
    return results;
  }
}
