/*
 * Process startup that first initialises the cache configuration and then the ad manager; when the
 * ad manager reports its result, it starts or releases the ad service of the current VbService
 * instance.
 */
package com.fenvaro.volumebooster5;

import android.app.Application;
import android.content.Context;

import config.CacheConfig;

import com.fenvaro.volumebooster5.service.VbService;

import ads.AdManager;

public class CooApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CacheConfig.getInstance().init(this);
        AdManager.init(this, new AdManager.Listener() {
            @Override
            public void onResult(boolean success) {
                // When no VbService instance exists at the moment the result arrives, the result
                // is not acted on or stored here.
                if (VbService.getInstance() != null) {
                    if (success) {
                        VbService.getInstance().startAdService();
                    } else {
                        VbService.getInstance().releaseAdService();
                    }
                }
            }
        });
    }
}
