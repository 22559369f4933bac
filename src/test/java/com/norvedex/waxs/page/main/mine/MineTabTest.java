/*
 * Robolectric tests for the mine tab view and the account screens it opens, run against the book
 * server. phoneLogin repeats the login screen's request flow directly through BookApi, reading the
 * SMS code from the server's inbox endpoint, so tests that only need a phone account skip the UI.
 * openMine builds the tab and records each instance so tearDown can destroy it. Tests then click
 * tab entries, drive the opened activity and wait until the tab reflects the change in account,
 * nickname, coins or login state.
 */
package com.norvedex.waxs.page.main.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvedex.waxs.Constant;
import com.norvedex.waxs.R;
import com.norvedex.waxs.XsApp;
import com.norvedex.waxs.api.BookApi;
import com.norvedex.waxs.bean.LoginResp;
import com.norvedex.waxs.commonViews.DescItemView;
import com.norvedex.waxs.commonViews.TitleView;
import com.norvedex.waxs.manager.UserManager;
import com.norvedex.waxs.page.feedback.FeedbackListActivity;
import com.norvedex.waxs.page.giftcode.GiftCodeActivity;
import com.norvedex.waxs.page.history.HistoryActivity;
import com.norvedex.waxs.page.login.LoginActivity;
import com.norvedex.waxs.page.news.NewsActivity;
import com.norvedex.waxs.page.settings.SettingActivity;
import com.norvedex.waxs.page.userPrefs.UserPrefsActivity;
import com.norvedex.waxs.page.userinfo.UpDateUserInfoActivity;
import com.norvedex.waxs.page.userinfo.UserInfoActivity;
import com.norvedex.waxs.page.wallet.WalletActivity;
import com.norvedex.waxs.page.website.WebsiteActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.norvedex.waxs.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mine tab (MineView) and the account screens it opens, against the book server (stubs/server on
 * 127.0.0.1:8899): phone login, the profile's nickname, gift codes and logging out each change what
 * the tab shows; every entry of the tab opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    /**
     * Every MineView built by openMine, so tearDown destroys each one even when a test fails
     * midway.
     */
    private final List<MineView> mineViews = new ArrayList<>();

    @After
    public void tearDown() {
        // MineView stays registered on the default EventBus until it is destroyed.
        for (MineView view : mineViews) view.destroy();
    }

    // ---------------------------------------------------------------- helpers

    /** A phone number no other test has used. */
    static String newMobile() {
        // Gives an 11-digit number: 139 plus a random value zero-padded to 8 digits, so 4521
        // becomes 13900004521. The value is random rather than checked, so a repeat is possible,
        // with odds of one in 100 million per pair.
        return "139" + String.format("%08d", new Random().nextInt(100_000_000));
    }

    /** The code the server last sent to the phone (the stand-in's inbox). */
    static String smsCode(String mobile) throws Exception {
        // Takes the base URL from the app's resources so the request reaches the same server as
        // the API. The path is appended directly, so the base must end with a slash.
        String base = XsApp.getInstance().getString(R.string.api_base_url);
        HttpURLConnection connection =
                (HttpURLConnection) new URL(base + "dev/sms_inbox?mobile=" + mobile).openConnection();
        // Collects the whole body as bytes before decoding, so a multi-byte UTF-8 character split
        // across reads is decoded intact.
        try (InputStream in = connection.getInputStream()) {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) bytes.write(buffer, 0, n);
            String body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            // Extracts a digits-only value from a quoted code field; find returns the first match
            // in the body. The body is the assert message, so a failure shows what came back.
            Matcher m = Pattern.compile("\"code\":\"(\\d+)\"").matcher(body);
            assertTrue(body, m.find());
            return m.group(1);
        } finally {
            // disconnect runs after try-with-resources has closed the stream, and also when the
            // read or the assert fails.
            connection.disconnect();
        }
    }

    /** Logs in with a new phone number (code by SMS), as the login screen does; returns the nickname. */
    static String phoneLogin() throws Exception {
        // Requests a code, reads it from the inbox and logs in with the account and verify_code
        // fields the login screen sends.
        String mobile = newMobile();
        call(BookApi.getInstance().sendCode(mobile, "1"));
        Map<String, String> params = new HashMap<>();
        params.put("account", mobile);
        params.put("verify_code", smsCode(mobile));
        LoginResp answer = call(BookApi.getInstance().loginPhone(params));
        // A login_type of 1 is asserted for this login. userLogin then stores the result, after
        // which isPhone must be true.
        assertEquals(1, answer.result.login_type);
        UserManager.INSTANCE.userLogin(answer.result);
        assertTrue(UserManager.INSTANCE.isPhone());
        return saveUser().nickname;
    }

    /** The mine tab, made and shown as MainActivity does. */
    MineView openMine(AppCompatActivity host) {
        // MineView needs a parent, so the host's content is replaced by an empty FrameLayout that
        // the tab attaches to.
        FrameLayout container = new FrameLayout(host);
        host.setContentView(container);
        MineView mine = new MineView(host);
        mineViews.add(mine);
        // Calls create before attach, then idle, so queued work from building the tab has run
        // before the test reads its views.
        mine.create();
        mine.attach(container);
        idle();
        return mine;
    }

    static String name(MineView mine) {
        return text(mine.findViewById(R.id.mNameTv));
    }

    static int visibility(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    // ---------------------------------------------------------------- tests

    @Test
    public void phoneLoginReplacesTheLoginButtonWithTheAccount() throws Exception {
        deviceLogin();
        AppCompatActivity host = host();
        MineView mine = openMine(host);
        // A device guest sees the login button and no edit icon.
        assertEquals(View.VISIBLE, visibility(mine, R.id.mLoginBtn));
        assertEquals(View.GONE, visibility(mine, R.id.ivEditInfo));

        mine.findViewById(R.id.mLoginBtn).performClick();
        LoginActivity login = next(host, LoginActivity.class).get();
        EditText tel = login.findViewById(R.id.mLoginTelEt);
        EditText code = login.findViewById(R.id.mLoginCodeEt);
        TextView getCode = login.findViewById(R.id.getCodeBt);
        View loginBtn = login.findViewById(R.id.mLoginBtn);
        String mobile = newMobile();

        // a login without a code, or with a number that is no phone number, is refused here
        tel.setText(mobile);
        // With a valid number but an empty code, login is refused on the spot. A five-digit number
        // is refused before any code is requested.
        loginBtn.performClick();
        assertEquals("验证码为空", toast());
        tel.setText("12345");
        getCode.performClick();
        assertEquals("不是有效的手机号码", toast());

        // the code is sent, and the button counts down
        tel.setText(mobile);
        getCode.performClick();
        // A successful send turns the button's label into the resend countdown. The success toast
        // is checked after that.
        waitFor(() -> getCode.getText().toString().startsWith("重新发送"));
        assertEquals("验证码发送成功", toast());
        String sms = smsCode(mobile);

        // a wrong code: the server's answer, and the screen stays
        String wrong = (sms.charAt(0) == '9' ? "0" : String.valueOf((char) (sms.charAt(0) + 1))) + sms.substring(1);
        code.setText(wrong);
        loginBtn.performClick();
        // The server's refusal arrives as a toast. The screen stays open and the account is still
        // not a phone login.
        waitFor(() -> "验证码错误或已过期".equals(toast()));
        assertFalse(login.isFinishing());
        assertFalse(UserManager.INSTANCE.isPhone());

        // the right code logs in; the tab shows the account
        code.setText(sms);
        loginBtn.performClick();
        waitFor(login::isFinishing);
        assertEquals("登录成功", toast());
        assertTrue(UserManager.INSTANCE.isPhone());
        String nickname = UserManager.INSTANCE.getUserInfo().nickname;
        assertNotNull(nickname);
        // The tab updates after the login screen closes, so the test waits until the button is
        // gone and the name equals the stored nickname.
        waitFor(() -> visibility(mine, R.id.mLoginBtn) == View.GONE && nickname.equals(name(mine)));
        assertEquals(View.VISIBLE, visibility(mine, R.id.ivEditInfo));
        assertEquals(View.VISIBLE, visibility(mine, R.id.mLoginTypeIv));
    }

    @Test
    public void loginScreenTellsThirdPartyLoginIsNotAvailableAndLinksItsTerms() {
        deviceLogin();
        Activity host = host();
        LoginActivity.Companion.start(host);
        LoginActivity login = next(host, LoginActivity.class).get();

        // The QQ button ends in an authorization-failed toast and leaves the screen open.
        login.findViewById(R.id.qqLoginIv).performClick();
        waitFor(() -> "授权失败".equals(toast()));
        assertFalse(login.isFinishing());

        TextView terms = login.findViewById(R.id.bottomTip);
        // The terms text carries two ClickableSpans. The first opens WebsiteActivity with the
        // agreement URL and its title as extras.
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.getText().length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(terms);
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(WebsiteActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(Constant.AGREEMENTURL, page.getStringExtra(WebsiteActivity.EXTRA_URL));
        assertEquals("使用条款", page.getStringExtra(WebsiteActivity.EXTRA_TITLE));
    }

    @Test
    public void editedNicknameIsSavedAndShownOnTheTab() throws Exception {
        // Logs in before the tab is opened, so the tab shows the account from its first render.
        String nickname = phoneLogin();
        AppCompatActivity host = host();
        MineView mine = openMine(host);
        assertEquals(nickname, name(mine));
        assertEquals(View.GONE, visibility(mine, R.id.mLoginBtn));

        mine.findViewById(R.id.mUserInfo).performClick();
        UserInfoActivity info = next(host, UserInfoActivity.class).get();
        DescItemView nameItem = info.findViewById(R.id.mNameTv);
        // The profile fills in the name asynchronously, hence the wait on the name row.
        waitFor(() -> nickname.equals(nameItem.getDesc()));

        // the nickname editor returns what was typed
        nameItem.performClick();
        // The name row starts the editor for a result with request code 11. Robolectric does not
        // run it, so the test builds the editor from the same intent and hands its result back
        // itself.
        ShadowActivity.IntentForResult forResult = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(UpDateUserInfoActivity.class.getName(), forResult.intent.getComponent().getClassName());
        assertEquals(11, forResult.requestCode);
        UpDateUserInfoActivity editor = Robolectric.buildActivity(UpDateUserInfoActivity.class, forResult.intent).setup().get();
        EditText field = editor.findViewById(R.id.updateContentEt);
        assertEquals(nickname, field.getText().toString());
        String newName = "改名" + new Random().nextInt(1000);
        field.setText(newName);
        // Confirming through the title's right view finishes the editor with result code 11 and
        // the typed text under the content extra.
        clickRight((TitleView) editor.findViewById(R.id.mTitleView));
        assertTrue(editor.isFinishing());
        assertEquals(11, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        assertEquals(newName, result.getStringExtra("content"));
        // receiveResult delivers that result to the profile, which shows the new name before
        // anything is saved.
        shadowOf(info).receiveResult(forResult.intent, 11, result);
        assertEquals(newName, nameItem.getDesc());

        // saving closes the profile; the tab and the stored user carry the new name
        info.findViewById(R.id.mSaveBtn).performClick();
        // Saving closes the profile once it succeeds. Both the stored user and the tab then carry
        // the new name.
        waitFor(info::isFinishing);
        assertEquals(newName, UserManager.INSTANCE.getUserInfo().nickname);
        waitFor(() -> newName.equals(name(mine)));
    }

    @Test
    public void avatarIsPickedCroppedAndUploaded() throws Exception {
        phoneLogin();
        // Storage reading is granted beforehand, so the gallery choice does not stop at a
        // permission request.
        shadowOf(XsApp.getInstance()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity host = host();
        UserInfoActivity.Companion.start(host);
        UserInfoActivity info = next(host, UserInfoActivity.class).get();

        // the bottom sheet: camera, gallery, cancel; the gallery is asked for an image
        info.findViewById(R.id.mHeadLayout).performClick();
        Dialog sheet = latestDialog();
        sheet.findViewById(R.id.tv_open_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertNotNull(pick);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // the picked image comes back, is cropped and uploaded, and becomes the user's avatar
        java.io.File image = new java.io.File(info.getCacheDir(), "picked.png");
        // A 600 by 400 PNG is written to the cache directory and returned as the picked image's
        // file Uri.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(600, 400, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(image)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The image goes back through the pick request. Cropping and upload then need no further
        // input, and the test waits for the stored avatar path to point into the upload folder.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(image)));
        waitFor(() -> {
            String avatar = UserManager.INSTANCE.getUserInfo().avatar;
            return avatar != null && avatar.contains("/upload/avatar/");
        });
        assertFalse(info.isFinishing());
    }

    @Test
    public void giftCodeRefusesEmptyAndWrongCodesAndAddsCoinsOnce() throws Exception {
        phoneLogin();
        AppCompatActivity host = host();
        MineView mine = openMine(host);
        // A fresh phone account starts with 0 coins.
        TextView coins = mine.findViewById(R.id.mCionNumTv);
        waitFor(() -> "0".equals(coins.getText().toString()));

        mine.findViewById(R.id.mCode).performClick();
        GiftCodeActivity gift = next(host, GiftCodeActivity.class).get();
        EditText field = gift.findViewById(R.id.mSearchTv);
        View convert = gift.findViewById(R.id.tvConvert);

        // A blank code is refused without a request. An unknown code is refused by the server and
        // clears the field.
        field.setText("  ");
        convert.performClick();
        assertEquals("请输入礼包码", toast());

        field.setText("NOSUCHCODE");
        convert.performClick();
        waitFor(() -> "礼包码不存在".equals(toast()));
        assertEquals("", field.getText().toString());

        // A valid code shows a dialog whose message mentions 100, and the tab's count rises to
        // 100.
        field.setText("WELCOME100");
        convert.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog reward = latestDialog();
        TextView message = reward.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("100"));
        waitFor(() -> "100".equals(coins.getText().toString()));

        // Redeeming the same code again is refused and the count stays at 100, so the coins are
        // added only once.
        field.setText("WELCOME100");
        convert.performClick();
        waitFor(() -> "该礼包码已使用过".equals(toast()));
        waitFor(() -> "100".equals(coins.getText().toString()));
    }

    @Test
    public void walletShowsTheCoinsAndTheRecords() throws Exception {
        phoneLogin();
        // Redeems through BookApi, with 10000 asserted as the success code, so the wallet has one
        // 50-coin record before it opens.
        assertEquals(10000, call(BookApi.getInstance().exchangeGiftCode("READMORE50")).code);

        AppCompatActivity host = host();
        MineView mine = openMine(host);
        mine.findViewById(R.id.cionsLl).performClick();
        WalletActivity wallet = next(host, WalletActivity.class).get();
        View root = wallet.getWindow().getDecorView();
        // Current, total and today's coins all show 50 because this is the only income. The record
        // list must show the gift-code entry with +50.
        waitFor(() -> "50".equals(text(wallet.findViewById(R.id.mNowCoinTv))));
        assertTrue(text(wallet.findViewById(R.id.mTotalCoinTv)).contains("50"));
        assertTrue(text(wallet.findViewById(R.id.mTodayCoinTv)).contains("50"));
        waitFor(() -> {
            layout(root);
            return findText(root, "礼包码兑换") != null && findText(root, "+50") != null;
        });
    }

    @Test
    public void loggingOutReturnsTheTabToTheDevicesGuest() throws Exception {
        // The nickname is kept to show that after logout the tab has a different, non-empty name.
        String nickname = phoneLogin();
        AppCompatActivity host = host();
        MineView mine = openMine(host);
        assertEquals(View.GONE, visibility(mine, R.id.mLoginBtn));

        mine.findViewById(R.id.mSetting).performClick();
        SettingActivity settings = next(host, SettingActivity.class).get();
        View logout = settings.findViewById(R.id.mLogoutBtn);
        // Logout is visible for a phone login and asks for confirmation first.
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        AlertDialog confirm = (AlertDialog) latestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(settings::isFinishing);
        assertEquals("已退出登录", toast());

        // Leaving the phone account falls back to the device's guest, so isLogin stays true while
        // isPhone turns false.
        assertTrue(UserManager.INSTANCE.isLogin());
        assertFalse(UserManager.INSTANCE.isPhone());
        waitFor(() -> visibility(mine, R.id.mLoginBtn) == View.VISIBLE && !name(mine).isEmpty()
                && !nickname.equals(name(mine)));
        assertEquals(View.GONE, visibility(mine, R.id.ivEditInfo));
        // the logout itself forgets the token
        UserManager.INSTANCE.logout();
        assertFalse(UserManager.INSTANCE.isLogin());
    }

    @Test
    public void settingsShowTheCacheSizeAndHideLogoutForTheGuest() {
        // A device guest has no logout button.
        deviceLogin();
        Activity host = host();
        SettingActivity.start(host);
        SettingActivity settings = next(host, SettingActivity.class).get();
        assertEquals(View.GONE, settings.findViewById(R.id.mLogoutBtn).getVisibility());
        TextView size = settings.findViewById(R.id.mCacheSizeTv);
        // The cache size appears only after the screen opens, so the test waits for any text.
        waitFor(() -> size.getText().length() > 0);

        // After confirmation, clearing makes the size text start with 0.
        settings.findViewById(R.id.mClearCache).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> size.getText().toString().startsWith("0"));

        settings.findViewById(R.id.mBookCache).performClick();
        // The book cache screen is checked by its class name as a string.
        assertEquals("com.norvedex.waxs.page.bookcache.BookCacheActivity",
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyEntryOfTheTabOpensItsScreen() {
        deviceLogin();
        AppCompatActivity host = host();
        MineView mine = openMine(host);
        // Each row pairs a view id with the activity its click must start. One intent is taken off
        // the host's queue per click, so an entry that starts nothing fails with the class's
        // simple name as message.
        Object[][] entries = {
                {R.id.mSetting, SettingActivity.class},
                // a device's guest is sent to login instead of the profile
                {R.id.mUserInfo, LoginActivity.class},
                {R.id.mLoginBtn, LoginActivity.class},
                {R.id.mCode, GiftCodeActivity.class},
                {R.id.mMall, WebsiteActivity.class},
                {R.id.cionsLl, WalletActivity.class},
                {R.id.sivReadHistory, HistoryActivity.class},
                {R.id.mFeedback, FeedbackListActivity.class},
                {R.id.mReadPrefs, UserPrefsActivity.class},
                {R.id.mNews, NewsActivity.class},
        };
        for (Object[] entry : entries) {
            mine.findViewById((Integer) entry[0]).performClick();
            Intent started = shadowOf(host).getNextStartedActivity();
            assertNotNull(((Class<?>) entry[1]).getSimpleName(), started);
            assertEquals(((Class<?>) entry[1]).getName(), started.getComponent().getClassName());
            // The mall entry also carries the shop URL and leaves the red dot hidden.
            if (entry[1] == WebsiteActivity.class) {
                assertEquals(Constant.SHOP_URL, started.getStringExtra(WebsiteActivity.EXTRA_URL));
                assertEquals(View.GONE, visibility(mine, R.id.vRedDot));
            }
        }

        // the feedback entry clears the feedback dot
        com.norvedex.waxs.manager.EventPoster.postFeedBackFlag(1);
        // Posting flag 1 makes the dot visible first, so hiding it on click can be observed.
        assertEquals(View.VISIBLE, visibility(mine, R.id.feedbackFlag));
        mine.findViewById(R.id.mFeedback).performClick();
        assertEquals(View.GONE, visibility(mine, R.id.feedbackFlag));

        // Share and service open dialogs, not activities. The share sheet is dismissed first so
        // that latestDialog then returns the service dialog.
        mine.findViewById(R.id.mShare).performClick();
        View shareSheet = latestDialog().getWindow().getDecorView();
        layout(shareSheet);
        assertNotNull(findText(shareSheet, "分享到"));
        assertNotNull(findText(shareSheet, "微信"));
        latestDialog().dismiss();
        mine.findViewById(R.id.mServer).performClick();
        assertNotNull(findText(latestDialog().getWindow().getDecorView(), "联系客服"));
    }

    @Test
    public void newsHasItsThreeTabs() {
        // No login is needed here. The tabs use custom views, and their titles are checked in
        // order.
        Activity host = host();
        NewsActivity.Companion.start(host);
        NewsActivity news = next(host, NewsActivity.class).get();
        android.support.design.widget.TabLayout tabs = news.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        String[] titles = {"通知", "赞", "评论"};
        for (int i = 0; i < 3; i++) {
            TextView title = tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_title);
            assertEquals(titles[i], title.getText().toString());
        }
    }
}
