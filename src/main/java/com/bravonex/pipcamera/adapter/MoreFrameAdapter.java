/*
 * Lists downloadable frame packs as square icon tiles, keeps each icon in a local cache on
 * external storage, and marks tiles whose files are not all stored yet. A bind first looks for the
 * cached icon, named after the icon URL with the server prefix and .jpg removed. With a connection
 * and no cached file, Glide downloads the icon and a spinner shows until it arrives; the bitmap is
 * then PNG-encoded and written to the icon folder by an AsyncTask. checkDownloadingStatus sets the
 * overlay by looking for the icon, frame and mask files, each in its own folder. Taps go to an
 * optional ItemClickListener.
 */
package com.bravonex.pipcamera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bravonex.pipcamera.R;
import com.melbera.college.storymaker.custom.StorySquareImageView;
import com.bravonex.pipcamera.model.MoreFramesModel;
import com.bravonex.pipcamera.support.SupportedClass;
import com.melbera.college.storymaker.support.SharedPreferencesHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class MoreFrameAdapter extends RecyclerView.Adapter<MoreFrameAdapter.ViewHolder> {
    /**
     * Server root taken from shared preferences; it is removed from image URLs to derive local
     * file names.
     */
    private String baseUrl;
    private List<MoreFramesModel> frameChildList;
    private LayoutInflater mInflater;
    /**
     * Optional; taps are ignored while it is null.
     */
    private ItemClickListener mClickListener;
    private Context mContext;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public StorySquareImageView ivSticker;
        ProgressBar progressBar;
        View view_select;

        public ViewHolder(View view) {
            super(view);
            this.ivSticker = view.findViewById(R.id.ivSticker);
            this.progressBar = view.findViewById(R.id.progressBar);
            this.view_select = view.findViewById(R.id.view_select);
            view.setOnClickListener(this);
        }

        public void onClick(View view) {
            if (MoreFrameAdapter.this.mClickListener != null) {
                MoreFrameAdapter.this.mClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    public MoreFrameAdapter(Context context, List<MoreFramesModel> list) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.frameChildList = list;
        // Read once, so a later change to the stored value does not reach an existing adapter.
        this.baseUrl = SharedPreferencesHelper.getInstance().getString("baseUrl", "");
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(this.mInflater.inflate(R.layout.row_more_frame_item, parent, false));
    }

    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // A recycled holder may still show the spinner of an earlier row's download.
        viewHolder.progressBar.setVisibility(View.GONE);
        // The connection check only decides whether a missing icon may be downloaded; cached icons
        // are shown either way.
        if (SupportedClass.checkConnection(this.mContext)) {


            // With baseUrl B, the path B/PIPOnline/icon/sun.jpg becomes the name sun; a URL with
            // another root keeps its full text minus .jpg.
            String fileName = (this.frameChildList.get(position).getIconImagePath().replace(this.baseUrl + "/PIPOnline/icon/", "")).replace(".jpg", "");


            // The icon folder is the app_folder_icon string appended to the external storage root;
            // saveArrayImage and checkDownloadingStatus build the same location, so all three must
            // agree.
            File file = new File(Environment.getExternalStorageDirectory().toString() + this.mContext.getString(R.string.app_folder_icon), fileName);

                boolean exists = file.exists();
                String absolutePath = file.getAbsolutePath();




            if (exists) {
                // A cached icon is loaded from disk even when online, so it is not fetched again.
                Glide.with(this.mContext).asBitmap().load(absolutePath).into(viewHolder.ivSticker);
            } else {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                // The target is the row's image view, so rebinding the holder cancels this load.
                Glide.with(this.mContext).asBitmap().load(this.frameChildList.get(position).getIconImagePath()).into(new BitmapImageViewTarget(viewHolder.ivSticker) {
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        viewHolder.progressBar.setVisibility(View.GONE);
                    }

                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.ivSticker.setImageBitmap(bitmap);
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // The bytes saved are PNG whatever the source format; PNG is lossless, so
                        // the quality value has no effect.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                        byte[] byteArrayImage = bos.toByteArray();

                        String newfileName = (MoreFrameAdapter.this.frameChildList.get(position).getIconImagePath().replace( MoreFrameAdapter.this.baseUrl + "/PIPOnline/icon/", "")).replace(".jpg", "");
                        // The write runs on a background thread; if it fails no file exists, and a
                        // later bind downloads the icon again.
                        new saveArrayImage(MoreFrameAdapter.this.frameChildList.get(position).getIconImagePath(),byteArrayImage,newfileName).execute(new String[0]);

                    }
                });
            }
        } else {


            // While offline, only icons already cached are shown. The network is never tried, and
            // a row with no cached icon drops the one it showed before.
            String fileName = (this.frameChildList.get(position).getIconImagePath().replace(this.baseUrl + "/PIPOnline/icon/", "")).replace(".jpg", "");


            File file = new File(Environment.getExternalStorageDirectory().toString() + this.mContext.getString(R.string.app_folder_icon), fileName);

            boolean exists = file.exists();
            String absolutePath = file.getAbsolutePath();


            if (exists) {
                Glide.with(mContext).asBitmap().load(absolutePath).into(viewHolder.ivSticker);
            } else {
                Glide.with(mContext).clear(viewHolder.ivSticker);
            }
        }
        // The overlay is hidden only for fully downloaded packs, so it marks tiles that still need
        // files.
        if (checkDownloadingStatus(position, this.frameChildList.get(position))) {
            viewHolder.view_select.setVisibility(View.GONE);
        } else {
            viewHolder.view_select.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made through it affect what
     * the adapter shows.
     */
    public List<MoreFramesModel> getOffLineList() {
        return this.frameChildList;
    }

    public int getItemCount() {
        return this.frameChildList.size();
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // True only when the icon, frame and mask files are all stored locally.
    public boolean checkDownloadingStatus(int position, MoreFramesModel moreFramesModel) {

            // Each name is derived as in onBindViewHolder: remove baseUrl plus the folder for its
            // kind (icon, frame or mask), then the extension, which is .jpg for icons and .png for
            // frames and masks.
            String imgIconFileName = moreFramesModel.getIconImagePath().replace(this.baseUrl + "/PIPOnline/icon/", "").replace(".jpg", "");


        boolean downloaded = false;
        // Checks run in order and stop at the first missing file, so a pack with no icon skips the
        // frame and mask lookups.
        if (new File(Environment.getExternalStorageDirectory().toString() +
                    this.mContext.getString(R.string.app_folder_icon), imgIconFileName).exists()) {

                String imgFrameFileName = moreFramesModel.getFrameImagePath().replace(this.baseUrl + "/PIPOnline/frame/", "").replace(".png", "");
                if (new File(Environment.getExternalStorageDirectory().toString() + this.mContext.getString(R.string.app_folder_frame), imgFrameFileName).exists()) {
                    String imgMaskFileName = moreFramesModel.getMaskImagePath().replace(this.baseUrl + "/PIPOnline/mask/", "").replace(".png", "");
                    downloaded = new File(Environment.getExternalStorageDirectory().toString() + this.mContext.getString(R.string.app_folder_mask), imgMaskFileName).exists();

                }
            }


        return downloaded;
    }
    /**
     * Writes one downloaded icon's bytes into the icon folder under the derived name; it returns
     * null on success and otherwise an Exception carrying a localized message.
     */
    private class saveArrayImage extends AsyncTask<String, String, Exception> {
        String imageString;
        byte[] byteArrayImage;
        String newfileName;
        public saveArrayImage(String imageString,byte[] byteArray,String fileName) {
            this.imageString = imageString;
            this.byteArrayImage = byteArray;
            this.newfileName = fileName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Exception doInBackground(String... strings) {
            if (byteArrayImage != null) {
                File mFolder = new File(Environment.getExternalStorageDirectory().toString() + MoreFrameAdapter.this.mContext.getString(R.string.app_folder_icon));
                // Creates the icon folder on first use, including any missing parents.
                if (!mFolder.exists()) {
                    mFolder.mkdirs();
                }
                File mFile = new File(mFolder, newfileName);

                try {
                    // The file is written only if its canonical path lies inside the icon folder,
                    // so a name such as ../x is refused. The trailing separator stops a sibling
                    // folder whose name merely starts with the folder's name from passing.
                    String folderPath = mFolder.getCanonicalPath() + File.separator;
                    if (!mFile.getCanonicalPath().startsWith(folderPath)) {
                        return new Exception(MoreFrameAdapter.this.mContext.getString(R.string.txt_image_not_Detacted));
                    }
                    // An existing file is not recreated; the stream then overwrites it from the
                    // start.
                    if(!mFile.exists()) {
                        mFile.createNewFile();
                    }
                    FileOutputStream fos = new FileOutputStream(mFile);
                    // The finally block closes the stream even when the write throws, and the
                    // exception then reaches the outer catch.
                    try {
                        fos.write(byteArrayImage);
                    } finally {
                        fos.close();
                    }
                } catch (Exception e) {
                    return new Exception(MoreFrameAdapter.this.mContext.getString(R.string.txt_image_not_Detacted));
                }
                return null;
            } else {
                return new Exception(MoreFrameAdapter.this.mContext.getString(R.string.txt_image_not_Detacted));
            }
        }

        @Override
        protected void onPostExecute(Exception e) {
            super.onPostExecute(e);
        }
    }

    /**
     * Receives the tapped view and its adapter position.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
