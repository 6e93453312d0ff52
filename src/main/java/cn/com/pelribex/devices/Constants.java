/*
 * Integer codes from 0 to 34, one per device or payment variant, each value used once. Other code
 * compares these values directly, for example TcslPay.isSupportPay. A new code therefore needs a
 * value not already taken, because two names sharing a value could not be told apart.
 */
package cn.com.pelribex.devices;

public class Constants {
    public static final int NORMAL = 0;
    public static final int LKL = 1;
    public static final int WANGPOS = 2;
    public static final int ZHANGBEI = 3;
    public static final int HEZIZHIFU = 4;
    public static final int SHANGMI = 5;
    public static final int MEITUAN = 6;
    public static final int UMS = 7;
    public static final int CPOS = 8;
    public static final int FEIPOS = 9;
    public static final int MiniWang = 10;
    public static final int ShanDe = 11;
    public static final int ZhongXin = 12;
    public static final int SHANGMIV1S = 13;
    public static final int JianShe = 14;
    public static final int TongLian  = 15;
    public static final int SHANGMIP1 = 16;
    public static final int P2_TL = 17;
    public static final int WangPlus=18;
    public static final int A3=19;
    public static final int P2Lite=20;
    public static final int P2Tong=21;
    public static final int A7=22;
    public static final int A8=23;
    public static final int SHANGMIV2SE = 24;
    public static final int SHANGMIV2SPLUS = 25;
    public static final int P2_FY =  26;
    public static final int SANHE =  27;
    public static final int IDATA_T2U=28;
    public static final int IDATA_T2X=29 ;
    public static final int ALINFC=30;
    public static final int YIMIN=31;
    public static final int HC800 = 32;
    public static final int HC710S = 33;
    public static final int RfidR860S = 34;
}
