// Stand-in for the ESFramework client library: the engine's custom message part.
package com.mivetec.esframework.core;

public interface ICustomizeOutter {
    void send(String destUserID, int informationType, byte[] info);

    void sendBlob(String destUserID, int informationType, byte[] info, int fragmentSize);

    /** Waits at most the engine's response timeout. */
    byte[] query(int informationType, byte[] info) throws Exception;
}
