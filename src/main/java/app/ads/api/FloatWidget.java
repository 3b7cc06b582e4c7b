/*
 * Adds a draggable floating icon to an activity's content view. A tap opens CpsActivity with the
 * given cpsType, and the close button removes the icon. init only forwards shared request params
 * to AdGoodsApi. showAt inflates the layout, places it, and wires one touch listener that both
 * drags the icon and tells taps from drags before attaching it; each call adds a new icon without
 * removing earlier ones.
 */
package app.ads.api;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.midu.cpslibrary.R;
import com.midu.shop.CpsActivity;

import java.util.Map;

import ads.util.ScreenUtils;

/**
 * 在页面上显示可拖动的悬浮图标
 */


public class FloatWidget {

    public static void init(Application application, final Map<String, String> params) {
        AdGoodsApi.putCommonParams(params);
    }

    public static void show(Activity activity, final int cpsType, int iconType) {
        showAt(activity, cpsType, iconType, 0, 0);
    }


    public static void showAt(Activity activity, final int cpsType, int iconType, int x, int y) {
        int defaultX;
        int defaultY;
        ViewGroup contentView = activity.findViewById(android.R.id.content);
        // The default spot is 240 in from the right edge and 150 above mid-height: on a 1080 by
        // 2340 screen that gives x 840 and y 1020.
        defaultX = ScreenUtils.getScreenWidth(activity) - 240;
        defaultY = ScreenUtils.getScreenHeight(activity) / 2 - 150;

        final FrameLayout floatLayout = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.cps_float, contentView, false);
        ImageView iconView = floatLayout.findViewById(R.id.ivFloat);
        // Only icon types 1 and 2 load an animated GIF through Glide; any other value loads
        // nothing here.
        if (iconType == 1) {
            Glide.with(activity).asGif().load(Integer.valueOf(R.mipmap.cps_red_gif)).into(iconView);
        } else if (iconType == 2) {
            Glide.with(activity).asGif().load(Integer.valueOf(R.mipmap.cps_redy_gif)).into(iconView);
        }
        ImageView closeView = floatLayout.findViewById(R.id.ivClose);

        // Setting a click listener makes the icon clickable, so its own touch handling claims the
        // down event and the later move and up events keep reaching the touch listener, which
        // returns false.
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转由触摸监听处理
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(activity, "下次再见,拜拜", Toast.LENGTH_LONG).show();
                ViewParent parent = floatLayout.getParent();
                if (parent != null && parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(floatLayout);
                }
            }
        });

        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // Only positive coordinates override the default, so passing 0 (as show does) or a
        // negative value uses the default spot.
        floatLayout.setTranslationX(x > 0 ? x : defaultX);
        floatLayout.setTranslationY(y > 0 ? y : defaultY);


        final Runnable openPage = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "跳转页面中...", Toast.LENGTH_LONG).show();
                CpsActivity.start(activity, cpsType);
            }
        };

        iconView.setOnTouchListener(new View.OnTouchListener() {
            private Handler handler = new Handler();
            private double lastX;
            private double lastY;
            // Drag threshold in raw screen units: once the finger is more than 50 from where it
            // went down on either axis, the gesture counts as a drag and no page opens.
            private int touchSlop = 50;
            private boolean moved;
            private double downX;
            private double downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        downX = event.getRawX();
                        downY = event.getRawY();
                        // Cancels a page open still pending from an earlier tap, so two quick taps
                        // start only one page.
                        handler.removeCallbacks(openPage);
                        moved = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int rawX = (int) event.getRawX();
                        int rawY = (int) event.getRawY();
                        // Deltas are measured from the previous move event, not from the down
                        // point, so the icon follows the finger step by step; the down point is
                        // used only for the slop test.
                        double dx = rawX - lastX;
                        double dy = rawY - lastY;
                        lastX = rawX;
                        lastY = rawY;
                        floatLayout.setX(floatLayout.getX() + (int) dx);
                        floatLayout.setY(floatLayout.getY() + (int) dy);
                        contentView.updateViewLayout(floatLayout, params);
                        if (Math.abs(downX - lastX) > touchSlop
                                || Math.abs(downY - lastY) > touchSlop) {
                            handler.removeCallbacks(openPage);
                            moved = true;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        if (moved){
                            handler.removeCallbacks(openPage);
                        }else {
                            // A tap posts the page open 100 ms later instead of running it, so a
                            // following down event can still cancel it.
                            handler.postDelayed(openPage,100);
                        }
                        downX = event.getRawX();
                        downY = event.getRawY();
                        break;

                }
                return false;
            }
        });

        contentView.addView(floatLayout, params);
    }




}
