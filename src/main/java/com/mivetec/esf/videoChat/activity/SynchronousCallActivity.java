/*
 * Sends two integers typed by the user to the server as a JSON-encoded MathModel and shows the
 * server's UTF-8 text reply. calculate checks both fields and serializes the model via
 * CommonHelper. It then makes a query of type ClientSyncCallServer on the engine that
 * LoginActivity stored in OrayApplication and waits for the result. Any error, including a
 * non-numeric entry, appears in a toast.
 */
package com.mivetec.esf.videoChat.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivetec.esbasic.helpers.StringHelper;
import com.mivetec.esf.videoChat.InformationTypes;
import com.mivetec.esf.videoChat.OrayApplication;
import com.mivetec.esf.videoChat.R;
import com.mivetec.esf.videoChat.model.Contract;
import com.mivetec.esf.videoChat.util.CommonHelper;
import com.mivetec.esf.videoChat.util.ToastUtils;

public class SynchronousCallActivity extends Activity
{

    private EditText et_number1;

    private EditText et_number2;

    private TextView tv_result;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_synchronouscall);

        et_number1 = findViewById(R.id.et_number1);

        et_number2 = findViewById(R.id.et_number2);

        tv_result = findViewById(R.id.tv_result);

    }

    public void calculate(View view)
    {
        try
        {

            String condition1 = et_number1.getText().toString();

            String condition2 = et_number2.getText().toString();

            // Only emptiness is checked here; non-numeric text is left to parseInt below.
            if (StringHelper.isNullOrEmpty(condition1) || StringHelper.isNullOrEmpty(condition2))
            {
                ToastUtils.showShort(this, "请输入正确的数字");
                return;
            }

            // Integer.parseInt throws NumberFormatException for non-numeric text or values outside
            // int range, for example "3000000000". The catch turns that into a toast with the
            // exception message.
            Contract.MathModel mathModel = new Contract.MathModel(Integer.parseInt(condition1), Integer.parseInt(condition2));

            byte[] data = CommonHelper.getBytes4JsonObject(mathModel);

            // synchronous query to the server
            byte[] resultData = OrayApplication.getInstance().getEngine().getCustomizeOutter().query(InformationTypes.ClientSyncCallServer, data);

            // The reply bytes are decoded as UTF-8 and shown as returned; the client does no
            // arithmetic itself.
            String result = new String(resultData, "UTF-8");

            tv_result.setText(result);

        }
        catch (Exception ee)
        {
            ToastUtils.showShort(this, "计算失败:" + ee.getMessage());

            ee.printStackTrace();

        }
    }

    public void finish(View view)
    {
        finish();
    }

}
