/*
 * A mutable holder with one setter per field. A field that is never set stays null, or 0.0 for
 * price.
 */
package com.caldatec.android.entity;

/**
 * What a pay SDK is started with, filled by the pay screens: the server's notify address, the price
 * in yuan, the order's name and description, and its serial number.
 */
public class PayInfo {
  private String notifyUrl;
  /**
   * If a reader turns yuan into fen, multiply by 100 and round: 0.29 * 100 is 28.999999999999996
   * as a double, so truncating gives 28.
   */
  private double price;
  private String name;
  private String desc;
  private String serial_number;

  public String getNotifyUrl() {
    return notifyUrl;
  }

  public void setNotifyUrl(String notifyUrl) {
    this.notifyUrl = notifyUrl;
  }

  public double getPrice() {
    return price;
  }

  public void setPrice(double price) {
    this.price = price;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDesc() {
    return desc;
  }

  public void setDesc(String desc) {
    this.desc = desc;
  }

  public String getSerial_number() {
    return serial_number;
  }

  public void setSerial_number(String serial_number) {
    this.serial_number = serial_number;
  }
}
