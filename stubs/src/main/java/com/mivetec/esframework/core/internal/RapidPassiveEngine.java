// Stand-in for the ESFramework client engine: one socket to StandInServer, read on its own reader
// thread and written on its own I/O thread, so callers only wait; callbacks fire on those threads.
package com.mivetec.esframework.core.internal;

import android.content.Context;

import com.mivetec.esframework.common.LogonResponse;
import com.mivetec.esframework.common.LogonResult;
import com.mivetec.esframework.common.TransferingProject;
import com.mivetec.esframework.core.BasicEventListener;
import com.mivetec.esframework.core.ClientType;
import com.mivetec.esframework.core.ContactsEventListener;
import com.mivetec.esframework.core.EngineEventListener;
import com.mivetec.esframework.core.FileEventListener;
import com.mivetec.esframework.core.FileEventListener.FileTransDisrupttedType;
import com.mivetec.esframework.core.IBasicOutter;
import com.mivetec.esframework.core.IContactsOutter;
import com.mivetec.esframework.core.ICustomizeHandler;
import com.mivetec.esframework.core.ICustomizeOutter;
import com.mivetec.esframework.core.IFileOutter;
import com.mivetec.esframework.core.IRapidPassiveEngine;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

public class RapidPassiveEngine implements IRapidPassiveEngine, IContactsOutter, IBasicOutter,
        ICustomizeOutter, IFileOutter {
    private static final int PIECE_SIZE = 4096;
    private static final String CANCEL_CAUSE = "取消传输";
    private static final String OFFLINE_CAUSE = "对方已下线";
    private static final String DROP_CAUSE = "网络连接断开";

    private final ScheduledThreadPoolExecutor io = new ScheduledThreadPoolExecutor(1, r -> {
        Thread t = new Thread(r, "esf-io");
        t.setDaemon(true);
        return t;
    });
    private final Set<String> contacts = ConcurrentHashMap.newKeySet();
    private final Set<BasicEventListener> basicListeners = new CopyOnWriteArraySet<>();
    private final Map<String, CompletableFuture<byte[]>> queries = new ConcurrentHashMap<>();
    private final Map<String, TransferingProject> projects = new ConcurrentHashMap<>();
    /** Open file of each running transfer: an InputStream when sending, an OutputStream when receiving. */
    private final Map<String, Closeable> streams = new ConcurrentHashMap<>();
    private volatile EngineEventListener engineListener;
    private volatile ContactsEventListener contactsListener;
    private volatile FileEventListener fileListener;
    private volatile ICustomizeHandler handler;
    private volatile String userID;
    private String password, serverIP;
    private int port, timeoutSecs = 10;
    private volatile Socket socket;
    /** Used on the I/O thread only. */
    private DataOutputStream out;
    private volatile boolean loggedOn, closed;

    public RapidPassiveEngine() {
        io.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
    }

    @Override
    public void setWaitResponseTimeoutInSecs(int seconds) {
        timeoutSecs = seconds;
    }

    @Override
    public LogonResponse initialize(String userID, String password, String serverIP, int port,
                                    ICustomizeHandler handler, Context context) throws Exception {
        this.userID = userID;
        this.password = password;
        this.serverIP = serverIP;
        this.port = port;
        this.handler = handler;
        try {
            return io.submit(this::logon).get();
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }

    private LogonResponse logon() throws IOException {
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(serverIP, port), timeoutSecs * 1000);
            s.setSoTimeout(timeoutSecs * 1000);
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            socket = s;
            contacts.clear();
            write(new Frame(Frame.LOGON, userID, password, null, 0, null));
            for (Frame f; (f = Frame.read(in)).op != Frame.LOGON_OK; )
                dispatch(f);
            s.setSoTimeout(0);
            loggedOn = true;
            Thread reader = new Thread(() -> read(s, in), "esf-reader");
            reader.setDaemon(true);
            reader.start();
            return new LogonResponse(LogonResult.Succeed, null);
        } catch (IOException e) {
            close(s);
            throw e;
        }
    }

    private void read(Socket s, DataInputStream in) {
        try {
            for (;;) {
                Frame f = Frame.read(in);
                try {
                    dispatch(f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            // the connection dropped, or close() closed it
        }
        close(s);
        if (closed || s != socket)
            return;
        loggedOn = false;
        Set<String> before = new HashSet<>(contacts);
        contacts.clear();
        fire(engineListener, EngineEventListener::connectionInterrupted);
        disrupt(null, DROP_CAUSE);
        io.schedule(() -> relogon(before), 1, TimeUnit.SECONDS);
    }

    /** before: the contacts online when the connection dropped. */
    private void relogon(Set<String> before) {
        if (closed)
            return;
        fire(engineListener, EngineEventListener::connectionRebuildStart);
        try {
            LogonResponse response = logon();
            fire(engineListener, l -> l.relogonCompleted(response));
            for (String u : before) {
                if (!contacts.contains(u))
                    fire(contactsListener, l -> l.contactsOffline(u));
            }
            for (String u : contacts) {
                if (!before.contains(u))
                    fire(contactsListener, l -> l.contactsDeviceConnected(u, ClientType.Android));
            }
        } catch (IOException e) {
            io.schedule(() -> relogon(before), 1, TimeUnit.SECONDS);
        }
    }

    private void dispatch(Frame f) throws IOException {
        TransferingProject p = f.a == null ? null : projects.get(f.a);
        switch (f.op) {
            case Frame.CONTACT:
                contacts.add(f.peer);
                break;
            case Frame.ONLINE:
                contacts.add(f.peer);
                fire(contactsListener, l -> l.contactsDeviceConnected(f.peer, ClientType.Android));
                break;
            case Frame.OFFLINE:
                contacts.remove(f.peer);
                fire(contactsListener, l -> l.contactsOffline(f.peer));
                disrupt(f.peer, OFFLINE_CAUSE);
                break;
            case Frame.INFO:
                handler.handleInformation(f.peer, ClientType.Android, (int) f.n, f.data);
                break;
            case Frame.ASK:
                byte[] answer = handler.handleQuery(f.peer, ClientType.Android, (int) f.n, f.data);
                post(new Frame(Frame.ANSWER, null, f.a, null, 0, answer));
                break;
            case Frame.RESULT:
                CompletableFuture<byte[]> query = queries.get(f.a);
                if (query != null)
                    query.complete(f.data);
                break;
            case Frame.KICKED:
            case Frame.PUSHED:
                close();
                for (BasicEventListener l : basicListeners) {
                    if (f.op == Frame.KICKED)
                        l.beingKickedOut();
                    else
                        l.beingPushedOut();
                }
                break;
            case Frame.FILE_OFFER:
                TransferingProject offered = new TransferingProject(f.a, f.b, f.n, f.peer, userID, "",
                        f.data == null ? null : new String(f.data, StandardCharsets.UTF_8));
                projects.put(f.a, offered);
                fire(fileListener, l -> l.fileRequestReceived(offered));
                break;
            case Frame.FILE_ACCEPT:
                fire(fileListener, l -> l.fileResponseReceived(p, true));
                fire(fileListener, l -> l.fileTransStarted(p));
                io.execute(() -> sendPiece(p));
                break;
            case Frame.FILE_DATA:
                OutputStream file = (OutputStream) streams.get(f.a);
                if (file != null) {
                    file.write(f.data);
                    progress(p, f.data.length);
                }
                break;
            case Frame.FILE_END:
                Closeable done = streams.remove(f.a);
                if (done != null) {
                    done.close();
                    fire(fileListener, l -> l.fileTransCompleted(f.a));
                }
                break;
            case Frame.FILE_CANCEL:
                stop(p, FileTransDisrupttedType.DestCancel, f.b);
                break;
        }
    }

    private static <T> void fire(T listener, Consumer<T> call) {
        if (listener != null)
            call.accept(listener);
    }

    /** Only on the I/O thread. A failed write needs nothing here: the reader sees the drop. */
    private void write(Frame f) {
        try {
            f.write(out);
        } catch (IOException e) {
            // the connection is down
        }
    }

    private void post(Frame f) {
        io.execute(() -> write(f));
    }

    private static void close(Closeable c) {
        try {
            if (c != null)
                c.close();
        } catch (IOException e) {
            // already closed
        }
    }

    @Override
    public String getCurrentUserID() {
        return userID;
    }

    @Override
    public boolean connected() {
        return loggedOn;
    }

    @Override
    public synchronized void close() {
        if (closed)
            return;
        closed = true;
        loggedOn = false;
        // Writes already posted go out before the socket closes.
        io.execute(() -> close(socket));
        io.shutdown();
    }

    @Override
    public void setEngineEventListener(EngineEventListener listener) {
        engineListener = listener;
    }

    @Override
    public IContactsOutter getContactsOutter() {
        return this;
    }

    @Override
    public IBasicOutter getBasicOutter() {
        return this;
    }

    @Override
    public ICustomizeOutter getCustomizeOutter() {
        return this;
    }

    @Override
    public IFileOutter getFileOutter() {
        return this;
    }

    @Override
    public void setContactsEventListener(ContactsEventListener listener) {
        contactsListener = listener;
    }

    @Override
    public List<String> getContacts() {
        return new ArrayList<>(contacts);
    }

    @Override
    public void addBasicEventListener(BasicEventListener listener) {
        if (listener != null)
            basicListeners.add(listener);
    }

    @Override
    public void removeBasicEventListener(BasicEventListener listener) {
        basicListeners.remove(listener);
    }

    @Override
    public void kickOut(String destUserID) {
        post(new Frame(Frame.KICK, destUserID, null, null, 0, null));
    }

    @Override
    public void send(String destUserID, int informationType, byte[] info) {
        post(new Frame(Frame.INFO, destUserID, null, null, informationType, info));
    }

    /**
     * fragmentSize is ignored in this stub, so the whole blob goes out as one INFO frame, just as
     * send does. ESFramework's sendBlob splits the blob into fragments of that size.
     */
    @Override
    public void sendBlob(String destUserID, int informationType, byte[] info, int fragmentSize) {
        send(destUserID, informationType, info);
    }

    @Override
    public byte[] query(int informationType, byte[] info) throws Exception {
        String id = UUID.randomUUID().toString();
        CompletableFuture<byte[]> answer = new CompletableFuture<>();
        queries.put(id, answer);
        post(new Frame(Frame.QUERY, null, id, null, informationType, info));
        try {
            return answer.get(timeoutSecs, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            throw new TimeoutException("等待应答超时");
        } finally {
            queries.remove(id);
        }
    }

    @Override
    public void setFileEventListener(FileEventListener listener) {
        fileListener = listener;
    }

    @Override
    public String beginSendFile(String destUserID, String filePath, String comment) {
        File file = new File(filePath);
        TransferingProject p = new TransferingProject(UUID.randomUUID().toString(), file.getName(),
                file.length(), userID, destUserID, filePath, comment);
        try {
            streams.put(p.getProjectId(), new FileInputStream(file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        projects.put(p.getProjectId(), p);
        post(new Frame(Frame.FILE_OFFER, destUserID, p.getProjectId(), p.getFileName(), p.getFileSize(),
                comment == null ? null : comment.getBytes(StandardCharsets.UTF_8)));
        return p.getProjectId();
    }

    /** Runs on the I/O thread, one piece at a time, so a cancel can come in between. */
    private void sendPiece(TransferingProject p) {
        String id = p.getProjectId();
        InputStream file = (InputStream) streams.get(id);
        if (file == null)
            return;
        try {
            byte[] piece = new byte[PIECE_SIZE];
            int n = file.read(piece);
            if (n > 0) {
                write(new Frame(Frame.FILE_DATA, p.getDestUserID(), id, null, 0, Arrays.copyOf(piece, n)));
                progress(p, n);
                io.schedule(() -> sendPiece(p), 2, TimeUnit.MILLISECONDS);
            } else if (streams.remove(id, file)) {
                file.close();
                write(new Frame(Frame.FILE_END, p.getDestUserID(), id, null, 0, null));
                fire(fileListener, l -> l.fileTransCompleted(id));
            }
        } catch (IOException e) {
            // a cancel closed the file
        }
    }

    private void progress(TransferingProject p, int n) {
        p.setTransferSize(p.getTransferSize() + n);
        fire(fileListener, l -> l.fileSendedProgress(p.getProjectId(), p.getFileSize(), p.getTransferSize()));
    }

    @Override
    public TransferingProject getTransferingProject(String projectID) {
        return projects.get(projectID);
    }

    @Override
    public void beginReceiveFile(String projectID, String savePath) {
        // Accepted again while it runs: the running transfer goes on.
        if (streams.containsKey(projectID))
            return;
        TransferingProject p = projects.get(projectID);
        File file = new File(savePath);
        file.getAbsoluteFile().getParentFile().mkdirs();
        try {
            streams.put(projectID, new FileOutputStream(file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        p.setLocalSavePath(savePath);
        io.execute(() -> {
            write(new Frame(Frame.FILE_ACCEPT, p.getSender(), projectID, null, 0, null));
            fire(fileListener, l -> l.fileTransStarted(p));
        });
    }

    @Override
    public void cancelTransfering(String projectID) {
        io.execute(() -> stop(projects.get(projectID), FileTransDisrupttedType.ActiveCancel, CANCEL_CAUSE));
    }

    /** Whichever of a cancel and the last piece removes the stream first decides the outcome. */
    private void stop(TransferingProject p, FileTransDisrupttedType type, String cause) {
        Closeable file = streams.remove(p.getProjectId());
        if (file == null)
            return;
        close(file);
        if (file instanceof OutputStream)
            new File(p.getLocalSavePath()).delete();
        if (type == FileTransDisrupttedType.ActiveCancel)
            write(new Frame(Frame.FILE_CANCEL, peer(p), p.getProjectId(), cause, 0, null));
        fire(fileListener, l -> l.fileTransDisruptted(p.getProjectId(), type, cause));
    }

    private String peer(TransferingProject p) {
        return userID.equals(p.getSender()) ? p.getDestUserID() : p.getSender();
    }

    /** Ends, on the I/O thread between two pieces, each running transfer with peer, or every one when peer is null. */
    private void disrupt(String peer, String cause) {
        io.execute(() -> {
            for (String id : streams.keySet()) {
                TransferingProject p = projects.get(id);
                if (peer == null || peer.equals(peer(p)))
                    stop(p, FileTransDisrupttedType.Interrupted, cause);
            }
        });
    }
}
