/*
 * Serializable holder of two int counts, a share string and a double target, set and read through
 * plain accessors with no derived values; the numbers are 0 until set.
 */
package com.caldatec.android.entity;

import java.io.Serializable;

public class Serializer implements Serializable {
  private int crowd;
  private int total;
  private String share;
  private double target;

  public int getCrowd() {
    return crowd;
  }

  public void setCrowd(int crowd) {
    this.crowd = crowd;
  }

  public int getTotal() {
    return total;
  }

  public void setTotal(int total) {
    this.total = total;
  }

  public String getShare() {
    return share;
  }

  public void setShare(String share) {
    this.share = share;
  }

  public double getTarget() {
    return target;
  }

  public void setTarget(double target) {
    this.target = target;
  }
}
