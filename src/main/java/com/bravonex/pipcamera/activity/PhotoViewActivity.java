/*
 * Shows one saved photo from a file path passed in the intent, loaded with Glide, with back, share
 * and delete actions. Share turns the path into a content Uri through FileUtils.getFileUri before
 * handing it to SupportedClass.shareWithOther. Delete asks first, then deletePhoto removes the
 * file, rescans the path, sets the result and leaves through onBackPressed. mPath is set once in
 * onCreate and read by both listeners.
 */
package com.bravonex.pipcamera.activity;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.bravonex.pipcamera.R;
import com.bravonex.pipcamera.support.Constants;
import com.bravonex.pipcamera.support.SupportedClass;
import com.bumptech.glide.Glide;
import com.melbera.college.storymaker.utils.FileUtils;
import com.melbera.college.storymaker.utils.MyExceptionHandler;

import java.io.File;

/**
 * One saved photo (its file path under "uriImage"): share it, or delete it after asking, which
 * returns RESULT_OK so that the list reloads.
 */
public class PhotoViewActivity extends BaseActivity {
    String mPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        // Installs the handler for every thread in the process, replacing any earlier default
        // handler, each time this screen is created.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this));

        // The extra must be present: new File(null) on the next line throws NullPointerException.
        mPath = getIntent().getStringExtra(Constants.KEY_URI_IMAGE);
        Glide.with(this).load(new File(mPath)).into((ImageView) findViewById(R.id.ivPhotoView));
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.tv_share).setOnClickListener(v -> SupportedClass.shareWithOther(this,
                getString(R.string.txt_app_share_info), FileUtils.getFileUri(this, mPath)));
        findViewById(R.id.tv_delete).setOnClickListener(v -> new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setMessage(R.string.share_delete_photo)
                .setPositiveButton(R.string.txt_delete, (dialog, which) -> deletePhoto())
                .setNegativeButton(R.string.txt_cancel, null)
                .show());
    }

    private void deletePhoto() {
        new File(mPath).delete();
        notifyMediaScannerService(this, mPath);
        // The result has to be set before finishing so that the caller receives it when this
        // screen closes.
        setResult(RESULT_OK);
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called right after finish so that the slide animation applies to this exit.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }
}
