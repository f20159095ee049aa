package com.caldatec.android.entity;

/**
 * One photo on a user's profile; the id names it for delete and set-as-avatar.
 */
public class UserGallerySerializer {
  private int id;
  private String image;

  public int getId() {
    return id;
  }

  public String getImage() {
    return image;
  }
}
