// Stand-in for the Pangle/CSJ express (banner / native) ad: a blank view; render() reports rendered then shown, a tap reports a click.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

import java.util.Arrays;

public class TTNativeExpressAd {
    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public static final int INTERACTION_TYPE = 2;
    final View view;
    final float width, height;
    ExpressAdInteractionListener listener;
    public TTAdDislike.DislikeInteractionCallback dislikeCallback;
    public TTDislikeDialogAbstract dislikeDialog;
    public int slideIntervalTime;

    TTNativeExpressAd(Context context, AdSlot slot) {
        width = slot.expressWidth;
        height = slot.expressHeight;
        // A blank grey view stands in for the rendered creative, and render never fails here, so
        // onRenderFail is never called.
        view = new View(context);
        view.setBackgroundColor(0xFFDDDDDD);
        view.setContentDescription("ad:" + slot.getCodeId());
        float density = context.getResources().getDisplayMetrics().density;
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? (int) (height * density) : ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked(v, INTERACTION_TYPE);
            }
        });
    }

    public View getExpressAdView() {
        return view;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener l) {
        listener = l;
    }

    /** 渲染成功后下一次循环报告展示 */
    public void render() {
        TTAdNative.MAIN.post(() -> {
            if (listener == null) {
                return;
            }
            listener.onRenderSuccess(view, width, height);
            TTAdNative.MAIN.post(() -> listener.onAdShow(view, INTERACTION_TYPE));
        });
    }

    public int getInteractionType() {
        return INTERACTION_TYPE;
    }

    public void setSlideIntervalTime(int ms) {
        slideIntervalTime = ms;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislikeCallback = callback;
    }

    public void setDislikeDialog(TTDislikeDialogAbstract dialog) {
        dislikeDialog = dialog;
    }

    /**
     * The two reasons are fixed here, whereas the real SDK returns the reasons served with the ad.
     */
    public DislikeInfo getDislikeInfo() {
        return new DislikeInfo(Arrays.asList(new FilterWord("1", "不感兴趣"), new FilterWord("2", "重复看到")));
    }

    /**
     * Ignored here; the real SDK reports app-download progress to this listener.
     */
    public void setDownloadListener(TTAppDownloadListener l) {
    }

    public MediationBaseManager getMediationManager() {
        return new MediationBaseManager();
    }
}
