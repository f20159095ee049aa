package com.caldatec.android.entity;

/**
 * Answer of a merchant application. Callers read nothing from it; any answer means it was
 * received.
 */
public class ShopJoinResponse {

}
