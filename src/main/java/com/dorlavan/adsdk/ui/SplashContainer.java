/*
 * Shows a full-screen splash ad inside the activity that hosts it, with an optional countdown
 * label and an optional skip button. AdController supplies the ad list, and the first entry sets
 * the display time, whether the countdown is shown and whether skipping is allowed. onCreate must
 * run first: it builds the layout, schedules the automatic close, starts the countdown if enabled
 * and then loads the image. finish and onDestroy cancel both handlers; finish also reports
 * ADVIEW_HIDE, and onResume reports ADVIEW_SHOW.
 */
package com.dorlavan.adsdk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlavan.adsdk.adentity.PlatformAdInfo;
import com.dorlavan.adsdk.adimpl.AdController;
import com.dorlavan.adsdk.uikit.IAdContainer;
import com.dorlavan.adsdk.util.ViewUtil;

import java.util.ArrayList;

public class SplashContainer extends IAdContainer.SimpleAdContainer{

    private AdController mAdController;
    private Activity mActivity;
    private RelativeLayout mRlRoot;
    private RelativeLayout mButtonContainer;
    /**
     * Seconds elapsed since the countdown started. It lives on the container, so a recreated
     * activity continues from the same count.
     */
    private int mShowSecond = 0;
    /**
     * Runs only the once-per-second countdown ticks, kept apart from mHandler so that each can be
     * cancelled on its own.
     */
    private Handler mHandlerSkip;
    private Handler mHandler;
    private TextView mbtnSkip;

    /**
     * Both handlers use the Looper of the thread that constructs the container, so that thread
     * must have one.
     */
    public SplashContainer(AdController adController) {
        mHandlerSkip = new Handler();
        mHandler = new Handler();

        mAdController = adController;
    }

    /**
     * Builds an image view for each ad whose image ViewUtil can create and skips the ones it
     * cannot. Only the first such view is attached. With no usable image, only the white root and
     * the button bar remain.
     */
    public void loadView() {
        ArrayList<PlatformAdInfo> adInfos = mAdController.mAdInfos;
        ArrayList<View> allViews = new ArrayList<View>();
        for (final PlatformAdInfo adInfo: adInfos) {
            View imgv = ViewUtil.createImgView(adInfo.getAdImgPath(), mAdController.mActivity, this);
            if (imgv == null) {
                continue;
            }
            imgv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAdController.onAdClick(adInfo, true);
                }
            });
            // FIT_XY stretches the image to fill the whole screen and ignores its aspect ratio.
            ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;
            ViewUtil.setScaleType(imgv, scaleType);
            allViews.add(imgv);
        }
        // Clearing the root also detaches the button bar. It is added again after the image so
        // that it draws on top.
        mRlRoot.removeAllViews();
        if (allViews.size() >= 1) {
            View view = allViews.get(0);
            mRlRoot.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (mButtonContainer != null) {
            mRlRoot.addView(mButtonContainer);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
        super.onCreate(savedInstanceState, activity);
        mActivity = activity;
        initView();

        // Closes the activity once the full display time has passed, whether or not the countdown
        // is shown. With 5 seconds this fires after 5000 ms.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mActivity != null) {
                    mActivity.finish();
                }
            }
        }, showSecond() * 1000);

        if (getShouldDiscount()) {
            // A configuration change recreates the activity around this container, and the
            // countdown posted for the earlier one is still queued: keep one, not two.
            mHandlerSkip.removeCallbacksAndMessages(null);
            // The label shows the remaining seconds. With showSecond() = 5 and nothing elapsed it
            // starts at 5.
            mbtnSkip.setText(String.format("%s 秒 跳过", showSecond() - mShowSecond));
            mHandlerSkip.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Each tick adds one second. With 5 seconds the label goes 4, 3, 2, 1, and the
                    // fifth tick closes the activity instead of posting again.
                    mShowSecond = mShowSecond + 1;
                    if (mShowSecond >= showSecond()) {
                        if (mActivity != null) {
                            mActivity.finish();
                        }
                    } else {
                        mbtnSkip.setText(String.format("%s 秒 跳过", showSecond() - mShowSecond));
                        mHandlerSkip.postDelayed(this, 1000);
                    }
                }
            }, 1000);
        }

        // Must come after initView, because loadView needs mRlRoot and mButtonContainer to exist.
        loadView();
    }

    @Override
    public void finish() {
        // ADActivity.finish calls this before it finishes itself, so pending callbacks are dropped
        // before the hide event is sent.
        mHandlerSkip.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
        mAdController.invokeAdEventIds(mAdController.mAdInfos, AdController.AdLoadListener.ADVIEW_HIDE);
        super.finish();
    }

    @Override
    public void onDestroy() {
        mHandlerSkip.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
        // Releasing the controller and views here means no method that reads these fields may run
        // after destroy.
        mAdController = null;
        mActivity = null;
        mRlRoot = null;
        mButtonContainer = null;
        mHandlerSkip = null;
        mHandler = null;
        mbtnSkip = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the show event is sent again each time the activity returns to
        // the foreground.
        mAdController.invokeAdEventIds(mAdController.mAdInfos, AdController.AdLoadListener.ADVIEW_SHOW);
    }

    @Override
    public boolean onBackPressed() {
        // Returning false lets the activity handle back normally. Returning true consumes the
        // press, so the splash cannot be dismissed with back unless skipping is enabled.
        if (enableIgnore()) {
            return false;
        }
        return true;
    }

    private void initView() {
        // The window feature must be requested before setContentView, which comes a few lines
        // later.
        mActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Context context = mActivity;

        mRlRoot = new RelativeLayout(context);
        ViewGroup.LayoutParams rootLParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mRlRoot.setLayoutParams(rootLParam);
        mRlRoot.setBackgroundColor(Color.WHITE);
        mActivity.setContentView(mRlRoot);

        mButtonContainer = new RelativeLayout(context);
        // A bar 30dp high across the top, with a 10dp margin on each side. Both buttons are placed
        // at its right edge.
        RelativeLayout.LayoutParams subLParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(context, 30));
        subLParam.setMargins(dp2px(context, 10), dp2px(context, 10), dp2px(context, 10), dp2px(context, 10));
        mButtonContainer.setLayoutParams(subLParam);
        mButtonContainer.setBackgroundColor(Color.TRANSPARENT);
        mRlRoot.addView(mButtonContainer);

        // The countdown label is 80dp wide. Its background is half-transparent black with rounded
        // corners, and a tap closes the activity.
        if (getShouldDiscount()) {
            mbtnSkip = new TextView(context);
            RelativeLayout.LayoutParams btnParam = new RelativeLayout.LayoutParams(dp2px(context, 80), ViewGroup.LayoutParams.MATCH_PARENT);
            btnParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mbtnSkip.setLayoutParams(btnParam);
            mbtnSkip.setGravity(Gravity.CENTER);
            mbtnSkip.setTextSize(13);
            mbtnSkip.setTextColor(Color.WHITE);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(dp2px(context, 3));
            drawable.setColor(Color.parseColor("#7f000000"));
            mbtnSkip.setBackgroundDrawable(drawable);
            mButtonContainer.addView(mbtnSkip);

            mbtnSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.finish();
                }
            });
        }

        // The plain skip button is 50dp wide with a black outline. It also aligns right, so it
        // sits in the same corner as the countdown label.
        if (enableIgnore()) {
            Button btnSkip = new Button(context);
            RelativeLayout.LayoutParams skipParam = new RelativeLayout.LayoutParams(dp2px(context, 50), ViewGroup.LayoutParams.MATCH_PARENT);
            skipParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            btnSkip.setLayoutParams(skipParam);
            btnSkip.setText("跳过");
            btnSkip.setTextColor(Color.BLACK);
            btnSkip.setTextSize(13);
            btnSkip.setPadding(1, 1, 1, 1);

            GradientDrawable btnDrawable = new GradientDrawable();
            btnDrawable.setStroke(dp2px(context, 1), Color.BLACK);
            btnDrawable.setCornerRadius(dp2px(context, 3));
            btnDrawable.setColor(Color.TRANSPARENT);

            btnSkip.setBackgroundDrawable(btnDrawable);
            btnSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.finish();
                }
            });

            mButtonContainer.addView(btnSkip);
        }
    }

    /**
     * The display time comes from the first ad's refresh seconds, truncated to int. If the
     * controller reports it is not loaded, the time is 5 seconds.
     */
    private int showSecond() {
        if (mAdController.isLoaded()) {
            PlatformAdInfo adInfo = mAdController.mAdInfos.get(0);
            return (int)adInfo.getAdRefreshSeconds();
        } else {
            return 5;
        }
    }

    /**
     * The countdown is shown only when the controller is loaded and the first ad enables it.
     */
    private boolean getShouldDiscount() {
        if (mAdController.isLoaded()) {
            PlatformAdInfo adInfo = mAdController.mAdInfos.get(0);
            return adInfo.getShouldDiscount();
        } else {
            return false;
        }
    }

    /**
     * Skipping is allowed only when the controller is loaded and the first ad enables it. This
     * governs both the skip button and back handling.
     */
    private boolean enableIgnore() {
        if (mAdController.isLoaded()) {
            PlatformAdInfo adInfo = mAdController.mAdInfos.get(0);
            return adInfo.getEnableIgnore();
        } else {
            return false;
        }
    }

    /**
     * Converts dp to pixels with ViewUtil and truncates the result to int.
     */
    private int dp2px(Context context, int dp) {
        return (int) ViewUtil.dp2px(dp, context);
    }

}
