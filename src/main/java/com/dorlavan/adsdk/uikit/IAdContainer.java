/*
 * Defines the callbacks an ad container receives from ADActivity, which mirror the activity
 * lifecycle plus back handling and finish. SimpleAdContainer provides empty defaults, so a
 * subclass overrides only what it needs. Its onCreate requests a title-less window, and its back
 * handler does not consume the press.
 */
package com.dorlavan.adsdk.uikit;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public interface IAdContainer {

    public void onCreate(Bundle savedInstanceState, Activity activity);

    public void onStart();

    public void onResume();

    public void onAttachedToWindow();

    public void onPause();

    public void onSaveInstanceState(Bundle outState);

    public void onStop();

    public void onRestoreInstanceState(Bundle savedInstanceState);

    public void onDestroy();

    public boolean onBackPressed();

    public void finish();

    /**
     * Subclasses that override onCreate call super first, so the window feature is requested
     * before any content is set.
     */
    public static class SimpleAdContainer implements IAdContainer {

        @Override
        public void onCreate(Bundle savedInstanceState, Activity activity) {
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        @Override
        public void onStart() {}

        @Override
        public void onResume() {}

        @Override
        public void onAttachedToWindow() {}

        @Override
        public void onPause() {}

        @Override
        public void onSaveInstanceState(Bundle outState) {}

        @Override
        public void onStop() {}

        @Override
        public void onRestoreInstanceState(Bundle savedInstanceState) {}

        @Override
        public void onDestroy() {}

        @Override
        public boolean onBackPressed() {
            // False means the host activity handles back normally.
            return false;
        }

        @Override
        public void finish() {}
    }
}
