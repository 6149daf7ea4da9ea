/*
 * Stand-in for Getui's one-click login SDK: a pre-login's operator (CM, CU, CT, or null when
 * unknown) and that operator's agreement.
 */
package com.g.gysdk;

public final class GyPreloginResult {
    private final String operator;
    private final String privacyName;
    private final String privacyUrl;

    public GyPreloginResult(String operator, String privacyName, String privacyUrl) {
        this.operator = operator;
        this.privacyName = privacyName;
        this.privacyUrl = privacyUrl;
    }

    public String getOperator() {
        return operator;
    }

    public String getPrivacyName() {
        return privacyName;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }
}
