// A small stand-in for Huawei Mobile Services' ResultCallback, written for this project.
package com.huawei.hms.support.api.client;

public interface ResultCallback<R> {
    void onResult(R result);
}
