/*
 * A card-reading page that hands NFC setup to NfcReader and returns the card number to the caller
 * as its activity result. initView registers the reader and routes both system back and taps on
 * flPic to handleBack. Each tag Intent that arrives in onNewIntent is decoded by
 * NfcReader.doReadCard. Its success callback puts the number, plus the read type if it changed,
 * into the result and finishes the page. curType starts equal to the configured readCardType, and
 * the type extra is added only while the two differ.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter

import android.app.Activity
import android.content.Intent
import androidx.activity.OnBackPressedCallback
import cn.com.pelribex.cy7_2.canyin7_flutter.base.BaseActivity
import cn.com.pelribex.cy7_2.canyin7_flutter.base.EmptyViewModel
import cn.com.pelribex.cy7_2.canyin7_flutter.databinding.ActivityReadCardBinding
import cn.com.pelribex.cy7_2.canyin7_flutter.print.PrintConfig
import cn.com.pelribex.cy7_2.canyin7_flutter.reader.NfcReader

class NfcReader1Activity : BaseActivity<ActivityReadCardBinding, EmptyViewModel>() {

    private val nfcReader = NfcReader()
    private val deviceItem = PrintConfig.configBean.deviceItem
    private val initType = PrintConfig.configBean.readCardType
    private var curType = initType

    companion object {
        val RESP_CARD_NO = "cardNo";
        val RESP_TYPE = "type";

        fun startPageForResult(activity: Activity, requestCode: Int) {
            val intent = Intent(activity, NfcReader1Activity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun createViewModel(): EmptyViewModel = emptyViewModel()

    override fun getContentView() = R.layout.activity_read_card

    override fun initData() {
    }

    override fun initView() {
        // The lambda shows a short notice that the phone's NFC is switched off.
        nfcReader.init(this, this) {
            showMessageShort("手机NFC功能没有打开")
        }
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBack()
            }
        })

        mBinding.flPic.setOnClickListener { handleBack() }
    }

    private fun handleBack() {
        // With no type change no result is set, so the caller receives Android's default
        // RESULT_CANCELED with no data.
        if (curType != initType) {
            val intent = Intent()
            carryTypeChange(intent)
            setResult(RESULT_OK, intent)
        }
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored Intent makes later getIntent calls see the newest tag rather than
        // the launch Intent.
        setIntent(intent)
        // A null error message falls back to a generic read-failure text, and the page stays open
        // so the card can be tried again.
        NfcReader.doReadCard(intent, {showMessageShort(it ?: "读卡失败")} , {
            val intent = Intent()
            intent.putExtra(RESP_CARD_NO, it)
            carryTypeChange(intent)
            setResult(RESULT_OK, intent)
            finish()
        })
    }

    private fun carryTypeChange(intent: Intent) {
        if (curType != initType) {
            //类型变更
            intent.putExtra(RESP_TYPE, curType)
        }
    }

}
