/*
 * Searches the messages of one chat for typed text. The "id" extra names the chat; each text
 * change in search_input, or a Done press, queries DfMessageDao with the logged-in user's id, that
 * chat id and the text, replaces the adapter's list and toggles the empty view. init must run
 * before any search because it sets user and messageDao. Tapping a result opens the group chat at
 * that message.
 */
package com.selrozo.quanliren.activity.user;

import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.activity.base.BaseActivity;
import com.selrozo.quanliren.adapter.CheckMessageAdapter;
import com.selrozo.quanliren.bean.DfMessage;
import com.selrozo.quanliren.bean.LoginUser;
import com.selrozo.quanliren.bean.User;
import com.selrozo.quanliren.dao.DBHelper;
import com.selrozo.quanliren.dao.DfMessageDao;
import com.selrozo.quanliren.util.Utils;

import java.util.List;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.EditorAction;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 查找聊天内容
 */
@EActivity(R.layout.activity_check_chat_msg)
public class CheckChatMsgActivity extends BaseActivity {

    /**
     * Passed to DfMessageDao.getMsgList as the chat to search within.
     */
    @Extra
    String id;//聊天id

    @ViewById(R.id.listview)
    ListView listview;

    @ViewById(R.id.search_input)
    EditText search_input;

    @ViewById(R.id.search_ll)
    RelativeLayout searchLl;

    @ViewById(R.id.et_clear)
    ImageButton et_clear;

    @ViewById(R.id.empty_view)
    View empty_view;

    CheckMessageAdapter adapter;

    LoginUser user;
    DfMessageDao messageDao;


    /**
     * user and messageDao are only set here, so getMsgList must not run before init.
     */
    @Override
    public void init() {
        super.init();
        title.setText("查找聊天内容");
        user = ac.getLoginUser();
        messageDao = DBHelper.dfMessageDao;
        initAdapter();
    }

    private void initAdapter() {
        adapter = new CheckMessageAdapter(mContext);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DfMessage bean = adapter.getItem(position);
                // The friend is the receiver of an own message, otherwise the sender; the chat is
                // the message's team or sub-group, opened at msgid.
                if (bean.getUserid().equals(ac.getLoginUser().getId())) {
                    // Both branches take logo and nickname from the message itself and always open
                    // a group-type chat; only the friend's uid differs.
                    User user = new User(bean.getReceiverUid(), bean.getUserlogo(), bean.getNickname());
                    ChatActivity_.intent(mContext).type(ChatActivity.ChatType.group).friend(user).msgid(bean.getId()).teamId(bean.getTeamId()).extraId(bean.getGroupId()).start();
                } else {
                    User user = new User(bean.getSendUid(), bean.getUserlogo(), bean.getNickname());
                    ChatActivity_.intent(mContext).type(ChatActivity.ChatType.group).friend(user).msgid(bean.getId()).teamId(bean.getTeamId()).extraId(bean.getGroupId()).start();
                }
            }
        });
    }

    @UiThread
    public void isEmpty() {
        // The empty view shows only at zero rows, so a search with no matches shows it while any
        // match hides it.
        if (empty_view != null)
            if (adapter.getCount() == 0)
                empty_view.setVisibility(View.VISIBLE);
            else
                empty_view.setVisibility(View.GONE);
    }


    @Click(R.id.search_ll)
    void searchChange(View view) {
        // Tapping the search area moves focus to the input and raises the keyboard.
        search_input.requestFocus();
        Utils.openSoftKeyboard(mContext, search_input);
    }

    @EditorAction(R.id.search_input)
    void onEditorActions(TextView textView, int actionId, KeyEvent keyEvent) {
        // Done searches again only when there is text; with empty text the last results stay on
        // screen.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (search_input.getText().toString().length() > 0) {
                getMsgList();
            }
        }
    }

    private void getMsgList() {
        // Each search replaces the whole adapter list with the query result; nothing is appended.
        List<DfMessage> msgList = messageDao.getMsgList(user.getId(), id, search_input.getText().toString());
        adapter.setList(msgList);
        adapter.notifyDataSetChanged();
        isEmpty();
    }

    @AfterTextChange(R.id.search_input)
    void afterTextChanged(Editable s) {
        // Every keystroke with non-empty text runs a new search; clearing the field hides the
        // clear button but leaves the previous results listed.
        if (s.toString().length() > 0) {
            et_clear.setVisibility(View.VISIBLE);
            getMsgList();
        } else {
            et_clear.setVisibility(View.GONE);
        }
    }


    @Click(R.id.et_clear)
    void etClear(View view) {
        // Setting empty text fires afterTextChanged, which hides et_clear.
        search_input.setText("");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the soft keyboard when the screen goes to the background.
        closeInput();
    }
}
