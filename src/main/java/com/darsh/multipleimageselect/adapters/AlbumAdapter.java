package com.darsh.multipleimageselect.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.darsh.multipleimageselect.R;
import com.darsh.multipleimageselect.models.Album;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid cells for the albums of AlbumSelectActivity: the newest image as a square cover and the
 * album name under it. The list is the activity's own, refilled in place before each
 * notifyDataSetChanged.
 */
public class AlbumAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Album> albums;
    private LayoutInflater layoutInflater;
    private int columnWidth;

    public AlbumAdapter(Context context, ArrayList<Album> albums) {
        this.context = context;
        this.albums = albums;
        this.layoutInflater = LayoutInflater.from(context);
    }

    // Width and height of the cover, in pixels.
    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }

    // Drops the references to the context and the list; the adapter shows nothing afterwards.
    public void release() {
        context = null;
        albums = null;
        layoutInflater = null;
    }

    @Override
    public int getCount() {
        return albums == null ? 0 : albums.size();
    }

    @Override
    public Album getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.grid_view_item_album_select, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.image_view_album_image);
        TextView textView = (TextView) convertView.findViewById(R.id.text_view_album_name);
        Album album = albums.get(position);
        textView.setText(album.name);
        if (columnWidth > 0) {
            imageView.getLayoutParams().height = columnWidth;
            Picasso.with(context).load(new File(album.cover)).resize(columnWidth, columnWidth).centerCrop().into(imageView);
        }
        return convertView;
    }
}
