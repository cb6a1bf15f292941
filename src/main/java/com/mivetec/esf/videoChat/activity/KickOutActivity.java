/*
 * Screen that asks the server to kick out a user by the ID typed in. It rejects an empty ID or the
 * signed-in user's own ID before making the call, and reports every outcome in a short toast.
 */
package com.mivetec.esf.videoChat.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.mivetec.esbasic.helpers.StringHelper;
import com.mivetec.esf.videoChat.ClientGlobalCache;
import com.mivetec.esf.videoChat.OrayApplication;
import com.mivetec.esf.videoChat.R;
import com.mivetec.esf.videoChat.util.ToastUtils;

public class KickOutActivity extends Activity {

	private EditText et_userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kickout);

		et_userid = findViewById(R.id.et_userid);
	}

	public void finish(View view) {
		finish();
	}

	public void kickOut(View view) {
		try {
			String destID = et_userid.getText().toString();
			if (StringHelper.isNullOrEmpty(destID)) {
				ToastUtils.showShort(this, "账号不能为空，请重新输入");
				return;
			}

			// The ID is compared with the one LoginActivity cached in ClientGlobalCache after a
			// successful login, so the current session cannot remove itself.
			if (destID.equals(ClientGlobalCache.getInstance()
					.getCurrentUserID())) {
				ToastUtils.showShort(this, "不能踢出当前用户");

				return;
			}
			// The engine was stored on the application by LoginActivity. Any exception from this
			// call is caught below and shown together with its message.
			OrayApplication.getInstance().getEngine().getBasicOutter()
					.kickOut(destID);
			ToastUtils.showShort(this, "踢人成功");

		} catch (Exception ee) {
			ee.printStackTrace();
			ToastUtils.showShort(this, "踢人失败:" + ee.getMessage());

		}
	}

}
