/*
 * Read-only. Fields the answer leaves out keep null, or 0.0 for pay, so the pay fields matter only
 * on "success".
 */
package com.caldatec.android.entity;

/**
 * Answer of a help-pay order: on "success" what the pay SDK needs, with pay
 * the amount to charge; otherwise detail says why.
 */
public class PlayerPayCreateResponseSerializer {
  private String status;
  private String detail;
  private String serial_number;
  private String body;
  private String title;
  private String notify_url;
  /**
   * A double, unlike the text amounts of bills, so moving it into PayInfo's price needs no
   * parsing.
   */
  private double pay;

  public String getStatus() {
    return status;
  }

  public String getDetail() {
    return detail;
  }

  public String getSerial_number() {
    return serial_number;
  }

  public String getBody() {
    return body;
  }

  public String getTitle() {
    return title;
  }

  public String getNotify_url() {
    return notify_url;
  }

  public double getPay() {
    return pay;
  }
}
