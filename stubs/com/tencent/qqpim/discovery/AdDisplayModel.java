// Stand-in for the Tencent discovery ad SDK's display model: the fields the banner reads.
package com.tencent.qqpim.discovery;

public class AdDisplayModel {
    public int templateType;
    public String imageUrl1;
    public String imageUrl2;
}
