/*
 * Settings list of page flip modes. On every bind, the saved mode in PrefsManager decides which
 * row shows the check. A tap on another mode stores it, posts the recreate event for the reader
 * and redraws all rows, so the check moves.
 */
package com.norvedex.waxs.page.fontsettings;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;

import com.norvedex.waxs.bean.FIlpModeBean;
import com.norvedex.waxs.manager.EventPoster;
import com.norvedex.waxs.manager.PrefsManager;
import com.norvedex.waxs.manager.ReadRecordManager;
import com.norvedex.waxs.utils.ToastUtil;

/**
 * The page flip modes, the saved one marked. Tapping a mode saves it and has the reader rebuild
 * its page view, as the reader's own menu does (scroll mode is refused while full-screen page
 * turning is on).
 */
public class FilpModeAdapter extends ChoiceAdapter<FIlpModeBean> {
    /**
     * This bean.mode value is refused while isFullScreenMenu is on.
     */
    private static final int MODE_SCROLL = 3;

    public FilpModeAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        final FIlpModeBean bean = data.get(position);
        holder.title.setText(bean.title);
        holder.check.setVisibility(PrefsManager.getPageMode() == bean.mode ? View.VISIBLE : View.INVISIBLE);
        // Mode rows show no state text, and GONE lets the title take the space.
        holder.state.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the current mode does nothing, so no recreate is posted.
                if (PrefsManager.getPageMode() == bean.mode) return;
                // This is checked before saving, so a refused choice leaves the saved mode and the
                // check as they were.
                if (bean.mode == MODE_SCROLL && ReadRecordManager.getInstance().isFullScreenMenu()) {
                    ToastUtil.showLong("设置失败! 全屏翻页 不支持 滚动翻书");
                    return;
                }
                PrefsManager.setPageMode(bean.mode);
                // The mode is saved first and the event posted after, so whoever handles it finds
                // the new mode in PrefsManager.
                EventPoster.postRecreateRead();
                notifyDataSetChanged();
            }
        });
    }
}
