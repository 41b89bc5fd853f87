/*
 * Supplies one category's sticker images from assets to an AdapterView, taking the count from
 * NewPipActivity.arrStickerTotalCount at categoryPos. getView reuses item views through a holder
 * kept in the view's tag, and decodes each sticker on the calling thread.
 */
package com.bravonex.pipcamera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bravonex.pipcamera.R;
import com.bravonex.pipcamera.activity.NewPipActivity;

import java.io.IOException;
import java.io.InputStream;

public class NewPipStickerAdapter extends BaseAdapter {


    int categoryPos = 0;
    private Context mContext;

    public NewPipStickerAdapter(Context context, int categoryPos) {

        this.categoryPos = categoryPos;
        mContext = context;



    }

    public int getCount() {
        // Read on each call, so the count follows the static array; categoryPos must be a valid
        // index into it.
        return NewPipActivity.arrStickerTotalCount[categoryPos];
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }


    // loads the sticker image of the category from assets into the item view
    public View getView(int position, View convertView, ViewGroup parent) {
        StickerViewHolder stickerViewHolder;
        Bitmap bitmap;

        if (convertView == null) {

            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            convertView = layoutInflater.inflate(R.layout.item_sticker, null);

            stickerViewHolder = new StickerViewHolder();
            stickerViewHolder.ivSticker = convertView.findViewById(R.id.item_image_view);

            convertView.setTag(stickerViewHolder);

        } else {

            stickerViewHolder = (StickerViewHolder) convertView.getTag();

        }
        // Asset names are 1-based while positions are 0-based, e.g. category 2, position 0 opens
        // images/sticker/s2/s2_1.png. try-with-resources closes the stream. On an IOException the
        // view keeps whatever bitmap it showed before.
        try (InputStream stream = mContext.getAssets().open("images/sticker/s"+categoryPos+"/s"+categoryPos+"_"+(position+1)+".png")) {
            bitmap = BitmapFactory.decodeStream(stream);
            stickerViewHolder.ivSticker.setImageBitmap(bitmap);
        } catch (IOException e) {
        }
        return convertView;
    }


    static class StickerViewHolder {

        ImageView ivSticker;

    }


}
