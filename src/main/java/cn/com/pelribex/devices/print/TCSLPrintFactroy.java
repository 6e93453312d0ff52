/*
 * Chooses and constructs the TcslPrinter subclass for a device type code from Constants. Several
 * codes share a class: the five SHANGMI variants share PrinterShangMi, and ShanDe, ZhongXin and
 * TongLian share PrinterShanDe. Any code without a case falls back to PrinterNormal.
 */
package cn.com.pelribex.devices.print;

import android.content.Context;

import cn.com.pelribex.devices.Constants;

public class TCSLPrintFactroy {
    /**
     * The context must be an Activity, because the base constructor casts it and throws
     * IllegalArgumentException otherwise. Each call builds a new printer, and the shown subclasses
     * bind a service or open the printer in their constructors, so callers pair each instance with
     * unRegister.
     */
    public static TcslPrinter create(Context mContext, int type){
        TcslPrinter result;
        switch (type){
            case Constants.LKL:
                result = new PrinterLaKaLa(mContext);
                break;
            case Constants.WANGPOS:
                //旺pos
                result = new PrinterWangPos(mContext);
                break;
            case Constants.HEZIZHIFU:
                result = new PrinterHeZi(mContext);
                break;
            case Constants.WangPlus:
                result = new PrinterWangPlus(mContext);
                break;
            case Constants.SHANGMI:
            case Constants.SHANGMIV1S:
            case Constants.SHANGMIP1:
            case Constants.SHANGMIV2SE:
            case Constants.SHANGMIV2SPLUS:
                result = new PrinterShangMi(mContext);
                break;
            case Constants.ShanDe:
            case Constants.ZhongXin:
            case Constants.TongLian:
                result = new PrinterShanDe(mContext);
                break;
            case Constants.JianShe:
                result = new PrinterJianShe(mContext);
                break;
            case Constants.MEITUAN:
                result = new PrinterMeituan(mContext);
                break;
            case Constants.UMS:
                result = new PrinterUMS(mContext);
                break;
            case Constants.FEIPOS:
                result = new PrinterFeiFan(mContext);
                break;
            case Constants.CPOS:
                result = new PrinterCPos(mContext);
                break;
            default:
                result = new PrinterNormal(mContext);
                break;

        }
        return result;
    }
}
