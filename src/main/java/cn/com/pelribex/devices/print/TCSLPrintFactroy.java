package cn.com.pelribex.devices.print;

import android.content.Context;

public class TCSLPrintFactroy {
    public static TcslPrinter create(Context mContext, int type){
        TcslPrinter result;
        switch (type){
            case 1:
                result = new PrinterLaKaLa(mContext);
                break;
            case 2:
                //旺pos
                result = new PrinterWangPos(mContext);
                break;
            case 4:
                result = new PrinterHeZi(mContext);
                break;
            case 18:
                result = new PrinterWangPlus(mContext);
                break;
            case 5:
            case 13:
            case 16:
            case 24:
            case 25:
                result = new PrinterShangMi(mContext);
                break;
            case 11:
            case 12:
            case 15:
                result = new PrinterShanDe(mContext);
                break;
            case 14:
                result = new PrinterJianShe(mContext);
                break;
            case 6:
                result = new PrinterMeituan(mContext);
                break;
            case 7:
                result = new PrinterUMS(mContext);
                break;
            case 9:
                result = new PrinterFeiFan(mContext);
                break;
            case 8:
                result = new PrinterCPos(mContext);
                break;
            default:
                result = new PrinterNormal(mContext);
                break;

        }
        return result;
    }
}
