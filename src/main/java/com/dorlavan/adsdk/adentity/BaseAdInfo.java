/*
 * Wraps one parsed JSON object and reads typed fields from it, falling back to an empty string,
 * zero or false when a key is missing; subclasses build their getters on these readers.
 */
package com.dorlavan.adsdk.adentity;

import java.io.Serializable;

import org.json.JSONObject;

public class BaseAdInfo implements Serializable {

    public transient JSONObject mJSONObject = null;

    public BaseAdInfo(JSONObject json) {
        mJSONObject = json;
    }

    public boolean isValid() {
        return mJSONObject != null;
    }

    /**
     * All readers need a non-null mJSONObject, which is what isValid reports.
     */
    protected String stringValueForKey(String key) {
        return mJSONObject.optString(key, "");
    }

    protected int intValueForKey(String key) {
        return mJSONObject.optInt(key, 0);
    }

    protected long longValueForKey(String key) {
        return mJSONObject.optLong(key, 0);
    }

    protected double doubleValueForKey(String key) {
        return mJSONObject.optDouble(key, 0);
    }

    protected boolean boolValueForKey(String key) {
        String value = mJSONObject.optString(key, "false").trim();
        // Only the first character decides, so "Yes", "true" or "10" give true, while "0", "no",
        // an empty value or a missing key give false.
        char ch = value.length() > 0 ? value.charAt(0) : '0';
        return ch == 'T' || ch == 't' || ch == 'Y'|| ch == 'y'
                || ('1' <= ch && ch <= '9');
    }
}
