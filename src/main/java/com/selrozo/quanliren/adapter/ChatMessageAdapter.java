/*
 * Binds chat rows from DfMessage beans into one shared layout. Every view for every message type
 * is bound or hidden on each bind, because rows are reused across messages. Which side a row sits
 * on depends only on whether the sender id equals myId. Taps on media go to the listener given at
 * construction.
 */
package com.selrozo.quanliren.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.adapter.base.BaseAdapter;
import com.selrozo.quanliren.adapter.base.BaseHolder;
import com.selrozo.quanliren.bean.DfMessage;
import com.selrozo.quanliren.util.Util;

/**
 * Chat rows: text, image, voice, video; own messages on the right with their send state.
 */
public class ChatMessageAdapter extends BaseAdapter<DfMessage> {

    /**
     * Receives taps on an image, voice or video message; text bubbles set no click handler.
     */
    public interface OnMsgClickListener {
        void onMsgClick(DfMessage bean);
    }

    /**
     * Compared with each message's sender id to decide whether the row is the user's own; it must
     * not be null, since equals is called on it.
     */
    String myId;
    OnMsgClickListener listener;

    public ChatMessageAdapter(Context context, String myId, OnMsgClickListener listener) {
        super(context);
        this.myId = myId;
        this.listener = listener;
    }

    @Override
    public BaseHolder getHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public int getConvertView(int position) {
        return R.layout.chat_item;
    }

    /**
     * Truncates a time string to its first 16 characters so that rows are compared to the minute;
     * for example, a 19-character value is cut to 16, while null or a 10-character value is
     * returned unchanged.
     */
    static String minute(String ctime) {
        return ctime == null || ctime.length() < 16 ? ctime : ctime.substring(0, 16);
    }

    class ViewHolder extends BaseHolder<DfMessage> {
        @Bind(R.id.chat_time)
        TextView time;
        @Bind(R.id.chat_row)
        LinearLayout row;
        @Bind(R.id.chat_body)
        LinearLayout body;
        @Bind(R.id.chat_avatar_left)
        ImageView avatarLeft;
        @Bind(R.id.chat_avatar_right)
        ImageView avatarRight;
        @Bind(R.id.chat_name)
        TextView name;
        @Bind(R.id.chat_sending)
        View sending;
        @Bind(R.id.chat_failed)
        View failed;
        @Bind(R.id.chat_text)
        TextView text;
        @Bind(R.id.chat_voice)
        TextView voice;
        @Bind(R.id.chat_image)
        ImageView image;
        @Bind(R.id.chat_video)
        View video;
        @Bind(R.id.chat_video_thumb)
        ImageView videoThumb;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(final DfMessage bean, int position) {
            Context context = ChatMessageAdapter.this.context;
            boolean mine = myId.equals(bean.getSendUid());
            // getItem(position - 1) is reached only when position is above 0, because the position
            // == 0 test short-circuits.
            String ctime = bean.getCtime();
            // The time shows when it differs (to the minute) from the row above.
            boolean showTime = !TextUtils.isEmpty(ctime)
                    && (position == 0 || !TextUtils.equals(minute(ctime), minute(ChatMessageAdapter.this.getItem(position - 1).getCtime())));
            time.setVisibility(showTime ? View.VISIBLE : View.GONE);
            if (showTime)
                time.setText(Util.getTimeDateStr(ctime));
            row.setGravity(mine ? Gravity.END : Gravity.START);
            body.setGravity(mine ? Gravity.END : Gravity.START);
            avatarLeft.setVisibility(mine ? View.GONE : View.VISIBLE);
            avatarRight.setVisibility(mine ? View.VISIBLE : View.GONE);
            Util.loadImageView(context, bean.getUserlogo(), mine ? avatarRight : avatarLeft);
            name.setVisibility(mine ? View.GONE : View.VISIBLE);
            name.setText(bean.getNickname());
            // Send state 0 shows the spinner and 2 shows the failure mark; any other value shows
            // neither, and they are hidden for received messages.
            sending.setVisibility(mine && bean.getSendState() == 0 ? View.VISIBLE : View.GONE);
            failed.setVisibility(mine && bean.getSendState() == 2 ? View.VISIBLE : View.GONE);
            int type = bean.getType();
            int bubble = mine ? R.color.chat_bubble_mine : R.color.chat_bubble_other;
            // Type 2 is an image, 3 voice and 4 video; every other type, including unknown ones,
            // falls back to the text bubble.
            text.setVisibility(type == 2 || type == 3 || type == 4 ? View.GONE : View.VISIBLE);
            text.setBackgroundResource(bubble);
            text.setText(bean.getContent());
            voice.setVisibility(type == 3 ? View.VISIBLE : View.GONE);
            voice.setBackgroundResource(bubble);
            // The note is mirrored toward the bubble's outer edge: a length of 5 reads 5" ♪ for
            // own messages and ♪ 5" for others.
            voice.setText(mine ? bean.getVoiceLength() + "\" ♪" : "♪ " + bean.getVoiceLength() + "\"");
            image.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
            video.setVisibility(type == 4 ? View.VISIBLE : View.GONE);
            if (type == 2)
                Util.loadImageView(context, TextUtils.isEmpty(bean.getThumb()) ? bean.getFileUrl() : bean.getThumb(), image);
            if (type == 4)
                Util.loadImageView(context, bean.getThumb(), videoThumb);
            // A new handler is set on each bind so that a recycled row reports its current bean,
            // not the one it was first bound to.
            View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMsgClick(bean);
                }
            };
            image.setOnClickListener(click);
            voice.setOnClickListener(click);
            video.setOnClickListener(click);
        }
    }
}
