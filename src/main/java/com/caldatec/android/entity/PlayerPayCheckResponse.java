/*
 * One read-only text; the "fail" check is made by the reader.
 */
package com.caldatec.android.entity;

/**
 * Answer of the help-pay check after a payment: status "fail" while the server has not seen
 * the payment.
 */
public class PlayerPayCheckResponse {
  private String status;

  public String getStatus() {
    return status;
  }
}
