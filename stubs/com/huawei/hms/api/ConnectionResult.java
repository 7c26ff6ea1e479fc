// A small stand-in for Huawei Mobile Services' ConnectionResult, written for this project: the error
// code HuaweiApiClient reports when it can't connect (there is no HMS service here).
package com.huawei.hms.api;

public class ConnectionResult {
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
