/*
 * Fills a list from the wallet records, one page at a time; load(page) is the only network path.
 * Page 1 replaces the list, and later pages are appended. currentPage remembers the last page
 * actually shown, so a pull-up asks for currentPage + 1. Whatever the outcome, onFinish stops both
 * the refresh and the load-more indicators.
 */
package com.norvedex.waxs.page.wallet;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norvedex.waxs.BaseFragment;
import com.norvedex.waxs.R;
import com.norvedex.waxs.api.BookApi;
import com.norvedex.waxs.bean.WalletRecordResp;
import com.norvedex.waxs.net.ResponseSubscriber;
import com.norvedex.waxs.utils.AppUtils;
import com.norvedex.waxs.utils.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One tab of the wallet: the points records of the kind in the argument "user_type" (1 earned,
 * 2 spent), from user/bankroll_history a page at a time; pull down reloads, pull up loads the
 * next page.
 */
public class RecordFragment extends BaseFragment {
    public static final String ARG_USER_TYPE = "user_type";

    /**
     * Sent as the "type" parameter; stays 1 when the fragment has no arguments.
     */
    private int userType = 1;
    /**
     * Advances only when a later page brings records. If page 3 comes back empty, it stays 2, and
     * the next pull-up asks for page 3 again.
     */
    private int currentPage = 1;
    private SmartRefreshLayout refresh;
    private RecordAdapter adapter;

    @Override
    public int getLayoutRes() {
        return R.layout.view_recyclerview;
    }

    @Override
    public void initView() {
        Bundle args = getArguments();
        if (args != null) userType = args.getInt(ARG_USER_TYPE, 1);
        // Reads the views through getView(), so this relies on the fragment's view already
        // existing.
        View root = getView();
        refresh = root.findViewById(R.id.mRefresh);
        RecyclerView list = root.findViewById(R.id.mRecyclerView);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RecordAdapter();
        list.setAdapter(adapter);
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.view_no_data, list, false);
        ((TextView) emptyView.findViewById(R.id.tv_no_data)).setText(userType == 2 ? "还没有积分消耗记录" : "还没有积分获取记录");
        adapter.setEmptyView(emptyView);
        refresh.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                load(1);
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                load(currentPage + 1);
            }
        });
        load(1);
    }

    private void load(final int page) {
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(userType));
        params.put("page_index", String.valueOf(page));
        BookApi.getInstance().getRecordList(params).subscribe(new ResponseSubscriber<WalletRecordResp>() {
            @Override
            public void onSuccess(WalletRecordResp resp) {
                // A response that arrives after the fragment is detached is dropped before it
                // touches the adapter or shows a toast.
                if (!isAdded()) return;
                // When the server's code is not a success, only its message is shown and the list
                // keeps its current rows.
                if (!AppUtils.INSTANCE.isSuccess(resp.code)) {
                    ToastUtil.show(resp.message);
                    return;
                }
                // A null result counts as empty, so a page-1 reload clears the list and the empty
                // view appears.
                List<WalletRecordResp.Record> records =
                        resp.result == null ? new ArrayList<WalletRecordResp.Record>() : resp.result;
                // A refresh always resets currentPage to 1, even when it returns no rows.
                if (page == 1) {
                    adapter.replaceData(records);
                    currentPage = 1;
                } else if (records.isEmpty()) {
                    ToastUtil.show("没有更多了");
                } else {
                    adapter.addData(records);
                    currentPage = page;
                }
            }

            @Override
            public void onFail(String message) {
                if (isAdded()) ToastUtil.show(message);
            }

            @Override
            public void onFinish(boolean success, WalletRecordResp resp, Throwable throwable) {
                // refresh is set in initView; without it there is no indicator to stop.
                if (refresh == null) return;
                refresh.finishRefresh();
                refresh.finishLoadMore();
            }
        });
    }

    private static class RecordAdapter extends BaseQuickAdapter<WalletRecordResp.Record, BaseViewHolder> {
        RecordAdapter() {
            super(R.layout.item_wallet_record);
        }

        @Override
        protected void convert(BaseViewHolder helper, WalletRecordResp.Record item) {
            helper.setText(R.id.tvRecordTitle, item.title);
            helper.setText(R.id.tvRecordTime, item.create_time);
            // Positive amounts get a leading "+": 30 shows "+30", -20 shows "-20" and 0 shows "0".
            helper.setText(R.id.tvRecordCoin, (item.coin > 0 ? "+" : "") + item.coin);
        }
    }
}
