/*
 * Card-reading screen. It starts a read when the screen opens and returns the card number to the
 * caller as a result. The reader, device capabilities and starting read type are taken from
 * PrintConfig when the activity is constructed. When the device supports both magnetic and RF
 * reads, a radio group lets the user switch between them. Any switch is reported back under
 * RESP_TYPE, both on success and when the user backs out.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.base

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.View

import androidx.activity.OnBackPressedCallback

import cn.com.pelribex.cy7_2.canyin7_flutter.R
import cn.com.pelribex.cy7_2.canyin7_flutter.databinding.ActivityReadCardBinding
import cn.com.pelribex.cy7_2.canyin7_flutter.device.SunmiDeviceItem
import cn.com.pelribex.cy7_2.canyin7_flutter.print.PrintConfig
import cn.com.pelribex.cy7_2.canyin7_flutter.reader.TcslReadCardFactory
import cn.com.pelribex.devices.readcard.OnReadCardInterface
import cn.com.pelribex.devices.readcard.TcslReader

class ReaderActivity : BaseActivity<ActivityReadCardBinding, EmptyViewModel>() {
    override fun createViewModel(): EmptyViewModel {
        return emptyViewModel()
    }

    override fun getContentView(): Int {
        return R.layout.activity_read_card
    }

    companion object {
        fun startPageForResult(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, ReaderActivity::class.java), requestCode)
        }

        val RESP_CARD_NO: String = "cardNo"
        val RESP_TYPE: String = "type"
    }

    /**
     * Built at construction, before onCreate; lifecycle calls below pass pause, new intents and
     * destroy on to it.
     */
    private val reader: TcslReader = TcslReadCardFactory.create(this)
    private val deviceItem: SunmiDeviceItem? = PrintConfig.configBean.deviceItem

    private val initType: Int = PrintConfig.configBean.readCardType

    /**
     * 0 means RF (readM1), 1 means magnetic (readMSG); it changes only through the radio group.
     */
    private var curType: Int = initType

    override fun initView() {
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBack()
            }
        })
        mBinding.flPic.setOnClickListener {
            handleBack()
        }
    }

    private fun handleBack() {
        // Backing out after a type change returns RESULT_OK with only RESP_TYPE and no card
        // number. Without a change, no result is set and the caller gets the default canceled
        // result.
        if (curType != initType) {
            val intent = Intent()
            carryTypeChange(intent)
            setResult(RESULT_OK, intent)
        }
        finish()
    }


    override fun onDestroy() {
        reader.cancel()
        super.onDestroy()
    }

    override fun onPause() {
        reader.onPause()
        super.onPause()
    }

    /**
     * Handed to the reader before the base class so it can use data delivered by a new intent.
     */
    override fun onNewIntent(intent: Intent?) {
        reader.onNewIntent(intent)
        super.onNewIntent(intent)
    }

    private fun carryTypeChange(intent: Intent) {
        // For example, initType 0 and a switch to the magnetic option adds type=1; an unchanged
        // type adds nothing.
        if (curType != initType)
            intent.putExtra(RESP_TYPE, curType)
    }

    override fun initData() {
        reader.setmListener(object : OnReadCardInterface {
            override fun notSupport() {
                Log.e(ReaderActivity.Companion.javaClass.name, "notSupport")
                // The toast is posted to the UI thread, so this callback works whichever thread
                // the reader calls it on.
                runOnUiThread {
                    showMessageLong("设备不支持读卡")
                }
            }

            override fun readError(message: String?) {
                Log.e(ReaderActivity.Companion.javaClass.name, "readError $message")
                runOnUiThread {
                    showMessageLong("读卡失败：$message")
                }
            }

            // Success ends the screen with RESP_CARD_NO plus any changed type.
            override fun reaOk(cardNo: String?) {
                val intent = Intent()
                intent.putExtra(RESP_CARD_NO, cardNo)
                carryTypeChange(intent)
                setResult(RESULT_OK, intent)
                finish()
            }

        })
        // With no device item in the config, no read is started and the radio group keeps its
        // layout visibility.
        deviceItem?.apply {
            // Both read types are supported, so the choice is shown and each change saves the type
            // before starting that read.
            if (isSupportReadMSG && isSupportReadM1) {
                mBinding.rg.visibility = View.VISIBLE
                mBinding.rg.setOnCheckedChangeListener { _, checkedId ->
                    when (checkedId) {
                        R.id.tv_rf -> {
                            saveType(0)
                            readM1()
                        }
                        R.id.tv_mag -> {
                            saveType(1)
                            readMSG()
                        }
                    }
                }
                // Selects the button matching curType: 1 picks magnetic, any other value picks RF.
                if (curType == 1) {
                    mBinding.rg.check(R.id.tv_mag)
                    readMSG()
                } else {
                    mBinding.rg.check(R.id.tv_rf)
                    readM1()
                }
            } else if (isSupportReadMSG) {
                readMSG()
            } else if (isSupportReadM1) {
                readM1()
            }
        }
    }


    private fun readM1() {
        try {
            reader.readM1()
        } catch (e: Throwable) {
            showMessageLong("请检查设备是否支持该功能")
        }
    }

    private fun readMSG() {
        try {
            reader.readMSG()
        } catch (e: Throwable) {
            showMessageLong("请检查设备是否支持该功能")
        }
    }


    private fun saveType(type: Int) {
        this.curType = type
    }

}
