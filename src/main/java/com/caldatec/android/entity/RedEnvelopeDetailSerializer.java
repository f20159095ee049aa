package com.caldatec.android.entity;

import java.util.List;

/**
 * A hongbao activity's detail. balance is the money left, kept as the server's text
 * (with a decimal point); visitor is how many people took part; has_rush tells whether the user may still
 * grab one. The second gallery picture is the big one.
 */
public class RedEnvelopeDetailSerializer {
  private int id;
  private String state;
  private String balance;
  private int visitor;
  private String now;
  private String start_time;
  private String end_time;
  private boolean has_rush;
  private List<GallerySerializer> gallery;

  public int getId() {
    return id;
  }

  public String getState() {
    return state;
  }

  public String getBalance() {
    return balance;
  }

  public int getVisitor() {
    return visitor;
  }

  public String getNow() {
    return now;
  }

  public String getStart_time() {
    return start_time;
  }

  public String getEnd_time() {
    return end_time;
  }

  public boolean isHas_rush() {
    return has_rush;
  }

  public List<GallerySerializer> getGallery() {
    return gallery;
  }
}
