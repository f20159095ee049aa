/*
 * Serializable holder for a bill menu: a ratio kept as a string plus cash, coupon and hongbao
 * lists, read and replaced only through plain getters and setters with no checks.
 */
package com.caldatec.android.entity;

import java.io.Serializable;
import java.util.List;

public class BillMenuSerializer implements Serializable {
  private String ratio;
  /**
   * The lists are stored and returned as the same references, so changes made through a returned
   * list show in this object.
   */
  private List<CashSerializer> cash;
  private List<CouponSerializer> coupon;
  private List<HongbaoSerializer> hongbao;

  public String getRatio() {
    return ratio;
  }

  public void setRatio(String ratio) {
    this.ratio = ratio;
  }

  public List<CashSerializer> getCash() {
    return cash;
  }

  public void setCash(List<CashSerializer> cash) {
    this.cash = cash;
  }

  public List<CouponSerializer> getCoupon() {
    return coupon;
  }

  public void setCoupon(List<CouponSerializer> coupon) {
    this.coupon = coupon;
  }

  public List<HongbaoSerializer> getHongbao() {
    return hongbao;
  }

  public void setHongbao(List<HongbaoSerializer> hongbao) {
    this.hongbao = hongbao;
  }
}
