/*
 * Builds the account and settings screen: a login header with avatar, name and VIP badge, plus
 * rows that open other screens, pick the auto-lock delay, or log out. initView binds every view
 * and registers them for onClick, and initData fills the lock-time options from resources and the
 * stored position. Each resume reloads cached user info, redraws the header for the logged-in or
 * logged-out state, and hides the password and privacy rows in mode 1. Account logout sends a
 * verification code to the account's phone when there is one, asks for the code, and on a 200
 * reply resets the header through showLoggedOut.
 */
package com.obteza.applocker.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.LifecycleOwner;

import com.hjq.base.BaseDialog;
import com.qq.e.adsa.FeedbackActivityNew;
import com.qq.e.adsa.GDTUtils;
import com.obteza.applocker.R;
import com.obteza.applocker.common.MyFragment;
import com.obteza.applocker.http.response.UserInfoConfig;
import com.obteza.applocker.ui.activity.ContactActivity;
import com.obteza.applocker.ui.activity.FavorableCommentActivity;
import com.obteza.applocker.ui.activity.FileSettingActivity;
import com.obteza.applocker.ui.activity.HomeActivity;
import com.obteza.applocker.ui.activity.IntruderActivity;
import com.obteza.applocker.ui.activity.InviteFriendsActivity;
import com.obteza.applocker.ui.activity.LanguageActivity;
import com.obteza.applocker.ui.activity.LoginActivity;
import com.obteza.applocker.ui.activity.PassWordSettingActivity;
import com.obteza.applocker.ui.activity.PrivacyActivity;
import com.obteza.applocker.ui.activity.VipCenterActivity;
import com.obteza.applocker.ui.dialog.InputDialog;
import com.obteza.applocker.ui.dialog.MenuDialog;

import com.obteza.applocker.aop.OnClickView;
import app.locker.core.http.api.LogoutApi;
import app.locker.core.http.model.HttpData;
import app.locker.core.util.ActivityUtils;
import app.locker.core.util.AppPreferences;
import app.locker.core.util.PreferenceUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import lib.shared.app.http.request.VerifyCodeRequest;

import java.util.ArrayList;
import java.util.List;

public final class MeFragment extends MyFragment<HomeActivity> {

    public static final String TAG = "MeFragment";

    public LinearLayout loginLayout;
    public AppCompatTextView userNameText;
    public AppCompatImageView vipTag;
    public AppCompatImageView avatarView;
    public AppCompatImageView vipBanner;
    public AppCompatTextView goVipCenterText;
    public AppCompatImageView inviteFriendsView;
    public AppCompatImageView favorableCommentView;

    public FrameLayout privacyLayout;
    public FrameLayout passwordLayout;
    public FrameLayout lockTimeLayout;
    public AppCompatTextView lockOptionText;
    public FrameLayout intruderLayout;
    public FrameLayout fileLayout;
    public FrameLayout languageLayout;
    public FrameLayout customerLayout;
    public FrameLayout feedbackLayout;
    public FrameLayout policyLayout;
    public FrameLayout agreementLayout;
    public FrameLayout versionLayout;
    public FrameLayout logoutLayout;
    public AppCompatTextView signOutText;


    /**
     * Index into both lockTimeOptions and LOCK_TIME_MILLIS, read from AppPreferences with default
     * 0, the first option.
     */
    public int lockTimeoutPosition;    //记录当前自动锁定时间位置
    /**
     * Set only by refreshLoginState and showLoggedOut. It decides whether login and VIP-center
     * clicks open the login screen and whether the logout row responds.
     */
    public boolean loggedIn;                  //判断是否登录
    /**
     * Seven labels whose order must match LOCK_TIME_MILLIS, since a selected position indexes
     * both.
     */
    public List<String> lockTimeOptions;  //锁屏时间选项
    /** 各选项对应的重新锁定间隔（毫秒），与 lockTimeOptions 一一对应；9999999 表示熄屏后锁定 */
    private static final long[] LOCK_TIME_MILLIS = {1000L, 30000L, 60000L, 180000L, 300000L, 600000L, 9999999L};

    /** 初始化锁定时间 */
    private void setupLockTimeOption () {
        //初始化锁屏选项数组
        lockTimeOptions = new ArrayList<>();
        lockTimeOptions.add(getString(R.string.me_lock_time_now));
        lockTimeOptions.add(getString(R.string.lock_dialog_options_st));
        lockTimeOptions.add(getString(R.string.lock_dialog_options_nd));
        lockTimeOptions.add(getString(R.string.lock_dialog_options_rd));
        lockTimeOptions.add(getString(R.string.lock_dialog_options_fo));
        lockTimeOptions.add(getString(R.string.lock_dialog_options_fi));
        lockTimeOptions.add(getString(R.string.lock_dialog_options_si));

        // Same key the dialog listener writes on each selection.
        lockTimeoutPosition = AppPreferences.getInstance().getInt("lockTimeoutPosition", 0);

        lockOptionText.setText(lockTimeOptions.get(lockTimeoutPosition));
    }

    /**
     * Clears the cached user info, then applies the same logged-out view state as
     * refreshLoginState's else branch. Unlike that branch, it also stores needCheckVipStatus as
     * true. It runs after a successful server logout and when the sign-out text is tapped.
     */
    private void showLoggedOut () {
        //清理用户信息缓存
        UserInfoConfig.getInstance().clearUserInfo();
        //设置布局页面信息
        avatarView.setImageResource(R.mipmap.logo_img_my);
        vipBanner.setBackgroundResource(R.mipmap.vip_card);
        signOutText.setVisibility(View.GONE);
        vipTag.setVisibility(View.GONE);
        userNameText.setText(R.string.me_not_login);
        logoutLayout.setVisibility(View.GONE);

        loggedIn = false;
        PreferenceUtils.put(getContext(), "needCheckVipStatus", true);
    }


    public static MeFragment newInstance() {
        return new MeFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_me;
    }

    @Override
    public void initView() {
        loginLayout = findViewById(R.id.ll_login);
        userNameText = findViewById(R.id.tv_user_name);
        vipTag = findViewById(R.id.iv_vip_tag);
        avatarView = findViewById(R.id.iv_avatar);
        vipBanner = findViewById(R.id.iv_vip_banner);
        goVipCenterText = findViewById(R.id.tv_go_vip_center);
        inviteFriendsView = findViewById(R.id.iv_invite_friends);
        favorableCommentView = findViewById(R.id.iv_favorableComment);

        privacyLayout = findViewById(R.id.fl_me_Privacy);
        passwordLayout = findViewById(R.id.fl_me_password_setting);
        lockTimeLayout = findViewById(R.id.fl_me_lock_time);
        lockOptionText = findViewById(R.id.tv_lock_option);
        intruderLayout = findViewById(R.id.fl_me_intruder);
        fileLayout = findViewById(R.id.fl_me_file);
        languageLayout = findViewById(R.id.fl_me_language);
        customerLayout = findViewById(R.id.sb_me_customer);
        feedbackLayout = findViewById(R.id.sb_me_Feedback);
        policyLayout = findViewById(R.id.sb_me_Policy);
        agreementLayout = findViewById(R.id.sb_me_Agreement);
        versionLayout = findViewById(R.id.sb_me_version);
        logoutLayout = findViewById(R.id.sb_me_Logout);
        signOutText = findViewById(R.id.tv_sign_out);


        // Every listed view goes to this fragment's onClick, which tells them apart by reference;
        // a view left out here never reaches onClick.
        setOnClickListener(loginLayout, goVipCenterText, inviteFriendsView, favorableCommentView,
                privacyLayout, passwordLayout, lockTimeLayout, intruderLayout,
                fileLayout, languageLayout, customerLayout, feedbackLayout,
                policyLayout, agreementLayout, versionLayout, logoutLayout, signOutText);
    }

    @Override
    public void initData() {
        setupLockTimeOption();
    }

    @OnClickView
    @Override
    public void onClick(View viewComponent) {
        // Header clicks while logged in do nothing.
        if (viewComponent == loginLayout) {
            //判断是否已经登录，决定是否跳转登录活动
            if (!loggedIn)
                startActivity(new Intent(getContext(), LoginActivity.class));
        } else if (viewComponent == privacyLayout) {
            //跳转隐私设置
            startActivity(new Intent(getContext(), PrivacyActivity.class));
        } else if (viewComponent == goVipCenterText) {
            // Logged-out users are sent to login instead of the VIP center.
            if (loggedIn)
                startActivity(new Intent(getContext(), VipCenterActivity.class));
            else
                startActivity(new Intent(getContext(), LoginActivity.class));
        } else if (viewComponent == inviteFriendsView) {
            startActivity(new Intent(getContext(), InviteFriendsActivity.class));
        } else if (viewComponent == favorableCommentView) {
            startActivity(new Intent(getContext(), FavorableCommentActivity.class));
        } else if (viewComponent == passwordLayout) {
            //跳转密码设置
            startActivity(new Intent(getContext(), PassWordSettingActivity.class));
        } else if (viewComponent == lockTimeLayout) {
            //选择自动锁定时间
            new MenuDialog.Builder<String>(getContext())
                    .setGravity(Gravity.CENTER)
                    .setList(lockTimeOptions, lockTimeoutPosition)
                    .setListener(new MenuDialog.OnListener<String>() {
                        @Override
                        public void onSelected(BaseDialog baseDialog, int position, String data) {
                            // The position indexes the millisecond table, so position 3 stores
                            // 180000 ms, three minutes; the table and the option list must stay
                            // the same length.
                            long millis = LOCK_TIME_MILLIS[position];
                            //将锁屏时间写入存储
                            AppPreferences settings = AppPreferences.getInstance();
                            // Both the option's millis and the position are stored. The position
                            // lets the dialog preselect the same entry next time.
                            settings.put("lock_apart_milliseconds", millis);
                            settings.put("lockTimeoutPosition", position);

                            // Updating the label and the field lets the next dialog preselect this
                            // entry without rereading storage. The broadcast below goes out after
                            // both values are stored.
                            lockOptionText.setText(lockTimeOptions.get(position));
                            lockTimeoutPosition = position;

                            //通知锁屏服务
                            getContext().sendBroadcast(new Intent("action_update_automatically_lock_over_time"));
                        }

                        // Cancelling leaves the stored delay and the shown label unchanged.
                        @Override
                        public void onCancel(BaseDialog dialog) {

                        }
                    }).show();
        } else if (viewComponent == intruderLayout) {
            startActivity(new Intent(getContext(), IntruderActivity.class));
        } else if (viewComponent == fileLayout) {
            startActivity(new Intent(getContext(), FileSettingActivity.class));
        } else if (viewComponent == languageLayout) {
            startActivity(new Intent(getContext(), LanguageActivity.class));
        } else if (viewComponent == customerLayout) {
            startActivity(new Intent(getContext(), ContactActivity.class));
        } else if (viewComponent == feedbackLayout) {
            FeedbackActivityNew.start(getContext());
        } else if (viewComponent == policyLayout) {
            GDTUtils.openPolicyURL(getContext());
        } else if (viewComponent == agreementLayout) {
            GDTUtils.openServiceURL(getContext());
        } else if (viewComponent == versionLayout) {
            // Shows the version label joined to a fixed build string; nothing is read from the
            // installed package.
            toast(getString(R.string.me_version) + ":251023.1");
        } else if (viewComponent == logoutLayout) {
            // When logged out the row does nothing; refreshLoginState also hides it in that state.
            if (loggedIn) {
                // 有手机号的账号先把验证码发到该手机（第三方登录的账号没有手机号）
                String phone = UserInfoConfig.getInstance().getPhoneNum();
                if (!TextUtils.isEmpty(phone)) {
                    EasyHttp.post((LifecycleOwner) getContext())
                            .api(new VerifyCodeRequest().setPhone(phone))
                            .request(new HttpCallback<HttpData>((OnHttpListener) getContext()) {
                                @Override
                                public void onSucceed(HttpData result) {
                                    // A 200 code means the code was sent; any other code toasts
                                    // the server's message.
                                    MeFragment.this.toast(result.getCode() == 200
                                            ? MeFragment.this.getText(R.string.verification_code_has_been_sent) : result.getMessage());
                                }
                            });
                }
                // The dialog opens at once without waiting for the code request above, whatever
                // that request's outcome.
                new InputDialog.Builder(getContext(), 0)
                            .setTitle(R.string.logout_waring)
                            .setHint(R.string.logout_hit)
                            .setConfirm(getString(R.string.common_confirm))
                            .setCancel(getString(R.string.common_cancel))
                            .setListener(new InputDialog.OnListener() {

                                @Override
                                public void onConfirm(BaseDialog dialog, String content) {
                                    // Whatever the user typed is sent as the logout code.
                                    // getContext() is cast to LifecycleOwner and to OnHttpListener, so the
                                    // host must be both or a ClassCastException is thrown.
                                    EasyHttp.post((LifecycleOwner) getContext())
                                            .api(new LogoutApi().setCode(content))
                                            .request(new HttpCallback<HttpData>((OnHttpListener) getContext()) {
                                                @Override
                                                public void onSucceed(HttpData result) {
                                                    // Only a 200 reply resets the screen; any other
                                                    // reply leaves the user logged in and shows the
                                                    // server's message.
                                                    if(result.getCode() == 200) {
                                                        MeFragment.this.toast(MeFragment.this.getText(R.string.logout_logged_out));
                                                        showLoggedOut();
                                                    } else {
                                                        MeFragment.this.toast(result.getMessage());
                                                    }
                                                }

                                                @Override
                                                public void onFail(Exception e) {
                                                    // Failures go only to the base callback, so the
                                                    // screen stays logged in.
                                                    super.onFail(e);
                                                }
                                            });

                                }

                                @Override
                                public void onCancel(BaseDialog dialog) {
                                }

                            })
                            .show();
            }
        } else if (viewComponent == signOutText) {
            // Signs out locally: no request is made; only the cached info is cleared and the
            // header reset.
            showLoggedOut();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshLoginState();
    }

    /**
     * Refreshes the user info cache first, so the token and profile fields read below are current.
     * When isActivityAlive reports false, no view or Glide work is done.
     */
    private void refreshLoginState () {
        UserInfoConfig.getInstance().getUserInfoCache();
        if(!ActivityUtils.isActivityAlive(getActivity())) return;
        // A non-empty token is what counts as logged in.
        if(!TextUtils.isEmpty(UserInfoConfig.getInstance().getToken())) {

            loggedIn = true;
            vipTag.setVisibility(View.VISIBLE);
            logoutLayout.setVisibility(View.VISIBLE);
            signOutText.setVisibility(View.VISIBLE);

            String avatar = UserInfoConfig.getInstance().getAvatar();

            // Loads the avatar into a circular image, showing the logo while loading and when the
            // load fails.
            Glide.with(getActivity())
                    .load(avatar)
                    .placeholder(R.mipmap.logo_img_my)
                    .error(R.mipmap.logo_img_my)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(avatarView);
            String nickname = UserInfoConfig.getInstance().getNickName();
            String phoneNum = UserInfoConfig.getInstance().getPhoneNum();

            // The VIP look is applied in a posted runnable after this call returns. getIsVip()
            // equal to 1 selects the opened card and red tag; any other value selects the plain
            // card and black tag.
            post(()->{
                if (UserInfoConfig.getInstance().getIsVip() == 1) {
                    vipBanner.setBackgroundResource(R.mipmap.vip_card_opened);
                    vipTag.setImageResource(R.mipmap.vip_tag_red);
                } else {
                    vipBanner.setBackgroundResource(R.mipmap.vip_card);
                    vipTag.setImageResource(R.mipmap.vip_tag_black);

                }
            });
            // The shown name falls back from nickname to phone number to the app name.
            if(!TextUtils.isEmpty(nickname)) {
                userNameText.setText(nickname);
            } else if(!TextUtils.isEmpty(phoneNum)) {
                userNameText.setText(phoneNum);
            } else {
                userNameText.setText(R.string.app_name);
            }
        } else {
            loggedIn = false;
            avatarView.setImageResource(R.mipmap.logo_img_my);
            vipBanner.setBackgroundResource(R.mipmap.vip_card);
            signOutText.setVisibility(View.GONE);
            vipTag.setVisibility(View.GONE);
            userNameText.setText(R.string.me_not_login);
            logoutLayout.setVisibility(View.GONE);
        }

        // Mode 1 hides the password and privacy rows; any other value, including the default 0
        // when unset, shows them.
        if(PreferenceUtils.getInt(getContext(), "current_mode",0) == 1) {
            passwordLayout.setVisibility(View.GONE);
            privacyLayout.setVisibility(View.GONE);
        } else {
            passwordLayout.setVisibility(View.VISIBLE);
            privacyLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public boolean isStatusBarEnabled() {
        // Returns the opposite of the base class's answer.
        return !super.isStatusBarEnabled();
    }
}
