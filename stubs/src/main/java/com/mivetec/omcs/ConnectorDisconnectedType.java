// Stand-in for the OMCS connector disconnect reason.
package com.mivetec.omcs;

public enum ConnectorDisconnectedType {
    OwnerOffline, GuestActiveDisconnect
}
