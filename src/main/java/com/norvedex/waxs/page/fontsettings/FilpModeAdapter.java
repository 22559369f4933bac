package com.norvedex.waxs.page.fontsettings;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvedex.waxs.R;
import com.norvedex.waxs.bean.FIlpModeBean;
import com.norvedex.waxs.manager.EventPoster;
import com.norvedex.waxs.manager.PrefsManager;
import com.norvedex.waxs.manager.ReadRecordManager;
import com.norvedex.waxs.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The page flip modes, the saved one marked. Tapping a mode saves it and has the reader rebuild
 * its page view, as the reader's own menu does (scroll mode is refused while full-screen page
 * turning is on).
 */
public class FilpModeAdapter extends RecyclerView.Adapter<FilpModeAdapter.VH> {
    private static final int MODE_SCROLL = 3;

    private final Activity activity;
    private final List<FIlpModeBean> data = new ArrayList<>();

    public FilpModeAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(List<FIlpModeBean> list) {
        data.clear();
        if (list != null) data.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(activity).inflate(R.layout.item_setting_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        final FIlpModeBean bean = data.get(position);
        holder.title.setText(bean.title);
        holder.check.setVisibility(PrefsManager.getPageMode() == bean.mode ? View.VISIBLE : View.INVISIBLE);
        holder.state.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PrefsManager.getPageMode() == bean.mode) return;
                if (bean.mode == MODE_SCROLL && ReadRecordManager.getInstance().isFullScreenMenu()) {
                    ToastUtil.showLong("设置失败! 全屏翻页 不支持 滚动翻书");
                    return;
                }
                PrefsManager.setPageMode(bean.mode);
                EventPoster.postRecreateRead();
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class VH extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView state;
        final ImageView check;

        VH(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvChoiceTitle);
            state = itemView.findViewById(R.id.tvChoiceState);
            check = itemView.findViewById(R.id.ivChoiceCheck);
        }
    }
}
