/*
 * Lists configuration entries, each row showing a logo image loaded through ImageDownloader beside
 * the entry's centre text.
 */
package com.fenranex.aconyx.mc.view.helper;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.ImageDownloader;
import com.fenranex.aconyx.mc.util.MCStaticClasses;

import java.util.ArrayList;

/**
 * Adapter for Config list
 */
public class MCConfigAdapter extends BaseAdapter {

    private final Activity mActivity;
    private final ArrayList<MCConfigDataHolder> mData;
    private final ImageDownloader imageDownloader;
    /** LayoutInflater used to inflate the layout for each cell. */
    private static LayoutInflater inflater = null;

    public MCConfigAdapter(Activity activity, ArrayList<MCConfigDataHolder> data) {

        // A null list becomes an empty one, so getCount and getView always have a list to read.
        if (data != null) {
            mData = data;
        } else {
            mData = new ArrayList<MCConfigDataHolder>();
        }
        mActivity = activity;
        inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageDownloader = ImageDownloader.getInstance();
        // The transparent placeholder is set on the instance from getInstance() before any row
        // asks for an image.
        imageDownloader.setPlaceholder(android.R.color.transparent);
    }

    @Override
    public int getCount() {
        if (mData != null) {
            return mData.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MCStaticClasses.ListRowHolder holder = null;
        final MCConfigDataHolder rowData = mData.get(position);
        // The holder is built only when a new row is inflated; a recycled row relies on the holder
        // stored here as its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.config_list_row, null);
            holder = new MCStaticClasses.ListRowHolder();
            convertView.setTag(holder);
            holder.leftImage = (ImageView) convertView
                    .findViewById(R.id.row_left_image);
            holder.middleText = (TextView) convertView
                    .findViewById(R.id.row_middle_text);
        } else {
            holder = (MCStaticClasses.ListRowHolder) convertView
                    .getTag();
        }
        // Called on every bind, recycled or not, so the image view is pointed at the current row's
        // logo; both the URL and the logo name are passed to the downloader.
        imageDownloader.downloadImage(rowData.getLogoUrl(),
                rowData.getLogoName(), holder.leftImage);
        holder.middleText.setText(rowData.getCentreMiddleText());
        return convertView;
    }
}
