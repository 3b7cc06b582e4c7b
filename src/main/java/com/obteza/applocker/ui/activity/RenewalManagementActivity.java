/*
 * Shows the user's avatar and name and a list of automatic renewals fetched from the server.
 * initData fills the header from UserInfoConfig and builds the adapter, whose rows come from the
 * asynchronous GET in loadRenewalList. Tapping a row's cancel button opens RenewCancelDialog with
 * a CancelRenewalConfirmListener for that position. The static getRenewAdapter and
 * reloadRenewalList let the listener and CancelRenewalCallback read rows and refresh the list
 * after a cancel.
 */
package com.obteza.applocker.ui.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.base.BaseAdapter;
import com.obteza.applocker.R;
import com.obteza.applocker.common.MyActivity;
import com.obteza.applocker.http.response.GetAutomaticRenewalListBean;
import com.obteza.applocker.http.response.UserInfoConfig;
import com.obteza.applocker.ui.adapter.RenewInfoAdapter;
import com.obteza.applocker.ui.dialog.RenewCancelDialog;
import com.obteza.applocker.ui.model.RenewInfoBean;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.obteza.applocker.http.api.GetRenewalListApi;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;

import java.util.ArrayList;
import java.util.List;

public class RenewalManagementActivity extends MyActivity implements
        android.view.View.OnClickListener,
        BaseAdapter.OnChildClickListener {

    public AppCompatImageView avatarView;
    public AppCompatTextView nameText;
    public AppCompatTextView tipsText;
    public RecyclerView recyclerView;

    /**
     * Holds the rows in server order; the cancel flow indexes it by adapter position.
     */
    public RenewInfoAdapter renewAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_renewal_management;
    }

    @Override
    public void initView() {
        avatarView = findViewById(R.id.iv_renew_user_avatar);
        nameText = findViewById(R.id.tv_renew_user_name);
        tipsText = findViewById(R.id.tv_renew_tips);
        recyclerView = findViewById(R.id.rv_renew_info);
    }

    @Override
    public void initData() {
        refreshUserInfo();
        initAdapter();
    }

    /**
     * 刷新头像信息
     */
    private void refreshUserInfo() {
        //头像
        String urlString = UserInfoConfig.getInstance().getAvatar();
        // The avatar is circle-cropped, and the logo is shown both while loading and on error.
        Glide.with(getActivity())
                .load(urlString)
                .placeholder(R.mipmap.logo_img_my)
                .error(R.mipmap.logo_img_my)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(avatarView);

        //昵称
        if (!TextUtils.isEmpty(UserInfoConfig.getInstance().getNickName())) {
            nameText.setText(UserInfoConfig.getInstance().getNickName());
        } else if (!TextUtils.isEmpty(UserInfoConfig.getInstance().getPhoneNum())) {
            nameText.setText(UserInfoConfig.getInstance().getPhoneNum());
        } else {
            nameText.setText(R.string.app_name);
        }
    }

    /**
     * 设置续费列表
     */
    private void initAdapter() {
        renewAdapter = new RenewInfoAdapter(getContext());

        List<RenewInfoBean> renewInfoBeanList = new ArrayList<>();

        // This only starts the request. The adapter begins with the empty list, and rows are added
        // by the callback once the reply is handled.
        loadRenewalList();
        renewAdapter.setData(renewInfoBeanList);

        // Taps on a row's cancel button arrive in onChildClick with that row's position.
        renewAdapter.setOnChildClickListener(R.id.tv_renew_cancel,this);
        recyclerView.setAdapter(renewAdapter);
    }

    @Override
    public void onChildClick(RecyclerView recyclerView, View itemView, int position) {
        // The dialog shows the tapped row's next date, and its confirm listener keeps that
        // position.
        if(itemView.getId()==R.id.tv_renew_cancel){
            RenewCancelDialog.Builder builder = new RenewCancelDialog.Builder(getContext(),
                    renewAdapter.getData().get(position).getNextDate());
            builder.setListener(new CancelRenewalConfirmListener(this, position)).show();
        }
    }

    /**
     * 从服务器加载续费列表
     */
    private void loadRenewalList(){
        // The context is cast to OnHttpListener for the callback. A reply with a code other than
        // 200 leaves the list unchanged and shows nothing.
        EasyHttp.get(this).api(new GetRenewalListApi()).request(new HttpCallback<GetAutomaticRenewalListBean>((OnHttpListener) getContext()){
                @Override
                public void onSucceed(GetAutomaticRenewalListBean responseBean) {
                    super.onSucceed(responseBean);
                    if(responseBean.getCode()==200){
                        // Cleared before refilling, so a reload after a cancel does not
                        // duplicate rows, and an empty reply leaves no cancelled row behind.
                        renewAdapter.clearData();
                        if(responseBean.getData().size()==0){
                            tipsText.setText(R.string.vip_center_renew_text_null);
                        }else{
                            tipsText.setText(R.string.vip_center_renew_text);
                            for(GetAutomaticRenewalListBean.DataBean data:responseBean.getData()){
                                // getMealName() + "" turns a null name into the text "null". A
                                // payType of 2 gets the first payment label, and any other value
                                // gets the second.
                                RenewInfoBean renewBean = new RenewInfoBean(
                                        data.getMealName() + "",
                                        data.getPrice(),
                                        data.getNextDate(),
                                        (data.getPayType()==2)?"支付宝":"微信",
                                        data.getAutoRenewId()
                                );
                                renewAdapter.addItem(renewBean);
                            }
                        }
                    }
                }

                @Override
                public void onFail(Exception e) {
                    super.onFail(e);

                    Log.i("onFail", " " + e.getMessage());
                }
            });
    }

    /**
     * Static access used by CancelRenewalConfirmListener and CancelRenewalCallback, which hold
     * only the activity.
     */
    public static RenewInfoAdapter getRenewAdapter(RenewalManagementActivity activity){
        return activity.renewAdapter;
    }

    /**
     * 供内部点击监听回调使用，重新加载续费列表
     */
    public static void reloadRenewalList(RenewalManagementActivity activity){
        activity.loadRenewalList();
    }
}
