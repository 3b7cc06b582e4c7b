package com.obteza.applocker;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.obteza.applocker.common.MyActivity;

import org.robolectric.RuntimeEnvironment;

/** 测试用宿主：显示 extra "fragment" 指定的页面（首页 HomeActivity 尚不能编译时代替它） */
public class TestHost extends MyActivity {

    public static Intent of(Class<? extends Fragment> fragment) {
        return new Intent(RuntimeEnvironment.getApplication(), TestHost.class).putExtra("fragment", fragment.getName());
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                .instantiate(getClassLoader(), getIntent().getStringExtra("fragment"));
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }
}
