/*
 * Feeds made-up camera preview frames to the ZXing scanner view in BarCodeScannerActivity. It
 * checks that only a frame holding a QR code starts ElementDetailActivity and finishes the
 * scanner, and that pausing releases the camera. frame() builds the images and camera() reads the
 * view's private mCamera field by reflection.
 */
package it.onit.app.common.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import it.onit.antichevieromane.ElementDetailActivity;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BarCodeScannerActivityTest {

    /** A 640x480 NV21 preview frame; with a text, a QR code of it in the middle. */
    static byte[] frame(String text) throws Exception {
        int width = 640;
        int height = 480;
        // NV21 is a full-size luma plane followed by chroma at a quarter size: 640 × 480 × 3 / 2 =
        // 460800 bytes. Chroma 128 means no colour, luma 255 is white and dark modules are set to
        // 0.
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        Arrays.fill(nv21, 0, width * height, (byte) 255);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        // The code is centred: rows offset by (480 - 240) / 2 = 120 and columns by
                        // (640 - 240) / 2 = 200 for a 240-pixel code.
                        nv21[(y + (height - code.getHeight()) / 2) * width + x + (width - code.getWidth()) / 2] = 0;
                    }
                }
            }
        }
        return nv21;
    }

    static Camera camera(ZXingScannerView view) {
        return ReflectionHelpers.getField(view, "mCamera");
    }

    @Test
    public void aScannedCodeOpensItsElementAndOnlyACode() throws Exception {
        ActivityController<BarCodeScannerActivity> controller = Robolectric.buildActivity(BarCodeScannerActivity.class)
                .setup().visible();
        BarCodeScannerActivity activity = controller.get();
        ZXingScannerView scanner = (ZXingScannerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The camera opens off the main thread, so the loop polls up to 500 times at 10 ms,
        // running the main looper each time.
        for (int i = 0; i < 500 && camera(scanner) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();

        // A blank frame must neither start an activity nor finish the scanner.
        scanner.onPreviewFrame(frame(null), camera(scanner));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        scanner.onPreviewFrame(frame("ponte-tiberio"), camera(scanner));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ElementDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Pausing must release the camera and clear the field.
        controller.pause();
        assertNull(camera(scanner));
    }
}
