// A small stand-in for Huawei Mobile Services' Api, written for this project (no HMS here): only the
// type of HuaweiPush.PUSH_API, which HuaweiApiClient.Builder.addApi takes.
package com.huawei.hms.api;

public class Api {
}
