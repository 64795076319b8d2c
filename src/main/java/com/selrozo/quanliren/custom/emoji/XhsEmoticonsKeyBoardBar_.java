/*
 * A chat input bar that fills itself with the chat_bottom layout once, then binds the layout's
 * children to inherited fields and gives four of its buttons click handlers. The constructor
 * registers the bar as a listener on its own notifier. When onFinishInflate runs, it inflates the
 * layout and fires that notifier. The notifier then calls onViewChanged, which looks up the views
 * and the input fragment. The build factory calls onFinishInflate itself, because an instance made
 * in code never gets that call from an XML inflater.
 */
package com.selrozo.quanliren.custom.emoji;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrozo.quanliren.activity.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class XhsEmoticonsKeyBoardBar_
extends XhsEmoticonsKeyBoardBar
implements HasViews, OnViewChangedListener
{

    /**
     * Ensures the layout is inflated and fields bound only once, even if onFinishInflate is
     * reached both from build and from an XML inflater.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Holds the listener registered in init_ and fires it after inflation.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public XhsEmoticonsKeyBoardBar_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static XhsEmoticonsKeyBoardBar build(Context context, AttributeSet attrs) {
        XhsEmoticonsKeyBoardBar_ instance = new XhsEmoticonsKeyBoardBar_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflation must come before the notification, or the lookups in onViewChanged would
            // find no children and leave every field null.
            inflate(getContext(), R.layout.chat_bottom, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // registerOnViewChangedListener targets the static current notifier, so this one is
        // swapped in for the call and the previous one restored, leaving shared state unchanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a wrong target type shows up as a ClassCastException where the
        // caller assigns the result.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        chatVoiceBtn = ((ImageView) hasViews.internalFindViewById(R.id.chat_voice_btn));
        chatRadioBtn = ((TextView) hasViews.internalFindViewById(R.id.chat_radio_btn));
        et_chat = ((EmoticonsEditText) hasViews.internalFindViewById(R.id.et_chat));
        chatFaceBtn = ((ImageView) hasViews.internalFindViewById(R.id.chat_face_btn));
        editLl = ((LinearLayout) hasViews.internalFindViewById(R.id.edit_ll));
        chatAddBtn = ((ImageView) hasViews.internalFindViewById(R.id.chat_add_btn));
        sendBtn = ((Button) hasViews.internalFindViewById(R.id.send_btn));
        chatLayoutEmote = ((RelativeLayout) hasViews.internalFindViewById(R.id.chat_layout_emote));
        list = ((ListView) hasViews.internalFindViewById(R.id.list));
        // A view missing from the layout leaves its field null and its listener unset instead of
        // failing. Each listener forwards to the inherited onClick, which receives the clicked
        // view.
        if (chatFaceBtn!= null) {
            chatFaceBtn.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    XhsEmoticonsKeyBoardBar_.this.onClick(view);
                }
            });
        }
        if (sendBtn!= null) {
            sendBtn.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    XhsEmoticonsKeyBoardBar_.this.onClick(view);
                }
            });
        }
        if (chatVoiceBtn!= null) {
            chatVoiceBtn.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    XhsEmoticonsKeyBoardBar_.this.onClick(view);
                }
            });
        }
        if (chatAddBtn!= null) {
            chatAddBtn.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    XhsEmoticonsKeyBoardBar_.this.onClick(view);
                }
            });
        }
        // The result is null when the context holds no such fragment or is not a FragmentActivity.
        chatEivInputview = ((EmoteView) findSupportFragmentById(R.id.chat_eiv_inputview));
    }

    private Fragment findSupportFragmentById(int id) {
        Fragment fragment;
        // A context wrapping the activity fails this check, so the lookup yields null.
        if (!(getContext() instanceof FragmentActivity)) {
            fragment = null;
        } else {
            fragment = ((FragmentActivity) getContext()).getSupportFragmentManager().findFragmentById(id);
        }
        return fragment;
    }

}
