// Stand-in for the short-video engine's face beauty setting (com.qiniu.pili.droid.shortvideo), written from the app's callers.
package com.qiniu.pili.droid.shortvideo;

/** Beauty, whitening and reddening strengths, 0..1. */
public class PLFaceBeautySetting {
    final float beauty;
    final float whiten;
    final float redden;

    public PLFaceBeautySetting(float beauty, float whiten, float redden) {
        this.beauty = beauty;
        this.whiten = whiten;
        this.redden = redden;
    }

    @Override
    public String toString() {
        return beauty + "," + whiten + "," + redden;
    }
}
