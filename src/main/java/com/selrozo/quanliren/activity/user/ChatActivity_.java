/*
 * Extends ChatActivity so the chat screen gets its services, intent extras, views, click handlers,
 * broadcast receivers and thread dispatch wired in. onCreate installs a view-change notifier
 * around init_, which fetches system services, reads the extras and registers three broadcast
 * receivers before super.onCreate runs. Each setContentView overload then fires onViewChanged,
 * which binds the views, attaches click listeners and finally calls init(). Several superclass
 * methods are overridden only to re-run them on the UI thread (some after a delay) or on a
 * background executor. IntentBuilder_ builds the launching Intent using the same extra keys that
 * injectExtras_ reads, and onDestroy unregisters the receivers that init_ registered.
 */
package com.selrozo.quanliren.activity.user;

import android.app.Activity;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.application.AppClass_;
import com.selrozo.quanliren.bean.DfMessage;
import com.selrozo.quanliren.bean.TeamDetailBean;
import com.selrozo.quanliren.bean.User;
import com.selrozo.quanliren.custom.emoji.XhsEmoticonsKeyBoardBar;
import com.selrozo.quanliren.pull.swipe.SwipeRefreshLayout;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChatActivity_
  extends ChatActivity
  implements HasViews, OnViewChangedListener
{

  /**
   * Becomes the current notifier only while onCreate runs, and is fired by every setContentView
   * overload so onViewChanged sees the new layout.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Extra keys shared by injectExtras_ and IntentBuilder_; if a key changed on one side only, that
   * extra would silently stay unset on the other.
   */
  public final static String TEAM_ID_EXTRA = "teamId";
  public final static String BEAN_EXTRA = "bean";
  public final static String TYPE_EXTRA = "type";
  public final static String EXTRA_ID_EXTRA = "extraId";
  public final static String FRIEND_EXTRA = "friend";
  public final static String MSGID_EXTRA = "msgid";
  /**
   * Each filter gets its actions in init_ and pairs with the receiver declared right after it:
   * filter 1 feeds receiverJionTeam, filter 2 feeds receiver, filter 3 feeds onDissolveGroup.
   */
  private final IntentFilter intentFilter1_ = new IntentFilter();
  private final BroadcastReceiver receiverJionTeamReceiver_ = new BroadcastReceiver() {


    @Override
    public void onReceive(Context context, Intent intent) {
      ChatActivity_.this.receiverJionTeam(intent);
    }

  }
  ;
  private final IntentFilter intentFilter2_ = new IntentFilter();
  private final BroadcastReceiver receiverReceiver_ = new BroadcastReceiver() {


    @Override
    public void onReceive(Context context, Intent intent) {
      ChatActivity_.this.receiver(intent);
    }

  }
  ;
  private final IntentFilter intentFilter3_ = new IntentFilter();
  private final BroadcastReceiver onDissolveGroupReceiver_ = new BroadcastReceiver() {


    @Override
    public void onReceive(Context context, Intent intent) {
      // The intent is not passed on, so any broadcast matching intentFilter3_'s single action
      // triggers onDissolveGroup.
      ChatActivity_.this.onDissolveGroup();
    }

  }
  ;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Making this notifier current lets registerOnViewChangedListener in init_ attach this
    // activity to it; the previous notifier is restored once super.onCreate returns.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Runs before super.onCreate so services, extras and receivers are already set for anything
    // executed inside it, including onViewChanged if the layout is set there.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Unchecked cast: a view of the wrong type fails with ClassCastException at the caller's
    // assignment, not here.
    return ((T) findViewById(id));
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // nm receives the NotificationManager; cancelNm below works through the superclass, which
    // holds this field.
    nm = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
    audioManager = ((AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE));
    mSensorManager = ((SensorManager) getSystemService(Context.SENSOR_SERVICE));
    ac = AppClass_.getInstance();
    // Extras are injected before the receivers are registered, so fields such as teamId are set
    // before any broadcast can arrive.
    injectExtras_();
    intentFilter1_.addAction("com.selrozo.quanliren.activity.base.BaseActivity");
    intentFilter2_.addAction("com.selrozo.quanliren.ChatActivity.ADDGIFTMSG");
    intentFilter2_.addAction("com.selrozo.quanliren.MyLeaveMessageActivity.REFEREMSGCOUNT");
    intentFilter2_.addAction("com.selrozo.quanliren.ChatActivity.ADDMSG");
    intentFilter2_.addAction("com.selrozo.quanliren.ChatActivity.CHANGESEND");
    intentFilter2_.addAction("com.selrozo.quanliren.ChatActivity.UPDATECHAT");
    intentFilter3_.addAction("com.selrozo.quanliren.MyLeaveMessageActivity.UPDATEDATA");
    // Each registration here must be matched by one unregisterReceiver in onDestroy, or the
    // receiver outlives the activity.
    registerReceiver(receiverJionTeamReceiver_, intentFilter1_);
    registerReceiver(receiverReceiver_, intentFilter2_);
    registerReceiver(onDissolveGroupReceiver_, intentFilter3_);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Notifying after every content change re-binds every view field and re-runs init(), so
    // setting the layout twice runs init() twice.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  /**
   * Entry points for launching the chat screen; the Fragment variants let the result return to
   * that fragment.
   */
  public static ChatActivity_.IntentBuilder_ intent(Context context) {
    return new ChatActivity_.IntentBuilder_(context);
  }

  public static ChatActivity_.IntentBuilder_ intent(Fragment fragment) {
    return new ChatActivity_.IntentBuilder_(fragment);
  }

  public static ChatActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
    return new ChatActivity_.IntentBuilder_(supportFragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // internalFindViewById returns null for ids missing from the layout, which is why each
    // listener below is attached only when its view is non-null.
    finish_back = ((ImageView) hasViews.internalFindViewById(R.id.finish_back));
    title = ((TextView) hasViews.internalFindViewById(R.id.title));
    right_icon = ((ImageView) hasViews.internalFindViewById(R.id.right_icon));
    messagecount = ((TextView) hasViews.internalFindViewById(R.id.messagecount));
    pop_bg = hasViews.internalFindViewById(R.id.pop_bg);
    resize = ((XhsEmoticonsKeyBoardBar) hasViews.internalFindViewById(R.id.resize));
    chat_radio_btn = ((TextView) hasViews.internalFindViewById(R.id.chat_radio_btn));
    chat_radio_panel = hasViews.internalFindViewById(R.id.chat_radio_panel);
    listview = ((ListView) hasViews.internalFindViewById(R.id.list));
    swipe_layout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe_layout));
    voicesize = ((ImageView) hasViews.internalFindViewById(R.id.voicesize));
    loading = hasViews.internalFindViewById(R.id.loading);
    delete = ((ImageView) hasViews.internalFindViewById(R.id.delete));
    tv_group_title = ((TextView) hasViews.internalFindViewById(R.id.tv_group_title));
    layout_bottom = hasViews.internalFindViewById(R.id.layout_bottom);
    chat_add_btn = hasViews.internalFindViewById(R.id.chat_add_btn);
    et_chat = ((EditText) hasViews.internalFindViewById(R.id.et_chat));
    go_groupChat = hasViews.internalFindViewById(R.id.go_groupChat);
    intoMap = hasViews.internalFindViewById(R.id.intoMap);
    if (finish_back!= (null)) {
      finish_back.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          back(view);
        }

      }
      );
    }
    if (right_icon!= (null)) {
      right_icon.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          groupDetail(view);
        }

      }
      );
    }
    if (go_groupChat!= (null)) {
      go_groupChat.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          go_groupChat(view);
        }

      }
      );
    }
    if (intoMap!= (null)) {
      intoMap.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          intoMap(view);
        }

      }
      );
    }
    // Called last so init() can rely on every view field above already being bound.
    init();
  }

  /**
   * Only keys that are present overwrite a field; absent keys leave the previous value, so a later
   * intent without "friend" keeps the old friend.
   */
  private void injectExtras_() {
    Bundle extras_ = getIntent().getExtras();
    if (extras_!= (null)) {
      if (extras_.containsKey(TEAM_ID_EXTRA)) {
        teamId = extras_.getString(TEAM_ID_EXTRA);
      }
      if (extras_.containsKey(BEAN_EXTRA)) {
        bean = ((TeamDetailBean) extras_.getSerializable(BEAN_EXTRA));
      }
      if (extras_.containsKey(TYPE_EXTRA)) {
        type = ((ChatActivity.ChatType) extras_.getSerializable(TYPE_EXTRA));
      }
      if (extras_.containsKey(EXTRA_ID_EXTRA)) {
        extraId = extras_.getString(EXTRA_ID_EXTRA);
      }
      if (extras_.containsKey(FRIEND_EXTRA)) {
        friend = ((User) extras_.getSerializable(FRIEND_EXTRA));
      }
      if (extras_.containsKey(MSGID_EXTRA)) {
        // getInt is only reached when the key exists, so msgid never falls back to getInt's
        // default 0 through this path.
        msgid = extras_.getInt(MSGID_EXTRA);
      }
    }
  }

  /**
   * Re-reads the extras so a replacement intent updates teamId, type, friend and the other fields;
   * keys it lacks keep their earlier values.
   */
  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    injectExtras_();
  }

  @Override
  public void onDestroy() {
    // Unregistering a receiver that is not registered throws IllegalArgumentException, so these
    // calls depend on init_ having run for this instance.
    unregisterReceiver(receiverJionTeamReceiver_);
    unregisterReceiver(receiverReceiver_);
    unregisterReceiver(onDissolveGroupReceiver_);
    super.onDestroy();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The superclass sees every result first; then only codes 9, 10, 66 and 101 reach a handler,
    // and any other code is ignored.
    switch (requestCode) {
      case  9 :
        onDateDetailClose();
        break;
      case  10 :
        sendPacketResult(resultCode, data);
        break;
      case  66 :
        onSelectUserResult(resultCode, data);
        break;
      case  101 :
        uploadPhoto(resultCode, data);
        break;
      default:
        break;
    }
  }

  @Override
  public void refresh() {
    // refresh is posted to the UI thread 200 ms later rather than run at once, so the caller
    // returns before the refresh happens.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ChatActivity_.super.refresh();
      }

    }
    , 200L);
  }

  @Override
  public void getMsgListInitUI(final List<DfMessage> list, final List<DfMessage> downlist) {
    // Posting with no delay lets callers on background threads, such as the task in
    // getMsgListInit, update the list UI on the main thread.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ChatActivity_.super.getMsgListInitUI(list, downlist);
      }

    }
    , 0);
  }

  @Override
  void receiverUI(final Intent intent) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ChatActivity_.super.receiverUI(intent);
      }

    }
    , 0L);
  }

  @Override
  void scrollToLast(final DfMessage bean) {
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ChatActivity_.super.scrollToLast(bean);
      }

    }
    , 0L);
  }

  @Override
  public void cancelNm() {
    // The notification cancel runs on the UI thread one second after the call, not immediately.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        ChatActivity_.super.cancelNm();
      }

    }
    , 1000L);
  }

  @Override
  public void getMsgListInit() {
    // The message list loads off the UI thread; any Throwable is handed to the default
    // uncaught-exception handler instead of being lost in the executor.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          ChatActivity_.super.getMsgListInit();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  @Override
  public void clearUnReadMessage() {
    // Clearing unread messages also runs in the background, with the same error forwarding as
    // getMsgListInit.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          ChatActivity_.super.clearUnReadMessage();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  /**
   * Collects extras fluently and starts ChatActivity_, from a fragment when one was given.
   */
  public static class IntentBuilder_
      extends ActivityIntentBuilder<ChatActivity_.IntentBuilder_> {

    private android.support.v4.app.Fragment fragmentSupport_;
    private Fragment fragment_;

    public IntentBuilder_(Context context) {
      super(context, ChatActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // Context comes from the fragment's activity, and the fragment is remembered so
      // startForResult delivers the result to it.
      super(fragment.getActivity(), ChatActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(android.support.v4.app.Fragment fragment) {
      super(fragment.getActivity(), ChatActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      if (fragmentSupport_!= (null)) {
        // This branch passes no launch options, unlike the other three.
        fragmentSupport_.startActivityForResult(intent, requestCode);
      } else {
        if (fragment_!= (null)) {
          fragment_.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            Activity activity = ((Activity) context);
            ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
          } else {
            context.startActivity(intent, lastOptions);
          }
        }
      }
      return new PostActivityStarter(context);
    }

    /**
     * Each setter stores one extra under the matching key constant and returns the builder for
     * chaining.
     */
    public ChatActivity_.IntentBuilder_ teamId(String teamId) {
      return super.extra(TEAM_ID_EXTRA, teamId);
    }

    public ChatActivity_.IntentBuilder_ bean(TeamDetailBean bean) {
      return super.extra(BEAN_EXTRA, bean);
    }

    public ChatActivity_.IntentBuilder_ type(ChatActivity.ChatType type) {
      return super.extra(TYPE_EXTRA, type);
    }

    public ChatActivity_.IntentBuilder_ extraId(String extraId) {
      return super.extra(EXTRA_ID_EXTRA, extraId);
    }

    public ChatActivity_.IntentBuilder_ friend(User friend) {
      return super.extra(FRIEND_EXTRA, friend);
    }

    public ChatActivity_.IntentBuilder_ msgid(int msgid) {
      return super.extra(MSGID_EXTRA, msgid);
    }

  }

}
