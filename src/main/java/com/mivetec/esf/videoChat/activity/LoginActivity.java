/*
 * Logs the user into two servers in sequence: the ESFramework engine first, then the OMCS
 * multimedia manager. Both use the IP typed in and ports read from string resources. login
 * validates the three fields and calls loginESFramework, which builds a fresh engine; LoginOMCS
 * runs only when that succeeds. Only when both succeed is the engine published on the application,
 * the user ID cached and MainActivity started. onCreate also requests camera, microphone and
 * storage permissions through HiPermission.
 */
package com.mivetec.esf.videoChat.activity;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivetec.esbasic.helpers.StringHelper;
import com.mivetec.esf.videoChat.ClientGlobalCache;
import com.mivetec.esf.videoChat.MainActivity;
import com.mivetec.esf.videoChat.OrayApplication;
import com.mivetec.esf.videoChat.R;
import com.mivetec.esf.videoChat.util.GlobalResourceCache;
import com.mivetec.esf.videoChat.util.IntentUtils;
import com.mivetec.esframework.common.LogonResponse;
import com.mivetec.esframework.common.LogonResult;
import com.mivetec.esframework.core.IRapidPassiveEngine;
import com.mivetec.esframework.core.RapidEngineFactory;
import com.mivetec.omcs.MultimediaManagerFactory;

import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

public class LoginActivity extends Activity
{
    private EditText et_userName;

    private EditText et_passWord;

    private EditText et_serverIP;

    private TextView tv_error_tips;

    private Button login_btn;
    /**
     * Holds the engine built by the latest loginESFramework call. It is kept across attempts so a
     * retry can close it, and is handed to OrayApplication only after both logins succeed.
     */
    private IRapidPassiveEngine engine;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        // Only the root of its task stays open; any other instance finishes at once and skips all
        // setup below.
        if (!isTaskRoot())
        {
            finish();
            return;
        }

        login_btn = findViewById(R.id.login_btn);

        // Each input is an included layout sharing the ids et_content and iv_et, so the lookup
        // goes through its container to reach the right EditText or icon.
        et_userName = findViewById(R.id.et_username).findViewById(R.id.et_content);

        et_passWord = findViewById(R.id.et_password).findViewById(R.id.et_content);
        et_passWord.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        et_serverIP = findViewById(R.id.et_serverip).findViewById(R.id.et_content);
        et_serverIP.setInputType(InputType.TYPE_CLASS_TEXT);

        et_serverIP.setHint("请输入IP地址");
        et_passWord.setHint("请输入密码");
        et_userName.setHint("请输入帐号");

        // The fields are prefilled with a server address from resources and default account
        // values, so a login can be tried without typing.
        et_serverIP.setText(R.string.h5_login_url);
        et_userName.setText("10000");
        et_passWord.setText("1");

        ImageView iv_serverip = findViewById(R.id.et_serverip).findViewById(R.id.iv_et);
        iv_serverip.setImageResource(R.drawable.ip);

        ImageView iv_username = findViewById(R.id.et_username).findViewById(R.id.iv_et);
        iv_username.setImageResource(R.drawable.username);

        ImageView iv_passWord = findViewById(R.id.et_password).findViewById(R.id.iv_et);
        iv_passWord.setImageResource(R.drawable.password);

        tv_error_tips = findViewById(R.id.tv_error_tips);
        
        getPermission();

    }

    public void login(View v)
    {
        try
        {
            // The button stays disabled during the attempt, and the finally block re-enables it on
            // every path, including the early returns.
            login_btn.setEnabled(false);
            String serverIP = et_serverIP.getText().toString();
            if (StringHelper.isNullOrEmpty(serverIP))
            {
                this.showError("IP地址不能为空！");
                return;
            }

            String userID = et_userName.getText().toString();
            if (StringHelper.isNullOrEmpty(userID))
            {
                this.showError("用户名不能为空！");
                return;
            }

            String passWord = et_passWord.getText().toString();
            if (StringHelper.isNullOrEmpty(passWord))
            {
                this.showError("密码不能为空！");
                return;
            }

            // Port strings are parsed with Integer.parseInt. A non-numeric resource throws
            // NumberFormatException, which the catch below only prints.
            LogonResponse resp = loginESFramework(serverIP, Integer.parseInt(this.getString(R.string.esframework_port)), userID, passWord);
            // A null response means loginESFramework caught an exception and has already shown its
            // message.
            if (resp == null)
                return;
            if (resp.getLogonResult() != LogonResult.Succeed)
            {
                this.showError("登录失败：" + resp.getFailureCause());
                return;
            }

            // OMCS is tried only after the ESFramework login succeeded, with the same IP and
            // credentials. If it fails, the engine stays in the field and is closed by the next
            // attempt.
            com.mivetec.omcs.communicate.common.LogonResponse omcsResp = LoginOMCS(serverIP, Integer.parseInt(this.getString(R.string.omcs_port)),
                userID, passWord);
            if (omcsResp == null)
                return;
            if (omcsResp.getLogonResult() == com.mivetec.omcs.communicate.common.LogonResult.Succeed)
            {
                // Camera capture is set to 640x480 with encode quality 20 before the main screen
                // opens.
                MultimediaManagerFactory.GetSingleton().setCameraVideoSize(640, 480);
                MultimediaManagerFactory.GetSingleton().setCameraEncodeQuality(20);
                // The engine and user ID are stored before MainActivity starts, because
                // KickOutActivity and SynchronousCallActivity read them through OrayApplication
                // and ClientGlobalCache.
                OrayApplication.getInstance().setEngine(engine);
                ClientGlobalCache.getInstance().setCurrentUserID(userID);
                GlobalResourceCache.getInstance().initialize(OrayApplication.getInstance().getApplicationContext());
                IntentUtils.startActivity(LoginActivity.this, MainActivity.class);
            }
            else
            {
                this.showError("登录OMCS失败:" + omcsResp.getFailureCause());
                return;
            }
        }
        catch (Exception e)
        {
            // Exceptions reaching here are only printed; tv_error_tips is not updated for them.
            e.printStackTrace();
        }
        finally
        {
            login_btn.setEnabled(true);
        }
    }
    
    private LogonResponse loginESFramework(String esfServerIP, int esfServerPort, String userName, String password)
    {
        LogonResponse resp = null;
        try
        {
            // The engine of an earlier attempt is closed first, so its connection and listeners go.
            if (engine != null)
                engine.close();
            // Each attempt creates a new engine. The application object is registered for both
            // engine events and basic events.
            engine = RapidEngineFactory.CreatePassiveEngine();
            engine.setEngineEventListener(OrayApplication.getInstance());
            engine.getBasicOutter().addBasicEventListener(OrayApplication.getInstance());
            engine.setWaitResponseTimeoutInSecs(20);
            // initialize returns the logon result. If it throws, the message is shown and null is
            // returned, which login treats as already reported.
            resp = engine.initialize(userName, password, esfServerIP, esfServerPort,OrayApplication.getInstance(),getApplication());
        }
        catch (Exception ex)
        {
            this.showError("登录ESF失败：" + ex.getMessage());
        }
        return resp;
    }

    private com.mivetec.omcs.communicate.common.LogonResponse LoginOMCS(String omcsServerIP, int omcsServerPort, String userName, String password)
    {
        com.mivetec.omcs.communicate.common.LogonResponse omcsResp = null;
        try
        {
            // Mirrors loginESFramework: a thrown exception is shown and null is returned, so login
            // just stops.
            omcsResp = MultimediaManagerFactory.GetSingleton().initialize(userName, password, omcsServerIP, omcsServerPort, getApplication());
        }
        catch (Exception ex)
        {
            this.showError("登录OMCS失败：" + ex.getMessage());
        }
        return omcsResp;
    }

    private void showError(String errorMsg)
    {
        // There is a single error line, and each message replaces the previous one. A later
        // successful login does not clear it.
        tv_error_tips.setText(errorMsg);
    }
    
    
    /**
     *  权限
     */
    private void getPermission() {
        // Three entries carry a label and icon; READ_EXTERNAL_STORAGE is added with an empty label
        // and icon 0.
        List<PermissionItem> permissionItems = new ArrayList<>();
        permissionItems.add(new PermissionItem(Manifest.permission.CAMERA, "相机", R.drawable.permission_ic_camera));
        permissionItems.add(new PermissionItem(Manifest.permission.RECORD_AUDIO, "麦克风", R.drawable.permission_ic_micro_phone));
        permissionItems.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储", R.drawable.permission_ic_storage));
        permissionItems.add(new PermissionItem(Manifest.permission.READ_EXTERNAL_STORAGE, "", 0));
        try {
            HiPermission.create(this)
                    .title("欢迎访问"+getString(R.string.app_name))
                    .permissions(permissionItems)
                    .checkMutiPermission(new PermissionCallback() {
                        // The callbacks only log, using the app name as tag. A denied permission
                        // does not block login.
                        String TAG=getString(R.string.app_name);
                        @Override
                        public void onClose() {
                            Log.i(TAG, "onClose");
                        }

                        @Override
                        public void onFinish() {
                            Log.i(TAG, "onFinish");
                        }

                        @Override
                        public void onDeny(String permission, int position) {
                            Log.i(TAG, "onDeny- permission："+permission+"   position:"+position);
                        }

                        @Override
                        public void onGuarantee(String permission, int position) {
                            Log.i(TAG, "onGuarantee");
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
