/*
 * Turns an rx response stream into three callbacks for page code. onNext records the response and
 * works out whether its envelope code means success; onCompleted or onError then reports the
 * outcome through onFinish. The result and the success flag are instance fields that carry over
 * from onNext to that final call. The code is found by type for BaseBean and Base, and otherwise
 * by reading a field named code through reflection up the class chain.
 */
package com.norvedex.waxs.net;

import com.norvedex.waxs.bean.Base;
import com.norvedex.waxs.bean.BaseBean;
import com.norvedex.waxs.bean.TokenFailedEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.lang.reflect.Field;

import okhttp3.ResponseBody;
import retrofit2.HttpException;
import rx.Subscriber;

/**
 * The one subscriber for the server's responses (BookApi observables and other rx work).
 *
 * <ul>
 * <li>{@link #onSuccess(Object)}: every response that arrives, whatever its code; callers read the
 * code themselves (some act on particular failure codes).</li>
 * <li>{@link #onFail(String)}: the request brought no usable response (no connection, an HTTP
 * error status, an unreadable or empty body, or an error in the rx chain), with a message.</li>
 * <li>{@link #onFinish(boolean, Object, Throwable)}: last, in every case. {@code success} is true when
 * the response carries a success code (10000, or 200 for comments and chapters) or carries no code
 * at all; a response with another code finishes with {@code success == false}, the response
 * (which holds the server's message) and no throwable.</li>
 * </ul>
 * A response whose code says the token is no longer valid also posts {@link TokenFailedEvent}.
 */
public class ResponseSubscriber<T> extends Subscriber<T> {
    public static final int CODE_SUCCESS = 10000;
    public static final int CODE_SUCCESS_ROWS = 200;
    public static final int CODE_TOKEN_INVALID = 10001;

    /**
     * Set by onNext and handed to onFinish, so an onError that follows a response still passes
     * that response along.
     */
    private T result;
    private boolean received;
    private boolean success;

    public void onSuccess(T t) {
    }

    public void onFail(String message) {
    }

    public void onFinish(boolean success, T t, Throwable throwable) {
    }

    @Override
    public void onNext(T t) {
        received = true;
        result = t;
        // A null item never reaches onSuccess; it is reported through onFail with success left
        // false, so the later onFinish reports failure too.
        if (t == null) {
            success = false;
            onFail("服务器没有返回数据");
            return;
        }
        Integer code = codeOf(t);
        // A missing code counts as success: a response whose class has no code field finishes with
        // success true.
        success = code == null || isSuccess(code);
        // The token event is posted before onSuccess runs, whatever the subscriber then does with
        // the response.
        if (code != null && code == CODE_TOKEN_INVALID) {
            EventBus.getDefault().post(new TokenFailedEvent());
        }
        try {
            onSuccess(t);
        } finally {
            // Closed even when onSuccess throws, so a raw body never stays open after its
            // callback.
            if (t instanceof ResponseBody) {
                ((ResponseBody) t).close();
            }
        }
    }

    @Override
    public void onCompleted() {
        // A stream that completes with no item finishes as a success with a null result: received
        // false gives onFinish(true, null, null).
        onFinish(!received || success, result, null);
    }

    @Override
    public void onError(Throwable e) {
        // onFail comes before onFinish, so a subscriber can show the message first and then clear
        // its loading state in onFinish.
        onFail(messageOf(e));
        onFinish(false, result, e);
    }

    private static boolean isSuccess(int code) {
        return code == CODE_SUCCESS || code == CODE_SUCCESS_ROWS;
    }

    /**
     * The envelope's code: {@code code} of {@link Base} / {@link BaseBean}, or a field named
     * {@code code} in the response's class; null when the response has none.
     */
    private static Integer codeOf(Object response) {
        // BaseBean is tested before Base, so a class that is both uses BaseBean's code.
        if (response instanceof BaseBean) return ((BaseBean) response).code;
        if (response instanceof Base) return ((Base) response).code;
        Object value = fieldValue(response, "code");
        // A code field holding something other than a number gives null, which counts as success.
        return value instanceof Number ? ((Number) value).intValue() : null;
    }

    private static String messageOf(Throwable e) {
        if (e instanceof HttpException) {
            return "服务器错误(" + ((HttpException) e).code() + ")";
        }
        if (e instanceof IOException) {
            return "网络不给力，请稍后再试";
        }
        return e == null || e.getMessage() == null ? "请求失败" : e.getMessage();
    }

    private static Object fieldValue(Object target, String name) {
        if (target == null) return null;
        // Walks up from the response's class and stops before Object; the first declared field
        // with the name wins, so a subclass field hides a superclass one.
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            } catch (IllegalAccessException | RuntimeException e) {
                // An inaccessible field or any runtime failure ends the search with null instead
                // of going on to superclasses.
                return null;
            }
        }
        return null;
    }
}
