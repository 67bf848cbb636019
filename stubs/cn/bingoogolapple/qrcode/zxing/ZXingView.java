// Replacement for BGAQRCode (cn.bingoogolapple:bga-qrcode-zxing), which no registry serves: the camera scan
// view (QRCodeView) reading the preview frames with the served ZXing core (com.google.zxing:core).
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.google.zxing.PlanarYUVLuminanceSource;

public class ZXingView extends QRCodeView {

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reads the whole preview frame, where BGAQRCode reads only the part inside the scan box.
     */
    @Override
    protected String processData(byte[] data, int width, int height) {
        // The Y plane of the NV21 frame is the luminance ZXing reads.
        return QRCodeDecoder.decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
    }
}
