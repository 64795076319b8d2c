/*
 * Compound view bound by AndroidAnnotations to chat_bottom. It switches between text and voice
 * input and shows one of two panels inside chatLayoutEmote: the emoji fragment or the add list.
 * Text leaves the bar only through the OnKeyBoardBarListener on send, while photo and video
 * choices go to the hosting BaseActivity and AliyunVideoUtil. Every button other than send also
 * calls closeInput on the host.
 */
package com.selrozo.quanliren.custom.emoji;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.activity.base.BaseActivity;
import com.selrozo.quanliren.util.AliyunVideoUtil;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.ViewById;

/**
 * Chat input bar: text with emoji, voice mode (chat_radio_btn, recorded by the host), and an add
 * panel (list) with photo and video.
 */
@EViewGroup(R.layout.chat_bottom)
public class XhsEmoticonsKeyBoardBar extends LinearLayout {

    public interface OnKeyBoardBarListener {
        void onSend(String text);
    }

    @ViewById(R.id.chat_voice_btn)
    ImageView chatVoiceBtn;
    @ViewById(R.id.chat_radio_btn)
    TextView chatRadioBtn;
    @ViewById
    EmoticonsEditText et_chat;
    @ViewById(R.id.chat_face_btn)
    ImageView chatFaceBtn;
    @ViewById(R.id.edit_ll)
    LinearLayout editLl;
    @ViewById(R.id.chat_add_btn)
    ImageView chatAddBtn;
    @ViewById(R.id.send_btn)
    Button sendBtn;
    @ViewById(R.id.chat_layout_emote)
    RelativeLayout chatLayoutEmote;
    @ViewById
    ListView list;
    @FragmentById(R.id.chat_eiv_inputview)
    EmoteView chatEivInputview;

    /**
     * Must be set before the send button is tapped, because onClick calls it without a null check.
     */
    OnKeyBoardBarListener listener;

    public XhsEmoticonsKeyBoardBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnKeyBoardBarListener(OnKeyBoardBarListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        // XhsEmoticonsKeyBoardBar_ has inflated chat_bottom and bound the views before this.
        super.onFinishInflate();
        list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1,
                new String[]{"照片", "视频"}));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bar assumes its context is an Activity, and a BaseActivity for the first
                // entry.
                Activity a = (Activity) getContext();
                // The panel closes before the chosen action starts.
                chatLayoutEmote.setVisibility(GONE);
                if (position == 0)
                    ((BaseActivity) a).uploadLogo(a);
                else
                    AliyunVideoUtil.getInstance(a).startRecording(a);
            }
        });
    }

    @Click({R.id.chat_face_btn, R.id.send_btn, R.id.chat_voice_btn, R.id.chat_add_btn})
    void onClick(View v) {
        int id = v.getId();
        if (id == R.id.send_btn) {
            // The text is trimmed, so whitespace-only input sends nothing and leaves the field as
            // it is.
            String text = et_chat.getText().toString().trim();
            if (text.length() > 0) {
                listener.onSend(text);
                et_chat.setText("");
            }
        } else if (id == R.id.chat_voice_btn) {
            // The visibility of chatRadioBtn is the only record of voice mode. A tap flips it,
            // switches the text row and send button the other way, and closes any panel.
            boolean voice = chatRadioBtn.getVisibility() != VISIBLE;
            chatRadioBtn.setVisibility(voice ? VISIBLE : GONE);
            editLl.setVisibility(voice ? GONE : VISIBLE);
            sendBtn.setVisibility(voice ? GONE : VISIBLE);
            chatLayoutEmote.setVisibility(GONE);
            ((BaseActivity) getContext()).closeInput();
        } else {
            boolean face = id == R.id.chat_face_btn;
            View panel = face ? chatEivInputview.getView() : list;
            // The container opens unless it is already showing this same panel. For example,
            // tapping face while the add list shows switches to emoji and stays open, while
            // tapping face again while emoji show closes the container.
            boolean open = chatLayoutEmote.getVisibility() != VISIBLE || panel.getVisibility() != VISIBLE;
            chatEivInputview.getView().setVisibility(face ? VISIBLE : GONE);
            list.setVisibility(face ? GONE : VISIBLE);
            chatLayoutEmote.setVisibility(open ? VISIBLE : GONE);
            // Opening emoji from voice mode returns the bar to text mode, because emoji go into
            // et_chat; opening the add panel leaves the mode unchanged.
            if (face && open) {
                chatRadioBtn.setVisibility(GONE);
                editLl.setVisibility(VISIBLE);
                sendBtn.setVisibility(VISIBLE);
            }
            ((BaseActivity) getContext()).closeInput();
        }
    }
}
