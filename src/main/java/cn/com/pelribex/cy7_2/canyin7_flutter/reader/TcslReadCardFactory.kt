/*
 * Supplies the card reader: create returns a new ReaderShangMiP1 as the TcslReader.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.reader

import android.content.Context

import cn.com.pelribex.devices.readcard.ReaderShangMiP1
import cn.com.pelribex.devices.readcard.TcslReader

object TcslReadCardFactory {

    fun create(context: Context): TcslReader {
        return ReaderShangMiP1(context)
    }

}
