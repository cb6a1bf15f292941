// Stand-in for the OMCS camera connector: no picture is carried or drawn.
package com.mivetec.omcs.core;

import com.mivetec.omcs.MachineType;

public class CameraConnector extends DeviceConnector {
    public void setOtherVideoPlayerSurfaceView(OMCSSurfaceView view) {
    }

    /**
     * Null while not connected.
     */
    public MachineType getOwnerMachineType() {
        return connected ? MachineType.Android : null;
    }

    public void setVideoUniformScale(boolean uniformScale, boolean isMobilePhone) {
    }
}
