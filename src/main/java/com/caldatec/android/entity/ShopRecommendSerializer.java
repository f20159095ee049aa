package com.caldatec.android.entity;

/**
 * A dish or offer a shop recommends; price in yuan.
 */
public class ShopRecommendSerializer {
  private String image;
  private String title;
  private String explain;
  private int price;

  public String getImage() {
    return image;
  }

  public String getTitle() {
    return title;
  }

  public String getExplain() {
    return explain;
  }

  public int getPrice() {
    return price;
  }
}
