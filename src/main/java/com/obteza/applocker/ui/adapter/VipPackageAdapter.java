/*
 * Shows VIP packages as a horizontal strip of cards, each with a label, name, current price,
 * struck-through old price and description, and marks one card selected. The selection lives in
 * the adapter and starts at the first package. Every change rebinds all cards, so the old and new
 * selected cards both update.
 */
package com.obteza.applocker.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obteza.applocker.R;
import com.obteza.applocker.common.MyAdapter;
import com.obteza.applocker.ui.model.VipPackageBean;

/**
 *    desc   : VIP 套餐列表（横向），选中的套餐高亮
 */
public final class VipPackageAdapter extends MyAdapter<VipPackageBean> {

    /** 当前选中的套餐 */
    private int selectedPosition = 0;

    public VipPackageAdapter(@NonNull Context context) {
        super(context);
    }

    /**
     * notifyDataSetChanged rebinds every row, so the previous card is unselected and the new one
     * selected. A position outside the list leaves no card selected.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.LayoutManager a(Context context) {
        return new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PackageViewHolder();
    }

    private final class PackageViewHolder extends MyAdapter<VipPackageBean>.ViewHolder {

        private final TextView labelView;
        private final TextView nameView;
        private final TextView newPriceView;
        private final TextView oldPriceView;
        private final TextView contentView;

        private PackageViewHolder() {
            super(R.layout.item_vip_package);
            labelView = findViewById(R.id.tv_vip_package_label);
            nameView = findViewById(R.id.tv_vip_package_name);
            newPriceView = findViewById(R.id.tv_vip_package_new_price);
            oldPriceView = findViewById(R.id.tv_vip_package_old_price);
            contentView = findViewById(R.id.tv_vip_package_content);
            // 原价加删除线
            oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }

        @Override
        public void a(int position) {
            VipPackageBean bean = getItem(position);
            labelView.setText(bean.getLabel());
            // A null or empty label becomes INVISIBLE rather than GONE, so the label keeps its
            // space in the card.
            labelView.setVisibility(TextUtils.isEmpty(bean.getLabel()) ? View.INVISIBLE : View.VISIBLE);
            nameView.setText(bean.getPackageName());
            // 自动续费套餐显示首期价格
            newPriceView.setText("¥" + (bean.getAutomaticRenewal() == 1 ? bean.getFirstPrice() : bean.getNewPrice()));
            // The old price always comes from oldPrice. The line above uses firstPrice only when
            // automaticRenewal is exactly 1: with firstPrice "9.9" the card shows "¥9.9", while 0
            // or any other value shows newPrice instead.
            oldPriceView.setText("¥" + bean.getOldPrice());
            contentView.setText(bean.getContent());
            // Only the card whose position equals selectedPosition is marked selected. Every other
            // card is explicitly unselected, which matters because holders are recycled.
            a().setSelected(position == selectedPosition);
        }
    }
}
