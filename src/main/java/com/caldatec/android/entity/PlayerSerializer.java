/*
 * Read-only. Every field is filled from the answer and nothing is computed here, so readers derive
 * the share price and the free shares from target, total, current and occupy. The nested lists
 * start null, so readers check gallery and player before iterating.
 */
package com.caldatec.android.entity;

import java.util.List;

/**
 * One crowd: an organizer's bill at a shop that helpers buy shares of. status true means the
 * organizer is at the shop ("我在"), false that the organizer is going ("我要去"). distance is in
 * metres. One share costs target / 20. Of total shares, current are paid and occupy are held, so
 * total - current - occupy are still free. state is "crowding" or "finished". created and now are
 * "yyyy-MM-dd HH:mm:ss"; comment is the comment count as shown.
 */
public class PlayerSerializer {
  private int id;
  private UserSerializer organizer;
  private ShopSerializer shop;
  private List<GallerySerializer> gallery;
  private List<PlayerInfo> player;
  private LikeSerializer like;
  private String releated;
  /**
   * A boolean, so a missing value reads false, which means "我要去".
   */
  private boolean status;
  private double distance;
  /**
   * Worked example: a target of 200.0 gives a share of 200.0 / 20 = 10.0.
   */
  private double target;
  private int current;
  private int total;
  /**
   * With total 20, current 12 and occupy 3, 20 - 12 - 3 = 5 shares are still free.
   */
  private int occupy;
  private String share;
  private String comment;
  /**
   * Compared as text; any value other than the two listed reaches the reader unchanged.
   */
  private String state;
  private String created;
  private String now;

  public int getId() {
    return id;
  }

  public UserSerializer getOrganizer() {
    return organizer;
  }

  public ShopSerializer getShop() {
    return shop;
  }

  public List<GallerySerializer> getGallery() {
    return gallery;
  }

  public List<PlayerInfo> getPlayer() {
    return player;
  }

  public LikeSerializer getLike() {
    return like;
  }

  public String getReleated() {
    return releated;
  }

  public boolean isStatus() {
    return status;
  }

  public double getDistance() {
    return distance;
  }

  public double getTarget() {
    return target;
  }

  public int getCurrent() {
    return current;
  }

  public int getTotal() {
    return total;
  }

  public int getOccupy() {
    return occupy;
  }

  public String getShare() {
    return share;
  }

  public String getComment() {
    return comment;
  }

  public String getState() {
    return state;
  }

  public String getCreated() {
    return created;
  }

  public String getNow() {
    return now;
  }
}
