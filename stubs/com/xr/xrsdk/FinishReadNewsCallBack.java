// Stand-in for the XR news SDK's read callback.
package com.xr.xrsdk;

public interface FinishReadNewsCallBack {
    void finishRead(String id, int position);

    void onNewsTabSelected(int position, int id, int dsl);
}
