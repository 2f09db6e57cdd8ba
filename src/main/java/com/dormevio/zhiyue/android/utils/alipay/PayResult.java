/*
 * Parses Alipay's raw answer into resultStatus and result. The constructor scans each key={value}
 * part with one regex and keeps only those two keys, skipping others such as memo. A key that is
 * absent leaves its getter null, and a repeated key keeps its last value.
 */
package com.dormevio.zhiyue.android.utils.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Alipay's answer, {@code resultStatus={9000};memo={...};result={...}}, split into its parts.
 */
public class PayResult {

    /**
     * A value ends only at a "}" followed by ";key={" or the end of the text. For example,
     * "resultStatus={9000};memo={};result={a}" gives 9000 and a.
     */
    private static final Pattern PART = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        Matcher matcher = PART.matcher(rawResult);
        while (matcher.find()) {
            String key = matcher.group(1);
            if ("resultStatus".equals(key)) {
                resultStatus = matcher.group(2);
            } else if ("result".equals(key)) {
                result = matcher.group(2);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
