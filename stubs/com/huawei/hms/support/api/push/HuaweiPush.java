// A small stand-in for Huawei Mobile Services' HuaweiPush, written for this project (no HMS here).
// getToken answers through a PendingResult; a token, if any, would come through PushReceiver.onToken.
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

public class HuaweiPush {
    public static final Api PUSH_API = new Api();

    public static class HuaweiPushApi {
        public static PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            // The client is ignored; HMS uses it.
            return new PendingResult<>(new TokenResult());
        }
    }
}
