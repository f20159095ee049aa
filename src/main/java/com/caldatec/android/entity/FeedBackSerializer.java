/*
 * One read-only int id; 0 means it was never filled.
 */
package com.caldatec.android.entity;

/**
 * Answer of a feedback post: the id of the stored feedback.
 */
public class FeedBackSerializer {
  private int id;

  public int getId() {
    return id;
  }
}
