package com.caldatec.android.pay.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Alipay 支付结果：读取原始结果串 resultStatus={9000};result={...};memo={...} 的三个部分。
 * resultStatus 9000 为支付成功，8000 为结果确认中，其他为失败。
 */
public class PayResult {

    private static final Pattern PART = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        Matcher m = PART.matcher(rawResult.trim());
        while (m.find()) {
            if (m.group(1).equals("resultStatus")) {
                resultStatus = m.group(2);
            } else if (m.group(1).equals("result")) {
                result = m.group(2);
            } else if (m.group(1).equals("memo")) {
                memo = m.group(2);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
