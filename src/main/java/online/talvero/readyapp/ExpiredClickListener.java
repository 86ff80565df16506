/*
 * Sends a click on the expired-demo screen to one of two static DemoExpiredActivity handlers,
 * chosen by the action code fixed at construction.
 */
package online.talvero.readyapp;

import android.view.View;

public final class ExpiredClickListener implements View.OnClickListener {
    public final int action;
    public final DemoExpiredActivity activity;

    public ExpiredClickListener(DemoExpiredActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (this.action) {
            case 0:
                DemoExpiredActivity.openPurchasePage(this.activity, view);
                return;
            // Every action code other than 0 lands here, so any unknown value closes the task.
            default:
                DemoExpiredActivity.closeAndRemoveTask(this.activity, view);
                return;
        }
    }
}
