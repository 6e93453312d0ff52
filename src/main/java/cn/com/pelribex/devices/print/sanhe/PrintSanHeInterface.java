/*
 * Result callback for a print job: finish or error.
 */
package cn.com.pelribex.devices.print.sanhe;

/**
 * 散合打印结果回调
 */
public interface PrintSanHeInterface {
    void finish();

    void error();
}
