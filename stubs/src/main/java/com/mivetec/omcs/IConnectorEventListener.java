// Stand-in for the OMCS connector event listener.
package com.mivetec.omcs;

public interface IConnectorEventListener {
    void disconnected(ConnectorDisconnectedType connectorDisconnectedType);

    void connectEnded(ConnectResult connectResult);
}
