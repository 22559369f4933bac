/*
 * Wraps every server endpoint in a method that returns a ready-to-use RxJava 1 Observable. There
 * are two singleton clients, one with 20-second and one with 120-second read and write timeouts.
 * Each builds its own OkHttp client, header interceptor and Retrofit service over the same base
 * address. Almost every method hands its arguments straight to the service and passes the result
 * through onMain. getChapter instead runs the HTTP call itself and parses with the shared Gson,
 * and decodeCatalog only decodes locally. The first client must be requested after XsApp.onCreate,
 * because the constructor reads the base address from the application.
 */
package com.norvedex.waxs.api;

import android.util.Base64;

import com.google.gson.Gson;
import com.norvedex.waxs.R;
import com.norvedex.waxs.XsApp;
import com.norvedex.waxs.bean.AdInfoResp;
import com.norvedex.waxs.bean.BannerResp;
import com.norvedex.waxs.bean.Base;
import com.norvedex.waxs.bean.BaseBean;
import com.norvedex.waxs.bean.BookCatalogs;
import com.norvedex.waxs.bean.BookResp;
import com.norvedex.waxs.bean.BookTypeResp;
import com.norvedex.waxs.bean.Books;
import com.norvedex.waxs.bean.CateRankResp;
import com.norvedex.waxs.bean.ChapterWrapper;
import com.norvedex.waxs.bean.ConfigResp;
import com.norvedex.waxs.bean.FeedBack;
import com.norvedex.waxs.bean.FeedBackResp;
import com.norvedex.waxs.bean.GetCommentsResp;
import com.norvedex.waxs.bean.GiftConvertResp;
import com.norvedex.waxs.bean.HistoryRequest;
import com.norvedex.waxs.bean.HistoryResp;
import com.norvedex.waxs.bean.LoginResp;
import com.norvedex.waxs.bean.MineResp;
import com.norvedex.waxs.bean.MultiBooksResp;
import com.norvedex.waxs.bean.ProfitListResp;
import com.norvedex.waxs.bean.ReadCacheResp;
import com.norvedex.waxs.bean.ReadProfitResp;
import com.norvedex.waxs.bean.ReadRewardResp;
import com.norvedex.waxs.bean.SearchResultResp;
import com.norvedex.waxs.bean.ShareResp;
import com.norvedex.waxs.bean.ShuChengResp;
import com.norvedex.waxs.bean.SignResp;
import com.norvedex.waxs.bean.SysInitResp;
import com.norvedex.waxs.bean.UserInfoResp;
import com.norvedex.waxs.bean.WalletRecordResp;
import com.norvedex.waxs.bean.WalletResp;
import com.norvedex.waxs.bean.WeekReadtimelenResp;
import com.norvedex.waxs.bean.WordsResp;
import com.norvedex.waxs.manager.UserManager;

import java.io.File;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The app's client of the book server: {@link BookApiService} through Retrofit (RxJava 1 calls,
 * Gson). Every call runs on the io scheduler and is delivered on the main thread. Each request
 * carries the user's token and the device alias as the headers {@code token} and {@code alias}.
 * The server's address is the string resource {@code api_base_url}.
 */
public class BookApi {
    /** Source status of the books whose chapters the server holds itself (/content/read). */
    private static final int SOURCE_LOCAL = 1;

    /**
     * volatile, so the double-checked locking in the getters never hands a half-built client to
     * another thread.
     */
    private static volatile BookApi instance;
    private static volatile BookApi uploadInstance;

    private final BookApiService service;
    /**
     * One Gson serves both the Retrofit converter and getChapter's own parsing, so both read
     * responses the same way.
     */
    private final Gson gson = new Gson();

    private BookApi(long timeoutSeconds) {
        // Connecting is capped at 15 seconds for both clients; only reads and writes use
        // timeoutSeconds.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    // The interceptor runs for each request, including the raw downloadFile call,
                    // so every call carries the headers.
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws java.io.IOException {
                        // Token and alias are read on every request, so a login or logout takes
                        // effect on the next call without rebuilding the client. A null becomes ""
                        // because OkHttp refuses null header values, and header() replaces any
                        // value already set.
                        Request request = chain.request().newBuilder()
                                .header("token", orEmpty(UserManager.INSTANCE.getUserToken()))
                                .header("alias", orEmpty(UserManager.INSTANCE.getUserAlias()))
                                .build();
                        return chain.proceed(request);
                    }
                })
                .build();
        // Retrofit requires the base address to end with "/", or build() throws. The address is
        // read once per client, and the singletons are never rebuilt, so a changed value applies
        // only in a new process.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(XsApp.getInstance().getString(R.string.api_base_url))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        service = retrofit.create(BookApiService.class);
    }

    public static BookApi getInstance() {
        // Checked again inside the lock, so two threads racing here create only one client.
        if (instance == null) {
            synchronized (BookApi.class) {
                if (instance == null) instance = new BookApi(20);
            }
        }
        return instance;
    }

    /**
     * The client for file uploads: the same server, with longer read and write timeouts.
     */
    public static BookApi getUploadInstance() {
        // The upload client is built only when first requested, so a run that never uploads never
        // creates it.
        if (uploadInstance == null) {
            synchronized (BookApi.class) {
                if (uploadInstance == null) uploadInstance = new BookApi(120);
            }
        }
        return uploadInstance;
    }

    /**
     * Not wrapped in onMain. The caller gets a plain Call, chooses the thread through execute or
     * enqueue, and must close the body.
     */
    public retrofit2.Call<ResponseBody> downloadFile(String url) {
        return service.downloadFile(url);
    }

    private static <T> Observable<T> onMain(Observable<T> observable) {
        // subscribeOn puts the request on the io pool, and observeOn delivers onNext and onError
        // on the main thread, so subscribers can update views directly. Nothing is sent until
        // someone subscribes.
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    private static Map<String, String> noFields() {
        // A new map per call, so no request shares a mutable field map with another.
        return new HashMap<>();
    }

    // ---- login and account

    /** Sends a login code to the phone; type "1" SMS, "2" voice. */
    public Observable<BaseBean> sendCode(String mobile, String type) {
        return onMain(service.getValidateCode(mobile, type));
    }

    /** Device login (an empty map): the server issues a token for this device. */
    public Observable<LoginResp> login(Map<String, String> params) {
        // Same service call as loginPhone; only the fields in the map tell the two logins apart.
        return onMain(service.login(params));
    }

    /** Phone login: account, verify_code and, to take over the phone's account, is_replace. */
    public Observable<LoginResp> loginPhone(Map<String, String> params) {
        return onMain(service.login(params));
    }

    public Observable<LoginResp> loginThird(Map<String, String> params) {
        return onMain(service.thirdlogin(params));
    }

    public Observable<BaseBean> logout() {
        // Endpoints that take no arguments still send an empty field map from noFields.
        return onMain(service.Logout(noFields()));
    }

    public Observable<UserInfoResp> getUserInfo() {
        return onMain(service.getUserInfo(noFields()));
    }

    public Observable<UserInfoResp> updateUserInfo(Map<String, String> params) {
        return onMain(service.updateUserInfo(params));
    }

    /** Uploads an avatar image; the response's result.filepath is where the server keeps it. */
    public Observable<UserInfoResp> uploadAvatar(File file) {
        // Sent as the multipart field "image" under the file's own name.
        RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);
        MultipartBody.Part image = MultipartBody.Part.createFormData("image", file.getName(), body);
        // The empty map fills the service's extra form-part parameter with nothing.
        return onMain(service.updateUserImg(image, new HashMap<String, RequestBody>()));
    }

    public Observable<SysInitResp> getSysInit() {
        return onMain(service.sysInit(noFields()));
    }

    public Observable<MineResp> getMineInfo() {
        return onMain(service.getMineInfo(noFields()));
    }

    public Observable<WalletResp> getWallet() {
        return onMain(service.getWallet(noFields()));
    }

    public Observable<SignResp> getSign() {
        return onMain(service.getSignState(noFields()));
    }

    public Observable<ShareResp> getShareReward() {
        return onMain(service.getShareCoin(noFields()));
    }

    public Observable<ReadRewardResp> getReadReward() {
        return onMain(service.getReadReward(noFields()));
    }

    public Observable<GiftConvertResp> exchangeGiftCode(String code) {
        return onMain(service.postGiftCode(code));
    }

    public Observable<HistoryResp> syncHistory(HistoryRequest request) {
        return onMain(service.syncHistorys(request));
    }

    /** The response body is closed by ResponseSubscriber once its onSuccess returns. */
    public Observable<ResponseBody> submitFeedback(FeedBack feedBack) {
        return onMain(service.submitFeedback(feedBack));
    }

    // ---- shelf

    public Observable<Books> getBookshelf() {
        return onMain(service.getShelfList(noFields()));
    }

    public Observable<BaseBean> addToShelf(int bookId) {
        // Takes one numeric id, while removal and sync take the bracketed id text described below.
        return onMain(service.joinShuJia(bookId));
    }

    /** bookIds: the ids as one field, e.g. "[12]". */
    public Observable<BaseBean> removeFromShelf(String bookIds) {
        return onMain(service.delShelf(bookIds));
    }

    /** bookIds: the whole shelf as one field, e.g. "[12,34]" or "[]". */
    public Observable<BaseBean> syncShelf(String bookIds) {
        return onMain(service.syncShuJia(bookIds));
    }

    // ---- books

    public Observable<BookResp> getBookDetail(int bookId) {
        return onMain(service.getNovelDetail(bookId));
    }

    /** Books of a type, a page at a time: type_id, count, pn. */
    public Observable<MultiBooksResp> getBooksByType(Map<String, String> params) {
        return onMain(service.getCommendBookList(params));
    }

    public Observable<MultiBooksResp> getSimilarBooks(int bookId, int categoryId) {
        return onMain(service.getMultiBooks(bookId, categoryId));
    }

    public Observable<CateRankResp> getCateRank(int type, int gender) {
        return onMain(service.getType(type, gender));
    }

    public Observable<BannerResp> getBanner(int type) {
        return onMain(service.getBannerList(type));
    }

    public Observable<ConfigResp> getConfig() {
        return onMain(service.getConfig());
    }

    // ---- reading

    public Observable<BookCatalogs> getCatalogs(Integer bookId) {
        // The catalog by book id; a book can also carry its catalog inline, which decodeCatalog
        // reads.
        return onMain(service.getCatalog(bookId));
    }

    /**
     * One chapter's text. Books whose source status is 1 are read from the server's own store
     * (/content/read), others through its transcoding reader (/book/xiaoshuo/bookRead).
     * params: book_from_id, book_id, decode_key, chapter_id.
     */
    public Observable<ChapterWrapper> getChapter(final int sourceStatus, final Map<String, String> params) {
        // fromCallable defers the work until subscription and sends any thrown exception, such as
        // an IOException from execute, to onError.
        return onMain(Observable.fromCallable(() -> {
            // Source status 1 picks the local-store endpoint; any other value, including 0, goes
            // to the transcoding reader.
            Call<ResponseBody> call = sourceStatus == SOURCE_LOCAL
                    ? service.getContentLocal(params)
                    : service.getContent(params);
            // A blocking call is fine here because onMain subscribes this callable on the io
            // scheduler.
            Response<ResponseBody> response = call.execute();
            // A non-2xx answer becomes an HttpException that reaches the subscriber's onError.
            if (!response.isSuccessful()) throw new HttpException(response);
            // Try-with-resources closes the reader and the body even when parsing throws, so the
            // connection is released.
            try (ResponseBody body = response.body(); Reader reader = body.charStream()) {
                // Parsed from the character stream, so the chapter text is not first read into one
                // extra String.
                return gson.fromJson(reader, ChapterWrapper.class);
            }
        }));
    }

    /**
     * The catalog a book carries in chapter_list: Base64 of the catalog's JSON (a list of
     * BookCatalogs.BookCatalog). Returns that JSON, or "" when the text is not such an encoding.
     */
    public String decodeCatalog(String encoded) {
        if (encoded == null || encoded.isEmpty()) return "";
        try {
            // Base64.DEFAULT accepts line breaks in the input, and malformed input makes decode
            // throw IllegalArgumentException, which is caught below. For example, "W10=" decodes
            // to "[]" and is returned.
            String json = new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8).trim();
            // Only the first character is tested: "e30=" decodes to "{}", which is not a list, so
            // "" is returned.
            return json.startsWith("[") ? json : "";
        } catch (IllegalArgumentException e) {
            // Bad Base64 gives "", the same result as text that decodes to something other than a
            // list.
            return "";
        }
    }

    // ---- comments

    public Observable<GetCommentsResp> getHotComments(int bookId) {
        return onMain(service.getHotComments(bookId));
    }

    /** lastCid: 0 for the newest page, else the id of the last comment shown. */
    public Observable<GetCommentsResp> getNewComments(int bookId, int lastCid) {
        return onMain(service.getNewComments(bookId, lastCid));
    }

    public Observable<Base> likeComment(int bookId, int commentId) {
        return onMain(service.commentAgree(bookId, commentId));
    }

    /** A comment (cid and uid null) or a reply to comment cid, to user uid; null fields are left out. */
    public Observable<Base> postComment(Integer bookId, String content, Integer cid, Integer uid, Integer star) {
        return onMain(service.postComment(bookId, content, cid, uid, star));
    }

    // ---- the other endpoints, under the service's names

    public Observable<BookTypeResp> getBookTypeList(int typeId, int pn) {
        // From here on, the methods pass their arguments straight through; paging arguments such
        // as pn or pageIndex keep the numbering the service expects.
        return onMain(service.getBookTypeList(typeId, pn));
    }

    public Observable<MultiBooksResp> changeBookList(Map<String, String> params) {
        return onMain(service.changeBookList(params));
    }

    public Observable<ShuChengResp> getShuChengList(String channelId) {
        return onMain(service.getShuChengList(channelId));
    }

    public Observable<SearchResultResp> search(String keyword, int pn) {
        // keyword goes to the service unchanged; pn selects the page of results.
        return onMain(service.search(keyword, pn));
    }

    public Observable<WordsResp> getAutocompletes(String keyword) {
        return onMain(service.getAutocompletes(keyword));
    }

    public Observable<ReadCacheResp> getReadCache(Map<String, String> params) {
        return onMain(service.getReadCache(params));
    }

    public Observable<ReadProfitResp> getreadProfit() {
        return onMain(service.getreadProfit(noFields()));
    }

    public Observable<ProfitListResp> getProfitList(int pageIndex) {
        return onMain(service.getProfitList(pageIndex));
    }

    public Observable<WalletRecordResp> getRecordList(Map<String, String> params) {
        return onMain(service.getRecordList(params));
    }

    public Observable<FeedBackResp> getFeedBackList(int pageIndex) {
        return onMain(service.getFeedBackList(pageIndex));
    }

    public Observable<BaseBean> feedback(Map<String, String> params) {
        return onMain(service.feedback(params));
    }

    public Observable<WeekReadtimelenResp> saveReadtimelen(int readTime) {
        return onMain(service.saveReadtimelen(readTime));
    }

    public Observable<AdInfoResp> getAdInfo() {
        return onMain(service.getAdInfo(noFields()));
    }

    public Observable<BaseBean> getAppListLog(Map<String, String> params) {
        // The log-style endpoints below send the caller's map as given and return a BaseBean.
        return onMain(service.getAppListLog(params));
    }

    public Observable<BaseBean> getDeviceInfo(Map<String, String> params) {
        return onMain(service.getDeviceInfo(params));
    }

    public Observable<BaseBean> getBookOpenLog(Map<String, String> params) {
        return onMain(service.getBookOpenLog(params));
    }

    public Observable<BaseBean> onLineTime(Map<String, String> params) {
        return onMain(service.onLineTime(params));
    }

    public Observable<BaseBean> getUserLog(Map<String, String> params) {
        return onMain(service.getUserLog(params));
    }

    public Observable<BaseBean> collectBookAction(Map<String, String> params) {
        return onMain(service.collectBookAction(params));
    }

    public Observable<BaseBean> getSearchLog(Map<String, String> params) {
        return onMain(service.getSearchLog(params));
    }

    public Observable<BaseBean> getBookErrorLog(Map<String, String> params) {
        return onMain(service.getBookErrorLog(params));
    }

    public Observable<BaseBean> getChapterInfoLog(Map<String, String> params) {
        return onMain(service.getChapterInfoLog(params));
    }

    public Observable<BaseBean> getAdInfoLog(Map<String, String> params) {
        // A new endpoint needs its method in BookApiService and a wrapper here that goes through
        // onMain, so that it keeps the same threading.
        return onMain(service.getAdInfoLog(params));
    }
}
