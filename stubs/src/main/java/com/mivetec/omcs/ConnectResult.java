// Stand-in for the OMCS connect result.
package com.mivetec.omcs;

public enum ConnectResult {
    Succeed, Timeout, OwnerReject, DeviceInUsing, DeviceInvalid, ExceptionOccured, SelfOffline, TargetUserOffline,
    ChannelUnavailable, DeviceUnauthorized, CantConnectRepeatly, OwnerNotInitialized
}
