/*
 * Shows the support email and copies its current text to the clipboard when the copy button is
 * tapped.
 */
package com.obteza.applocker.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.obteza.applocker.R;
import com.obteza.applocker.common.MyActivity;

/**
 * 联系客服：客服邮箱与工作时间，可复制邮箱
 */
public final class ContactActivity extends MyActivity {

    public AppCompatTextView emailText;
    public AppCompatTextView copyButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_contact;
    }

    @Override
    public void initView() {
        emailText = findViewById(R.id.tv_contact_email);
        copyButton = findViewById(R.id.tv_contact_copy);
        setOnClickListener(copyButton);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View view) {
        if (view == copyButton) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies whatever the email view displays, labelled email, replacing the previous
            // primary clip, then confirms with a toast.
            clipboard.setPrimaryClip(ClipData.newPlainText("email", emailText.getText()));
            toast(R.string.contact_copied);
        }
    }
}
