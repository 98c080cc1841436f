package com.selranix.hlcc;

/**
 * 支付宝同步返回结果：resultStatus={...};memo={...};result={...}
 */
public class PayResult {
    private String resultStatus;
    private String memo;
    private String result;

    public PayResult(String rawResult) {
        for (String part : rawResult.split(";")) {
            String value = part.substring(part.indexOf("={") + 2, part.lastIndexOf("}"));
            if (part.startsWith("resultStatus")) {
                resultStatus = value;
            } else if (part.startsWith("memo")) {
                memo = value;
            } else if (part.startsWith("result")) {
                result = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
