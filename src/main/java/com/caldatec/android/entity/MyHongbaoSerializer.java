/*
 * Serializable record for one hongbao held by the user, with its identity, display text, amounts,
 * scope, withdrawal and expiry flags and state. It only stores values through getters and setters
 * and derives nothing. Field names keep their underscores and the accessors follow them, as in
 * isUse_has_scope and getHongbao_type.
 */
package com.caldatec.android.entity;

import java.io.Serializable;
import java.util.List;

public class MyHongbaoSerializer implements Serializable {
  private int id;
  /**
   * Flag beside use_scopes; nothing here ties the two together, so the list may be null or empty
   * whatever the flag says.
   */
  private boolean use_has_scope;
  private List<ShopLimitSerializer> use_scopes;
  private String title;
  private String text;
  /**
   * Both amounts are doubles, so sums of them carry binary rounding error; for example, 0.1 + 0.2
   * gives 0.30000000000000004.
   */
  private double money;
  private double balance;
  private boolean can_withdraw;
  private String hongbao_type;
  /**
   * Dates stay as strings and are never parsed here, and has_expired is stored on its own rather
   * than computed from expired.
   */
  private String created;
  private boolean has_expired;
  private String expired;
  private String state;
  /**
   * A second int beside id; the two are separate fields with their own accessors.
   */
  private int hongbao;

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public boolean isUse_has_scope() {
    return use_has_scope;
  }

  public void setUse_has_scope(boolean use_has_scope) {
    this.use_has_scope = use_has_scope;
  }

  public List<ShopLimitSerializer> getUse_scopes() {
    return use_scopes;
  }

  public void setUse_scopes(List<ShopLimitSerializer> use_scopes) {
    this.use_scopes = use_scopes;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public double getMoney() {
    return money;
  }

  public void setMoney(double money) {
    this.money = money;
  }

  public double getBalance() {
    return balance;
  }

  public void setBalance(double balance) {
    this.balance = balance;
  }

  public boolean isCan_withdraw() {
    return can_withdraw;
  }

  public void setCan_withdraw(boolean can_withdraw) {
    this.can_withdraw = can_withdraw;
  }

  public String getHongbao_type() {
    return hongbao_type;
  }

  public void setHongbao_type(String hongbao_type) {
    this.hongbao_type = hongbao_type;
  }

  public String getCreated() {
    return created;
  }

  public void setCreated(String created) {
    this.created = created;
  }

  public boolean isHas_expired() {
    return has_expired;
  }

  public void setHas_expired(boolean has_expired) {
    this.has_expired = has_expired;
  }

  public String getExpired() {
    return expired;
  }

  public void setExpired(String expired) {
    this.expired = expired;
  }

  public String getState() {
    return state;
  }

  public void setState(String state) {
    this.state = state;
  }

  public int getHongbao() {
    return hongbao;
  }

  public void setHongbao(int hongbao) {
    this.hongbao = hongbao;
  }
}
