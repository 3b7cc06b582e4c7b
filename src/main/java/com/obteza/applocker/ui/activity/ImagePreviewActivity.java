/*
 * Shows a full-screen, swipeable preview of images given as address strings. launchAt packs the
 * list and a start position into the "picture" and "index" extras, and initData reads them back to
 * feed an ImagePreviewAdapter wrapped for the ViewPager. The indicator style depends on the number
 * of images, and tapping an image closes the screen. The status bar and navigation bar are hidden.
 */
package com.obteza.applocker.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.base.BaseAdapter;
import com.qq.e.adsa.GDTUtils;
import com.obteza.applocker.R;
import com.obteza.applocker.common.MyActivity;
import com.obteza.applocker.ui.adapter.ImagePreviewAdapter;
import com.obteza.applocker.ui.adapter.RecyclerPagerAdapter;

import app.locker.core.aop.DebugLog;
import app.locker.core.aspect.PermissionAspect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

/**
 *    desc   : 图片预览界面
 */
public final class ImagePreviewActivity extends MyActivity
        implements ViewPager.OnPageChangeListener, BaseAdapter.OnItemClickListener {

    /**
     * Opens at the first image.
     */
    public static void launch(Context context, List<String> pictureAddress) {
        launchAt(context, pictureAddress, 0);
    }

    @DebugLog
    @PermissionAspect
    public static void launchAt(Context context, List<String> pictureAddress, int currentIndex) {
        // A null or empty list starts nothing.
        if (pictureAddress == null || pictureAddress.isEmpty()) {
            return;
        }
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        // 检查图片数量
        if (pictureAddress.size() > 2500) {
            // Above 2500 entries, only the image at currentIndex is sent. For example, 3000
            // addresses with index 5 become a one-element list; "index" still holds 5, but
            // initData skips index handling when there is a single image. currentIndex must be
            // within the list here.
            pictureAddress = Collections.singletonList(pictureAddress.get(currentIndex));
        }
        // Any other List type is copied into an ArrayList, so the extra is always an ArrayList
        // that initData can read with getStringArrayList.
        if (pictureAddress instanceof ArrayList) {
            intent.putExtra("picture", (ArrayList<String>) pictureAddress);
        } else {
            intent.putExtra("picture", new ArrayList<>(pictureAddress));
        }
        intent.putExtra("index", currentIndex);
        // A context that is not an Activity has no task to start into, so FLAG_ACTIVITY_NEW_TASK
        // is added.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Wraps one address in a one-element list, so the preview shows no indicator.
     */
    public static void start(Context context, String pictureAddress) {
        ArrayList<String> pictureArray = new ArrayList<>(1);
        pictureArray.add(pictureAddress);
        launch(context, pictureArray);
    }

    public ViewPager viewPager;
    /**
     * Also supplies the total count shown by onPageSelected.
     */
    public ImagePreviewAdapter imageAdapter;

    /**
     * Used for 2 to 9 images.
     */
    public CircleIndicator circleIndicator;

    /**
     * Used for 10 or more images.
     */
    public TextView indicatorText;
    @Override
    public int getLayoutId() {
        return R.layout.activity_image_preview;
    }

    @Override
    public void initView() {
        viewPager = findViewById(R.id.vp_image_preview_pager);
        circleIndicator = findViewById(R.id.ci_image_preview_indicator);
        indicatorText = findViewById(R.id.tv_image_preview_indicator);
        // 加载插屏广告
        GDTUtils.getInstance(getContext()).loadInterPopRandom(getActivity(), GDTUtils.interPopPercent, null);
    }

    @Override
    public void initData() {
        // Returns null when the extra is missing; in that case, or with an empty list, the
        // activity finishes.
        ArrayList<String> pictureAddress = getStringArrayList("picture");
        if (pictureAddress == null || pictureAddress.isEmpty()) {
            // 表示传入的地址无效
            finish();
            return;
        }

        imageAdapter = new ImagePreviewAdapter(this);
        imageAdapter.setData(pictureAddress);
        imageAdapter.setOnItemClickListener(this);

        viewPager.setAdapter(new RecyclerPagerAdapter(imageAdapter));

        // With a single image there is no indicator and no start index, so the pager stays on page
        // 0. For example, 5 images get dots and 12 images get the text "1/12".
        if (pictureAddress.size() != 1) {
            if (pictureAddress.size() < 10) {
                // 设置圆点指示器
                circleIndicator.setVisibility(View.VISIBLE);
                circleIndicator.setViewPager(viewPager);
            } else {
                // 设置数字指示器
                indicatorText.setVisibility(View.VISIBLE);
                // 监听 ViewPager 页面切换
                viewPager.addOnPageChangeListener(this);
            }

            int pictureIndex = getInt("index");
            // An index at or beyond the list size is ignored, and the pager stays on page 0.
            if (pictureIndex < pictureAddress.size()) {
                viewPager.setCurrentItem(pictureIndex);
                // Called directly because setCurrentItem(0) does not change the page and so fires
                // no callback; this fills the text for the first page. In the dot case it only
                // updates the hidden text view.
                onPageSelected(pictureIndex);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When the listener was never added, as with dots or a single image, the removal does
        // nothing.
        viewPager.removeOnPageChangeListener(this);
    }

    /**
     * {@link ViewPager.OnPageChangeListener}
     */

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @SuppressLint("SetTextI18n")
    @Override
    public void onPageSelected(int position) {
        // Arithmetic runs before string joining and position is zero-based. For example, position
        // 2 of 12 images shows "3/12".
        indicatorText.setText(position + 1 + "/" + imageAdapter.getItemCount());
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    /**
     * {@link BaseAdapter.OnItemClickListener}
     */

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // A tap on any image closes the preview. The isFinishing check stops repeated taps from
        // calling finish again.
        if (!isFinishing()) {
            finish();
        }
    }

    // 隐藏状态栏和导航栏
    @Override
    @NonNull
    public ImmersionBar createStatusBarConfig() {
        // Adds hiding of both the status bar and the navigation bar to the base configuration.
        return super.createStatusBarConfig().hideBar(BarHide.FLAG_HIDE_BAR);
    }

    /**
     * Asks for light rather than dark status bar text.
     */
    @Override
    public boolean isStatusBarDarkFont() {
        return false;
    }
}
