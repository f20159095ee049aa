package com.caldatec.android.entity;

/**
 * Answer of the unpaged hongbao activity list request; callers read nothing from it.
 */
public class RedEnvelopSerializer {

}
