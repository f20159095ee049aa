/*
 * A mutable pair that is edited in place on a tap. Change both fields together: like false with
 * count 3 becomes like true with count 4, and the reverse on a second tap.
 */
package com.caldatec.android.entity;

/**
 * The like state of a crowd for the current user. The screens change it locally when the
 * user taps like, before the server answers.
 */
public class LikeSerializer {
  private int count;
  private boolean like;

  public int getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public boolean isLike() {
    return like;
  }

  public void setLike(boolean like) {
    this.like = like;
  }
}
