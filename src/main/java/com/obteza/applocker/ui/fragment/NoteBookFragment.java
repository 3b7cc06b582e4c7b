/*
 * Lists the notes stored as a JSON array under the "noteListStr" preference and opens the note
 * editor for one of them or for a new note. The list is rebuilt on every onResume, so returning
 * from the editor shows whatever was stored there; initData does nothing. A tapped row passes its
 * position to the editor as "editMode" and the add button passes -1, so positions refer to the
 * order of the stored JSON array.
 */
package com.obteza.applocker.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obteza.applocker.R;
import com.obteza.applocker.common.MyAdapter;
import com.obteza.applocker.common.MyFragment;
import com.obteza.applocker.ui.activity.HomeActivity;
import com.obteza.applocker.ui.activity.NoteActivity;
import com.obteza.applocker.ui.model.NoteBean;

import app.locker.core.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 记事本：列出 "noteListStr" 中的记事，点击编辑，右下角添加
 */
public final class NoteBookFragment extends MyFragment<HomeActivity> {

    public RecyclerView noteList;
    public View addButton;
    public View emptyView;
    public NoteAdapter noteAdapter;

    public static NoteBookFragment newInstance() {
        return new NoteBookFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_notebook;
    }

    @Override
    public void initView() {
        noteList = findViewById(R.id.rv_note_list);
        addButton = findViewById(R.id.iv_note_add);
        emptyView = findViewById(R.id.tv_note_empty);
        noteAdapter = new NoteAdapter();
        //点击记事进入编辑，editMode 为记事在列表中的位置
        noteAdapter.setOnItemClickListener((recyclerView, itemView, position) -> openNote(position));
        noteList.setAdapter(noteAdapter);
        setOnClickListener(addButton);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        //从编辑页返回时重新读取列表（隐私模式切换也会换掉这份列表）
        String notesStr = PreferenceUtils.getString(getContext(), "noteListStr", "");
        List<NoteBean> notes = new ArrayList<>();
        // A missing preference returns the default "", which keeps the new empty list and so shows
        // the empty view.
        if (!"".equals(notesStr)) {
            // Gson fills each NoteBean from the JSON keys label, time and content. The anonymous
            // TypeToken subclass carries the generic element type that fromJson needs.
            notes = new Gson().fromJson(notesStr, new TypeToken<List<NoteBean>>() {}.getType());
        }
        noteAdapter.setData(notes);
        emptyView.setVisibility(notes.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        if (view == addButton) {
            openNote(-1);
        }
    }

    /**
     * editMode is -1 for a new note; otherwise it is the zero-based row position, for example 0
     * for the top note.
     */
    private void openNote(int editMode) {
        Intent intent = new Intent(getContext(), NoteActivity.class);
        intent.putExtra("editMode", editMode);
        startActivity(intent);
    }

    /**
     * A non-static inner class, so its constructor can take the fragment's context; it is created
     * in initView, after the fragment is attached.
     */
    public final class NoteAdapter extends MyAdapter<NoteBean> {

        NoteAdapter() {
            super(NoteBookFragment.this.getContext());
        }

        @Override
        public RecyclerView.LayoutManager a(android.content.Context context) {
            return new LinearLayoutManager(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
            // parent and viewType are ignored, so every row uses the same item_note layout.
            return new ViewHolder();
        }

        public final class ViewHolder extends MyAdapter<NoteBean>.ViewHolder {

            private final TextView labelView;
            private final TextView timeView;
            private final TextView contentView;

            ViewHolder() {
                super(R.layout.item_note);
                labelView = findViewById(R.id.tv_note_label);
                timeView = findViewById(R.id.tv_note_time);
                contentView = findViewById(R.id.tv_note_content);
            }

            @Override
            public void a(int position) {
                NoteBean note = getItem(position);
                labelView.setText(note.getLabel());
                timeView.setText(note.getTime());
                contentView.setText(note.getContent());
            }
        }
    }
}
