// Stand-in for the ESFramework client library: the client engine.
package com.mivetec.esframework.core;

import android.content.Context;

import com.mivetec.esframework.common.LogonResponse;

public interface IRapidPassiveEngine {
    void setWaitResponseTimeoutInSecs(int seconds);

    /** Connects and logs on; throws when the server can't be reached. */
    LogonResponse initialize(String userID, String password, String serverIP, int port,
                             ICustomizeHandler handler, Context context) throws Exception;

    String getCurrentUserID();

    boolean connected();

    void close();

    void setEngineEventListener(EngineEventListener listener);

    IContactsOutter getContactsOutter();

    IBasicOutter getBasicOutter();

    ICustomizeOutter getCustomizeOutter();

    IFileOutter getFileOutter();
}
