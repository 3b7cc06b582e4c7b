/*
 * Holds one immutable note with a label, a time string and content. The field names are the JSON
 * keys that Gson reads for each stored entry.
 */
package com.obteza.applocker.ui.model;

/**
 * 一条记事：标签、保存时间、内容（以 JSON 列表存于 "noteListStr"）
 */
public class NoteBean {

    private String label;
    private String time;
    private String content;

    public NoteBean(String label, String time, String content) {
        this.label = label;
        this.time = time;
        this.content = content;
    }

    public String getLabel() {
        return label;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }
}
