/*
 * Read-only. width and height read 0 until filled, so a ratio such as height / width needs a guard
 * against dividing by zero.
 */
package com.caldatec.android.entity;

/**
 * One picture of a crowd or hongbao activity; width and height are in pixels.
 */
public class GallerySerializer {
  private String image;
  private int width;
  private int height;

  public String getImage() {
    return image;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }
}
