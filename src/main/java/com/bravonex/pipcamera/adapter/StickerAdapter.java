/*
 * Lists stickers, showing each from a local copy under the external sticker folder when one
 * exists, and otherwise from its remote URL with a download button. The folder and file name come
 * from the image URL with the stored base URL stripped off. The download button fetches the file
 * into that same path through AndroidNetworking, so the next bind finds it locally. Taps on a
 * sticker image go to the ItemClickListener given to setClickListener, and notifyDataListChanged
 * swaps in a new list.
 */
package com.bravonex.pipcamera.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.bumptech.glide.Glide;
import com.bravonex.pipcamera.R;
import com.bravonex.pipcamera.model.StickerModelMan;
import com.bravonex.pipcamera.support.SupportedClass;
import com.melbera.college.storymaker.custom.StorySquareImageView;
import com.melbera.college.storymaker.support.SharedPreferencesHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ViewHolder> {

    private List<StickerModelMan> stickerList;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    /**
     * Names the subfolder that saveArrayImage writes into; binding and downloading use the folder
     * parsed from the URL instead.
     */
    private String typeMask;
    private Context mContext;
    String baseUrl;


    public StickerAdapter(final Context mContext, List<StickerModelMan> stickerList, String type) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        this.stickerList = stickerList;
        this.typeMask = type;
        // The base URL is read once here, so a later change to the stored "Sticker" value only
        // affects adapters created afterwards.
        baseUrl = SharedPreferencesHelper.getInstance().getString("Sticker", "");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.story_row_sticker_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // finalSticker keeps the full URL for loading, while stickerPath is the copy that gets
        // trimmed.
        String finalSticker = stickerList.get(position).getStickerImage();
        String stickerPath = stickerList.get(position).getStickerImage();
        // Example: for baseUrl "<base>/" and image "<base>/cats/a.png", stickerPath becomes
        // "cats/a.png", giving folder "cats" and filename "a.png". stickerPath must contain "/", or
        // substring(0, -1) throws.
        stickerPath = stickerPath.replace(baseUrl, "");
        final String finalFolder = stickerPath.substring(0, stickerPath.indexOf("/"));
        final String finalFilename = stickerPath.substring(stickerPath.indexOf("/") + 1, stickerPath.length());
        if (position < stickerList.size()) {
            // The path is the external storage root, then the app_folder_sticker string, then "/"
            // and the folder, with the file name inside it; the download click builds the same
            // path, so the two agree.
            File stickerFile = new File(Environment.getExternalStorageDirectory().toString() + mContext.getString(R.string.app_folder_sticker) + "/" + finalFolder, finalFilename);
            boolean exists = stickerFile.exists();
            // A downloaded sticker shows from its file, also offline. Offline, one not
            // downloaded loads the remote URL.
            if (SupportedClass.checkConnection(mContext) || exists) {
                if (exists) {
                    holder.ivDownload.setVisibility(View.GONE);
                    Glide.with(mContext).load(stickerFile.getAbsolutePath()).into(holder.ivSticker);
                } else {
                    holder.ivDownload.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(finalSticker).thumbnail(0.1f).into(holder.ivSticker);
                }
            } else {
                Glide.with(mContext).load(stickerList.get(position).getStickerImage()).thumbnail(0.1f).into(holder.ivSticker);
            }

            // The listener is set again on every bind, so a recycled row downloads the item it
            // currently shows, using this bind's position, folder and file name.
            holder.ivDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    File folder = new File(Environment.getExternalStorageDirectory().toString() + mContext.getString(R.string.app_folder_sticker) + "/" + finalFolder + "/");
                    if (!folder.exists())
                        folder.mkdirs();
                    File stickerFile = new File(folder, finalFilename);
                    // Checking again here skips the download if the file appeared after the row
                    // was bound.
                    if (!stickerFile.exists()) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                        // The progress bar stays visible until the download callback hides it. The
                        // image view is not reloaded here, so the local copy only shows on the
                        // next bind.
                        DownloadStickerApp(holder.progressBar, holder.ivDownload, stickerList.get(position).getStickerImage(), folder.getPath(), finalFilename);
                        holder.ivDownload.setVisibility(View.GONE);
                    }
                }
            });
        }
    }


    /**
     * Forwards to DownoloadSticker with the same values, reordered to its parameter order.
     */
    public void DownloadStickerApp(ProgressBar progressBar, ImageView ivDownload, String url, String newPathName, String imgName) {
        DownoloadSticker(url, newPathName, imgName, progressBar, ivDownload);

    }


    public void DownoloadSticker(String url, String newPathName, String name, final ProgressBar progressBar, final ImageView ivDownload) {
        // Saves url as file name inside directory newPathName. Both callbacks hide the progress
        // bar and the download button, so success and failure leave the row looking the same.
        AndroidNetworking.download(url,
                newPathName,
                name)
                .build()
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        Log.e("Download ", "onDownloadComplete: ");
                        progressBar.setVisibility(View.GONE);
                        ivDownload.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(ANError error) {
                        progressBar.setVisibility(View.GONE);
                        ivDownload.setVisibility(View.GONE);
                        Log.e("Download ", "onError: " + error.getMessage());
                    }
                });
    }


    /**
     * Returns the adapter's own list reference, so changes the caller makes alter what the adapter
     * shows.
     */
    public List<StickerModelMan> getOffLineList() {
        return stickerList;
    }

    @Override
    public int getItemCount() {
        return stickerList.size();
    }


    /**
     * Replaces the backing list and rebinds every item.
     */
    public void notifyDataListChanged(List<StickerModelMan> stickerImage, String type) {
        this.stickerList = stickerImage;
        typeMask = type;
        notifyDataSetChanged();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public StorySquareImageView ivSticker, ivDownload;
        ProgressBar progressBar;

        public ViewHolder(View itemView) {
            super(itemView);
            ivSticker = (StorySquareImageView) itemView.findViewById(R.id.ivSticker);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            ivDownload = (StorySquareImageView) itemView.findViewById(R.id.ivDownload);
            // Only the sticker image sends clicks to the listener; ivDownload gets its own
            // listener in onBindViewHolder.
            ivSticker.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A row with no position (a new category not laid out yet) ignores the tap.
            if (mClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                mClickListener.onItemClick(view, getAdapterPosition());
        }
    }


    /**
     * Writes a byte array into typeMask's sticker subfolder under newfileName on a background
     * thread. It returns an Exception carrying the txt_image_not_Detacted text when the bytes are
     * null or writing throws, and null on success.
     */
    private class saveArrayImage extends AsyncTask<String, String, Exception> {
        String imageString, newfileName;
        byte[] byteArrayImage;

        public saveArrayImage(String imageUri, byte[] imageByte, String newfilName) {
            this.imageString = imageUri;
            this.byteArrayImage = imageByte;
            this.newfileName = newfilName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Exception doInBackground(String... strings) {
            if (byteArrayImage != null) {
                File folder = new File(Environment.getExternalStorageDirectory().toString() + mContext.getString(R.string.app_folder_sticker) + "/" + typeMask);
                if (!folder.exists())
                    folder.mkdirs();
                File stickerFile = new File(folder, newfileName);
                try {
                    if (!stickerFile.exists())
                        stickerFile.createNewFile();
                    // FileOutputStream truncates an existing file, so the bytes replace any
                    // earlier contents.
                    FileOutputStream fOut = new FileOutputStream(stickerFile);
                    fOut.write(byteArrayImage);
                    fOut.close();
                } catch (Exception e) {
                    return new Exception(mContext.getString(R.string.txt_image_not_Detacted));
                }
            } else {
                return new Exception(mContext.getString(R.string.txt_image_not_Detacted));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Exception e) {
            super.onPostExecute(e);
        }
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        // Replaces any earlier listener; passing null turns taps off, because onClick checks for
        // it.
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
