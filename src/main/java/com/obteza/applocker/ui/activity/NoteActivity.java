/*
 * Creates a new note or edits an existing one. All notes are kept as one JSON list in preferences
 * under "noteListStr". An "editMode" intent extra holds the index of the note to edit, and its
 * absence means a new note. Saving replaces or appends a note stamped with the current time, then
 * writes back the whole list. Deleting removes the note at that index and writes back the list.
 * After a save, an interstitial may be shown before the screen closes.
 */
package com.obteza.applocker.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.bar.TitleBar;
import com.hjq.base.BaseDialog;
import com.qq.e.adsa.GDTUtils;
import com.obteza.applocker.R;
import com.obteza.applocker.common.MyActivity;
import com.obteza.applocker.ui.dialog.MessageDialog;
import com.obteza.applocker.ui.model.NoteBean;

import ads.control.core.AdSwitch;
import ads.util.BannerListener;
import app.locker.core.util.PreferenceUtils;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class NoteActivity extends MyActivity {

    public TitleBar titleBar;
    public AppCompatEditText labelInput;
    public AppCompatEditText contentInput;
    public AppCompatTextView saveButton;
    public AppCompatTextView deleteButton;

    public Gson gson;
    /**
     * The TypeToken keeps the element type, so Gson builds NoteBean objects rather than generic
     * maps.
     */
    public Type listType;

    public List<NoteBean> notes;
    public boolean editing;
    /**
     * Meaningful only when editing is true. It is the note's position in the stored list.
     */
    public int editIndex;

    private void initGson() {
        gson = new Gson();
        listType = new TypeToken<List<NoteBean>>() {}.getType();
    }

    private void loadNotes() {
        String notesStr = PreferenceUtils.getString(getContext(), "noteListStr", "");
        notes = new ArrayList<>();
        // An empty string means nothing was stored yet, so the list stays empty. Otherwise the
        // parsed list replaces it.
        if (!"".equals(notesStr)) {
            notes = gson.fromJson(notesStr, listType);
        }
        Log.i("saveNote", ": " + notes.toString() + "  " + notes.size());
    }

    private void saveNotes() {
        String notesStr = gson.toJson(notes);
        PreferenceUtils.putString(getContext(), "noteListStr", notesStr);
    }

    private void saveNote() {
        // Blank-looking input is rejected using trimmed text, but the note keeps the untrimmed
        // text.
        if (labelInput.getText().toString().trim().equals("") || contentInput.getText().toString().trim().equals("")) {
            toast(R.string.note_null);
            return;
        }
        // Edits reuse the list loaded in initData. A new note reloads first, so it is appended to
        // the latest stored list.
        if (editing) {
            // Editing also refreshes the note's time to now.
            notes.set(editIndex, new NoteBean(labelInput.getText().toString(), formatTime(System.currentTimeMillis()), contentInput.getText().toString()));
        } else {
            loadNotes();
            notes.add(new NoteBean(labelInput.getText().toString(), formatTime(System.currentTimeMillis()), contentInput.getText().toString()));
        }
        Log.i("saveNote", ": " + notes.toString() + "  " + labelInput.getText().toString());
        saveNotes();
        // 界面还在时请求插屏（VIP 不展示），广告关闭或没有广告时再关闭界面
        if (!AdSwitch.getInstance().isAllowed(getContext())) {
            finish();
            return;
        }
        GDTUtils.getInstance(getContext()).loadInterPopRandom(getActivity(), GDTUtils.interPopPercent + 10, new BannerListener() {
            @Override
            public void onError(int code) {
                finish();
            }

            @Override
            public void goNext() {
                finish();
            }
        });

    }

    private void deleteNote() {
        // remove(int) deletes by position, and the notes after it move down one index.
        notes.remove(editIndex);
        saveNotes();
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_note;
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.tv_note_edit_title);
        labelInput = findViewById(R.id.et_note_label);
        contentInput = findViewById(R.id.ed_note_content);
        saveButton = findViewById(R.id.tv_note_save);
        deleteButton = findViewById(R.id.tv_note_del);
        setOnClickListener(labelInput, contentInput, saveButton, deleteButton);
    }

    private String formatTime(long time) {
        // Minute precision, using the default locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    @Override
    public void initData() {
        initGson();
        // getIntExtra returns the -1 default when the extra is missing, which keeps the screen in
        // create mode.
        if (-1 != getIntent().getIntExtra("editMode", -1)) {
            editing = true;
            deleteButton.setVisibility(View.VISIBLE);
            editIndex = getIntent().getIntExtra("editMode", -1);
            loadNotes();
            // The index must exist in the stored list, or get throws.
            labelInput.setText(notes.get(editIndex).getLabel());
            contentInput.setText(notes.get(editIndex).getContent());
            titleBar.setTitle(R.string.note_edit);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == deleteButton) {
            // The note is deleted only from the dialog's confirm listener.
            new MessageDialog.Builder(getContext())
                    .setTitle(R.string.reset_success_title)
                    .setMessage(R.string.note_del_confirm)
                    .setListener((BaseDialog dialog) -> deleteNote())
                    .show();
        } else if (view == saveButton) {
            saveNote();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
}
