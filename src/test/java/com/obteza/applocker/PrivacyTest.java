/*
 * Checks privacy mode, which keeps a second set of safe entries and notes behind its own PIN. The
 * safe_bean_str and noteListStr preferences hold the active space's data. The other space's data
 * waits in privacy_mode_temp_str as a JSON array of two JSON strings, safe list first and notes
 * second, and switching spaces swaps the two. The tests seed these preferences directly, drive
 * PrivacyActivity and UnlockByPasswordActivity, and read the preferences back to check each swap.
 */
package com.obteza.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.hjq.widget.layout.SettingBar;
import com.obteza.applocker.ui.activity.HomeActivity;
import com.obteza.applocker.ui.activity.PrivacyActivity;
import com.obteza.applocker.ui.activity.UnlockByPasswordActivity;
import com.obteza.applocker.ui.fragment.NoteBookFragment;
import com.obteza.applocker.ui.fragment.SafeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.locker.core.util.PreferenceUtils;

/** 作业 22：隐私模式 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private String get(String key) {
        return PreferenceUtils.getString(app, key, "");
    }

    private void clearAll(PrivacyActivity privacy) {
        privacy.findViewById(R.id.fl_privacy_clear_all).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ui_confirm).performClick();
    }

    private static void type(UnlockByPasswordActivity pad, String pin) {
        // Feeds each character to the pad as a digit through c - '0', so pin must contain only the
        // digits 0 to 9.
        for (char c : pin.toCharArray()) pad.onNumberClick(c - '0');
    }

    @Test
    public void privacyPinSwitchesSafeAndNotesToThePrivacySetAndMainPinBack() {
        // Sets a main PIN of 1234 with needSetPassword false; the seeded safe entry and note form
        // the normal space.
        PreferenceUtils.putString(app, "number_password", "1234");
        PreferenceUtils.putBoolean(app, "needSetPassword", false);
        PreferenceUtils.putString(app, "safe_bean_str", "[\"s0\"]");
        PreferenceUtils.putString(app, "noteListStr", "[{\"label\":\"普通\",\"content\":\"c\"}]");
        ActivityController<PrivacyActivity> controller = Robolectric.buildActivity(PrivacyActivity.class).setup();
        PrivacyActivity privacy = controller.get();
        // The privacy settings stay hidden until privacy mode is on.
        assertEquals(View.GONE, privacy.findViewById(R.id.ll_open_privacy).getVisibility());

        // 开启：设置隐私密码，不能与主密码相同，两次一致才保存
        privacy.findViewById(R.id.sw_btn_privacy_mode).performClick();
        // Turning the switch on records "number" as lock_method in the "sp" preferences and starts
        // the PIN pad.
        assertEquals("number", privacy.getSharedPreferences("sp", Context.MODE_PRIVATE).getString("lock_method", ""));
        UnlockByPasswordActivity setup = Robolectric.buildActivity(UnlockByPasswordActivity.class, shadowOf(privacy).getNextStartedActivity()).setup().get();
        // A privacy PIN equal to the main PIN 1234 is refused with the set_privacy_password_error
        // tip.
        type(setup, "1234");
        assertEquals(privacy.getString(R.string.set_privacy_password_error), setup.tipsText.getText().toString());
        // Types 2580 twice, once to set and once to confirm; the matching pair is saved and the
        // pad finishes.
        type(setup, "25802580");
        assertTrue(setup.isFinishing());
        // Pausing and resuming lets the settings screen reread the saved state.
        controller.pause().resume();
        assertTrue(PreferenceUtils.getBoolean(app, "privacy_mode", false));
        assertEquals(View.VISIBLE, privacy.findViewById(R.id.ll_open_privacy).getVisibility());
        assertEquals("2580", ((SettingBar) privacy.findViewById(R.id.sb_password_setting_change)).getRightText().toString());

        // 进入隐私空间：先打开保险箱，隐私密码页在它上面
        privacy.findViewById(R.id.fl_enter_privacy).performClick();
        // Entering starts both the privacy PIN pad and HomeActivity on the safe page; the pad
        // intent is taken first and the home intent next.
        UnlockByPasswordActivity entry = Robolectric.buildActivity(UnlockByPasswordActivity.class, shadowOf(privacy).getNextStartedActivity()).setup().get();
        Intent home = shadowOf(privacy).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(SafeFragment.class, home.getSerializableExtra("index"));
        type(entry, "2580");
        // The correct privacy PIN switches to the privacy space: current_mode becomes 1, the note
        // list is empty and safe_bean_str is empty.
        assertEquals(1, PreferenceUtils.getInt(app, "current_mode", 0));
        ActivityController<HomeActivity> notes = MeTest.home(NoteBookFragment.class);
        assertEquals(0, ((RecyclerView) notes.get().findViewById(R.id.rv_note_list)).getAdapter().getItemCount());
        assertEquals("", get("safe_bean_str"));

        // 主密码解锁回到普通空间
        UnlockByPasswordActivity lock = Robolectric.buildActivity(UnlockByPasswordActivity.class).setup().get();
        // The main PIN on a fresh pad switches back to current_mode 0 and restores the normal safe
        // entry.
        type(lock, "1234");
        assertEquals(0, PreferenceUtils.getInt(app, "current_mode", 1));
        assertEquals("[\"s0\"]", get("safe_bean_str"));
        // The note page shows the restored normal note once it resumes.
        notes.pause().resume();
        assertEquals(1, ((RecyclerView) notes.get().findViewById(R.id.rv_note_list)).getAdapter().getItemCount());
    }

    @Test
    public void comingBackWithoutAPinTurnsItOff() {
        ActivityController<PrivacyActivity> controller = Robolectric.buildActivity(PrivacyActivity.class).setup();
        controller.get().findViewById(R.id.sw_btn_privacy_mode).performClick();
        // Coming back to the screen without a saved PIN leaves the switch off and the settings
        // hidden.
        controller.pause().resume();
        assertFalse(((Switch) controller.get().findViewById(R.id.sw_btn_privacy_mode)).isChecked());
        assertEquals(View.GONE, controller.get().findViewById(R.id.ll_open_privacy).getVisibility());
    }

    @Test
    public void clearAllEmptiesThePrivacySetAndTurningOffSwapsBack() {
        PreferenceUtils.putBoolean(app, "privacy_mode", true);
        PreferenceUtils.putString(app, "privacy_mode_password", "2580");
        // Holds the other space's data: a JSON array with the safe list ["S"] and the note list
        // ["N"], each stored as a JSON string.
        PreferenceUtils.putString(app, "privacy_mode_temp_str", "[\"[\\\"S\\\"]\",\"[\\\"N\\\"]\"]");
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        clearAll(privacy);   // 普通空间中：清空暂存的隐私数据
        // Clearing from the normal space empties both stored lists but keeps the two-entry shape.
        assertEquals("[\"[]\",\"[]\"]", get("privacy_mode_temp_str"));

        // 隐私空间中：隐私数据在当前列表里
        PreferenceUtils.putInt(app, "current_mode", 1);
        // In the privacy space the current lists hold privacy data, and the temp string holds the
        // normal data.
        PreferenceUtils.putString(app, "safe_bean_str", "[\"s1\"]");
        PreferenceUtils.putString(app, "noteListStr", "[\"n1\"]");
        PreferenceUtils.putString(app, "privacy_mode_temp_str", "[\"[\\\"S\\\"]\",\"[\\\"N\\\"]\"]");
        clearAll(privacy);
        // Clearing in the privacy space empties the current safe and note lists to [].
        assertEquals("[]", get("safe_bean_str"));
        assertEquals("[]", get("noteListStr"));

        // Turning privacy mode off returns to current_mode 0, moves ["S"] and ["N"] back into the
        // current lists and leaves two empty lists in the temp string.
        privacy.findViewById(R.id.sw_btn_privacy_mode).performClick();
        assertEquals(0, PreferenceUtils.getInt(app, "current_mode", 1));
        assertEquals("[\"S\"]", get("safe_bean_str"));
        assertEquals("[\"N\"]", get("noteListStr"));
        assertEquals("[\"[]\",\"[]\"]", get("privacy_mode_temp_str"));
    }
}
