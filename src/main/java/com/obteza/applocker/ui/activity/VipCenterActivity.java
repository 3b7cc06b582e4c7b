/*
 * Runs the VIP membership screen: it shows the user's current VIP tier from UserInfoConfig,
 * fetches the purchasable packages and the auto-renewal list over EasyHttp, and lets the user pick
 * a package and a payment channel. Package taps go through onItemClick and view taps through
 * onClick. Both write the shared selectedPackageIndex and payType, which the pay flow and the
 * result dialogs later read back. Paying creates an order, requests payment parameters, and then
 * either runs the Alipay PayTask on a worker thread (its result returns through handler) or calls
 * WechatPay with a callback. Until the package request succeeds, the adapter holds an empty list
 * and the pay button does nothing.
 */
package com.obteza.applocker.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.TitleBar;
import com.hjq.base.BaseAdapter;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.toast.ToastUtils;
import com.qq.e.adsa.GDTUtils;
import com.obteza.applocker.R;
import com.obteza.applocker.aop.OnClickView;
import com.obteza.applocker.common.MyActivity;
import com.obteza.applocker.http.api.CreateOrderApi;
import com.obteza.applocker.http.api.GetRenewalListApi;
import com.obteza.applocker.http.api.GetVipPackageListApi;
import com.obteza.applocker.http.api.PayOrderApi;
import com.obteza.applocker.http.model.CreateOrderResponse;
import com.obteza.applocker.http.model.PayOrderResponse;
import com.obteza.applocker.http.model.VipPackageListResponse;
import com.obteza.applocker.http.response.EnumConstant;
import com.obteza.applocker.http.response.GetAutomaticRenewalListBean;
import com.obteza.applocker.http.response.UserInfoConfig;
import com.obteza.applocker.pay.WechatPay;
import com.obteza.applocker.ui.adapter.VipPackageAdapter;
import com.obteza.applocker.ui.dialog.ConfirmAgreementDialog;
import com.obteza.applocker.ui.dialog.PayResultDialog;
import com.obteza.applocker.ui.model.VipPackageBean;
import com.obteza.applocker.util.PayResult;
import app.locker.core.util.PreferenceUtils;
import com.obteza.applocker.util.RenewalPreferenceUtils;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Receives package-list taps as the adapter's OnItemClickListener. Receives the clicks on the
 * views registered in initView through onClick.
 */
public class VipCenterActivity extends MyActivity implements BaseAdapter.OnItemClickListener {
    public LinearLayout vipStatusLayout;// vip背景
    public LinearLayout normalUserLayout;//非VIP用户视图
    public RelativeLayout vipUserLayout;// VIP用户视图
    public AppCompatTextView vipTitleText;// VIP标题
    public AppCompatTextView effectiveTimeText;// 会员有效时间
    public AppCompatTextView renewalManageText;// 续费管理
    public RecyclerView packageRecyclerView;// VIP 套餐
    /**
     * Created in initView with an empty list and filled only by the loadVipPackages callback.
     * Every lookup indexes its data with selectedPackageIndex or a clicked position.
     */
    public VipPackageAdapter packageAdapter;// VIP 套餐列表适配器
    public AppCompatImageView questionIcon;// 问号图标
    public LinearLayout aliPayLayout;// 支付宝支付布局
    public AppCompatCheckBox aliPayCheckBox;// 支付宝单选框
    public LinearLayout wxPayLayout;// 微信支付布局
    public AppCompatCheckBox wxPayCheckBox;// 微信单选框

    public AppCompatTextView autoRenewalText;// 自动续费
    public AppCompatTextView vipPrivacyText;// 协议文本
    public AppCompatTextView ruleText;//规则文本
    public AppCompatTextView contactUsText;// 联系我们
    public AppCompatTextView agreementText;// 协议
    public AppCompatTextView privacyLinkText;// 隐私


    /**
     * Reads "confirm" for non-VIP users and "renew now" for VIP users, as set by refreshVipStatus.
     */
    public AppCompatTextView payNowText;// 立即支付按钮
    public AppCompatTextView priceSumText;// 价格总计
    public AppCompatTextView priceSavedText;// 优惠价格
    /**
     * Shown only when the package list has three or more items, and hidden otherwise, including
     * when it is empty.
     */
    public AppCompatImageView scrollToCheckIcon;// 滚动查看图标


    // 支付方式，1-微信支付，0-支付宝支付
    public int payType = 1;
    // 当前选择的VIP套餐
    public int selectedPackageIndex = 0;
    //当前订单ID
    public int orderId = 0;
    // 当前是否是VIP
    public boolean isVip;

    //支付宝支付回调 Handler
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        // Runs on the thread whose looper was current when the activity was constructed. msg.obj
        // is the map returned by PayTask.payV2 on the worker thread. The dialogs read the package
        // at selectedPackageIndex at the moment the message is handled.
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            @SuppressWarnings("unchecked")
            PayResult payResult = new PayResult((Map<String,String>)msg.obj);

            // resultStatus is compared as a string with the literal. Any other status, including a
            // cancelled payment, takes the failure dialog branch.
            String resultStatus = payResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            if (resultStatus.equals("9000")) {
                // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                PayResultDialog.Builder builder = new PayResultDialog.Builder(getContext())
                        .setCancelable(false)
                        .setSuccessInfo(getString(R.string.vip_dialog_opened_title), "升级为"+
                                packageAdapter.getData().get(selectedPackageIndex).getPackageName());
                builder.show();
                // Written only on success, and never read anywhere in this class.
                PreferenceUtils.putBoolean(getContext(),"needCheckVipStatus",true);
            } else {
                // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                new PayResultDialog.Builder(VipCenterActivity.this.getContext())
                        .setFailInfo(packageAdapter.getData().get(selectedPackageIndex).getNewPrice(), packageAdapter.getData().get(selectedPackageIndex).getPackageName(), payType,
                                packageAdapter.getData().get(selectedPackageIndex).getPackageId())
                        .show();
            }

        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_vip_center;
    }

    @Override
    public boolean isStatusBarDarkFont() {
        // Inverts whatever the parent class returns, so the status bar font is flipped relative to
        // the base screens.
        return !super.isStatusBarDarkFont();
    }

    @Override
    public void initView() {
        // Also forces light status-bar text directly on the immersion config, independent of the
        // override above.
        getStatusBarConfig().statusBarDarkFont(false).init();
        TitleBar titleBar = findViewById(R.id.tb_vip_center_title);
        vipStatusLayout = findViewById(R.id.ll_vip_status);
        normalUserLayout = findViewById(R.id.ll_normal_user_view);
        vipUserLayout = findViewById(R.id.ll_vip_user_view);
        vipTitleText = findViewById(R.id.tv_vip_center_title);
        effectiveTimeText = findViewById(R.id.tv_vip_effective_time);
        renewalManageText = findViewById(R.id.tv_Renewal_manage);
        packageRecyclerView = findViewById(R.id.rv_vip_package_view);
        questionIcon = findViewById(R.id.iv_question);
        aliPayLayout = findViewById(R.id.ll_ali_pay);
        aliPayCheckBox = findViewById(R.id.cb_ali_pay);
        wxPayLayout = findViewById(R.id.ll_wx_pay);
        wxPayCheckBox = findViewById(R.id.cb_wx_pay);

        payNowText = findViewById(R.id.tv_pay_now);
        autoRenewalText = findViewById(R.id.tv_automatic_renewal);
        vipPrivacyText = findViewById(R.id.tv_vip_privacy);
        ruleText = findViewById(R.id.tv_rule);
        contactUsText = findViewById(R.id.tv_vip_center_contact_us);
        agreementText = findViewById(R.id.tv_vip_center_agreement);
        privacyLinkText = findViewById(R.id.tv_vip_center_privacy);

        priceSumText = findViewById(R.id.tv_vip_price_sum);
        priceSavedText = findViewById(R.id.tv_vip_price_saved);
        scrollToCheckIcon = findViewById(R.id.iv_scroll_to_check);
        ImmersionBar.setTitleBar(this, titleBar);

        // Matches the initial payType of 1. The package callback may later hide WeChat and switch
        // to Alipay.
        wxPayCheckBox.setChecked(true);

        // 刷新用户VIP状态
        refreshVipStatus();
        // 查询自动续费列表
        checkRenewalList();
        // 初始化VIP套餐列表
        packageAdapter = new VipPackageAdapter(getContext());
        // 添加列表项点击监听器
        packageAdapter.setOnItemClickListener(this);
        // An empty list is set first, so getData() is non-null for the pay button's isEmpty check
        // before the network reply arrives.
        List<VipPackageBean> packageList = new ArrayList<>();
        packageAdapter.setData(packageList);
        // Asynchronous: it returns at once, and the items are added later by its callback.
        loadVipPackages();
        packageRecyclerView.setAdapter(packageAdapter);
        // 绑定点击事件
        setOnClickListener(renewalManageText, questionIcon, aliPayLayout, aliPayCheckBox, wxPayLayout, wxPayCheckBox,
                contactUsText, agreementText, privacyLinkText, payNowText);

    }

    // 加载VIP套餐（调用接口进行数据处理）
    private void loadVipPackages() {
        // The success path ignores any code other than 200, leaving the list empty. Failures are
        // only logged.
        EasyHttp.get(this)
                .api(new GetVipPackageListApi())
                .request(new HttpCallback<VipPackageListResponse>((OnHttpListener) getContext()) {
                    @Override
                    public void onSucceed(VipPackageListResponse response) {
                        super.onSucceed(response);
                        if (response.getCode() == 200) {
                            List<VipPackageListResponse.PackageInfo> list = response.getData();
                            if (list != null && !list.isEmpty()) {
                                for (int i = 0; i < list.size(); i++) {
                                    // Prices are turned into strings with ""+. updatePriceView
                                    // parses them back into numbers.
                                    packageAdapter.addItem(new VipPackageBean(list.get(i).getLabel(), list.get(i).getPackageName(), ""+list.get(i).getPrice(),""+list.get(i).getOriginalPrice(),""+list.get(i).getFirstPrice(),list.get(i).getPackageId(),list.get(i).getAutomaticRenewal(),list.get(i).getDescription(),list.get(i).getPayPlatformList()));
                                    // Runs once per added item, always for index 0, so the price
                                    // area ends up showing the first package, which matches the
                                    // default selectedPackageIndex of 0.
                                    updatePriceView(0);
                                }

                                // 处理自动续费套餐的支付方式显示逻辑
                                if (packageAdapter.getData().get(0).getAutomaticRenewal() == 1){
                                    wxPayLayout.setVisibility(View.GONE);
                                    autoRenewalText.setVisibility(View.VISIBLE);
                                    // This text must contain the bracketed agreement title,
                                    // because setupAutoRenewalLink searches for it to place the
                                    // link.
                                    autoRenewalText.setText("阅读《自动续费协议》到期前自动续费"+packageAdapter.getData().get(0).getNewPrice()+"元,取消步骤见自动续费协议3.5节。");
                                    setupAutoRenewalLink();
                                    vipPrivacyText.setVisibility(View.GONE);
                                    aliPayCheckBox.setChecked(true);
                                    wxPayCheckBox.setChecked(false);
                                    payType = 0;
                                }else {// 普通支付方式的显示逻辑
                                    wxPayLayout.setVisibility(View.VISIBLE);
                                    autoRenewalText.setVisibility(View.GONE);
                                    vipPrivacyText.setVisibility(View.VISIBLE);
                                    // When the platform list contains "1", the WeChat option stays
                                    // visible and is preselected with payType 1. Otherwise WeChat
                                    // is hidden and Alipay (payType 0) is the only choice.
                                    if (packageAdapter.getData().get(0).getPayPlatformList().contains("1")){
                                        wxPayLayout.setVisibility(View.VISIBLE);
                                        aliPayCheckBox.setChecked(false);
                                        wxPayCheckBox.setChecked(true);
                                        payType = 1;
                                    }else {
                                        wxPayLayout.setVisibility(View.GONE);
                                        payType = 0;
                                        aliPayCheckBox.setChecked(true);
                                    }
                                }

                            }
                            // Reached for any 200 reply, even with a null or empty list. With zero
                            // items the icon is hidden.
                            if (packageAdapter.getItemCount()<3){
                                scrollToCheckIcon.setVisibility(View.GONE);
                            }else {
                                scrollToCheckIcon.setVisibility(View.VISIBLE);
                            }
                        }

                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        // The log tag is built from the context's toString plus a suffix.
                        String TAG = getContext()+": error";
                        Log.i(TAG, " "+e);
                    }
                });


    }


    // 查询自动续费列表，有数据时显示续费管理入口
    private void checkRenewalList() {
        // Only a 200 reply changes visibility: an empty list hides the renewal-management entry,
        // and a non-empty one shows it. onResume calls this again when its flag is set.
        EasyHttp.get(this)
                .api(new GetRenewalListApi())
                .request(new HttpCallback<GetAutomaticRenewalListBean>((OnHttpListener) getContext()) {
                    @Override
                    public void onSucceed(GetAutomaticRenewalListBean getAutomaticRenewalListBean) {
                        super.onSucceed(getAutomaticRenewalListBean);
                        if (getAutomaticRenewalListBean.getCode() == 200){
                            if (getAutomaticRenewalListBean.getData().size() == 0){
                                renewalManageText.setVisibility(View.GONE);
                            }else {
                                renewalManageText.setVisibility(View.VISIBLE);
                            }

                        }

                    }

                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        Log.i("onFail", " "+e.getMessage());
                    }
                });
    }

    // 更新价格视图
    private void updatePriceView(int index) {
        // Auto-renewal packages show the first-period price; others show the new price. The saving
        // is the old price minus the shown price. For example, old "30" and first "15" gives the
        // integer path and shows "15".
        String priceText = null;
        if (packageAdapter.getData().get(index).getAutomaticRenewal() == 1){
            priceText = packageAdapter.getData().get(index).getFirstPrice();
        }else {
            priceText = packageAdapter.getData().get(index).getNewPrice();
        }
        String savePrice = packageAdapter.getData().get(index).getOldPrice();
        priceSumText.setText(priceText);

        // The integer parse fails on decimal strings. For example, old "30.5" and new "20" throws
        // here and falls to the float path.
        try {
            int itemPrice = Integer.parseInt(savePrice)-Integer.parseInt(priceText);
            priceSavedText.setText(""+itemPrice);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // "#0.00" always prints two decimals and at least one integer digit. In the example,
            // 30.5 − 20 is displayed as "10.50". A value that is not numeric at all also fails
            // Float.parseFloat, and that exception is not caught here.
            DecimalFormat decimalFormat = new DecimalFormat("#0.00");//保留小数点后2位
            float itemPrice = Float.parseFloat(savePrice)-Float.parseFloat(priceText);
            priceSavedText.setText(""+decimalFormat.format(itemPrice));//返回的是String类型的
        }
    }


    // 刷新VIP状态
    @SuppressLint("SetTextI18n")
    private void refreshVipStatus() {
        // Reads the UserInfoConfig singleton once. In this class it is called only from initView,
        // so the status shown is not refreshed on resume.
        if (UserInfoConfig.getInstance().getIsVip() == 1) {
            // 用户是VIP
            isVip = true;// 当前为Vip状态
            normalUserLayout.setVisibility(View.GONE);
            vipUserLayout.setVisibility(View.VISIBLE);
            payNowText.setText(R.string.vip_center_renew_now);
            if (UserInfoConfig.getInstance().getIsPermanent() == EnumConstant.YesNo.YES.getStatus()){
                // 是永久VIP
                vipTitleText.setText("VIP超级会员");
                effectiveTimeText.setText("您已是永久会员");
                vipStatusLayout.setBackgroundResource(R.mipmap.vip_card_year);
            }else {
                // 计算会员天数
                int timeDistance = daysBetween(UserInfoConfig.getInstance().getStartTime(),UserInfoConfig.getInstance().getEndTime());
                Log.i("timeDistance"," 当前用户会员资格天数"+timeDistance);
                if (timeDistance <= 31){
                    // 月度VIP
                    vipTitleText.setText(R.string.vip_center_monthly);
                    vipStatusLayout.setBackgroundResource(R.mipmap.vip_card_month);
                }else if (timeDistance > 31 && timeDistance < 365){
                    // 季度VIP
                    vipTitleText.setText(R.string.vip_center_quarterly);
                    vipStatusLayout.setBackgroundResource(R.mipmap.vip_card_season);
                }else if  (timeDistance >= 365){
                    // 年度VIP
                    vipTitleText.setText(R.string.vip_center_annual);
                    vipStatusLayout.setBackgroundResource(R.mipmap.vip_card_year);
                }
                // Turns an end time in "Y-M-D h:m:s" form into "Y.M.D": every '-' becomes '.', and
                // the text before the first space is kept.
                effectiveTimeText.setText("会员有效时间："+UserInfoConfig.getInstance().getEndTime().replace("-",".").split(" ")[0]+"到期");
            }

        } else {
            // 用户不是VIP
            isVip = false;// 当前不是Vip状态
            vipUserLayout.setVisibility(View.GONE);
            // Hidden for non-VIP users here, but the package callback and onItemClick make it
            // visible again whenever a non-auto-renewal package is selected.
            vipPrivacyText.setVisibility(View.GONE);
            normalUserLayout.setVisibility(View.VISIBLE);
            payNowText.setText(R.string.vip_center_confirm);
            vipTitleText.setText(R.string.vip_center_normal_user);
            vipStatusLayout.setBackgroundResource(R.mipmap.vip_card_ordinary);
        }
    }

    @Override
    public void initData() {
        // Links are built from the texts currently in the two views, so any later setText on them
        // would drop the spans.
        setupPrivacyLinks();
    }
    // 初始化底部规则、协议链接
    private void setupPrivacyLinks() {
        //  初始化必要的文字、并且设它置可点击
        String linkText = vipPrivacyText.getText().toString();
        // 会员协议
        SpannableStringBuilder linkBuilder = new SpannableStringBuilder();
        linkBuilder.append(linkText);
        // The layout text must contain this title. Without it, indexOf returns -1 and setSpan
        // rejects the negative start. The span length of 6 is the title's length including both
        // brackets.
        int linkStart = linkText.indexOf("《会员协议》");
        makeRuleLinkSpan(linkBuilder,linkStart,linkStart+6);
        // A ClickableSpan only receives taps when the view has a LinkMovementMethod. The
        // transparent highlight removes the coloured background shown while a link is pressed.
        vipPrivacyText.setMovementMethod(LinkMovementMethod.getInstance());
        vipPrivacyText.setText(linkBuilder);
        vipPrivacyText.setHighlightColor(Color.TRANSPARENT);

         linkText = ruleText.getText().toString();
        // 用户协议
        linkBuilder = new SpannableStringBuilder();
        linkBuilder.append(linkText);
        // Same rule as above: the user-agreement title must be present, and it is also 6
        // characters long including brackets.
        int serviceIndex = linkText.indexOf("《用户协议》");
        makeServiceLinkSpan(linkBuilder,serviceIndex,serviceIndex+6);
        ruleText.setMovementMethod(LinkMovementMethod.getInstance());
        ruleText.setText(linkBuilder);
        ruleText.setHighlightColor(Color.TRANSPARENT);

    }

    @OnClickView
    @Override
    public void onClick(View view) {
        // Dispatches by identity against the fields bound in initView. Any view not listed here is
        // ignored.
        if (view == renewalManageText) {
            // 跳转到续费管理界面
            startActivity(new Intent(getContext(), RenewalManagementActivity.class));
        } else if (view == questionIcon) {
            // 显示帮助信息
           toast("问号");
        } else if (view == aliPayLayout
                || view == aliPayCheckBox) {
            // 选择支付宝支付
            if (wxPayLayout.getVisibility() == View.VISIBLE) {
                // The checkbox has already toggled itself before this runs. Tapping an already
                // checked box would clear it, so it is checked again to keep exactly one channel
                // selected.
                if (!aliPayCheckBox.isChecked()){
                    aliPayCheckBox.setChecked(true);
                }
                payType = 0;// 0-支付宝支付
                wxPayCheckBox.setChecked(false);
            }else {
                aliPayCheckBox.setChecked(true);
            }
        } else if (view  == wxPayLayout) {
            // 选择微信支付
            if (!wxPayCheckBox.isChecked()){
                wxPayCheckBox.setChecked(true);
            }
            aliPayCheckBox.setChecked(false);
            payType = 1;// 1-微信支付
        }else if (view == wxPayCheckBox){
            // Same re-check as for Alipay: a tap on the checked WeChat box toggles it off first,
            // and this restores it.
            if (!wxPayCheckBox.isChecked()){
                wxPayCheckBox.setChecked(true);
            }
            aliPayCheckBox.setChecked(false);
            payType = 1;// 1-微信支付
        }else if (view == contactUsText) {
            // 跳转到联系我们界面
            startActivity(new Intent(getContext(), ContactActivity.class));
        } else if (view == agreementText) {
            // 跳转到VIP说明界面
            GDTUtils.openVIPRuleURL(getActivity());
        } else if (view == privacyLinkText) {
            // 跳转到隐私政策界面
            GDTUtils.openPolicyURL(getActivity());
        } else if (view == payNowText) {
            // 套餐未加载（请求失败、未返回或列表为空）时没有可支付的套餐
            if (packageAdapter.getData().isEmpty()) {
                return;
            }
            // Auto-renewal packages create no order here. The package id, current payType, first
            // price, new price and name are handed to ConfirmAgreementDialog.
            if (packageAdapter.getData().get(selectedPackageIndex).getAutomaticRenewal() == 1) {
                // 自动续费套餐先弹出协议确认框
                ConfirmAgreementDialog.Builder confirmAgreementBuilder = new ConfirmAgreementDialog.Builder(getContext())
                        .setPackageInfo( packageAdapter.getData().get(selectedPackageIndex).getPackageId(),payType,
                                packageAdapter.getData().get(selectedPackageIndex).getFirstPrice(),
                                packageAdapter.getData().get(selectedPackageIndex).getNewPrice(),
                                packageAdapter.getData().get(selectedPackageIndex).getPackageName());
                confirmAgreementBuilder.show();

            }else {
                // 普通支付需要分通道
                if (payType == 0){
                    // 支付宝 通道
                    EasyHttp.post((LifecycleOwner) getContext())
                            .api(new CreateOrderApi()
                                    .setPackageId(packageAdapter.getData().get(selectedPackageIndex).getPackageId()))
                            .request(new HttpCallback<CreateOrderResponse>((OnHttpListener) getContext()) {
                                @Override
                                public void onSucceed(CreateOrderResponse createOrderResponse) {
                                    if (createOrderResponse.getCode() == 200) {
                                        // Stored in the field, but no other code in this class
                                        // reads orderId.
                                        orderId = createOrderResponse.getData().getOrderId();
                                        // 订单创建成功请求支付宝支付参数
                                        EasyHttp.post((LifecycleOwner) getContext())
                                                .api(new PayOrderApi().setOrderId(createOrderResponse.getData().getOrderId()).setPayType(2))
                                                .request(new HttpCallback<PayOrderResponse>((OnHttpListener) getContext()) {

                                                    @Override
                                                    public void onFail(Exception e) {
                                                        super.onFail(e);
                                                    }

                                                    @Override
                                                    public void onSucceed(PayOrderResponse payOrderResponse) {
                                                        if (payOrderResponse.getCode() == 200){
                                                            // payV2 blocks until the payment UI finishes, so it
                                                            // runs on a new thread. Its result map is posted to
                                                            // handler to get back to the UI thread for the
                                                            // dialogs.
                                                            Runnable payRunnable = () -> {
                                                                PayTask payTask = new PayTask((Activity) getContext());
                                                                Map<String, String> result = payTask.payV2(payOrderResponse.getData().getOrderInfo(), true);
                                                                Message msg = new Message();
                                                                msg.obj = result;
                                                                handler.sendMessage(msg);
                                                            };
                                                            //  必须异步调用
                                                            new Thread(payRunnable).start();
                                                        }
                                                    }
                                                });
                                    }else {
                                        // A non-200 order reply is only logged; the user sees no
                                        // message.
                                        Log.i("VipCenterActivity","支付宝支付 "+createOrderResponse.getCode()+" "+createOrderResponse.getMsg());
                                    }
                                }

                                @Override
                                public void onFail(Exception e) {
                                    super.onFail(e);
                                }
                            });

                }else if (payType == 1){
                    // 微信支付通道
                    EasyHttp.post((LifecycleOwner) getContext())
                            .api(new CreateOrderApi()
                                    .setPackageId(packageAdapter.getData().get(selectedPackageIndex).getPackageId()))
                            .request(new HttpCallback<CreateOrderResponse>((OnHttpListener) getContext()) {
                                @Override
                                public void onSucceed(CreateOrderResponse createOrderResponse) {
                                    if (createOrderResponse.getCode() == 200) {
                                        orderId = createOrderResponse.getData().getOrderId();
                                        // 订单创建成功请求支付
                                        EasyHttp.post((LifecycleOwner) getContext())
                                                .api(new PayOrderApi().setOrderId(createOrderResponse.getData().getOrderId()).setPayType(1))
                                                .request(new HttpCallback<PayOrderResponse>((OnHttpListener) getContext()) {
                                                    @Override
                                                    public void onFail(Exception e) {
                                                        super.onFail(e);
                                                    }

                                                    @Override
                                                    public void onSucceed(PayOrderResponse payOrderResponse) {
                                                        if(payOrderResponse.getCode() == 200){
                                                            // The WechatPay callback mirrors the Alipay
                                                            // outcomes: success shows the upgrade dialog and
                                                            // sets needCheckVipStatus, and failure shows the
                                                            // retry dialog.
                                                            WechatPay.getInstance(getActivity())
                                                                    .pay(payOrderResponse.getData().getAppId(),
                                                                            payOrderResponse.getData().getPartnerId(),
                                                                            payOrderResponse.getData().getPrepayId(),
                                                                            payOrderResponse.getData().getNonceStr(),
                                                                            payOrderResponse.getData().getTimeStamp(),
                                                                            payOrderResponse.getData().getSign(),
                                                                            new WechatPay.Callback() {
                                                                                @Override
                                                                                public void onPayError(int code, String message) {
                                                                                    // An error only shows a toast and a log line. Unlike
                                                                                    // onPayFail, no result dialog is opened.
                                                                                    ToastUtils.show(R.string.please_try_again);
                                                                                    Log.i("VipCenterActivity","微信支付回调 onPayError: "+message);
                                                                                }

                                                                                @Override
                                                                                public void onPaySuccess() {
                                                                                    // 修改需要支付刷新用户信息的状态变量
                                                                                    PayResultDialog.Builder builder = new PayResultDialog.Builder(getContext())
                                                                                            .setCancelable(false)
                                                                                            .setSuccessInfo(getString(R.string.vip_dialog_opened_title), "升级为"+
                                                                                                    packageAdapter.getData().get(selectedPackageIndex).getPackageName());
                                                                                    builder.show();
                                                                                    PreferenceUtils.putBoolean(getContext(),"needCheckVipStatus",true);
                                                                                }

                                                                                @Override
                                                                                public void onPayFail() {
                                                                                    // The failure dialog gets the new price, the package
                                                                                    // name and id, and the current payType, which
                                                                                    // together identify the attempted purchase.
                                                                                    new PayResultDialog.Builder(VipCenterActivity.this.getContext())
                                                                                            .setFailInfo(packageAdapter.getData().get(selectedPackageIndex).getNewPrice(), packageAdapter.getData().get(selectedPackageIndex).getPackageName(), payType,
                                                                                                    packageAdapter.getData().get(selectedPackageIndex).getPackageId())
                                                                                            .show();
                                                                                }
                                                                            });
                                                        }

                                                    }
                                                });
                                    }else {
                                        Log.i("VipCenterActivity","微信支付 "+createOrderResponse.getCode()+" "+createOrderResponse.getMsg());
                                    }
                                }

                                @Override
                                public void onFail(Exception e) {
                                    super.onFail(e);
                                }
                            });

                }
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears any queued payment-result messages so that handleMessage does not build dialogs
        // for a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 刷新续费待续费列表信息
        if (RenewalPreferenceUtils.getInstance().getBoolean("getRenewListFlag",false)){
            checkRenewalList();
            RenewalPreferenceUtils.getInstance().putBoolean("getRenewListFlag",false);
        }
    }

    /**
     * Wraps the range start..end in a red, non-underlined link that opens the service URL through
     * GDTUtils. It returns the same builder it was given.
     */
    private SpannableStringBuilder makeServiceLinkSpan(SpannableStringBuilder builder, int start, int end) {
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                GDTUtils.openServiceURL(getContext());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Overrides the default link colour after super sets it. Removing the underline
                // keeps the link looking like plain coloured text.
                ds.setColor(Color.parseColor("#FD3220"));
                ds.setUnderlineText(false);//去掉字体下划线
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Same styling as makeServiceLinkSpan; only the target differs, opening the VIP rule URL.
     */
    private SpannableStringBuilder makeRuleLinkSpan(SpannableStringBuilder builder, int start, int end) {
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                GDTUtils.openVIPRuleURL(getContext());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FD3220"));
                ds.setUnderlineText(false);//去掉字体下划线
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Same styling again; the tap opens the VIP continue URL. Used for the auto-renewal agreement
     * text.
     */
    private SpannableStringBuilder makeContinueLinkSpan(SpannableStringBuilder builder, int start, int end) {
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                GDTUtils.openVIPContinueURL(getContext());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FD3220"));
                ds.setUnderlineText(false);//去掉字体下划线
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * 日期转换成Long型，解析失败返回0
     */
    private long parseTimestamp(String time) {
        // Timestamp.valueOf expects "yyyy-[m]m-[d]d hh:mm:ss[.f...]" and parses it in the default
        // time zone. Any parse failure, including null input, is caught and returns 0.
        long timeStamp = 0;
        try {
            timeStamp = Timestamp.valueOf(time).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeStamp;
    }

    /**
     * 获取两个日期之间的间隔天数
     */
    private int daysBetween(String startTime, String endTime) {
        long endMillis = parseTimestamp(endTime);// 获取纯粹时间（毫秒）
        long startMillis = parseTimestamp(startTime);// 获取纯粹时间（毫秒）
        // Integer division truncates. For example, 30 days and 23 hours gives 30. If only one date
        // fails to parse, the difference is taken against 0 milliseconds and becomes very large or
        // negative.
        long betweenDays = (endMillis - startMillis) / DateUtils.DAY_IN_MILLIS;
        return (int) betweenDays;
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // Only the package list is handled. The adapter's highlighted position and
        // selectedPackageIndex are set before updatePriceView, so price, highlight and the later
        // pay flow all refer to the same package.
        if (recyclerView == packageRecyclerView) {
            // 处理VIP套餐点击事件，根据item的位置更新priceSumText和priceSavedText的值
            packageAdapter.setSelectedPosition(position);
            selectedPackageIndex = position;
            updatePriceView(position);
            // 处理自动续费套餐的支付方式显示逻辑
            if (packageAdapter.getData().get(position).getAutomaticRenewal() == 1){
                wxPayLayout.setVisibility(View.GONE);
                autoRenewalText.setVisibility(View.VISIBLE);
                // The auto-renewal text is rebuilt from the clicked package's new price.
                // setupAutoRenewalLink then re-reads it to place the link, so it must be called
                // after this setText.
                autoRenewalText.setText("阅读《自动续费协议》到期前自动续费"+packageAdapter.getData().get(position).getNewPrice()+"元，可随时取消");
                setupAutoRenewalLink();
                vipPrivacyText.setVisibility(View.GONE);
                aliPayCheckBox.setChecked(true);
                wxPayCheckBox.setChecked(false);
                payType = 0;
            }else {// 普通支付方式的显示逻辑
                wxPayLayout.setVisibility(View.VISIBLE);
                autoRenewalText.setVisibility(View.GONE);
                vipPrivacyText.setVisibility(View.VISIBLE);
               // Same channel rule as the package callback: "1" in the platform list keeps WeChat
               // visible and preselected. Otherwise only Alipay is offered, with payType 0.
               if (packageAdapter.getData().get(position).getPayPlatformList().contains("1")){
                   wxPayLayout.setVisibility(View.VISIBLE);
                   aliPayCheckBox.setChecked(false);
                   wxPayCheckBox.setChecked(true);
                   payType = 1;
               }else {
                   wxPayLayout.setVisibility(View.GONE);
                   aliPayCheckBox.setChecked(true);
                   payType = 0;
               }

            }
        }


    }

    /**
     * Reads the text currently in autoRenewalText, so it must follow the setText that puts the
     * bracketed title there. The span length of 8 is that title's length including both brackets.
     * A missing title gives a start of -1, which setSpan rejects.
     */
    private void setupAutoRenewalLink() {
        //  初始化必要的文字、并且设它置可点击
        String linkText = autoRenewalText.getText().toString();
        // 自动续费协议
        SpannableStringBuilder linkBuilder = new SpannableStringBuilder();
        linkBuilder.append(linkText);
        int linkStart = linkText.indexOf("《自动续费协议》");
        makeContinueLinkSpan(linkBuilder,linkStart,linkStart+8);
        autoRenewalText.setMovementMethod(LinkMovementMethod.getInstance());
        autoRenewalText.setText(linkBuilder);
        autoRenewalText.setHighlightColor(Color.TRANSPARENT);
    }
}
