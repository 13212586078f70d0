/*
 * Hosts an IAdContainer in an activity and forwards lifecycle, back and finish calls to it. A
 * static SparseArray hands the container over by integer key, because an Intent cannot carry the
 * object. startAdActivity registers the container, restore takes it out of the map, and
 * onSaveInstanceState puts it back so a recreated activity can find it. onDestroy destroys the
 * container and drops its key, except during a configuration change.
 */
package com.dorlavan.adsdk.uikit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

public class ADActivity extends Activity {
    /**
     * Maps keys to containers that are waiting to be picked up by an activity instance. It holds
     * an entry only between registration, or a save, and the next restore.
     */
    protected static SparseArray<IAdContainer> sAdControlSparseArray = new SparseArray<IAdContainer>(4);
    protected static int sCount = 0;

    private IAdContainer mAdControl = null;
    private int mTagKey = 0;

    public static boolean startAdActivity(Context context, IAdContainer controller) {
        if (context == null || controller == null) {
            return false;
        }

        // Each launch gets a new key. If the counter overflows to zero or below, it restarts at 1,
        // because restore treats keys of 0 or less as missing.
        sCount++;
        if (sCount <= 0) {
            sCount = 1;
        }
        sAdControlSparseArray.put(sCount, controller);

        Intent intent = new Intent(context, ADActivity.class);
        intent.putExtra("CtrllerTagKey", sCount);
        context.startActivity(intent);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recovers the key from saved state or from the launch intent before the container's
        // onCreate is called.
        restore(savedInstanceState);

        if (mAdControl != null) {
            mAdControl.onCreate(savedInstanceState, this);
        }
    }

    @Override
    protected void onStart() {
        if (mAdControl != null) {
            mAdControl.onStart();
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        if (mAdControl != null) {
            mAdControl.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (mAdControl != null) {
            mAdControl.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (mAdControl != null) {
            mAdControl.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        restore(savedInstanceState);

        if (mAdControl != null) {
            mAdControl.onRestoreInstanceState(savedInstanceState);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Without a valid key there is nothing to hand over. Otherwise the key goes into the
        // bundle and the container goes back into the map for the next restore.
        if (mAdControl != null && mTagKey > 0) {
            mAdControl.onSaveInstanceState(outState);
            outState.putInt("CtrllerTagKey", mTagKey);
            sAdControlSparseArray.put(mTagKey, mAdControl);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // On a configuration change the controller stays alive and mapped for the recreated activity.
        if (mAdControl != null && !isChangingConfigurations()) {
            mAdControl.onDestroy();
            mAdControl = null;
        }

        // A normal destroy removes any entry left in the map for this key, even if restore already
        // removed it.
        if (mTagKey > 0 && !isChangingConfigurations()) {
            sAdControlSparseArray.remove(mTagKey);
            mTagKey = 0;
        }
        super.onDestroy();
    }

    @Override
    public void onAttachedToWindow() {
        if (mAdControl != null) {
            mAdControl.onAttachedToWindow();
        }
        super.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs only when there is no container or the container does not
        // consume the press.
        if (mAdControl == null || !mAdControl.onBackPressed()) {
            super.onBackPressed();
        }
    }

    protected void restore(Bundle savedInstanceState) {
        // A key already held is kept. Otherwise saved state is preferred over the intent, and a
        // missing extra gives 0.
        if (mTagKey <= 0) {
            if (savedInstanceState != null) {
                mTagKey = savedInstanceState.getInt("CtrllerTagKey", 0);
            } else if (getIntent() != null) {
                mTagKey = getIntent().getIntExtra("CtrllerTagKey", 0);
            }
        }

        // Removing the entry on pickup leaves this activity as the only holder of the container.
        if (mAdControl == null && mTagKey > 0) {
            mAdControl = sAdControlSparseArray.get(mTagKey);
            sAdControlSparseArray.remove(mTagKey);
        }
    }

    @Override
    public void finish() {
        // The container's finish runs before the activity starts finishing, so it can still cancel
        // work and report events.
        if (mAdControl != null) {
            mAdControl.finish();
        }
        super.finish();
    }
}
