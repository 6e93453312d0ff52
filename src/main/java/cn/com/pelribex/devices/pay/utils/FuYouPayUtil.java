/*
 * Static helpers used by PayFuYou: one checks that an intent resolves to an activity before
 * launch, the other turns an amount into a short decimal string.
 */
package cn.com.pelribex.devices.pay.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

public class FuYouPayUtil {
    /**
     * 检查某个intent 是否存在
     *
     * @param intent 用于检查的intent
     * @return true存在，false不存在
     */
    public static boolean isIntentExisting(Intent intent, Context context) {
        final PackageManager packageManager = context.getPackageManager();
        // 查询所有符合intent的默认Activity
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.size() > 0;
    }
    /**
     * 格式化金额，保留至多两位小数，出错时返回"0"
     */
    public static String pointCountInfo(Double total_fee){
        String result="0";
        try {
            DecimalFormat fmt = new DecimalFormat("####0.00");
            // The BigDecimal holds the double's exact value. Formatting it with "####0.00" rounds
            // to two decimals, and parsing brings it back to a Double.
            BigDecimal bd=new BigDecimal(total_fee);
            Double rounded = Double.parseDouble(fmt.format(bd));

            DecimalFormat moneyFmt = new DecimalFormat("###.##"); //字符格式化
            // "###.##" drops trailing zeros, so 1234.0 becomes "1234" and 12.50 becomes "12.5". A
            // null input fails on unboxing, and NaN fails in BigDecimal. Both land in the catch
            // and give "0".
            result = moneyFmt.format(rounded);
        } catch (Exception e) {
            result = 0+"";
        }
        return result;
    }


}
