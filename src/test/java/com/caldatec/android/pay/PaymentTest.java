/*
 * Feeds PayResult raw result strings made of key={value} parts joined by semicolons, and reads the
 * parsed fields back.
 */
package com.caldatec.android.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.caldatec.android.pay.alipay.PayResult;

import org.junit.Test;

public class PaymentTest {

    @Test
    public void payResultReadsRawAlipayResult() {
        // Braces are stripped while inner quotes and ampersands are kept; empty braces give an
        // empty string, and the parts may come in any order.
        PayResult ok = new PayResult("resultStatus={9000};memo={};result={out_trade_no=\"SN1\"&success=\"true\"}");
        assertEquals("9000", ok.getResultStatus());
        assertEquals("out_trade_no=\"SN1\"&success=\"true\"", ok.getResult());
        assertEquals("", ok.getMemo());
        PayResult pending = new PayResult("resultStatus={8000};result={};memo={正在处理中}");
        assertEquals("8000", pending.getResultStatus());
        assertEquals("正在处理中", pending.getMemo());
        PayResult failed = new PayResult("resultStatus={6001};memo={操作已经取消。};result={}");
        assertEquals("6001", failed.getResultStatus());
        assertEquals("操作已经取消。", failed.getMemo());
        // A string with no resultStatus part gives null rather than an empty string.
        assertNull(new PayResult("").getResultStatus());
    }
}
