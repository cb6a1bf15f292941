// Stand-in for the ESFramework wire format: one message between the stand-in engine and StandInServer.
package com.mivetec.esframework.core.internal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Frame {
    public static final byte LOGON = 1, LOGON_OK = 2, CONTACT = 3, ONLINE = 4, OFFLINE = 5, INFO = 6,
            QUERY = 7, ASK = 8, ANSWER = 9, RESULT = 10, KICK = 11, KICKED = 12, PUSHED = 13,
            FILE_OFFER = 14, FILE_ACCEPT = 15, FILE_DATA = 16, FILE_END = 17, FILE_CANCEL = 18;

    public byte op;
    /** From a client: the user it is for; once the server forwards it: the user it came from. */
    public String peer;
    public final String a, b;
    public final long n;
    public final byte[] data;

    public Frame(byte op, String peer, String a, String b, long n, byte[] data) {
        this.op = op;
        this.peer = peer;
        this.a = a;
        this.b = b;
        this.n = n;
        this.data = data;
    }

    public static Frame read(DataInputStream in) throws IOException {
        byte op = in.readByte();
        String peer = readString(in), a = readString(in), b = readString(in);
        long n = in.readLong();
        int length = in.readInt();
        byte[] data = null;
        if (length >= 0) {
            data = new byte[length];
            in.readFully(data);
        }
        return new Frame(op, peer, a, b, n, data);
    }

    private static String readString(DataInputStream in) throws IOException {
        return in.readBoolean() ? in.readUTF() : null;
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeByte(op);
        for (String s : new String[] {peer, a, b}) {
            out.writeBoolean(s != null);
            if (s != null)
                out.writeUTF(s);
        }
        out.writeLong(n);
        out.writeInt(data == null ? -1 : data.length);
        if (data != null)
            out.write(data);
        out.flush();
    }
}
