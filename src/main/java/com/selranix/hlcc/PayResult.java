/*
 * Keeps the text between the first ={ and the last } of the resultStatus part:
 * resultStatus={42};memo={} gives 42. Without such a part the status stays null.
 */
package com.selranix.hlcc;

/**
 * 支付宝同步返回结果：resultStatus={...};memo={...};result={...}
 */
public class PayResult {
    private String resultStatus;

    public PayResult(String rawResult) {
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus")) {
                resultStatus = part.substring(part.indexOf("={") + 2, part.lastIndexOf("}"));
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
