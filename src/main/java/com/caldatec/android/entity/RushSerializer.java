package com.caldatec.android.entity;

import java.util.List;

/**
 * The hongbao activity featured on the home page.
 */
public class RushSerializer {
  private int id;
  private List<GallerySerializer> gallery;

  public int getId() {
    return id;
  }

  public List<GallerySerializer> getGallery() {
    return gallery;
  }
}
