package com.caldatec.android.entity;

import java.io.Serializable;

/**
 * A shop in a shop list, and the shop inside coupons, bills and hongbao activities. brand is
 * the shop's logo image, distance is in metres and average the spend per person in yuan.
 */
public class ShopListSerializer implements Serializable {
  private static final long serialVersionUID = 1L;

  private int id;
  private String name;
  private String brand;
  private String address;
  private String phonenumber;
  private double distance;
  private double average;

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getBrand() {
    return brand;
  }

  public String getAddress() {
    return address;
  }

  public String getPhonenumber() {
    return phonenumber;
  }

  public double getDistance() {
    return distance;
  }

  public double getAverage() {
    return average;
  }
}
