// Stand-in for the OMCS logon result.
package com.mivetec.omcs.communicate.common;

public enum LogonResult {
    Succeed, Failed
}
