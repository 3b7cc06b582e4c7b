/*
 * Shows one message and one confirm button from the dialog_message2 layout. A tap on the button
 * first dismisses the dialog when autoDismiss is true, which is the default. It then calls the
 * listener, if set, with the tapped view.
 */
package app.locker.core.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.obteza.applocker.R;

/**
 * 消息对话框：一条提示和一个确认按钮
 */
public class MessageDialog2 extends AppCompatDialog {

    public interface OnConfirmListener {
        void onConfirm(View view);
    }

    private final TextView messageView;
    private OnConfirmListener listener;
    private boolean autoDismiss = true;

    public MessageDialog2(Activity activity) {
        super(activity);
        setContentView(R.layout.dialog_message2);
        messageView = findViewById(R.id.tv_message2_message);
        findViewById(R.id.tv_message2_confirm).setOnClickListener(v -> {
            // Dismiss runs before the listener. After setAutoDismiss(false), the dialog stays open
            // unless the listener closes it.
            if (autoDismiss) {
                dismiss();
            }
            if (listener != null) {
                listener.onConfirm(v);
            }
        });
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }
}
