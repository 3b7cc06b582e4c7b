/*
 * Delivers messages to a listener that it holds only through a WeakReference, so queued or delayed
 * messages do not keep the listener alive. Once the listener has been collected, handleMessage
 * drops each message without any action.
 */
package ads.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 弱引用 Handler，只持有监听者的弱引用。
 */
public class WeakHandler extends Handler {

    public interface MessageListener {
        void onMessage(Message msg);
    }

    public final WeakReference<MessageListener> listenerRef;

    /**
     * The no-argument Handler constructor binds to the calling thread's Looper.
     */
    public WeakHandler(MessageListener listener) {
        super();
        listenerRef = new WeakReference<>(listener);
    }

    public WeakHandler(Looper looper, MessageListener listener) {
        super(looper);
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageListener listener = listenerRef.get();
        if (listener != null && msg != null) {
            listener.onMessage(msg);
        }
    }
}
