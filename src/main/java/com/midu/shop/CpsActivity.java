/*
 * Lists recommended goods for one ad-slot type. start passes the type as an int extra, and
 * onCreate builds the list before requesting the first page of PAGE_SIZE items through AdGoodsApi.
 * The reply's data map fills goodsList, which backs the ArrayAdapter. The empty-state text shows
 * both for an empty list and for a failed request. Tapping a row reports a click for the goods id
 * and then opens its url through MarketUtils.
 */
package com.midu.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.midu.cpslibrary.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ads.api.AdGoodsApi;
import app.ads.api.JsonHelper;
import app.ads.api.MarketUtils;
import cz.msebera.android.httpclient.Header;

/**
 * 商品推荐页：按广告位类型从后台拉取商品列表，点击商品时上报并打开商品链接。
 */
public class CpsActivity extends AppCompatActivity {

    public static final String EXTRA_CPS_TYPE = "cpsType";
    /** 上报类型：点击 */
    public static final int RECORD_TYPE_CLICK = 1;
    /**
     * Size of the single request made in initData; no later page is ever requested.
     */
    public static final int PAGE_SIZE = 20;

    public TextView tvEmpty;
    public ListView lvGoods;
    /**
     * The adapter and the click listener share this list, so positions match between them; it is
     * refilled in place rather than replaced.
     */
    public final List<Map<String, Object>> goodsList = new ArrayList<>();
    public ArrayAdapter<Map<String, Object>> adapter;

    public static void start(Activity activity, int cpsType) {
        Intent intent = new Intent(activity, CpsActivity.class);
        intent.putExtra(EXTRA_CPS_TYPE, cpsType);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cps_activity_goods);
        initView();
        initData();
    }

    public void initView() {
        tvEmpty = findViewById(R.id.tv_cps_empty);
        lvGoods = findViewById(R.id.lv_cps_goods);
        adapter = new ArrayAdapter<Map<String, Object>>(this, R.layout.cps_item_goods, goodsList) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // Reuses the recycled row when the ListView supplies one, else inflates a new row
                // without attaching it to the parent.
                View view = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.cps_item_goods, parent, false);
                // String.valueOf is applied to the raw map values, so a missing name shows as the
                // text "null"; price is formatted into the cps_price string.
                Map<String, Object> goods = getItem(position);
                ((TextView) view.findViewById(R.id.tv_cps_name)).setText(String.valueOf(goods.get("goodsName")));
                ((TextView) view.findViewById(R.id.tv_cps_price)).setText(getString(R.string.cps_price, String.valueOf(goods.get("price"))));
                Object image = goods.get("goodsImage");
                // Glide is only called for a non-blank image value; toString covers values that
                // are not strings.
                if (image != null && !TextUtils.isEmpty(image.toString())) {
                    Glide.with(CpsActivity.this).load(image.toString()).into((ImageView) view.findViewById(R.id.iv_cps_goods));
                }
                return view;
            }
        };
        lvGoods.setAdapter(adapter);
        lvGoods.setOnItemClickListener((parent, view, position, id) -> onGoodsClick(goodsList.get(position)));
    }

    public void initData() {
        // A missing extra falls back to type 0.
        int cpsType = getIntent().getIntExtra(EXTRA_CPS_TYPE, 0);
        // Asks for page 1 with PAGE_SIZE items; the callbacks below run with the parsed data map
        // and update the list and the empty-state view.
        AdGoodsApi.listAdvertisingGoods(this, cpsType, 1, PAGE_SIZE, new BaseJsonHttpResponseHandler<Map>() {
            @Override
            protected Map parseResponse(String responseBody, boolean isFailure) {
                // 返回体为 {code, msg, data: {total, list}}，取出 data
                return isFailure ? null : JsonHelper.getInstance().parseDataMap(responseBody, HashMap.class);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, Map data) {
                // Clearing first keeps a repeated success from appending to old rows. A null data
                // map, or a "list" that is missing or not a List, leaves the list empty.
                goodsList.clear();
                Object list = data == null ? null : data.get("list");
                if (list instanceof List) {
                    for (Object goods : (List) list) {
                        // Each element is cast to Map, so an element that is not a map throws
                        // here.
                        goodsList.add((Map<String, Object>) goods);
                    }
                }
                adapter.notifyDataSetChanged();
                // The empty text is set on every success but shown only when nothing came back; a
                // list of 3 goods hides it.
                tvEmpty.setText(R.string.cps_empty);
                tvEmpty.setVisibility(goodsList.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, String responseString, Map data) {
                // Existing rows stay as they are on failure, and only the failure text is shown.
                tvEmpty.setText(R.string.cps_failed);
                tvEmpty.setVisibility(View.VISIBLE);
            }
        });
    }

    /** 上报点击，再打开商品链接 */
    public void onGoodsClick(Map<String, Object> goods) {
        // A missing or non-numeric id is reported as 0; a number such as 12.0 becomes 12 through
        // intValue.
        Object id = goods.get("id");
        AdGoodsApi.reportAdvertisingGoods(this, id instanceof Number ? ((Number) id).intValue() : 0,
                RECORD_TYPE_CLICK, "click");
        Object url = goods.get("url");
        // The click report above is sent even when url is missing, in which case null is passed to
        // tryOpenUri.
        MarketUtils.tryOpenUri(this, url == null ? null : url.toString());
    }
}
