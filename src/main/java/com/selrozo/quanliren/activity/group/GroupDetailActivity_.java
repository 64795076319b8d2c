/*
 * Shows the group detail screen for a team whose id arrives as the "teamId" extra, binding its
 * views, click handlers, activity results and a broadcast receiver onto the GroupDetailActivity
 * logic it extends. onCreate swaps in this activity's own view-change notifier, runs init_ to
 * register listeners, set ac, read extras and register the receiver, then calls setContentView.
 * Every setContentView overload fires the notifier, which calls onViewChanged to look up views,
 * attach click listeners and finally call init(). The receiver is registered in init_ and
 * unregistered in onDestroy, and IntentBuilder_ lets other screens start this activity with a team
 * id, optionally for a result.
 */
package com.selrozo.quanliren.activity.group;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.application.AppClass_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GroupDetailActivity_
    extends GroupDetailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra key read by injectExtras_; IntentBuilder_.teamId writes the same literal "teamId", so
     * both sides agree on the key.
     */
    public final static String TEAM_ID_EXTRA = "teamId";
    /**
     * Holds the listeners registered in init_; notifyViewChanged on it drives onViewChanged after
     * each setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Filled with one action in init_ before the receiver is registered, so the receiver matches
     * only that broadcast action.
     */
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Forwards every matching broadcast to receiverJionTeam while the activity is between init_
     * and onDestroy.
     */
    private final BroadcastReceiver receiverJionTeamReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            receiverJionTeam(intent);
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in first so that registerOnViewChangedListener inside init_
        // attaches this activity to onViewChangedNotifier_; the previous notifier is put back
        // after super.onCreate so other objects are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so ac, teamId and the receiver are already set when
        // the superclass's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last triggers the overridden setContentView, which notifies listeners
        // and so runs onViewChanged, binding views before init() is called.
        setContentView(R.layout.activity_group_detail);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: T is inferred from the caller's target type, so a view of another type
        // fails with ClassCastException at the assignment, and an absent id yields null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The application singleton is fetched here so it is available before onCreate's
        // superclass call and before init().
        ac = AppClass_.getInstance();
        injectExtras_();
        // The receiver listens only for this action string; the filter must hold it before
        // registerReceiver is called.
        intentFilter1_.addAction("com.selrozo.quanliren.activity.base.BaseActivity");
        registerReceiver(receiverJionTeamReceiver_, intentFilter1_);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each content-view overload notifies, so views and click handlers are rebound whichever
        // overload a caller uses.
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
     * Entry points for building the launch intent from an activity or context, a platform fragment
     * or a support fragment.
     */
    public static GroupDetailActivity_.IntentBuilder_ intent(Context context) {
        return new GroupDetailActivity_.IntentBuilder_(context);
    }

    public static GroupDetailActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new GroupDetailActivity_.IntentBuilder_(fragment);
    }

    public static GroupDetailActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new GroupDetailActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups go through internalFindViewById; an id absent from the layout leaves the field
        // null rather than throwing.
        finish_back = ((ImageView) hasViews.internalFindViewById(R.id.finish_back));
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        create_assign_group = hasViews.internalFindViewById(R.id.create_assign_group);
        join_goin_group = hasViews.internalFindViewById(R.id.join_goin_group);
        memberGridview = ((GridView) hasViews.internalFindViewById(R.id.member_gridview));
        group_logo = ((ImageView) hasViews.internalFindViewById(R.id.group_logo));
        leaveTeam = ((Button) hasViews.internalFindViewById(R.id.leaveTeam));
        editTeam = ((TextView) hasViews.internalFindViewById(R.id.editTeam));
        cb_reg_notice = ((CheckBox) hasViews.internalFindViewById(R.id.cb_reg_notice));
        group_name = ((TextView) hasViews.internalFindViewById(R.id.group_name));
        group_sign = ((TextView) hasViews.internalFindViewById(R.id.group_sign));
        total_number = ((TextView) hasViews.internalFindViewById(R.id.total_number));
        in_team_name = ((TextView) hasViews.internalFindViewById(R.id.in_team_name));
        create_assign = ((TextView) hasViews.internalFindViewById(R.id.create_assign));
        join_goin = ((TextView) hasViews.internalFindViewById(R.id.join_goin));
        // These four views are not kept in fields; they are looked up only to attach click
        // listeners.
        View view_my_group_name = hasViews.internalFindViewById(R.id.my_group_name);
        View view_group_member_list = hasViews.internalFindViewById(R.id.group_member_list);
        View view_invit = hasViews.internalFindViewById(R.id.invit);
        View view_seekmsg = hasViews.internalFindViewById(R.id.seekmsg);
        // Each listener is attached only when its view exists, so a layout may omit any clickable
        // view without a crash.
        if (finish_back!= null) {
            finish_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    back(view);
                }

            }
            );
        }
        if (view_my_group_name!= null) {
            view_my_group_name.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    modifyGName(view);
                }

            }
            );
        }
        if (editTeam!= null) {
            editTeam.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    editTeam(view);
                }

            }
            );
        }
        if (create_assign_group!= null) {
            create_assign_group.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    create_assign_group(view);
                }

            }
            );
        }
        if (join_goin_group!= null) {
            join_goin_group.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    join_goin_group(view);
                }

            }
            );
        }
        if (leaveTeam!= null) {
            leaveTeam.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    leaveTeam(view);
                }

            }
            );
        }
        if (view_group_member_list!= null) {
            view_group_member_list.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    group_member_list(view);
                }

            }
            );
        }
        if (view_invit!= null) {
            view_invit.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    invit(view);
                }

            }
            );
        }
        if (view_seekmsg!= null) {
            view_seekmsg.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    seekmsg(view);
                }

            }
            );
        }
        if (group_logo!= null) {
            group_logo.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    group_logo(view);
                }

            }
            );
        }
        // init() runs last, after every field is bound and every listener attached, so it can use
        // all the views.
        init();
    }

    private void injectExtras_() {
        // With no extras at all, teamId keeps whatever value it already had.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // The value is taken only when the key is present, so a missing key never overwrites
            // teamId with null.
            if (extras_.containsKey(TEAM_ID_EXTRA)) {
                teamId = extras_.getString(TEAM_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading extras keeps teamId in step with the newest intent whenever setIntent
        // replaces it.
        injectExtras_();
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in init_; this pairing keeps the receiver from
        // outliving the activity.
        unregisterReceiver(receiverJionTeamReceiver_);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass sees every result first; then the request code picks one handler, and
        // codes not listed are ignored here.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 52:
                jioned(resultCode, data);
                break;
            case 53:
                noJioned(resultCode, data);
                break;
            case 54:
                createdGroup(resultCode, data);
                break;
            case 81:
                newGroupManager(resultCode, data);
                break;
            case 82:
                postUpdate(resultCode, data);
                break;
            case 83:
                showNameUpdate(resultCode, data);
                break;
        }
    }

    /**
     * Fluent builder for the launch intent; it records the starting fragment, if any, so the
     * result goes back to it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<GroupDetailActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, GroupDetailActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's host activity becomes the context, and the fragment itself is kept so
            // startForResult can route through it.
            super(fragment.getActivity(), GroupDetailActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), GroupDetailActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Precedence is support fragment, then platform fragment, then an Activity context;
            // only one path starts the activity.
            if (fragmentSupport_!= null) {
                // This path passes no options, so any lastOptions set on the builder are not
                // applied here.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive results, so the
                        // activity starts without the request code.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public GroupDetailActivity_.IntentBuilder_ teamId(String teamId) {
            // Stores the id under the same key that injectExtras_ reads back as TEAM_ID_EXTRA.
            return super.extra("teamId", teamId);
        }

    }

}
