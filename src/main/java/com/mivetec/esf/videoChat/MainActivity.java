/*
 * Hosts two tabs, each backed by a fragment in one container, and switches between them by hiding
 * every fragment and showing the chosen one. While it lives, the activity is registered with the
 * default EventBus, and a request event with the Video media type starts VideoCallActivity.
 * onCreate sets the layout before the buttons are looked up and builds the fragments before any
 * tab click can be handled.
 */
package com.mivetec.esf.videoChat;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.mivetec.esf.videoChat.activity.VideoCallActivity;
import com.mivetec.esf.videoChat.fragment.FriendFragment;
import com.mivetec.esf.videoChat.fragment.FunctionFragment;
import com.mivetec.esf.videoChat.model.CommunicateMediaType;
import com.mivetec.esf.videoChat.model.RequestEvent;
import com.mivetec.esf.videoChat.util.ConfigUtils;
import com.mivetec.esf.videoChat.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends FragmentActivity {
    private HashMap<Integer, Button> mTabs;
    private FriendFragment friendFragment;
    private FunctionFragment functionFragment;

    private Fragment[] fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        initView();
        initFragment();

        ConfigUtils.initialize();

        // EventBus refuses to register the same subscriber twice, so the check guards against a
        // second registration; onDestroy unregisters to match.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void initView() {
        mTabs = new HashMap<>();
        mTabs.put(R.id.btn_friend, findViewById(R.id.btn_friend));
        mTabs.put(R.id.btn_function, findViewById(R.id.btn_function));
        // The friend tab starts selected, matching the friend fragment that initFragment shows
        // first.
        mTabs.get(R.id.btn_friend).setSelected(true);
    }

    private void initFragment() {
        functionFragment = new FunctionFragment();
        friendFragment = new FriendFragment();
        // A recreated activity (after a rotation) gets the old fragments back from the saved state.
        // They are removed, so that only the two added below are shown and switched.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            getSupportFragmentManager().beginTransaction().remove(restored).commitNow();
        }
        fragments = new Fragment[]{friendFragment, functionFragment};
        // Both fragments are added hidden in one transaction, then only the friend fragment is
        // shown, so exactly one is visible after the commit.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, friendFragment)
                .add(R.id.fragment_container, functionFragment)
                .hide(friendFragment)
                .hide(functionFragment);
        fragmentTransaction.show(friendFragment).commit();
    }

    /**
     * button点击事件
     *
     * @param view
     */
    public void onTabClicked(View view) {
        try
        {
            // Every fragment is hidden and every tab deselected first, so each case below only
            // needs to show and select one.
            FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
            for (int i = 0; i < fragments.length; i++) {
                trx.hide(fragments[i]);
            }

            for (Map.Entry<Integer, Button> entry : mTabs.entrySet()) {
                entry.getValue().setSelected(false);
            }
            // An id matching neither case leaves this transaction uncommitted, so the visible
            // fragment stays while no tab is selected.
            switch (view.getId()) {
                case R.id.btn_friend:
                    mTabs.get(R.id.btn_friend).setSelected(true);
                    trx.show(friendFragment).commit();
                    break;
                case R.id.btn_function:
                    mTabs.get(R.id.btn_function).setSelected(true);
                    trx.show(functionFragment).commit();
                    break;
            }
        }
        catch (Exception ex)
        {
            // A failure while switching is shown as a short toast of the exception message instead
            // of propagating.
            ToastUtils.showShort(this, ex.getMessage());
        }
    }


    /**
     * Following the greenrobot EventBus naming convention, this handler receives events on the
     * main thread; events of other media types are ignored.
     */
    public void onEventMainThread(RequestEvent event){
        if(event.mediaType== CommunicateMediaType.Video)
        {
            //视频聊天
            VideoCallActivity.startUp(this,event);
        }

    }
}
