// A small stand-in for Huawei Mobile Services' TokenResult, written for this project. As with HMS, the
// token itself arrives through PushReceiver.onToken, not in this result; the caller reads nothing here.
package com.huawei.hms.support.api.push;

public class TokenResult {
}
