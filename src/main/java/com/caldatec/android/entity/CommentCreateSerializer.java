/*
 * One read-only text; the blank check is made by the reader.
 */
package com.caldatec.android.entity;

/**
 * Answer of a new comment. A non-blank created time means the comment was stored.
 */
public class CommentCreateSerializer {
  private String created;

  public String getCreated() {
    return created;
  }
}
