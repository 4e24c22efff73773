// Stand-in for the GDT (Tencent) ad SDK's ADSize: the requested width and height of an express ad.
package com.qq.e.ads.nativ;

public class ADSize {
    final int width;
    final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
