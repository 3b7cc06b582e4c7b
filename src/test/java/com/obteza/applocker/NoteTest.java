/*
 * Covers the note book: adding, listing, editing and deleting a note through NoteActivity opened
 * from the NoteBookFragment page, plus the editor's checks for empty fields. Notes persist as a
 * string under the "noteListStr" preference. The list page only shows new data after HomeActivity
 * resumes, so backToList pauses and resumes it and lays out the RecyclerView before rows are read.
 * The interstitial after saving depends on GDTUtils.interPopPercent and on VIP status, both shared
 * static state that restore() resets after each test.
 */
package com.obteza.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obteza.applocker.http.response.GetUserInfoBean;
import com.obteza.applocker.http.response.UserInfoConfig;
import com.obteza.applocker.ui.activity.HomeActivity;
import com.obteza.applocker.ui.activity.NoteActivity;
import com.obteza.applocker.ui.fragment.NoteBookFragment;
import com.qq.e.adsa.GDTUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.locker.core.util.PreferenceUtils;

/** 作业 21：记事本 */
@RunWith(RobolectricTestRunner.class)
public class NoteTest {

    private ActivityController<HomeActivity> home;
    /**
     * Captured when the test instance is built, before the test body changes the static field.
     */
    private final int interPopPercent = GDTUtils.interPopPercent;

    @After
    public void restore() {
        GDTUtils.interPopPercent = interPopPercent;
        // Drops the VIP user info that a test saves, so it does not leak into later tests through
        // the singleton.
        UserInfoConfig.getInstance().clearUserInfo();
    }

    private NoteActivity open(Intent intent) {
        return Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
    }

    /**
     * Fills both fields and taps save; returns the same editor so callers can check whether it is
     * finishing.
     */
    private NoteActivity save(NoteActivity editor, String label, String content) {
        ((EditText) editor.findViewById(R.id.et_note_label)).setText(label);
        ((EditText) editor.findViewById(R.id.ed_note_content)).setText(content);
        editor.findViewById(R.id.tv_note_save).performClick();
        return editor;
    }

    /** 回到记事本页，返回第一条记事的标签 */
    private RecyclerView backToList() {
        // Resuming the home screen makes the note page reload its list from storage.
        home.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = home.get().findViewById(R.id.rv_note_list);
        // Without a measure and layout pass the RecyclerView creates no child views and
        // getChildAt(0) returns null; 1080 by 1920 gives room for the rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void noteIsAddedListedEditedAndDeleted() {
        // Consent to the privacy policy and user agreement is required before any ad is shown.
        PreferenceUtils.putBoolean(RuntimeEnvironment.getApplication(), "agreeToPrivacyAndUserAgreement", true);
        GDTUtils.interPopPercent = 90;
        home = MeTest.home(NoteBookFragment.class);
        home.get().findViewById(R.id.iv_note_add).performClick();
        Intent add = shadowOf(home.get()).getNextStartedActivity();
        // A new note opens with editMode -1, while the first existing row opens with 0, as checked
        // further on.
        assertEquals(-1, add.getIntExtra("editMode", 0));
        // 保存后插屏在记事界面上弹出，关闭广告后界面才关闭
        NoteActivity added = save(open(add), "银行卡", "尾号 6222");
        // With interPopPercent at 90 an interstitial follows the save, and the editor stays open
        // until it is dismissed.
        assertFalse(added.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        // 插屏替身放在普通 Dialog 里
        Dialog ad = ShadowDialog.getShownDialogs().stream().filter(d -> d.getClass() == Dialog.class).findFirst().get();
        assertTrue(ad.isShowing());
        ad.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(added.isFinishing());

        RecyclerView list = backToList();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, home.get().findViewById(R.id.tv_note_empty).getVisibility());
        assertEquals("银行卡", ((TextView) list.getChildAt(0).findViewById(R.id.tv_note_label)).getText().toString());

        list.getChildAt(0).performClick();
        Intent edit = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(0, edit.getIntExtra("editMode", -1));
        NoteActivity editor = open(edit);
        assertEquals("尾号 6222", ((EditText) editor.findViewById(R.id.ed_note_content)).getText().toString());
        // VIP 不展示插屏，保存后直接关闭
        UserInfoConfig.getInstance().saveUserInfo(new Gson().fromJson("{isVip:1}", GetUserInfoBean.DataBean.class));
        // With isVip set to 1, no interstitial is shown and save finishes the editor at once.
        assertTrue(save(editor, "信用卡", "尾号 6222").isFinishing());
        list = backToList();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("信用卡", ((TextView) list.getChildAt(0).findViewById(R.id.tv_note_label)).getText().toString());

        // 删除先询问，确认后才删除
        list.getChildAt(0).performClick();
        editor = open(shadowOf(home.get()).getNextStartedActivity());
        editor.findViewById(R.id.tv_note_del).performClick();
        // Delete first asks for confirmation, so the editor stays open and the note stays stored
        // until the confirm button is tapped.
        assertFalse(editor.isFinishing());
        assertTrue(PreferenceUtils.getString(editor, "noteListStr", "").contains("信用卡"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ui_confirm).performClick();
        assertTrue(editor.isFinishing());
        // After the only note is deleted, the list is empty and the empty-state text is visible.
        assertEquals(0, backToList().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.tv_note_empty).getVisibility());
    }

    @Test
    public void savingNeedsLabelAndContent() {
        NoteActivity editor = open(new Intent().putExtra("editMode", -1));
        // Content made only of spaces counts as empty and is refused with the note_null toast.
        save(editor, "银行卡", "  ");
        assertFalse(editor.isFinishing());
        assertEquals(editor.getString(R.string.note_null), ShadowToast.getTextOfLatestToast());
        save(editor, " ", "内容");
        assertFalse(editor.isFinishing());
        // Neither refused save stores anything, so reading the note list still yields the empty
        // default.
        assertEquals("", PreferenceUtils.getString(editor, "noteListStr", ""));
    }
}
