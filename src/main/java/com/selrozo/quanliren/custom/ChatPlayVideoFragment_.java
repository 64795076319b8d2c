/*
 * Subclass of ChatPlayVideoFragment that binds its views, injects its argument and wires a
 * broadcast receiver around the parent's lifecycle. onCreate runs init_ while its own notifier is
 * current. init_ registers this fragment for view callbacks, reads the "bean" argument and adds
 * the listened action. The receiver is then registered on the activity. After the view is created,
 * onViewCreated notifies, and onViewChanged looks up the three views, attaches the texture click
 * handler and calls init(). onDestroyView drops the view references, onDestroy unregisters the
 * receiver, and FragmentBuilder_ builds instances carrying the bean argument.
 */
package com.selrozo.quanliren.custom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.bean.DfMessage;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChatPlayVideoFragment_ extends ChatPlayVideoFragment implements HasViews, OnViewChangedListener
{
    public static final String BEAN_ARG = "bean";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Forwards each broadcast matching intentFilter1_ to onMessageChanged; it is live only between
     * onCreate and onDestroy.
     */
    private final BroadcastReceiver onMessageChangedReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            onMessageChanged(intent);
        }

    };
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier makes the registration inside init_ attach to it;
        // the previous notifier is put back afterwards so other components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The filter must already hold the action added in init_, which is why init_ runs before
        // this registration.
        getActivity().registerReceiver(onMessageChangedReceiver_, intentFilter1_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, so lookups then yield null
        // views.
        return (contentView_ == null) ? null : ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the parent takes precedence; the layout is inflated only when super returns
        // null, with attachToRoot false since the framework adds it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_chat_play_video, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views so no destroyed hierarchy is kept; onViewChanged reassigns them
        // when a new view is created.
        contentView_ = null;
        video_textureview = null;
        loadProgressBar = null;
        thumb_image = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        intentFilter1_.addAction("com.selrozo.quanliren.ChatActivity.CHANGESEND");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This notification triggers onViewChanged, so binding and init() happen only once the
        // view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ChatPlayVideoFragment_.FragmentBuilder_ builder() {
        return new ChatPlayVideoFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        video_textureview = ((TextureView) hasViews.internalFindViewById(R.id.video_textureview));
        loadProgressBar = ((RoundProgressBar) hasViews.internalFindViewById(R.id.loadProgressBar));
        thumb_image = ((ImageView) hasViews.internalFindViewById(R.id.thumb_image));
        View view_video_textureview = hasViews.internalFindViewById(R.id.video_textureview);
        // The click handler is attached only if the layout actually contains the texture view.
        if (view_video_textureview!= null) {
            view_video_textureview.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onTextureviewClick();
                }

            });
        }
        // Called last so init() can rely on all three view fields being assigned.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // The key matches BEAN_ARG and the builder's bean(); if it is absent, bean keeps
            // whatever value it already had.
            if (args_.containsKey("bean")) {
                bean = ((DfMessage) args_.getSerializable("bean"));
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; the fragment must still be attached to an
        // activity here.
        getActivity().unregisterReceiver(onMessageChangedReceiver_);
        super.onDestroy();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ChatPlayVideoFragment_.FragmentBuilder_, ChatPlayVideoFragment>
    {


        @Override
        public ChatPlayVideoFragment build() {
            ChatPlayVideoFragment_ fragment_ = new ChatPlayVideoFragment_();
            // The arguments hold only what was set before build, e.g. builder().bean(msg).build()
            // gives a fragment whose bean is msg after onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public ChatPlayVideoFragment_.FragmentBuilder_ bean(DfMessage bean) {
            args.putSerializable("bean", bean);
            return this;
        }
    }
}
