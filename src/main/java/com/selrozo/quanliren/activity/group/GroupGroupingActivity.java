/*
 * Shows one group inside a team: its members, their count, and actions to open the full member
 * list, invite people through WeChat, view chat messages or leave the group. init() loads the
 * members for the team and group ids held in the bean extra and fills the grid adapter. invit asks
 * the server for an invite link, then loads the team picture as a thumbnail and sends a WeChat
 * web-page message from the image loader's callback. leaveGroup asks for confirmation, posts the
 * leave request and, on success, broadcasts a chat update and closes the screen.
 */
package com.selrozo.quanliren.activity.group;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.activity.base.BaseActivity;
import com.selrozo.quanliren.activity.user.CheckChatMsgActivity_;
import com.selrozo.quanliren.adapter.GroupGroupingMemberPicAdapter;
import com.selrozo.quanliren.application.AppClass;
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
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_group_grouping_detail)
public class GroupGroupingActivity extends BaseActivity{

	/**
	 * Supplies the team id, group id, picture, title and manager name used by every action, and is
	 * dereferenced in init.
	 */
	@Extra TeamDetailBean bean;
	@ViewById(R.id.member_gridview) GridView memberGridview;
	@ViewById TextView total_number;//成员数量
	GroupGroupingMemberPicAdapter adapter;
	
	private IWXAPI api;
	
	/**
	 * Every share request goes to a chat session, not to other WeChat scenes.
	 */
	private int mTargetScene = SendMessageToWX.Req.WXSceneSession;
	
	/**
	 * Shared by the image-loader callbacks, which fill it with either the loaded picture or the
	 * default drawable before scaling.
	 */
	Bitmap bmp;
	
	@Override
	public void init() {
		super.init();
		// The API object is created once here and reused by invit to send share requests.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		title.setText("小组资料");
		memberGridview.setAdapter(adapter = new GroupGroupingMemberPicAdapter(mContext));
		RequestParams rp = getAjaxParams();
		rp.put("token", ac.getLoginUser().getToken());
		rp.put("teamId", bean.getId());
		rp.put("groupId", bean.getGroupId());
		// Posts token, teamId and groupId; the member grid stays empty until this request
		// succeeds.
		ac.finalHttp.post(URL.GROUPUSERLIST, rp, new MyJsonHttpResponseHandler(){
			@Override
			public void onSuccessRetCode(JSONObject jo) throws Throwable {
				// Parses the userList string under responses into TeamUser objects; the count text
				// is the list size plus a suffix, for example 3 users give "3人".
				ArrayList<TeamUser> list = Util.jsonToList(jo.optJSONObject("responses").optString("userList"), TeamUser.class);
				 adapter.setList(list);
				 adapter.notifyDataSetChanged();
				total_number.setText(list.size()+"人");
			}

				@Override
				public void onFailRetCode(JSONObject jo) {
					// Failure is left entirely to the base handler; the grid and count keep their
					// previous state.
					super.onFailRetCode(jo);
				}

		});
	}
	
	
	@Click
	void group_member_list(View v){
		GroupUserListActivity_.intent(mContext).canSee(true).groupId(bean.getGroupId()).teamId(bean.getId()).start();
	}

	@Click
	void invit(View v){
		if(bean!=null){
			// The share is built only after the server returns the invite URL, so no message is
			// sent if this request fails.
			ac.finalHttp.post(URL.INVITEJOINURL, getAjaxParams("teamId",bean.getId()), new MyJsonHttpResponseHandler(mContext) {
				@Override
				public void onSuccessRetCode(JSONObject jo) throws Throwable {
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = jo.getJSONObject("responses").getString("url");
			        final WXMediaMessage msg = new WXMediaMessage(webpage);
			        // The title quotes the team title after the manager's name, and the bean's
			        // content becomes the description.
			        msg.title = bean.getManagerName()+"邀请您加入团队\""+bean.getTitle()+"\"";
			        msg.description = bean.getContent();
					
			        ImageLoader.getInstance().loadImage(bean.getPic(), AppClass.options_userlogo, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view,	FailReason failReason) {
							// With no usable picture the default avatar drawable is scaled to a
							// 150x150 thumbnail, and the message is still sent.
							bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.touxiang_icon);
							if(bmp!=null){
								Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
								msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
								bmp.recycle();
							}
					        SendMessageToWX.Req req = new SendMessageToWX.Req();
					        req.transaction = buildTransaction("webpage");
					        req.message = msg;
					        req.scene = mTargetScene;
					        api.sendReq(req);
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view,	Bitmap loadedImage) {
							// A completed load with no bitmap takes the same fallback path as a
							// failure, so a message is sent either way.
							if(loadedImage==null){
								onLoadingFailed(imageUri, view, null);
							}else{
								bmp = loadedImage;
								if(bmp!=null){
									Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
									// A 150x150 picture is scaled to itself: the loader's bitmap, kept.
									msg.thumbData = Util.bmpToByteArray(thumbBmp, thumbBmp != bmp);
								}
						        SendMessageToWX.Req req = new SendMessageToWX.Req();
						        req.transaction = buildTransaction("webpage");
						        req.message = msg;
						        req.scene = mTargetScene;
						        api.sendReq(req);
							}
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
				}
			});
		}
	}
	
	private String buildTransaction(final String type) {
		// Appends the current time in milliseconds to the type, giving "webpage" followed by the
		// millis, so each request carries its own transaction id.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	@Click
	void seekmsg(View v){
		CheckChatMsgActivity_.intent(mContext).id(bean.getGroupId()).start();
	}

	
	@Click
	void leaveGroup(View v) {
		// With an empty group id the click does nothing and no dialog appears.
		if (!TextUtils.isEmpty(bean.getGroupId())) {
			// The dialog cannot be dismissed by back or outside touch, so the user must pick
			// cancel or confirm.
			new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("确认要退出小组吗？").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					RequestParams rp = getAjaxParams();
					rp.put("token", ac.getLoginUser().getToken());
					rp.put("groupId", bean.getGroupId());
					ac.finalHttp.post(URL.LEAVEGROUP, rp, new MyJsonHttpResponseHandler(mContext) {
						@Override
						public void onSuccessRetCode(JSONObject jo) throws Throwable {
							showCustomToast("成功退出小组");
					        // Tells chat screens listening for this action that the user left,
					        // flagged by logout=1, before this screen finishes.
					        Intent i=new Intent("com.selrozo.quanliren.ChatActivity.UPDATECHAT");				        	
				        	i.putExtra("logout", 1);				        	
				        	sendBroadcast(i);
							finish();
						}
					});
				}
			}).setCancelable(false).create().show();
		}
	}

}
