/*
 * Runs a one-to-one video call screen that either places a call or answers one. onCreate picks the
 * role from the launching Intent: a RequestEvent extra means an incoming invitation, and otherwise
 * a TalkingID extra makes this side the caller, which sends a Request right away. Once the call is
 * agreed, either by the answer button or by a remote Agree CallEvent, openConnector connects
 * camera and microphone connectors to the peer's loginID on a background thread. Results come back
 * to the UI through mHandler, and EventBus events about replies, offline state and peer
 * disconnects end the screen through terminate. The local camera preview is handed a surface
 * holder on surface creation, in onResume and in cameraHasOpened.
 */
package com.mivetec.esf.videoChat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivetec.esbasic.helpers.StringHelper;
import com.mivetec.esbasic.utils.AndroidUtil;
import com.mivetec.esf.videoChat.OrayApplication;
import com.mivetec.esf.videoChat.R;
import com.mivetec.esf.videoChat.model.CallEvent;
import com.mivetec.esf.videoChat.model.CommunicateMediaType;
import com.mivetec.esf.videoChat.model.CommunicateType;
import com.mivetec.esf.videoChat.model.RequestEvent;
import com.mivetec.esf.videoChat.model.UserEvent;
import com.mivetec.esf.videoChat.util.CommonHelper;
import com.mivetec.esf.videoChat.util.GlobalResourceCache;
import com.mivetec.esf.videoChat.util.ToastUtils;
import com.mivetec.omcs.ConnectResult;
import com.mivetec.omcs.ConnectorDisconnectedType;
import com.mivetec.omcs.ICamOpenOverCallback;
import com.mivetec.omcs.IConnectorEventListener;
import com.mivetec.omcs.MachineType;
import com.mivetec.omcs.MultimediaManagerFactory;
import com.mivetec.omcs.core.CameraConnector;
import com.mivetec.omcs.core.CameraSurfaceView2;
import com.mivetec.omcs.core.MicrophoneConnector;
import com.mivetec.omcs.core.OMCSSurfaceView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;

public class VideoCallActivity extends Activity implements ICamOpenOverCallback {
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * UI thread; connector callbacks use it to touch views.
     */
    Handler mHandler = new Handler();
    /**
     * Thread that builds and starts the connectors in openConnector; onDestroy interrupts it and
     * joins it before closing them.
     */
    Thread connectThread;
    CameraSurfaceView2 myView = null;
    OMCSSurfaceView otherView = null;

    LinearLayout coming_callLayout = null;
    LinearLayout ll_to_callLayout;
    LinearLayout switch_camera_layout;
    LinearLayout ll_top_container;
    TextView tv_nick;
    TextView tv_tips;
    TextView tv_camera_failure_cause;
    TextView tv_mic_failure_cause;
    ImageButton hangup;
    ImageButton answer;
    ImageButton refuse;
    Chronometer call_time;
    /**
     * Both connectors are assigned on connectThread and later read on the main thread by
     * closeConnectors; they stay null if the call was never answered or agreed.
     */
    CameraConnector cameraConnector;
    MicrophoneConnector microphoneConnector;

    /**
     * Peer user ID. It stays empty when no RequestEvent extra was supplied, and that is what
     * selects the outgoing-call role; incoming CallEvent and UserEvent instances are matched
     * against it.
     */
    String userId = "";
    /**
     * Peer login ID handed to both connectors' beginConnect; set from the RequestEvent for
     * incoming calls or from the CallEvent in targetAgree for outgoing ones.
     */
    String loginID = "";
    boolean isSender = false;

    final static String TalkingID = "TalkingID";

    /**
     * Opens the screen for an incoming invitation; the value must be a RequestEvent, because
     * onCreate casts the "event" extra to that type.
     */
    public static void startUp(Context context, Serializable requestEventJson) {
        Intent intent = new Intent(context, VideoCallActivity.class);
        intent.putExtra("event", requestEventJson);
        context.startActivity(intent);
    }

    /**
     * Opens the screen to call talkingID; onCreate sends the Request once the layout is set up.
     */
    public static void startUp(Context context, String talkingID) {
        Intent intent = new Intent(context, VideoCallActivity.class);
        intent.putExtra(TalkingID, talkingID);
        context.startActivity(intent);
    }

    /**
     * 初始化布局
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videcall_main);
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        MultimediaManagerFactory.GetSingleton().getAudioMessageController().dispose();
        AndroidUtil.OpenSpeaker(this);
        try {
            MultimediaManagerFactory.GetSingleton().openCamera();
        } catch (Exception e) {
            e.printStackTrace();
        }
        myView = findViewById(R.id.camera_surfaceview);
        myView.setSurfaceEventLister(new CameraSurfaceView2.SurfaceEventLister() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                setShowPreviewHolder(holder);

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }
        });
        // Puts the local preview surface above other surfaces in the window, so it is drawn over
        // the remote video in otherView.
        myView.setZOrderOnTop(true);
        // The switch button toggles this index between 0 and 1.
        MultimediaManagerFactory.GetSingleton().setCameraDeviceIndex(1);
        MultimediaManagerFactory.GetSingleton().setCameraOpenCallBack(this);
        tv_nick = findViewById(R.id.tv_nick);
        tv_tips = findViewById(R.id.tv_tips);
        tv_camera_failure_cause = findViewById(R.id.tv_camera_failure_cause);
        tv_mic_failure_cause = findViewById(R.id.tv_mic_failure_cause);
        call_time = findViewById(R.id.call_time);
        otherView = findViewById(R.id.otherVideoPlayerSurfaceview);
        hangup = findViewById(R.id.hungup_Butn);
        answer = findViewById(R.id.answer_Butn);
        refuse = findViewById(R.id.refuse_Butn);
        ImageView friend_img = findViewById(R.id.targ_img);
        ll_top_container = findViewById(R.id.ll_top_container);
        coming_callLayout = findViewById(R.id.coming_call_layout);
        ll_to_callLayout = findViewById(R.id.to_call_layout);
        switch_camera_layout = findViewById(R.id.switch_camera_layout);

        // An incoming call is recognised only when the extra is present and non-null; otherwise
        // userId stays empty and the code below treats the screen as the caller's.
        if (getIntent().hasExtra("event")) {
            RequestEvent item = (RequestEvent) getIntent().getSerializableExtra("event");
            if (item != null) {
                userId = item.requestID;
                loginID = item.getLoginID();
            }
        }


        // The ring starts in both roles; answer, refuse, targetAgree and terminate stop it.
        OrayApplication.getInstance().ringForCalling();
        // Example: startUp(context, "42") gives no "event" extra, so userId is empty, becomes
        // "42", the outgoing layout is shown and a Request is sent to "42". With no TalkingID
        // either, only a placeholder name is shown and nothing is sent.
        if (StringHelper.isNullOrEmpty(userId)) {
            isSender = true;
            userId = getIntent().getStringExtra(TalkingID);
            if (StringHelper.isNullOrEmpty(userId)) {
                tv_nick.setText("未知requestID");
            } else {
                // 主动呼叫对方
                ll_to_callLayout.setVisibility(View.VISIBLE);
                coming_callLayout.setVisibility(View.GONE);
                hangup.setVisibility(View.VISIBLE);
                OrayApplication.getInstance().sendMediaCommunicate(this.userId, CommunicateType.Request);
                tv_tips.setText("正在等待对方接受邀请");
            }
        } else {
            // 收到对方的视频邀请
            tv_tips.setText("邀请你视频通话");
            coming_callLayout.setVisibility(View.VISIBLE);
            ll_to_callLayout.setVisibility(View.GONE);
        }
        if (!StringHelper.isNullOrEmpty(userId)) {
            tv_nick.setText(userId);
            friend_img.setImageBitmap(GlobalResourceCache.getInstance().getUserHead4UserID(userId));
        } else {
            tv_nick.setText("未知用户");
        }
        // Hang up notifies the peer before finishing; the connectors and camera are released later
        // in onDestroy.
        hangup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    OrayApplication.getInstance().sendMediaCommunicate(userId, CommunicateType.Terminate);
                    terminate("视频已中断!");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // The callee opens its connectors before sending Agree; the caller opens its own when that
        // Agree arrives in onEventMainThread(CallEvent).
        answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    OrayApplication.getInstance().stopRingForCalling();
                    coming_callLayout.setVisibility(View.GONE);
                    ll_to_callLayout.setVisibility(View.VISIBLE);
                    openConnector();
                    OrayApplication.getInstance().sendMediaCommunicate(userId, CommunicateType.Agree);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Refusing finishes without opening connectors, so closeConnectors in onDestroy finds both
        // still null.
        refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    OrayApplication.getInstance().sendMediaCommunicate(userId, CommunicateType.Reject);
                    OrayApplication.getInstance().stopRingForCalling();
                    finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        ImageButton iv_switch_camera = findViewById(R.id.iv_switch_camera);
        iv_switch_camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    int index = MultimediaManagerFactory.GetSingleton().getCameraDeviceIndex();
                    // Example: index 1 becomes 0 and index 0 becomes 1; any other value also
                    // becomes 0.
                    int new_index = index == 0 ? 1 : 0;
                    MultimediaManagerFactory.GetSingleton().switchCameraDeviceIndex(new_index);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        myView.setVisibility(View.VISIBLE);
        SurfaceHolder holder = myView.getSurfaceHolder();
        // Hands the preview holder to the camera again each time the screen resumes.
        setShowPreviewHolder(holder);
    }

    @Override
    protected void onDestroy() {
        try {
            if (connectThread != null) {
                connectThread.interrupt();
                // join waits on the main thread until the setup thread's run has returned.
                connectThread.join();
            }
            // Teardown runs in this order: interrupt the connect thread and wait for it, so that the
            // connectors it made are there, disconnect them and stop the timer, unregister from
            // EventBus, close the camera and drop its callback, then the speaker.
            closeConnectors();
            EventBus.getDefault().unregister(this);
            MultimediaManagerFactory.GetSingleton().closeCamera();
            MultimediaManagerFactory.GetSingleton().setCameraOpenCallBack(null);
            AndroidUtil.CloseSpeaker(this, AndroidUtil.getCurrentVolume(this));
            super.onDestroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                OrayApplication.getInstance().sendMediaCommunicate(userId, CommunicateType.Terminate);
                terminate("视频已中断!");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Caller side of an accepted call: the peer ID and login ID are taken from the agreement event
     * before the connectors are started against them.
     */
    private void targetAgree(CallEvent item) {
        OrayApplication.getInstance().stopRingForCalling();
        userId = item.target;
        loginID = item.getTagetLoginID();
        openConnector();
    }

    /**
     * Sends nothing to the peer; callers that must notify it (hang up, back, offline) send
     * Terminate first, while the paths reacting to the peer's own reject, hang-up or busy reply do
     * not.
     */
    private void terminate(String message) {
        try {
            OrayApplication.getInstance().stopRingForCalling();
            ToastUtils.showLong(this, message);
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 开启视频和麦克风的连接
     */
    private void openConnector() {
        // Switches the UI to the in-call state and starts the connectors. An earlier setup thread
        // is only interrupted, not joined, and the field then points at the new thread.
        try {
            if (connectThread != null)
                connectThread.interrupt();
            hangup.setVisibility(View.VISIBLE);
            switch_camera_layout.setVisibility(View.VISIBLE);
            ll_top_container.setVisibility(View.INVISIBLE);
            connectThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Built on the background thread, so any blocking in connector setup stays off
                    // the UI thread.
                    cameraConnector = new CameraConnector();
                    cameraConnector.setOtherVideoPlayerSurfaceView(otherView);
                    cameraConnector.setConnectorEventListener(new IConnectorEventListener() {
                        @Override
                        public void disconnected(ConnectorDisconnectedType connectorDisconnectedType) {

                        }

                        @Override
                        public void connectEnded(ConnectResult connectResult) {
                            // The failure text is shown only for a non-empty message; the scaling
                            // below is applied whatever the result was.
                            final String connectFailStr = CommonHelper.getConnectFailStr(connectResult);
                            if (!StringHelper.isNullOrEmpty(connectFailStr)) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        tv_camera_failure_cause.setText("摄像头：" + connectFailStr);
                                    }
                                });
                            }
                            // True when the peer's machine reports Android or IOS; that flag is
                            // passed as the second argument of setVideoUniformScale.
                            boolean isMobilePhone = cameraConnector.getOwnerMachineType() == MachineType.Android
                                    || cameraConnector.getOwnerMachineType() == MachineType.IOS;
                            cameraConnector.setVideoUniformScale(true, isMobilePhone);
                        }
                    });

                    // The camera connect is started before the microphone connector is even
                    // created, so video setup is not held back by audio.
                    cameraConnector.beginConnect(loginID);
                    microphoneConnector = new MicrophoneConnector();
                    microphoneConnector.setConnectorEventListener(new IConnectorEventListener() {
                        @Override
                        public void disconnected(ConnectorDisconnectedType connectorDisconnectedType) {

                        }

                        @Override
                        public void connectEnded(final ConnectResult connectResult) {
                            // The result is posted to the UI thread; on success the timer's base
                            // is the elapsedRealtime at that moment, so the chronometer starts at
                            // 00:00 when the microphone connects.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (connectResult == ConnectResult.Succeed) {
                                        startTimer(SystemClock.elapsedRealtime());
                                    } else {
                                        String connectFailStr = CommonHelper.getConnectFailStr(connectResult);
                                        tv_mic_failure_cause.setText("麦克风：" + connectFailStr);
                                    }
                                }
                            });
                        }
                    });
                    microphoneConnector.beginConnect(loginID);
                }
            });
            connectThread.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The timer is stopped and hidden first; the null checks cover calls whose connectors were
     * never created.
     */
    private void closeConnectors() {
        try {
            call_time.stop();
            call_time.setVisibility(View.GONE);
            if (cameraConnector != null)
                cameraConnector.disconnect();
            if (microphoneConnector != null)
                microphoneConnector.disconnect();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * 映入眼帘的就是自己的摄像头
     */
    private void setShowPreviewHolder(SurfaceHolder holderForShowPreiview) {
        try {
            MultimediaManagerFactory.GetSingleton().startCameraPreview(holderForShowPreiview);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Chronometer shows elapsedRealtime minus its base, so startTime must come from the same
     * clock.
     */
    private void startTimer(long startTime) {
        try {
            call_time.setVisibility(View.VISIBLE);
            call_time.setBase(startTime);
            call_time.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the peer's reply. Events for another user or for non-Video media are ignored, and
     * communicate types other than the four below leave the screen unchanged.
     */
    public void onEventMainThread(CallEvent item) {
        try {
            if (!item.target.equals(userId) || item.mediaType != CommunicateMediaType.Video)
                return;
            if (item.communicateType == CommunicateType.Agree) {
                targetAgree(item);
            } else if (item.communicateType == CommunicateType.Reject) {
                terminate("对方已拒绝");
            } else if (item.communicateType == CommunicateType.Terminate) {
                terminate("对方已挂断");
            } else if (item.communicateType == CommunicateType.Busy) {
                terminate("对方忙线中");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Any RequestEvent whose media type is Offline ends the call, whatever its requestID; the work
     * is posted, so it runs after this event dispatch returns.
     */
    public void onEventMainThread(RequestEvent item) {
        try {
            if (item.mediaType == CommunicateMediaType.Offline) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        OrayApplication.getInstance().sendMediaCommunicate(userId, CommunicateType.Terminate);
                        terminate("视频已中断");
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Ends the call when the current peer is reported disconnected, without sending Terminate,
     * since that peer is no longer connected.
     */
    public void onEventMainThread(UserEvent item) {
        if (!item.IsConnected && item.UserID.equals(userId)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    terminate("对方已下线，视频中断");
                }
            });
        }
    }

    /**
     * Camera-open callback registered in onCreate and cleared in onDestroy; it attaches the
     * preview once the camera reports it is open.
     */
    @Override
    public void cameraHasOpened() {
        try {
            SurfaceHolder holder = myView.getSurfaceHolder();
            setShowPreviewHolder(holder);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void cameraOpenFailed(Exception e) {
    }

}
