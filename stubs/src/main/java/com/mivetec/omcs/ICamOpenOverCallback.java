// Stand-in for the OMCS camera-open callback.
package com.mivetec.omcs;

public interface ICamOpenOverCallback {
    void cameraHasOpened();

    void cameraOpenFailed(Exception e);
}
