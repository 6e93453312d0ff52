/*
 * Base class for payment channels. The constructor requires an Activity context and records the
 * app's package name. The public pay stores the listener and a 14-digit local timestamp, then
 * hands off to the subclass's protected pay. Subclasses report through mListener and override
 * onActivityResult to handle the results of the activities they start.
 */
package cn.com.pelribex.devices.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import cn.com.pelribex.devices.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class TcslPay {
    protected static final int PAY=28415;
    protected Context mContext;
    protected Activity mActivity;
    protected OnPayListener mListener;
    protected String pkName;
    /**
     * Uses the runtime subclass name, so a PayFuYou instance logs as "PayFuYou".
     */
    protected String TAG = this.getClass().getSimpleName();
    protected String timeStamp;
    public TcslPay( Context context){
        mContext=context;
        try {
          // Looks up this app's own package. If the lookup throws, pkName stays null and
          // construction continues.
          pkName=  mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // The cast comes after the package lookup. A non-Activity context fails here with
            // IllegalArgumentException, so no instance exists without an Activity.
            mActivity = (Activity) mContext;
        }catch (Exception e){
            throw new IllegalArgumentException("the context must be activity");
        }
    }


    public void pay(final double actual, final String orderNo, OnPayListener listener){
        // Set before delegating, because subclass pay methods report errors through mListener
        // right away.
        mListener = listener;
        // The timestamp is rebuilt on every pay call with the pattern yyyyMMddHHmmss, in the
        // default time zone.
        timeStamp=new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        pay( actual,  orderNo);
    }
    protected abstract void pay(double actual, String orderNo);

    public void unRegister(){
    }

    /**
     * 是否实现该接口的支付方式
     */
    public static boolean isSupportPay(int pyt) {
        // True for exactly fourteen codes. Any other value, including unknown ones, gives false.
        return pyt == Constants.HEZIZHIFU
                || pyt == Constants.LKL
                || pyt == Constants.WANGPOS
                || pyt == Constants.MEITUAN
                || pyt == Constants.UMS
                || pyt == Constants.CPOS
                || pyt == Constants.ShanDe
                || pyt == Constants.MiniWang
                || pyt == Constants.JianShe
                || pyt == Constants.P2Lite
                || pyt == Constants.P2_TL
                || pyt == Constants.WangPlus
                || pyt == Constants.A8
                || pyt == Constants.P2_FY;
    }
    /**
     * The default handles nothing and returns false. Subclasses return true only for results they
     * consumed.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        return  false;
    }
}
