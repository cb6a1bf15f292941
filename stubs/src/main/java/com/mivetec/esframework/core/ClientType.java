// Stand-in for the ESFramework client library: the kind of device a user is logged on from.
package com.mivetec.esframework.core;

public enum ClientType {
    Android
}
