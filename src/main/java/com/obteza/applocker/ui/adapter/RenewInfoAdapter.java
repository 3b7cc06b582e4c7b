/*
 * Lists auto-renewal subscriptions. Each row shows the bean's name and uses format strings for the
 * next price, the next renewal date and the payment method. There is a single view type, so every
 * row gets the same holder.
 */
package com.obteza.applocker.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obteza.applocker.R;
import com.obteza.applocker.common.MyAdapter;
import com.obteza.applocker.ui.model.RenewInfoBean;

/**
 *    desc   : 自动续费列表，每项带“取消续费”按钮（tv_renew_cancel）
 */
public final class RenewInfoAdapter extends MyAdapter<RenewInfoBean> {

    public RenewInfoAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RenewViewHolder();
    }

    private final class RenewViewHolder extends MyAdapter<RenewInfoBean>.ViewHolder {

        private final TextView nameView;
        private final TextView priceView;
        private final TextView dateView;
        private final TextView payWayView;

        /**
         * Inflates item_renew_info and keeps the four text views, so each bind only sets text.
         */
        private RenewViewHolder() {
            super(R.layout.item_renew_info);
            nameView = findViewById(R.id.tv_renew_name);
            priceView = findViewById(R.id.tv_renew_price);
            dateView = findViewById(R.id.tv_renew_date);
            payWayView = findViewById(R.id.tv_renew_pay_way);
        }

        @Override
        public void a(int position) {
            RenewInfoBean bean = getItem(position);
            nameView.setText(bean.getName());
            // Each value is passed as a format argument to its string resource, so the surrounding
            // label text and the value's placement come from the resource.
            priceView.setText(getContext().getString(R.string.vip_renew_price, bean.getNextPrice()));
            dateView.setText(getContext().getString(R.string.vip_renew_date, bean.getNextDate()));
            payWayView.setText(getContext().getString(R.string.vip_renew_pay_way, bean.getPayWay()));
        }
    }
}
