/*
 * Keeps one process-wide analytics state in memory: the first getInstance call builds an
 * AnalyticsService and stores it in the static instance field, and later calls return that same
 * object. Every logging path goes through the synchronized record method, which rolls the session,
 * merges the default parameters with the event's own and appends a Bundle to events. User
 * properties live in one insertion-ordered map per origin, capped by getMaxUserProperties. They
 * are read back as Bundles, or as a name-to-value map built from those Bundles.
 */
package com.callevex.services.base.measurement.internal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.callevex.services.base.analytics.api.Analytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps the analytics state of this process in memory: events, user properties, the current
 * screen and the session.
 */
public final class AnalyticsService {
    public static final String DEFAULT_ORIGIN = "app";
    public static final int MAX_USER_PROPERTIES = 25;
    public static final long DEFAULT_SESSION_TIMEOUT = 30 * 60 * 1000L;

    /** Keys of an event Bundle, and of a user property Bundle (origin, name, value). */
    public static final String ORIGIN = "origin", NAME = "name", PARAMS = "params", VALUE = "value",
        SESSION_ID = "session_id", TIMESTAMP = "timestamp";

    /**
     * Public and static so that a caller can set it to null and have the next getInstance build a
     * new service with a new appInstanceId and session.
     */
    public static AnalyticsService instance;

    public final Analytics analytics = new Analytics(this);
    public final String appId, origin;
    public final String appInstanceId = UUID.randomUUID().toString();
    public final List<Bundle> events = new ArrayList<>();
    public final Map<String, Map<String, Object>> userProperties = new HashMap<>();
    public Bundle defaultEventParameters = new Bundle();
    public String userId, currentScreenName, currentScreenClass;
    public long sessionTimeout = DEFAULT_SESSION_TIMEOUT;
    public long sessionId, lastEventTime;

    public AnalyticsService(String appId, String origin) {
        this.appId = appId;
        this.origin = origin;
        // The first session id is the construction time, and the same time starts the idle gap
        // that record measures.
        sessionId = lastEventTime = System.currentTimeMillis();
    }

    public static AnalyticsService getInstance(Context context) {
        return getInstance(context, context.getPackageName(), null, DEFAULT_ORIGIN, null);
    }

    /**
     * The first call makes the service; later ones return it as it is. propertiesOrigin holds the
     * initial user properties of appOrigin.
     */
    public static synchronized AnalyticsService getInstance(Context context, String appId, String appKey,
        String appOrigin, Bundle propertiesOrigin) {
        // Only the first call uses its arguments; the appId, appOrigin and propertiesOrigin of any
        // later call are ignored.
        if (instance == null) {
            instance = new AnalyticsService(appId, appOrigin);
            if (propertiesOrigin != null) {
                for (String name : propertiesOrigin.keySet()) {
                    // Seeding goes through setUserProperty, so the per-origin cap and removal on a
                    // null value apply to the initial properties too.
                    instance.setUserProperty(appOrigin, name, propertiesOrigin.get(name));
                }
            }
        }
        return instance;
    }

    public Analytics getAnalytics() {
        return analytics;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppInstanceId() {
        return appInstanceId;
    }

    public String getOrigin() {
        return origin;
    }

    public void logEvent(String eventType, String eventName, Bundle params) {
        record(eventType, eventName, params);
    }

    public void logEventInternal(String eventType, String eventName, Bundle params) {
        record(eventType, eventName, params);
    }

    /**
     * Records the event that eventInfo describes (ORIGIN, NAME, PARAMS) and, when fetch is true,
     * returns it as recorded.
     */
    public Bundle logEvent(Bundle eventInfo, boolean fetch) {
        // A missing or null ORIGIN falls back to this service's origin; a null PARAMS leaves only
        // the default parameters in the event.
        Bundle event = record(eventInfo.getString(ORIGIN, origin), eventInfo.getString(NAME),
            eventInfo.getBundle(PARAMS));
        // A new top-level Bundle is returned, so keys added to it do not change the stored event.
        return fetch ? new Bundle(event) : null;
    }

    private synchronized Bundle record(String eventOrigin, String name, Bundle params) {
        long now = System.currentTimeMillis();
        // The gap runs from the previous event, not from the session start, so a session lasts as
        // long as events keep coming within the timeout. With the default 1,800,000 ms, an event
        // at 1,800,000 after one at 0 stays in the session, while one at 1,800,001 gets sessionId
        // 1,800,001.
        if (now - lastEventTime > sessionTimeout) {
            sessionId = now;
        }
        lastEventTime = now;

        // Defaults are copied first and params are put over them, so an event key wins: defaults
        // lang=fr, screen=home with params lang=en give lang=en, screen=home.
        Bundle merged = new Bundle(defaultEventParameters);
        if (params != null) {
            merged.putAll(params);
        }
        Bundle event = new Bundle();
        event.putString(ORIGIN, eventOrigin);
        event.putString(NAME, name);
        event.putBundle(PARAMS, merged);
        event.putLong(SESSION_ID, sessionId);
        event.putLong(TIMESTAMP, now);
        events.add(event);
        return event;
    }

    public synchronized void setDefaultEventParameters(Bundle params) {
        // A copy is kept, so later changes to the caller's Bundle do not reach recorded events;
        // null clears the defaults.
        defaultEventParameters = params == null ? new Bundle() : new Bundle(params);
    }

    public synchronized void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Sets the property, or removes it when value is null; a new one past the origin's limit is
     * dropped.
     */
    public synchronized void setUserProperty(String propertyOrigin, String name, Object value) {
        Map<String, Object> properties = userProperties.get(propertyOrigin);
        if (properties == null) {
            // LinkedHashMap keeps the order in which names were first set. Updating a name keeps
            // its place, while removing it and setting it again moves it to the end.
            properties = new LinkedHashMap<>();
            userProperties.put(propertyOrigin, properties);
        }
        if (value == null) {
            properties.remove(name);
        } else if (properties.containsKey(name) || properties.size() < getMaxUserProperties(propertyOrigin)) {
            properties.put(name, value);
        }
    }

    /** A Bundle per property of the origin whose name starts with filter (all for an empty or null one). */
    public synchronized List<Bundle> getUserProperties(String propertiesOrigin, String filter) {
        List<Bundle> found = new ArrayList<>();
        Map<String, Object> properties = userProperties.get(propertiesOrigin);
        if (properties != null) {
            for (Map.Entry<String, Object> entry : properties.entrySet()) {
                if (filter == null || entry.getKey().startsWith(filter)) {
                    Bundle property = new Bundle();
                    property.putString(ORIGIN, propertiesOrigin);
                    property.putString(NAME, entry.getKey());
                    // Serializable values such as String and Long are stored as they are; any
                    // other object is stored as its String.valueOf text, so its type is lost.
                    if (entry.getValue() instanceof Serializable) {
                        property.putSerializable(VALUE, (Serializable) entry.getValue());
                    } else {
                        property.putString(VALUE, String.valueOf(entry.getValue()));
                    }
                    found.add(property);
                }
            }
        }
        return found;
    }

    /** Name to value, or to the property's Bundle when needsExtra. */
    public Map<String, Object> getUserProperties(String propertiesOrigin, String filter, boolean needsExtra) {
        Map<String, Object> found = new LinkedHashMap<>();
        for (Bundle property : getUserProperties(propertiesOrigin, filter)) {
            found.put(property.getString(NAME), needsExtra ? property : property.get(VALUE));
        }
        return found;
    }

    public int getMaxUserProperties(String propertyOrigin) {
        // The origin is not consulted, so every origin shares the same cap of 25.
        return MAX_USER_PROPERTIES;
    }

    public synchronized void setCurrentScreen(Activity screen, String screenName, String screenClass) {
        currentScreenName = screenName;
        // screen is read only when screenClass is null; its runtime class name is used then.
        currentScreenClass = screenClass != null ? screenClass : screen.getClass().getName();
    }

    public synchronized String getCurrentScreenName() {
        return currentScreenName;
    }

    public synchronized String getCurrentScreenClass() {
        return currentScreenClass;
    }

    public synchronized long getSessionId() {
        return sessionId;
    }

    /** sessionTime is the timeout in milliseconds, as text. */
    public synchronized void setSessionTimeout(String sessionTime) {
        // A non-numeric string makes Long.parseLong throw NumberFormatException and leaves the old
        // timeout in place; a new value applies from the next recorded event.
        sessionTimeout = Long.parseLong(sessionTime);
    }
}
