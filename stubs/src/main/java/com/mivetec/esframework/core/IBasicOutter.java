// Stand-in for the ESFramework client library: the engine's session part.
package com.mivetec.esframework.core;

public interface IBasicOutter {
    /** A listener added twice is called once; null is ignored. */
    void addBasicEventListener(BasicEventListener listener);

    void removeBasicEventListener(BasicEventListener listener);

    void kickOut(String destUserID);
}
