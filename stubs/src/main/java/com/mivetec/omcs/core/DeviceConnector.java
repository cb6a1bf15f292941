// Stand-in for the OMCS connectors' shared part: connecting only asks the stand-in server whether the owner is logged on to OMCS.
package com.mivetec.omcs.core;

import com.mivetec.omcs.ConnectResult;
import com.mivetec.omcs.IConnectorEventListener;
import com.mivetec.omcs.MultimediaManagerFactory;

public abstract class DeviceConnector {
    private IConnectorEventListener listener;
    volatile boolean connected;

    public void setConnectorEventListener(IConnectorEventListener listener) {
        this.listener = listener;
    }

    /**
     * Ends on a thread of its own with the listener's connectEnded.
     */
    public void beginConnect(final String ownerID) {
        Thread thread = new Thread(() -> {
            ConnectResult result = MultimediaManagerFactory.GetSingleton().connectOwner(ownerID);
            connected = result == ConnectResult.Succeed;
            if (listener != null)
                listener.connectEnded(result);
        }, "OMCS connect " + ownerID);
        thread.setDaemon(true);
        thread.start();
    }

    public void disconnect() {
        connected = false;
    }
}
