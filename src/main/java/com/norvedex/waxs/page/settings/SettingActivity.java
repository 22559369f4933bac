/*
 * Drives the settings screen. The cache size and cache clearing run off the main thread through
 * inBackground, and logging out is a chain of requests. logout asks the server to end the session,
 * signOutHere then forgets the account and signs in as the guest, and loadGuest fetches the
 * guest's profile and posts the account and coin events. The loading indicator shown when logout
 * starts stays up across the first two steps and is hidden when the chain ends.
 */
package com.norvedex.waxs.page.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norvedex.waxs.BaseActivity;
import com.norvedex.waxs.R;
import com.norvedex.waxs.api.BookApi;
import com.norvedex.waxs.bean.BaseBean;
import com.norvedex.waxs.bean.LoginResp;
import com.norvedex.waxs.bean.UserInfoResp;
import com.norvedex.waxs.bean.support.BookCacheRecord;
import com.norvedex.waxs.commonViews.TitleView;
import com.norvedex.waxs.manager.BookCacheManager;
import com.norvedex.waxs.manager.BookCacheRecordManager;
import com.norvedex.waxs.manager.EventPoster;
import com.norvedex.waxs.manager.UserManager;
import com.norvedex.waxs.net.ResponseSubscriber;
import com.norvedex.waxs.page.bookcache.BookCacheActivity;
import com.norvedex.waxs.utils.AppUtils;
import com.norvedex.waxs.utils.DialogUtils;
import com.norvedex.waxs.utils.ToastUtil;

import java.util.HashMap;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Settings: the offline book cache (BookCacheActivity), the size of the cached books with clearing
 * them, and logging out of an account. After logging out the app signs in again as this device's
 * guest, as it does at start, and the mine tab shows that user.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView cacheSizeTv;
    private View logoutBtn;

    public static void start(Activity activity) {
        if (activity == null) return;
        // A null activity is ignored; the slide-in here pairs with the slide-out in finish.
        activity.startActivity(new Intent(activity, SettingActivity.class));
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public String getPageName() {
        return "设置页面";
    }

    @Override
    public void configViews() {
        TitleView titleView = findViewById(R.id.mTitleView);
        titleView.setOnClickLeftListener(new TitleView.OnClickLeftListener() {
            @Override
            public void onClickLeft() {
                finish();
            }
        });
        cacheSizeTv = findViewById(R.id.mCacheSizeTv);
        logoutBtn = findViewById(R.id.mLogoutBtn);
        findViewById(R.id.mBookCache).setOnClickListener(this);
        findViewById(R.id.mClearCache).setOnClickListener(this);
        logoutBtn.setOnClickListener(this);
    }

    @Override
    public void initDatas() {
        // Only an account (phone or third-party) can log out; a device's guest has nothing to leave.
        logoutBtn.setVisibility(UserManager.INSTANCE.isLogin() && UserManager.INSTANCE.isPhone() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the book cache screen, its deletions show in the size.
        showCacheSize();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.mBookCache) {
            BookCacheActivity.start(this);
        } else if (id == R.id.mClearCache) {
            // Clearing and logging out run only from the dialog's listener.
            DialogUtils.INSTANCE.showConfirmDialog(this, "清除缓存", "确定要清除已缓存的书籍吗？",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            clearCache();
                        }
                    });
        } else if (id == R.id.mLogoutBtn) {
            DialogUtils.INSTANCE.showConfirmDialog(this, "退出登录", "确定要退出当前账号吗？",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logout();
                        }
                    });
        }
    }

    private void showCacheSize() {
        // Runs on every resume, so the size is read again each time the screen shows.
        inBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return BookCacheManager.getInstance().getCacheSize();
            }
        });
    }

    private void clearCache() {
        // showLoading comes before the background job; inBackground hides it when the job ends or
        // fails.
        showLoading(false);
        inBackground(new Callable<String>() {
            @Override
            public String call() {
                // Every recorded cached book is deleted one by one, then the size of an empty
                // cache is returned for display.
                for (BookCacheRecord record : BookCacheRecordManager.INSTANCE.getBookCacheInfos()) {
                    BookCacheRecordManager.INSTANCE.deleteCachedBook(record.getBookId());
                }
                return BookCacheManager.getInstance().getEmptyCacheSize();
            }
        });
    }

    /**
     * Runs the size job off the main thread and shows its answer.
     */
    private void inBackground(Callable<String> job) {
        // fromCallable runs the job on the io scheduler when subscribed; the answer, the
        // completion and any error arrive on the main thread, where the text view and the loading
        // indicator are touched.
        Observable.fromCallable(job)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onNext(String size) {
                        cacheSizeTv.setText(size);
                    }

                    @Override
                    public void onCompleted() {
                        hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        // On an error the size text keeps its old value.
                        ToastUtil.show("读取缓存失败");
                    }
                });
    }

    private void logout() {
        showLoading(false);
        BookApi.getInstance().logout().subscribe(new ResponseSubscriber<BaseBean>() {
            // signingOut tells onFinish that signOutHere now owns the loading indicator and will
            // hide it; when the server refuses, onFinish hides it here.
            private boolean signingOut;

            @Override
            public void onSuccess(BaseBean bean) {
                // A token the server no longer knows is as good as logged out.
                if (AppUtils.INSTANCE.isSuccess(bean.code) || bean.code == CODE_TOKEN_INVALID) {
                    signingOut = true;
                    signOutHere();
                } else {
                    // A refused logout keeps the account and shows the server's message.
                    ToastUtil.show(bean.message);
                }
            }

            @Override
            public void onFail(String message) {
                // A network failure also keeps the account.
                ToastUtil.show(message);
            }

            @Override
            public void onFinish(boolean success, BaseBean bean, Throwable throwable) {
                if (!signingOut) hideLoading();
            }
        });
    }

    /**
     * Forgets the account here and signs in as the device's guest (public/login without an
     * account). The account is forgotten and the guest's login stored in the same main-thread turn,
     * so no screen sees the app without a login in between.
     */
    private void signOutHere() {
        BookApi.getInstance().login(new HashMap<String, String>()).subscribe(new ResponseSubscriber<LoginResp>() {
            // loggedOut records that onSuccess already forgot the account, so onFinish forgets it
            // only when onSuccess never ran.
            private boolean loggedOut;

            @Override
            public void onSuccess(LoginResp resp) {
                UserManager.INSTANCE.logout();
                loggedOut = true;
                // When the guest login is refused, the account is still forgotten but no new login
                // is stored.
                if (AppUtils.INSTANCE.isSuccess(resp.code) && resp.result != null) {
                    UserManager.INSTANCE.userLogin(resp.result);
                    loadGuest();
                }
            }

            @Override
            public void onFinish(boolean success, LoginResp resp, Throwable throwable) {
                // onFinish ends every path: it forgets the account if that has not happened yet,
                // hides the indicator and closes the screen, whether or not the guest login
                // worked.
                if (!loggedOut) UserManager.INSTANCE.logout();
                hideLoading();
                ToastUtil.show("已退出登录");
                finish();
            }
        });
    }

    /**
     * The guest's profile, for the mine tab (which redraws on the account change) and its coins.
     */
    private static void loadGuest() {
        // Static, so the request holds no reference to the screen, which onFinish closes without
        // waiting for this answer.
        BookApi.getInstance().getUserInfo().subscribe(new ResponseSubscriber<UserInfoResp>() {
            @Override
            public void onSuccess(UserInfoResp resp) {
                // The events are posted only when the profile arrives; otherwise the stored guest
                // login stands without a saved profile.
                if (AppUtils.INSTANCE.isSuccess(resp.code) && resp.result != null) {
                    UserManager.INSTANCE.saveUserInfo(resp.result);
                    EventPoster.postAccChange();
                    EventPoster.postRefreshCoin();
                }
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // The exit slides the screen out to the right, matching the slide-in in start.
        overridePendingTransition(R.anim.stay_300, R.anim.out_to_right);
    }
}
