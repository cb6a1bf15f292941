// Stand-in for the ESFramework client library: creates client engines.
package com.mivetec.esframework.core;

import com.mivetec.esframework.core.internal.RapidPassiveEngine;

public class RapidEngineFactory {
    public static IRapidPassiveEngine CreatePassiveEngine() {
        return new RapidPassiveEngine();
    }
}
