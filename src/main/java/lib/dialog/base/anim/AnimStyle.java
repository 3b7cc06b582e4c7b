/*
 * Gives dialogs one constant for the scale animation style resource.
 */
package lib.dialog.base.anim;

import com.obteza.applocker.R;

/**
 *    desc   : 对话框动画样式
 */
public final class AnimStyle {

    /** 缩放动画 */
    public static final int DIALOG = R.style.DialogAnimStyle;

    private AnimStyle() {}
}
