/*
 * Binds a list of UserModel entries to chat-list rows, one row per entry, showing each user's
 * avatar, ID, latest message and a new-message marker. FriendFragment passes in its own list
 * object and keeps changing it, then calls notifyDataSetChanged, so the adapter always reads the
 * fragment's current entries. Rows are recycled: a view is inflated only when none is offered, and
 * its ViewHolder travels in the view's tag.
 */
package com.mivetec.esf.videoChat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivetec.esbasic.helpers.StringHelper;
import com.mivetec.esf.videoChat.R;
import com.mivetec.esf.videoChat.model.UserModel;
import com.mivetec.esf.videoChat.util.CommonHelper;
import com.mivetec.esf.videoChat.util.GlobalResourceCache;

import java.util.List;

public class FriendAdapter extends BaseAdapter {
    private Context context;
    private List<UserModel> userModels;

    public FriendAdapter(Context _context, List<UserModel> _userModels) {
        this.context = _context;
        userModels = _userModels;
    }

    @Override
    public int getCount() {
        return userModels.size();
    }

    @Override
    public Object getItem(int position) {
        return userModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID is just the position, so an entry's ID changes when entries before it are added
        // or removed.
        return position;
    }


    /**
     * Caches the child-view lookups once per inflated row so that getView does not repeat
     * findViewById for every bind.
     */
    private static class ViewHolder {
        public RelativeLayout xlist_item_relayout;
        public ImageView icon;
        public TextView title;
        public TextView msg;
        public TextView res;
        public ImageView notShowCountImg;
        public TextView last_message_time;

        ViewHolder(View view) {
            xlist_item_relayout = view.findViewById(R.id.xlist_item_relayout);
            // Replaces the container's layout ID with a fresh ID unique to this row. After this,
            // findViewById(R.id.xlist_item_relayout) no longer finds it within this row.
            xlist_item_relayout.setId(View.generateViewId());
            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.title);
            msg = view.findViewById(R.id.msg);
            res = view.findViewById(R.id.res);
            notShowCountImg = view.findViewById(R.id.iv_not_showcount);
            last_message_time = view.findViewById(R.id.last_message_time);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row is available for reuse, so one is inflated and its
        // holder is stored in the tag. Otherwise the holder stored with the recycled row is read
        // back.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_list_item, parent, false);
            holder = new FriendAdapter.ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FriendAdapter.ViewHolder) convertView.getTag();
        }
        UserModel userModel = userModels.get(position);
        try {
            // The avatar bitmap is looked up by user ID in the shared GlobalResourceCache.
            holder.icon.setImageBitmap(GlobalResourceCache.getInstance().getUserHead4UserID(userModel.UserID));
            holder.title.setText(userModel.UserID);
            // The empty case still sets the text because a recycled row may still show the
            // previous user's message.
            if (StringHelper.isNullOrEmpty(userModel.LastWord)) {
                holder.msg.setText("");
            } else {
                holder.msg.setText(CommonHelper.getSynchysisString(context, userModel.LastWord, 300));
            }
            // INVISIBLE rather than GONE keeps the marker's space, so the row layout does not
            // shift.
            holder.notShowCountImg.setVisibility(userModel.HaveNewMsg ? View.VISIBLE:View.INVISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return convertView;
    }
}
