// Stand-in for the ESFramework client library: notices about the own session.
package com.mivetec.esframework.core;

public interface BasicEventListener {
    void beingPushedOut();

    void beingKickedOut();

    void myDeviceOnline(ClientType clientType);

    void myDeviceOffline(ClientType clientType);
}
