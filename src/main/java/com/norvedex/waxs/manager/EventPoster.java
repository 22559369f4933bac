/*
 * Publishes app-wide notifications on the default EventBus through static helpers, so senders need
 * no reference to their receivers. EventBus picks subscribers by the event's class. Marker events
 * with no fields, such as RefreshShelfChangeEvent, signal by type alone, while others carry ids,
 * counts or flags. The class holds no state of its own; all shared state lives in the default
 * EventBus instance. Every helper posts normally except postSignIn, which posts sticky.
 */
package com.norvedex.waxs.manager;

import com.norvedex.waxs.bean.AccChangeEvent;
import com.norvedex.waxs.bean.ChangeBookEvent;
import com.norvedex.waxs.bean.ChangeCatalogStatusEvent;
import com.norvedex.waxs.bean.ChangeScPageEvent;
import com.norvedex.waxs.bean.ChannelBean;
import com.norvedex.waxs.bean.CloseDrawerEvent;
import com.norvedex.waxs.bean.CommentNumEvent;
import com.norvedex.waxs.bean.FeedBackFlagEvent;
import com.norvedex.waxs.bean.FontDownloadEvent;
import com.norvedex.waxs.bean.LoginInOrOutEvent;
import com.norvedex.waxs.bean.PayStateEvent;
import com.norvedex.waxs.bean.PushMsgEvent;
import com.norvedex.waxs.bean.RefreshAddressEvent;
import com.norvedex.waxs.bean.RefreshCoinEvent;
import com.norvedex.waxs.bean.RefreshCollectionListEvent;
import com.norvedex.waxs.bean.SelectAddressEvent;
import com.norvedex.waxs.bean.ShareSuccessEvent;
import com.norvedex.waxs.bean.SignInEvent;
import com.norvedex.waxs.bean.SnatchJoinEvent;
import com.norvedex.waxs.bean.TaskEvent;
import com.norvedex.waxs.bean.UpdateShuJiaEvent;
import com.norvedex.waxs.bean.UpdateTabEvent;
import com.norvedex.waxs.bean.UpgradeDownloadEvent;
import com.norvedex.waxs.bean.UpgradeFailEvent;
import com.norvedex.waxs.bean.support.RecreateReadActivity;
import com.norvedex.waxs.bean.support.RefreshCommentEvent;
import com.norvedex.waxs.bean.support.RefreshShelfChangeEvent;
import com.norvedex.waxs.bean.support.SubEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class EventPoster {

    /**
     * Like every helper here except the two upgrade ones, this builds a fresh event per call, and
     * the bus delivers it to subscribers of that type registered at that moment.
     */
    public static void postRefreshCollection() {
        EventBus.getDefault().post(new RefreshCollectionListEvent());
    }

    // 更新书架列表
    public static void postRefreshShelf() {
        EventBus.getDefault().post(new RefreshShelfChangeEvent());
    }

    // 订阅消息
    public static void postSub(String msgName,String mesgContent) {
        // Both strings go into one SubEvent, the name first and the content second.
        EventBus.getDefault().post(new SubEvent(msgName,mesgContent));
    }

    /**
     * Passes the caller's event object straight to the bus instead of building a new one;
     * postUpgradeFail does the same.
     */
    public static void postUpgradeDownload(UpgradeDownloadEvent event) {
        EventBus.getDefault().post(event);
    }
    public static void postUpgradeFail(UpgradeFailEvent event) {
        EventBus.getDefault().post(event);
    }

    /**
     * Posts an empty RecreateReadActivity marker, whose type alone tells subscribers to act.
     */
    public static void postRecreateRead() {
        EventBus.getDefault().post(new RecreateReadActivity());
    }

    //下载字体
    public static void postFontDownload(String path, int isDownLoad) {
        // Carries the path and the isDownLoad int to subscribers exactly as given.
        EventBus.getDefault().post(new FontDownloadEvent(path, isDownLoad));
    }

    public static void postPushMsg(){
        EventBus.getDefault().post(new PushMsgEvent());
    }

    public static void postCloseDrawer(){
        EventBus.getDefault().post(new CloseDrawerEvent());
    }

    public static void postLoginInOrOut(boolean isLogin){
        EventBus.getDefault().post(new LoginInOrOutEvent(isLogin));
    }

    public static void postAccChange(){
        EventBus.getDefault().post(new AccChangeEvent());
    }

    //刷新评论
    public static void postRefreshComment(int bookId){
        EventBus.getDefault().post(new RefreshCommentEvent(bookId));
    }

    //改变目录章节状态
    public static void postChangeCatalogStatus(int bookId,int volume_id,int chapter_id){
        // The ids go to the constructor in the same order they arrive: book, volume, then chapter.
        EventBus.getDefault().post(new ChangeCatalogStatusEvent(bookId,volume_id,chapter_id));
    }
    //签到
    public static void postSignIn(int day){
        // Posted sticky: EventBus keeps this latest SignInEvent and hands it to subscribers that
        // register later for sticky delivery, until it is removed or a newer one replaces it.
        EventBus.getDefault().postSticky(new SignInEvent(day));
    }

    //做任务
    public static void postTask(int taskId, int max) {
        // Sends the task id together with its max value; any counting is left to subscribers.
        EventBus.getDefault().post(new TaskEvent(taskId,max));
    }
    //改变页数
    public static void postChangeScPage(int page){
        EventBus.getDefault().post(new ChangeScPageEvent(page));
    }
    //支付界面的传值
    public static void postPayState(int chosePosition){
        EventBus.getDefault().post(new PayStateEvent(chosePosition));
    }
    //更新书架
    public static void postUpdateShuJia(){
        EventBus.getDefault().post(new UpdateShuJiaEvent());
    }

    public static void postRefreshCoin(){
        EventBus.getDefault().post(new RefreshCoinEvent());
    }

    public static void postRefreshAddress(){
        EventBus.getDefault().post(new RefreshAddressEvent());
    }

    public static void postShareSuccess(){
        EventBus.getDefault().post(new ShareSuccessEvent());
    }

    public static void postSelectAddress(int id){
        EventBus.getDefault().post(new SelectAddressEvent(id));
    }
    //抢书完成
    public static void postSnatchJoin(){
        EventBus.getDefault().post(new SnatchJoinEvent());
    }

    public static void postCommentNum(int id,int num){
        EventBus.getDefault().post(new CommentNumEvent(id,num));
    }

    public static void postFeedBackFlag(int flag){
        EventBus.getDefault().post(new FeedBackFlagEvent(flag));
    }
    public static void postChangeBook(int bookId,int chapterId,String bookName){
        // Bundles the book id, chapter id and book name into one ChangeBookEvent, so a subscriber
        // receives all three at once.
        EventBus.getDefault().post(new ChangeBookEvent(bookId,chapterId,bookName));
    }

    public static void postUpdateTab(List<ChannelBean> channelBeans){
        EventBus.getDefault().post(new UpdateTabEvent(channelBeans));
    }
}
