package com.caldatec.android.entity;

/**
 * One picture of a shop's detail page.
 */
public class ShopImageSerializer {
  private String image;

  public String getImage() {
    return image;
  }
}
