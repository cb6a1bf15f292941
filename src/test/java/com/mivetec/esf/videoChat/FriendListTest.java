package com.mivetec.esf.videoChat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.shadows.ShadowToast.showedToast;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mivetec.esf.videoChat.model.Contract;
import com.mivetec.esf.videoChat.util.CommonHelper;
import com.mivetec.esframework.core.IRapidPassiveEngine;

import org.junit.Test;

import java.util.UUID;

/** Friend list. */
public class FriendListTest extends AppTestBase {
    /** Each row as "ID|last message" with "*" when its new-message dot shows. */
    private static String rows(ListView list) {
        String s = "";
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            s += ((TextView) row.findViewById(R.id.title)).getText() + "|" + ((TextView) row.findViewById(R.id.msg)).getText()
                    + (row.findViewById(R.id.iv_not_showcount).getVisibility() == View.VISIBLE ? "* " : " ");
        }
        return s;
    }

    /** The friend sends text the way OrayApplication.sendChatMessage does. */
    private static void say(IRapidPassiveEngine friend, String text) throws Exception {
        Contract.EmotionTextChatContract chat = new Contract.EmotionTextChatContract();
        chat.Guid = UUID.randomUUID().toString();
        chat.SpeakerID = FRIEND;
        chat.ListenerID = ME;
        chat.ContentStr = text;
        friend.getCustomizeOutter().send(ME, 1, CommonHelper.getBytes4JsonObject(chat));
    }

    @Test
    public void listsOnlineFriendsAndTheirNewMessages() throws Exception {
        logOn(FRIEND);
        MainActivity main = login();
        ListView list = main.findViewById(R.id.lv_friend);
        waitFor(() -> rows(list).equals("20000| "));
        IRapidPassiveEngine other = logOn("30000");
        waitFor(() -> rows(list).equals("20000| 30000| "));
        // The friend logs on again: listed once, at the end.
        IRapidPassiveEngine friend = logOn(FRIEND);
        waitFor(() -> rows(list).equals("30000| 20000| "));
        other.close();
        waitFor(() -> rows(list).equals("20000| "));

        say(friend, "hi");
        waitFor(() -> rows(list).equals("20000|hi* "));
        // Opening the chat clears the dot, and no new one shows while it stays open.
        list.performItemClick(null, 0, 0);
        launchNext(main);
        say(friend, "yo");
        waitFor(() -> rows(list).equals("20000|yo "));
        // A new view for the kept fragment lists each friend once, as before.
        Fragment fragment = main.getSupportFragmentManager().getFragments().get(0);
        main.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        assertEquals("20000|yo ", rows(main.findViewById(R.id.lv_friend)));
    }

    /** Who left while the server was down leaves the list once the client is back. */
    @Test
    public void reconnectDropsWhoLeftMeanwhile() throws Exception {
        logOn(FRIEND);
        ListView list = login().findViewById(R.id.lv_friend);
        IRapidPassiveEngine other = logOn("30000");
        waitFor(() -> rows(list).equals("20000| 30000| "));
        stopServer();
        other.close();
        startServer();
        waitFor(() -> showedToast("重连成功") && rows(list).equals("20000| "));
    }
}
