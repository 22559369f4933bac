/*
 * Declares the book service's HTTP endpoints for Retrofit, which builds the implementation at
 * runtime from the annotations, so no method here has a body. Most calls are form-encoded POSTs
 * whose fields come from single parameters or from a map the caller builds, and they return rx
 * Observables that send nothing until subscribed. Text and file downloads return
 * Call<ResponseBody> so the caller reads raw bytes. Shelf, feedback and history calls send a
 * serialized request object, and the collect_log calls are mostly GETs carrying a query map. The
 * interface holds no state, and each method maps to exactly one request.
 */
package com.norvedex.waxs.api;

import com.norvedex.waxs.bean.AdInfoResp;
import com.norvedex.waxs.bean.BannerResp;
import com.norvedex.waxs.bean.Base;
import com.norvedex.waxs.bean.BaseBean;
import com.norvedex.waxs.bean.BookCatalogs;
import com.norvedex.waxs.bean.BookResp;
import com.norvedex.waxs.bean.BookTypeResp;
import com.norvedex.waxs.bean.Books;
import com.norvedex.waxs.bean.CateRankResp;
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
import com.norvedex.waxs.bean.MyChannelResp;
import com.norvedex.waxs.bean.ProfitListResp;
import com.norvedex.waxs.bean.ReadCacheResp;
import com.norvedex.waxs.bean.ReadProfitResp;
import com.norvedex.waxs.bean.ReadRewardResp;
import com.norvedex.waxs.bean.SearchResultResp;
import com.norvedex.waxs.bean.ShareResp;
import com.norvedex.waxs.bean.ShelfBookInfo;
import com.norvedex.waxs.bean.ShuChengResp;
import com.norvedex.waxs.bean.SignResp;
import com.norvedex.waxs.bean.SysInitResp;
import com.norvedex.waxs.bean.UserInfoResp;
import com.norvedex.waxs.bean.UserShelfInfo;
import com.norvedex.waxs.bean.WakeUpResp;
import com.norvedex.waxs.bean.WalletRecordResp;
import com.norvedex.waxs.bean.WalletResp;
import com.norvedex.waxs.bean.WeekReadtimelenResp;
import com.norvedex.waxs.bean.WordsResp;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

/**
 * retrofit获取数据
 */
public interface BookApiService {
    @FormUrlEncoded
    @POST("/captcha/validatecode")
    Observable<BaseBean> getValidateCode(@Field("mobile") String mobile, @Field("type") String type);
    /**
     * Each map entry becomes one form field as given. Retrofit throws if the map, a key or a value
     * is null, so callers must drop missing entries before the call.
     */
    @FormUrlEncoded
    @POST("/public/login")
    Observable<LoginResp> login(@FieldMap Map<String, String> options);
    /**
     * Same form-map contract as login with a different path, so both answers decode into
     * LoginResp.
     */
    @FormUrlEncoded
    @POST("/public/thirdlogin")
    Observable<LoginResp> thirdlogin(@FieldMap Map<String, String> options);
    @FormUrlEncoded
    @POST("/user/my_channel")
    Observable<MyChannelResp> getMyChannel(@FieldMap Map<String, String> options);

    @FormUrlEncoded
    @POST("/user/edit_channel")
    Observable<BaseBean> editChannel(@FieldMap Map<String, ArrayList<String>> options);
    /**
     * Both fields are primitives, so they are always present in the form; a zero goes out as the
     * text 0.
     */
    @FormUrlEncoded
    @POST("/book/types")
    Observable<BookTypeResp> getBookTypeList(@Field("type_id") int type_id,@Field("pn") int pn);//获取书籍类型
    @FormUrlEncoded
    @POST("/book/types_page")
    Observable<MultiBooksResp> getCommendBookList(@FieldMap  Map<String, String> options);

    @FormUrlEncoded
    @POST("/book/shelf_list")
    Observable<Books> getShelfList(@FieldMap Map<String, String> options);
    /**
     * nid is a boxed Integer, so passing null omits the field instead of failing, and the server
     * gets a request without it.
     */
    @FormUrlEncoded
    @POST("/novel/detail")
    Observable<BookResp> getNovelDetail(@Field("nid") Integer nid);
    @FormUrlEncoded
    @POST("/book/add_shelf")
    Observable<BaseBean> joinShuJia(@Field("book_id") int book_id);
    /**
     * Only one string field named bookids is sent, so joining several ids into that string is left
     * to the caller.
     */
    @FormUrlEncoded
    @POST("/book/del_shelf")
    Observable<BaseBean> delShelf(@Field("bookids") String book_ids);
    @FormUrlEncoded
    @POST("/book/sync_shelf")
    Observable<BaseBean> syncShuJia(@Field("bookids") String book_ids);
    @FormUrlEncoded
    @POST("/book/types_change")
    Observable<MultiBooksResp> changeBookList(@FieldMap Map<String, String> options);
    @FormUrlEncoded
    @POST("/chapter/all")
    Observable<BookCatalogs> getCatalog(@Field("nid") Integer nid);

    @FormUrlEncoded
    @POST("/content/read_cache")
    Observable<ReadCacheResp> getReadCache(@FieldMap Map<String, String> options);
    @GET
    @Streaming
    Call<ResponseBody> downloadFile(@Url String url);

    /**
     * Returns a raw Call rather than an Observable. The caller runs execute or enqueue, parses the
     * body bytes itself and must close the body.
     */
    @FormUrlEncoded
    @POST("/content/read")
    Call<ResponseBody> getContentLocal(@FieldMap Map<String, String> options);
    /**
     * Same raw-body contract as getContentLocal, but sent as a GET with the map appended as URL
     * query parameters instead of form fields.
     */
    @GET("/book/xiaoshuo/bookRead")
    Call<ResponseBody> getContent(@QueryMap Map<String, String> options);
    @FormUrlEncoded
    @POST("/public/feedback_list")
    Observable<FeedBackResp> getFeedBackList(@Field("page_index") int page_index);
    @FormUrlEncoded
    @POST("/public/insertuserfeedback")
    Observable<BaseBean> feedback(@FieldMap Map<String, String> options);
    @FormUrlEncoded
    @POST("/sign/sign_status")
    Observable<SignResp> getSignState(@FieldMap Map<String, String> options);
    @FormUrlEncoded
    @POST("/user/share_coin")
    Observable<ShareResp> getShareCoin(@FieldMap Map<String, String> options);

    @FormUrlEncoded
    @POST("/user/updateuser")
    Observable<UserInfoResp> updateUserInfo(@FieldMap Map<String, String> options);
    @FormUrlEncoded
    @POST("/user/logout")
    Observable<BaseBean> Logout(@FieldMap Map<String, String> options);
    /**
     * The image part carries its own name and headers inside MultipartBody.Part, while each
     * PartMap entry becomes a separate part named by its key.
     */
    @Multipart
    @POST("/upload/upheadimg")
    Observable<UserInfoResp> updateUserImg(@Part MultipartBody.Part image, @PartMap Map<String, RequestBody> description);

    @FormUrlEncoded
    @POST("/user/info")
    Observable<UserInfoResp> getUserInfo(@FieldMap Map<String, String> options);

    @FormUrlEncoded
    @POST("/user/user_space")
    Observable<MineResp> getMineInfo(@FieldMap Map<String, String> options);

    @FormUrlEncoded
    @POST("/user/coin_info")
    Observable<WalletResp> getWallet(@FieldMap Map<String, String> options);
    @FormUrlEncoded
    @POST("/user/bankroll_history")
    Observable<WalletRecordResp> getRecordList(@FieldMap Map<String, String> options);

    //图书阅读收益
    @FormUrlEncoded
    @POST("/book/read_reward")
    Observable<ReadRewardResp> getReadReward(@FieldMap Map<String, String> options);
    @FormUrlEncoded
    @POST("/book/read_profit")
    Observable<ReadProfitResp> getreadProfit(@FieldMap Map<String, String> options);
    @FormUrlEncoded
    @POST("/book/profit_list")
    Observable<ProfitListResp> getProfitList(@Field("page_index") int page_index);
    @FormUrlEncoded
    @POST("/public/sys_init")
    Observable<SysInitResp> sysInit(@FieldMap Map<String, String> options);

    /**
     * Plain GET with no parameters; the result is decoded into ConfigResp by the registered
     * converter.
     */
    @GET("/config")
    Observable<ConfigResp> getConfig();

    @FormUrlEncoded
    @POST("/book/ranks")
    Observable<CateRankResp> getType(@Field("type") int type, @Field("gender") int gender);//获取书籍

    @FormUrlEncoded
    @POST("/banner/index")
    Observable<BannerResp> getBannerList(@Field("type") int type);
    @FormUrlEncoded
    @POST("/search/suggest")
    Observable<WordsResp> getAutocompletes(@Field("kw") String keyword);

    @FormUrlEncoded
    @POST("/search/result")
    Observable<SearchResultResp> search(@Field("kw") String keyword,@Field("pn") int pn);

    @FormUrlEncoded
    @POST("/novel/recommend")
    Observable<MultiBooksResp> getMultiBooks(@Field("nid") Integer nid, @Field("tid") Integer tid);
    /**
     * A null cid or book_id drops that query parameter from the URL rather than sending an empty
     * value.
     */
    @GET("/app/comment/newsCommnet")
    Observable<GetCommentsResp> getNewComments(@Query("book_id") Integer book_id, @Query("cid") Integer c_id);
    @GET("/app/comment/hotCommnet")
    Observable<GetCommentsResp> getHotComments(@Query("book_id") Integer bookId);
    /**
     * Base is written with its full package name but is the same class as the imported Base. A
     * null star or uid is simply omitted from the form.
     */
    @FormUrlEncoded
    @POST("/app/comment/postComment")
    Observable<com.norvedex.waxs.bean.Base> postComment(@Field("book_id") Integer book_id,@Field("content") String content,
                                                        @Field("cid") Integer c_id,@Field("uid") Integer uid,@Field("star") Integer star);
    @GET("/app/comment/agree")
    Observable<com.norvedex.waxs.bean.Base> commentAgree(@Query("book_id") Integer book_id,@Query("cid") Integer c_id);
    @FormUrlEncoded
    @POST("/book/add_readtime")
    Observable<WeekReadtimelenResp> saveReadtimelen(@Field("read_time") int read_time);
    @FormUrlEncoded
    @POST("/book/doComment")
    Observable<BaseBean> bookComment(@Field("book_id") int book_id,@Field("content") String content);
    @FormUrlEncoded
    @POST("/topic/doComment")
    Observable<BaseBean> topicComment(@Field("topic_id") int topic_id,@Field("content") String content);

    @FormUrlEncoded
    @POST("/book/city_channel_detail")
    Observable<ShuChengResp> getShuChengList(@Field("channel_id") String channel_id);
    @FormUrlEncoded
    @POST("/redeem/c_code")
    Observable<GiftConvertResp> postGiftCode(@Field("t_code") String t_code);
    /**
     * The path has no leading slash, so Retrofit resolves it relative to the base URL's path
     * rather than from the host root.
     */
    @FormUrlEncoded
    @POST("ads/info")
    Observable<AdInfoResp> getAdInfo(@FieldMap Map<String, String> options);

    @POST("/app/read/userBookshelf")
    Observable<Books> submitUserShelf(@Body UserShelfInfo userShelfInfo);

    @POST("/app/read/bookshelf")
    Observable<Books> submitShelf(@Body ShelfBookInfo shelfBookInfo);

    /**
     * The reply is typed as ResponseBody and arrives undecoded, so the subscriber must read and
     * close it.
     */
    @POST("/app/read/feedback")
    Observable<ResponseBody> submitFeedback(@Body FeedBack feedBack);

    /**
     * The HistoryRequest is sent as the request body, and the reply decodes into HistoryResp
     * through the same converter.
     */
    @POST("/app/user/readLog")
    Observable<HistoryResp> syncHistorys(@Body HistoryRequest request);

    /**
     * A null openparam leaves the query parameter off the URL entirely.
     */
    @GET("/app/shareParamsConfig/open")
    Observable<WakeUpResp> wakeUpCallBack(@Query("openparam") String openparam);
    /**
     * The only collect_log call sent as a form POST; the others below put their map into the URL
     * query string.
     */
    @FormUrlEncoded
    @POST("/collect_log/user/app_list")
    Observable<BaseBean> getAppListLog(@FieldMap Map<String, String> options);
    @GET("/collect_log/user/device_info")
    Observable<BaseBean> getDeviceInfo(@QueryMap() Map<String, String> options);
    @GET("/collect_log/action/oper_book")
    Observable<BaseBean> getBookOpenLog(@QueryMap() Map<String, String> options);
    @GET("/collect_log/action/online_time")
    Observable<BaseBean> onLineTime(@QueryMap() Map<String, String> options);
    @GET("/collect_log/action/user_action")
    Observable<BaseBean> getUserLog(@QueryMap() Map<String, String> options);
    @GET("/collect_log/action/book_action")
    Observable<BaseBean> collectBookAction(@QueryMap() Map<String, String> options);
    @GET("/collect_log/action/search")
    Observable<BaseBean> getSearchLog(@QueryMap() Map<String, String> options);
    @GET("/collect_log/action/book_error")
    Observable<BaseBean> getBookErrorLog(@QueryMap() Map<String, String> options);
    @GET("/collect_log/action/chapter_info")
    Observable<BaseBean> getChapterInfoLog(@QueryMap() Map<String, String> options);
    /**
     * Like the other collect_log GETs, this returns BaseBean and sends nothing until the
     * Observable is subscribed.
     */
    @GET("/collect_log/ad/ad_info")
    Observable<BaseBean> getAdInfoLog(@QueryMap() Map<String, String> options);
}
