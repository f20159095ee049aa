/*
 * count is read as sent. results starts as an empty ArrayList and stays non-null unless null is
 * assigned to it.
 */
package com.caldatec.android.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of comments on a crowd.
 */
public class CommentSerializer {
  private int count;
  private List<CommentListSerializer> results = new ArrayList<>();

  public int getCount() {
    return count;
  }

  public List<CommentListSerializer> getResults() {
    return results;
  }
}
