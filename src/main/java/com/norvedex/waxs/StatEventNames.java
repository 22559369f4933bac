/*
 * Holds the fixed event labels the app reports to its statistics, grouped by the screen they
 * belong to. Screens pass these strings to BaseActivity.trackEvent or XsApp.trackEvent. Because
 * they are compile-time constants, their values are copied into every class that uses them. What
 * is reported is always the value, never the field name.
 */
package com.norvedex.waxs;

/**
 * Names of the user actions reported through {@link XsApp#trackEvent(String, String)}: an event
 * name and, as its detail, the name of what was used.
 */
public final class StatEventNames {

    // Bottom tabs and app state
    public static final String bottomTab = "底部导航";
    /**
     * Every value in this class differs from every other, so a reported string alone tells which
     * constant was used; keep new values distinct as well.
     */
    public static final String bookshelf = "书架";
    public static final String bookCity = "书城";
    public static final String category = "分类";
    public static final String ranking = "排行";
    public static final String mine = "我的";
    public static final String fullScreenVideo = "全屏视频广告";
    public static final String appBackground = "切到后台";

    // Bookshelf
    public static final String bookshelfPage = "书架页";
    public static final String bookshelfSearch = "书架搜索框";
    public static final String bookshelfSearchButton = "书架搜索按钮";
    public static final String checkIn = "签到";
    public static final String bookshelfMore = "书架更多";
    public static final String coverMode = "封面模式";
    public static final String listMode = "列表模式";
    public static final String bookshelfBookClick = "书架书籍点击";
    public static final String recommendClick = "书架推荐点击";
    /**
     * The field names end in Ranking, but the values are plain shelf labels; a report shows only
     * the value.
     */
    public static final String bookshelfRankingEvent = "书架书籍";
    public static final String bookshelfRecommendRanking = "书架推荐书籍";
    public static final String bookshelfAddRanking = "加入书架";
    public static final String bookshelfRemoveRanking = "移出书架";

    // Book city
    public static final String bookCityChannelBookClick = "书城频道书籍点击";
    public static final String bookCityChannelColumnClick = "书城频道栏目点击";
    public static final String maleSection = "男生专区";
    public static final String femaleSection = "女生专区";

    // Book detail
    public static final String BOOK_DETAIL = "书籍详情页";
    public static final String GUESS_LIKE_CLICK = "猜你喜欢点击";
    public static final String POPULAR_CLICK = "大家都在看点击";

    // Mine page
    public static final String minePage = "我的页面";
    public static final String giftCode = "礼包码";
    public static final String giftCodeExchange = "礼包码兑换";
    public static final String pointsMallClick = "积分商城";
    public static final String settingsClick = "设置";
    public static final String personalInfoClick = "个人信息";
    public static final String loginClick = "登录";
    public static final String readHistoryClick = "阅读历史";
    public static final String shareClick = "分享";
    public static final String contactServiceClick = "联系客服";
    public static final String feedbackClick = "意见反馈";

    // Login
    public static final String phoneLogin = "手机号登录";
    public static final String qqLogin = "QQ登录";
    public static final String wechatLogin = "微信登录";

    // Reading preference
    public static final String selectGender = "选择阅读偏好";
    public static final String selectMale = "选择男生";
    public static final String selectFemale = "选择女生";
    public static final String prefMale = "偏好男生";
    public static final String prefFemale = "偏好女生";
    public static final String skip = "跳过";

    // Reader
    public static final String readerPage = "阅读页";
    public static final String backToParent = "返回";
    public static final String addBookmark = "添加书签";
    public static final String removeBookmark = "删除书签";
    public static final String nightMode = "夜间模式";
    public static final String dayMode = "日间模式";
    /**
     * settings and settingsClick hold different values, so the reader's settings and the mine
     * page's settings are reported apart.
     */
    public static final String settings = "阅读设置";
    public static final String moreSettings = "更多设置";
    public static final String listenBook = "听书";
    public static final String reportError = "章节报错";
    public static final String more = "更多";
    public static final String readCache = "缓存";
    public static final String catalog = "目录";
    public static final String readPoints = "阅读积分";
    public static final String refresh = "刷新章节";
    /**
     * One label per page-turn style of the reader, so the chosen style can be reported by its own
     * string.
     */
    public static final String pageFlipPaper = "覆盖翻页";
    public static final String pageFlipSimulation = "仿真翻页";
    public static final String pageFlipScroll = "滚动翻页";
    public static final String pageFlipVertical = "上下翻页";
    public static final String pageFlipNone = "无翻页动画";

    /**
     * Private, so the class only holds constants and is never instantiated.
     */
    private StatEventNames() {
    }
}
