/*
 * Builds the first home page: a tab strip bound to a view pager that holds three child pages
 * (commonly used, locked apps, all apps), plus a search entry that opens the search screen.
 * initView must run before initData, because initData hands the tab strip to the locked-apps page
 * and binds the pager to it. The lock list is saved through the locked-apps page whenever a tab is
 * selected and whenever this page pauses.
 */
package com.obteza.applocker.ui.fragment;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.hjq.base.BaseFragmentAdapter;
import com.obteza.applocker.R;
import com.obteza.applocker.common.MyFragment;
import com.obteza.applocker.ui.activity.HomeActivity;
import com.obteza.applocker.ui.activity.SearchActivity;

import app.locker.core.util.LogUtils;

/**
 *    desc   : 首页第一页：常用、锁定的应用、全部应用三个标签，以及搜索入口
 */
public final class ApplyFragment extends MyFragment<HomeActivity> {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public View searchView;

    /**
     * The order of addFragment calls fixes the tab indices: 0 is commonly used, 1 is locked apps
     * and 2 is all apps; the experience listener below relies on index 2.
     */
    public BaseFragmentAdapter<MyFragment<?>> pagerAdapter;
    public CommonlyUsedFragment commonlyUsedFragment;
    public LockedAppsFragment lockedAppsFragment;
    public InsideApplyFragment insideApplyFragment;

    public static ApplyFragment newInstance() {
        return new ApplyFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_apply;
    }

    @Override
    public void initView() {
        tabLayout = findViewById(R.id.tl_apply_tab);
        viewPager = findViewById(R.id.vp_apply_pager);
        searchView = findViewById(R.id.ll_apply_search);
        setOnClickListener(searchView);
    }

    @Override
    public void initData() {
        commonlyUsedFragment = CommonlyUsedFragment.newInstance();
        // 锁定的应用的个数写在第 2 个标签上
        lockedAppsFragment = LockedAppsFragment.newInstance(tabLayout);
        insideApplyFragment = InsideApplyFragment.newInstance();

        pagerAdapter = new BaseFragmentAdapter<>(this);
        pagerAdapter.addFragment(commonlyUsedFragment, getString(R.string.apply_tab_commonly));
        // Unlike the other two tabs, this title comes from the locked-apps page's lockedTitle
        // field rather than a string resource.
        pagerAdapter.addFragment(lockedAppsFragment, lockedAppsFragment.lockedTitle);
        pagerAdapter.addFragment(insideApplyFragment, getString(R.string.apply_tab_all));

        // 三个标签页都保留，切换标签不会重建页面
        viewPager.setOffscreenPageLimit(2);
        // Setting the adapter first lets setupWithViewPager build the three tabs from the
        // adapter's titles.
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // TabLayout 倒序通知监听器，加在 setupWithViewPager 之后的先收到：点击标签时先保存加锁列表，再切换页面，锁定页读取的是保存后的列表
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                saveLockList();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });

        // 常用列表为空时“去体验”打开全部应用
        commonlyUsedFragment.setExperienceListener(() -> viewPager.setCurrentItem(2));
        insideApplyFragment.setCallback(() -> LogUtils.log("ApplyFragment", "全部应用加载中"));
    }

    @Override
    public void onClick(View view) {
        if (view == searchView) {
            SearchActivity.start(getContext());
        }
    }

    /**
     * 保存加锁列表并通知加锁服务（action_update_unlock_list）
     */
    private void saveLockList() {
        // Skips saving while the locked-apps page has no view, such as before it has been created
        // or after its view is destroyed.
        if (lockedAppsFragment != null && lockedAppsFragment.getView() != null) {
            lockedAppsFragment.saveLockList();
        }
    }

    @Override
    public void onPause() {
        // 离开本页（打开其他应用、切换首页页面）时保存，服务随即按新列表加锁
        saveLockList();
        super.onPause();
    }
}
