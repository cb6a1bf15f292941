/*
 * Shows the signed-in user's contacts, excluding the user themselves, and opens a chat when one is
 * tapped. The list is filled from the engine's contacts once, then kept current by EventBus
 * events: UserEvent adds or removes a contact, and ChatEvent records the latest message and sets
 * the new-message flag. The fragment subscribes in onCreate and unsubscribes in onDestroy, so
 * events keep reaching it while its view is destroyed and rebuilt. Every change is made to the one
 * userModels list that the adapter reads, and notifyDataSetChanged follows.
 */
package com.mivetec.esf.videoChat.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.mivetec.esf.videoChat.ClientGlobalCache;
import com.mivetec.esf.videoChat.OrayApplication;
import com.mivetec.esf.videoChat.R;
import com.mivetec.esf.videoChat.activity.ChatActivity;
import com.mivetec.esf.videoChat.adapter.FriendAdapter;
import com.mivetec.esf.videoChat.model.ChatEvent;
import com.mivetec.esf.videoChat.model.UserEvent;
import com.mivetec.esf.videoChat.model.UserModel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class FriendFragment extends Fragment {
    private List<UserModel> userModels = new ArrayList<>();
    private FriendAdapter friendAdapter;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if a subscriber that is already registered registers again, so the
        // registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend, container, false);
        initListView(view);
        return view;
    }

    private void initListView(View view){
        listView = view.findViewById(R.id.lv_friend);
        //点击一行
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("A", userModels.get(position).UserID);
                UserModel userModel = userModels.get(position);
                // Tapping clears the new-message flag and redraws the list before the chat opens.
                userModel.HaveNewMsg = false;
                friendAdapter.notifyDataSetChanged();
                ChatActivity.startUp(getActivity(), userModel.UserID);
            }
        });
        // A view made again for the kept fragment reuses the kept list, which the events keep current.
        List<String> userIDs = userModels.isEmpty() ? OrayApplication.getInstance().getEngine().getContactsOutter().getContacts() : new ArrayList<String>();
        // The signed-in user's own ID is skipped, so they never appear in their own contact list.
        for (String userID : userIDs) {
            if (userID.equals(OrayApplication.getInstance().getCurrentUserID()))
                continue;
            userModels.add(new UserModel(userID));
        }
        // The adapter gets the same list object, so later additions and removals show up after
        // notifyDataSetChanged.
        friendAdapter = new FriendAdapter(getActivity(), userModels);
        listView.setAdapter(friendAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the subscription made in onCreate; after this, no further events reach this
        // fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * greenrobot EventBus calls onEventMainThread on the UI thread, which is needed here because
     * the method changes the list the adapter reads.
     */
    public void onEventMainThread(final UserEvent event) {

        if (event.IsConnected) {
            // A contact who connects is moved to the end of the list. For example, with [a, b, c],
            // b connecting gives [a, c, b]. The break is required because removing inside the
            // for-each loop would make the next iteration throw ConcurrentModificationException.
            for (UserModel userModel : userModels) {
                if (userModel.UserID.equals(event.UserID)) {
                    userModels.remove(userModel);
                    break;
                }
            }
            userModels.add(new UserModel(event.UserID));
        } else {
            // removeIf removes every entry with that ID, not only the first.
            userModels.removeIf(new Predicate<UserModel>() {
                @Override
                public boolean test(UserModel user) {
                    return user.UserID.equals(event.UserID);
                }
            });
        }
        friendAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(ChatEvent chatEvent) {
        // The other party in the conversation: the listener if the signed-in user spoke, otherwise
        // the speaker. For example, with current user u1, a message from u1 to u2 gives u2.
        String talkingID = chatEvent.sourceID.equals(ClientGlobalCache.getInstance().getCurrentUserID()) ? chatEvent.listenerID : chatEvent.sourceID;
        for (UserModel userModel : userModels) {
            if (!userModel.UserID.equals(talkingID))
                continue;
            // ChatEvent.toString gives the text content, a fixed placeholder for images and files,
            // or an empty string when there is no record.
            userModel.LastWord = chatEvent.toString();
            // The new-message mark is set only when the conversation with this user is not the one
            // currently open.
            if (!ClientGlobalCache.getInstance().TALKINGUSER.equals(talkingID))
                userModel.HaveNewMsg = true;
            friendAdapter.notifyDataSetChanged();
            // Only the first entry with the matching ID is updated.
            break;
        }
    }
}
