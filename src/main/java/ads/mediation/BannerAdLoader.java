/*
 * Loads one banner express ad through the TTAdSdk mediation layer and places it in a container the
 * caller supplies. A call to load or loadWithSize stores the activity, container and size in
 * instance fields, and loadBannerAd and its asynchronous callbacks read them back from there, so
 * one loader serves one container at a time. The request is sent only when the SDK reports ready.
 * On success the first returned ad is wrapped in a FrameLayout, optionally with a close icon and a
 * label. The shared dislike callback empties and hides the container.
 */
package ads.mediation;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.mediation.ad.IMediationNativeAdInfo;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationNativeToBannerListener;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;

import java.util.List;

import ads.util.RuleConfig;
import ads.util.ScreenUtils;

/**
 * 横幅广告加载器。
 */
public class BannerAdLoader {

    public static final String TAG = BannerAdLoader.class.getSimpleName();

    /**
     * Set by loadWithSize and read later by the load callbacks; null until the first load call.
     */
    public Activity activity;
    public ViewGroup container;
    /**
     * Default banner width and height used by load; loadWithSize overwrites both, so a later load
     * call reuses the last size given rather than 320 by 50.
     */
    public int adWidth = 320;
    public int adHeight = 50;
    /**
     * Replaced on each loadBannerAd call by an instance built from the stored activity.
     */
    public TTAdNative adNative;
    /**
     * Used by both the SDK dislike dialog and the overlay close icon, so either path ends in
     * onSelected, which empties and hides the container.
     */
    public TTAdDislike.DislikeInteractionCallback dislikeCallback = new TTAdDislike.DislikeInteractionCallback() {
        @Override
        public void onSelected(int position, String value, boolean enforce) {
            // Removes the ad views, then sets the container to GONE so the banner no longer takes
            // up layout space.
            container.removeAllViews();
            if (container != null) {
                container.setVisibility(View.GONE);
            }
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onShow() {
        }
    };

    /**
     * This is resolved once, when the class initializes. Assigning
     * MediationConfig.BANNER_CODE_ID afterwards does not change it.
     */
    public static final String CODE_ID = MediationConfig.BANNER_CODE_ID;

    /**
     * Static accessor the anonymous callbacks use to read this loader's current activity field.
     */
    public static Activity getActivity(BannerAdLoader loader) {
        return loader.activity;
    }

    public void load(Activity activity, ViewGroup container) {
        this.loadWithSize(activity, container, adWidth, adHeight);
    }

    /**
     * Stores its arguments first because loadBannerAd and its callbacks take everything from
     * fields; when the SDK is not ready it only logs, and this call makes no request.
     */
    public void loadWithSize(Activity activity, ViewGroup container, int w, int h) {
        this.activity = activity;
        this.container = container;
        this.adWidth = w;
        this.adHeight = h;
        if (TTAdSdk.isSdkReady()) {
            Log.e(MediationConfig.LOG_TAG, "load ad 当前config配置存在，直接加载广告");
            loadBannerAd();
        } else {
            Log.e(MediationConfig.LOG_TAG, "load ad 当前config配置不存在，正在请求config配置....");
        }
    }

    private void loadBannerAd() {
        // Built from the stored activity, so loadWithSize must have set it. The slot below asks
        // for a single ad and gives the express size and the image size the same converted width
        // and height, with the SDK close button and bid notification enabled.
        adNative = TTAdSdk.getAdManager().createAdNative(activity);
        // create AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(CODE_ID)
                .setAdCount(1)
                .setExpressViewAcceptedSize(ScreenUtils.dpToPx(activity, adWidth), ScreenUtils.dpToPx(activity, adHeight))
                .setImageAcceptedSize(ScreenUtils.dpToPx(activity, adWidth), ScreenUtils.dpToPx(activity, adHeight))
                .setMediationAdSlot(new MediationAdSlot
                        .Builder()
                        .setUseSurfaceView(true)//是否使用SurfaceView
                        .setAllowShowCloseBtn(true)//模板Banner是否允许用户主动关闭广告
                        .setBidNotify(true)
                        .setMediationNativeToBannerListener(new MediationNativeToBannerListener() {
                            @Nullable
                            @Override
                            public View getMediationBannerViewFromNativeAd(IMediationNativeAdInfo nativeAd) {
                                // Native-format fills are returned as the view the base listener
                                // builds, with no custom layout.
                                View adView = super.getMediationBannerViewFromNativeAd(nativeAd);
                                return adView;
                            }
                        })
                        .build())
                        .build();
        // The callbacks run after this method returns and read container and activity from fields,
        // so a new loadWithSize call in between changes the container they write to.
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "load banner ad error : " + code + ", " + message);
                // On failure any earlier banner is removed, but the container keeps its current
                // visibility.
                container.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty result logs and returns, leaving the container's current views
                // as they are.
                if (ads == null || ads.size() == 0) {
                    Log.d("TMe", "banner load success size 0");
                    return;
                }
                // Only the first ad is used, which matches setAdCount(1).
                TTNativeExpressAd ad = ads.get(0);
                // Passes 30 * 1000 = 30000 as the slide interval.
                ad.setSlideIntervalTime(30 * 1000);
                ad.setExpressInteractionListener(expressListener);
                ad.setDislikeCallback(activity, dislikeCallback);
                //以下为聚合能力相关api
                //获取多阶/bidding/client竞价信息
                List<MediationAdEcpmInfo> biddingEcpmInfoList = ad.getMediationManager().getMultiBiddingEcpm();
                // This block and the two after it only log mediation bidding details; each list or
                // value is skipped when null, and none of them changes what is displayed.
                if (biddingEcpmInfoList != null) {
                    for (MediationAdEcpmInfo biddingEcpmInfo : biddingEcpmInfoList) {
                        Log.e(TAG, "***多阶+client相关信息*** AdNetworkPlatformId" + biddingEcpmInfo.getCustomSdkName() + "  ReqBiddingType:" + biddingEcpmInfo.getReqBiddingType() + "  PreEcpm:" + biddingEcpmInfo.getEcpm() + "  LevelTag:" + biddingEcpmInfo.getLevelTag() + "  ErrorMsg:" + biddingEcpmInfo.getErrorMsg());
                    }
                }

                //获取实时填充/缓存池中价格最优的代码位信息。
                MediationAdEcpmInfo bestEcpm = ad.getMediationManager().getBestEcpm();
                if (bestEcpm != null) {
                    Log.e(TAG, "***实时填充/缓存池中价格最优的代码位信息*** AdNetworkPlatformId" + bestEcpm.getCustomSdkName() + "  ReqBiddingType:" + bestEcpm.getReqBiddingType() + "  PreEcpm:" + bestEcpm.getEcpm() + "  LevelTag:" + bestEcpm.getLevelTag() + "  ErrorMsg:" + bestEcpm.getErrorMsg());
                }
                //获取缓存池中所有的广告的信息。
                List<MediationAdEcpmInfo> cacheList = ad.getMediationManager().getCacheList();
                if (cacheList != null) {
                    for (MediationAdEcpmInfo cacheInfo : cacheList) {
                        Log.e(TAG, "***缓存池的全部信息*** AdNetworkPlatformId" + cacheInfo.getCustomSdkName() + "  ReqBiddingType:" + cacheInfo.getReqBiddingType() + "  PreEcpm:" + cacheInfo.getEcpm() + "  LevelTag:" + cacheInfo.getLevelTag() + "  ErrorMsg:" + cacheInfo.getErrorMsg());
                    }
                }

                // Clearing and making the container visible before adding the view lets a
                // container hidden by an earlier dislike show again; if the express view is null
                // it stays empty but visible.
                container.removeAllViews();
                container.setVisibility(View.VISIBLE);

                if (ad != null) {
                    View bView = ad.getExpressAdView();
                    if (bView != null) {
                        //添加广告标签
                        ImageView imgView = new ImageView(getActivity(BannerAdLoader.this));
                        // The close icon drawable is resolved at runtime by type and name through
                        // RuleConfig, not through a generated resource constant.
                        imgView.setImageResource(RuleConfig.getIdentifier(getActivity(BannerAdLoader.this), "drawable", "gm_dislike_icon"));
                        // The icon is 15 by 15 dp at the right edge.
                        FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(ScreenUtils.dpToPx(getActivity(BannerAdLoader.this), 15), ScreenUtils.dpToPx(getActivity(BannerAdLoader.this), 15));
                        imgParams.gravity = Gravity.RIGHT;
                        // setMargins takes raw pixels, so this is 8 px above and 3 px to the
                        // right, whatever the screen density.
                        imgParams.setMargins(0, 8, 3, 0);
                        imgView.setLayoutParams(imgParams);
                        imgView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping the icon calls the dislike callback directly, so the
                                // container is cleared and hidden without the SDK dislike dialog.
                                dislikeCallback.onSelected(0, "", false);
                            }
                        });
                        TextView labelView = new TextView(getActivity(BannerAdLoader.this));
                        labelView.setText("广告");
                        labelView.setTextColor(Color.LTGRAY);
                        labelView.setTextSize(9);
                        // The label is 30 by 15 dp, placed at the bottom left over the ad.
                        FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(ScreenUtils.dpToPx(getActivity(BannerAdLoader.this), 30), ScreenUtils.dpToPx(getActivity(BannerAdLoader.this), 15));
                        labelParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
                        labelView.setLayoutParams(labelParams);

                        // The FrameLayout stacks its children in the order they are added: the ad
                        // first, then the icon and label drawn over it.
                        FrameLayout fView = new FrameLayout(getActivity(BannerAdLoader.this));
                        fView.addView(bView);
                        // The overlays are added only when SHOW_CLOSE_BUTTON is exactly 1; with
                        // MediationConfig's default of 0 the ad appears without them.
                        if (MediationConfig.SHOW_CLOSE_BUTTON == 1) {
                            fView.addView(imgView);
                            fView.addView(labelView);
                        }
                        container.addView(fView);
                    }
                }
                Log.i(TAG, "banner load success ");
            }
        });
    }

    /**
     * Attached to each loaded ad in onNativeExpressAdLoad; all four callbacks are empty, so
     * clicks, shows and render results cause no action here.
     */
    public TTNativeExpressAd.ExpressAdInteractionListener expressListener = new TTNativeExpressAd.ExpressAdInteractionListener() {
        @Override
        public void onAdClicked(View ad, int type) {
        }

        @Override
        public void onAdShow(View view, int type) {
        }

        @Override
        public void onRenderFail(View view, String msg, int code) {
        }

        @Override
        public void onRenderSuccess(View view, float w, float h) {
        }
    };

    public void release() {
    }

}
