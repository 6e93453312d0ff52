/*
 * Turns Flutter method-channel print requests into printer items and hands them to a
 * caller-supplied print callback. dispatchMethod reads a JSON data string and a JSON config string
 * from the call. It parses the config into a ConfigBean and stores it in PrintConfig before
 * routing, so the branches read this call's settings. The method name then picks the response
 * class to parse and the PrintBill builder to use. Most branches print synchronously and reply
 * true at once, but the settled bill hands printing and the reply to MultiPrintThread, which
 * answers on the main looper after all copies are printed.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.print

import cn.com.pelribex.cy7_2.canyin7_flutter.channel.ChannelMethod
import cn.com.pelribex.cy7_2.canyin7_flutter.channel.ChannelParams
import cn.com.pelribex.cy7_2.canyin7_flutter.print.bean.AuditPrintResponse
import cn.com.pelribex.cy7_2.canyin7_flutter.print.bean.ConfigBean
import cn.com.pelribex.cy7_2.canyin7_flutter.print.bean.CrmSalePrintResponse
import cn.com.pelribex.cy7_2.canyin7_flutter.print.bean.DepositBill
import cn.com.pelribex.cy7_2.canyin7_flutter.print.bean.PrintReserveResponse
import cn.com.pelribex.cy7_2.canyin7_flutter.print.bean.PrintScOrderResponse
import cn.com.pelribex.cy7_2.canyin7_flutter.print.bean.PrintSettledBillResponse
import cn.com.pelribex.cy7_2.canyin7_flutter.print.bean.SettleResponse
import cn.com.pelribex.cy7_2.canyin7_flutter.util.DebugLog
import cn.com.pelribex.devices.print.bean.BasePrintItem

import com.google.gson.Gson

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

object PrintDispatcher {

    /**
     * One Gson instance parses both the config and every response type.
     */
    var gson = Gson()

    fun dispatchMethod(call: MethodCall, result: MethodChannel.Result, print: (printItems: List<BasePrintItem>) -> Unit) {
        val data = call.argument<String>(ChannelParams.KEY_DATA)
        val config = call.argument<String>(ChannelParams.KEY_CONFIG)

        DebugLog.e("json: $data")
        DebugLog.e("config: $config")

        // Falls back to a default ConfigBean when no config is passed or Gson returns null.
        val configBean = if (config != null) {
            gson.fromJson(config, ConfigBean::class.java) ?: ConfigBean()
        } else {
            ConfigBean()
        }
        // Stored before the when, because branches such as the order, audit, settled-bill and
        // guest-bill ones read PrintConfig.configBean rather than the local value.
        PrintConfig.configBean = configBean
        when (call.method) {
            ChannelMethod.METHOD_PRINT_SC_ORDER -> {
                val response = gson.fromJson(data, PrintScOrderResponse::class.java)
                // dadongFlg picks the DD order layout over the normal one.
                if (PrintConfig.configBean.dadongFlg) {
                    print(PrintBill.getDDOrderPrintItems(response))
                } else {
                    print(PrintBill.getNormalOrderPrintItems(response))
                }
                result.success(true)
            }
            ChannelMethod.METHOD_PRINT_RESERVE -> {
                val response = gson.fromJson(data, PrintReserveResponse::class.java)
                print(PrintBill.getScTempPrintItems(response))
                result.success(true)
            }
            ChannelMethod.METHOD_PRINT_SALE_CHARGE -> {
                val response = gson.fromJson(data, CrmSalePrintResponse::class.java)
                print(PrintBill.getSaleChargePrintItems(response))
                result.success(true)
            }
            ChannelMethod.METHOD_PRINT_DEPOSIT_STANDARD -> {
                val response= gson.fromJson(data, DepositBill::class.java)
                print(PrintBill.getDepositStandard(response))
                result.success(true)
            }
            ChannelMethod.METHOD_PRINT_CRM_CONSUME -> {//消费打印样式
                val response = gson.fromJson(data, SettleResponse::class.java)
                print(PrintBill.getCrmItems(response))
                result.success(true)
            }
            ChannelMethod.METHOD_PRINT_AUDIT->{//打印申请挂账
                val response = gson.fromJson(data,AuditPrintResponse::class.java)
                // isPrintPreview is passed through so the audit builder can vary its output.
                print(PrintBill.getAuditItems(response,PrintConfig.configBean.isPrintPreview))
                result.success(true)
            }
            else -> {
                // Every method not matched above is parsed as a PrintSettledBillResponse and
                // matched again below.
                val response = gson.fromJson(data, PrintSettledBillResponse::class.java)
                when (call.method) {
                    //打印结算单
                    ChannelMethod.METHOD_PRINT_SETTLED_BILL -> {
                        // The comparison with true treats a null isPrintCrm the same as false, so
                        // no CRM slip is printed.
                        val crmItems  = if (response.isPrintCrm==true)
                            PrintBill.getSettledBillCrmItems(response) else listOf()
                        val items=PrintBill.getSettlePrintItems(response)
                        val printNumber=PrintConfig.configBean.printNumber
                        // No result.success here; the thread replies only after all copies are
                        // printed, keeping the channel call pending until then.
                        MultiPrintThread(items, crmItems, printNumber, result, print).start()
                    }
                    //打印宾客联
                    ChannelMethod.METHOD_PRINT_GUEST_BILL -> {
                        // isPrintGuestPrice picks getGuestBillTwo; otherwise getGuestBill is used.
                        val items=if (PrintConfig.configBean.isPrintGuestPrice) PrintBill.getGuestBillTwo(response) else PrintBill.getGuestBill(response)
                        print(items)
                        result.success(true)
                    }
                    //打印预结单
                    ChannelMethod.METHOD_PRINT_PRESET_BILL -> {
                        print(PrintBill.getPreSettle(response))
                        result.success(true)
                    }
                    //打印押金单
                    ChannelMethod.METHOD_PRINT_DEPOSIT -> {
                        print(PrintBill.getDepositSettle(response))
                        result.success(true)
                    }
                    //打印加单
                    ChannelMethod.METHOD_PRINT_ADD_ORDER -> {
                        print(PrintBill.getAddOrderPrintItems(response))
                        result.success(true)
                    }
                }
            }
        }
    }

    /**
     * Prints an optional CRM slip and then several copies of a bill on a background thread, so the
     * sleeps between prints do not block the caller.
     */
    class MultiPrintThread(
            private val items: List<BasePrintItem>,
            private val crmItems: List<BasePrintItem>?,
            private val number: Int,
            private val result: MethodChannel.Result,
            val print: (printItems: List<BasePrintItem>) -> Unit
    ): Thread() {
        override fun run() {
            // The CRM slip goes first, followed by a 2-second pause before the bill copies.
            if (crmItems != null && crmItems.isNotEmpty()) {
                print(crmItems)//会员消费小票
                sleep(2000)
            }
            // Pauses 3 seconds only between copies; with number 3 it prints at once, then twice
            // more after 3-second waits. A number of 0 or less prints no copies but still replies
            // true.
            for (i in 0 until number) {
                if (i > 0) {
                    sleep(3000)
                }
                print(items)
            }
            // Flutter expects method-channel replies on the main thread, so the reply is posted to
            // the main looper.
            android.os.Handler(android.os.Looper.getMainLooper()).post { result.success(true) }
        }
    }

}
