/*
 * Read-only. Unlike the coupon's, the amounts here are doubles, which read 0.0 until filled.
 */
package com.caldatec.android.entity;

import java.io.Serializable;

/**
 * A hongbao usable on a bill. The id is text because the pay screen passes it on as a string;
 * balance is what is left on it and hongbao_limit the bill amount from which it applies.
 */
public class HongbaoSerializer implements Serializable {
  private static final long serialVersionUID = 1L;

  private String id;
  private double balance;
  /**
   * With hongbao_limit 50.0, a bill of 50.0 or more qualifies and a bill of 49.9 does not.
   */
  private double hongbao_limit;

  public String getId() {
    return id;
  }

  public double getBalance() {
    return balance;
  }

  public double getHongbao_limit() {
    return hongbao_limit;
  }
}
