/*
 * Hosts a barcode scanner for Quick Pay. The camera runs only between onResume and onPause. Each
 * decoded code opens EnterAmountPaidActivity with its text as the loyaltyid extra, and a tap on
 * the flash icon turns the torch on or off.
 */
package com.torvonex.app.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvonex.app.Activity.Dashboard;
import com.torvonex.app.Activity.EnterAmountPaidActivity;
import com.torvonex.app.R;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class FragmentScanQRCode extends Fragment implements ZXingScannerView.ResultHandler {

    private ZXingScannerView scannerView;
    /**
     * The flash setting survives pause and resume because onResume applies it again after starting
     * the camera; onSaveInstanceState also writes it under FLASH_STATE.
     */
    private boolean flashOn = false;
    private ImageView flashButton;
    private View rootView;
    private TextView referenceNoView;

    @Override
    public void onResume() {
        super.onResume();
        scannerView.setResultHandler(this);
        scannerView.setAspectTolerance(0.2f);
        scannerView.startCamera();
        scannerView.setFlash(flashOn);
    }

    @Override
    public void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Quick Pay");
        rootView = inflater.inflate(R.layout.fragment_scanqrcode, container, false);
        ViewGroup contentFrame = (ViewGroup) rootView.findViewById(R.id.content_frame);
        flashButton = (ImageView) rootView.findViewById(R.id.flash);
        // The scanner is created in code and placed inside content_frame; onResume uses it, so
        // this view must exist before the first resume.
        scannerView = new ZXingScannerView(getActivity());
        contentFrame.addView(scannerView);
        referenceNoView = (TextView) rootView.findViewById(R.id.referno);
        referenceNoView.setText("For loading ALC call on " + Dashboard.cityContactMobile);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFlash(view);
            }
        });
        return rootView;
    }

    @Override
    public void handleResult(Result rawResult) {
        Log.e("FragmentScanQRCode", "handleResult: " + rawResult.toString());

        // Pass the scanned loyalty id on and resume scanning
        Intent intent = new Intent(getActivity(), EnterAmountPaidActivity.class);
        intent.putExtra("loyaltyid", rawResult.getText());
        startActivity(intent);
        // The scanner stops handing out results after each one; resuming the preview lets another
        // code be read when the user returns, without restarting the camera.
        scannerView.resumeCameraPreview(this);
    }

    public void toggleFlash(View view) {
        // Flips the stored state first, so the camera and the saved value always agree.
        flashOn = !flashOn;
        scannerView.setFlash(flashOn);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putBoolean("FLASH_STATE", flashOn);
    }
}
