/*
 * Binds a list of ChatInfo messages to rows of a DropdownListView, using one of three layouts
 * (image, file or text) and showing each message on the received or sent side. getView reuses or
 * inflates a row, tags it with a ViewHolder, rebinds its listeners, sets the time header, then
 * fills the side-specific views. Transfer events enter through updateProcess, which finds the
 * message by guid or project id, writes state such as accepted, finished or status text onto the
 * ChatInfo, and patches the row in place when it is on screen. Off-screen rows pick up that state
 * the next time getView binds them. Clicks and long presses go to the IAdapterEventCallback or the
 * application.
 */
package com.mivetec.esf.videoChat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mivetec.esbasic.helpers.DialogHelper;
import com.mivetec.esbasic.helpers.FileHelper;
import com.mivetec.esbasic.helpers.StringHelper;
import com.mivetec.esbasic.models.FileType;
import com.mivetec.esf.videoChat.OrayApplication;
import com.mivetec.esf.videoChat.R;
import com.mivetec.esf.videoChat.model.ChatInfo;
import com.mivetec.esf.videoChat.model.FileEvent;
import com.mivetec.esf.videoChat.model.IAdapterEventCallback;
import com.mivetec.esf.videoChat.util.BitmapUtil;
import com.mivetec.esf.videoChat.util.CommonHelper;
import com.mivetec.esf.videoChat.util.GlobalResourceCache;
import com.mivetec.esf.videoChat.view.CircleCornerForm;
import com.mivetec.esf.videoChat.view.DropdownListView;
import com.mivetec.esf.videoChat.view.MyProgress;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Keeps the caller's message list and list view by reference. The file-event methods read child
 * views straight from mListView, so this adapter must be the one attached to that list view.
 */
@SuppressLint("NewApi")
public class ChatLVAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Shared with the caller, not copied. getCount, getItem and every file-event lookup read it
     * live.
     */
    private List<ChatInfo> list;
    private LayoutInflater inflater;
    private TextView copy;
    private TextView share;
    private TextView quote;
    private TextView cecall;
    private TextView delete;
    private View partition_line_copy;
    private View partition_line_quote;
    private View partition_line_share;
    private View partition_line_cecall;

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    private PopupWindow popupWindow;
    private int donw;
    /**
     * Formats the time header as month-day and 24-hour clock, in the default locale.
     */
    private SimpleDateFormat dateFormat24 = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * May be null. Every use checks it first, so without a callback the clicks are dropped.
     */
    private IAdapterEventCallback iAdapterEventCallback;
    Logger log = Logger.getLogger(ChatLVAdapter.class);
    protected long mAnimationTime = 150;
    private AnimationDrawable audioPlayingDrawable;


    /**
     * Used only to find the on-screen row for a message. The file-event methods patch that row
     * directly and never ask the list view to redraw.
     */
    private DropdownListView mListView;

    /**
     * Stores references only. Nothing is inflated or drawn until the list view calls getView.
     */
    public ChatLVAdapter(Context mContext, List<ChatInfo> list, DropdownListView mlistv, IAdapterEventCallback iAdapterEventCallback) {
        this.mContext = mContext;
        this.list = list;
        this.mListView = mlistv;
        this.iAdapterEventCallback = iAdapterEventCallback;
        this.inflater = LayoutInflater.from(mContext);

    }

    /**
     * Searches from the newest message backwards, so if two messages share a guid the later one is
     * chosen. Only an on-screen row changes; fileHasDown on the model is cleared only when the row
     * is found and has a holder.
     */
    public void fileCancel(String guid) {
        int position = -1;
        for (int x = list.size() - 1; x >= 0; x--) {
            ChatInfo msg = list.get(x);
            if (guid.equals(msg.guid)) {
                position = x;
                break;
            }
        }
        if (position < 0)
            return;
        // The child index is the list position minus the first visible position plus one, the same
        // offset updateItem uses. For example, message 10 with first visible position 8 reads
        // child 3. A row off screen gives null and is skipped.
        int fpos = this.mListView.getFirstVisiblePosition();
        View v = mListView.getChildAt(position - fpos + 1);
        if (v != null) {
            ViewHolder holder = (ViewHolder) v.getTag();

            ChatInfo chatInfo = list.get(position);
            setFileTransferFailed(holder, chatInfo, "");
        }
    }

    /**
     * Switches a row to the failed state for the side it is on: hides the progress bar and sets
     * the status icon to failure. A null holder, as from a view without a tag, makes it do
     * nothing.
     */
    private void setFileTransferFailed(ViewHolder holder, ChatInfo chatInfo, String reason) {
        if (holder == null)
            return;

        // Cleared on the model so that a later rebind in setFileViewSend or showFileView does not
        // show the finished icon.
        chatInfo.fileHasDown = false;
        if (chatInfo.isSender) {
            holder.pb_sending.setVisibility(View.GONE);
            holder.ct_status_to.setVisibility(View.VISIBLE);
            holder.ct_status_to.setImageResource(R.drawable.msg_sended_failed);

            // An empty reason, as fileCancel passes, hides the text with INVISIBLE, which keeps
            // its space in the layout instead of collapsing it.
            if (!StringHelper.isNullOrEmpty(reason)) {
                holder.tv_file_state_to_text.setVisibility(View.VISIBLE);
                holder.tv_file_state_to_text.setText(reason);
            } else {
                holder.tv_file_state_to_text.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.ct_status_from.setVisibility(View.VISIBLE);
            holder.pb_sending_left.setVisibility(View.GONE);
            holder.ct_status_from.setImageResource(R.drawable.msg_sended_failed);

            if (!StringHelper.isNullOrEmpty(reason)) {
                holder.tv_file_state_left_text.setVisibility(View.VISIBLE);
                holder.tv_file_state_left_text.setText(reason);
            } else {
                holder.tv_file_state_left_text.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Uses the same backwards guid lookup as fileCancel. The loop variable msg ends holding the
     * matched message, so the failure reason shown is the fileStateMsg already stored on it before
     * this event.
     */
    public void fileDisrupptted(FileEvent event) {
        int position = -1;
        ChatInfo msg = null;
        for (int x = list.size() - 1; x >= 0; x--) {
            msg = list.get(x);
            if (event.Guid.equals(msg.guid)) {
                position = x;
                break;
            }
        }
        if (position < 0)
            return;
        int fpos = this.mListView.getFirstVisiblePosition();
        View v = mListView.getChildAt(position - fpos + 1);
        if (v != null) {
            ChatLVAdapter.ViewHolder holder = (ChatLVAdapter.ViewHolder) v.getTag();
            setFileTransferFailed(holder, list.get(position), msg.fileStateMsg);
        }
    }


    /**
     * Matches on the file message's project id instead of guid, and skips messages with no
     * fileMessage. Unlike the other handlers, it writes the response onto the model before
     * checking whether the row is visible.
     */
    public void fileResp(FileEvent event) {
        int position = -1;
        ChatInfo msg = null;

        for (int x = list.size() - 1; x >= 0; x--) {
            msg = list.get(x);

            if (msg.fileMessage != null && event.ProjectId.equals(msg.fileMessage.projectId)) {
                position = x;
                break;
            }
        }
        if (position < 0)
            return;

        int fpos = this.mListView.getFirstVisiblePosition();
        View v = mListView.getChildAt(position - fpos + 1);

        // acceptFile and fileStateMsg are stored on the model, so a row off screen shows them when it
        // is drawn again. An accepted response stores "" rather than null, which setFileViewSend
        // treats as text to show.
        this.list.get(position).acceptFile = event.Accpet;
        msg.fileStateMsg = event.Accpet ? "" : "拒绝接收";
        if (v != null) {
            ChatLVAdapter.ViewHolder holder = (ChatLVAdapter.ViewHolder) v.getTag();
            //收到发送者拒绝接受的响应
            if (holder != null && !msg.isSender) {
                holder.ct_status_from.setVisibility(View.VISIBLE);
                holder.pb_sending_left.setVisibility(View.GONE);
                holder.ct_status_from.setImageResource(R.drawable.msg_sended_failed);
                holder.tv_file_state_left_text.setText(msg.fileStateMsg);
            }
            //收到接收者接受文件的响应
            else if (holder != null && msg.isSender) {
                //接受
                if (event.Accpet) {
                    // Acceptance swaps the sender's status icon for the progress bar. fileProcess
                    // then fills that bar as progress events arrive.
                    holder.ct_status_to.setVisibility(View.GONE);
                    holder.pb_sending.setVisibility(View.VISIBLE);
                    holder.tv_file_state_to_text.setText(msg.fileStateMsg);
                }
                //拒绝
                else {
                    holder.pb_sending.setVisibility(View.GONE);
                    holder.ct_status_to.setVisibility(View.VISIBLE);
                    holder.ct_status_to.setImageResource(R.drawable.msg_sended_failed);
                    holder.tv_file_state_to_text.setVisibility(View.VISIBLE);
                    holder.tv_file_state_to_text.setText(msg.fileStateMsg);
                }
            }
        }
    }

    /**
     * Entry point for transfer events. Any type other than the four handled here is ignored, and
     * each handler does its own lookup, so an event for a message not in the list does nothing.
     */
    public void updateProcess(FileEvent event) {
        switch (event.Type) {
            case FileEvent.FILE_RESP:
                fileResp(event);
                break;
            case FileEvent.FILE_PROCESS:
                fileProcess(event);
                break;
            case FileEvent.CANCEL_TRANSFERING:
                fileCancel(event.Guid);
                break;
            case FileEvent.FILE_TRANS_DISRUPPTTED:
                fileDisrupptted(event);
                break;
        }
    }

    /**
     * Only completion is stored on the model, through fileHasDown. The progress value itself lives
     * only in the on-screen bar and is not kept when the row is rebound.
     */
    private void fileProcess(FileEvent event) {
        String guid = event.Guid;
        // FileSize is narrowed to int for the bar's maximum, and completion needs exact equality
        // with TransferSize. For example, 4096 of 4096 bytes marks the message done, while 4095
        // keeps the bar running.
        int total = (int) event.FileSize;
        int transferSize = event.TransferSize;

        int position = -1;
        for (int x = list.size() - 1; x >= 0; x--) {
            ChatInfo msg = list.get(x);
            if (guid.equals(msg.guid)) {
                position = x;
                break;
            }
        }

        if (position < 0)
            return;
        int fpos = this.mListView.getFirstVisiblePosition();
        View v = mListView.getChildAt(position - fpos + 1);
        if (v != null) {
            ChatInfo msg = list.get(position);
            ViewHolder holder = (ViewHolder) v.getTag();
            if (holder == null) {
                return;
            }
            // Sets both containers to match the message's side before touching that side's bar and
            // status icon.
            if (msg.isSender) {
                holder.toContainer.setVisibility(View.VISIBLE);
                holder.fromContainer.setVisibility(View.GONE);
                holder.pb_sending.setVisibility(View.VISIBLE);
                holder.pb_sending.setMax(total);
                holder.pb_sending.setProgress(transferSize);
                if (total == transferSize) {
                    holder.ct_status_to.setVisibility(View.VISIBLE);
                    holder.ct_status_to.setImageResource(R.drawable.msg_sended);
                    msg.fileHasDown = true;
                    holder.pb_sending.setVisibility(View.GONE);
                }
            } else {
                holder.toContainer.setVisibility(View.GONE);
                holder.fromContainer.setVisibility(View.VISIBLE);
                holder.pb_sending_left.setVisibility(View.VISIBLE);
                holder.pb_sending_left.setMax(total);
                holder.pb_sending_left.setProgress(transferSize);
                if (total == transferSize) {
                    holder.ct_status_from.setVisibility(View.VISIBLE);
                    holder.ct_status_from.setImageResource(R.drawable.msg_sended);
                    msg.fileHasDown = true;
                    holder.pb_sending_left.setVisibility(View.GONE);
                }
            }

            // On completion both state texts are hidden regardless of side. Only the matching
            // side's container is visible anyway.
            if (msg.fileHasDown) {
                holder.tv_file_state_to_text.setVisibility(View.GONE);
                holder.tv_file_state_left_text.setVisibility(View.GONE);
            }


        }
    }

    /**
     * Replaces the backing list without notifying the list view. notifyDataSetChanged must follow
     * for the rows to change.
     */
    public void setList(List<ChatInfo> list) {
        this.list = list;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * Ids are positions, so a row's id changes when messages are inserted before it.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Any message type other than image or file, including types not listed here, uses the
        // text layout.
        ChatInfo chatInfo = (ChatInfo) getItem(position);
        switch (chatInfo.type) {
            case ChatInfo.ChatMessageTypes.Image:
                return ChatInfo.chat_img_item;
            case ChatInfo.ChatMessageTypes.File:
                return ChatInfo.chat_file_item;
            case ChatInfo.ChatMessageTypes.TextAndEmotion:
                return ChatInfo.chat_lv_item;
        }

        return ChatInfo.chat_lv_item;
    }

    /**
     * Must match the number of distinct values getItemViewType returns. ListView expects each type
     * to lie between zero and this count minus one, so the three ChatInfo item constants must fit
     * that range.
     */
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Rebinds one row in place by passing its existing child view to getView, without
     * notifyDataSetChanged. Both visible bounds are shifted down by one, so the child index is
     * position minus first visible plus one. For example, first visible 5 and last 12 give the
     * range 4 to 11, and position 6 uses child 2. Positions outside the range are ignored, and
     * exceptions are printed, not thrown.
     */
    public void updateItem(int position, ListView parent) {
        try {
            if (position < 0)
                return;
            int firstVisiblePosition = parent.getFirstVisiblePosition() - 1;
            int lastVisiblePosition = parent.getLastVisiblePosition() - 1;

            if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
                View view = parent.getChildAt(position - firstVisiblePosition);
                getView(position, view, parent);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            // Binding runs in order: obtain or reuse the view for the row's type, set the time
            // header, then fill the received or sent side.
            final int type = getItemViewType(position);
            convertView = getConvertView(position, type, convertView);
            final ViewHolder holder = (ViewHolder) convertView.getTag();
            // The header depends on the previous message, so rows are not independent. Inserting a
            // message can change whether the next one shows its time.
            setViewSendTime(position, holder);
            if (!list.get(position).isSender)
                showView(position, convertView, type);
            else
                setViewSend(position, convertView, type);

            return convertView;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Inflates a new row only when ListView offers none to recycle. ListView recycles only views
     * of the same item type, so the holder's fields match the layout. Listeners are rebuilt on
     * every bind because they capture the position, and a recycled row would otherwise act on the
     * message it last showed.
     */
    private View getConvertView(int position, final int type, View convertView) {
        if (convertView == null) {
            if (type == ChatInfo.chat_img_item) {
                convertView = getImgView(position);
            } else if (type == ChatInfo.chat_file_item) {
                donw = 0;
                convertView = getFileView(position);
            } else if (type == ChatInfo.chat_lv_item) {
                convertView = getTextView();
            }
        }

        ChatInfo chatInfo = (ChatInfo) getItem(position);

        final ViewHolder holder = (ViewHolder) convertView.getTag();

        if (holder != null) {
            holder.chatInfo = this.list.get(position);
            ChatLongClickListener chatLongClickListener = new ChatLongClickListener(position);

            // In image rows both sides open the image, and only the sent image offers recall by
            // long press. File rows get click handlers only, and text rows get long press on the
            // sent text.
            if (type == ChatInfo.chat_img_item) {
                holder.fromImgContent.setOnClickListener(new ImageClickListener(position));
                holder.toImgContent.setOnClickListener(new ImageClickListener(position));
                holder.toImgContent.setOnLongClickListener(chatLongClickListener);
            } else if (type == ChatInfo.chat_file_item) {
                holder.fromContainer.setOnClickListener(new FileClickListener(position));
                holder.toContainer.setOnClickListener(new FileClickListener(position));
            } else if (type == ChatInfo.chat_lv_item) {
                holder.toContent.setOnLongClickListener(chatLongClickListener);
            }
        }

        holder.position = position;
        holder.chatInfo = chatInfo;
        return convertView;
    }

    /**
     * Fills a received message: hides the sent side, sets the sender's avatar by speaker id, then
     * hands off by type. Exceptions are printed and swallowed so that one bad message does not
     * stop the list from drawing.
     */
    private void showView(final int position, View convertView, final int type) {
        try {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.toContainer.setVisibility(View.GONE);
            holder.fromContainer.setVisibility(View.VISIBLE);
            holder.fromIcon.setImageBitmap(GlobalResourceCache.getInstance().getUserHead4UserID(list.get(position).speakerID));

            if (type == ChatInfo.chat_img_item) {
                showImgView(position, holder);
            } else if (type == ChatInfo.chat_file_item) {
                showFileView(position, holder);
            } else {
                showTextView(position, convertView);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Counterpart of showView for the current user's own messages. It takes the avatar from the
     * current user id.
     */
    private void setViewSend(final int position, View convertView, final int type) {
        try {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.toContainer.setVisibility(View.VISIBLE);
            holder.fromContainer.setVisibility(View.GONE);
            holder.toIcon.setImageBitmap(GlobalResourceCache.getInstance().getUserHead4UserID(OrayApplication.getInstance().getCurrentUserID()));

            if (type == ChatInfo.chat_img_item) {
                setImgViewSend(position, holder);
            } else if (type == ChatInfo.chat_file_item) {
                setFileViewSend(position, holder);
            } else {
                setTextViewSend(position, convertView);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the time header only when this message is at least five minutes from the previous one,
     * in either direction. The first message is compared with the epoch, so it normally shows its
     * time. For example, 10:00 then 10:04 gives 240000 ms, below 300000, so the header is hidden;
     * 10:00 then 10:05 shows it.
     */
    private void setViewSendTime(final int position, ViewHolder holder) {
        Date lastRecordTime = new Date(0);

        Date positionDate = list.get(position).time;
        if ((position - 1) >= 0)
            lastRecordTime = list.get(position - 1).time;
        long diff = positionDate.getTime() - lastRecordTime.getTime();

        if (Math.abs(diff) < 5 * 60 * 1000) {
            holder.time.setVisibility(View.GONE);
        } else {
            holder.time.setText(dateFormat24.format(positionDate));
            holder.time.setVisibility(View.VISIBLE);
        }
    }

    private void setTextViewSend(int position, View convertView) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // The content becomes a spannable through CommonHelper.getSynchysisString before either
        // branch uses it.
        SpannableStringBuilder sb = CommonHelper.getSynchysisString(mContext, list.get(position).content);

        final ChatInfo chatInfo = (ChatInfo) getItem(position);
        // A system message hides the whole bubble and shows its text in tv_system_msg instead.
        // Both views are always set, so a recycled row cannot keep the other mode.
        if (chatInfo.isSystemMsg) {
            holder.container_item.setVisibility(View.GONE);
            holder.tv_system_msg.setText(sb);
            holder.tv_system_msg.setVisibility(View.VISIBLE);
        } else {
            holder.container_item.setVisibility(View.VISIBLE);
            holder.tv_system_msg.setVisibility(View.GONE);
            holder.toContent.setText(sb);
        }
    }

    /**
     * Resets the progress bar and status icon first so a recycled row carries no leftover state.
     * It then picks finished, not accepted, or in progress from the model. The status-text block
     * runs after that choice, so any non-null fileStateMsg, including the empty string stored on
     * acceptance, is made visible even for a finished transfer.
     */
    private void setFileViewSend(int position, ViewHolder holder) {
        final ChatInfo chatInfo = (ChatInfo) getItem(position);

        holder.file_lin.setVisibility(View.VISIBLE);
        holder.pb_sending.setVisibility(View.GONE);
        holder.ct_status_to.setVisibility(View.GONE);

        holder.file_size.setText(FileHelper.getFileLengthString(chatInfo.fileMessage.fileSize));

        if (chatInfo.fileHasDown) {
            holder.tv_file_state_to_text.setVisibility(View.GONE);
            holder.pb_sending.setVisibility(View.GONE);
            holder.ct_status_to.setVisibility(View.VISIBLE);
            holder.ct_status_to.setImageResource(R.drawable.msg_sended);
        } else if (!chatInfo.acceptFile) {
            holder.pb_sending.setVisibility(View.GONE);

            holder.ct_status_to.setVisibility(View.VISIBLE);
            holder.ct_status_to.setImageResource(R.drawable.msg_sended_failed);
            if (chatInfo.fileStateMsg != null) {
            }
        } else {
            holder.ct_status_to.setVisibility(View.GONE);
            holder.pb_sending.setVisibility(View.GONE);
        }


        if (chatInfo.fileStateMsg != null) {
            holder.tv_file_state_to_text.setText(chatInfo.fileStateMsg);
            holder.tv_file_state_to_text.setVisibility(View.VISIBLE);
        }
        // The file icon comes from the type of the file name through the shared cache. In this
        // layout toImgContent holds that icon.
        FileType fileType = FileHelper.getFileType(chatInfo.fileMessage.fileName);
        holder.toImgContent.setImageBitmap(GlobalResourceCache.getInstance().getFileTypeBitmap(fileType));
        holder.file_name.setText(chatInfo.fileMessage.fileName);
    }

    /**
     * Measures the image file once and caches the scaled size on the ChatInfo, so later binds skip
     * reading the file. Picasso loads the local file asynchronously at that size and shows a
     * fallback picture if loading fails.
     */
    private void setImgViewSend(int position, ViewHolder holder) {
        ChatInfo chatInfo = (ChatInfo) getItem(position);
        try {
            final Uri uri = Uri.fromFile(new File(list.get(position).imageUrl));
            if (chatInfo.imgSize == null) {

                Size size = BitmapUtil.getImgSize(uri.getPath());
                // The size is computed by BitmapUtil.getZoomSize from the measured width and
                // height with a 600 by 600 bound.
                chatInfo.imgSize = BitmapUtil.getZoomSize(size.getWidth(), size.getHeight(), 600, 600);
            }

            Picasso.get()
                    .load(uri)
                    .error(R.drawable.friends_sends_pictures_no)
                    .transform(new CircleCornerForm())
                    .resize(chatInfo.imgSize.getWidth(), chatInfo.imgSize.getHeight())
                    .into(holder.toImgContent);
            holder.toIcon.setImageBitmap(GlobalResourceCache.getInstance().getUserHead4UserID(OrayApplication.getInstance().getCurrentUserID()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Received-side counterpart of setTextViewSend. It writes the text into fromContent.
     */
    private void showTextView(int position, View convertView) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        ChatInfo chatInfo = (ChatInfo) getItem(position);
        SpannableStringBuilder sb = CommonHelper.getSynchysisString(mContext, chatInfo.content);

        if (chatInfo.isSystemMsg) {
            holder.container_item.setVisibility(View.GONE);
            holder.tv_system_msg.setText(sb);
            holder.tv_system_msg.setVisibility(View.VISIBLE);

        } else {
            holder.container_item.setVisibility(View.VISIBLE);
            holder.tv_system_msg.setVisibility(View.GONE);
            holder.fromContent.setText(sb);
        }
    }

    /**
     * Received-file counterpart of setFileViewSend. Here the state text is set only when the file
     * was not accepted, and its visibility is left as getFileView or earlier events set it.
     */
    private void showFileView(int position, ViewHolder holder) {
        ChatInfo chatInfo = list.get(position);
        holder.chatTitle.setVisibility(View.GONE);
        holder.file_lin_left.setVisibility(View.VISIBLE);

        FileType fileType = FileHelper.getFileType(chatInfo.fileMessage.fileName);
        holder.fromImgContent.setImageBitmap(GlobalResourceCache.getInstance().getFileTypeBitmap(fileType));
        holder.file_name_left.setText(chatInfo.fileMessage.fileName);
        holder.file_size_left.setText(FileHelper.getFileLengthString(chatInfo.fileMessage.fileSize));

        // The progress bar is shown only by fileProcess. Each branch here ends with the bar
        // hidden, except the not-accepted one, which leaves it untouched.
        if (chatInfo.fileHasDown) {
            holder.ct_status_from.setVisibility(View.VISIBLE);
            holder.ct_status_from.setImageResource(R.drawable.msg_sended);
            holder.tv_file_state_left_text.setVisibility(View.GONE);
            holder.pb_sending_left.setVisibility(View.GONE);
        } else if (!chatInfo.acceptFile) {
            holder.ct_status_from.setVisibility(View.VISIBLE);
            holder.ct_status_from.setImageResource(R.drawable.msg_sended_failed);
            if (chatInfo.fileStateMsg != null) {
                holder.tv_file_state_left_text.setText(chatInfo.fileStateMsg);
            }
        } else {
            holder.ct_status_from.setVisibility(View.GONE);
            holder.pb_sending_left.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same size caching and loading as setImgViewSend, but into the received image view.
     */
    private void showImgView(int position, ViewHolder holder) {
        ChatInfo chatInfo = (ChatInfo) getItem(position);
        try {
            final Uri uri = Uri.fromFile(new File(list.get(position).imageUrl));
            if (chatInfo.imgSize == null) {
                Size size = BitmapUtil.getImgSize(uri.getPath());
                chatInfo.imgSize = BitmapUtil.getZoomSize(size.getWidth(), size.getHeight(), 600, 600);
            }

            Picasso.get()
                    .load(uri)
                    .error(R.drawable.friends_sends_pictures_no)
                    .transform(new CircleCornerForm())
                    .resize(chatInfo.imgSize.getWidth(), chatInfo.imgSize.getHeight())
                    .into(holder.fromImgContent);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Sits outside the try, so the title is hidden even when loading the image throws.
        holder.chatTitle.setVisibility(View.GONE);
    }

    /**
     * Builds an image row and its holder. The file and text fields stay null, so only the image
     * binders may use this holder.
     */
    @NonNull
    private View getImgView(int position) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_msg, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.fromContainer = convertView.findViewById(R.id.from_container);
        viewHolder.toContainer = convertView.findViewById(R.id.to_container);
        viewHolder.fromImgContent = convertView.findViewById(R.id.from_image);
        viewHolder.toImgContent = convertView.findViewById(R.id.to_image);
        viewHolder.time = convertView.findViewById(R.id.time);
        viewHolder.fromIcon = convertView.findViewById(R.id.from_icon);
        viewHolder.toIcon = convertView.findViewById(R.id.to_icon);
        viewHolder.chatTitle = convertView.findViewById(R.id.chat_title);
        viewHolder.chatTitle.setVisibility(View.GONE);

        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * Builds a file row, with both sides' progress bars, status icons, names, sizes and state
     * texts.
     */
    @NonNull
    private View getFileView(int position) {
        ViewHolder viewHolder = new ViewHolder();
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_file_msg, null);

        viewHolder.pb_sending = convertView.findViewById(R.id.pb_sending);
        viewHolder.pb_sending_left = convertView.findViewById(R.id.pb_sending_left);

        viewHolder.fromContainer = convertView.findViewById(R.id.from_container);
        viewHolder.toContainer = convertView.findViewById(R.id.to_container);

        viewHolder.tv_file_state_left_text = convertView.findViewById(R.id.tv_file_state_left_text);

        viewHolder.fromContent = convertView.findViewById(R.id.from_content);
        viewHolder.toContent = convertView.findViewById(R.id.to_content);
        viewHolder.time = convertView.findViewById(R.id.time);
        viewHolder.fromImgContent = convertView.findViewById(R.id.from_image);
        viewHolder.toImgContent = convertView.findViewById(R.id.to_image);
        viewHolder.ct_status_from = convertView.findViewById(R.id.ct_status_from);
        viewHolder.ct_status_to = convertView.findViewById(R.id.ct_status_to);
        viewHolder.file_name = convertView.findViewById(R.id.file_name);
        viewHolder.file_name_left = convertView.findViewById(R.id.file_name_left);
        viewHolder.file_size_left = convertView.findViewById(R.id.file_size_left);
        viewHolder.file_size = convertView.findViewById(R.id.file_size);
        viewHolder.file_lin_left = convertView.findViewById(R.id.file_lin_left);
        viewHolder.file_lin = convertView.findViewById(R.id.file_lin);
        viewHolder.tv_file_state_to_text = convertView.findViewById(R.id.tv_file_state_to_text);

        viewHolder.fromIcon = convertView.findViewById(R.id.from_icon);
        viewHolder.toIcon = convertView.findViewById(R.id.to_icon);
        viewHolder.chatTitle = convertView.findViewById(R.id.chat_title);
        viewHolder.chatTitle.setVisibility(View.GONE);

        viewHolder.position = position;
        convertView.setTag(viewHolder);
        // The received side's state text starts visible, so it shows whatever text is bound until
        // a later state hides it.
        viewHolder.tv_file_state_left_text.setVisibility(View.VISIBLE);
        return convertView;
    }

    /**
     * Only text rows fill container_item and tv_system_msg, which setTextViewSend and showTextView
     * rely on.
     */
    private View getTextView() {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_txt_msg, null);
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.container_item = convertView.findViewById(R.id.container_item);
        viewHolder.fromContainer = convertView.findViewById(R.id.from_container);
        viewHolder.toContainer = convertView.findViewById(R.id.to_container);
        viewHolder.fromContent = convertView.findViewById(R.id.from_content);
        viewHolder.toContent = convertView.findViewById(R.id.to_content);
        viewHolder.time = convertView.findViewById(R.id.time);
        viewHolder.tv_system_msg = convertView.findViewById(R.id.tv_system_msg);
        viewHolder.fromIcon = convertView.findViewById(R.id.from_icon);
        viewHolder.toIcon = convertView.findViewById(R.id.to_icon);
        viewHolder.chatTitle = convertView.findViewById(R.id.chat_title);
        viewHolder.chatTitle.setVisibility(View.GONE);
        convertView.setTag(viewHolder);

        return convertView;
    }


    /**
     * Every row reports itself disabled, so ListView gives no row selection or item click. All
     * interaction goes through the listeners attached to child views in getConvertView.
     */
    public boolean areAllItemsEnabled() {
        return false;
    }

    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * One holder type serves all three layouts. Each builder fills only the views its layout has
     * and leaves the rest null, and chatInfo and position are refreshed on every bind.
     */
    static class ViewHolder {
        TextView fromContent;
        TextView toContent;
        TextView time;
        ViewGroup fromContainer;
        ViewGroup toContainer;
        ViewGroup container_item;
        ImageView fromImgContent;
        ImageView toImgContent;
        ImageView fromIcon;
        ImageView toIcon;
        int position;
        TextView chatTitle;

        TextView file_name;
        MyProgress pb_sending;
        ImageView ct_status_to;
        ImageView ct_status_from;
        TextView file_name_left;
        TextView file_size_left;
        TextView file_size;

        TextView tv_seconds;
        TextView tv_file_state_to_text;
        TextView tv_system_msg;
        ViewGroup file_lin_left;
        ViewGroup file_lin;

        ChatInfo chatInfo;
        MyProgress pb_sending_left;
        TextView tv_file_state_left_text;
    }

    /**
     * Captures the position at bind time and looks the message up only when clicked, so it acts on
     * whatever message is at that index then.
     */
    private class ImageClickListener implements View.OnClickListener {
        private int position;

        public ImageClickListener(int _position) {
            this.position = _position;
        }

        @Override
        public void onClick(View v) {
            final ChatInfo info = list.get(position);
            if (iAdapterEventCallback != null)
                iAdapterEventCallback.onImageClicked(info);
        }
    }

    /**
     * Finished transfers and any file the user sent go straight to the callback. For a received
     * file still pending, a click does nothing unless acceptFile is true.
     */
    private class FileClickListener implements View.OnClickListener {
        private int position;

        public FileClickListener(int _position) {
            this.position = _position;
        }

        @Override
        public void onClick(View v) {
            try {
                final ChatInfo info = list.get(position);
                if (info.fileHasDown || info.isSender) {
                    if (iAdapterEventCallback != null)
                        iAdapterEventCallback.onFileClicked(info);
                    return;
                }

                // Toggles between accepting the incoming file and cancelling its transfer
                if (info.acceptFile) {
                    // fileDowning records that acceptance was already requested, so the next click
                    // cancels instead of accepting twice.
                    if (!info.fileDowning) {
                        info.fileDowning = true;
                        OrayApplication.getInstance().acceptFile(info);
                    } else {
                        info.fileDowning = false;
                        OrayApplication.getInstance().cancelTransfering(info);
                        // Clearing acceptFile after a cancel makes later clicks do nothing until
                        // something sets it true again.
                        info.acceptFile = false;
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Offers recall only for the user's own messages. It returns true in every case, so the long
     * press is consumed even when no dialog appears, and no click fires after it.
     */
    private class ChatLongClickListener implements View.OnLongClickListener {
        private int position;

        public ChatLongClickListener(int _position) {
            this.position = _position;
        }

        @Override
        public boolean onLongClick(View v) {
            final ChatInfo info = list.get(position);
            if (!info.isSender)
                return true;
            // The confirm button passes the message to the recall callback. The cancel button does
            // nothing.
            DialogHelper.showDialog(mContext, "提示", "您确认要撤回这条消息吗？",
                    "确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (iAdapterEventCallback != null)
                                iAdapterEventCallback.onRecallMessageClicked(info);
                        }
                    }, "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            return true;
        }
    }
}
