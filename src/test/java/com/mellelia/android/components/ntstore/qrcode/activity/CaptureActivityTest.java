/*
 * Drives the QR scanner activity with NV21 camera preview frames made by frame(), fed through
 * Robolectric's shadow camera, which is reached by reflection on the activity's mCamera field. A
 * frame with no code starts nothing. A decoded link opens WebViewActivity and finishes the
 * scanner. Plain text appears in the result view and the scanner stays open. Both scans are then
 * read back from the history database.
 */
package com.mellelia.android.components.ntstore.qrcode.activity;

import android.hardware.Camera;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mellelia.android.api.database.DatabaseUtil;
import com.mellelia.android.components.ntstore.R;
import com.mellelia.android.components.ntstore.ScreenTest;
import com.mellelia.android.components.ntstore.activity.WebViewActivity;
import com.mellelia.android.components.ntstore.db.DatabaseHelper;
import com.mellelia.android.components.ntstore.qrcode.history.HistoryItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CaptureActivityTest extends ScreenTest {

    @Test
    public void aLinkOpensInTheWebViewAndOtherTextShows() throws Exception {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        Camera camera = ReflectionHelpers.getField(capture, "mCamera");
        // A blank frame must decode to nothing, so the scanner starts no activity and makes no
        // history row.
        shadowOf(camera).invokePreviewCallback(frame(null));
        assertNull(shadowOf(capture).getNextStartedActivity());

        shadowOf(camera).invokePreviewCallback(frame("https://127.0.0.1/shoes"));
        assertEquals("https://127.0.0.1/shoes", started(WebViewActivity.class).getStringExtra("link"));
        assertTrue(capture.isFinishing());

        // A new scanner is built because the first one finished after opening the link.
        capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        camera = ReflectionHelpers.getField(capture, "mCamera");
        shadowOf(camera).invokePreviewCallback(frame("size 38"));
        assertEquals("size 38", ((TextView) capture.findViewById(R.id.result)).getText().toString());
        assertFalse(capture.isFinishing());

        // The history outlives both activities: the link and the text make two rows and the blank
        // frame none, with the link in row 0 and its format stored as the enum name.
        List<HistoryItem> items = DatabaseUtil.query(new DatabaseHelper(capture), HistoryItem.class);
        assertEquals(2, items.size());
        assertEquals("https://127.0.0.1/shoes", items.get(0).getText());
        assertEquals("QR_CODE", items.get(0).getFormat());
    }

    /** A 640x480 NV21 frame, white, holding the text's QR code (or none) in its middle. */
    private static byte[] frame(String text) throws Exception {
        // NV21 is a full-size luma plane of 640*480 = 307200 bytes followed by interleaved chroma
        // at quarter size, so the whole frame is 307200 * 3 / 2 = 460800 bytes.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        // Chroma of 128 carries no colour, so only the luma plane, all 255, decides the picture.
        Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
        if (text != null) {
            // The matrix is 300x300 including its quiet zone, and get is true only on dark module
            // pixels.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    if (code.get(x, y)) {
                        // The code is centred at offset x = (640 - 300) / 2 = 170 and y = (480 -
                        // 300) / 2 = 90, and each dark pixel becomes luma 0.
                        frame[(y + 90) * 640 + x + 170] = 0;
                    }
                }
            }
        }
        return frame;
    }
}
