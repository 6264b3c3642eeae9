/*
 * Checks, through the Analytics API under Robolectric, the behaviour the service's code gives. The
 * singleton is made once with the first call's identity, events take default parameters and a
 * rolling session id, and user properties can be filtered, removed and capped. The screen class
 * falls back to the activity, and a new session begins after the timeout. The @Before method
 * clears the static instance, so every test starts from a new service.
 */
package com.callevex.services.base.analytics.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.callevex.services.base.measurement.internal.AnalyticsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() {
        // Without this reset, the first test to run would fix the app id, origin and stored events
        // for all the others.
        AnalyticsService.instance = null;
    }

    private static Bundle bundle(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    @Test
    public void identityIsMadeOnTheFirstCall() {
        // The first call fixes app id app-1 and origin web, and seeds the web properties with
        // plan=pro.
        Analytics analytics = Analytics.of(context, "app-1", "key", "web", bundle("plan", "pro"));
        assertSame(analytics, Analytics.of(context));
        assertEquals("app-1", analytics.getAppId());
        assertEquals("web", analytics.getOrigin());
        // The empty filter matches every name, because every string starts with the empty string.
        assertEquals(Map.of("plan", "pro"), analytics.getUserProperties("web", "", false));
        assertNotNull(analytics.getAppInstanceId());

        AnalyticsService.instance = null;
        // After a reset, the one-argument call makes a new service whose app id is the package
        // name and whose random instance id differs.
        Analytics fresh = Analytics.of(context);
        assertEquals(context.getPackageName(), fresh.getAppId());
        assertNotEquals(analytics.getAppInstanceId(), fresh.getAppInstanceId());
    }

    @Test
    public void eventsTakeTheDefaultParametersAndCanBeFetched() {
        Analytics analytics = Analytics.of(context);
        Bundle defaults = bundle("lang", "fr");
        defaults.putString("screen", "home");
        analytics.setDefaultEventParameters(defaults);

        Bundle info = bundle(AnalyticsService.NAME, "open");
        info.putBundle(AnalyticsService.PARAMS, bundle("lang", "en"));
        // info has no ORIGIN, so the event takes the service origin, expected to be app. Its
        // lang=en replaces the default fr, while screen=home comes from the defaults.
        Bundle event = analytics.fetchEvent(info);
        assertEquals("open", event.getString(AnalyticsService.NAME));
        assertEquals("app", event.getString(AnalyticsService.ORIGIN));
        assertEquals("en", event.getBundle(AnalyticsService.PARAMS).getString("lang"));
        assertEquals("home", event.getBundle(AnalyticsService.PARAMS).getString("screen"));
        assertEquals(analytics.getSessionId(), event.getLong(AnalyticsService.SESSION_ID));

        analytics.logEvent(info);
        analytics.logEvent("app", "tap", null);
        analytics.logEventInternal("internal", "sync", bundle("screen", "list"));
        List<Bundle> events = analytics.delegate.events;
        // Four events: the fetched one, info logged again, tap and sync, in that order, so tap
        // sits at index 2.
        assertEquals(4, events.size());
        assertEquals("tap", events.get(2).getString(AnalyticsService.NAME));
        assertEquals("internal", events.get(3).getString(AnalyticsService.ORIGIN));
        // The sync event's own screen=list overrides the default screen=home.
        assertEquals("list", events.get(3).getBundle(AnalyticsService.PARAMS).getString("screen"));
    }

    @Test
    public void userPropertiesAreFilteredRemovedAndLimited() {
        Analytics analytics = Analytics.of(context);
        analytics.setUserId("user-7");
        assertEquals("user-7", analytics.delegate.userId);

        analytics.setUserProperty("app", "plan", "pro");
        analytics.setUserProperty("app", "plan_age", 3L);
        analytics.setUserProperty("app", "city", "Lyon");
        // The prefix plan matches plan and plan_age but not city, in the order they were set.
        List<Bundle> plans = analytics.getUserProperties("app", "plan");
        assertEquals(2, plans.size());
        assertEquals("plan", plans.get(0).getString(AnalyticsService.NAME));
        assertEquals(Map.of("plan", "pro", "plan_age", 3L), analytics.getUserProperties("app", "plan", false));
        Bundle city = (Bundle) analytics.getUserProperties("app", "city", true).get("city");
        assertEquals("Lyon", city.getString(AnalyticsService.VALUE));
        // A null filter returns all three properties.
        assertEquals(3, analytics.getUserProperties("app", null).size());

        analytics.setUserProperty("app", "plan", null);
        assertEquals(List.of("plan_age"), List.copyOf(analytics.getUserProperties("app", "plan", false).keySet()));

        int max = analytics.getMaxUserProperties("crm");
        // The loop makes max + 1 new names, p0 to p25 with the cap of 25; the last one finds the
        // map full and is dropped.
        for (int i = 0; i <= max; i++) {
            analytics.setUserProperty("crm", "p" + i, i);
        }
        assertEquals(max, analytics.getUserProperties("crm", "").size());
        assertNull(analytics.getUserProperties("crm", "", false).get("p" + max));
    }

    @Test
    public void currentScreenFallsBackToTheActivityClass() {
        Analytics analytics = Analytics.of(context);
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        analytics.setCurrentScreen(activity, "Home", null);
        assertEquals("Home", analytics.getCurrentScreenName());
        // With a null class, the stored class is the activity's own class name.
        assertEquals(Activity.class.getName(), analytics.getCurrentScreenClass());
        analytics.setCurrentScreen(activity, "List", "ListScreen");
        assertEquals("ListScreen", analytics.getCurrentScreenClass());
    }

    @Test
    public void newSessionBeginsAfterTheTimeout() throws InterruptedException {
        Analytics analytics = Analytics.of(context);
        long first = analytics.getSessionId();
        analytics.setSessionTimeout("60000");
        Thread.sleep(20);
        analytics.logEvent("app", "tap", null);
        // 20 ms is far below the 60,000 ms timeout, so the event keeps the first session id.
        assertEquals(first, analytics.getSessionId());

        analytics.setSessionTimeout("10");
        Thread.sleep(20);
        analytics.logEvent("app", "tap", null);
        // first is the creation time and two 20 ms sleeps followed, so the second tap's gap of at
        // least 20 ms exceeds 10 ms. The new session id, that tap's time, is at least first + 40.
        assertTrue(analytics.getSessionId() >= first + 40);
    }
}
