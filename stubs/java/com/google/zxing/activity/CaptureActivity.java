/*
 * Stand-in for the QR scanner screen com.google.zxing.activity.CaptureActivity, which no registry
 * serves here. There is no camera: the image file named by the system property "camera.image"
 * stands for what the camera sees. The screen decodes the QR code in it with zxing core and
 * returns RESULT_OK with the text in the extra "qr_scan_result", or RESULT_CANCELED when there is
 * no image or no code in it. The image is read with javax.imageio (this runs on the JVM host).
 */
package com.google.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class CaptureActivity extends Activity {
    public static final String CAMERA_IMAGE_PROPERTY = "camera.image";
    public static final String EXTRA_RESULT = "qr_scan_result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("扫描中…");
        setContentView(view);

        String text = decode(System.getProperty(CAMERA_IMAGE_PROPERTY));
        if (text != null) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, text));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** The text of the QR code in the image file, or null when there is no image or no code. */
    private static String decode(String path) {
        if (path == null) {
            return null;
        }
        try {
            BufferedImage image = ImageIO.read(new File(path));
            if (image == null) {
                return null;
            }
            int width = image.getWidth();
            int height = image.getHeight();
            int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            return new QRCodeReader().decode(bitmap, hints).getText();
        } catch (IOException | NotFoundException | ChecksumException | FormatException e) {
            return null;
        }
    }
}
