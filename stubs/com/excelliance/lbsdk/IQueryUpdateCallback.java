// Stand-in for the update SDK's query callback: the update SDK cannot be had here.
package com.excelliance.lbsdk;

public interface IQueryUpdateCallback {
    void onUpdateResult(int result);
}
