/*
 * Reads an 8-byte value from a MIFARE Classic card over NFC for the hosting Activity. init ties
 * foreground dispatch to the owner's lifecycle, then looks up the adapter and builds the
 * PendingIntent that delivers discovered tags back to the same Activity. The Activity passes each
 * such intent to the static doReadCard, which authenticates sector 0, reads block 2 and hands the
 * result to onSuccess, or a message to onError.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.reader

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.MifareClassic
import android.nfc.tech.MifareUltralight
import android.nfc.tech.Ndef
import android.os.Build
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import cn.com.pelribex.cy7_2.canyin7_flutter.util.DebugLog

import com.lkl.cloudpos.util.HexUtil

import java.util.Arrays

class NfcReader {

    private var nfcAdapter: NfcAdapter? = null
    private lateinit var pIntent: PendingIntent

    fun init(
        activity: Activity,
        owner: LifecycleOwner,
        onNotSupport: ((String) -> Unit)? = null
    ) {
        // Android allows foreground dispatch only while the Activity is resumed, so it is enabled
        // on ON_RESUME and disabled on ON_PAUSE instead of being enabled once.
        owner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                DebugLog.e("onStateChanged event=$event")
                when (event) {
                    Lifecycle.Event.ON_RESUME -> {
                        onResume(activity)
                    }
                    Lifecycle.Event.ON_PAUSE -> {
                        nfcAdapter?.disableForegroundDispatch(activity)
                    }
                    else -> {}
                }
            }
        })

        onCreate(activity, onNotSupport)
    }

    private fun onCreate(
        context: Activity,
        onNotSupport: ((String) -> Unit)? = null
    ) {
        try {
            nfcAdapter = NfcAdapter.getDefaultAdapter(context)
            if (nfcAdapter == null) onNotSupport?.invoke("设备不支持NFC功能")
        } catch (e: Throwable) {
            onNotSupport?.invoke("设备不支持NFC功能")
        }
        // Returning here leaves pIntent unassigned, which is harmless because onResume reads it
        // only inside nfcAdapter?.let.
        if (nfcAdapter == null) return
        // 标签被发现时重新投递给当前Activity
        pIntent = PendingIntent.getActivity(
            context, 0,
            Intent(
                context,
                context.javaClass
            ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
            PendingIntent.FLAG_MUTABLE
        )
    }

    private fun onResume(activity: Activity) {
        nfcAdapter?.let {
            val filters = arrayOf(
                IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED),
                IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED),
                IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)
            )
            // Each inner array is matched as a whole, so a tag fits ACTION_TECH_DISCOVERED only if
            // it reports all three techs; other tags can still arrive through the NDEF or TAG
            // filters.
            val techLists = arrayOf(
                arrayOf(
                    Ndef::class.java.name,
                    MifareClassic::class.java.name,
                    MifareUltralight::class.java.name
                ),
            )
            DebugLog.e("enableForegroundDispatch")
            it.enableForegroundDispatch(activity, pIntent, filters, techLists)
        }
    }

    companion object {
        val KEY_DEFAULT = byteArrayOf(
            0xFF.toByte(),
            0xFF.toByte(),
            0xFF.toByte(),
            0xFF.toByte(),
            0xFF.toByte(),
            0xFF.toByte()
        )

        fun doReadCard(
            intent: Intent,
            onError: ((String?) -> Unit)? = null,
            onSuccess: ((String) -> Unit)? = null
        ) {
            DebugLog.e("doReadCard")
            // API 33 added the typed getParcelableExtra; older releases only offer the untyped
            // one.
            val tag: Tag? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(NfcAdapter.EXTRA_TAG, Tag::class.java)
            } else {
                intent.getParcelableExtra(NfcAdapter.EXTRA_TAG)
            }
            // An intent without a tag returns without calling either callback.
            if (tag != null) {
                for (item in tag.techList) {
                    Log.d("procNFCIntent tech=", "$item")
                }
                var mfc: MifareClassic? = null
                try {
                    // For a tag without MifareClassic support this yields null, so connect throws
                    // and the catch reports it through onError.
                    mfc = MifareClassic.get(tag)
                    mfc.connect()
                    var retCode = ""
                    // Sector 0 spans blocks 0 to 3 on MIFARE Classic, so authenticating it with
                    // key B is what permits readBlock(2).
                    val authKeyBSucc = mfc.authenticateSectorWithKeyB(0, KEY_DEFAULT)
                    if (authKeyBSucc) {
                        var block: ByteArray? = mfc.readBlock(2) //从第2块开始读取
                        // readBlock returns a full 16-byte block, and copyOf keeps bytes 0 to 7.
                        block = Arrays.copyOf(block, 8) //只取前8个字节
                        retCode = "读取成功" + HexUtil.bcd2str(block)
                        Log.d("retCode", retCode)
                        onSuccess?.invoke(HexUtil.bcd2str(block))
                    } else {
                        onError?.invoke("Auth error")
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                    onError?.invoke(e.message)
                } finally {
                    // Runs after success, failed authentication or an exception, releasing the tag
                    // connection; mfc is still null if get threw.
                    mfc?.close()
                }
            }
        }
    }


}
