/*
 * Shares an invitation through the system share sheet, with text built from the invite_text
 * template filled with the app name and the download link.
 */
package com.obteza.applocker.ui.activity;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.obteza.applocker.R;
import com.obteza.applocker.common.MyActivity;

/**
 * 邀请好友：通过系统分享发送邀请文字和下载链接
 */
public final class InviteFriendsActivity extends MyActivity {

    public AppCompatTextView shareButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_invite_friends;
    }

    @Override
    public void initView() {
        shareButton = findViewById(R.id.tv_invite_share);
        setOnClickListener(shareButton);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View view) {
        if (view == shareButton) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_text, getString(R.string.app_name), getString(R.string.invite_url)));
            // Wrapping in a chooser titled invite_share leaves the target choice to the user even
            // when a default sharing app is set.
            startActivity(Intent.createChooser(intent, getString(R.string.invite_share)));
        }
    }
}
