// Stand-in for the ESFramework client library: connection and message notices of the engine.
package com.mivetec.esframework.core;

import com.mivetec.esframework.common.LogonResponse;

public interface EngineEventListener {
    void connectionInterrupted();

    void connectionRebuildStart();

    void relogonCompleted(LogonResponse logonResponse);

    void messageReceived(String sourceUserID, ClientType clientType, int informationType, byte[] info, String message);

    void echoMessageReceived(ClientType clientType, String sourceUserID, int informationType, byte[] info, String message);
}
