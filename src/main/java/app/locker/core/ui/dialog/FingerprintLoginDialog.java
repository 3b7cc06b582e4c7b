/*
 * Dialog whose whole content is one padded TextView built in code. setMessage replaces its text,
 * so the prompt can change while the dialog is open.
 */
package app.locker.core.ui.dialog;

import android.content.Context;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

/**
 * 指纹登录弹窗：显示识别提示
 */
public class FingerprintLoginDialog extends AppCompatDialog {

    private final TextView messageView;

    public FingerprintLoginDialog(Context context) {
        super(context);
        messageView = new TextView(context);
        messageView.setPadding(48, 48, 48, 48);
        setContentView(messageView);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
