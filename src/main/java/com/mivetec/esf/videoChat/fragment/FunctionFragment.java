/*
 * Shows a fixed two-entry function menu and opens the matching activity when an entry is tapped.
 * The tap handler picks the target by comparing the tapped entry's key with the same constants
 * used to build the list. The list is built in onActivityCreated, after onCreateView has created
 * the view that getView() returns.
 */
package com.mivetec.esf.videoChat.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mivetec.esf.videoChat.R;
import com.mivetec.esf.videoChat.activity.KickOutActivity;
import com.mivetec.esf.videoChat.activity.SynchronousCallActivity;
import com.mivetec.esf.videoChat.adapter.KeyValuePairAdpter;
import com.mivetec.esf.videoChat.model.KeyValuePairModel;
import com.mivetec.esf.videoChat.util.IntentUtils;

import java.util.ArrayList;
import java.util.List;

public class FunctionFragment extends Fragment {

    private ListView listView;

    /**
     * These labels are both the displayed key and the value the click handler matches on, so
     * changing one changes both.
     */
    private static final String SynchronousCall = "同步调用";
    private static final String KickOut = "踢出用户";
    private List<KeyValuePairModel> lv_modelList;
    private KeyValuePairAdpter lv_adpter;

    private String mParam2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_function, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because initListView reads getView(), which
        // returns null until onCreateView has returned its view.
        initListView();
    }

    private void initListView(){
        listView = getView().findViewById(R.id.lv_function);
        lv_modelList = new ArrayList<>();
        getModelList();

        // Icon handling is turned on, but both entries are built without a resource ID, which
        // leaves ImageResourceID at 0. The adapter therefore hides their icons.
        lv_adpter = new KeyValuePairAdpter(lv_modelList, getActivity(), true);
        listView.setAdapter(lv_adpter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                KeyValuePairModel model = lv_modelList.get(position);
                // A key that matches neither constant does nothing.
                if (model.Key.equals(SynchronousCall)){
                    //跳转到同步调用页面
                    IntentUtils.startActivity(getActivity(), SynchronousCallActivity.class);
                }else if (model.Key.equals(KickOut)){
                    //跳转到踢出用户页面
                    IntentUtils.startActivity(getActivity(), KickOutActivity.class);
                }
            }
        });
    }

    private void getModelList() {
        // Clearing first means that repeated calls always produce the same two entries.
        lv_modelList.clear();
        // Each entry has an empty value and shows the right-hand button.
        lv_modelList.add(new KeyValuePairModel(SynchronousCall, "",true));
        lv_modelList.add(new KeyValuePairModel(KickOut, "",true));
    }
}
