// Stand-in for the Ximalaya open SDK's sound ad (the stand-in player plays no ads).
package com.ximalaya.ting.android.opensdk.model.advertis;

public class Advertis {
}
