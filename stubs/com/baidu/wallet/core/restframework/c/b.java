package com.baidu.wallet.core.restframework.c;

/**
 * Stand-in for the Baidu wallet SDK's HTTP output message; nothing here writes one.
 */
public interface b {
}
