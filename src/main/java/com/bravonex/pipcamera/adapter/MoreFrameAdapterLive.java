/*
 * Shows a list of downloadable frames as icon rows, each backed by a MoreFramesModel from the list
 * passed in at construction. onBindViewHolder loads each icon through Glide only when a connection
 * check passes, and shows the view_select overlay for frames whose model is not marked downloaded.
 * Taps go from StickerViewHolder to the ItemClickListener set through setClickListener, along with
 * the row's adapter position. checkDownloadingStatus maps a model's remote icon, frame and mask
 * paths to file names in app folders on external storage, using the baseUrl read at construction.
 * saveArrayImage writes a byte array into the icon folder on a background thread.
 */
package com.bravonex.pipcamera.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bravonex.pipcamera.R;
import com.melbera.college.storymaker.custom.StorySquareImageView;
import com.bravonex.pipcamera.model.MoreFramesModel;
import com.bravonex.pipcamera.support.SupportedClass;
import com.melbera.college.storymaker.support.SharedPreferencesHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class MoreFrameAdapterLive extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Store the context for easy access
    private Context mContext;
    /**
     * Held by reference, not copied: getOffLineList hands out this same list, and the rows follow
     * changes made through either path only after a notify call.
     */
    private List<MoreFramesModel> frameChildList;

    //Listeners
    private ItemClickListener mClickListener;
    private LayoutInflater mInflater;
    /**
     * Read once from SharedPreferences with an empty default. checkDownloadingStatus strips it,
     * plus a fixed folder part, from the model paths, so a later change to the stored value is not
     * seen by this adapter.
     */
    private String baseUrl;


    // Pass in the frame list into the constructor
    public MoreFrameAdapterLive(Context context, List<MoreFramesModel> myDataset) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        this.frameChildList = myDataset;
        baseUrl = SharedPreferencesHelper.getInstance().getString("baseUrl","");

    }

    public List<MoreFramesModel> getOffLineList() {
        return frameChildList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View viewHome = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_more_frame_item, parent, false);
        return new StickerViewHolder(viewHome);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // getItemViewType returns 2 for every position, so binding takes the case 2 branch.
        switch (holder.getItemViewType()) {
            case 1:
                EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
                break;
            case 2:
                StickerViewHolder stickerViewHolder = (StickerViewHolder) holder;
                // The icon is requested only while a connection is available. Offline, no load is
                // started for the row, and the icon of the frame it showed before is cleared.
                if (SupportedClass.checkConnection(mContext)) {
                    Glide.with(mContext).load(frameChildList.get(position).getIconImagePath()).into(stickerViewHolder.ivSticker);
                } else {
                    Glide.with(mContext).clear(stickerViewHolder.ivSticker);
                }
                // A downloaded frame hides the view_select overlay and any other frame shows it.
                // Both branches set the visibility because holders are reused across rows.
                if (frameChildList.get(position).isDownloaded()) {
                    stickerViewHolder.view_select.setVisibility(View.GONE);
                } else {
                    stickerViewHolder.view_select.setVisibility(View.VISIBLE);
                }

                break;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 2;
    }

    @Override
    public int getItemCount() {
        return frameChildList.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class StickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public StorySquareImageView ivSticker;
        ProgressBar progressBar;
        View view_select;

        public StickerViewHolder(View itemView) {
            super(itemView);
            ivSticker = itemView.findViewById(R.id.ivSticker);
            progressBar = itemView.findViewById(R.id.progressBar);
            view_select = itemView.findViewById(R.id.view_select);
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            // getAdapterPosition() is RecyclerView.NO_POSITION (-1) while a change to the list is
            // not laid out yet: such a tap is ignored.
            if (mClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Derives each local file name by removing baseUrl plus the folder part and the extension from
     * the remote path, e.g. baseUrl + "/PIPOnline/icon/7.jpg" becomes "7". It then looks for that
     * name under the matching app folder on external storage. The icon, frame and mask files are
     * checked in that order, and the first missing one returns false; true needs all three.
     * String.replace removes every occurrence, so a ".png" elsewhere in a frame or mask path is
     * dropped as well.
     */
    public boolean checkDownloadingStatus(int position, MoreFramesModel moreFramesModel) {
        String iconPosName = moreFramesModel.getIconImagePath().replace( baseUrl+"/PIPOnline/icon/", "").replace(".jpg", "");

        File iconImgFile = new File(Environment.getExternalStorageDirectory().toString() + mContext.getString(R.string.app_folder_icon), iconPosName);
        if (iconImgFile.exists()) {
            String framePosName = moreFramesModel.getFrameImagePath().replace(baseUrl+"/PIPOnline/frame/", "").replace(".png", "");
            File frameImgFile = new File(Environment.getExternalStorageDirectory().toString() + mContext.getString(R.string.app_folder_frame), framePosName);
            if (frameImgFile.exists()) {
                String maskPosName = moreFramesModel.getMaskImagePath().replace(baseUrl+"/PIPOnline/mask/", "").replace(".png", "");
                File maskImgFile = new File(Environment.getExternalStorageDirectory().toString() + mContext.getString(R.string.app_folder_mask), maskPosName);
                if (maskImgFile.exists()) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * The arguments given to execute are not read; the file name and the bytes come from the
     * constructor.
     */
    private class saveArrayImage extends AsyncTask<String, String, Exception> {
        String newfileName;
        byte[] byteArrayImage;
        String imageString;


        public saveArrayImage(String imageString, byte[] byteArrayImage, String newfileName) {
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
            // A null byte array, or any failure while creating or writing the file, returns an
            // Exception carrying the txt_image_not_Detacted string. A null result means the bytes
            // were written.
            if (byteArrayImage != null) {
                File myDir = new File(Environment.getExternalStorageDirectory().toString() + mContext.getString(R.string.app_folder_icon));
                if (!myDir.exists()) {
                    myDir.mkdirs();
                }
                // An existing file of the same name is overwritten, since FileOutputStream
                // truncates it on open.
                File file = new File(myDir, newfileName);
                try {
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(byteArrayImage);
                    fos.close();
                } catch (final Exception ex) {
                    return new Exception(mContext.getString(R.string.txt_image_not_Detacted));
                }
            } else {
                return new Exception(mContext.getString(R.string.txt_image_not_Detacted));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Exception exception) {
            super.onPostExecute(exception);


        }


    }


    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        View emptyView;

        EmptyViewHolder(View itemView) {
            super(itemView);
            emptyView = itemView.findViewById(R.id.emptyView);
        }
    }

}
