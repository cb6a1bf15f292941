// Stand-in for the ESFramework client library: the outcome of a logon.
package com.mivetec.esframework.common;

public enum LogonResult {
    Succeed, Failed
}
