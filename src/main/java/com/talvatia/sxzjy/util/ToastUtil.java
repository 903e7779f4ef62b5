/*
 * Shows short toasts through the application context. A repeat of the same message is skipped if
 * it comes within 3000 ms of the last toast shown.
 */
package com.talvatia.sxzjy.util;

import android.widget.Toast;

import com.talvatia.sxzjy.SxzApplication;

public class ToastUtil {
    /**
     * Text calls and resource-id calls keep separate last-message fields but share time, so
     * showing one kind also resets the repeat window for the other.
     */
    private static String oldMsg;
    private static int oldMsgid;
    private static long time = 0;

    public static void showToast(String msg) {
        if (null != msg) {
            if (!msg.equals(oldMsg)) {
                Toast.makeText(SxzApplication.context(), msg, Toast.LENGTH_SHORT).show();
                time = System.currentTimeMillis();
            } else {
                // time moves only when a toast is shown. For example, the same text at 0, 2000 and
                // 3500 ms shows at 0 and at 3500, since 3500 − 0 > 3000.
                if (System.currentTimeMillis() - time > 3000) {
                    Toast.makeText(SxzApplication.context(), msg, Toast.LENGTH_SHORT).show();
                    time = System.currentTimeMillis();
                }
            }
            oldMsg = msg;
        }

    }

    public static void showToast(int msgid) {
        if (msgid != oldMsgid) {
            Toast.makeText(SxzApplication.context(), msgid, Toast.LENGTH_SHORT).show();
            time = System.currentTimeMillis();
        } else {
            if (System.currentTimeMillis() - time > 3000) {
                Toast.makeText(SxzApplication.context(), msgid, Toast.LENGTH_SHORT).show();
                time = System.currentTimeMillis();
            }
        }
        oldMsgid = msgid;
    }


}
