/*
 * Drives BookApi calls through a recording ResponseSubscriber and checks the order and content of
 * its callbacks against the running book server. Rec turns each callback into one string in calls.
 * run subscribes a Rec and polls until the last entry starts with "finish", so every assertion
 * reads a complete sequence. The token test also registers the same Rec on the default EventBus,
 * so a TokenFailedEvent lands in the same list. The catalog test compares the catalog carried
 * inside the book detail with the one served by its own call.
 */
package com.norvedex.waxs.net;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvedex.waxs.api.BookApi;
import com.norvedex.waxs.bean.BaseBean;
import com.norvedex.waxs.bean.BookCatalogs.BookCatalog;
import com.norvedex.waxs.bean.ChapterWrapper;
import com.norvedex.waxs.bean.GiftConvertResp;
import com.norvedex.waxs.bean.TokenFailedEvent;
import com.norvedex.waxs.bean.UserInfoResp;
import com.norvedex.waxs.manager.PrefsManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

import static com.norvedex.waxs.TestSupport.deviceLogin;
import static com.norvedex.waxs.TestSupport.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** ResponseSubscriber's callbacks and BookApi's rules, against the book server (book 101). */
@RunWith(RobolectricTestRunner.class)
public class NetworkRulesTest {

    /**
     * Records callbacks in arrival order as "success", "fail:<message>",
     * "finish:<success>:<whether a throwable came>" and, when registered on EventBus,
     * "tokenFailed". got keeps the last value handed to onSuccess.
     */
    public static class Rec<T> extends ResponseSubscriber<T> {
        final List<String> calls = new ArrayList<>();
        T got;

        @Override
        public void onSuccess(T t) {
            got = t;
            calls.add("success");
        }

        @Override
        public void onFail(String message) {
            calls.add("fail:" + message);
        }

        @Override
        public void onFinish(boolean success, T t, Throwable e) {
            // Only records whether e was non-null, so onFail's message is what tells two error
            // kinds apart.
            calls.add("finish:" + success + ":" + (e != null));
        }

        @Subscribe
        public void on(TokenFailedEvent event) {
            calls.add("tokenFailed");
        }
    }

    static <T> Rec<T> run(Observable<T> observable) {
        Rec<T> rec = new Rec<>();
        observable.subscribe(rec);
        // Waits on the last entry rather than on the list size, because both the failure path and
        // the success path add one entry before finish. The poll ends only once finish has been
        // recorded.
        waitFor(() -> !rec.calls.isEmpty() && rec.calls.get(rec.calls.size() - 1).startsWith("finish"));
        return rec;
    }

    @Test
    public void subscriberTellsSuccessFailureCodesAndErrorsApartAndFinishesLast() {
        deviceLogin();
        BookApi api = BookApi.getInstance();
        List<String> ok = asList("success", "finish:true:false");
        assertEquals(ok, run(api.getUserInfo()).calls);
        assertEquals(ok, run(api.getHotComments(101)).calls);
        // A refused gift code still arrives through onSuccess with the body in got, yet finish
        // reports false with no throwable. So reaching onSuccess and overall success are separate
        // things.
        Rec<GiftConvertResp> refused = run(api.exchangeGiftCode("NOSUCHCODE"));
        assertEquals(asList("success", "finish:false:false"), refused.calls);
        assertEquals("礼包码不存在", refused.got.message);
        // An HTTP 400 goes to onFail with the status in the message and a throwable in finish,
        // unlike the refused code above.
        assertEquals(asList("fail:服务器错误(400)", "finish:false:true"), run(api.removeFromShelf("[x]")).calls);
        assertEquals(asList("fail:网络不给力，请稍后再试", "finish:false:true"),
                run(Observable.<BaseBean>error(new ConnectException())).calls);
        // A null item fails without a throwable, which gives "finish:false:false".
        assertEquals(asList("fail:服务器没有返回数据", "finish:false:false"), run(Observable.<BaseBean>just(null)).calls);
    }

    @Test
    public void requestsCarryTheUsersTokenAndAStaleOnePostsTokenFailed() {
        deviceLogin();
        // The server rejects this token, so the response carries code 10001 and the event is
        // recorded before onSuccess.
        PrefsManager.setUserToken("stale");
        Rec<UserInfoResp> rec = new Rec<>();
        // Registered before subscribing so the event posted during the call is caught. It is
        // unregistered in finally so a failed wait does not leave it on the default bus for later
        // tests.
        EventBus.getDefault().register(rec);
        try {
            BookApi.getInstance().getUserInfo().subscribe(rec);
            waitFor(() -> rec.calls.size() == 3);
        } finally {
            EventBus.getDefault().unregister(rec);
        }
        assertEquals(10001, rec.got.code);
        assertEquals(asList("tokenFailed", "success", "finish:false:false"), rec.calls);
    }

    @Test
    public void theBooksCatalogDecodesAndChaptersComeByEitherSource() {
        BookApi api = BookApi.getInstance();
        // chapter_list in the detail result is an encoded catalog; decodeCatalog turns it into
        // JSON that Gson reads as a List<BookCatalog>.
        String json = api.decodeCatalog(run(api.getBookDetail(101)).got.result.chapter_list);
        List<BookCatalog> carried = new Gson().fromJson(json, new TypeToken<List<BookCatalog>>() {}.getType());
        List<BookCatalog> served = run(api.getCatalogs(101)).got.result;
        assertEquals(served.size(), carried.size());
        assertEquals(served.get(1)._id, carried.get(1)._id);
        assertEquals(served.get(1).chapter_name, carried.get(1).chapter_name);
        // Null, empty and malformed input all decode to the empty string rather than throwing.
        for (String bad : new String[]{null, "", "%%", "abcd"}) assertEquals("", api.decodeCatalog(bad));
        BookCatalog bare = new Gson().fromJson("{\"chapter_name\":\"Two\"}", BookCatalog.class);
        // Fields absent from the JSON keep their zero defaults.
        assertEquals(0, bare.index + bare.isvip + bare.paymoney);

        String[] texts = new String[2];
        // Status 1 and 2 select the two sources of getChapter. The second catalog chapter must
        // come back non-empty and identical from both.
        for (int status = 1; status <= 2; status++) {
            Map<String, String> map = new HashMap<>();
            map.put("book_id", "101");
            map.put("chapter_id", "" + carried.get(1)._id);
            ChapterWrapper chapter = run(api.getChapter(status, map)).got;
            assertEquals(200, chapter.code);
            texts[status - 1] = chapter.rows.content;
        }
        assertFalse(texts[0].isEmpty());
        assertEquals(texts[0], texts[1]);
    }
}
