/*
 * Draws a 3-by-4 keypad of outlined circles with digits and turns touches into key values for a
 * NumberClickListener. initLayout fixes the column x and row y centres once from the screen size.
 * A touch-down goes through selectKeyAt, which snaps the press to one of those centres and records
 * the key; onDraw fills that circle while fingerUp is 0. Touch-up reports pressedKey to the
 * listener and resets the shared press fields. Each touch step also announces a string resource
 * for accessibility.
 */
package com.obteza.applocker.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.obteza.applocker.R;

import ads.util.ScreenUtils;
import app.locker.core.util.PreferenceUtils;

/**
 * 数字密码键盘
 */
public class NumericKeyboard extends View {
	public NumericKeyboard(Context context) {
		super(context);
		initLayout(context);
	}

	public NumericKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}

	public int screenWidth = 0;
	public float columnSpace = 0f;// 列间距
	public float baseLineY = 0;// 基线y坐标
	public float[] columnX = new float[3];// 列x坐标
	public float[] rowY = new float[4];// 行y坐标
	public float pressedX;// 暂时按键x坐标
	public float pressedY;// 暂时按键y坐标
	/**
	 * -1 means no key, 0 to 9 are digits and -2 is the back key.
	 */
	public int pressedKey = -1;// 按键值
	public int radius = 90;// 圆圈半径
	/**
	 * -1 means idle, 0 means pressed (onDraw fills the circle) and 1 means released (onDraw draws
	 * the outline and clears the press position).
	 */
	public int fingerUp = -1;// 手指抬起
	public NumberClickListener listener;

	// 初始化布局
	private void initLayout(Context context) {
		// 横屏标记存在时取屏幕高度作为宽度，并清除该标记
		if (PreferenceUtils.getBoolean(context, "horizontal_screen", false)){
			Log.i("initData", " " + PreferenceUtils.getBoolean(context, "horizontal_screen", false));
			// The flag is cleared right after it is read, so only the first keyboard built after
			// it is set uses index 1 as its width.
			screenWidth = ScreenUtils.getScreenSize(context)[1];
			PreferenceUtils.putBoolean(context, "horizontal_screen", false);
		}
		else
			screenWidth = ScreenUtils.getScreenSize(context)[0];
		Log.i("initData", " screen_width " + screenWidth);
		// For example, a width of 1080 gives columnSpace 270 (integer division before widening),
		// so the columns sit at 280, 550 and 820.
		columnSpace = screenWidth / 4;

		// Two thirds of the screen height; for a height of 1920 this is 1920 - 640 = 1280, so
		// baseLineY is 320.
		int numberPadHeight = ScreenUtils.getScreenSize(context)[1] - ScreenUtils.getScreenSize(context)[1] / 3;
		baseLineY = numberPadHeight / 4;

		// 设置基线位置
		columnX[0] = 10 + columnSpace;
		columnX[1] = 10 + columnSpace * 2;
		columnX[2] = 10 + columnSpace * 3;
		// Rows are columnSpace apart, so the grid is square; with baseLineY 320 and columnSpace
		// 270 the rows sit at 345, 615, 885 and 1155.
		rowY[0] = 40 + baseLineY - 15;
		rowY[1] = 40 + baseLineY + columnSpace - 15;
		rowY[2] = 40 + baseLineY + columnSpace * 2 - 15;
		rowY[3] = 40 + baseLineY + columnSpace * 3 - 15;

	}

	/** 按键值 */
	public String[] keyValue = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0" };

	public boolean isLock = false;// 是否锁状态

	/** 锁定键盘 */
	public void lock() {
		isLock = true;// 键盘锁状态：true
	}

	public boolean hintHelp = false;

	public void enableBackHint() {
		hintHelp = true;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint defalutStyle = new Paint();// 定义一个画笔
		Paint hintStyle = new Paint();// 用来写提示
		defalutStyle.setColor(Color.WHITE);
		hintStyle.setColor(Color.WHITE);
		defalutStyle.setTextSize(60);// 设置文字大小
		defalutStyle.setStrokeWidth(2);
		hintStyle.setTextSize(50);// 设置文字大小

		BitmapFactory.decodeResource(getResources(), R.mipmap.num_btn);
		BitmapFactory.decodeResource(getResources(), R.mipmap.num_btn_pre);

		// 画数字
		float defaultDigitX = columnSpace;
		// The text baseline is 20.5 below each circle centre (baseLineY + 45.5 against rowY[0] =
		// baseLineY + 25). Each x is 17 left of its circle centre, which roughly centres a size-60
		// glyph.
		float defaultDigitY = (float) (baseLineY + 5.5) + 40;
		canvas.drawText(keyValue[0], defaultDigitX - 7, defaultDigitY, defalutStyle);
		canvas.drawText(keyValue[1], defaultDigitX * 2 - 7, defaultDigitY, defalutStyle);
		canvas.drawText(keyValue[2], defaultDigitX * 3 - 7, defaultDigitY, defalutStyle);
		canvas.drawText(keyValue[3], defaultDigitX - 7, defaultDigitY + columnSpace, defalutStyle);
		canvas.drawText(keyValue[4], defaultDigitX * 2 - 7, defaultDigitY + columnSpace, defalutStyle);
		canvas.drawText(keyValue[5], defaultDigitX * 3 - 7, defaultDigitY + columnSpace, defalutStyle);
		canvas.drawText(keyValue[6], defaultDigitX - 7, defaultDigitY + columnSpace * 2, defalutStyle);
		canvas.drawText(keyValue[7], defaultDigitX * 2 - 7, defaultDigitY + columnSpace * 2, defalutStyle);
		canvas.drawText(keyValue[8], defaultDigitX * 3 - 7, defaultDigitY + columnSpace * 2, defalutStyle);
		// "0" is drawn only in the middle column of the fourth row.
		canvas.drawText(keyValue[9], defaultDigitX * 2 - 7, defaultDigitY + columnSpace * 3, defalutStyle);

		// 画数字按键
		defalutStyle.setColor(Color.WHITE);
		defalutStyle.setAntiAlias(true);
		defalutStyle.setStyle(Style.STROKE);
		canvas.drawCircle(columnX[0], rowY[0], radius, defalutStyle);
		canvas.drawCircle(columnX[1], rowY[0], radius, defalutStyle);
		canvas.drawCircle(columnX[2], rowY[0], radius, defalutStyle);

		canvas.drawCircle(columnX[0], rowY[1], radius, defalutStyle);
		canvas.drawCircle(columnX[1], rowY[1], radius, defalutStyle);
		canvas.drawCircle(columnX[2], rowY[1], radius, defalutStyle);

		canvas.drawCircle(columnX[0], rowY[2], radius, defalutStyle);
		canvas.drawCircle(columnX[1], rowY[2], radius, defalutStyle);
		canvas.drawCircle(columnX[2], rowY[2], radius, defalutStyle);

		// This equals columnX[1], so the zero circle lines up with the middle-column hit box in
		// selectKeyAt; the back key gets no circle.
		float dot = 2 * columnSpace + 10;
		canvas.drawCircle(dot, rowY[3], radius, defalutStyle);

		// 写返回
		float start_x = (float) (columnSpace * 3 - 35);
		float bottom = baseLineY + 70 + columnSpace * 3 - 32;
		if (hintHelp)// 可使用返回帮助
			canvas.drawText("返回", start_x, bottom, hintStyle);// 绘制文字

		// 画暂时按下图案（实心）
		if (pressedX > 0 && pressedY > 0) {
			if (fingerUp == 0) {
				defalutStyle.setColor(Color.WHITE);
				defalutStyle.setStyle(Style.FILL_AND_STROKE);
				canvas.drawCircle(pressedX, pressedY, radius, defalutStyle);
			} else if (fingerUp == 1) {
				defalutStyle.setColor(Color.WHITE);
				defalutStyle.setStyle(Style.STROKE);
				canvas.drawCircle(pressedX, pressedY, radius, defalutStyle);

				pressedX = 0;
				pressedY = 0;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning true consumes ACTION_DOWN, so the view keeps receiving the matching UP or
			// CANCEL.
			selectKeyAt(event.getX(), event.getY());
			return true;

		case MotionEvent.ACTION_UP:
			fingerUp = 1;// 恢复正常状态
			// invalidate only schedules a redraw, and resetSelection below runs before onDraw
			// does.
			invalidate();// 重画
			// pressedKey is still -1 when the touch-down missed every key; the back key reports
			// -2.
			if (listener != null && pressedKey != -1)
				listener.onNumberClick(pressedKey);
			resetSelection();
			announceResource(R.string.numeric_keyboard_up);
			return true;
		case MotionEvent.ACTION_CANCEL:
			resetSelection();
			announceResource(R.string.numeric_keyboard_cancel);
			return true;
		}
		// Other actions, such as moves, are not consumed.
		return false;
	}

	public interface NumberClickListener {
		/**
		 * 数字键盘根据点击的按键回调
		 * 
		 * @param value
		 *            数字0-9中的一个，-2表示返回
		 */
		public void onNumberClick(int value);
	}

	/** 重置 */
	private void resetSelection() {
		pressedX = 0;
		pressedY = 0;
		fingerUp = -1;
		pressedKey = -1;
	}

	/**
	 * 设定数字键盘按键被点击时的回调
	 * 
	 * @param listener
	 *            实现NumberClickListener接口的实例
	 */
	public void setOnNumberClick(NumberClickListener listener) {
		this.listener = listener;
	}

	/** 根据触摸位置选中按键，设置按键样式 */
	private void selectKeyAt(float x, float y) {
		// Hit boxes are squares of plus or minus 70 around each centre, smaller than the drawn
		// radius of 90. For example, x = 300 is within 70 of columnX[0] = 280, and y = 400 is
		// within 70 of rowY[0] = 345, so key 1 is chosen.
		if (columnX[0] - 70 <= x && x <= columnX[0] + 70) {// 按下1、4、7中的一个
			pressedX = columnX[0];
			if (rowY[0] - 70 <= y && rowY[0] + 70 >= y) {// 按下了1
				pressedY = rowY[0];
				pressedKey = 1;
			} else if (rowY[1] - 70 <= y && rowY[1] + 70 >= y) {// 按下了4
				pressedY = rowY[1];
				pressedKey = 4;
			} else if (rowY[2] - 70 <= y && rowY[2] + 70 >= y) {// 按下了7
				pressedY = rowY[2];
				pressedKey = 7;
			}
			fingerUp = 0;
			invalidate();// 重画
		} else if (columnX[1] - 70 <= x && x <= columnX[1] + 70) {// 点击了2、5、8、0中的一个
			pressedX = columnX[1];
			if (rowY[0] - 70 <= y && rowY[0] + 70 >= y) {// 按下了2
				pressedY = rowY[0];
				pressedKey = 2;
			} else if (rowY[1] - 70 <= y && rowY[1] + 70 >= y) {// 按下了5
				pressedY = rowY[1];
				pressedKey = 5;
			} else if (rowY[2] - 70 <= y && rowY[2] + 70 >= y) {// 按下了8
				pressedY = rowY[2];
				pressedKey = 8;
			} else if (rowY[3] - 70 <= y && rowY[3] + 70 >= y) {// 按下了0
				pressedY = rowY[3];
				pressedKey = 0;
			}
			fingerUp = 0;
			invalidate();// 重画
		} else if (columnX[2] - 70 <= x && x <= columnX[2] + 70) {// 按下3、6、9、返回中的一个
			pressedX = columnX[2];
			if (rowY[0] - 70 <= y && rowY[0] + 70 >= y) {// 按下了3
				pressedY = rowY[0];
				pressedKey = 3;
				fingerUp = 0;
				invalidate();// 重画
			} else if (rowY[1] - 70 <= y && rowY[1] + 70 >= y) {// 按下了6
				pressedY = rowY[1];
				pressedKey = 6;
				fingerUp = 0;
				invalidate();// 重画
			} else if (rowY[2] - 70 <= y && rowY[2] + 70 >= y) {// 按下了9
				pressedY = rowY[2];
				pressedKey = 9;
				fingerUp = 0;
				invalidate();// 重画
			} else if (rowY[3] - 70 <= y && rowY[3] + 70 >= y) {// 按下了返回
				// Unlike the other keys, this branch sets neither fingerUp nor invalidate, so no
				// filled circle appears, but ACTION_UP still passes -2 to the listener.
				pressedY = rowY[3];
				// 通过设置-2，跟正常数字键盘值区分
				pressedKey = -2;
			}
		}
		// This runs even when the touch matched no key.
		announceResource(R.string.numeric_keyboard_down);
	}

	/** 描述数字键盘的事件和状态 */
	private void announceResource(final int resourceId) {
		setContentDescription(getContext().getString(resourceId));
		sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
		// Clearing the description afterwards limits the text to this single announcement.
		setContentDescription(null);
	}
}
