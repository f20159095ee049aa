/*
 * One read-only text; the reader compares it with "success".
 */
package com.caldatec.android.entity;

/**
 * Answer of a comment delete; status "success" when the comment is gone.
 */
public class CommentRemoveResponse {
  private String status;

  public String getStatus() {
    return status;
  }
}
