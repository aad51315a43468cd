// Stand-in for the Ximalaya open SDK's player error, made from MediaPlayer's what and extra codes.
package com.ximalaya.ting.android.opensdk.player.service;

public class XmPlayerException extends Exception {
    public XmPlayerException(int what, int extra) {
        super("MediaPlayer error " + what + "/" + extra);
    }
}
