/*
 * The list registers itself as its own scroll listener and uses page and loading as a gate. Page
 * -1 hides the footer and blocks loading, a scroll that reaches the end sets loading and calls the
 * listener, and setPage clears loading again. Callers must call setPage after every load, success
 * or failure, or no further onLoadMore arrives.
 */
package com.selrozo.quanliren.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a "加载更多" footer. When the footer scrolls into view and the page is not -1
 * (no more pages), onLoadMore is called once; the next setPage allows the next call.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    private IXListViewListener listener;
    private TextView footer;
    private int page = -1;
    private boolean loading;

    public XListView(Context context) {
        super(context);
        initFooter(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFooter(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFooter(context);
    }

    private void initFooter(Context context) {
        LinearLayout wrap = new LinearLayout(context);
        footer = new TextView(context);
        footer.setText("加载更多");
        footer.setGravity(Gravity.CENTER);
        // 12 dp in pixels, for example 36 px at density 3.
        int pad = (int) (getResources().getDisplayMetrics().density * 12);
        footer.setPadding(0, pad, 0, pad);
        footer.setVisibility(View.GONE);
        wrap.addView(footer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Not selectable, so a tap on the footer gives no item click.
        addFooterView(wrap, null, false);
        // setOnScrollListener is not overridden, so a caller that sets its own listener replaces
        // this one and load-more stops.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPage(int page) {
        this.page = page;
        loading = false;
        footer.setVisibility(page == -1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The footer counts in totalItemCount, so the test passes only when the footer row is on
        // screen, for example first 5 plus 6 visible reaching 11 of 11.
        if (page != -1 && !loading && visibleItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loading = true;
            listener.onLoadMore();
        }
    }

    public interface IXListViewListener {
        void onLoadMore();
    }
}
