/*
 * Read-only and Serializable as a whole, because its one nested type, FriendInfoSerializer, is
 * Serializable too. Nothing here checks verb against the listed values, so unknown text passes
 * through and the reader decides what to do with it.
 */
package com.caldatec.android.entity;

import java.io.Serializable;

/**
 * One unread notification. verb tells what happened (start, refer_in_crowd,
 * refer_in_comment, help, comment, like, get_coupon, get_hongbao); object is the id of the crowd it is about;
 * actor is the user who did it; time is "yyyy-MM-dd HH:mm:ss". Serializable because lists of it travel in a
 * Bundle.
 */
public class ListFeedlyGetResponse implements Serializable {
  private static final long serialVersionUID = 1L;

  private String id;
  private String verb;
  /**
   * An int, so a missing crowd id reads as 0.
   */
  private int object;
  private FriendInfoSerializer actor;
  private String text;
  private String image;
  private String time;

  public String getId() {
    return id;
  }

  public String getVerb() {
    return verb;
  }

  public int getObject() {
    return object;
  }

  public FriendInfoSerializer getActor() {
    return actor;
  }

  public String getText() {
    return text;
  }

  public String getImage() {
    return image;
  }

  public String getTime() {
    return time;
  }
}
