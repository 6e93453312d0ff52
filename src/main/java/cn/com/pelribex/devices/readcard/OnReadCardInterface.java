/*
 * Callback contract through which card and RFID readers report unsupported devices, successful
 * reads and errors.
 */
package cn.com.pelribex.devices.readcard;

/** 
* 扫描器回调接口
*/

public interface OnReadCardInterface {
	public void notSupport();
	
	public void reaOk(String code);
	
	public void readError(String msg);
}
