/*
 * A read-only row. The two flags read false until filled, which is Java's default for boolean, and
 * money needs parsing before any arithmetic.
 */
package com.caldatec.android.entity;

/**
 * One comment on a crowd. is_played tells whether the writer's help succeeded and
 * is_payed whether the writer paid; money is the amount, kept as the server's text.
 */
public class CommentListSerializer {
  private int id;
  /**
   * The writer's details, or null if the answer has none.
   */
  private UserSerializer user;
  private String comment;
  private String money;
  private boolean is_played;
  private boolean is_payed;
  private String created;

  public int getId() {
    return id;
  }

  public UserSerializer getUser() {
    return user;
  }

  public String getComment() {
    return comment;
  }

  public String getMoney() {
    return money;
  }

  public boolean isIs_played() {
    return is_played;
  }

  public boolean isIs_payed() {
    return is_payed;
  }

  public String getCreated() {
    return created;
  }
}
