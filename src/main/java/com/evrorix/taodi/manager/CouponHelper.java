package com.evrorix.taodi.manager;

import android.os.Handler;
import android.os.Looper;

import com.evrorix.taodi.common.api.ApiResult;
import com.evrorix.taodi.common.api.ResultCallback;
import com.evrorix.taodi.common.util.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks remove-ad codes: locally for their form, then with the server.
 */
public class CouponHelper {
    /**
     * A code is letters and digits only, so empty or spaced input fails.
     */
    public static boolean isCoupon(String code) {
        return code.matches("[A-Za-z0-9]+");
    }

    /**
     * Asks the server off the main thread; the answer reaches callback on the main thread, tagged
     * "verify_coupon".
     */
    public static void verifyCoupon(final String code, final ResultCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("code", code);
                final ApiResult result = ApiResult.get(UrlBuilder.encodeUrl("/api/coupon.php", params));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult("verify_coupon", result);
                    }
                });
            }
        }).start();
    }
}
