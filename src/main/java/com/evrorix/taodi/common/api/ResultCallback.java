package com.evrorix.taodi.common.api;

/**
 * Receives a server answer; tag names the request, e.g. "verify_coupon".
 */
public interface ResultCallback {
    void onResult(String tag, ApiResult result);
}
