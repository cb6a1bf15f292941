// Stand-in for the ESFramework client library: the server's answer to a logon.
package com.mivetec.esframework.common;

public class LogonResponse {
    private final LogonResult logonResult;
    private final String failureCause;

    public LogonResponse(LogonResult logonResult, String failureCause) {
        this.logonResult = logonResult;
        this.failureCause = failureCause;
    }

    public LogonResult getLogonResult() {
        return logonResult;
    }

    public String getFailureCause() {
        return failureCause;
    }
}
