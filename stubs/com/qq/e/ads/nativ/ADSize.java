// Stand-in for the GDT (Tencent) ad SDK (not served): an express ad's size (-1 match parent, -2 wrap content).
package com.qq.e.ads.nativ;

public class ADSize {
    public final int width, height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
