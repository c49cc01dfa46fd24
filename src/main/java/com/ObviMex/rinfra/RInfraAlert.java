/*
 * Shows one-button OK dialogs on the activity passed in; warning and notice alerts look the same,
 * and only the finishing variant closes that activity when OK is pressed.
 */
package com.ObviMex.rinfra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class RInfraAlert {

    private final Activity mActivity;

    public RInfraAlert(Activity activity) {
        mActivity = activity;
    }

    public void warningAlert(String message) {
        show(message, null);
    }

    public void noticeAlert(String message) {
        show(message, null);
    }

    public void noticeAlertWithFinish(String message) {
        show(message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mActivity.finish();
            }
        });
    }

    /**
     * A null listener still gives an OK button, which just dismisses the dialog.
     */
    private void show(String message, DialogInterface.OnClickListener onOk) {
        new AlertDialog.Builder(mActivity).setMessage(message).setPositiveButton(android.R.string.ok, onOk).show();
    }
}
