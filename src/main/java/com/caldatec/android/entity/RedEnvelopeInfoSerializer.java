package com.caldatec.android.entity;

import java.util.List;

/**
 * A hongbao activity in a list. start_time, end_time and now are
 * "yyyy-MM-dd HH:mm:ss"; distance is in metres to the shop.
 */
public class RedEnvelopeInfoSerializer {
  private int id;
  private String title;
  private String start_time;
  private String end_time;
  private String now;
  private double distance;
  private List<GallerySerializer> gallery;
  private ShopListSerializer shop;

  public int getId() {
    return id;
  }

  public String getTitle() {
    return title;
  }

  public String getStart_time() {
    return start_time;
  }

  public String getEnd_time() {
    return end_time;
  }

  public String getNow() {
    return now;
  }

  public double getDistance() {
    return distance;
  }

  public List<GallerySerializer> getGallery() {
    return gallery;
  }

  public ShopListSerializer getShop() {
    return shop;
  }
}
