/*
 * One read-only text; the reader compares it with "fail".
 */
package com.caldatec.android.entity;

/**
 * Answer of the bill check after a payment: status "fail" while the server has not seen the
 * payment, anything else once it has.
 */
public class BillCheckResponse {
  private String status;

  public String getStatus() {
    return status;
  }
}
