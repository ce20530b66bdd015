/*
 * Base for paged lists with pull-to-refresh and load-more on scroll. A subclass assigns mAdapter
 * before onActivityCreated, overrides loadData(page) to fetch a page into mArrayList, and calls
 * loadDone with the count it received; prepareLoadData is there for the set-up step before a
 * fetch. mCurrentPage counts the pages loaded so far, and mEndOfList stops further requests.
 * mLoading keeps the scroll trigger from starting a second load while one runs. Pull-to-refresh
 * and reaching the bottom of the list both go through loadData.
 */
package com.galrilix.galrilix.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galrilix.galrilix.R;

import java.util.ArrayList;
import java.util.List;

public class BaseListFragment<T> extends ListFragment implements AbsListView.OnScrollListener {

    /**
     * True from the start of a load until loadDone; while it is set, reaching the bottom does not
     * request another page.
     */
    protected boolean mLoading = false;
    protected boolean mEndOfList = false;
    /**
     * Number of pages loaded so far; the next scroll load asks for mCurrentPage + 1.
     */
    protected int mCurrentPage;
    /**
     * A page shorter than this marks the end of the list in loadDone.
     */
    protected int mNumberItemPerPage = 10;
    protected List<T> mArrayList = new ArrayList<>();
    protected BaseAdapter mAdapter;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected TextView mEmptyTextView;
    /**
     * Set by pull-to-refresh so that prepareLoadData skips the centre spinner, since the swipe
     * layout shows its own; loadDone clears it.
     */
    protected boolean isRefresh = false;
    protected ProgressBar mProgressBar;
    protected ProgressBar mLoadMoreIndicator;
    protected int mLoadMoreIndicatorOffSet;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_base_list, null);

        mSwipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        mEmptyTextView = rootView.findViewById(android.R.id.empty);
        mProgressBar = rootView.findViewById(R.id.loading_indicator);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                isRefresh = true;
                loadData(1);
            }
        });

        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_green_light);

        mLoadMoreIndicator = rootView.findViewById(R.id.load_more_indicator);

        // 50dp converted to pixels for this screen, for example 100 px at density 2.0. The list is
        // scrolled down by this much to show the load-more indicator, and back up when the
        // indicator hides.
        mLoadMoreIndicatorOffSet = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0f, getResources()
                        .getDisplayMetrics());

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setOnScrollListener(this);
        // mAdapter must already be set at this point, as the subclasses here do in onCreate.
        setListAdapter(mAdapter);
    }

    public void prepareLoadData(int page) {
        mLoading = true;
        // Page 1 starts over: the list is emptied, the page count goes back to 0 and the end flag
        // is cleared.
        if (page == 1) {
            if (!isRefresh)
                mProgressBar.setVisibility(View.VISIBLE);
            mArrayList.clear();
            mAdapter.notifyDataSetChanged();
            mCurrentPage = 0;
            mEndOfList = false;
        } else {
            mLoadMoreIndicator.setVisibility(View.VISIBLE);
            // getListView throws IllegalStateException when the list view is not created yet; the
            // scroll is then skipped.
            try {
                getListView().scrollBy(0, mLoadMoreIndicatorOffSet);
            } catch (IllegalStateException e) {
            }
        }
    }

    public void loadData(int page) {
        // Sub-class override
    }

    public void loadDone(int length) {
        mProgressBar.setVisibility(View.GONE);
        if (mLoadMoreIndicator.getVisibility() == View.VISIBLE) {
            mLoadMoreIndicator.setVisibility(View.GONE);
            try {
                getListView().scrollBy(0, -mLoadMoreIndicatorOffSet);
            } catch (IllegalStateException e) {
            }
        }
        isRefresh = false;
        mLoading = false;
        // A length of -1 leaves both the end flag and the page count unchanged. With 10 per page,
        // 10 items adds a page and more may follow. 4 items adds a page and ends the list. 0 items
        // ends the list without adding a page.
        if (length >= 0 && length < mNumberItemPerPage) {
            mEndOfList = true;
        }
        if (length > 0) {
            mCurrentPage++;
        }
        mAdapter.notifyDataSetChanged();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only when scrolling stops in the idle state, the last adapter item is visible with
        // its view's bottom inside the list, and no load is running. The null check on the last
        // child must come before getBottom is called.
        if (view.getLastVisiblePosition() == mAdapter.getCount() - 1
                && view.getChildAt(view.getChildCount() - 1) != null
                && !mLoading
                && scrollState == SCROLL_STATE_IDLE
                && view.getChildAt(view.getChildCount() - 1).getBottom() <= view.getHeight()) {

            // At the end of the list, a toast is shown instead of a request each time the user
            // reaches the bottom.
            if (mEndOfList) {
                Toast.makeText(getActivity(), R.string.txt_no_more_item_wrn, Toast.LENGTH_SHORT).show();
            } else {
                loadData(mCurrentPage + 1);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {

    }

    public void setEmptyMessage(String str) {
        mEmptyTextView.setText(str);
    }

    public void setEmptyMessage(int strId) {
        mEmptyTextView.setText(strId);
    }
}
