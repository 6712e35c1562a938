/*
 * A null getServiceClass makes BaseActivity skip starting and binding, so no bind ever reaches
 * onRefreshState.
 */
package ui;

import android.app.Service;

import base.BaseActivity;

/**
 * Page with a toolbar that binds no service.
 */
public abstract class BaseToolbarActivity extends BaseActivity {

    @Override
    protected Class<? extends Service> getServiceClass() {
        return null;
    }

    @Override
    protected void onRefreshState() {
    }
}
