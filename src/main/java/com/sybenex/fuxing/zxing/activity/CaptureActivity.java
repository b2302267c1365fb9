/*
 * Scans barcodes from the camera preview. The activity opens the camera once the camera permission
 * is held and shows its frames on a SurfaceView. Each preview frame's luminance plane goes to a
 * zxing MultiFormatReader that tries only QR, Code 128 and EAN-13. The camera opening and the
 * surface appearing can happen in either order, so openCamera and surfaceCreated each start the
 * preview only when the other side is already in place. After the first hit the decoded flag skips
 * further frames until the result text is tapped; an http or https result opens WebActivity and
 * closes this screen, and any other text is shown in a toast.
 */
package com.sybenex.fuxing.zxing.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.utils.ZSLog;
import com.sybenex.fuxing.utils.ZSToast;
import com.sybenex.fuxing.view.base.BaseActivity;
import com.sybenex.fuxing.view.webview.WebActivity;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 扫一扫：相机预览帧交给zxing解码，显示结果，链接用WebActivity打开
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Request code that onRequestPermissionsResult matches against before acting on the grant.
     */
    private static final int REQ_CAMERA = 1;
    private SurfaceHolder holder;
    /**
     * True between surfaceCreated and surfaceDestroyed; openCamera reads it to decide whether the
     * preview can start now or must wait for surfaceCreated.
     */
    private boolean surfaceReady;
    private Camera camera;
    /**
     * Frame size read from the camera parameters each time the camera opens; onPreviewFrame uses
     * it to wrap each frame and to reject buffers shorter than width*height.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * One reader is reused for every frame: hints are set once in onCreate and its state is reset
     * after each attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Set after a successful decode so later frames are skipped; only tapping the result text
     * clears it.
     */
    private boolean decoded;
    private TextView tvResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        ((TextView) findViewById(R.id.tv_main_title)).setText("扫一扫");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvResult = (TextView) findViewById(R.id.tv_result);
        //点结果重新扫描
        tvResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag is enough to resume, because the preview callback keeps
                // delivering frames the whole time.
                decoded = false;
                tvResult.setText("将二维码放入框内，即可自动扫描");
            }
        });
        holder = ((SurfaceView) findViewById(R.id.sv_preview)).getHolder();
        // surfaceCreated may fire before or after the camera opens, so registering here lets
        // whichever comes second start the preview.
        holder.addCallback(this);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_128, BarcodeFormat.EAN_13));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume because onPause releases the camera; with the permission already
        // held the camera reopens directly.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            // A grant comes back through onRequestPermissionsResult, which opens the camera
            // itself; openCamera returns early if a camera is already held, so being reached again
            // from a later onResume does no harm.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQ_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQ_CAMERA) {
            // An empty results array, as from an interrupted request, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                tvResult.setText("没有相机权限，无法扫描");
            }
        }
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() returns null on a device with no back-facing camera, which is handled
            // just below.
            camera = Camera.open();
            if (camera == null) {
                tvResult.setText("未找到相机");
                return;
            }
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            // Rotates only the on-screen preview for portrait; the bytes given to onPreviewFrame
            // keep the sensor's orientation, which is why previewWidth and previewHeight are used
            // unrotated there.
            camera.setDisplayOrientation(90);
            camera.setPreviewCallback(this);
            // If the surface does not exist yet, surfaceCreated starts the preview later.
            if (surfaceReady) {
                startPreview();
            }
        } catch (Exception e) {
            ZSLog.e("==openCamera-->" + e.getMessage());
            // Cleared so the next onResume tries to open again.
            camera = null;
            tvResult.setText("无法打开相机");
        }
    }

    private void startPreview() {
        try {
            // The display must be attached before startPreview so frames are drawn on the holder's
            // surface.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            ZSLog.e("==startPreview-->" + e.getMessage());
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is removed before stopping and releasing so no frame is delivered for a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Only the flag changes; the camera stays open until onPause closes it.
        surfaceReady = false;
    }

    /**
     * 每一帧（NV21，前width*height字节是亮度）尝试解码，解出后停止
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // The frame must hold a full luminance plane, e.g. a 640x480 preview needs at least 307200
        // bytes (the whole NV21 frame is 460800).
        if (decoded || data == null || data.length < previewWidth * previewHeight) {
            return;
        }
        try {
            // The crop starts at 0,0 and spans the full width and height, unmirrored, so the whole
            // frame is searched.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight,
                    0, 0, previewWidth, previewHeight, false);
            // decodeWithState keeps the hints set in onCreate; when no code is found it throws,
            // which the catch below swallows.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            // Set before onDecoded so frames arriving while the result is handled are ignored.
            decoded = true;
            onDecoded(result.getText());
        } catch (Exception e) {
            //这一帧没有码，继续下一帧
        } finally {
            // Runs after both success and failure so each frame starts from a fresh reader state.
            reader.reset();
        }
    }

    private void onDecoded(String text) {
        ZSLog.i("==scan result-->" + text);
        tvResult.setText(text);
        if (text.startsWith("http://") || text.startsWith("https://")) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("url", text);
            startActivity(intent);
            finish();
        } else {
            ZSToast.showToast("扫描结果：" + text);
        }
    }
}
