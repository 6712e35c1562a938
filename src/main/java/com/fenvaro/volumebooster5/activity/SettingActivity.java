/*
 * Runs the settings screen, which has toggle rows for vibration, volume-key control and the
 * floating window, plus rows for rating, gift and privacy. A toggle flips its row's selected state
 * and saves the new value to CacheConfig, and MainActivity reads the vibration and volume-key
 * values from there. The floating toggle depends on the overlay permission reported by AdConfig.
 * Turning it on without permission saves false and requests the permission, and a result with
 * request code 1 turns it on if permission is granted. onResume turns it back off whenever
 * permission is missing.
 */
package com.fenvaro.volumebooster5.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.fenvaro.volumeboost.view.CooToolbar;

import ads.AdHelper;

import config.CacheConfig;

import floating.AdConfig;

import volumebooster.speaker.louder.booster.pro.R;

import ui.BaseToolbarActivity;

import wetc.mylibrary.activity.PrivacyActivity;
import wetc.mylibrary.LibraryUtils;

/**
 * Describe:Standalone settings page with toolbar
 */
public class SettingActivity extends BaseToolbarActivity {

    private ViewGroup vibrationItem;
    private ViewGroup volumeItem;
    private ViewGroup giftItem;

    private ViewGroup floatItem;
    private ViewGroup rateItem;
    private ViewGroup privacyItem;
    private CooToolbar toolbar;

    @Override
    protected int getLayoutResId() {
        return R.layout.vb_speaker_activity_setting;
    }

    @Override
    public void onViewClick(View v, final int id) {
        if (id == R.id.item_vibration) {
            // v is the clicked row, so its inverted selected state is the new setting. The value
            // is saved, then the row is updated.
            boolean selected = !v.isSelected();
            CacheConfig.getInstance().saveVibrationEnabled(this, selected);
            vibrationItem.setSelected(selected);
        } else if (id == R.id.item_volume) {
            boolean selected = !v.isSelected();
            CacheConfig.getInstance().saveVolumeKeyEnabled(this, selected);
            volumeItem.setSelected(selected);
        } else if (id == R.id.item_float) {
            // The floating row goes through setFloatEnabled, which checks the overlay permission.
            setFloatEnabled(!v.isSelected());
        } else if (id == R.id.item_rate) {
            LibraryUtils.rateApp(this);

        } else if (id == R.id.item_gift) {
            LibraryUtils.showGift(this);

        } else if (id == R.id.item_privacy) {
            PrivacyActivity.start(this);
        }
    }

    @Override
    protected void initContent() {
        AdHelper.setupWindow(this, false);

        // bindViews must run first, because the next two steps dereference the fields it sets.
        bindViews();
        syncItemStates();
        setupToolbar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the permission is granted, the row is selected and true is saved. If it is refused,
        // the false saved earlier by setFloatEnabled stays.
        if (requestCode == 1) {
            boolean overlayGranted = AdConfig.getInstance().hasPermission(this);
            if (floatItem != null && overlayGranted) {
                floatItem.setSelected(true);
                CacheConfig.getInstance().saveFloatEnabled(this, true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshState();
        boolean overlayGranted = AdConfig.getInstance().hasPermission(this);
        // If the permission was revoked while the screen was away, the row is cleared and false is
        // saved.
        if (floatItem != null && !overlayGranted) {
            floatItem.setSelected(false);
            CacheConfig.getInstance().saveFloatEnabled(this, false);
        }
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        vibrationItem = findViewById(R.id.item_vibration);
        volumeItem = findViewById(R.id.item_volume);
        floatItem = findViewById(R.id.item_float);
        rateItem = findViewById(R.id.item_rate);
        giftItem = findViewById(R.id.item_gift);
        // The gift row is hidden but still given a click listener in setupToolbar.
        giftItem.setVisibility(View.GONE);
        privacyItem = findViewById(R.id.item_privacy);
        toolbar.setupToolbarGift(this);
    }

    private void refreshState() {
    }

    private void syncItemStates() {
        vibrationItem.setSelected(CacheConfig.getInstance().vibrationEnabled);
        volumeItem.setSelected(CacheConfig.getInstance().volumeKeyEnabled);
        boolean overlayGranted = AdConfig.getInstance().hasPermission(this);
        // The row shows as on only when it is saved as on and the overlay permission is currently
        // granted.
        floatItem.setSelected(CacheConfig.getInstance().floatEnabled && overlayGranted);
    }

    private void setupToolbar() {
        toolbar.setOnToolbarListener(new CooToolbar.ToolbarListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        // These are the six rows whose ids onViewClick handles.
        setClickListeners(vibrationItem, volumeItem, floatItem, rateItem, giftItem, privacyItem);
    }

    private void setFloatEnabled(boolean enable) {
        if (enable) {
            boolean overlayGranted = AdConfig.getInstance().hasPermission(this);
            if (overlayGranted) {
                CacheConfig.getInstance().saveFloatEnabled(this, true);
                floatItem.setSelected(true);
            } else {
                // Saves false before requesting the permission, so the setting stays off unless a
                // granted result comes back in onActivityResult.
                CacheConfig.getInstance().saveFloatEnabled(this, false);
                floatItem.setSelected(false);
                AdConfig.getInstance().requestPermission(SettingActivity.this);
            }
        } else {
            // Turning the setting off needs no permission check.
            CacheConfig.getInstance().saveFloatEnabled(this, false);
            floatItem.setSelected(enable);
        }
    }
}
