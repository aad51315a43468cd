// Stand-in for the Ximalaya open SDK's list of sound ads (the stand-in player plays no ads).
package com.ximalaya.ting.android.opensdk.model.advertis;

public class AdvertisList {
}
