/*
 * Keeps a button enabled only while every registered text field is non-empty. A Builder collects
 * the fields, the button and the alpha option. Building the helper registers it as a TextWatcher
 * on each field and runs one check at once; after that, every text change re-checks all the
 * fields.
 */
package lib.shared.app.helper;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 *    desc   : 输入框联动按钮：每个输入框都有内容时按钮才可点击
 */
public final class InputHelper implements TextWatcher {

    private final List<TextView> inputs;
    private final View button;
    private final boolean alphaEnabled;

    private InputHelper(Builder builder) {
        inputs = builder.inputs;
        button = builder.button;
        alphaEnabled = builder.alphaEnabled;
        for (TextView input : inputs) {
            input.addTextChangedListener(this);
        }
        // Runs once at construction so the button already matches fields that were prefilled
        // before the helper was built.
        notifyChanged();
    }

    public static Builder with(Activity activity) {
        return new Builder();
    }

    /** 按输入框内容刷新按钮状态 */
    public void notifyChanged() {
        // With no fields registered the loop never runs, and the button is enabled.
        boolean enabled = true;
        for (TextView input : inputs) {
            // TextUtils.isEmpty treats only null or zero-length text as empty, so text made only
            // of spaces still enables the button.
            if (TextUtils.isEmpty(input.getText())) {
                enabled = false;
                break;
            }
        }
        // A button must have been set on the Builder; a null button throws here, both at build
        // time and on every later change.
        button.setEnabled(enabled);
        if (alphaEnabled) {
            // When disabled the button is drawn at half opacity; with alphaEnabled false its alpha
            // is never touched.
            button.setAlpha(enabled ? 1f : 0.5f);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only this callback does any work; the other two exist because TextWatcher requires them.
        notifyChanged();
    }

    public static final class Builder {

        private final List<TextView> inputs = new ArrayList<>();
        private View button;
        private boolean alphaEnabled;

        public Builder addInput(TextView input) {
            inputs.add(input);
            return this;
        }

        public Builder setButton(View button) {
            this.button = button;
            return this;
        }

        /** 不可点击时按钮半透明 */
        public Builder setAlphaEnabled(boolean alphaEnabled) {
            this.alphaEnabled = alphaEnabled;
            return this;
        }

        public InputHelper build() {
            return new InputHelper(this);
        }
    }
}
