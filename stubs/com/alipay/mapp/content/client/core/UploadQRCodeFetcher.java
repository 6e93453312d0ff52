// Stand-in for the content SDK's UploadQRCodeFetcher: asks the content service for the material upload URL, and draws its QR code.
package com.alipay.mapp.content.client.core;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.alipay.mapp.content.client.api.ContentFetchCallback;
import com.alipay.mapp.content.client.ipc.ClientServiceIPC;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class UploadQRCodeFetcher {

    public static final int QR_SIZE = 400;

    public void fetchUrl(final ContentFetchCallback<String> callback) {
        ClientServiceIPC.invoke("getUploadQRCodeUrl", String.class, new ClientServiceIPC.FuncRequestor<Object, String>() {
            @Override
            public void onFinish(String url) {
                if (url != null && !url.isEmpty()) {
                    callback.onFinish(true, url, null);
                } else {
                    callback.onFinish(false, null, ContentErr.CONTENT_NOT_AVAILABLE.toString());
                }
            }

            @Override
            public Object getParam() {
                return null;
            }
        });
    }

    public void fetch(final ContentFetchCallback<Bitmap> callback) {
        fetchUrl(new ContentFetchCallback<String>() {
            @Override
            public void onFinish(boolean success, String url, String err) {
                if (!success) {
                    callback.onFinish(false, null, err);
                    return;
                }
                try {
                    BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
                    Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
                    for (int y = 0; y < matrix.getHeight(); y++) {
                        for (int x = 0; x < matrix.getWidth(); x++) {
                            bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                        }
                    }
                    callback.onFinish(true, bitmap, null);
                } catch (Exception e) {
                    callback.onFinish(false, null, e.toString());
                }
            }
        });
    }
}
