/*
 * Read-only. gallery has no initial list, so it is null when the answer lacks it, and readers
 * check it before iterating.
 */
package com.caldatec.android.entity;

import java.util.List;

/**
 * Answer of creating a crowd from a paid bill: the crowd's id and its default pictures.
 */
public class CreateCrowdSerializer {
  private int id;
  private List<GallerySerializer> gallery;

  public int getId() {
    return id;
  }

  public List<GallerySerializer> getGallery() {
    return gallery;
  }
}
