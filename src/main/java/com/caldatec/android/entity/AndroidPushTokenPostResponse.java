/*
 * One text field, read-only; nothing here checks its value.
 */
package com.caldatec.android.entity;

/**
 * Answer of the push client id upload; only its status is logged.
 */
public class AndroidPushTokenPostResponse {
  private String status;

  public String getStatus() {
    return status;
  }
}
