/*
 * Serializable holder of five string fields describing a shop's contact and location details, set
 * and read through plain accessors with no validation, so each field stays null until its setter
 * runs.
 */
package com.caldatec.android.entity;

import java.io.Serializable;

public class BusinessJoinInfoSerializer implements Serializable {
  private String shopContacts;
  /**
   * Kept as free text; nothing here checks its format.
   */
  private String shopPhone;
  private String shopStudio;
  private String shopRange;
  private String shopAddress;

  public String getShopContacts() {
    return shopContacts;
  }

  public void setShopContacts(String shopContacts) {
    this.shopContacts = shopContacts;
  }

  public String getShopPhone() {
    return shopPhone;
  }

  public void setShopPhone(String shopPhone) {
    this.shopPhone = shopPhone;
  }

  public String getShopStudio() {
    return shopStudio;
  }

  public void setShopStudio(String shopStudio) {
    this.shopStudio = shopStudio;
  }

  public String getShopRange() {
    return shopRange;
  }

  public void setShopRange(String shopRange) {
    this.shopRange = shopRange;
  }

  public String getShopAddress() {
    return shopAddress;
  }

  public void setShopAddress(String shopAddress) {
    this.shopAddress = shopAddress;
  }
}
