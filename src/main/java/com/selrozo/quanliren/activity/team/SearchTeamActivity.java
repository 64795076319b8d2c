/*
 * Team search screen: typed text sends a search request whose results fill a paged XListView.
 * Tapping a team not yet joined opens a password dialog that posts a join request. getTeamList is
 * the single request path, used by text changes, the keyboard done action and load-more, and it
 * shares str_search and currentPage with them. A successful join sets RESULT_OK and closes the
 * screen; a failed join shows an error in the dialog and clears its input.
 */
package com.selrozo.quanliren.activity.team;

import android.app.Activity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.activity.base.BaseActivity;
import com.selrozo.quanliren.adapter.TeamAdapter;
import com.selrozo.quanliren.bean.TeamBean;
import com.selrozo.quanliren.custom.FillBlankView;
import com.selrozo.quanliren.custom.PwdDialogFragment;
import com.selrozo.quanliren.http.MyJsonHttpResponseHandler;
import com.selrozo.quanliren.pull.XListView;
import com.selrozo.quanliren.util.URL;
import com.selrozo.quanliren.util.Util;
import com.selrozo.quanliren.util.Utils;

import java.util.List;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.EditorAction;
import org.androidannotations.annotations.FocusChange;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_search_team)
public class SearchTeamActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
	@ViewById(R.id.cancle_tv)
	TextView cancleTv;
	@ViewById(R.id.search_input)
	EditText search_input;
	@ViewById(R.id.et_clear)
	ImageButton et_clear;
	@ViewById
	XListView listview;
	@ViewById(R.id.search_ll)
	RelativeLayout searchLl;
	TeamAdapter adapter;

	/**
	 * Search text sent with every page request; afterTextChanged keeps it up to date.
	 */
	String str_search = "";
	/**
	 * Page the next request asks for. A new search resets it to 1, and it only advances after a
	 * page that is not the last.
	 */
	int currentPage = 1;

	@Override
	public void init() {
		super.init();
		title.setText("添加群组");
		adapter = new TeamAdapter(mContext, true);
		listview.setXListViewListener(this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);

	}

	/**
	 * With isIndex true the request starts again from page 1; with false it asks for currentPage
	 * to load more.
	 */
	private void getTeamList(boolean isIndex) {
		if (isIndex) {

			currentPage = 1;
		}
		// The page is captured so the reply is handled against the page it asked for, even if
		// currentPage changes in the meantime.
		final int page = currentPage;
		RequestParams params = getAjaxParams();
		params.put("token", ac.getLoginUser().getToken());
		params.put("pageNo", currentPage);
		params.put("searchText", str_search);
		params.put("searchType", 2);
		ac.finalHttp.post(URL.TEAMLIST, params, new MyJsonHttpResponseHandler() {

			@Override
			public void onSuccessRetCode(JSONObject jo) throws Throwable {
				List<TeamBean> list = Util.jsonToList(jo.optJSONObject("responses").optString("list"), TeamBean.class);
				boolean lastPage = jo.optJSONObject("responses").getBoolean("lastPage");
				if (list != null) {
					// Page 1 replaces the list and later pages append to it. The page is the one this
					// request asked for, so a page-1 reply that arrives late still replaces.
					if (page == 1) {
						adapter.setList(list);
					} else {
						adapter.add(list);
					}
					if (lastPage) {
						listview.setPage(-1);
					} else {
						// Passes the loaded page; the next load-more asks for the one after it.
						// Example: after page 1 loads, setPage(1) is called and currentPage becomes 2.
						listview.setPage(page);
						currentPage = page + 1;
					}

				}
				// Runs even when the list is null, so the view redraws with whatever the adapter
				// already held.
				adapter.notifyDataSetChanged();

			}

		});

	}

	@Click(R.id.search_ll)
	void searchChange(View v) {
		search_input.requestFocus();
		Utils.openSoftKeyboard(mContext, search_input);

	}

	@Click(R.id.cancle_tv)
	void cancleSearch(View v) {
		if ("搜索".equals(cancleTv.getText().toString())) {
		} else if ("取消".equals(cancleTv.getText().toString())) {
		}
	}

	@FocusChange(R.id.search_input)
	void focusChanged(View v, boolean hasFocus) {
		// The label appears on focus and is not hidden again here.
		if (hasFocus)
			cancleTv.setVisibility(View.VISIBLE);
	}

	@EditorAction(R.id.search_input)
	void onEditorActions(TextView textView, int actionId, KeyEvent keyEvent) {

		// Only IME_ACTION_DONE starts a search; str_search already holds the text from
		// afterTextChanged.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			getTeamList(true);
		}

	}

	@AfterTextChange(R.id.search_input)
	void afterTextChanged(Editable s) {
		// Each non-empty edit searches again from page 1, so typing "abc" sends three requests.
		// Clearing the text only resets str_search and sends no request, so the old results stay
		// shown.
		if (s.toString().length() > 0) {
			et_clear.setVisibility(View.VISIBLE);
			cancleTv.setText("搜索");

			str_search = search_input.getText().toString();
			getTeamList(true);

		} else {
			et_clear.setVisibility(View.GONE);
			cancleTv.setText("取消");

			str_search = "";
		}
	}

	@Click(R.id.et_clear)
	void etClear(View v) {
		// Empty text fires afterTextChanged, which hides this button and resets the search text.
		search_input.setText("");
	}

	public void addTeam(final TeamBean bean) {
		if (bean == null)
			return;
		// Only teams whose isJoin is 0 open the dialog; for any other value the tap does nothing.
		if (bean.getIsJoin() == 0) {
			final PwdDialogFragment dialogFragment = PwdDialogFragment.newInstance();
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// Added with no container view, so it shows as a dialog, tagged with this class's
			// simple name.
			ft.add(dialogFragment, this.getClass().getSimpleName());
			dialogFragment.setCancelable(true);
			dialogFragment.setMatchLister(new PwdDialogFragment.MatcherLister() {

				@Override
				public void finishInput(String s) {
					RequestParams params = getAjaxParams();
					params.put("token", ac.getLoginUser().getToken());
					params.put("id", bean.getId());
					params.put("password", s);
					ac.finalHttp.post(URL.JOINTEAM, params, new MyJsonHttpResponseHandler(mContext) {

						@Override
						public void onSuccessRetCode(JSONObject jo) throws Throwable {
							setResult(Activity.RESULT_OK);
							showCustomToast("成功加入团队");
							closeInput();
							dialogFragment.dismissAllowingStateLoss();
							finish();

						}

						@Override
						public void onFailRetCode(JSONObject jo) {
							super.onFailRetCode(jo);
							// The error is shown and the entered code cleared in the dialog's own
							// view, so a new code can be typed.
							dialogFragment.getView().findViewById(R.id.show_error).setVisibility(View.VISIBLE);
							FillBlankView fbv = ((FillBlankView) dialogFragment.getView().findViewById(R.id.fill_blank_pwd));
							fbv.clearText();
						}
					});
				}
			});
			// commitAllowingStateLoss still adds the dialog after state has been saved, but then
			// the dialog is lost on restore.
			ft.commitAllowingStateLoss();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		this.addTeam(adapter.getItem(position));
	}

	@Override
	protected void onPause() {
		super.onPause();
		closeInput();
	}

	@Override
	public void onLoadMore() {
		getTeamList(false);
	}
}
