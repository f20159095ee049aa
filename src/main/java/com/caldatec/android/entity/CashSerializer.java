/*
 * Carries no fields; its fixed serialVersionUID keeps serialized lists of it readable.
 */
package com.caldatec.android.entity;

import java.io.Serializable;

/**
 * One cash voucher of a bill menu. The pay screen reads nothing from it; it only fills
 * BillMenuSerializer's cash list.
 */
public class CashSerializer implements Serializable {
  private static final long serialVersionUID = 1L;

}
