/*
 * Gives message dialogs one constant for the default tips icon.
 */
package lib.ui.base.constant;

import com.obteza.applocker.R;

/**
 *    desc   : 消息对话框图标
 */
public final class MessageIcons {

    /** 默认提示图标 */
    public static final int DEFAULT = R.drawable.ic_dialog_tips;

    private MessageIcons() {}
}
