// Stand-in for GSYVideoPlayer, which Maven Central does not serve: keeps the render settings the app
// sets; nothing renders.
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {
    private static int renderType;
    private static boolean mediaCodec;

    public static void setRenderType(int type) {
        renderType = type;
    }

    public static void disableMediaCodec() {
        mediaCodec = false;
    }
}
