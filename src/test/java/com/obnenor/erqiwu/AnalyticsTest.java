/*
 * Checks the analytics paths of DeviceUtils, AFUtils and DLApplication by what they leave behind.
 * That is log lines captured by ShadowLog, calls on a FirebaseAnalytics mock handed out by a
 * static mock of getInstance, and whether the DUID preference has been written.
 */
package com.obnenor.erqiwu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.utils.AFUtils;
import com.utils.DLApplication;
import com.utils.DeviceUtils;

import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** Analytics: Adjust events, Firebase user id and events, and the JFB / AppsFlyer messages. */
public class AnalyticsTest extends AppTest {

    /**
     * Returns every message logged under tag during the test, oldest first.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void adjustEventsCarryTokenRevenueCurrencyAndOrderId() {
        DeviceUtils.adJustEvent("open");
        long before = System.currentTimeMillis();
        DeviceUtils.adPurchaseJustEvent("buy", "1.99", "USD");
        long after = System.currentTimeMillis();
        List<String> events = logs("Adjust");
        // An event with no purchase data logs revenue, currency and order id as null.
        assertEquals("trackEvent token=open revenue=null currency=null orderId=null", events.get(0));
        // The purchase order id is the token, an underscore and a millisecond time. The test
        // bounds that time by clock readings taken just before and just after the call.
        String prefix = "trackEvent token=buy revenue=1.99 currency=USD orderId=buy_";
        assertTrue(events.get(1), events.get(1).startsWith(prefix));
        long time = Long.parseLong(events.get(1).substring(prefix.length()));
        assertTrue(time >= before && time <= after);
    }

    @Test
    public void firebaseGetsUserIdAndTypedEventParameters() {
        FirebaseAnalytics analytics = mock(FirebaseAnalytics.class);
        try (MockedStatic<FirebaseAnalytics> firebase = mockStatic(FirebaseAnalytics.class)) {
            firebase.when(() -> FirebaseAnalytics.getInstance(any(Context.class))).thenReturn(analytics);
            DeviceUtils.logEventUserId("user7");
            verify(analytics).setUserId("user7");
            // Each JSON value keeps a matching Bundle type. 12345678901 is beyond int range and
            // stays a long, 7 stays an int and true a boolean. 1.5 arrives as the string "1.5" and
            // the nested object as its JSON text, so six keys in give six entries out.
            DeviceUtils.logEvent("deposit", "{\"l\":12345678901,\"i\":7,\"b\":true,\"d\":1.5,\"s\":\"x\",\"o\":{\"a\":1}}");
            ArgumentCaptor<Bundle> bundle = ArgumentCaptor.forClass(Bundle.class);
            verify(analytics).logEvent(eq("deposit"), bundle.capture());
            Bundle b = bundle.getValue();
            assertEquals(6, b.size());
            assertEquals(12345678901L, b.get("l"));
            assertEquals(7, b.get("i"));
            assertEquals(true, b.get("b"));
            assertEquals("1.5", b.get("d"));
            assertEquals("x", b.get("s"));
            assertEquals("{\"a\":1}", b.get("o"));
        }
    }

    @Test
    public void invalidEventJsonSendsNothing() {
        FirebaseAnalytics analytics = mock(FirebaseAnalytics.class);
        try (MockedStatic<FirebaseAnalytics> firebase = mockStatic(FirebaseAnalytics.class)) {
            firebase.when(() -> FirebaseAnalytics.getInstance(any(Context.class))).thenReturn(analytics);
            // Both truncated JSON and a top-level array are rejected before anything reaches
            // Firebase.
            DeviceUtils.logEvent("deposit", "{\"a\":");
            DeviceUtils.logEvent("deposit", "[1]");
            verify(analytics, never()).logEvent(anyString(), any());
        }
    }

    @Test
    public void messagesGoThroughJfbWithTheGaid() {
        // The gaid stored on the JFB handle is attached to each posted message as a gaid entry.
        DLApplication.getInstance().jfbSetGaid("gaid-1");
        AFUtils.postmessage("login", "u1");
        assertTrue(logs("JFBMain").contains("postMessage login u1 {gaid=gaid-1}"));
    }

    @Test
    public void messagesBeforeJfbInitAreDropped() {
        // With no handle, postmessage logs no line starting with postMessage.
        DLApplication.getInstance().jfbHandle = null;
        AFUtils.postmessage("login", "u1");
        assertFalse(logs("JFBMain").stream().anyMatch(m -> m.startsWith("postMessage")));
    }

    @Test
    public void appsFlyerEventsNeedAnAppsFlyerIdAndLoginIsLogged() {
        startApp();
        AFUtils.login("user9");
        assertTrue(logs("CatDogAFUtils").contains("user9"));
        DLApplication application = DLApplication.getInstance();
        // The "DUID" key in the "duid" preferences file is what DUID.getDUID writes on its first
        // call, so here it marks whether AFevent went through. With an empty AppsFlyer id the key
        // stays absent. After AppsFlyerInit, the same call writes it.
        application.AppsFlyerId = "";
        AFUtils.AFevent("register", "1", "sku", "USD");
        assertFalse(app.getSharedPreferences("duid", Context.MODE_PRIVATE).contains("DUID"));
        application.AppsFlyerInit();
        AFUtils.AFevent("register", "1", "sku", "USD");
        assertTrue(app.getSharedPreferences("duid", Context.MODE_PRIVATE).contains("DUID"));
    }
}
