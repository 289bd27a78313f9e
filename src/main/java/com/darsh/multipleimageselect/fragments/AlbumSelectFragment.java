package com.darsh.multipleimageselect.fragments;

import android.app.Fragment;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.darsh.multipleimageselect.R;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.adapters.AlbumAdapter;
import com.darsh.multipleimageselect.models.Album;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * The album browser under the slots of AlbumSelectActivity. Without arguments it shows the albums
 * that the activity scanned; a tap on one pushes a new instance with the "album" argument onto the
 * back stack, which shows that album's images, newest first. A tap on an image loads it into the
 * activity's active slot.
 */
public class AlbumSelectFragment extends Fragment {
    private GridView gridView;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        gridView = (GridView) inflater.inflate(R.layout.fragment_album_select, container, false);
        String album = getArguments() == null ? null : getArguments().getString("album");
        if (album == null) {
            gridView.setNumColumns(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 4);
            showAlbums(((AlbumSelectActivity) getActivity()).getAlbumAdapter());
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    openAlbum(((Album) parent.getItemAtPosition(position)).name);
                }
            });
            return gridView;
        }
        final ArrayList<String> paths = queryImages(album);
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        gridView.setNumColumns(3);
        gridView.setAdapter(new ArrayAdapter<String>(getActivity(), 0, paths) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = (ImageView) (convertView != null ? convertView
                        : inflater.inflate(R.layout.grid_view_item_image_select, parent, false));
                imageView.getLayoutParams().height = size;
                Picasso.with(getContext()).load(new File(getItem(position))).resize(size, size).centerCrop().into(imageView);
                return imageView;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((AlbumSelectActivity) getActivity()).loadSingleImage(paths.get(position));
            }
        });
        return gridView;
    }

    /**
     * Puts the activity's album adapter into the album grid once the first scan has made it. The
     * images view keeps its own adapter.
     */
    public void showAlbums(AlbumAdapter albumAdapter) {
        if (gridView != null && albumAdapter != null && getArguments() == null) {
            gridView.setAdapter(albumAdapter);
        }
    }

    private void openAlbum(String album) {
        AlbumSelectFragment images = new AlbumSelectFragment();
        Bundle arguments = new Bundle();
        arguments.putString("album", album);
        images.setArguments(arguments);
        getFragmentManager().beginTransaction().replace(R.id.album_container, images).addToBackStack(null).commit();
    }

    // Paths of the album's images that still exist, newest first.
    private ArrayList<String> queryImages(String album) {
        ArrayList<String> paths = new ArrayList<>();
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?",
                new String[]{album}, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return paths;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            if (path != null && new File(path).exists()) {
                paths.add(path);
            }
        }
        cursor.close();
        return paths;
    }
}
