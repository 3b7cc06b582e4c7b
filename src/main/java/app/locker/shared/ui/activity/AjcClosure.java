/*
 * Around-advice closure for the aspect runtime. run takes the activity and the join point from its
 * stored state, in that order, passes them to UnlockByPasswordActivity.onAuthenticationFail, and
 * returns null.
 */
package app.locker.shared.ui.activity;

import com.obteza.applocker.ui.activity.UnlockByPasswordActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * 切面闭包：权限通过后执行 UnlockByPasswordActivity 的指纹不匹配处理
 */
public class AjcClosure extends AroundClosure {

    public AjcClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        UnlockByPasswordActivity.onAuthenticationFail((UnlockByPasswordActivity) state[0], (JoinPoint) state[1]);
        return null;
    }
}
