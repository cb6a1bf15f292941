// Stand-in for the ESFramework and OMCS servers: routes logons, presence, messages, queries,
// kick-outs and files between stand-in engines, and answers the OMCS port's text protocol.
package com.mivetec.esframework.server;

import com.mivetec.esframework.core.internal.Frame;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public class StandInServer {
    private final int esfPort, omcsPort;
    private ServerSocket esfListener, omcsListener;
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private final Set<Thread> acceptors = ConcurrentHashMap.newKeySet();
    /** Guarded by itself. */
    private final Map<String, Client> users = new HashMap<>();
    private final Map<String, Socket> omcsUsers = new ConcurrentHashMap<>();

    public StandInServer(int esfPort, int omcsPort) {
        this.esfPort = esfPort;
        this.omcsPort = omcsPort;
    }

    public void start() throws IOException {
        esfListener = listen(esfPort, this::serveEsf);
        omcsListener = listen(omcsPort, this::serveOmcs);
    }

    public void stop() throws InterruptedException {
        close(esfListener);
        close(omcsListener);
        // A listener whose accept is blocked is only released, and stops taking connections, once
        // that thread has left accept.
        for (Thread t : acceptors)
            t.join();
        for (Socket s : sockets)
            close(s);
    }

    public static void main(String[] args) throws Exception {
        new StandInServer(Integer.parseInt(args[0]), Integer.parseInt(args[1])).start();
        Thread.currentThread().join();
    }

    private ServerSocket listen(int port, Consumer<Socket> serve) throws IOException {
        ServerSocket listener = new ServerSocket();
        listener.setReuseAddress(true);
        listener.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        acceptors.add(daemon(() -> {
            try {
                for (;;) {
                    Socket s = listener.accept();
                    sockets.add(s);
                    daemon(() -> serve.accept(s));
                }
            } catch (IOException e) {
                // stop() closed the listener
            }
        }));
        return listener;
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
        return t;
    }

    private static void close(Closeable c) {
        try {
            if (c != null)
                c.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private class Client {
        final Socket socket;
        DataOutputStream out;
        String userID;

        Client(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(Frame f) {
            try {
                f.write(out);
            } catch (IOException e) {
                close(socket);
            }
        }

        /** Its engine closes the connection after reading what was sent before. */
        void dismiss() {
            try {
                socket.shutdownOutput();
            } catch (IOException e) {
                close(socket);
            }
        }
    }

    private void serveEsf(Socket s) {
        Client c = new Client(s);
        try {
            c.out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            for (;;)
                handle(c, Frame.read(in));
        } catch (IOException e) {
            // the connection ended
        } finally {
            close(s);
            sockets.remove(s);
            leave(c);
        }
    }

    private void handle(Client c, Frame f) {
        if (f.op == Frame.LOGON) {
            // Only the user ID is taken from the LOGON frame. The password it carries is never
            // checked here, so every logon succeeds, unlike the ESFramework server, which can
            // refuse a logon with a failed result.
            logon(c, f.peer);
            return;
        }
        Client dest = c;
        // The server has no handlers of its own: a query goes to the asker's own handler.
        if (f.op == Frame.QUERY)
            f.op = Frame.ASK;
        else if (f.op == Frame.ANSWER)
            f.op = Frame.RESULT;
        else
            synchronized (users) {
                dest = users.get(f.peer);
            }
        if (dest == null)
            return;
        f.peer = c.userID;
        if (f.op == Frame.KICK) {
            f.op = Frame.KICKED;
            dest.send(f);
            dest.dismiss();
        } else {
            dest.send(f);
        }
    }

    private void logon(Client c, String userID) {
        synchronized (users) {
            c.userID = userID;
            Client old = users.put(userID, c);
            if (old != null) {
                old.send(new Frame(Frame.PUSHED, null, null, null, 0, null));
                old.dismiss();
            }
            for (String u : users.keySet())
                if (!u.equals(userID))
                    c.send(new Frame(Frame.CONTACT, u, null, null, 0, null));
            c.send(new Frame(Frame.LOGON_OK, null, null, null, 0, null));
            for (Client o : users.values())
                if (o != c)
                    o.send(new Frame(Frame.ONLINE, userID, null, null, 0, null));
        }
    }

    private void leave(Client c) {
        synchronized (users) {
            if (c.userID == null || !users.remove(c.userID, c))
                return;
            for (Client o : users.values())
                o.send(new Frame(Frame.OFFLINE, c.userID, null, null, 0, null));
        }
    }

    private void serveOmcs(Socket s) {
        String userID = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            for (String line; (line = in.readLine()) != null; ) {
                String[] words = line.split(" ", 2);
                if (words[0].equals("LOGON")) {
                    userID = words[1];
                    omcsUsers.put(userID, s);
                    out.write("OK\n");
                } else if (words[0].equals("ONLINE")) {
                    out.write(omcsUsers.containsKey(words[1]) ? "YES\n" : "NO\n");
                }
                out.flush();
            }
        } catch (IOException e) {
            // the connection ended
        } finally {
            close(s);
            sockets.remove(s);
            if (userID != null)
                omcsUsers.remove(userID, s);
        }
    }
}
