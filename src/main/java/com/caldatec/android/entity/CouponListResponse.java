/*
 * count is read as sent. results starts as an empty ArrayList, so readers get a list rather than
 * null unless null is assigned.
 */
package com.caldatec.android.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the current user's coupons.
 */
public class CouponListResponse {
  private int count;
  private List<CouponSerializer> results = new ArrayList<>();

  public int getCount() {
    return count;
  }

  public List<CouponSerializer> getResults() {
    return results;
  }
}
