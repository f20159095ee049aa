/*
 * All fields are read-only texts. Fields the answer leaves out keep Java's default, null, so on
 * "fail" or "finish" the pay fields should not be relied on.
 */
package com.caldatec.android.entity;

/**
 * Answer of creating a bill. On "success" it carries what the pay SDK needs (serial
 * number, notify address, title and body); "finish" means the bill was already paid; on "fail" detail says why.
 */
public class BillCreateResponse {
  private String status;
  private String detail;
  /**
   * The bill's own id, kept as text.
   */
  private String id;
  private String serial_number;
  private String notify_url;
  private String title;
  private String body;

  public String getStatus() {
    return status;
  }

  public String getDetail() {
    return detail;
  }

  public String getId() {
    return id;
  }

  public String getSerial_number() {
    return serial_number;
  }

  public String getNotify_url() {
    return notify_url;
  }

  public String getTitle() {
    return title;
  }

  public String getBody() {
    return body;
  }
}
