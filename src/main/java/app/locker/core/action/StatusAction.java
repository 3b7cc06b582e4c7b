/*
 * Lets a screen show loading, completion or empty states by delegating to the StatusLayout it
 * returns. Only getStatusLayout has to be implemented; the three state methods have default
 * bodies.
 */
package app.locker.core.action;

import com.obteza.applocker.R;
import com.obteza.applocker.widget.StatusLayout;

/**
 *    desc   : 状态布局意图（加载中、加载完成、空数据）
 */
public interface StatusAction {

    /** 获取状态布局 */
    StatusLayout getStatusLayout();

    /** 显示加载中 */
    default void showLoading() {
        getStatusLayout().showHint(true, R.string.status_layout_loading);
    }

    /** 显示加载完成 */
    default void showComplete() {
        getStatusLayout().hideHint();
    }

    /** 显示空数据提示 */
    default void showEmpty() {
        getStatusLayout().showHint(false, R.string.status_layout_no_data);
    }
}
