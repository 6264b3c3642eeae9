/*
 * A public facade over AnalyticsService: each instance method forwards its arguments unchanged to
 * the delegate and returns whatever the delegate returns. Instances come from the static of
 * methods, which ask AnalyticsService.getInstance for a service and take its Analytics. Whether
 * repeated calls share one instance therefore depends on that service. The only choice made here
 * is the flag passed to the shared logEvent(Bundle, boolean) call.
 */
package com.callevex.services.base.analytics.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.callevex.services.base.measurement.internal.AnalyticsService;

import java.util.List;
import java.util.Map;

public class Analytics {

    /** The internal service that implements Analytics. */
    public final AnalyticsService delegate;

    /**
     * The delegate is stored without a null check, and every method dereferences it when called.
     */
    public Analytics(AnalyticsService delegate) {
        this.delegate = delegate;
    }

    /**
     * Fetch an {@link Analytics} instance for the given context.
     * @param context Context for fetching the instance.
     * @return Analytics instance.
     */
    public static Analytics of(Context context) {
        return AnalyticsService.getInstance(context).getAnalytics();
    }

    /**
     * Fetch an {@link Analytics} instance for the given context and app parameters.
     * @param context Context for fetching the instance.
     * @return Analytics instance.
     */
    public static Analytics of(Context context, String appId, String appKey,
        String appOrigin, Bundle propertiesOrigin) {
        // appId, appKey, appOrigin and propertiesOrigin go to getInstance as given; nothing here
        // checks them.
        return AnalyticsService.getInstance(context, appId, appKey, appOrigin, propertiesOrigin).getAnalytics();
    }

    public String getAppId() {
        return delegate.getAppId();
    }

    public String getAppInstanceId() {
        return delegate.getAppInstanceId();
    }

    public String getCurrentScreenName() {
        return delegate.getCurrentScreenName();
    }

    public String getCurrentScreenClass() {
        return delegate.getCurrentScreenClass();
    }

    public String getOrigin() {
        return delegate.getOrigin();
    }

    public long getSessionId() {
        return delegate.getSessionId();
    }

    /**
     * Forwards to a delegate method that is separate from the public three-argument logEvent
     * below. Any difference in how the two record an event lives in the service.
     */
    public void logEventInternal(String eventType, String eventName,
        Bundle params) {
        delegate.logEventInternal(eventType, eventName, params);
    }

    public void logEvent(Bundle eventInfo) {
        // Makes the same delegate call as fetchEvent but passes false, and drops the Bundle it
        // returns.
        delegate.logEvent(eventInfo, false);
    }

    public Bundle fetchEvent(Bundle eventInfo) {
        // Passes true and hands back the delegate's Bundle. That is the only difference from
        // logEvent(Bundle).
        return delegate.logEvent(eventInfo, true);
    }

    public void logEvent(String eventType, String eventName, Bundle params) {
        delegate.logEvent(eventType, eventName, params);
    }

    public void setSessionTimeout(String sessionTime) {
        delegate.setSessionTimeout(sessionTime);
    }

    public void setUserId(String userId) {
        delegate.setUserId(userId);
    }

    public void setUserProperty(String propertyType, String propertyName, Object property) {
        delegate.setUserProperty(propertyType, propertyName, property);
    }

    public void setCurrentScreen(Activity screen, String screenName, String screenClass) {
        delegate.setCurrentScreen(screen, screenName, screenClass);
    }

    public List<Bundle> getUserProperties(String propertiesOrigin, String filter) {
        return delegate.getUserProperties(propertiesOrigin, filter);
    }

    /**
     * Unlike the two-argument form, this returns a single map and passes needsExtra on to the
     * delegate.
     */
    public Map<String, Object> getUserProperties(String propertiesOrigin, String filter,
        boolean needsExtra) {
        return delegate.getUserProperties(propertiesOrigin, filter, needsExtra);
    }

    public void setDefaultEventParameters(Bundle params) {
        delegate.setDefaultEventParameters(params);
    }

    public int getMaxUserProperties(String propertyOrigin) {
        return delegate.getMaxUserProperties(propertyOrigin);
    }
}
