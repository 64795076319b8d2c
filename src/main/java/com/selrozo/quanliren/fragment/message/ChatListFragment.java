/*
 * Loads page 1 of the user's team list into a TeamAdapter once the views are ready, and loads it
 * again when the listed broadcast action is received. A tap opens ChatActivity in group mode for
 * that team, passing the team as the chat partner. Only a successful reply changes the list: the
 * handler has no context, so failures show nothing.
 */
package com.selrozo.quanliren.fragment.message;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.activity.base.BaseActivity;
import com.selrozo.quanliren.activity.user.ChatActivity;
import com.selrozo.quanliren.activity.user.ChatActivity_;
import com.selrozo.quanliren.adapter.TeamAdapter;
import com.selrozo.quanliren.application.AppClass;
import com.selrozo.quanliren.bean.TeamBean;
import com.selrozo.quanliren.bean.User;
import com.selrozo.quanliren.http.MyJsonHttpResponseHandler;
import com.selrozo.quanliren.util.URL;
import com.selrozo.quanliren.util.Util;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * The teams the user has joined; a tap opens the team chat.
 */
@EFragment(R.layout.fragment_chat_list)
public class ChatListFragment extends Fragment implements AdapterView.OnItemClickListener {
    @App
    AppClass ac;
    @ViewById
    ListView team_list;
    @ViewById
    TextView team_empty;
    TeamAdapter adapter;

    @AfterViews
    void init() {
        adapter = new TeamAdapter(getActivity());
        // The empty view shows while the adapter has no items, including before the first reply.
        team_list.setEmptyView(team_empty);
        team_list.setAdapter(adapter);
        team_list.setOnItemClickListener(this);
        getTeamList();
    }

    @Receiver(actions = "com.selrozo.quanliren.MyLeaveMessageActivity.UPDATEDATA")
    void getTeamList() {
        // Assumes the host activity is a BaseActivity, which supplies the common request
        // parameters.
        RequestParams params = ((BaseActivity) getActivity()).getAjaxParams();
        params.put("pageNo", 1);
        params.put("searchType", 1);
        ac.finalHttp.post(URL.TEAMLIST, params, new MyJsonHttpResponseHandler() {

            @Override
            public void onSuccessRetCode(JSONObject jo) throws Throwable {
                // The whole list is replaced, not appended, so repeated broadcasts do not
                // duplicate teams.
                adapter.setList(Util.jsonToList(jo.optJSONObject("responses").optString("list"), TeamBean.class));
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TeamBean bean = adapter.getItem(position);
        // The team id fills both the partner's id and teamId, and the team's picture and title
        // serve as avatar and name.
        ChatActivity_.intent(getActivity()).type(ChatActivity.ChatType.group)
                .friend(new User(bean.getId(), bean.getPic(), bean.getTitle())).teamId(bean.getId()).start();
    }
}
