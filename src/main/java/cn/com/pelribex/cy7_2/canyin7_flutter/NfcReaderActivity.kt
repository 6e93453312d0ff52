/*
 * A card-reading page that sets up NFC foreground dispatch itself and returns the card number to
 * the caller. initNfc gets the adapter and builds the PendingIntent, and it offers to open the NFC
 * settings screen if NFC is disabled. onResume enables dispatch and onPause disables it, so tags
 * are routed to this page only while it is in the foreground. The tag Intents arrive in
 * onNewIntent and are decoded by NfcReader.doReadCard, which only the success path turns into a
 * RESULT_OK result.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter

import android.app.Activity
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NfcAdapter
import android.nfc.tech.MifareClassic
import android.nfc.tech.MifareUltralight
import android.nfc.tech.Ndef
import android.provider.Settings
import androidx.activity.OnBackPressedCallback
import cn.com.pelribex.cy7_2.canyin7_flutter.base.BaseActivity
import cn.com.pelribex.cy7_2.canyin7_flutter.base.EmptyViewModel
import cn.com.pelribex.cy7_2.canyin7_flutter.databinding.ActivityReadCardBinding
import cn.com.pelribex.cy7_2.canyin7_flutter.reader.NfcReader

class NfcReaderActivity : BaseActivity<ActivityReadCardBinding, EmptyViewModel>() {

    var nfcAdapter: NfcAdapter? = null
    lateinit var pIntent: PendingIntent

    companion object {
        val RESP_CARD_NO = "cardNo";
        val RESP_TYPE = "type";

        fun startPageForResult(activity: Activity, requestCode: Int) {
            val intent = Intent(activity, NfcReaderActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun createViewModel(): EmptyViewModel = emptyViewModel()
    override fun getContentView() = R.layout.activity_read_card

    override fun initData() {
    }

    override fun initView() {
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBack()
            }
        })

        mBinding.flPic.setOnClickListener { handleBack() }
        initNfc()
    }

    private fun initNfc() {
        try {
            // Any throwable from the lookup is caught, so nfcAdapter stays null and the null check
            // below shows the unsupported notice again and returns.
            nfcAdapter = NfcAdapter.getDefaultAdapter(this)
        } catch (e: Throwable) {
            e.printStackTrace()
            showMessageShort("设备不支持NFC功能")
        }
        if (nfcAdapter == null) {
            showMessageShort("设备不支持NFC功能")
            return
        }
        // SINGLE_TOP delivers tag Intents to this running instance through onNewIntent instead of
        // starting a new one. FLAG_MUTABLE lets the system add the tag extras. pIntent is set only
        // after nfcAdapter is non-null, so onResume can rely on it whenever the adapter exists.
        pIntent = PendingIntent.getActivity(this, 0, Intent(this, javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE)
        if (nfcAdapter?.isEnabled == false) {
            enableDialog()
        }
    }

    /**
     * Set when the user chooses to open NFC settings, so that onResume runs initNfc again after
     * returning and picks up the new enabled state.
     */
    private var isEnableNfcExecuted = false

    private fun enableDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("提醒")
        builder.setMessage("手机NFC开关未打开，是否现在去打开？")
        // Declining to enable NFC closes the page, because it cannot read cards without NFC.
        builder.setNeutralButton("否") { dialog, which ->
            dialog.dismiss()
            finish()
        }
        builder.setNegativeButton("是") { dialog, which ->
            isEnableNfcExecuted = true
            startActivity(Intent(Settings.ACTION_NFC_SETTINGS))
            dialog.dismiss()
        }
        builder.create().show()
    }

    private fun handleBack() {
        finish()
    }

    override fun onResume() {
        super.onResume()
        if (isEnableNfcExecuted) {
            initNfc()
        }
        val adapter = nfcAdapter
        if (adapter != null) {
            val filters = arrayOf(IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED), IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED), IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED))
            // Android treats one inner array as an AND, so this tech entry matches only tags that
            // support Ndef, MifareClassic and MifareUltralight all together. Other tags still
            // reach the page through the TAG_DISCOVERED filter.
            val techLists = arrayOf(arrayOf(Ndef::class.java.name, MifareClassic::class.java.name, MifareUltralight::class.java.name))
            adapter.enableForegroundDispatch(this, pIntent, filters, techLists)
        }
    }

    override fun onPause() {
        super.onPause()
        // Foreground dispatch must be released before the activity leaves the foreground, and it
        // is enabled again on every onResume.
        nfcAdapter?.disableForegroundDispatch(this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        // Unlike the success path in NfcReader1Activity, this one returns only the card number and
        // never a type extra.
        NfcReader.doReadCard(
            intent,
            { showMessageShort(it ?: "读卡失败") },
            {
                val intent = Intent()
                intent.putExtra(RESP_CARD_NO, it)
                setResult(RESULT_OK, intent)
                finish()
            }
        )
    }

}
