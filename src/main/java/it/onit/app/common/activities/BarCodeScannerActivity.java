package it.onit.app.common.activities;

import android.os.Bundle;

import com.google.zxing.Result;

import it.onit.antichevieromane.core.BaseActivity;
import it.onit.antichevieromane.core.data.Utils;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Lettore di QR code: il testo letto e' l'id dell'elemento di cui aprire il dettaglio.
 */
public class BarCodeScannerActivity extends BaseActivity implements ZXingScannerView.ResultHandler {
    /**
     * Vista della fotocamera che decodifica i codici.
     */
    private ZXingScannerView mScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mScannerView = new ZXingScannerView(this);
        setContentView(this.mScannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is set on every resume, and before the camera starts, so a code read after
        // coming back still reaches this activity.
        this.mScannerView.setResultHandler(this);
        this.mScannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released whenever the screen leaves the foreground; onResume starts it
        // again.
        this.mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        Utils.openElementDetail(result.getText(), this);
        // Finishing drops the scanner from the back stack, so back from the detail skips the
        // camera.
        finish();
    }
}
