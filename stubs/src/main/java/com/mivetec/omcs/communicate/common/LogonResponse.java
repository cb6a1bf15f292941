// Stand-in for the OMCS logon response.
package com.mivetec.omcs.communicate.common;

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
