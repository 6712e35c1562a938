// Stand-in for the ad SDK's banner view class that AppStoreHelper creates.
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context);
    }
}
