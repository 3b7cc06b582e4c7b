/*
 * Shows text through one cached Toast, which getToast rebuilds from the application context on
 * each call that passes a non-null context. With a null context the last cached toast is reused;
 * if none exists, the text is only logged under the tag TToast.
 */
package ads.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Toast 工具。
 */
public final class ToastUtil {

    public static Toast toast = null;

    public static void show(Context mContext, String text) {
        showWithDuration(mContext, text, Toast.LENGTH_SHORT);
    }

    public static void showWithDuration(Context mContext, String text, int duration) {
        Toast toast = getToast(mContext);
        if (toast != null) {
            toast.setDuration(duration);
            // String.valueOf turns a null text into the string "null".
            toast.setText(String.valueOf(text));
            toast.show();
        } else {
            Log.i("TToast", "toast msg: " + text);
        }
    }

    public static void showMessage(Context mContext, String text) {
        Toast toast = getToast(mContext);
        if (toast != null) {
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setText(String.valueOf(text));
            toast.show();
        } else {
            Log.i("TToast", "toast msg: " + text);
        }
    }

    @SuppressLint("ShowToast")
    public static Toast getToast(Context mContext) {
        if (mContext == null) {
            return toast;
        }
        // Replaces the cached toast on every call; an older toast that is already showing is not
        // cancelled here.
        toast = Toast.makeText(mContext.getApplicationContext(), "", Toast.LENGTH_SHORT);
        return toast;
    }

    public static void reset() {
        toast = null;
    }
}
