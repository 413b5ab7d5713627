package com.mellelia.android.components.ntstore.qrcode.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mellelia.android.api.database.DatabaseUtil;
import com.mellelia.android.components.ntstore.R;
import com.mellelia.android.components.ntstore.activity.BaseActivity;
import com.mellelia.android.components.ntstore.activity.WebViewActivity;
import com.mellelia.android.components.ntstore.db.DatabaseHelper;
import com.mellelia.android.components.ntstore.qrcode.history.HistoryItem;

import java.io.IOException;

/**
 * Scans QR codes in the camera's preview frames. The first code found is stored as a HistoryItem
 * and ends the scan: an http or https link opens in WebViewActivity, any other text is shown.
 */
public class CaptureActivity extends BaseActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {
    private Camera mCamera;
    private SurfaceHolder mHolder;
    private boolean mHasSurface;
    private TextView mResult;
    private final QRCodeReader mReader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture);
        mResult = (TextView) findViewById(R.id.result);
        mHolder = ((SurfaceView) findViewById(R.id.preview)).getHolder();
        mHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCamera = Camera.open();
        mCamera.setPreviewCallback(this);
        startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }

    /**
     * The preview starts once both the camera and the surface it draws on are there.
     */
    private void startPreview() {
        if (mCamera != null && mHasSurface) {
            try {
                mCamera.setPreviewDisplay(mHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mCamera.startPreview();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
    }

    /**
     * Frames come in the camera's default NV21 format, whose first width * height bytes are the
     * luminance the reader needs.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        Result result;
        try {
            result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // No readable code in this frame; the next one is tried.
            return;
        } finally {
            mReader.reset();
        }
        camera.setPreviewCallback(null);
        handleResult(result);
    }

    private void handleResult(Result result) {
        String text = result.getText();
        DatabaseUtil.insert(new DatabaseHelper(this), HistoryItem.class,
                new HistoryItem(text, result.getBarcodeFormat().toString(), System.currentTimeMillis()));

        if (text.startsWith("http://") || text.startsWith("https://")) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("link", text);
            startActivity(intent);
            finish();
        } else {
            mResult.setText(text);
        }
    }
}
