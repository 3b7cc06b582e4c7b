/*
 * Draws a pull-to-refresh header for SmartRefreshLayout: a filled band whose lower edge curves
 * with the pull, a circle that pops up out of it, a spinning arc while refreshing and a
 * three-phase closing effect when done. The layout calls onMoving during drag, onReleased on
 * let-go and onFinish at the end. These set public fields such as dragOffset, centerY, curveRatio
 * and the show and rotating flags, start animators that keep changing them, and invalidate.
 * dispatchDraw reads that shared state and paints the layers in a fixed order, flipping the canvas
 * when the component serves as the footer.
 */
package app.ui.refresh.header;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;
import com.scwang.smart.refresh.layout.util.SmartUtil;

/**
 * 水波纹样式的下拉刷新头部控件。
 *
 * 支持下拉、松手回弹、刷新中旋转动画与完成动画，也可作为刷新尾部使用。
 */
public class WaveRefreshHeader extends SimpleComponent implements RefreshHeader {

    // ---------- 状态管理 ----------
    /** 是否处于拖拽锁定状态 */
    public boolean dragLocked;
    /** 是否显示中心圆 */
    public boolean showCircle;
    /** 是否在旋转动画中 */
    public boolean rotating;
    /** 是否正在画波浪 */
    public boolean showWave;
    /** 旋转圆弧是否在伸长 */
    public boolean growing = true;

    // ---------- 尺寸与坐标 ----------
    /** 头部高度 */
    public float viewHeight;
    /** 中心圆 Y 坐标 */
    public float centerY;
    /** 中心圆半径 */
    public float circleRadius;
    /** 向下拖拽偏移 */
    public float dragOffset;
    /** 旋转圆弧终止角度 */
    public int arcEnd = 90;
    /** 旋转圆弧起始位置 */
    public int arcStart = 90;

    // ---------- 动画相关 ----------
    public float finishProgress;
    /**
     * Grows from 0 toward 1 while the release bounce lifts, and drives drawClosingArc; it is reset
     * to 0 when the circle appears.
     */
    public float curveRatio;
    /** 旋转圆弧的最大扫过角度 */
    public static final int MAX_SWEEP_ANGLE = 270;

    // ---------- 工具 ----------
    public Paint wavePaint;
    public Paint circlePaint;
    public Paint strokePaint;
    public Path wavePath;
    /**
     * Null until onInitialized, and while it is null dispatchDraw never flips for footer use.
     */
    public RefreshKernel refreshKernel;
    public int currentOffset;

    public WaveRefreshHeader(Context context) {
        this(context, null);
    }

    public WaveRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        this.mSpinnerStyle = SpinnerStyle.FixedBehind;
        setMinimumHeight(SmartUtil.dp2px(100.0f));

        wavePaint = new Paint();
        wavePaint.setColor(0xff11bbff);
        wavePaint.setAntiAlias(true);

        circlePaint = new Paint();
        circlePaint.setColor(Color.WHITE);
        circlePaint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The 2dp stroke also spaces the rings: both the spinning and the fading ring sit two
        // stroke widths outside circleRadius.
        strokePaint.setStrokeWidth(SmartUtil.dp2px(2.0f));

        wavePath = new Path();
    }

    /**
     * 两种模式支持：1. 作为刷新头部；2. 作为刷新尾部时上下翻转绘制。
     */
    @Override
    public void dispatchDraw(@NonNull Canvas canvas) {
        int width = getWidth();
        // The height is the live drag offset rather than the view height, so the fill grows with
        // the pull.
        int height = currentOffset;

        // 作为刷新尾部使用时，需要上下翻转
        boolean isFooter = (refreshKernel != null)
                && equals(refreshKernel.getRefreshLayout().getRefreshFooter());
        if (isFooter) {
            canvas.save();
            canvas.translate(0, getHeight());
            canvas.scale(1, -1);
        }

        // 编辑模式开启
        if (isInEditMode()) {
            showCircle = true;
            rotating = true;
            viewHeight = height;
            arcEnd = 270;
            centerY = height / 2f;
            circleRadius = height / 6f;
        }

        // The order sets the layering: fill first, then the closing arc, the circle with its wave,
        // the spinning arc, and the finish effects on top.
        drawWaveFill(canvas, width, height);
        drawClosingArc(canvas, width);
        drawCenterCircle(canvas, width);
        drawRotatingArc(canvas, width);
        drawFinishAnimation(canvas, width);

        if (isFooter) {
            canvas.restore();
        }
        super.dispatchDraw(canvas);
    }

    // ---------- 绘制各个元素 ----------

    /** 绘制矩形波形填充 */
    public void drawWaveFill(Canvas canvas, int width, int height) {
        // The quadratic edge bulges by exactly dragOffset at the middle: with maxHeight 300 and
        // dragOffset 50 the control point is at 400, and the curve midpoint is (300 + 800 + 300) /
        // 4 = 350. A negative dragOffset during the bounce bows the edge upward.
        float maxHeight = Math.min(viewHeight, height);
        if (dragOffset != 0) {
            wavePath.reset();
            wavePath.lineTo(width, 0);
            wavePath.lineTo(width, maxHeight);
            wavePath.quadTo(width / 2f, 2 * dragOffset + maxHeight, 0, maxHeight);
            wavePath.close();
            canvas.drawPath(wavePath, wavePaint);
        } else {
            canvas.drawRect(0, 0, width, maxHeight, wavePaint);
        }
    }

    /** 绘制刷新完成动画（渐隐圆环、下落的圆、收起的弧） */
    public void drawFinishAnimation(Canvas canvas, int width) {
        // finishProgress runs through three phases: below 0.3 a ring fades out, from 0.3 to 0.7
        // the circle falls, and from 0.7 to 1 a bump on the bottom edge flattens.
        float progress = finishProgress;
        if (progress > 0) {
            int color = strokePaint.getColor();
            // y: 渐隐大圆
            if (progress < 0.3) {
                float mid = width / 2f;
                canvas.drawCircle(mid, centerY, circleRadius, circlePaint);
                // At progress 0.15 the ring radius is circleRadius plus three stroke widths and
                // alpha is 127; the original color is restored right after, so later strokes are
                // unaffected.
                float radius = (int) (circleRadius + strokePaint.getStrokeWidth() * 2 * (1 + progress / 0.3f));
                strokePaint.setColor(ColorUtils.setAlphaComponent(color, (int) (255 * (1 - progress / 0.3f))));
                canvas.drawArc(
                        new RectF(mid - radius, centerY - radius, mid + radius, centerY + radius),
                        0, 360, false, strokePaint
                );
            }
            strokePaint.setColor(color);

            // x: 下落的圆与波形
            if (progress >= 0.3 && progress < 0.7) {
                float pr = (progress - 0.3f) / 0.4f;
                float mid = width / 2f;
                // Overwrites centerY, moving it from viewHeight/2 at pr 0 to viewHeight at pr 1.
                // drawRisingWave only draws while showWave is set, so the flag is raised just for
                // that call.
                centerY = (int) (viewHeight / 2f + (viewHeight - viewHeight / 2f) * pr);
                canvas.drawCircle(mid, centerY, circleRadius, circlePaint);
                if (centerY >= viewHeight - 2 * circleRadius) {
                    showWave = true;
                    drawRisingWave(canvas, width, pr);
                }
                showWave = false;
            }

            // z: 上拉消失
            if (progress >= 0.7 && progress <= 1) {
                float pr = (progress - 0.7f) / 0.3f;
                // The bump widens from circleRadius to 3·circleRadius on each side while its
                // control height falls from circleRadius to 0, so at pr 1 it is flat.
                float startX = (int) (width / 2f - circleRadius - 2 * circleRadius * pr);
                float endX = width - startX;
                wavePath.reset();
                wavePath.moveTo(startX, viewHeight);
                wavePath.quadTo(width / 2f, viewHeight - circleRadius * (1 - pr), endX, viewHeight);
                canvas.drawPath(wavePath, circlePaint);
            }
        }
    }

    /** 绘制刷新中旋转的小圆弧 */
    public void drawRotatingArc(Canvas canvas, int width) {
        if (rotating) {
            float radius = circleRadius + strokePaint.getStrokeWidth() * 2;
            // The two ends advance at different speeds. While growing, the sweep gains 7 degrees
            // per frame; otherwise it loses 7. The direction flips at MAX_SWEEP_ANGLE and at 10.
            arcStart += growing ? 3 : 10;
            arcEnd += growing ? 10 : 3;
            arcStart %= 360;
            arcEnd %= 360;
            int sweep = arcEnd - arcStart;
            // Both ends are kept in 0–359, so the sweep is wrapped: start 350 and end 20 give -330
            // + 360 = 30.
            if (sweep < 0) sweep += 360;
            float midX = width / 2f;
            canvas.drawArc(
                    new RectF(
                            midX - radius, centerY - radius,
                            midX + radius, centerY + radius),
                    arcStart, sweep, false, strokePaint
            );
            if (sweep >= MAX_SWEEP_ANGLE) {
                growing = false;
            } else if (sweep <= 10) {
                growing = true;
            }
            // Invalidating from inside the draw keeps the arc moving every frame while rotating is
            // true.
            invalidate();
        }
    }

    /** 绘制收纳弧线（松手后的弧形缩回效果） */
    public void drawClosingArc(Canvas canvas, int width) {
        // startX runs from mid − 4r at ratio 0 toward mid − 1.3r at 0.9. With r 50, mid 540 and
        // ratio 0.5 the arc spans 415 to 665 with its control point 50 above centerY, and from 0.9
        // a full circle replaces it.
        if (curveRatio <= 0) return;
        float mid = width / 2f;
        float startX = mid - 4 * circleRadius + 3 * curveRatio * circleRadius;
        if (curveRatio < 0.9) {
            wavePath.reset();
            wavePath.moveTo(startX, centerY);
            wavePath.quadTo(mid, centerY - circleRadius * curveRatio * 2, width - startX, centerY);
            canvas.drawPath(wavePath, circlePaint);
        } else {
            canvas.drawCircle(mid, centerY, circleRadius, circlePaint);
        }
    }

    /** 松手后，上升波浪动画 */
    public void drawRisingWave(Canvas canvas, int width, float pr) {
        // The start lies on the circle: ctlY is r·pr/2 below centerY, and dx satisfies dx² +
        // (r·pr/2)² = r². The path curves down to the band edge at viewHeight + dragOffset,
        // crosses, and mirrors back up, so the circle and the band look joined.
        if (!showWave) return;
        float waveHeight = viewHeight + dragOffset;
        float ctlY = centerY + circleRadius * pr / 2f;
        float dx = (float) Math.sqrt(circleRadius * circleRadius * (1 - pr * pr / 4));
        float mid = width / 2f;
        float startX = mid + dx;
        float ctlX  = mid + 3 * circleRadius / 4 * (1 - pr);
        float endX  = circleRadius + ctlX;
        float revEndX = (width - endX);
        float revCtlX = (width - ctlX);
        float revX  = (width - startX);

        wavePath.reset();
        wavePath.moveTo(startX, ctlY);
        wavePath.quadTo(ctlX, waveHeight, endX, waveHeight);
        wavePath.lineTo(revEndX, waveHeight);
        wavePath.quadTo(revCtlX, waveHeight, revX, ctlY);
        canvas.drawPath(wavePath, circlePaint);
    }

    /** 画中心小圆和随后波浪 */
    public void drawCenterCircle(Canvas canvas, int width) {
        if (showCircle) {
            float mid = width / 2f;
            canvas.drawCircle(mid, centerY, circleRadius, circlePaint);
            // pr is the band edge as a fraction of viewHeight: viewHeight 300 with dragOffset −60
            // gives 0.8.
            float pr = (viewHeight + dragOffset) / viewHeight;
            drawRisingWave(canvas, width, pr);
        }
    }

    // ---------- 生命周期与状态回调 ----------

    /**
     * 松手后播放回弹动画，随后进入刷新中的旋转状态
     */
    @Override
    public void onReleased(@NonNull RefreshLayout layout, int refreshHeight, int maxDragHeight) {
        dragLocked = false;
        viewHeight = refreshHeight;
        circleRadius = refreshHeight / 6f;

        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        // For example, dragOffset 100 with viewHeight 300 gives maxLift 80 and the keyframes 100,
        // 0, −80, 0, −32, 0 over one second.
        float maxLift = Math.min(dragOffset * 0.8f, viewHeight / 2);
        ValueAnimator animator = ValueAnimator.ofFloat(dragOffset, 0, -maxLift * 1, 0, -maxLift * 0.4f, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            int phase = 0;
            float lastProgress = 0;
            float lastDelta = 0;
            float lastCenterY;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (phase == 0 && value <= 0) {
                    phase = 1;
                    lastDelta = Math.abs(value - dragOffset);
                }
                if (phase == 1) {
                    // Phase 1 follows the lift: progress is the lifted share of maxLift, and the
                    // circle center rides at viewHeight + value. Once progress drops below the
                    // last curveRatio the lift has peaked, and phase 2 shows the circle with its
                    // wave.
                    float progress = -value / maxLift;
                    lastProgress = progress;
                    if (progress < curveRatio) {
                        phase = 2;
                        curveRatio = 0;
                        showWave = true;
                        showCircle = true;
                        lastCenterY = centerY;
                    } else {
                        curveRatio = progress;
                        centerY = viewHeight + value;
                        lastDelta = Math.abs(value - dragOffset);
                    }
                }
                if (phase == 2) {
                    if (centerY > viewHeight / 2) {
                        // Each frame moves the circle up by the last phase-1 step, but never below
                        // the straight path from lastCenterY to viewHeight/2 over the animation
                        // fraction, so it reaches half height by the end.
                        centerY = Math.max(viewHeight / 2, centerY - lastDelta);
                        float fraction = animation.getAnimatedFraction();
                        float maxCenterY = lastCenterY + (viewHeight / 2 - lastCenterY) * fraction;
                        if (centerY > maxCenterY) {
                            centerY = maxCenterY;
                        }
                    }
                }
                // dragOffset still holds the previous frame's value, so value < dragOffset means
                // the animation is falling. Once phase 2 has begun, that is the dip toward
                // −0.4·maxLift, and the spinning arc starts there at 90 degrees.
                if (showWave && value < dragOffset) {
                    rotating = true;
                    showWave = false;
                    growing = true;
                    arcStart = 90;
                    arcEnd = 90;
                }
                // While a new drag holds dragLocked, the animator stops writing dragOffset, so the
                // finger input wins.
                if (!dragLocked) {
                    dragOffset = value;
                    invalidate();
                }
            }
        });
        animator.setInterpolator(interpolator);
        animator.setDuration(1000);
        animator.start();
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {
        currentOffset = offset;
        if (isDragging || dragLocked) {
            dragLocked = true;
            viewHeight = headerHeight;
            // dragOffset is 80% of the pull beyond headerHeight: offset 400 with header 300 gives
            // 80, and pulls within the header give 0. dragLocked keeps this branch active until
            // onReleased clears it.
            dragOffset = Math.max(offset - headerHeight, 0) * 0.8f;
        }
        invalidate();
    }

    /**
     * 刷新结束，播放完成动画并返回其时长
     */
    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        int duration = 800;
        showCircle = false;
        // Clearing these stops the circle and the self-invalidating arc before the finish phases
        // draw; 800 ms is also the value returned to the layout.
        rotating  = false;
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator valueAnimator) {
                finishProgress = (float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setDuration(duration);
        animator.start();
        return duration;
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDrag) {
        refreshKernel = kernel;
    }

    /** 设置颜色：第一个为背景色，第二个为圆与圆弧的颜色 */
    @Override
    @Deprecated
    public void setPrimaryColors(@ColorInt int... colors) {
        // With a single color only the fill changes, and the circle and strokes keep their
        // previous color.
        if (colors.length > 0) {
            wavePaint.setColor(colors[0]);
            if (colors.length > 1) {
                circlePaint.setColor(colors[1]);
                strokePaint.setColor(colors[1]);
            }
        }
    }
}
