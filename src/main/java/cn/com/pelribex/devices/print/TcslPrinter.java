/*
 * Base class for device printers. The public print wraps a subclass's print(Collection) in an
 * RxJava Observable that runs on the io scheduler and delivers results on the main thread.
 * Subclasses report back through printOk, printError and notSupport, which push onto the emitter
 * saved for the current subscription. The class also holds the center-padding helpers and the list
 * of printable device types.
 */
package cn.com.pelribex.devices.print;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import cn.com.pelribex.devices.Constants;
import cn.com.pelribex.devices.NotSupportException;
import cn.com.pelribex.devices.print.bean.BasePrintItem;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Collection;

/**
 * 打印类
 */
public abstract class TcslPrinter {
    protected String TAG ;
    protected Context mContext;
    protected OnPrinterListener mListener;
    private Handler mHandler;
    protected Activity mActivity;
    private Collection<BasePrintItem> beans;
    /**
     * Replaced on each subscription, and the report methods always use the most recent one.
     */
    ObservableEmitter<String> mEmitter;
    protected OnNotSupportListener onNotSupportListener;
    /**
     * Line widths for formatCenter, from 48 for small text down to 16 for extra large.
     */
    final int smallSize = 48;
    final int mediumSize = 32;
    final int largeSize = 24;
    final int extralargeSize = 16;

    public TcslPrinter(Context mContext) {
        TAG = this.getClass().getSimpleName();
        this.mContext = mContext;
        try {
            // A failed cast becomes IllegalArgumentException, so a non-Activity context is
            // rejected at construction.
            mActivity = (Activity) mContext;
        } catch (Exception e) {
            throw new IllegalArgumentException("the context must be activity");
        }
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void setOnNotSupportListener(OnNotSupportListener onNotSupportListener) {
        this.onNotSupportListener = onNotSupportListener;
    }

    public Observable<String> print(final Collection<BasePrintItem> beans, final OnPrinterListener listener) {

        // Nothing runs until subscription. Each subscription stores its emitter and then runs the
        // subclass print on an io thread.
        return Observable.create((ObservableOnSubscribe<String>) emitter -> {
            this.mEmitter = emitter;
            print(beans);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    }





    protected abstract void print(Collection<BasePrintItem> beans) throws RemoteException;


    protected void notSupport() {
        // The listener is notified even when no job is running.
        if (mEmitter != null) {
            mEmitter.onError(new NotSupportException());
        }
        if (onNotSupportListener != null) {
            onNotSupportListener.onNotSupport();
        }
    }

    protected void printError(String message) {
        // Skipped once the subscriber has disposed, while printOk has no such check.
        if (mEmitter != null && !mEmitter.isDisposed()) {
            mEmitter.onError(new RuntimeException(message));
        }
    }

    protected void printOk() {
        if (mEmitter != null) {
            mEmitter.onNext("");
            mEmitter.onComplete();
        }
    }

    /**
     * Pads only on the left. For example, width 32 and a counted width of 12 give 10 spaces, and a
     * text wider than the width gets none because surplus/2 is not positive.
     */
    protected String formatCenter(int width, String text) {
        int textWidth = getWordCountRegex(text);
        int surplus = width - textWidth;
        int i = 0;
        StringBuilder space = new StringBuilder();
        while (i < surplus / 2) {
            space.append(" ");
            i++;
        }
        space.append(text);
        return space.toString();
    }

    public static int getWordCountRegex(String s) {
        s = s.replaceAll("", "**");
        return s.length();
    }

    public static boolean isSupportPrint(int printerType) {
        return printerType == Constants.LKL || printerType == Constants.WANGPOS
                || printerType == Constants.ZHANGBEI
                || printerType == Constants.HEZIZHIFU
                || printerType == Constants.SHANGMI
                || printerType == Constants.MEITUAN
                || printerType == Constants.UMS
                || printerType == Constants.CPOS
                || printerType == Constants.FEIPOS
                || printerType == Constants.ShanDe
                || printerType == Constants.SHANGMIV1S
                || printerType == Constants.JianShe
                || printerType == Constants.TongLian
                || printerType == Constants.SHANGMIP1
                || printerType == Constants.WangPlus
                || printerType == Constants.P2_TL
                || printerType == Constants.A7
                || printerType == Constants.A8
                || printerType == Constants.SHANGMIV2SE
                || printerType == Constants.SHANGMIV2SPLUS
                || printerType == Constants.P2_FY
                || printerType == Constants.SANHE
                || printerType == Constants.YIMIN
                || printerType == Constants.HC800
                || printerType == Constants.RfidR860S;

    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        return false;
    }

    /**
     * Does nothing by default. Subclasses that bind services or open the printer override it and
     * call super.
     */
    public void unRegister() {
    }


    public interface OnNotSupportListener{
        void onNotSupport();

    }
}
