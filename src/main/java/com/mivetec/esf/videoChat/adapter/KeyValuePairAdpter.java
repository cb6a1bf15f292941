/*
 * Fills two-column list rows from KeyValuePairModel entries, showing a key, a value, an optional
 * icon and an optional right-hand button. The same instance serves menus with and without icons;
 * the three-argument constructor turns icon handling on. Rows are recycled through a ViewHolder
 * kept in each view's tag.
 */
package com.mivetec.esf.videoChat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivetec.esf.videoChat.R;
import com.mivetec.esf.videoChat.model.KeyValuePairModel;

import java.util.ArrayList;
import java.util.List;

public class KeyValuePairAdpter extends BaseAdapter {
    /**
     * This initial empty list is always replaced by the list passed to either constructor. The
     * adapter keeps the caller's list object rather than a copy of it.
     */
    private List<KeyValuePairModel> modelList = new ArrayList<KeyValuePairModel>();
    private Context context;
    /**
     * When false, getView never touches the icon's visibility, so it stays as the layout defines
     * it.
     */
    private boolean iconExisted = false;

    public KeyValuePairAdpter(List<KeyValuePairModel> modelList, Context context) {
        this.modelList = modelList;
        this.context = context;
    }

    public KeyValuePairAdpter(List<KeyValuePairModel> modelList, Context context, boolean iconExisted) {
        this.modelList = modelList;
        this.context = context;
        this.iconExisted = iconExisted;
    }

    @Override
    public int getCount() {
        return modelList.size();
    }

    @Override
    public Object getItem(int position) {
        return modelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        try {
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.layout_list_right_item, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            KeyValuePairModel model = modelList.get(position);

            // Both branches must set visibility because a recycled row keeps whatever state the
            // previous entry left.
            if (model.IsShowRigthBtn) {
                holder.iv_btn_right.setVisibility(View.VISIBLE);
            } else {
                holder.iv_btn_right.setVisibility(View.INVISIBLE);
            }
            if (iconExisted) {
                // An ImageResourceID of 0 means no icon. For example, an entry built without a
                // resource ID gets 0, so its icon is hidden.
                if (model.ImageResourceID != 0) {
                    holder.iv_icon.setVisibility(View.VISIBLE);
                    holder.iv_icon.setImageResource(model.ImageResourceID);
                } else {
                    holder.iv_icon.setVisibility(View.INVISIBLE);
                }
            }
            holder.tv_key.setText(model.Key);
            holder.tv_value.setText(model.Value);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    private class ViewHolder {
        public TextView tv_key;
        public TextView tv_value;
        public ImageView iv_icon;
        public ImageView iv_btn_right;

        public ViewHolder(View view) {
            tv_key = view.findViewById(R.id.tv_key);
            tv_value = view.findViewById(R.id.tv_value);
            iv_btn_right = view.findViewById(R.id.iv_btn_right);
            iv_icon = view.findViewById(R.id.iv_icon);
        }
    }
}
