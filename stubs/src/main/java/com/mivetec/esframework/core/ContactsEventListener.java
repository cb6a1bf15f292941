// Stand-in for the ESFramework client library: presence of the other users.
package com.mivetec.esframework.core;

public interface ContactsEventListener {
    void contactsDeviceConnected(String userID, ClientType clientType);

    void contactsDeviceDisconnected(String userID, ClientType clientType);

    void contactsOffline(String userID);

    void broadcastReceived(String sourceUserID, ClientType clientType, String channel, int informationType, byte[] info, String content);
}
