/*
 * Drives a printer reached through the bound IWoyouService AIDL service, turning a collection of
 * print items into service calls. The constructor starts and binds the service. The connection
 * callback stores the service proxy and opens a one-shot latch, and print waits on that latch
 * before sending anything. Items are sent in order as text, QR bitmap, image or barcode, and a
 * final blank line carries the shared SMPrintListener, whose result drives printOk or printError
 * on the base class. unRegister unbinds the connection made in bind.
 */
package cn.com.pelribex.devices.print;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import cn.com.pelribex.devices.print.base.FontAlign;
import cn.com.pelribex.devices.print.base.FontSize;
import cn.com.pelribex.devices.print.bean.BarPrintBean;
import cn.com.pelribex.devices.print.bean.BasePrintItem;
import cn.com.pelribex.devices.print.bean.BitmapPrintBean;
import cn.com.pelribex.devices.print.bean.QRPrintBean;
import cn.com.pelribex.devices.print.bean.TextPrintBean;
import cn.com.pelribex.devices.print.utils.BitmapUtils;

import java.util.Collection;
import java.util.concurrent.CountDownLatch;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

public class PrinterShangMi extends TcslPrinter {

    /**
     * Set by onServiceConnected and reset to null by onServiceDisconnected. If binding fails, the
     * latch opens while this is still null, so the first service call in print throws and the
     * catch reports notSupport.
     */
    private IWoyouService woyouService;
    // Counted down once the service is connected, or when it cannot be bound.
    private final CountDownLatch connected = new CountDownLatch(1);
    /**
     * The same instance is passed to bindService in bind and to unbindService in unRegister, so it
     * must not be replaced between the two.
     */
    private ServiceConnection connService = new ServiceConnection()
    {
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            Log.e(TAG, "商米服务断开了");

            // The latch is one-shot and stays open after a disconnect, so a later print proceeds
            // with a null service and ends in notSupport.
            woyouService = null;
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            Log.e(TAG, "商米服务连接成功");

            // The field is assigned before countDown, and CountDownLatch orders that write before
            // await returns, so the waiting print thread sees the proxy.
            woyouService = IWoyouService.Stub.asInterface(service);
            connected.countDown();
        }
    };
    /**
     * Attached only to the last call of each job, so its single onRunResult stands for the whole
     * job.
     */
    private SMPrintListener smCallback;
    public PrinterShangMi(Context mContext) {
        super(mContext);

        bind();
    }

    private void bind() {
        Intent intent=new Intent();
        intent.setPackage("");
        intent.setAction("");
        mContext.startService(intent);
        // bindService returns false when the bind cannot start. Counting down here keeps print
        // from blocking forever on the latch.
        if (!mContext.bindService(intent,connService, Context.BIND_AUTO_CREATE)) {
            connected.countDown();
        }
        smCallback = new SMPrintListener();
    }


    @Override
    protected void print(Collection<BasePrintItem> beans) {

        try {
            // print runs on an io thread; the service connects on the main thread.
            connected.await();
            for (BasePrintItem bean : beans) {
                if (bean instanceof TextPrintBean) {
                    TextPrintBean textPrintBean = (TextPrintBean) bean;
                    if (textPrintBean.isBold()) {
                        // Both branches send a raw command through sendRAWData before the text,
                        // with a callback whose methods do nothing.
                        woyouService.sendRAWData(new byte[]{}, new ICallback() {
                            @Override
                            public IBinder asBinder() {
                                return null;
                            }

                            @Override
                            public void onRunResult(boolean isSuccess) throws RemoteException {

                            }

                            @Override
                            public void onReturnString(String result) throws RemoteException {

                            }

                            @Override
                            public void onRaiseException(int code, String msg) throws RemoteException {

                            }
                        });
                    } else {
                        woyouService.sendRAWData(new byte[]{}, new ICallback() {
                            @Override
                            public IBinder asBinder() {
                                return null;
                            }

                            @Override
                            public void onRunResult(boolean isSuccess) throws RemoteException {

                            }

                            @Override
                            public void onReturnString(String result) throws RemoteException {

                            }

                            @Override
                            public void onRaiseException(int code, String msg) throws RemoteException {

                            }
                        });
                    }
                    // 1 centers and 0 aligns left, the same codes getGravity returns for center
                    // and left.
                    woyouService.setAlignment(textPrintBean.isCenter()?1:0, null);
                    // The appended newline ends each text item on its own line. The size comes
                    // from getTextSize, so big prints at 36.
                    woyouService.printTextWithFont(textPrintBean.getLeft() + "\n", "", getTextSize(textPrintBean.getSize()), null);
                } else if (bean instanceof QRPrintBean) {
                    // The QR bitmap is square, using the item height for both sides.
                    Bitmap bitmap = BitmapUtils.createQRBitmap(((QRPrintBean) bean).getText(), ((QRPrintBean) bean).getHeight(), ((QRPrintBean) bean).getHeight());

                    woyouService.setAlignment(getGravity(((QRPrintBean) bean).getGravity()),null);
                    woyouService.printBitmap(bitmap,null);
                    // Feeds one line after each graphic so the next item starts below it.
                    woyouService.lineWrap(1,null);
                } else if (bean instanceof BitmapPrintBean) {
                    woyouService.setAlignment(getGravity(((BitmapPrintBean) bean).getGravity()),null);
                    woyouService.printBitmap(((BitmapPrintBean) bean).getBitmap(),null);
                    woyouService.lineWrap(1,null);
                } else if (bean instanceof BarPrintBean) {
                    // Sent with fixed numeric arguments and no alignment call, so the barcode
                    // keeps whatever alignment the previous item set.
                    woyouService.printBarCode(((BarPrintBean) bean).getContent(),7,162,2,2, null);
                    woyouService.lineWrap(1,null);
                }else{
                    // Returning here skips the trailing callback line, so neither printOk nor a
                    // run result is reported for items already sent.
                    printError("不支持非文本形式的格式打印");
                    return;
                }
            }
            // This blank line is the only call carrying smCallback, so the job completes only when
            // the service reports this last call.
            woyouService.printTextWithFont("\n", "", 24f,smCallback);
        } catch (Exception e) {
            // Any failure is reported as notSupport rather than printError, including a
            // RemoteException or a null service.
            e.printStackTrace();
            notSupport();
        }

    }

    /**
     * Any FontSize constant without a case keeps the default of 24.
     */
    private float getTextSize(FontSize size) {
        float result = 24f;
        switch (size) {
            case extraBig:
                result = 48f;
                break;
            case big:
                result = 36f;
                break;
            case big35:
                result = 35f;
                break;
            case big34:
                result = 34f;
                break;
            case big33:
                result = 33f;
                break;
            case big32:
                result = 32f;
                break;
            case big31:
                result = 31f;
                break;
            case big30:
                result = 30f;
                break;
            case big29:
                result = 29f;
                break;
            case big28:
                result = 28f;
                break;
            case big27:
                result = 27;
                break;
            case big26:
                result = 26f;
                break;
            case small22:
                result = 22f;
                break;
            case small20:
                result = 20f;
                break;
            case small18:
                result = 18f;
                break;
            case small16:
                result = 16f;
                break;
            case small14:
                result = 14F;
                break;
        }
        return result;
    }

    /**
     * Center gives 1, right gives 2, and any other value gives 0, which is left.
     */
    private int getGravity(FontAlign alignment) {
        int result = 0;
        switch (alignment) {
            case center:
                result = 1;
                break;
            case right:
                result = 2;
                break;
        }
        return result;
    }

    /**
     * A true onRunResult completes the emitter through printOk, and a false one fails it through
     * printError. The other two callbacks only log.
     */
    private class SMPrintListener extends ICallback.Stub {
        @Override
        public void onRunResult(boolean isSuccess) throws RemoteException {
            Log.e(TAG, "onRunResult:"+isSuccess);
            if (isSuccess) {
                printOk();
            } else {
                printError("");
            }
        }

        @Override
        public void onReturnString(String printlength) throws RemoteException {
            Log.e(TAG, "printlength:"+printlength+"\n" );
        }

        @Override
        public void onRaiseException(int code, String msg) throws RemoteException {
            Log.e(TAG, "onRaiseException: "+msg );
        }
    }

    @Override
    public void unRegister() {
        super.unRegister();
        // Runs after the base hook and releases the binding made in bind.
        mContext.unbindService(connService);
    }
}
