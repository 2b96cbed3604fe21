/*
 * Static helpers that log analytics-style calls and forward messages to the jfb handle held by the
 * DLApplication singleton.
 */
package com.utils;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AFUtils {
    protected static String TAG = "CatDogAFUtils";


    public static void login(String userId) {
        PLog.e(TAG, userId);
    }

    public static void postmessage(String messageid, String info) {
        PLog.i(TAG, "messageId=" + messageid + "  info=" + info);
        // Forwards only when both the application singleton and its jfbHandle exist. jfbHandle is
        // assigned in DLApplication.jfbInit, so earlier calls only log an error.
        if (null != DLApplication.getInstance() && DLApplication.getInstance().jfbHandle != null) {
            DLApplication.getInstance().jfbHandle.postMessage(messageid, info);
        } else {
            PLog.e(TAG, "jfbHandle==null");
        }
    }

    public static void AFevent(String messageid, String ITEM_PRICE, String ITEM_SKU, String CURRENCY) {
        PLog.i(TAG, "messageId=" + messageid + " ITEM_PRICE" + ITEM_PRICE + "ITEM_SKU" + ITEM_SKU + "CURRENCY" + CURRENCY);

        // AppsFlyerId is read from manifest meta-data by DLApplication.AppsFlyerInit. While it is
        // empty, the call ends here after logging.
        if (DLApplication.getInstance() != null && DLApplication.getInstance().AppsFlyerId.isEmpty()) {
            PLog.i("not open appsFlyerId ");
            return;
        }

        // Branches select by exact message id. The register branch looks up the device id through
        // DUID using the Cocos2dx context.
        if (messageid.equals("login")) {

        } else if (messageid.equals("register")) {
            Map<String, Object> eventValue = new HashMap();
            eventValue.put("deviceId", DUID.getDUID(Cocos2dxActivity.getContext()));
        } else if (messageid.equals("1stdeposit")) {

        } else if (messageid.equals("purchase")) {

        }

    }
}
