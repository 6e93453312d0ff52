package cn.com.pelribex.cy7_2.canyin7_flutter.print;

/** The Sunmi printer service (PrinterShangMi), flavor alinfc. */
public class PrintAlinfcTest extends PrintShangmiTest {
}
