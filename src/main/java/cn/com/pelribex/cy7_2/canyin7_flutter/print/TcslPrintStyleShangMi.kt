/*
 * Pads receipt text with spaces for the ShangMi layout, using widths measured by
 * getWordCountRegex. Centred text targets a 32-column line, while a two-part row puts the name in
 * 16 columns and right-aligns the number in 5.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.print

/*
* 类名：TcslPrintStyleShangMi
* 描述：商米打印机打印格式
*/
class TcslPrintStyleShangMi : TcslPrintStyle() {
    // 大号字体左右排版
    override fun formatBigToLeftAndRight(name: String, num: String): String {
        var nameStr = name;
        var numStr = num;
        // Names narrower than 16 are padded on the right; a width of 10 gets 6 trailing spaces,
        // while widths of 16 or more are left as they are.
        val nRegex = getWordCountRegex(name)
            if (nRegex < 16) {
                val count = 16 - getWordCountRegex(name)
                var space = "";
                for (i in 0 until count) {
                    space = "$space "
                }
                nameStr += space;
            }

        // Numbers narrower than 5 get leading spaces, so width 2 gets 3 spaces and ends flush at
        // column 21 after a padded name.
        if (getWordCountRegex(num) < 5) {
            val count = 5 - getWordCountRegex(num)
            var space = "";
            for (i in 0 until count) {
                space = "$space "
            }
            numStr = "$space$num";
        }

        return nameStr + numStr
    }


    /**
     * Prefixes one space for each of (32 − width) / 2 steps. For example, width 20 gives 6 steps
     * and 6 spaces. Widths of 32 or more are returned unchanged.
     */
    override fun formatCenterString(barCode: String): String {
        var code: String = barCode;
        if (getWordCountRegex(barCode) < 32) {
            val count = (32 - getWordCountRegex(barCode)) / 2;
            for (i in 0 until count) {
                code = " $code"
            }
        }
        return code;
    }

}
