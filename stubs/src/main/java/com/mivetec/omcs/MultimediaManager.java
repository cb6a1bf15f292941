// Stand-in for the OMCS multimedia manager: logs on to the stand-in server's OMCS port; no real camera, microphone or picture.
package com.mivetec.omcs;

import android.content.Context;
import android.view.SurfaceHolder;

import com.mivetec.omcs.communicate.common.LogonResponse;
import com.mivetec.omcs.communicate.common.LogonResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

public class MultimediaManager {
    private static final int TIMEOUT_MS = 10000;

    public static class AudioMessageController {
        // Nothing is recorded or played, so there is nothing to release.
        public void dispose() {
        }
    }

    private final AudioMessageController audioMessageController = new AudioMessageController();
    private Socket presence;
    private volatile InetSocketAddress server;
    private int cameraDeviceIndex;
    private boolean cameraOpened;
    private ICamOpenOverCallback camOpenCallBack;

    /**
     * Any password is taken. The connection stays open as this user's OMCS presence until the next
     * initialize.
     */
    public synchronized LogonResponse initialize(String userID, String password, String serverIP, int port, Context context) throws Exception {
        server = null;
        if (presence != null)
            presence.close();
        presence = null;
        InetSocketAddress address = new InetSocketAddress(serverIP, port);
        Socket socket = new Socket();
        String answer;
        try {
            answer = ask(socket, address, "LOGON " + userID);
        } catch (IOException e) {
            socket.close();
            throw new Exception("无法连接服务器" + serverIP + ":" + port + "：" + e.getMessage(), e);
        }
        if (!"OK".equals(answer)) {
            socket.close();
            return new LogonResponse(LogonResult.Failed, answer == null ? "服务器无应答" : answer);
        }
        presence = socket;
        server = address;
        return new LogonResponse(LogonResult.Succeed, null);
    }

    /**
     * What the connectors do: asks the OMCS port whether ownerID is logged on there now.
     */
    public ConnectResult connectOwner(String ownerID) {
        InetSocketAddress address = server;
        if (address == null)
            return ConnectResult.SelfOffline;
        try (Socket socket = new Socket()) {
            return "YES".equals(ask(socket, address, "ONLINE " + ownerID)) ? ConnectResult.Succeed : ConnectResult.TargetUserOffline;
        } catch (SocketTimeoutException e) {
            return ConnectResult.Timeout;
        } catch (IOException e) {
            return ConnectResult.ExceptionOccured;
        }
    }

    private static String ask(Socket socket, InetSocketAddress address, String line) throws IOException {
        socket.connect(address, TIMEOUT_MS);
        socket.setSoTimeout(TIMEOUT_MS);
        OutputStream out = socket.getOutputStream();
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
    }

    // No encoder: size and quality have nothing to act on.
    public void setCameraVideoSize(int width, int height) {
    }

    public void setCameraEncodeQuality(int quality) {
    }

    public AudioMessageController getAudioMessageController() {
        return audioMessageController;
    }

    public void setCameraOpenCallBack(ICamOpenOverCallback callback) {
        camOpenCallBack = callback;
    }

    public void openCamera() {
        cameraOpened = true;
        if (camOpenCallBack != null)
            camOpenCallBack.cameraHasOpened();
    }

    public void closeCamera() {
        cameraOpened = false;
    }

    public void setCameraDeviceIndex(int index) {
        cameraDeviceIndex = index;
    }

    public int getCameraDeviceIndex() {
        return cameraDeviceIndex;
    }

    /**
     * An open camera is opened again on the new device, so the open callback runs again.
     */
    public void switchCameraDeviceIndex(int index) {
        cameraDeviceIndex = index;
        if (cameraOpened)
            openCamera();
    }

    // No picture to draw.
    public void startCameraPreview(SurfaceHolder holder) {
    }
}
