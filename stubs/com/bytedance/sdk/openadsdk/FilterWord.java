// Stand-in for the Pangle/CSJ SDK's dislike reason.
package com.bytedance.sdk.openadsdk;

public class FilterWord {
    public final String id;
    public final String name;

    public FilterWord(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() { return name; }
}
