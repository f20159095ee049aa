package com.caldatec.android.entity;

/**
 * Answer of an image upload (profile photo or crowd picture): the id the server gave the image,
 * which later requests send back to refer to it.
 */
public class UploadSerializer {
  private int id;

  public int getId() {
    return id;
  }
}
