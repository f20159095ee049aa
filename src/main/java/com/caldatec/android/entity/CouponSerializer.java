/*
 * Read-only and Serializable, so a whole coupon, with its shop and rule, can go into an Intent or
 * Bundle. This works only if ShopListSerializer is Serializable too, because Java serializes
 * nested objects.
 */
package com.caldatec.android.entity;

import java.io.Serializable;

/**
 * A coupon of the current user. The id is text because the pay screen passes it on as a string;
 * money and ratio are numbers sent as text (ratio is the discount rate, 0.1 for 10%); created and expired are
 * "yyyy-MM-dd HH:mm:ss". rule may be null.
 */
public class CouponSerializer implements Serializable {
  private static final long serialVersionUID = 1L;

  private String id;
  private String money;
  private String ratio;
  private String created;
  private String expired;
  private ShopListSerializer shop;
  /**
   * Because rule can be null, read getRule() into a variable and check it before calling
   * getBrief().
   */
  private Rule rule;

  public String getId() {
    return id;
  }

  public String getMoney() {
    return money;
  }

  public String getRatio() {
    return ratio;
  }

  public String getCreated() {
    return created;
  }

  public String getExpired() {
    return expired;
  }

  public ShopListSerializer getShop() {
    return shop;
  }

  public Rule getRule() {
    return rule;
  }

  /**
   * The terms of a coupon; brief is their text.
   */
  public static class Rule implements Serializable {
    /**
     * Fixed like the outer class's, so the nested form stays stable too.
     */
    private static final long serialVersionUID = 1L;

    private String brief;

    public String getBrief() {
      return brief;
    }
  }
}
