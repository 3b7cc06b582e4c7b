/*
 * Keeps one eagerly created, shared instance that holds the lock list of package names and several
 * app lists, which screens read and replace. Every setter passes its argument through orEmpty, so
 * a null argument stores a fresh empty list and no getter returns null. The setters store the
 * caller's list and the getters return the stored list itself, so edits on either side change the
 * shared state.
 */
package com.obteza.applocker.ui.model;

import java.util.ArrayList;
import java.util.List;

/**
 *    desc   : 应用页各界面共用的应用列表与加锁列表（列表不为 null）
 */
public final class GlobalMobileApplicationData {

    private static final GlobalMobileApplicationData INSTANCE = new GlobalMobileApplicationData();

    private List<String> lockList = new ArrayList<>();
    private List<OftenLockAppInfo> oftenLockAppList = new ArrayList<>();
    private List<AppInfo> recommendLockAppsList = new ArrayList<>();
    private List<AppInfo> systemAppList = new ArrayList<>();
    private List<AppInfo> thirdPartyAppList = new ArrayList<>();

    private GlobalMobileApplicationData() {}

    public static GlobalMobileApplicationData getInstance() {
        return INSTANCE;
    }

    private static <T> List<T> orEmpty(List<T> list) {
        return list != null ? list : new ArrayList<>();
    }

    /** 加锁应用的包名 */
    public List<String> getLockList() {
        return lockList;
    }

    public void setLockList(List<String> lockList) {
        this.lockList = orEmpty(lockList);
    }

    public List<OftenLockAppInfo> getOftenLockAppList() {
        return oftenLockAppList;
    }

    public void setOftenLockAppList(List<OftenLockAppInfo> oftenLockAppList) {
        this.oftenLockAppList = orEmpty(oftenLockAppList);
    }

    public void setRecommendLockAppsList(List<AppInfo> recommendLockAppsList) {
        this.recommendLockAppsList = orEmpty(recommendLockAppsList);
    }

    public void setSystemAppList(List<AppInfo> systemAppList) {
        this.systemAppList = orEmpty(systemAppList);
    }

    public List<AppInfo> getThirdPartyAppList() {
        return thirdPartyAppList;
    }

    public void setThirdPartyAppList(List<AppInfo> thirdPartyAppList) {
        this.thirdPartyAppList = orEmpty(thirdPartyAppList);
    }

    /** 全部应用：推荐、系统、第三方 */
    public List<AppInfo> getData() {
        // Joins the lists into a new list in a fixed order. For example, 2 recommended, 5 system
        // and 10 third-party apps give 17 entries, with the system apps at indices 2 to 6. Editing
        // the result does not touch the stored lists, but the AppInfo objects are shared.
        List<AppInfo> all = new ArrayList<>(recommendLockAppsList);
        all.addAll(systemAppList);
        all.addAll(thirdPartyAppList);
        return all;
    }
}
