package com.caldatec.android.entity;

/**
 * The shop of a crowd; brand is the shop's logo image.
 */
public class ShopSerializer {
  private int id;
  private String name;
  private String brand;

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getBrand() {
    return brand;
  }
}
