/*
 * Lists the image files in the app's folder on external storage, newest first, and shows them in a
 * two-column grid, with a "not found" view in place of the grid when the list is empty. listFiles
 * builds the list and stores it in currFileList; setAdapter copies that list into a new adapter
 * and then calls refreshView to choose between the grid and the empty view. The list is rebuilt in
 * onCreate, when the photo view returns RESULT_OK, and in onResume when the file count has
 * changed. A photo click first goes through the full-screen ad check, and that check's callback
 * opens the photo view.
 */
package com.bravonex.pipcamera.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravonex.pipcamera.R;
import com.bravonex.pipcamera.adapter.MyPhotosAdapter;
import com.bravonex.pipcamera.listener.PhotoViewClickListenerPIP;
import com.bravonex.pipcamera.support.Constants;
import com.bravonex.pipcamera.support.FullScreenAdManager;
import com.melbera.college.storymaker.utils.MyExceptionHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MyCreatePhotosActivity extends BaseActivity {
    RecyclerView mRecyclerMyPhotos;
    MyPhotosAdapter myPhotosAdapter = null;

    /**
     * Latest result of listFiles. refreshView reads its size, so it must be set before setAdapter
     * runs.
     */
    ArrayList<File> currFileList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_photos_pip);
        // Makes MyExceptionHandler the default handler for uncaught exceptions on any thread that
        // has no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this));
        loadBannerHome();

        // Hidden at first. refreshView sets its final visibility once the list is loaded.
        findViewById(R.id.relDataNotFound).setVisibility(View.GONE);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mRecyclerMyPhotos = findViewById(R.id.recyclerMyPhotos);
        // Must come before setAdapter, which copies this list and then reads its size through
        // refreshView.
        currFileList = listFiles();
        setAdapter();
    }

    private void refreshView() {
        if (currFileList.size() > 0) {
            mRecyclerMyPhotos.setVisibility(View.VISIBLE);
            findViewById(R.id.relDataNotFound).setVisibility(View.GONE);
        } else {
            mRecyclerMyPhotos.setVisibility(View.GONE);
            findViewById(R.id.relDataNotFound).setVisibility(View.VISIBLE);
        }

    }

    private void setAdapter() {
        // Two spans per row. The lookup below lets items of view type 1 take both.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        // getSpanSize reads the myPhotosAdapter field, so it answers for whichever adapter that
        // field holds when layout runs.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 1 spans the full row
                if (myPhotosAdapter.getItemViewType(position) == 1) {
                    return 2;
                }
                return 1;
            }
        });
        mRecyclerMyPhotos.setLayoutManager(gridLayoutManager);

        // The adapter gets a copy, so assigning a new currFileList changes nothing on screen until
        // setAdapter runs again.
        ArrayList<File> adapterFiles = new ArrayList<>();
        adapterFiles.addAll(currFileList);
        myPhotosAdapter = new MyPhotosAdapter(MyCreatePhotosActivity.this, adapterFiles, new PhotoViewClickListenerPIP() {
            @Override
            public void onPhotoClick(String filePath) {
                // The photo opens only through returnAction, which FullScreenAdManager calls after
                // its ad check for photo view clicks.
                FullScreenAdManager.fullScreenAdChecks(FullScreenAdManager.PREF_ON_PHOTO_VIEW_CLICKS, FullScreenAdManager.ATTR_ON_PHOTO_VIEW_CLICKS, new FullScreenAdManager.GetBackPointer() {
                    @Override
                    public void returnAction() {
                        openPhotoView(filePath);
                    }
                });
            }
        });

        mRecyclerMyPhotos.setAdapter(myPhotosAdapter);

        refreshView();

    }

    public void openPhotoView(String filePath) {
        Intent intent = new Intent(MyCreatePhotosActivity.this, PhotoViewActivity.class);
        intent.putExtra(Constants.KEY_URI_IMAGE, filePath);
        // Request code 1 is the value onActivityResult matches before it rebuilds the list.
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list and adapter are rebuilt only for a successful return from the photo view.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            currFileList = listFiles();
            setAdapter();
        }
    }

    @Override
    protected void onResume() {
        // Only the counts are compared, so if one file is replaced by another the grid stays as it
        // was. Each resume also runs listFiles, which deletes the click file and sends a scan
        // broadcast. On first start this runs right after onCreate; the counts match, so nothing
        // is rebuilt.
        ArrayList<File> newFileList = listFiles();
        if (currFileList.size() != newFileList.size()) {
            currFileList = newFileList;
            resetAdapter();
        }
        super.onResume();
    }

    private void resetAdapter() {
        // The adapter holds its own copy of the list, so it is built again from the new one.
        setAdapter();
    }

    public ArrayList<File> listFiles() {
        ArrayList<File> imageFiles = new ArrayList<>();

        // The app_folder string is appended directly to the storage root, with no separator added
        // between them.
        File dir = new File(Environment.getExternalStorageDirectory()
                .toString()
                + getString(R.string.app_folder));
        if (dir.exists()) {
            File[] files = dir.listFiles();
            // File.listFiles returns null when the path cannot be read as a directory. That case
            // falls through to an empty list.
            if (files != null) {
                for (File f : files) {
                    // Subfolders are skipped, so only files directly inside the folder are listed.
                    if (f.isFile()) {
                        // the temporary click file is deleted instead of listed
                        if (!f.getPath().contains(getString(R.string.app_click_file) + ".png")) {
                            imageFiles.add(f);
                        } else {
                            f.delete();
                        }
                    }
                }
            }
        }

        // Newest first. A positive difference means file2 is newer, so it sorts ahead. The sign
        // is compared rather than casting the long difference to int, which could overflow.
        Collections.sort(imageFiles, new Comparator<File>() {
            @Override
            public int compare(final File file1, final File file2) {
                long difference = file2.lastModified()
                        - file1.lastModified();

                // Example: file1 modified at 1000 and file2 at 2000 give a difference of 1000, so
                // the method returns 1 and file2 comes first.
                if (difference > 0) {
                    return 1;
                } else if (difference == 0) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
        // Asks the media scanner to scan the folder. This broadcast goes out on every call,
        // including when the folder does not exist.
        sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dir)));
        return imageFiles;
    }

    @Override
    public void onBackPressed() {
        // The custom transition is set after finish so it plays as this screen closes.
        finish();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }
}
