/*
 * Tests the synchronous-call screen, which the first item of the function list opens. calculate
 * fills both number fields and clicks the button found by its label. Valid numbers show their sum
 * from the server in the result view. An empty field shows the input-error toast, and a
 * non-numeric value shows a toast that starts with the failure prefix, so the assertions tell the
 * two error paths apart.
 */
package com.mivetec.esf.videoChat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivetec.esf.videoChat.activity.SynchronousCallActivity;

import org.junit.Test;

import java.util.ArrayList;

/** Synchronous call. */
public class SynchronousCallTest extends AppTestBase {
    private static void calculate(Activity a, String x, String y) {
        ((EditText) a.findViewById(R.id.et_number1)).setText(x);
        ((EditText) a.findViewById(R.id.et_number2)).setText(y);
        ArrayList<View> button = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(button, "计算", View.FIND_VIEWS_WITH_TEXT);
        button.get(0).performClick();
    }

    @Test
    public void serverAddsTwoNumbersAndBadInputShowsAToast() {
        MainActivity main = login();
        main.findViewById(R.id.btn_function).performClick();
        ((ListView) main.findViewById(R.id.lv_function)).performItemClick(null, 0, 0);
        Activity call = launchNext(main);
        assertEquals(SynchronousCallActivity.class, call.getClass());
        calculate(call, "12", "-30");
        // 12 + -30 = -18, shown in the result view after the click.
        assertEquals("-18", ((TextView) call.findViewById(R.id.tv_result)).getText().toString());
        // An empty first number gives the input-error toast.
        calculate(call, "", "1");
        assertEquals("请输入正确的数字", getTextOfLatestToast());
        // A non-numeric second number gives the failure toast instead, whose prefix is all that is
        // checked.
        calculate(call, "1", "x");
        assertTrue(getTextOfLatestToast().startsWith("计算失败:"));
    }
}
