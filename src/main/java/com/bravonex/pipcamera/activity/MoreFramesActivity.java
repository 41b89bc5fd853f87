/*
 * Shows a two-column grid of online picture-in-picture frames from the server and lets the user
 * download them or open them in the camera screen. onCreate checks the connection, shows a
 * blocking progress dialog and calls getMoreFramesList. Its success callback parses the response,
 * caches it as JSON, builds one MoreFramesModel per icon URL whose number parses, and wires the
 * grid adapter. Tapping a cell whose icon, frame and mask files all exist on external storage
 * opens PIPCamActivity. Otherwise a bottom drawer slides up and four AsyncTasks run in a chain,
 * each started from the previous one's onPostExecute. The last task marks the cell downloaded and
 * shows tv_completed, which lets a tap on the drawer preview open the camera.
 */
package com.bravonex.pipcamera.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.bravonex.pipcamera.R;
import com.bravonex.pipcamera.adapter.MoreFrameAdapterLive;
import com.bravonex.pipcamera.model.MoreFramesModel;
import com.bravonex.pipcamera.model.OnlineMoreFramesModel;
import com.bravonex.pipcamera.network.ResponseParser;
import com.bravonex.pipcamera.network.ServerManager;
import com.bravonex.pipcamera.support.FullScreenAdManager;
import com.bravonex.pipcamera.support.SupportedClass;
import com.bravonex.pipcamera.support.UserHelper;
import com.melbera.college.storymaker.utils.MyExceptionHandler;
import com.melbera.college.storymaker.support.SharedPreferencesHelper;
import com.melbera.college.storymaker.support.UserHelperApp;
import com.wang.avi.AVLoadingIndicatorView;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Uses baseUrl, which this class does not declare, to build and strip every frame URL. Each
 * URL-to-number step below assumes icon URLs of the form baseUrl +
 * "/PIPOnline/icon/iOnline<number>.jpg".
 */
public class MoreFramesActivity extends BaseActivity {

    /**
     * Holds the models built from the last successful response, one per icon URL whose number
     * parsed. refreshView picks the grid or the empty view from its size.
     */
    List<MoreFramesModel> frameChildList;
    List<MoreFramesModel> noInternetframeChildList;
    /**
     * The list handed to the adapter; click positions and notifyItemChanged index into it. It
     * holds the same model objects as frameChildList, so setting a model's downloaded flag through
     * either list is seen by both.
     */
    List<MoreFramesModel> dummyframeChildListLive;
    Dialog dialog;
    ProgressDialog progressDialog;
    Animation slideUpAnimation, slideDownAnimation;
    RecyclerView recyclerFrames;
    MoreFrameAdapterLive moreFrameAdapterLive = null;
    /**
     * Starts empty and is replaced by the parsed response in onSuccess.
     */
    OnlineMoreFramesModel onlineListModel = new OnlineMoreFramesModel();
    private RelativeLayout rel_drawerlayout;
    ImageView iv_frame, iv_close;
    TextView tv_completed;
    /**
     * Written on each tap of an undownloaded cell; the download tasks carry their own position and
     * never read this field.
     */
    int downloadingFrames;
    Dialog dialogDownload;
    /**
     * Spinner inside the drawer, shown while a download chain runs and hidden by hideLoader.
     */
    AVLoadingIndicatorView mLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_frames_photo_pip);
        // Thread.setDefaultUncaughtExceptionHandler is static, so this replaces the handler for
        // every thread in the process, not only for this activity.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(MoreFramesActivity.this));
        rel_drawerlayout = (RelativeLayout) findViewById(R.id.rel_drawerlayout);
        iv_frame = (ImageView) findViewById(R.id.iv_frame);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        tv_completed = (TextView) findViewById(R.id.tv_completed);
        mLoader = (AVLoadingIndicatorView) findViewById(R.id.avi);
        // Only a subscription equal to "basic", ignoring case, loads the banner; the call needs
        // getSubscription to return a non-null string.
        if (UserHelperApp.getSubscription().equalsIgnoreCase("basic")) {
            loadBannerHome();
        }
        // Hidden at start; the offline branch below or refreshView decides later whether it shows.
        findViewById(R.id.relDataNotFound).setVisibility(View.GONE);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerFrames = (RecyclerView) findViewById(R.id.recyclerFrames);
        // The success callback sets a new two-column GridLayoutManager again, so this one only
        // governs the grid before a response arrives.
        recyclerFrames.setLayoutManager(new GridLayoutManager(this, 2));
        // The drawer is set to GONE as soon as the slide-down starts. The preview's click handler
        // also calls performClick on this view to close the drawer before it opens the camera.
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.slide_down);
                rel_drawerlayout.startAnimation(slideDownAnimation);
                rel_drawerlayout.setVisibility(View.GONE);

            }
        });
        // With no connection no request is made and only the not-found view shows; nothing on this
        // screen tries again later.
        if (SupportedClass.checkConnection(MoreFramesActivity.this)) {
            // The dialog is non-cancelable, so the user waits until onSuccess or onFailure
            // dismisses it.
            progressDialog = new ProgressDialog(MoreFramesActivity.this, R.style.AppCompatAlertDialogStyle);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(R.string.txt_loading_frames));
            progressDialog.show();
            progressDialog.setCancelable(false);
            getMoreFramesList(MoreFramesActivity.this);
        } else {
            recyclerFrames.setVisibility(View.GONE);
            findViewById(R.id.relDataNotFound).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests the frame list through ServerManager, passing the connection error string resource.
     * All screen updates happen in the JsonHttpResponseHandler callbacks below.
     */
    public void getMoreFramesList(Activity activity) {
        ServerManager.getMoreFramesListServer(R.string.internet_connection_error_text, activity, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                progressDialog.dismiss();
                // The parsed model is serialized with Gson and stored under the "MoreFrameData"
                // key, replacing any earlier copy.
                onlineListModel = ResponseParser.parseOnlineJsonObject(response);
                Gson gson = new Gson();
                String json = gson.toJson(onlineListModel);
                SharedPreferencesHelper.getInstance().setString("MoreFrameData", json);
                // The loop bound is read back from UserHelper right after the array size is stored
                // there, so it follows the count saved on this line.
                UserHelper.setMoreFrameSize(onlineListModel.getArray().size());
                frameChildList = new ArrayList<>();
                for (int i = 0; i < UserHelper.getMoreFrameSize(); i++) {
                    // Gets the frame number from the icon URL: baseUrl +
                    // "/PIPOnline/icon/iOnline7.jpg" loses its prefix and then ".jpg", leaving
                    // "7". A URL that does not reduce to digits throws NumberFormatException and
                    // is skipped, so frameChildList can be shorter than the server array.
                    String numberFrame = onlineListModel.getArray().get(i).replace(baseUrl + "/PIPOnline/icon/" + "iOnline", "");
                    numberFrame = numberFrame.replace(".jpg", "");
                    try {
                        int myNum = Integer.parseInt(numberFrame);
                        MoreFramesModel models = new MoreFramesModel();
                        // Builds all three paths from the number. For example, 7 gives
                        // iOnline7.jpg, onlineMask7.png and onlineFrame7.png under their
                        // /PIPOnline folders. The same number later names the local files and the
                        // camera extra.
                        models.setIconImagePath(baseUrl + "/PIPOnline/icon/" + "iOnline" + myNum + ".jpg");
                        models.setMaskImagePath(baseUrl + "/PIPOnline/mask/" + "onlineMask" + myNum + ".png");
                        models.setFrameImagePath(baseUrl + "/PIPOnline/frame/" + "onlineFrame" + myNum + ".png");
                        // A cell is marked downloaded only when all three local files from an
                        // earlier download already exist.
                        if (checkDownloadingStatus(i, models)) {
                            models.setDownloaded(true);
                        } else {
                            models.setDownloaded(false);
                        }
                        frameChildList.add(models);
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                }
                // The adapter gets its own list filled from frameChildList. Both branches fill it
                // the same way, so its order matches frameChildList.
                dummyframeChildListLive = new ArrayList<>();
                if (SupportedClass.checkConnection(MoreFramesActivity.this)) {
                    dummyframeChildListLive.addAll(frameChildList);
                } else {
                    dummyframeChildListLive.addAll(frameChildList);
                }
                moreFrameAdapterLive = new MoreFrameAdapterLive(MoreFramesActivity.this, dummyframeChildListLive);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(MoreFramesActivity.this, 2);
                recyclerFrames.setLayoutManager(gridLayoutManager);
                // Download status is checked on disk again at every tap instead of read from the
                // model flag. If any of the three files is missing, the tap goes down the download
                // path.
                moreFrameAdapterLive.setClickListener(new MoreFrameAdapterLive.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, final int position) {
                        if (checkDownloadingStatus(position, dummyframeChildListLive.get(position))) {
                            // For a downloaded frame the ad check runs first. The camera opens
                            // only inside returnAction, whenever FullScreenAdManager calls it
                            // back.
                            FullScreenAdManager.fullScreenAdChecks(FullScreenAdManager.PREF_ON_FRAME_CLICK_CLICKS, FullScreenAdManager.ATTR_FRAME_CLICK_CLICKS, new FullScreenAdManager.GetBackPointer() {
                                @Override
                                public void returnAction() {
                                    // Same URL-to-number step as in onSuccess. The number becomes
                                    // the "shortingPositionByName" extra, e.g. "onlineFrame7",
                                    // which is the file name DownloadFrameFrame writes. If the
                                    // number does not parse, nothing opens.
                                    String numberFrame = dummyframeChildListLive.get(position).getIconImagePath().replace(baseUrl + "/PIPOnline/icon/" + "iOnline", "");
                                    numberFrame = numberFrame.replace(".jpg", "");
                                    try {
                                        int myNum = Integer.parseInt(numberFrame);
                                        String previousIntent = getString(R.string.txt_more_frames);
                                        Intent intent = new Intent(MoreFramesActivity.this, PIPCamActivity.class);
                                        intent.putExtra("FromMain", previousIntent);
                                        intent.putExtra("Internet", "ON");
                                        intent.putExtra("shortingPositionByName", "onlineFrame" + myNum);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.enter, R.anim.exit);
                                    } catch (NumberFormatException nfe) {
                                    }
                                }
                            });
                        } else {
                            // The last tapped undownloaded frame.
                            downloadingFrames = position;
                            // Passes the cell's three URLs and its parsed number to the drawer. If
                            // the number does not parse, no download starts.
                            String numberFrame = dummyframeChildListLive.get(position).getIconImagePath().replace(baseUrl + "/PIPOnline/icon/" + "iOnline", "");
                            numberFrame = numberFrame.replace(".jpg", "");
                            try {
                                int myNum = Integer.parseInt(numberFrame);
                                downloadFramesDialog(position, dummyframeChildListLive.get(position).getIconImagePath(), dummyframeChildListLive.get(position).getMaskImagePath(),
                                        dummyframeChildListLive.get(position).getFrameImagePath(), myNum);
                            } catch (NumberFormatException nfe) {
                            }
                        }
                    }
                });
                // The adapter is attached after its listener is set. refreshView then shows the
                // not-found view if no URL parsed.
                recyclerFrames.setAdapter(moreFrameAdapterLive);
                refreshView();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                // On failure the response object is shown as a toast, and a null body shows as the
                // text "null". The dialog is dismissed and the grid keeps its earlier state.
                super.onFailure(statusCode, headers, e, response);
                Toast.makeText(activity, "" + response, Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Shows the grid when at least one model was built and the not-found view otherwise. It reads
     * frameChildList, so it must run only after onSuccess has filled that list.
     */
    private void refreshView() {
        if (frameChildList.size() > 0) {
            recyclerFrames.setVisibility(View.VISIBLE);
            findViewById(R.id.relDataNotFound).setVisibility(View.GONE);
        } else {
            recyclerFrames.setVisibility(View.GONE);
            findViewById(R.id.relDataNotFound).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks three files on external storage, each named by removing its URL's folder prefix and
     * extension. For frame 7 it needs iOnline7 in app_folder_icon, onlineFrame7 in
     * app_folder_frame and onlineMask7 in app_folder_mask. The checks are nested, so a missing
     * icon returns false at once, and the result is true only when all three exist.
     */
    public boolean checkDownloadingStatus(int pos, MoreFramesModel imageModel) {
        boolean isDownloaded = false;
        String icon_url = imageModel.getIconImagePath().replace(baseUrl + "/PIPOnline/icon/", "");
        icon_url = icon_url.replace(".jpg", "");
        // The folder string is added straight onto the storage path with no separator in between,
        // so each folder resource must begin with one.
        File iconFile = new File(Environment.getExternalStorageDirectory().toString() + (getString(R.string.app_folder_icon)), icon_url);
        if (iconFile.exists()) {
            String frameImage = imageModel.getFrameImagePath().replace(baseUrl + "/PIPOnline/frame/", "");
            frameImage = frameImage.replace(".png", "");
            File framefile = new File(Environment.getExternalStorageDirectory().toString() + (getString(R.string.app_folder_frame)), frameImage);
            if (framefile.exists()) {
                String maskImage = imageModel.getMaskImagePath().replace(baseUrl + "/PIPOnline/mask/", "");
                maskImage = maskImage.replace(".png", "");
                File maskFile = new File(Environment.getExternalStorageDirectory().toString() + (getString(R.string.app_folder_mask)), maskImage);
                if (maskFile.exists()) {
                    isDownloaded = true;
                }
            }
        }
        return isDownloaded;
    }

    /**
     * Prepares the drawer for one frame and starts the download chain. tv_completed is hidden
     * first, so a tap on the preview does nothing until the final task shows it again.
     */
    public void downloadFramesDialog(final int pos, final String icon_url, final String mask_url, final String frame_url, final int myNum) {
        tv_completed.setVisibility(View.INVISIBLE);
        // The preview is loaded from the remote icon URL by Glide, separately from the download
        // tasks.
        Glide.with(this)
                .asBitmap()
                .load(icon_url)
                .into(iv_frame);
        // Each call replaces the listener, so the preview opens the frame whose number was passed
        // in most recently.
        iv_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only after a finished download: it closes the drawer, and the camera opens
                // 600 ms after the close starts.
                if (tv_completed.getVisibility() == View.VISIBLE) {
                    iv_close.performClick();
                    // Created inside a click callback, so this Handler uses the main thread's
                    // looper and the runnable runs there.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String previousIntent = getString(R.string.txt_more_frames);
                            Intent intent = new Intent(MoreFramesActivity.this, PIPCamActivity.class);
                            intent.putExtra("FromMain", previousIntent);
                            intent.putExtra("Internet", "ON");
                            intent.putExtra("shortingPositionByName", "onlineFrame" + myNum);
                            startActivity(intent);
                            overridePendingTransition(R.anim.enter, R.anim.exit);
                        }
                    }, 600);
                }
            }
        });
        mLoader.setVisibility(View.VISIBLE);
        mLoader.show();
        slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_up);
        rel_drawerlayout.startAnimation(slideUpAnimation);
        // The drawer becomes visible as the slide-up starts, with the loader already spinning for
        // the chain that follows.
        rel_drawerlayout.setVisibility(View.VISIBLE);
        // Downloads chain: icon (timestamped copy) -> frame -> mask -> icon
        new DownloadFrameIcon(pos, icon_url, mask_url, frame_url, myNum).execute();
    }

    /**
     * Hides the download loader, after the last step or a failed one.
     */
    private void hideLoader() {
        // Called from every task's catch block and once from the final task's success path.
        mLoader.hide();
        mLoader.setVisibility(View.GONE);
    }


    /**
     * First step of the chain: fetches the icon and saves a timestamped JPEG copy in
     * app_folder_icon_time, then starts DownloadFrameFrame. Each step carries all three URLs, the
     * cell position and the number, so it can build the next step.
     */
    private class DownloadFrameIcon extends AsyncTask<String, Void, Bitmap> {
        String stringIcon;
        String stringMask;
        String stringFrame;
        int position;
        int myNum;

        public DownloadFrameIcon(int position, String icon_url, String mask_url, String frame_url, int myNum) {
            this.stringIcon = icon_url;
            this.stringMask = mask_url;
            this.stringFrame = frame_url;
            this.position = position;
            this.myNum = myNum;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            // The network read runs in doInBackground. Any failure is printed and the result stays
            // null.
            try (InputStream in = new URL(stringIcon).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            // onPostExecute runs on the main thread, so the folder check, compress and file write
            // here all happen on the UI thread.
            File folder = new File(Environment.getExternalStorageDirectory()
                    .toString() + getString(R.string.app_folder_icon_time));
            if (!folder.exists()) {
                folder.mkdirs();
            }

            // The name is the current millis, "_", the app_file_icons string, "iOnline" and the
            // number. So each download adds a new copy rather than replacing one, and
            // checkDownloadingStatus never looks in this folder.
            String newfileName = System.currentTimeMillis() + "_" + (getString(R.string.app_file_icons) +"iOnline" + myNum);
            File pictureFile = new File(folder, newfileName);
            try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
                // A null bitmap from a failed fetch makes compress throw. The catch then hides the
                // loader, toasts the message, and the chain stops here.
                image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                notifyMediaScannerService(MoreFramesActivity.this,
                        folder.getAbsolutePath());
                // The next step starts only after this file has been written.
                new DownloadFrameFrame(position, stringIcon, stringMask, stringFrame, myNum).execute();
            } catch (Exception e) {
                hideLoader();
                Toast.makeText(MoreFramesActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * Second step: fetches the frame PNG and saves it as "onlineFrame" + number, with no
     * extension, in app_folder_frame. That is the exact name checkDownloadingStatus looks for.
     */
    private class DownloadFrameFrame extends AsyncTask<String, Void, Bitmap> {
        String stringIcon;
        String stringMask;
        String stringFrame;
        int position;
        int myNum;

        public DownloadFrameFrame(int position, String icon_url, String mask_url, String frame_url, int myNum) {
            this.stringIcon = icon_url;
            this.stringMask = mask_url;
            this.stringFrame = frame_url;
            this.position = position;
            this.myNum = myNum;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            try (InputStream in = new URL(stringFrame).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            File folder = new File(Environment.getExternalStorageDirectory()
                    .toString() + getString(R.string.app_folder_frame));
            if (!folder.exists()) {
                folder.mkdirs();
            }

            // For example, number 7 writes onlineFrame7. An existing file of that name is
            // overwritten.
            String newfileName = "onlineFrame" + myNum;
            File pictureFile = new File(folder, newfileName);
            try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
                image.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                notifyMediaScannerService(MoreFramesActivity.this,
                        folder.getAbsolutePath());
                new DownloadFrameMask(position, stringIcon, stringMask, stringFrame, myNum).execute();
            } catch (Exception e) {
                hideLoader();
                Toast.makeText(MoreFramesActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Third step: saves the mask as "onlineMask" + number in app_folder_mask. Unlike the other
     * steps, it starts DownloadIconOnline without notifying the media scanner.
     */
    private class DownloadFrameMask extends AsyncTask<String, Void, Bitmap> {
        String stringIcon;
        String stringMask;
        String stringFrame;
        int position;
        int myNum;

        public DownloadFrameMask(int position, String icon_url, String mask_url, String frame_url, int myNum) {
            this.stringIcon = icon_url;
            this.stringMask = mask_url;
            this.stringFrame = frame_url;
            this.position = position;
            this.myNum = myNum;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            try (InputStream in = new URL(stringMask).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            File folder = new File(Environment.getExternalStorageDirectory()
                    .toString() + getString(R.string.app_folder_mask));
            if (!folder.exists()) {
                folder.mkdirs();
            }

            String newfileName = "onlineMask" + myNum;
            File pictureFile = new File(folder, newfileName);
            try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
                image.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                new DownloadIconOnline(position, stringIcon, stringMask, stringFrame, myNum).execute();
            } catch (Exception e) {
                hideLoader();
                Toast.makeText(MoreFramesActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Final step: fetches the icon again and writes it to app_folder_icon. checkDownloadingStatus
     * tests this file first, and in this chain it is written only after the frame and mask steps
     * succeeded.
     */
    private class DownloadIconOnline extends AsyncTask<String, Void, Bitmap> {
        String stringIcon;
        String stringMask;
        String stringFrame;
        int position;
        int myNum;

        public DownloadIconOnline(int position, String icon_url, String mask_url, String frame_url, int myNum) {
            this.stringIcon = icon_url;
            this.stringMask = mask_url;
            this.stringFrame = frame_url;
            this.position = position;
            this.myNum = myNum;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            try (InputStream in = new URL(stringIcon).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            File folder = new File(Environment.getExternalStorageDirectory()
                    .toString() + getString(R.string.app_folder_icon));
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // The local name comes from the URL: baseUrl + "/PIPOnline/icon/iOnline7.jpg" becomes
            // "iOnline7", the name checkDownloadingStatus checks.
            String icon_url = stringIcon.replace(baseUrl + "/PIPOnline/icon/", "");
            icon_url = icon_url.replace(".jpg", "");
            File pictureFile = new File(folder, icon_url);
            try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
                image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                hideLoader();
                notifyMediaScannerService(MoreFramesActivity.this,
                        folder.getAbsolutePath());
                // Marks this download's frame and redraws that one cell.
                dummyframeChildListLive.get(position).setDownloaded(true);
                moreFrameAdapterLive.notifyItemChanged(position);
                // Showing tv_completed lets the preview's click handler open the camera.
                tv_completed.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                hideLoader();
                Toast.makeText(MoreFramesActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Closes this screen with a left-to-right slide; the back icon set in onCreate also calls this
     * method.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    /**
     * Writes a raw byte array to app_folder_frame under the given name. It returns an Exception
     * with the txt_image_not_Detacted message when the bytes are null or the write throws, and
     * null on success.
     */
    private class saveArrayFrame extends AsyncTask<String, String, Exception> {
        String imageString, newfileName;
        byte[] byteArrayImage;

        public saveArrayFrame(String imageString, byte[] byteArrayImage, String newfileName) {
            this.imageString = imageString;
            this.byteArrayImage = byteArrayImage;
            this.newfileName = newfileName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Exception doInBackground(String... strings) {
            // With null bytes nothing is created on disk and the error is returned at once.
            if (byteArrayImage != null) {
                File file = new File(Environment.getExternalStorageDirectory().toString()
                        + getString(R.string.app_folder_frame));
                if (!file.exists()) {
                    file.mkdirs();
                }
                File fileSave = new File(file, newfileName);
                try {
                    if (!fileSave.exists()) {
                        fileSave.createNewFile();
                    }
                    FileOutputStream fileoutputstream = new FileOutputStream(fileSave);
                    fileoutputstream.write(byteArrayImage);
                    fileoutputstream.close();
                } catch (Exception e) {
                    return new Exception(getString(R.string.txt_image_not_Detacted));
                }
            } else {
                return new Exception(getString(R.string.txt_image_not_Detacted));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Exception result) {
            super.onPostExecute(result);
            // On success it dismisses the dialog field and redraws every cell, so dialog must
            // already have been created.
            if (result == null) {
                Toast.makeText(MoreFramesActivity.this, "Frame Download", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                moreFrameAdapterLive.notifyDataSetChanged();
            } else {
                Toast.makeText(MoreFramesActivity.this, result.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same byte write as saveArrayFrame, but into app_folder_mask. Success only shows
     * tv_completed, with no toast and no adapter refresh.
     */
    private class saveArrayMask extends AsyncTask<String, String, Exception> {
        String imageString, newfileName;
        byte[] byteArrayImage;

        public saveArrayMask(String imageString, byte[] byteArrayImage, String newfileName) {
            this.imageString = imageString;
            this.byteArrayImage = byteArrayImage;
            this.newfileName = newfileName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Exception doInBackground(String... strings) {
            if (byteArrayImage != null) {
                File file = new File(Environment.getExternalStorageDirectory().toString()
                        + getString(R.string.app_folder_mask));
                if (!file.exists()) {
                    file.mkdirs();
                }
                File fileSave = new File(file, newfileName);
                try {
                    if (!fileSave.exists()) {
                        fileSave.createNewFile();
                    }
                    FileOutputStream fileoutputstream = new FileOutputStream(fileSave);
                    fileoutputstream.write(byteArrayImage);
                    fileoutputstream.close();
                } catch (Exception e) {
                    return new Exception(getString(R.string.txt_image_not_Detacted));
                }
            } else {
                return new Exception(getString(R.string.txt_image_not_Detacted));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Exception result) {
            super.onPostExecute(result);
            // A null result means the write succeeded; any returned Exception is shown by its
            // toString text.
            if (result == null) {
                tv_completed.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(MoreFramesActivity.this, result.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
