/*
 * Chains three asynchronous steps of the cropping view: load the photo passed as the Intent's
 * data, crop it when Done is tapped, then save the crop into the cache directory. A result is set
 * only when the save succeeds, and only then does the screen finish. A failed load shows a toast
 * and closes the screen, while a failed crop or save shows the error and keeps it open. Back
 * closes the screen without a result, which callers receive as cancelled.
 */
package com.bravonex.pipcamera.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.bravonex.pipcamera.R;
import com.bravonex.pipcamera.cropimgViewPIP.CropImageViewWoman;
import com.bravonex.pipcamera.cropimgViewPIP.callbackPIP.CropCallbackWoman;
import com.bravonex.pipcamera.cropimgViewPIP.callbackPIP.LoadCallbackWoman;
import com.bravonex.pipcamera.cropimgViewPIP.callbackPIP.SaveCallbackWoman;

import java.io.File;

/**
 * Crops a picked photo to a square the user chooses. The result is RESULT_OK with the file Uri of
 * the crop in "croppedUri".
 */
public class CropImageActivityWoman extends BaseActivity {
    private CropImageViewWoman cropImageView;

    /**
     * The photo Uri travels as the Intent data, which onCreate hands to the cropping view.
     */
    public static Intent createIntent(Context context, Uri uri) {
        return new Intent(context, CropImageActivityWoman.class).setData(uri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image_woman);
        cropImageView = findViewById(R.id.cropImageView);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImage();
            }
        });
        // Nothing more happens on a successful load; a failed one ends the screen, because there
        // is nothing to crop.
        cropImageView.load(getIntent().getData(), new LoadCallbackWoman() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(CropImageActivityWoman.this, getString(R.string.txt_image_not_Detacted), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    private void cropImage() {
        cropImageView.crop(new CropCallbackWoman() {
            @Override
            public void onSuccess(Bitmap cropped) {
                // Every crop uses this one file name, so each crop overwrites the previous one;
                // callers should use the Uri before the next crop.
                Uri output = Uri.fromFile(new File(getCacheDir(), "CroppedImage.png"));
                cropImageView.save(cropped, output, new SaveCallbackWoman() {
                    @Override
                    public void onSuccess(Uri outputUri) {
                        // This is reached only after a successful save, so the caller never
                        // receives a Uri from a failed crop or save.
                        setResult(RESULT_OK, new Intent().putExtra("croppedUri", outputUri));
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(CropImageActivityWoman.this, e.toString(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(CropImageActivityWoman.this, e.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
