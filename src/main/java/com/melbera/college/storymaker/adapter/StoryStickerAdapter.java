/*
 * Each sticker URL has the base URL stored under "Sticker" in SharedPreferencesHelper removed, and
 * the remainder is split at its first slash into a folder name and a file name that together
 * locate the sticker under the external-storage sticker folder. Binding uses that path to decide
 * between disk and network, and the download button fetches the same URL into the same path with
 * AndroidNetworking, switching the progress bar and button as the download runs and ends. Taps on
 * a sticker image go to an optional ItemClickListener registered with setClickListener.
 * notifyDataListChanged replaces the list and the mask type name.
 */
package com.melbera.college.storymaker.adapter;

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
import com.melbera.college.storymaker.R;
import com.melbera.college.storymaker.custom.StorySquareImageView;
import com.melbera.college.storymaker.model.StickerModelMan;
import com.melbera.college.storymaker.support.SharedPreferencesHelper;
import com.melbera.college.storymaker.support.SupportedClass;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Sticker grid. A sticker already saved on external storage is loaded from disk and its download
 * button is hidden. Otherwise the remote image is shown with a download button.
 */
public class StoryStickerAdapter extends RecyclerView.Adapter<StoryStickerAdapter.ViewHolder> {

    private List<StickerModelMan> stickerList;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private String typeMask;
    /**
     * Read once in the constructor, so a base URL changed later in preferences does not affect
     * this adapter.
     */
    String baseUrl;

    private Context mContext;

    // data is passed into the constructor
    public StoryStickerAdapter(Context context, List<StickerModelMan> stickerList, String masktypeName) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.stickerList = stickerList;
        this.typeMask = masktypeName;
        baseUrl = SharedPreferencesHelper.getInstance().getString("Sticker", "");

    }

    @Override
    public StoryStickerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.story_row_sticker_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final StoryStickerAdapter.ViewHolder holder, final int position) {
        String url = stickerList.get(position).getStickerImage();
        final String withOutBase = stickerList.get(position).getStickerImage().replace(baseUrl, "");
        final String folderName = withOutBase.substring(0, withOutBase.indexOf("/"));
        // Everything after the first slash becomes the file name, so "a/b/c.png" gives folder "a"
        // and file name "b/c.png", which File treats as a nested path.
        final String fileNamee = withOutBase.substring(withOutBase.indexOf("/") + 1, withOutBase.length());
        if (position < stickerList.size()) {

            File mypath = new File(Environment.getExternalStorageDirectory().toString() + mContext.getString(R.string.app_folder_sticker) + "/" + folderName, fileNamee);
            boolean fileExits = mypath.exists();
            // A downloaded sticker loads from disk, online or not. Offline, any other row loads
            // from the URL with its download button.
            if (SupportedClass.checkConnection(mContext) || fileExits) {
                if (fileExits) {
                    holder.ivDownload.setVisibility(View.GONE);
                    Glide.with(mContext)
                            .load(mypath.getAbsolutePath())
                            .into(holder.ivSticker);
                } else {
                    holder.ivDownload.setVisibility(View.VISIBLE);

                    // Glide first shows a copy at a tenth of the target size and then replaces it
                    // with the full image.
                    Glide.with(mContext)
                            .load(url)
                            .thumbnail(0.1f)
                            .into(holder.ivSticker);
                }
            } else {
                // Offline with no local copy, the row is still shown from the URL, and Glide
                // serves it only if it has already cached it.
                holder.ivDownload.setVisibility(View.VISIBLE);
                Glide.with(mContext)
                        .load(stickerList.get(position).getStickerImage())
                        .thumbnail(0.1f)
                        .into(holder.ivSticker);
            }
            // A new listener is attached on every bind, holding that bind's folder, file name and
            // position.
            holder.ivDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is the same folder that binding checked, so a finished download is
                    // found by the next bind.
                    File direct = new File(Environment.getExternalStorageDirectory().toString() + mContext.getString(R.string.app_folder_sticker) + "/" + folderName + "/");
                    if (!direct.exists()) {
                        direct.mkdirs();
                    }
                    File mypath = new File(direct, fileNamee);

                    // If the file already exists the tap does nothing, and the button is left as
                    // it was.
                    if (!mypath.exists()) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                        DownloadStickerApp(holder.progressBar, holder.ivDownload, stickerList.get(position).getStickerImage(), direct.getPath(), fileNamee);
                        // The button is hidden at once so that a second tap cannot start another
                        // download of the same file; onError shows it again.
                        holder.ivDownload.setVisibility(View.GONE);
                    }


                }
            });
        }

    }


    /**
     * Only reorders the arguments for DownoloadSticker.
     */
    public void DownloadStickerApp(final ProgressBar progressBar, final ImageView ivDownload, String url, String path, String fileNamee) {
        DownoloadSticker(url, path, fileNamee, progressBar, ivDownload);
    }

    public void DownoloadSticker(String url, final String path, final String name, final ProgressBar progressBar, final ImageView ivDownload) {
        // The callbacks keep the views passed in rather than a position, so they change whichever
        // row the holder shows when the download ends.
        AndroidNetworking.download(url, path, name)
                .build()
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        Log.e("Download ", "onDownloadComplete: ");
                        // Both views are hidden; later binds find the file on disk and keep the
                        // button hidden.
                        progressBar.setVisibility(View.GONE);
                        ivDownload.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(ANError error) {
                        // The progress bar goes and the button comes back, so the download can be
                        // tried again.
                        progressBar.setVisibility(View.GONE);
                        ivDownload.setVisibility(View.VISIBLE);
                        Log.e("Download ", "onError: " + error.getMessage());
                    }
                });

    }

    public List<StickerModelMan> getOffLineList() {
        // Returns the adapter's own list, not a copy.
        return stickerList;
    }


    // total number of rows
    @Override
    public int getItemCount() {
        return stickerList.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public StorySquareImageView ivSticker;
        public StorySquareImageView ivDownload;
        ProgressBar progressBar;

        public ViewHolder(View itemView) {
            super(itemView);
            ivSticker = itemView.findViewById(R.id.ivSticker);
            progressBar = itemView.findViewById(R.id.progressBar);
            ivDownload = itemView.findViewById(R.id.ivDownload);
            // Only the sticker image reports clicks here; the download button has its own listener
            // set during binding.
            ivSticker.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Nothing happens until setClickListener has been called.
            if (mClickListener != null) mClickListener.onItemClick(v, getAdapterPosition());
        }
    }

    public void notifyDataListChanged(List<StickerModelMan> stickerMenList, String masktypeName) {
        // clear runs on the old list object, so a list the caller shares with the adapter is
        // emptied, and passing the list the adapter already holds leaves it empty.
        this.stickerList.clear();
        this.stickerList = stickerMenList;
        // typeMask is read only by saveArrayImage, where it names the target folder.
        this.typeMask = masktypeName;
        notifyDataSetChanged();
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Writes a byte array to the sticker folder named by typeMask on a background thread,
     * returning null on success and an Exception carrying a localized message on failure.
     */
    private class saveArrayImage extends AsyncTask<String, String, Exception> {

        String imageString;
        String newfileName;
        byte[] byteArrayImage;

        public saveArrayImage(String imageUrl, final byte[] imageArray, String newfileName) {
            imageString = imageUrl;
            byteArrayImage = imageArray;
            this.newfileName = newfileName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Exception doInBackground(String... f_url) {
            // Null bytes are reported as a failure without touching storage.
            if (byteArrayImage != null) {
                File direct = new File(Environment.getExternalStorageDirectory().toString() + mContext.getString(R.string.app_folder_sticker) + "/" + typeMask);
                if (!direct.exists()) {
                    direct.mkdirs();
                }
                File mypath = new File(direct, newfileName);

                try {
                    if (!mypath.exists()) {
                        // FileOutputStream truncates an existing file, so an older file with that
                        // name is overwritten.
                        mypath.createNewFile();
                    }
                    FileOutputStream stream = new FileOutputStream(mypath);
                    stream.write(byteArrayImage);
                    stream.close();
                    return null;

                } catch (Exception e) {
                    // Any I/O failure is replaced by the same localized message, and the original
                    // cause is dropped.
                    return new Exception(mContext.getString(R.string.txt_image_not_Detacted));
                }
            } else {
                return new Exception(mContext.getString(R.string.txt_image_not_Detacted));
            }
        }

        @Override
        protected void onPostExecute(Exception e) {

            // The returned result is not acted on.
            super.onPostExecute(e);

        }
    }


}
