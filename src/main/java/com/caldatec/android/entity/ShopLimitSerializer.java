package com.caldatec.android.entity;

import java.io.Serializable;

/**
 * A shop where a hongbao may be spent; hongbao_limit is the bill amount from which it
 * applies.
 */
public class ShopLimitSerializer implements Serializable {
  private static final long serialVersionUID = 1L;

  private int id;
  private String name;
  private String brand;
  private double hongbao_limit;

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getBrand() {
    return brand;
  }

  public double getHongbao_limit() {
    return hongbao_limit;
  }
}
