/*
 * Shows an ad's filter words as a plain list inside the SDK's dislike dialog. Tapping a row passes
 * that word to the listener, if one is set, and then closes the dialog. The words are taken once
 * in the constructor from the DislikeInfo and are looked up by the tapped row's position.
 */
package ads.ui.common;

import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义的"不感兴趣"对话框：列出广告的屏蔽理由，选中一项后回调并关闭。
 */
public class DislikeDialog extends TTDislikeDialogAbstract {

    public interface DislikeListener {
        void onDislikeSelected(FilterWord filterWord);
    }

    public final List<FilterWord> filterWords;
    public DislikeListener dislikeListener;

    public DislikeDialog(Context context, DislikeInfo dislikeInfo) {
        super(context);
        // The list is read only here. onCreate builds the row labels from it in the same order, so
        // an adapter position is also an index into this list.
        filterWords = dislikeInfo.getFilterWords();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> names = new ArrayList<>();
        for (FilterWord word : filterWords) {
            names.add(word.getName());
        }
        ListView listView = new ListView(getContext());
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // With no listener set, a tap still dismisses the dialog without reporting anything.
            if (dislikeListener != null) {
                dislikeListener.onDislikeSelected(filterWords.get(position));
            }
            dismiss();
        });
        setContentView(listView);
    }

    public void setDislikeListener(DislikeListener listener) {
        dislikeListener = listener;
    }
}
