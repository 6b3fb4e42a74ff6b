package com.estimote.coresdk.common.config;

import android.content.Context;

/**
 * Stand-in for the beacon SDK's setup entry point: not the real SDK. There is no cloud account
 * here, so both calls only accept their arguments.
 */
public class EstimoteSDK {

    public static void initialize(Context context, String appId, String appToken) {
    }

    public static void enableDebugLogging(boolean enable) {
    }
}
