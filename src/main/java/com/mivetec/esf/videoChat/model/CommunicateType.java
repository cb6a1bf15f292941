/*
 * The steps of call negotiation, each with an integer code. getCommunicateType maps a code back to
 * its constant, for example 2 to Reject, and returns null for an unknown code.
 */
package com.mivetec.esf.videoChat.model;

public enum CommunicateType {
    Request(0),
    Agree(1),
    Reject(2),
    Terminate(3),
    Busy(4);
    private int type;

    private CommunicateType(int type) {
        this.type = type;
    }

    public int getType(){
        return type;
    }

    public static CommunicateType getCommunicateType(int type){
        CommunicateType communicateType = null;
        for (CommunicateType communicateTypeTemp : CommunicateType.values()){
            if (communicateTypeTemp.getType() == type){
                communicateType = communicateTypeTemp;
            }
        }
        return communicateType;
    }
}
