/*
 * A read-only row. Nothing is parsed or formatted here, so created and pay reach the screen
 * exactly as received.
 */
package com.caldatec.android.entity;

/**
 * One bill in the bill list; pay is the amount paid, kept as the server's text.
 */
public class BillListSerializer {
  private int id;
  private ShopListSerializer shop;
  private String pay;
  private String created;

  public int getId() {
    return id;
  }

  public ShopListSerializer getShop() {
    return shop;
  }

  public String getPay() {
    return pay;
  }

  public String getCreated() {
    return created;
  }
}
