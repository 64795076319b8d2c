/*
 * Shows a team's details and offers actions that depend on whether the login user is the team's
 * manager. init fetches a TeamDetailBean from URL.TEAMDETAIL and initView renders it. The same
 * fetch runs again when an UPDATE broadcast reaches handler and when the edit screen returns OK.
 * The field bean is shared state: click handlers read it, and results from child screens (52, 53,
 * 54, 83) patch it locally and call initView instead of refetching. Leaving first asks
 * URL.CHECKLEAVETEAM whether a successor must be chosen. Inviting fetches a share URL and sends it
 * as a WeChat webpage message, using the logo bitmap cached by initView as the thumbnail.
 */
package com.selrozo.quanliren.activity.group;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.activity.base.BaseActivity;
import com.selrozo.quanliren.activity.image.ImageBrowserActivity_;
import com.selrozo.quanliren.activity.team.CreateEditTeamActivity_;
import com.selrozo.quanliren.activity.team.TeamUserListActivity_;
import com.selrozo.quanliren.activity.user.CheckChatMsgActivity_;
import com.selrozo.quanliren.adapter.GroupDetailMemberPicAdapter;
import com.selrozo.quanliren.application.AppClass;
import com.selrozo.quanliren.bean.ImageBean;
import com.selrozo.quanliren.bean.TeamDetailBean;
import com.selrozo.quanliren.bean.TeamUser;
import com.selrozo.quanliren.http.MyJsonHttpResponseHandler;
import com.selrozo.quanliren.util.URL;
import com.selrozo.quanliren.util.Util;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * 小组介紹的Activity
 *
 */
@EActivity(R.layout.activity_group_detail)
public class GroupDetailActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Team id from the launching intent. Every TEAMDETAIL request sends it as "id".
     */
    @Extra
    String teamId;

    @ViewById
    TextView editTeam, total_number, join_goin, group_sign, group_name, create_assign, in_team_name;

    @ViewById
    ImageView group_logo;

    @ViewById
    Button leaveTeam;

    /**
     * 指派小组长
     */
    @ViewById
    View create_assign_group;

    /**
     * 加入群内小组的布局
     */
    @ViewById
    View join_goin_group;


    @ViewById
    CheckBox cb_reg_notice;

    @ViewById(R.id.member_gridview)
    GridView memberGridview;

    /**
     * Receives the broadcast intents registered in init. Each message's obj is cast to Intent, so
     * only those messages should reach it. For UPDATE it refetches the detail and re-renders.
     * super.dispatchMessage still runs so normal message handling is kept.
     */
    Handler handler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {

            Intent i = (Intent) msg.obj;
            if (i.getAction().equals(UPDATE)) {
                RequestParams params = getAjaxParams();
                params.put("token", ac.getLoginUser().getToken());
                params.put("id", teamId);

                ac.finalHttp.post(URL.TEAMDETAIL, params, new MyJsonHttpResponseHandler() {

                    @Override
                    public void onSuccessRetCode(JSONObject jo) throws Throwable {
                        // The "responses" field holds the team JSON. The parsed bean replaces the
                        // old one wholesale before initView renders it.
                        bean = Util.jsonToBean(jo.optString("responses"),
                                TeamDetailBean.class);
                        initView();
                    }

                    @Override
                    public void onFailRetCode(JSONObject jo) {
                        super.onFailRetCode(jo);
                    }

                });

            }
            super.dispatchMessage(msg);
        }
    };

    @Override
    public void init() {
        super.init();
        // The API object created here is what invit later uses to send the share request.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        title.setText("群组资料");

        // The adapter is created before the request is posted so that initView always has a list
        // to fill.
        memberGridview.setAdapter((adapter = new GroupDetailMemberPicAdapter(mContext)));

        RequestParams params = getAjaxParams();
        params.put("token", ac.getLoginUser().getToken());
        params.put("id", teamId);

        ac.finalHttp.post(URL.TEAMDETAIL, params, new MyJsonHttpResponseHandler() {

            @Override
            public void onSuccessRetCode(JSONObject jo) throws Throwable {
                bean = Util.jsonToBean(jo.optString("responses"),
                        TeamDetailBean.class);
                initView();

            }

            @Override
            public void onFailRetCode(JSONObject jo) {
                super.onFailRetCode(jo);
            }

        });

        cb_reg_notice.setOnCheckedChangeListener(this);
        // UPDATE is the only action this screen listens for; matching intents arrive in handler.
        String[] actions = {
                UPDATE,};
        receiveBroadcast(actions, handler);
    }

    /**
     * Action that other screens broadcast to make this one reload the team detail.
     */
    public static final String UPDATE = "com.selrozo.quanliren.activity.group.GroupDetailActivity.UPDATE";

    /**
     * Logo bitmap kept from the last completed image load. It stays null until a load finishes,
     * and invit uses it for the share thumbnail.
     */
    Bitmap bmp;

    GroupDetailMemberPicAdapter adapter;

    private void initView() {

        /**
         * 退出群组的按钮
         */
        leaveTeam.setVisibility(View.VISIBLE);

        // Manager view: the leave button becomes "dissolve", and the create/assign row is shown.
        if (bean != null && ac.getLoginUser().getId().equals(bean.getManagerId())) {
            leaveTeam.setText("解散群组");

            create_assign_group.setVisibility(View.VISIBLE);

            // A groupCount above zero means subgroups already exist. The row then leads to leader
            // assignment instead of creation.
            if (bean.getGroupCount() > 0) {
                create_assign.setText("指派分组组长");

                join_goin_group.setVisibility(View.VISIBLE);

                // An empty groupId means the user belongs to no subgroup yet, so the join row
                // stays visible. Otherwise it is hidden, overriding the VISIBLE set just above.
                if (TextUtils.isEmpty(bean.getGroupId())) {
                    join_goin.setText("加入群内小组");
                    join_goin_group.setVisibility(View.VISIBLE);
                } else {
                    join_goin_group.setVisibility(View.GONE);
                }

            } else {
                create_assign.setText("创建群内分组");
                join_goin_group.setVisibility(View.GONE);
            }
        } else {
            leaveTeam.setText("退出群组");
            create_assign_group.setVisibility(View.GONE);

            // Non-managers see the join row only when subgroups exist and they are not yet in one,
            // e.g. groupCount 3 with an empty groupId.
            if (bean.getGroupCount() > 0 && TextUtils.isEmpty(bean.getGroupId())) {
                join_goin.setText("加入群内小组");
                join_goin_group.setVisibility(View.VISIBLE);
            } else {
                join_goin_group.setVisibility(View.GONE);
            }
        }

        group_name.setText(bean.getTitle());
        group_sign.setText(bean.getContent());
        // The member count is suffixed with "人", e.g. 12 becomes "12人".
        total_number.setText(bean.getUserCount() + "人");
        in_team_name.setText(bean.getShowName());


        if (ac.getLoginUser().getId().equals(bean.getManagerId())) {
            editTeam.setVisibility(View.VISIBLE);
        } else {
            editTeam.setVisibility(View.GONE);
        }

        // isPush 0 means notifications are on, shown as checked. onCheckedChanged sends the
        // reverse mapping.
        cb_reg_notice.setChecked(bean.getIsPush() == 0);

        // Of the listener's callbacks, only completion has a body: it stores the loaded bitmap for
        // sharing.
        ImageLoader.getInstance().displayImage(bean.getPic(), group_logo, AppClass.options_userlogo,
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        bmp = loadedImage;

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });

        adapter.setList(bean.getUserList());
        adapter.notifyDataSetChanged();
    }

    @Click(R.id.modifyGName)
    void modifyGName(View v) {
        if (bean != null) {
            // Request 83 returns the edited display name under "showName".
            ModifyUGNameActivity_.intent(mContext).id(bean.getId()).showName(bean.getShowName())
                    .startForResult(83);
        }
    }

    TeamDetailBean bean;

    /**
     * Only the local bean and the label are updated; nothing is refetched.
     */
    @OnActivityResult(83)
    void showNameUpdate(int ret, Intent data) {
        if (ret == RESULT_OK) {
            bean.setShowName(data.getStringExtra("showName"));
            in_team_name.setText(bean.getShowName());
        }
    }


    @Click
    void editTeam(View v) {
        if (bean != null) {
            CreateEditTeamActivity_.intent(mContext).teamDetailBean(bean).startForResult(82);
        }
    }


    /**
     * After an edit returns OK, the whole detail is fetched again rather than read from the result
     * intent.
     */
    @OnActivityResult(82)
    void postUpdate(int result, Intent data) {

        if (result == RESULT_OK) {

            RequestParams params = getAjaxParams();
            params.put("token", ac.getLoginUser().getToken());
            params.put("id", teamId);
            ac.finalHttp.post(URL.TEAMDETAIL, params, new MyJsonHttpResponseHandler() {

                @Override
                public void onSuccessRetCode(JSONObject jo) throws Throwable {
                    bean = Util.jsonToBean(jo.optString("responses"),
                            TeamDetailBean.class);
                    initView();
                }

                @Override
                public void onFailRetCode(JSONObject jo) {
                    super.onFailRetCode(jo);
                }

            });


        }

    }

    /**
     * 初始化创建群内分组
     */
    @Click
    void create_assign_group(View v) {

        // Only the manager acts on this row. With existing subgroups it opens leader assignment;
        // without them it opens the creation screen, whose result arrives under request 54.
        if (bean == null) {
            return;
        }

        if (bean == null) return;

        /**
         * 组长的身份，可以创建分组
         */
        if (ac.getLoginUser().getId().equals(bean.getManagerId())) {

            if (bean.getGroupCount() > 0) {
                GroupLeaderActivity_.intent(mContext).id(bean.getId()).start();
            } else {
                CreateGroupGroupingActivity_.intent(mContext).id(bean.getId()).startForResult(54);
            }


        }

    }

    /**
     * 初始化加入群内小组
     */
    @Click
    void join_goin_group(View v) {

        if (bean == null) {
            return;
        }

        // Without a subgroup, the leader list opens in non-manager mode so the user can join one
        // (result 52). With a subgroup, that subgroup's member list opens instead (result 53).
        if (TextUtils.isEmpty(bean.getGroupId())) {
            GroupLeaderActivity_.intent(mContext).id(bean.getId()).isManager(false)
                    .startForResult(52);

        } else {
            GroupUserListActivity_.intent(mContext).teamId(bean.getId())
                    .groupId(bean.getGroupId()).startForResult(53);
        }

    }

    /**
     * The count from the creation screen is stored, and initView re-renders from it. For example,
     * 5 makes groupCount positive, so the label switches to leader assignment and the join row
     * appears while groupId is empty.
     */
    @OnActivityResult(54)
    public void createdGroup(int result, Intent intent) {
        if (result == RESULT_OK) {
            int groupCount = intent.getIntExtra("groupCount", 0);

            bean.setGroupCount(groupCount);

            initView();
        }

    }

    /**
     * A non-empty groupId returned by the join flow makes initView hide the join row.
     */
    @OnActivityResult(52)
    public void jioned(int result, Intent intent) {
        if (result == RESULT_OK) {
            String groupId = intent.getStringExtra("groupId");

            bean.setGroupId(groupId);

            initView();
        }
    }

    /**
     * Resetting groupId to the empty string shows the join row again on re-render.
     */
    @OnActivityResult(53)
    public void noJioned(int result, Intent intent) {

        if (result == RESULT_OK) {
            bean.setGroupId("");

            initView();
        }

    }

    @Click
    void leaveTeam(View v) {
        if (bean != null) {
            new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("确认要退出群组吗？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // CHECKLEAVETEAM answers with a userList. A non-empty list means a
                            // successor must be picked first (request 81); an empty one leaves at
                            // once with no new manager.
                            ac.finalHttp.post(URL.CHECKLEAVETEAM,
                                    getAjaxParams("id", bean.getId()),
                                    new MyJsonHttpResponseHandler(mContext) {

                                        @Override
                                        public void onSuccessRetCode(JSONObject jo) throws Throwable {
                                            ArrayList<TeamUser> list = Util.jsonToList(
                                                    jo.optJSONObject("responses").optString("userList"),
                                                    TeamUser.class);
                                            if (list != null && list.size() != 0) {
                                                TeamUserListActivity_.intent(mContext).userList(list)
                                                        .startForResult(81);
                                            } else {
                                                leave(bean, null);
                                            }
                                        }

                                    });
                        }
                    }).create().show();
        }
    }


    /**
     * The picked member's userId is passed to leave as the new managerId.
     */
    @OnActivityResult(81)
    void newGroupManager(int result, Intent data) {
        if (result == RESULT_OK && data != null) {
            TeamUser user = (TeamUser) data.getSerializableExtra("user");
            leave(bean, user.getUserId());
        }

    }

    /**
     * managerId is null when no successor was needed. On success, another screen's refresh action
     * is broadcast and this screen finishes.
     */
    void leave(TeamDetailBean bean, String managerId) {
        RequestParams params = getAjaxParams();
        params.put("token", ac.getLoginUser().getToken());
        params.put("id", bean.getId());
        params.put("managerId", managerId);
        ac.finalHttp.post(URL.LEAVETEAM, params, new MyJsonHttpResponseHandler(mContext) {

            @Override
            public void onSuccessRetCode(JSONObject jo) throws Throwable {
                sendBroadcast(new Intent("com.selrozo.quanliren.MyLeaveMessageActivity.UPDATEDATA"));
                showCustomToast("成功退出该群");
                finish();
            }

        });
    }


    @Click
    void group_member_list(View v) {
        if (bean != null) {
            GroupUserListActivity_.intent(mContext).type(GroupUserListActivity.PostType.team).canSee(true)
                    .teamId(bean.getId()).start();
        }
    }

    private IWXAPI api;

    /**
     * WXSceneSession sends the share into a chat conversation.
     */
    private int mTargetScene = SendMessageToWX.Req.WXSceneSession;

    @Click
    void invit(View v) {
        if (bean != null) {

            if (bean == null) return;

            // The server supplies the invitation URL for this team; the share message is built
            // only after it answers.
            ac.finalHttp.post(URL.INVITEJOINURL,
                    getAjaxParams("teamId", bean.getId()), new MyJsonHttpResponseHandler(mContext) {

                        @Override
                        public void onSuccessRetCode(JSONObject jo) throws Throwable {
                            WXWebpageObject webpage = new WXWebpageObject();
                            // 设置网页链接地址
                            webpage.webpageUrl = jo.getJSONObject("responses").getString("url");

                            WXMediaMessage msg = new WXMediaMessage(webpage);// 分享标题
                            // Title built from the manager name and team title, e.g. manager A and
                            // title B give A邀请您加入团队"B".
                            msg.title = bean.getManagerName() + "邀请您加入团队\"" + bean.getTitle() + "\"";
                            msg.description = bean.getContent();
                            // When the team has no picture, a bundled default icon is used as the
                            // thumbnail source.
                            if (TextUtils.isEmpty(bean.getPic())) {

                                bmp = BitmapFactory.decodeResource(mContext.getResources(),
                                        R.drawable.touxiang_icon);
                            }
                            if (bmp != null) {
                                // The thumbnail is scaled to 150x150; the source stays, as
                                // group_logo shows it (a 150x150 source is the thumbnail itself).
                                // thumbData is set only when some bitmap is available.
                                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
                                msg.thumbData = Util.bmpToByteArray(thumbBmp, thumbBmp != bmp);
                            }
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            // The transaction tag makes each request distinguishable by its time
                            // suffix.
                            req.transaction = buildTransaction("webpage");
                            req.message = msg;

                            req.scene = mTargetScene;
                            api.sendReq(req);
                        }
                    });

        }

    }

    /**
     * Returns the type followed by the current milliseconds, or the milliseconds alone when type
     * is null.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) :
                type + System.currentTimeMillis();
    }


    @Click
    void seekmsg(View v) {
        if (bean != null) {
            CheckChatMsgActivity_.intent(mContext).id(bean.getId()).start();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_reg_notice:
                if (bean != null) {
                    RequestParams ajaxParams = getAjaxParams();
                    // Checked maps to isPush 0 and unchecked to 1, matching how initView sets the
                    // box.
                    ajaxParams.put("isPush", cb_reg_notice.isChecked() ? 0 : 1);
                    ajaxParams.put("teamId", bean.getId());
                    ac.finalHttp.post(URL.CHANGEMESSAGEPUSH, ajaxParams,
                            new MyJsonHttpResponseHandler(mContext) {

                                @Override
                                public void onSuccessRetCode(JSONObject jo) throws Throwable {
                                }

                            });
                }
                break;

            default:
                break;
        }
    }

    /**
     * Opens the image browser at position 0 on a one-item list holding the team picture, flagged
     * as a user logo.
     */
    @Click
    void group_logo(View v) {
        if (bean != null) {

            ArrayList<ImageBean> beans = new ArrayList<ImageBean>();

            ImageBean ib = new ImageBean();
            ib.imgpath = bean.getPic();
            beans.add(ib);

            ImageBrowserActivity_.intent(mContext).mPosition(0).mProfile(beans).isUserLogo(true).start();

        }
    }
}
