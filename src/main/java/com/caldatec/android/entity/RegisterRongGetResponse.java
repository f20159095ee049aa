package com.caldatec.android.entity;

/**
 * Answer of the chat token request: the token to connect the chat client with, valid
 * when status is "success".
 */
public class RegisterRongGetResponse {
  private String status;
  private String token;

  public String getStatus() {
    return status;
  }

  public String getToken() {
    return token;
  }
}
