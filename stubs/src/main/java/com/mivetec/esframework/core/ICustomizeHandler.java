// Stand-in for the ESFramework client library: the app's handler of custom messages and queries.
package com.mivetec.esframework.core;

public interface ICustomizeHandler {
    void handleInformation(String sourceUserID, ClientType clientType, int informationType, byte[] info);

    byte[] handleQuery(String sourceUserID, ClientType clientType, int informationType, byte[] info);
}
