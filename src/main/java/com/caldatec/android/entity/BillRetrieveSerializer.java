/*
 * Read-only. The four amounts are strings, so any sum or comparison needs parsing first, and
 * parsing throws NumberFormatException on text that is not a number.
 */
package com.caldatec.android.entity;

/**
 * A bill's detail. The amounts are kept as the server's text and shown as they come.
 */
public class BillRetrieveSerializer {
  private String serial_number;
  private String total;
  private String coupon_money;
  private String hongbao_money;
  private String pay;
  /**
   * The shop, held in its list form.
   */
  private ShopListSerializer shop;

  public String getSerial_number() {
    return serial_number;
  }

  public String getTotal() {
    return total;
  }

  public String getCoupon_money() {
    return coupon_money;
  }

  public String getHongbao_money() {
    return hongbao_money;
  }

  public String getPay() {
    return pay;
  }

  public ShopListSerializer getShop() {
    return shop;
  }
}
