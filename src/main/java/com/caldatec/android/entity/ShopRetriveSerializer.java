package com.caldatec.android.entity;

import java.util.List;

/**
 * A shop's detail page. crowd_num is how many crowds were paid at the shop;
 * cellnumber and phonenumber are the mobile and the fixed line.
 */
public class ShopRetriveSerializer {
  private String name;
  private String brand;
  private String address;
  private String cellnumber;
  private String phonenumber;
  private int crowd_num;
  private List<ShopImageSerializer> gallery;
  private List<ShopRecommendSerializer> recommends;

  public String getName() {
    return name;
  }

  public String getBrand() {
    return brand;
  }

  public String getAddress() {
    return address;
  }

  public String getCellnumber() {
    return cellnumber;
  }

  public String getPhonenumber() {
    return phonenumber;
  }

  public int getCrowd_num() {
    return crowd_num;
  }

  public List<ShopImageSerializer> getGallery() {
    return gallery;
  }

  public List<ShopRecommendSerializer> getRecommends() {
    return recommends;
  }
}
