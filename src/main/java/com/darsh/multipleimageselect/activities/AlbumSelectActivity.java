/*
 * Hosts a screen that fills up to nine slot thumbnails with image files and then hands the slot
 * list back to the caller. onCreate reads the limit, layout number, current slot and any earlier
 * picks from the launching Intent. It then shows an AlbumSelectFragment, sizes and skins the
 * slots, and restores those picks. onStart starts a background thread that queries MediaStore for
 * album buckets and posts numbered messages to a main-thread Handler, which creates or refreshes
 * the AlbumAdapter given to the fragment. File paths passed to loadSingleImage or loadImageToSlot
 * are decoded by two AsyncTask classes, which place the bitmap, update selectedImages and
 * selectedCount, and move the current slot (frameNo) on. selectedImages holds nine entries indexed
 * by slot minus one, and empty slots carry a placeholder path until the done button returns them.
 */
package com.darsh.multipleimageselect.activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.darsh.multipleimageselect.R;
import com.darsh.multipleimageselect.adapters.AlbumAdapter;
import com.darsh.multipleimageselect.helpers.ImageLoader;
import com.darsh.multipleimageselect.fragments.AlbumSelectFragment;
import com.darsh.multipleimageselect.models.Album;
import com.darsh.multipleimageselect.models.SelectedImage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Acts as the single click listener for the nine slot images, the nine close buttons and the done
 * button, so onClick tells them apart by view id.
 */
public class AlbumSelectActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * The nine slot views, numbered 1 to 9 to match frameNo, the slot argument of the load tasks
     * and index slot minus one in selectedImages.
     */
    private ImageView slotImage1, slotImage2, slotImage3, slotImage4, slotImage5, slotImage6, slotImage7, slotImage8, slotImage9;
    /**
     * One close button per slot. A button is made visible when its slot receives a bitmap and
     * hidden when clicked, and highlightSlot uses its visibility to tell whether the slot holds an
     * image.
     */
    private Button closeButton1, closeButton2, closeButton3, closeButton4, closeButton5, closeButton6, closeButton7, closeButton8, closeButton9;
    /**
     * Shows the selected count together with the limit; only updateDoneState writes it.
     */
    private TextView countText;
    /**
     * Finishes the activity with the result when clicked. Its tint and icon color follow
     * selectedCount.
     */
    private FloatingActionButton doneFab;
    /**
     * Written by SingleImageLoadTask on its background thread and read in its onPostExecute. It is
     * one activity field shared by every such task, not a per-task value.
     */
    private Bitmap loadedBitmap;
    /**
     * The framework FragmentManager. Its back stack count decides in onBackPressed whether back
     * leaves the activity or swaps the fragment.
     */
    private FragmentManager fragmentManager;
    /**
     * Placeholder path that marks an empty slot. Every emptiness check compares against it with
     * equals, and finishWithResult returns it for slots that were never filled.
     */
    private final String emptyPath = "no_path_selected";
    /**
     * Number of filled slots. A load raises it when it fills a slot whose entry was still the
     * placeholder, each close click lowers it, and restoreSelections sets it outright. It drives
     * the done button colors and the count text.
     */
    private int selectedCount = 0;
    /**
     * screenWidth sizes thumbnails and close buttons, gridNo picks the background set in
     * applyLayout, and limit is how many slots showSlots makes visible and how far
     * selectNextEmptySlot searches.
     */
    private int screenWidth, screenHeight, gridNo, limit;
    /**
     * Created in onCreate with exactly nine entries, where slot n lives at index n-1. A filled
     * entry carries its file path and slot number; an empty one carries the placeholder path and
     * position 0.
     */
    private ArrayList<SelectedImage> selectedImages;
    /**
     * Read only in onDestroy, where a non-null value has its up indicator cleared.
     */
    private ActionBar actionBar;
    // Arraylist for all the image albums
    private ArrayList<Album> albums;
    // Columns queried for the albums
    private final String[] projection =
            new String[]{MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
    // Handler to handle messages from the loader thread
    private Handler handler;
    // Reference to the thread that loads the albums
    private Thread loaderThread;
    // Adapter for the albums
    private AlbumAdapter albumAdapter;
    // Observer on media changes
    private ContentObserver mediaObserver;
    /**
     * The current slot, 1-based. It is set from the Intent in onCreate and by each slot or close
     * click in onClick, and SingleImageLoadTask reads it when decoding ends to pick the slot to
     * fill.
     */
    private int frameNo = 1;
    /**
     * Replaced in onCreate by the Intent's images list. That list is null when the extra is
     * absent, so restoreSelections runs only for a non-null value.
     */
    private ArrayList<SelectedImage> initialImages = new ArrayList<>();
    /**
     * Maps slot number to decoded bitmap. MultiImageLoadTask fills it, a later load into the same
     * slot replaces the earlier entry, and finishWithResult empties it.
     */
    private HashMap<Integer, Bitmap> bitmapCache = new HashMap<>();
    /**
     * Set true by any close click and reset to false in finishWithResult.
     */
    private boolean changed = false;
    /**
     * Layouts wrapping the nine slots. Their background color is the visible highlight border, and
     * clearFrameTints sets all of them back to transparent.
     */
    private FrameLayout slotFrame1, slotFrame2, slotFrame3, slotFrame4, slotFrame5, slotFrame6, slotFrame7,
            slotFrame8, slotFrame9;

    /**
     * Reapplies the Intent's earlier picks. Each entry's position, 1 to 9, names its slot; the
     * entry is stored at position minus one, and a MultiImageLoadTask is started to decode its
     * file. A position outside 1 to 9 makes set throw IndexOutOfBoundsException.
     */
    private void restoreSelections() {
        int numberOfImages = initialImages.size();
        // The count is set straight from the list size, so it includes entries whose files no
        // longer exist. Those keep their entry in selectedImages, but loadImageToSlot starts no
        // task for them.
        selectedCount = numberOfImages;
        for (int i = 0, l = numberOfImages; i < l; i++) {
            int slot = initialImages.get(i).position;

            // setting in selectedimages ArrayList
            SelectedImage selectedImage = initialImages.get(i);
            // The entry is stored before its load starts, so when MultiImageLoadTask finishes the
            // entry is no longer the placeholder. That task then neither raises selectedCount
            // again nor clicks the next slot. For example, two images at positions 1 and 3 leave
            // selectedCount at 2 after both loads complete.
            selectedImages.set(slot - 1, selectedImage);

            // setting in imageview
            loadImageToSlot(initialImages.get(i).path, initialImages.get(i).position);
        }
    }

    /**
     * Multiplies the slot's background drawable by the selected color. The view must have a
     * background: getBackground would return null and the call would throw.
     */
    private void tintSelectedFrame(ImageView imageView) {
        Drawable frameDrawable = imageView.getBackground();
        frameDrawable.setColorFilter(ContextCompat.getColor(AlbumSelectActivity.this, R.color.multiple_image_frame_selected), PorterDuff.Mode.MULTIPLY);

    }

    /**
     * Makes the slot thumbnails squares of one fifth of the screen width and the close buttons
     * squares of one twentieth. For example, a screen 1080 pixels wide gives 216 pixel slots and
     * 54 pixel buttons.
     */
    private void applyThumbnailSizes() {
        // This is slotImage1's own params object, changed in place and then handed to slots 2 to
        // 9. All nine therefore share one params instance, and a later change to it reaches every
        // slot.
        ViewGroup.LayoutParams lp = slotImage1.getLayoutParams();
        lp.width = screenWidth / 5;
        lp.height = screenWidth / 5;
        slotImage2.setLayoutParams(lp);
        slotImage3.setLayoutParams(lp);
        slotImage4.setLayoutParams(lp);
        slotImage5.setLayoutParams(lp);
        slotImage6.setLayoutParams(lp);
        slotImage7.setLayoutParams(lp);
        slotImage8.setLayoutParams(lp);
        slotImage9.setLayoutParams(lp);

        // Same pattern for the close buttons: closeButton1's params are changed in place and
        // shared by all nine buttons.
        ViewGroup.LayoutParams lp1 = closeButton1.getLayoutParams();
        lp1.width = screenWidth / 20;
        lp1.height = screenWidth / 20;
        closeButton1.setLayoutParams(lp1);
        closeButton2.setLayoutParams(lp1);
        closeButton3.setLayoutParams(lp1);
        closeButton4.setLayoutParams(lp1);
        closeButton5.setLayoutParams(lp1);
        closeButton6.setLayoutParams(lp1);
        closeButton7.setLayoutParams(lp1);
        closeButton8.setLayoutParams(lp1);
        closeButton9.setLayoutParams(lp1);
    }

    /**
     * Gives each slot the frame background of layout gridNo. A layout touches only the slots it
     * uses, from one up to nine, and a number with no case leaves every background as it was.
     * Afterwards all tints and borders are reset and slot 1's background is tinted as selected,
     * whatever frameNo is.
     */
    private void applyLayout(int gridNo) {
        switch (gridNo) {
            case 1:
                slotImage1.setBackgroundResource(R.drawable.f1_1);
                break;
            case 2:
                slotImage1.setBackgroundResource(R.drawable.f2_1);
                slotImage2.setBackgroundResource(R.drawable.f2_2);
                break;
            case 3:
                slotImage1.setBackgroundResource(R.drawable.f3_1);
                slotImage2.setBackgroundResource(R.drawable.f3_2);
                break;
            case 4:
                slotImage1.setBackgroundResource(R.drawable.f4_1);
                slotImage2.setBackgroundResource(R.drawable.f4_2);
                slotImage3.setBackgroundResource(R.drawable.f4_3);
                break;
            case 5:
                slotImage1.setBackgroundResource(R.drawable.f5_1);
                slotImage2.setBackgroundResource(R.drawable.f5_2);
                slotImage3.setBackgroundResource(R.drawable.f5_3);
                break;
            case 6:
                slotImage1.setBackgroundResource(R.drawable.f6_1);
                slotImage2.setBackgroundResource(R.drawable.f6_2);
                slotImage3.setBackgroundResource(R.drawable.f6_3);
                break;
            case 7:
                slotImage1.setBackgroundResource(R.drawable.f7_1);
                slotImage2.setBackgroundResource(R.drawable.f7_2);
                slotImage3.setBackgroundResource(R.drawable.f7_3);
                break;
            case 8:
                slotImage1.setBackgroundResource(R.drawable.f8_1);
                slotImage2.setBackgroundResource(R.drawable.f8_2);
                slotImage3.setBackgroundResource(R.drawable.f8_3);
                slotImage4.setBackgroundResource(R.drawable.f8_4);
                break;
            case 9:
                slotImage1.setBackgroundResource(R.drawable.f9_1);
                slotImage2.setBackgroundResource(R.drawable.f9_2);
                slotImage3.setBackgroundResource(R.drawable.f9_3);
                slotImage4.setBackgroundResource(R.drawable.f9_4);
                break;
            case 10:
                slotImage1.setBackgroundResource(R.drawable.f10_1);
                slotImage2.setBackgroundResource(R.drawable.f10_2);
                slotImage3.setBackgroundResource(R.drawable.f10_3);
                slotImage4.setBackgroundResource(R.drawable.f10_4);
                break;
            case 11:
                slotImage1.setBackgroundResource(R.drawable.f11_1);
                slotImage2.setBackgroundResource(R.drawable.f11_2);
                slotImage3.setBackgroundResource(R.drawable.f11_3);
                slotImage4.setBackgroundResource(R.drawable.f11_4);
                break;
            case 12:
                slotImage1.setBackgroundResource(R.drawable.f12_1);
                slotImage2.setBackgroundResource(R.drawable.f12_2);
                slotImage3.setBackgroundResource(R.drawable.f12_3);
                slotImage4.setBackgroundResource(R.drawable.f12_4);
                break;
            case 13:
                slotImage1.setBackgroundResource(R.drawable.f13_1);
                slotImage2.setBackgroundResource(R.drawable.f13_2);
                slotImage3.setBackgroundResource(R.drawable.f13_3);
                slotImage4.setBackgroundResource(R.drawable.f13_4);
                break;
            case 14:
                slotImage1.setBackgroundResource(R.drawable.f14_1);
                slotImage2.setBackgroundResource(R.drawable.f14_2);
                slotImage3.setBackgroundResource(R.drawable.f14_3);
                slotImage4.setBackgroundResource(R.drawable.f14_4);
                break;
            case 15:
                slotImage1.setBackgroundResource(R.drawable.f15_1);
                slotImage2.setBackgroundResource(R.drawable.f15_2);
                slotImage3.setBackgroundResource(R.drawable.f15_3);
                slotImage4.setBackgroundResource(R.drawable.f15_4);
                break;
            case 16:
                slotImage1.setBackgroundResource(R.drawable.f16_1);
                slotImage2.setBackgroundResource(R.drawable.f16_2);
                slotImage3.setBackgroundResource(R.drawable.f16_3);
                slotImage4.setBackgroundResource(R.drawable.f16_4);
                break;
            case 17:
                slotImage1.setBackgroundResource(R.drawable.f17_1);
                slotImage2.setBackgroundResource(R.drawable.f17_2);
                slotImage3.setBackgroundResource(R.drawable.f17_3);
                slotImage4.setBackgroundResource(R.drawable.f17_4);
                break;
            case 18:
                slotImage1.setBackgroundResource(R.drawable.f18_1);
                slotImage2.setBackgroundResource(R.drawable.f18_2);
                slotImage3.setBackgroundResource(R.drawable.f18_3);
                slotImage4.setBackgroundResource(R.drawable.f18_4);
                break;
            case 19:
                slotImage1.setBackgroundResource(R.drawable.f19_1);
                slotImage2.setBackgroundResource(R.drawable.f19_2);
                slotImage3.setBackgroundResource(R.drawable.f19_3);
                slotImage4.setBackgroundResource(R.drawable.f19_4);
                break;
            case 20:
                slotImage1.setBackgroundResource(R.drawable.f20_1);
                slotImage2.setBackgroundResource(R.drawable.f20_2);
                slotImage3.setBackgroundResource(R.drawable.f20_3);
                slotImage4.setBackgroundResource(R.drawable.f20_4);
                slotImage5.setBackgroundResource(R.drawable.f20_5);
                slotImage6.setBackgroundResource(R.drawable.f20_6);
                slotImage7.setBackgroundResource(R.drawable.f20_7);
                break;
            case 21:
                slotImage1.setBackgroundResource(R.drawable.f21_1);
                slotImage2.setBackgroundResource(R.drawable.f21_2);
                slotImage3.setBackgroundResource(R.drawable.f21_3);
                slotImage4.setBackgroundResource(R.drawable.f21_4);
                slotImage5.setBackgroundResource(R.drawable.f21_5);
                break;
            case 22:
                slotImage1.setBackgroundResource(R.drawable.f22_1);
                slotImage2.setBackgroundResource(R.drawable.f22_2);
                slotImage3.setBackgroundResource(R.drawable.f22_3);
                slotImage4.setBackgroundResource(R.drawable.f22_4);
                slotImage5.setBackgroundResource(R.drawable.f22_5);
                slotImage6.setBackgroundResource(R.drawable.f22_6);
                break;
            case 23:
                slotImage1.setBackgroundResource(R.drawable.f23_1);
                slotImage2.setBackgroundResource(R.drawable.f23_2);
                slotImage3.setBackgroundResource(R.drawable.f23_3);
                slotImage4.setBackgroundResource(R.drawable.f23_4);
                slotImage5.setBackgroundResource(R.drawable.f23_5);
                slotImage6.setBackgroundResource(R.drawable.f23_6);
                break;
            case 24:
                slotImage1.setBackgroundResource(R.drawable.f24_1);
                slotImage2.setBackgroundResource(R.drawable.f24_2);
                slotImage3.setBackgroundResource(R.drawable.f24_3);
                slotImage4.setBackgroundResource(R.drawable.f24_4);
                slotImage5.setBackgroundResource(R.drawable.f24_5);
                slotImage6.setBackgroundResource(R.drawable.f24_6);
                break;
            case 25:
                slotImage1.setBackgroundResource(R.drawable.f25_1);
                slotImage2.setBackgroundResource(R.drawable.f25_2);
                slotImage3.setBackgroundResource(R.drawable.f25_3);
                slotImage4.setBackgroundResource(R.drawable.f25_4);
                slotImage5.setBackgroundResource(R.drawable.f25_5);
                break;
            case 26:
                slotImage1.setBackgroundResource(R.drawable.f26_1);
                slotImage2.setBackgroundResource(R.drawable.f26_2);
                slotImage3.setBackgroundResource(R.drawable.f26_3);
                slotImage4.setBackgroundResource(R.drawable.f26_4);
                slotImage5.setBackgroundResource(R.drawable.f26_5);
                slotImage6.setBackgroundResource(R.drawable.f26_6);
                break;
            case 27:
                slotImage1.setBackgroundResource(R.drawable.f27_1);
                slotImage2.setBackgroundResource(R.drawable.f27_2);
                slotImage3.setBackgroundResource(R.drawable.f27_3);
                slotImage4.setBackgroundResource(R.drawable.f27_4);
                slotImage5.setBackgroundResource(R.drawable.f27_5);
                slotImage6.setBackgroundResource(R.drawable.f27_6);
                break;
            case 31:
                slotImage1.setBackgroundResource(R.drawable.f31_1);
                slotImage2.setBackgroundResource(R.drawable.f31_2);
                slotImage3.setBackgroundResource(R.drawable.f31_3);
                slotImage4.setBackgroundResource(R.drawable.f31_4);
                slotImage5.setBackgroundResource(R.drawable.f31_5);
                slotImage6.setBackgroundResource(R.drawable.f31_6);
                break;
            case 32:
                slotImage1.setBackgroundResource(R.drawable.f32_1);
                slotImage2.setBackgroundResource(R.drawable.f32_2);
                slotImage3.setBackgroundResource(R.drawable.f32_3);
                slotImage4.setBackgroundResource(R.drawable.f32_4);
                slotImage5.setBackgroundResource(R.drawable.f32_5);
                slotImage6.setBackgroundResource(R.drawable.f32_6);
                break;
            case 33:
                slotImage1.setBackgroundResource(R.drawable.f33_1);
                slotImage2.setBackgroundResource(R.drawable.f33_2);
                slotImage3.setBackgroundResource(R.drawable.f33_3);
                slotImage4.setBackgroundResource(R.drawable.f33_4);
                slotImage5.setBackgroundResource(R.drawable.f33_5);
                slotImage6.setBackgroundResource(R.drawable.f33_6);
                break;
            case 34:
                slotImage1.setBackgroundResource(R.drawable.f34_1);
                slotImage2.setBackgroundResource(R.drawable.f34_2);
                slotImage3.setBackgroundResource(R.drawable.f34_3);
                slotImage4.setBackgroundResource(R.drawable.f34_4);
                slotImage5.setBackgroundResource(R.drawable.f34_5);
                slotImage6.setBackgroundResource(R.drawable.f34_6);
                break;
            case 35:
                slotImage1.setBackgroundResource(R.drawable.f35_1);
                slotImage2.setBackgroundResource(R.drawable.f35_2);
                slotImage3.setBackgroundResource(R.drawable.f35_3);
                slotImage4.setBackgroundResource(R.drawable.f35_4);
                slotImage5.setBackgroundResource(R.drawable.f35_5);
                slotImage6.setBackgroundResource(R.drawable.f35_6);
                slotImage7.setBackgroundResource(R.drawable.f35_7);
                slotImage8.setBackgroundResource(R.drawable.f35_8);
                slotImage9.setBackgroundResource(R.drawable.f35_9);
                break;
            // These layouts, like 1 and the other box-style cases, style only slotImage1, so slots
            // 2 to 9 keep whatever background the layout file gave them.
            case 37:
                slotImage1.setBackgroundResource(R.drawable.box37);
                break;
            case 38:
                slotImage1.setBackgroundResource(R.drawable.box38);
                break;
            case 39:
                slotImage1.setBackgroundResource(R.drawable.box39);
                break;
            case 40:
                slotImage1.setBackgroundResource(R.drawable.box40);
                break;
            case 41:
                slotImage1.setBackgroundResource(R.drawable.box41);
                break;
            case 42:
                slotImage1.setBackgroundResource(R.drawable.box42);
                break;
            case 43:
                slotImage1.setBackgroundResource(R.drawable.box43);
                break;
            case 44:
                slotImage1.setBackgroundResource(R.drawable.box44);
                break;
            case 45:
                slotImage1.setBackgroundResource(R.drawable.box45);
                break;
            case 55:
                slotImage1.setBackgroundResource(R.drawable.box55);
                break;
            case 56:
                slotImage1.setBackgroundResource(R.drawable.box56);
                break;
            case 57:
                slotImage1.setBackgroundResource(R.drawable.box57);
                break;
            case 58:
                slotImage1.setBackgroundResource(R.drawable.box58);
                break;
            case 59:
                slotImage1.setBackgroundResource(R.drawable.box59);
                break;
            case 60:
                slotImage1.setBackgroundResource(R.drawable.box60);
                break;
            case 61:
                slotImage1.setBackgroundResource(R.drawable.box61);
                break;
            case 62:
                slotImage1.setBackgroundResource(R.drawable.box62);
                break;
            case 63:
                slotImage1.setBackgroundResource(R.drawable.box63);
                break;
            case 64:
                slotImage1.setBackgroundResource(R.drawable.box64);
                break;
            case 65:
                slotImage1.setBackgroundResource(R.drawable.box65);
                break;
            case 66:
                slotImage1.setBackgroundResource(R.drawable.box66);
                break;
            case 67:
                slotImage1.setBackgroundResource(R.drawable.box67);
                break;
            case 68:
                slotImage1.setBackgroundResource(R.drawable.box68);
                break;
            case 69:
                slotImage1.setBackgroundResource(R.drawable.box69);
                break;
            case 70:
                slotImage1.setBackgroundResource(R.drawable.box70);
                break;
            case 71:
                slotImage1.setBackgroundResource(R.drawable.box71);
                break;
            case 72:
                slotImage1.setBackgroundResource(R.drawable.box72);
                break;
            case 73:
                slotImage1.setBackgroundResource(R.drawable.box73);
                break;
            case 74:
                slotImage1.setBackgroundResource(R.drawable.box74);
                break;
            case 75:
                slotImage1.setBackgroundResource(R.drawable.box75);
                break;
            case 76:
                slotImage1.setBackgroundResource(R.drawable.box76);
                break;
            case 77:
                slotImage1.setBackgroundResource(R.drawable.box77);
                break;
            case 82:
                slotImage1.setBackgroundResource(R.drawable.f82_1);
                slotImage2.setBackgroundResource(R.drawable.f82_2);
                slotImage3.setBackgroundResource(R.drawable.f82_3);
                slotImage4.setBackgroundResource(R.drawable.f82_4);
                slotImage5.setBackgroundResource(R.drawable.f82_5);
                break;
            case 83:
                slotImage1.setBackgroundResource(R.drawable.f83_1);
                slotImage2.setBackgroundResource(R.drawable.f83_2);
                slotImage3.setBackgroundResource(R.drawable.f83_3);
                slotImage4.setBackgroundResource(R.drawable.f83_4);
                slotImage5.setBackgroundResource(R.drawable.f83_5);
                break;
            case 84:
                slotImage1.setBackgroundResource(R.drawable.f84_1);
                slotImage2.setBackgroundResource(R.drawable.f84_2);
                slotImage3.setBackgroundResource(R.drawable.f84_3);
                slotImage4.setBackgroundResource(R.drawable.f84_4);
                slotImage5.setBackgroundResource(R.drawable.f84_5);
                break;
            case 85:
                slotImage1.setBackgroundResource(R.drawable.f85_1);
                slotImage2.setBackgroundResource(R.drawable.f85_2);
                slotImage3.setBackgroundResource(R.drawable.f85_3);
                slotImage4.setBackgroundResource(R.drawable.f85_4);
                slotImage5.setBackgroundResource(R.drawable.f85_5);
                break;
            case 86:
                slotImage1.setBackgroundResource(R.drawable.f86_1);
                slotImage2.setBackgroundResource(R.drawable.f86_2);
                slotImage3.setBackgroundResource(R.drawable.f86_3);
                break;
            case 87:
                slotImage1.setBackgroundResource(R.drawable.f87_1);
                slotImage2.setBackgroundResource(R.drawable.f87_2);
                slotImage3.setBackgroundResource(R.drawable.f87_3);
                break;
            case 88:
                slotImage1.setBackgroundResource(R.drawable.f88_1);
                slotImage2.setBackgroundResource(R.drawable.f88_2);
                slotImage3.setBackgroundResource(R.drawable.f88_3);
                break;
            case 89:
                slotImage1.setBackgroundResource(R.drawable.f89_1);
                slotImage2.setBackgroundResource(R.drawable.f89_2);
                slotImage3.setBackgroundResource(R.drawable.f89_3);
                break;
            case 90:
                slotImage1.setBackgroundResource(R.drawable.f90_1);
                slotImage2.setBackgroundResource(R.drawable.f90_2);
                slotImage3.setBackgroundResource(R.drawable.f90_3);
                break;
            case 91:
                slotImage1.setBackgroundResource(R.drawable.f91_1);
                slotImage2.setBackgroundResource(R.drawable.f91_2);
                slotImage3.setBackgroundResource(R.drawable.f91_3);
                break;
            case 92:
                slotImage1.setBackgroundResource(R.drawable.f92_1);
                slotImage2.setBackgroundResource(R.drawable.f92_2);
                slotImage3.setBackgroundResource(R.drawable.f92_3);
                slotImage4.setBackgroundResource(R.drawable.f92_4);
                slotImage5.setBackgroundResource(R.drawable.f92_5);
                break;
            case 93:
                slotImage1.setBackgroundResource(R.drawable.f93_1);
                slotImage2.setBackgroundResource(R.drawable.f93_2);
                slotImage3.setBackgroundResource(R.drawable.f93_3);
                slotImage4.setBackgroundResource(R.drawable.f93_4);
                slotImage5.setBackgroundResource(R.drawable.f93_5);
                break;
            case 94:
                slotImage1.setBackgroundResource(R.drawable.f94_1);
                slotImage2.setBackgroundResource(R.drawable.f94_2);
                slotImage3.setBackgroundResource(R.drawable.f94_3);
                break;
            case 95:
                slotImage1.setBackgroundResource(R.drawable.f95_1);
                slotImage2.setBackgroundResource(R.drawable.f95_2);
                slotImage3.setBackgroundResource(R.drawable.f95_3);
                break;
            case 96:
                slotImage1.setBackgroundResource(R.drawable.f96_1);
                slotImage2.setBackgroundResource(R.drawable.f96_2);
                slotImage3.setBackgroundResource(R.drawable.f96_3);
                break;
            case 97:
                slotImage1.setBackgroundResource(R.drawable.f97_1);
                slotImage2.setBackgroundResource(R.drawable.f97_2);
                slotImage3.setBackgroundResource(R.drawable.f97_3);
                break;
            case 130:
                slotImage1.setBackgroundResource(R.drawable.f130_1);
                slotImage2.setBackgroundResource(R.drawable.f130_2);
                slotImage3.setBackgroundResource(R.drawable.f130_3);
                slotImage4.setBackgroundResource(R.drawable.f130_4);
                slotImage5.setBackgroundResource(R.drawable.f130_5);
                slotImage6.setBackgroundResource(R.drawable.f130_6);
                slotImage7.setBackgroundResource(R.drawable.f130_7);
                break;
            case 131:
                slotImage1.setBackgroundResource(R.drawable.f131_1);
                slotImage2.setBackgroundResource(R.drawable.f131_2);
                slotImage3.setBackgroundResource(R.drawable.f131_3);
                slotImage4.setBackgroundResource(R.drawable.f131_4);
                slotImage5.setBackgroundResource(R.drawable.f131_5);
                slotImage6.setBackgroundResource(R.drawable.f131_6);
                slotImage7.setBackgroundResource(R.drawable.f131_7);
                break;
            case 132:
                slotImage1.setBackgroundResource(R.drawable.f132_1);
                slotImage2.setBackgroundResource(R.drawable.f132_2);
                slotImage3.setBackgroundResource(R.drawable.f132_3);
                slotImage4.setBackgroundResource(R.drawable.f132_4);
                slotImage5.setBackgroundResource(R.drawable.f132_5);
                slotImage6.setBackgroundResource(R.drawable.f132_6);
                slotImage7.setBackgroundResource(R.drawable.f132_7);
                break;
            case 133:
                slotImage1.setBackgroundResource(R.drawable.f133_1);
                slotImage2.setBackgroundResource(R.drawable.f133_2);
                slotImage3.setBackgroundResource(R.drawable.f133_3);
                slotImage4.setBackgroundResource(R.drawable.f133_4);
                slotImage5.setBackgroundResource(R.drawable.f133_5);
                slotImage6.setBackgroundResource(R.drawable.f133_6);
                slotImage7.setBackgroundResource(R.drawable.f133_7);
                break;
            case 134:
                slotImage1.setBackgroundResource(R.drawable.f134_1);
                slotImage2.setBackgroundResource(R.drawable.f134_2);
                slotImage3.setBackgroundResource(R.drawable.f134_3);
                slotImage4.setBackgroundResource(R.drawable.f134_4);
                slotImage5.setBackgroundResource(R.drawable.f134_5);
                slotImage6.setBackgroundResource(R.drawable.f134_6);
                slotImage7.setBackgroundResource(R.drawable.f134_7);
                slotImage8.setBackgroundResource(R.drawable.f134_8);
                break;
            case 135:
                slotImage1.setBackgroundResource(R.drawable.f135_1);
                slotImage2.setBackgroundResource(R.drawable.f135_2);
                slotImage3.setBackgroundResource(R.drawable.f135_3);
                slotImage4.setBackgroundResource(R.drawable.f135_4);
                slotImage5.setBackgroundResource(R.drawable.f135_5);
                slotImage6.setBackgroundResource(R.drawable.f135_6);
                slotImage7.setBackgroundResource(R.drawable.f135_7);
                slotImage8.setBackgroundResource(R.drawable.f135_8);
                break;
            case 136:
                slotImage1.setBackgroundResource(R.drawable.f136_1);
                slotImage2.setBackgroundResource(R.drawable.f136_2);
                slotImage3.setBackgroundResource(R.drawable.f136_3);
                slotImage4.setBackgroundResource(R.drawable.f136_4);
                slotImage5.setBackgroundResource(R.drawable.f136_5);
                slotImage6.setBackgroundResource(R.drawable.f136_6);
                slotImage7.setBackgroundResource(R.drawable.f136_7);
                slotImage8.setBackgroundResource(R.drawable.f136_8);
                break;
            case 137:
                slotImage1.setBackgroundResource(R.drawable.f137_1);
                slotImage2.setBackgroundResource(R.drawable.f137_2);
                slotImage3.setBackgroundResource(R.drawable.f137_3);
                slotImage4.setBackgroundResource(R.drawable.f137_4);
                slotImage5.setBackgroundResource(R.drawable.f137_5);
                slotImage6.setBackgroundResource(R.drawable.f137_6);
                slotImage7.setBackgroundResource(R.drawable.f137_7);
                slotImage8.setBackgroundResource(R.drawable.f137_8);
                break;
            case 138:
                slotImage1.setBackgroundResource(R.drawable.f138_1);
                slotImage2.setBackgroundResource(R.drawable.f138_2);
                slotImage3.setBackgroundResource(R.drawable.f138_3);
                slotImage4.setBackgroundResource(R.drawable.f138_4);
                slotImage5.setBackgroundResource(R.drawable.f138_5);
                slotImage6.setBackgroundResource(R.drawable.f138_6);
                slotImage7.setBackgroundResource(R.drawable.f138_7);
                slotImage8.setBackgroundResource(R.drawable.f138_8);
                break;
            case 139:
                slotImage1.setBackgroundResource(R.drawable.f139_1);
                slotImage2.setBackgroundResource(R.drawable.f139_2);
                slotImage3.setBackgroundResource(R.drawable.f139_3);
                slotImage4.setBackgroundResource(R.drawable.f139_4);
                slotImage5.setBackgroundResource(R.drawable.f139_5);
                slotImage6.setBackgroundResource(R.drawable.f139_6);
                slotImage7.setBackgroundResource(R.drawable.f139_7);
                slotImage8.setBackgroundResource(R.drawable.f139_8);
                break;
            case 140:
                slotImage1.setBackgroundResource(R.drawable.f140_1);
                slotImage2.setBackgroundResource(R.drawable.f140_2);
                slotImage3.setBackgroundResource(R.drawable.f140_3);
                slotImage4.setBackgroundResource(R.drawable.f140_4);
                slotImage5.setBackgroundResource(R.drawable.f140_5);
                slotImage6.setBackgroundResource(R.drawable.f140_6);
                slotImage7.setBackgroundResource(R.drawable.f140_7);
                slotImage8.setBackgroundResource(R.drawable.f140_8);
                break;
            case 141:
                slotImage1.setBackgroundResource(R.drawable.f141_1);
                slotImage2.setBackgroundResource(R.drawable.f141_2);
                slotImage3.setBackgroundResource(R.drawable.f141_3);
                slotImage4.setBackgroundResource(R.drawable.f141_4);
                slotImage5.setBackgroundResource(R.drawable.f141_5);
                slotImage6.setBackgroundResource(R.drawable.f141_6);
                slotImage7.setBackgroundResource(R.drawable.f141_7);
                slotImage8.setBackgroundResource(R.drawable.f141_8);
                slotImage9.setBackgroundResource(R.drawable.f141_9);
                break;
            case 142:
                slotImage1.setBackgroundResource(R.drawable.f142_1);
                slotImage2.setBackgroundResource(R.drawable.f142_2);
                slotImage3.setBackgroundResource(R.drawable.f142_3);
                slotImage4.setBackgroundResource(R.drawable.f142_4);
                slotImage5.setBackgroundResource(R.drawable.f142_5);
                slotImage6.setBackgroundResource(R.drawable.f142_6);
                slotImage7.setBackgroundResource(R.drawable.f142_7);
                slotImage8.setBackgroundResource(R.drawable.f142_8);
                slotImage9.setBackgroundResource(R.drawable.f142_9);
                break;
            case 143:
                slotImage1.setBackgroundResource(R.drawable.f143_1);
                slotImage2.setBackgroundResource(R.drawable.f143_2);
                slotImage3.setBackgroundResource(R.drawable.f143_3);
                slotImage4.setBackgroundResource(R.drawable.f143_4);
                slotImage5.setBackgroundResource(R.drawable.f143_5);
                slotImage6.setBackgroundResource(R.drawable.f143_6);
                slotImage7.setBackgroundResource(R.drawable.f143_7);
                slotImage8.setBackgroundResource(R.drawable.f143_8);
                slotImage9.setBackgroundResource(R.drawable.f143_9);
                break;
            case 144:
                slotImage1.setBackgroundResource(R.drawable.f144_1);
                slotImage2.setBackgroundResource(R.drawable.f144_2);
                slotImage3.setBackgroundResource(R.drawable.f144_3);
                slotImage4.setBackgroundResource(R.drawable.f144_4);
                slotImage5.setBackgroundResource(R.drawable.f144_5);
                slotImage6.setBackgroundResource(R.drawable.f144_6);
                slotImage7.setBackgroundResource(R.drawable.f144_7);
                slotImage8.setBackgroundResource(R.drawable.f144_8);
                slotImage9.setBackgroundResource(R.drawable.f144_9);
                break;
            case 145:
                slotImage1.setBackgroundResource(R.drawable.f145_1);
                slotImage2.setBackgroundResource(R.drawable.f145_2);
                slotImage3.setBackgroundResource(R.drawable.f145_3);
                slotImage4.setBackgroundResource(R.drawable.f145_4);
                slotImage5.setBackgroundResource(R.drawable.f145_5);
                slotImage6.setBackgroundResource(R.drawable.f145_6);
                slotImage7.setBackgroundResource(R.drawable.f145_7);
                slotImage8.setBackgroundResource(R.drawable.f145_8);
                slotImage9.setBackgroundResource(R.drawable.f145_9);
                break;
        }
        // clear the previous selection tints
        clearFrameTints();
        // setting the first frame as default
        slotImage1.getBackground().setColorFilter(ContextCompat.getColor(AlbumSelectActivity.this, R.color.multiple_image_frame_selected), PorterDuff.Mode.MULTIPLY);

    }

    // binding all click events for all slots and done fab
    private void bindClickListeners() {
        // Listeners are set on all slots, hidden ones included. A click on any of them reaches
        // this activity's onClick.
        slotImage1.setOnClickListener(this);
        slotImage2.setOnClickListener(this);
        slotImage3.setOnClickListener(this);
        slotImage4.setOnClickListener(this);
        slotImage5.setOnClickListener(this);
        slotImage6.setOnClickListener(this);
        slotImage7.setOnClickListener(this);
        slotImage8.setOnClickListener(this);
        slotImage9.setOnClickListener(this);

        // Close clicks are matched after the slot branch in onClick, so one click is either a slot
        // click or a close click, never both.
        closeButton1.setOnClickListener(this);
        closeButton2.setOnClickListener(this);
        closeButton3.setOnClickListener(this);
        closeButton4.setOnClickListener(this);
        closeButton5.setOnClickListener(this);
        closeButton6.setOnClickListener(this);
        closeButton7.setOnClickListener(this);
        closeButton8.setOnClickListener(this);
        closeButton9.setOnClickListener(this);

        // In onClick the fab is checked after the slot and close branches, so its click also
        // refreshes the done state before finishing.
        doneFab.setOnClickListener(this);
    }

    /**
     * Makes the first limit slots visible; for example, limit 4 shows slots 1 to 4. It never hides
     * a slot, so slots above the limit keep the visibility set in the layout file, and a limit
     * outside 1 to 9 changes nothing.
     */
    private void showSlots(int limit) {
        switch (limit) {
            case 1:
                slotImage1.setVisibility(View.VISIBLE);
                break;
            case 2:
                slotImage1.setVisibility(View.VISIBLE);
                slotImage2.setVisibility(View.VISIBLE);
                break;
            case 3:
                slotImage1.setVisibility(View.VISIBLE);
                slotImage2.setVisibility(View.VISIBLE);
                slotImage3.setVisibility(View.VISIBLE);
                break;
            case 4:
                slotImage1.setVisibility(View.VISIBLE);
                slotImage2.setVisibility(View.VISIBLE);
                slotImage3.setVisibility(View.VISIBLE);
                slotImage4.setVisibility(View.VISIBLE);
                break;
            case 5:
                slotImage1.setVisibility(View.VISIBLE);
                slotImage2.setVisibility(View.VISIBLE);
                slotImage3.setVisibility(View.VISIBLE);
                slotImage4.setVisibility(View.VISIBLE);
                slotImage5.setVisibility(View.VISIBLE);
                break;
            case 6:
                slotImage1.setVisibility(View.VISIBLE);
                slotImage2.setVisibility(View.VISIBLE);
                slotImage3.setVisibility(View.VISIBLE);
                slotImage4.setVisibility(View.VISIBLE);
                slotImage5.setVisibility(View.VISIBLE);
                slotImage6.setVisibility(View.VISIBLE);
                break;
            case 7:
                slotImage1.setVisibility(View.VISIBLE);
                slotImage2.setVisibility(View.VISIBLE);
                slotImage3.setVisibility(View.VISIBLE);
                slotImage4.setVisibility(View.VISIBLE);
                slotImage5.setVisibility(View.VISIBLE);
                slotImage6.setVisibility(View.VISIBLE);
                slotImage7.setVisibility(View.VISIBLE);
                break;
            case 8:
                slotImage1.setVisibility(View.VISIBLE);
                slotImage2.setVisibility(View.VISIBLE);
                slotImage3.setVisibility(View.VISIBLE);
                slotImage4.setVisibility(View.VISIBLE);
                slotImage5.setVisibility(View.VISIBLE);
                slotImage6.setVisibility(View.VISIBLE);
                slotImage7.setVisibility(View.VISIBLE);
                slotImage8.setVisibility(View.VISIBLE);
                break;
            case 9:
                slotImage1.setVisibility(View.VISIBLE);
                slotImage2.setVisibility(View.VISIBLE);
                slotImage3.setVisibility(View.VISIBLE);
                slotImage4.setVisibility(View.VISIBLE);
                slotImage5.setVisibility(View.VISIBLE);
                slotImage6.setVisibility(View.VISIBLE);
                slotImage7.setVisibility(View.VISIBLE);
                slotImage8.setVisibility(View.VISIBLE);
                slotImage9.setVisibility(View.VISIBLE);
                break;
        }
    }

    // reloading all the data and start refresh
    private void reloadAlbums() {
        // Interrupts and joins any running loader first, so at most one AlbumQueryRunnable is
        // filling albums at a time.
        stopLoaderThread();
        // Begin the query for albums
        AlbumQueryRunnable queryRunnable = new AlbumQueryRunnable();
        // A new thread is created for each reload. The runnable reports back only through messages
        // sent to handler.
        loaderThread = new Thread(queryRunnable);
        loaderThread.start();
    }

    /**
     * Sets album columns to half the display width in portrait and a quarter in any other
     * orientation. For example, 1080 pixels gives 540 and a 1920 pixel landscape width gives 480.
     * Nothing is set until the adapter exists, and the handler calls this again right after
     * creating it.
     */
    private void updateAlbumWidth(int orientation) {
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // The metrics come from the application context's window manager at call time, so the
        // width matches the display as it is now.
        wm.getDefaultDisplay().getMetrics(metrics);

        if (albumAdapter != null) {
            int albumColumnWidth;
            if (orientation == Configuration.ORIENTATION_PORTRAIT)
                albumColumnWidth = metrics.widthPixels / 2;
            else
                albumColumnWidth = metrics.widthPixels / 4;
            albumAdapter.setColumnWidth(albumColumnWidth);
        }
    }

    /**
     * Interrupts the loader and blocks the calling thread until the runnable returns. The runnable
     * notices the interrupt only at its Thread.interrupted checks, so the wait lasts until it
     * reaches the next check. If the wait itself is interrupted, the trace is printed and the
     * method returns while the thread may still be running.
     */
    private void stopLoaderThread() {
        // Ensure that the thread is no longer running
        if (loaderThread != null && loaderThread.isAlive()) {
            loaderThread.interrupt();
            try {
                loaderThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Colors only the border layout of the given slot, after clearing every tint and border.
     * Unlike highlightSlot, it does not tint the slot's background drawable, and a number outside
     * 1 to 9 leaves everything cleared.
     */
    private void highlightFrame(int frameNo) {
        //clear previous frame selection
        clearFrameTints();

        int color = ContextCompat.getColor(AlbumSelectActivity.this, R.color.multiple_image_frame_selected);

        if (frameNo == 1) {
            slotFrame1.setBackgroundColor(color);
        }

        if (frameNo == 2) {
            slotFrame2.setBackgroundColor(color);
        }

        if (frameNo == 3) {
            slotFrame3.setBackgroundColor(color);
        }

        if (frameNo == 4) {
            slotFrame4.setBackgroundColor(color);
        }

        if (frameNo == 5) {
            slotFrame5.setBackgroundColor(color);
        }

        if (frameNo == 6) {
            slotFrame6.setBackgroundColor(color);
        }

        if (frameNo == 7) {
            slotFrame7.setBackgroundColor(color);
        }

        if (frameNo == 8) {
            slotFrame8.setBackgroundColor(color);
        }

        if (frameNo == 9) {
            slotFrame9.setBackgroundColor(color);
        }
    }

    private void clearFrameTints() {
        // Resets every slot background to the original color filter and makes all nine borders
        // transparent. Slots whose view or background is null are skipped.
        int color = ContextCompat.getColor(AlbumSelectActivity.this, R.color.multiple_image_frame_original);

        if (slotImage1 != null && slotImage1.getBackground() != null) {
            slotImage1.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        }

        if (slotImage2 != null && slotImage2.getBackground() != null) {
            slotImage2.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        }

        if (slotImage3 != null && slotImage3.getBackground() != null) {
            slotImage3.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        }

        if (slotImage4 != null && slotImage4.getBackground() != null) {
            slotImage4.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        }

        if (slotImage5 != null && slotImage5.getBackground() != null) {
            slotImage5.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        }

        if (slotImage6 != null && slotImage6.getBackground() != null) {
            slotImage6.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        }

        if (slotImage7 != null && slotImage7.getBackground() != null) {
            slotImage7.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        }

        if (slotImage8 != null && slotImage8.getBackground() != null) {
            slotImage8.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        }

        if (slotImage9 != null && slotImage9.getBackground() != null) {
            slotImage9.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }

        // The border layouts are used without a null check. They must therefore be found before
        // the first call, which onCreate does before applyLayout calls this.
        slotFrame1.setBackgroundColor(Color.TRANSPARENT);
        slotFrame2.setBackgroundColor(Color.TRANSPARENT);
        slotFrame3.setBackgroundColor(Color.TRANSPARENT);
        slotFrame4.setBackgroundColor(Color.TRANSPARENT);
        slotFrame5.setBackgroundColor(Color.TRANSPARENT);
        slotFrame6.setBackgroundColor(Color.TRANSPARENT);
        slotFrame7.setBackgroundColor(Color.TRANSPARENT);
        slotFrame8.setBackgroundColor(Color.TRANSPARENT);
        slotFrame9.setBackgroundColor(Color.TRANSPARENT);

    }

    /**
     * Marks a slot as current. Its border is colored only while its close button is shown, meaning
     * the slot holds an image, but its background drawable is tinted in every case. All other
     * slots are cleared first.
     */
    private void highlightSlot(int frameNo) {
        //clear previous frame selection
        clearFrameTints();
        int highlightColor = ContextCompat.getColor(AlbumSelectActivity.this, R.color.multiple_image_frame_selected);

        if (frameNo == 1) {
            // isShown also requires every ancestor to be visible, so a slot whose button is
            // visible inside a hidden parent gets no border.
            if (closeButton1.isShown()) {
                slotFrame1.setBackgroundColor(ContextCompat.getColor(AlbumSelectActivity.this, R.color.multiple_image_frame_selected));
            }
            tintSelectedFrame(slotImage1);
        }

        if (frameNo == 2) {
            if (closeButton2.isShown()) {
                slotFrame2.setBackgroundColor(ContextCompat.getColor(AlbumSelectActivity.this, R.color.multiple_image_frame_selected));
            }
            tintSelectedFrame(slotImage2);
        }

        if (frameNo == 3) {
            if (closeButton3.isShown()) {
                slotFrame3.setBackgroundColor(ContextCompat.getColor(AlbumSelectActivity.this, R.color.multiple_image_frame_selected));
            }
            tintSelectedFrame(slotImage3);
        }

        if (frameNo == 4) {
            if (closeButton4.isShown()) {
                slotFrame4.setBackgroundColor(ContextCompat.getColor(AlbumSelectActivity.this, R.color.multiple_image_frame_selected));
            }
            tintSelectedFrame(slotImage4);
        }

        if (frameNo == 5) {
            if (closeButton5.isShown()) {
                slotFrame5.setBackgroundColor(ContextCompat.getColor(AlbumSelectActivity.this, R.color.multiple_image_frame_selected));
            }
            tintSelectedFrame(slotImage5);
        }

        if (frameNo == 6) {
            if (closeButton6.isShown()) {
                slotFrame6.setBackgroundColor(ContextCompat.getColor(AlbumSelectActivity.this, R.color.multiple_image_frame_selected));
            }
            tintSelectedFrame(slotImage6);
        }

        if (frameNo == 7) {
            if (closeButton7.isShown()) {
                slotFrame7.setBackgroundColor(ContextCompat.getColor(AlbumSelectActivity.this, R.color.multiple_image_frame_selected));
            }
            tintSelectedFrame(slotImage7);
        }

        if (frameNo == 8) {
            if (closeButton8.isShown()) {
                slotFrame8.setBackgroundColor(ContextCompat.getColor(AlbumSelectActivity.this, R.color.multiple_image_frame_selected));
            }
            tintSelectedFrame(slotImage8);
        }

        if (frameNo == 9) {
            if (closeButton9.isShown()) {
                slotFrame9.setBackgroundColor(ContextCompat.getColor(AlbumSelectActivity.this, R.color.multiple_image_frame_selected));
            }
            tintSelectedFrame(slotImage9);
        }
    }

    /**
     * Done button become active only when one or more than one images are selected
     * Done button become inactive when no image is selected.
     */
    private void updateDoneState() {
        // Any count above zero gets the active fab tint and icon color. Zero, and any negative
        // count, get the inactive ones.
        if (selectedCount > 0) {
            doneFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(AlbumSelectActivity.this,
                    R.color.multiple_image_frame_selected)));
            setDoneIconColor(ContextCompat.getColor(AlbumSelectActivity.this,
                    R.color.multiple_image_done_icon_active));
        } else {
            doneFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(AlbumSelectActivity.this,
                    R.color.multiple_image_done_bg_inactive)));
            setDoneIconColor(ContextCompat.getColor(AlbumSelectActivity.this,
                    R.color.multiple_image_done_icon_inactive));
        }

        // Only a count of exactly one uses the singular word. For example, selectedCount 3 with
        // limit 4 gives "3 photos selected  ( max 4 )".
        if (selectedCount == 1) {
            countText.setText(selectedCount + " photo selected  ( max " + limit + " )");
        } else {
            countText.setText(selectedCount + " photos selected  ( max " + limit + " )");
        }
    }

    /**
     * Builds a new drawable from the done icon's constant state and mutates it. That way the color
     * filter lands on this copy only, not on other drawables loaded from the same resource.
     */
    private void setDoneIconColor(int color) {
        Drawable doneDrawable = getResources().getDrawable(R.drawable.done);
        Drawable.ConstantState state = doneDrawable.getConstantState();
        doneDrawable = state.newDrawable();
        doneDrawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        doneFab.setImageDrawable(doneDrawable);
    }

    /**
     * Returns all nine selectedImages entries under the "images" extra with RESULT_OK and closes
     * the activity. Placeholders are included, so the receiver must drop entries whose path is the
     * placeholder or whose position is 0. The bitmap cache is emptied and slot 1 tinted first.
     */
    private void finishWithResult() {
        bitmapCache.clear();
        changed = false;
        applyToolbarTint();
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("images", selectedImages);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Fires a real click on the slot's view, so onClick runs in full: frameNo changes, the slot is
     * highlighted and the done state is refreshed. Positions outside 1 to 9 do nothing.
     */
    private void clickSlot(int position) {
        if (position == 1) {
            slotImage1.performClick();
        }
        if (position == 2) {
            slotImage2.performClick();
        }
        if (position == 3) {
            slotImage3.performClick();
        }
        if (position == 4) {
            slotImage4.performClick();
        }
        if (position == 5) {
            slotImage5.performClick();
        }
        if (position == 6) {
            slotImage6.performClick();
        }
        if (position == 7) {
            slotImage7.performClick();
        }
        if (position == 8) {
            slotImage8.performClick();
        }
        if (position == 9) {
            slotImage9.performClick();
        }
    }

    /**
     * Tints only slot 1's background, using the toolbar text color. It runs on back and on
     * finishing with a result.
     */
    private void applyToolbarTint() {
        int selectedColor = ContextCompat.getColor(AlbumSelectActivity.this, R.color.multiple_image_select_toolbarPrimaryText);

        if (slotImage1 != null && slotImage1.getBackground() != null) {
            slotImage1.getBackground().setColorFilter(selectedColor, PorterDuff.Mode.MULTIPLY);

        }
    }

    /**
     * Returns true only when slot is 1 to 9 and its entry still holds the placeholder path. Any
     * other slot number returns false.
     */
    private boolean isSlotEmpty(int slot) {
        boolean isEmpty = false;
        // a slot is empty when it still holds the placeholder path
        if ((slot == 1) && (selectedImages.get(0).path.equals(emptyPath))) {
            isEmpty = true;
        }

        if ((slot == 2) && (selectedImages.get(1).path.equals(emptyPath))) {
            isEmpty = true;
        }

        if ((slot == 3) && (selectedImages.get(2).path.equals(emptyPath))) {
            isEmpty = true;
        }

        if ((slot == 4) && (selectedImages.get(3).path.equals(emptyPath))) {
            isEmpty = true;
        }

        if ((slot == 5) && (selectedImages.get(4).path.equals(emptyPath))) {
            isEmpty = true;
        }

        if ((slot == 6) && (selectedImages.get(5).path.equals(emptyPath))) {
            isEmpty = true;
        }

        if ((slot == 7) && (selectedImages.get(6).path.equals(emptyPath))) {
            isEmpty = true;
        }

        if ((slot == 8) && (selectedImages.get(7).path.equals(emptyPath))) {
            isEmpty = true;
        }

        if ((slot == 9) && (selectedImages.get(8).path.equals(emptyPath))) {
            isEmpty = true;
        }

        return isEmpty;
    }

    /**
     * Collects the empty slots from 1 to limit, excluding currentSlot, in ascending order, then
     * walks them. Each empty slot not above currentSlot triggers a click on the first empty slot;
     * the first one above currentSlot is clicked and ends the walk. For example, with limit 4,
     * current 2 and empty slots 1, 3, 4, slot 1 is clicked and then slot 3, so frameNo ends at 3.
     * With no empty slot, nothing is clicked.
     */
    public void selectNextEmptySlot(int currentSlot) {
        ArrayList<Integer> emptySlotList = new ArrayList<>();

        int i = 1;
        // A limit above 9 makes isSlotEmpty see numbers of 10 or more, which return false and add
        // nothing.
        while (i <= limit) {
            if (isSlotEmpty(i) && (i != currentSlot)) {
                emptySlotList.add(i);
            }
            i++;
        }
        for (i = 0; i <= emptySlotList.size() - 1; i++) {
            if (currentSlot < emptySlotList.get(i)) {
                clickSlot(emptySlotList.get(i));
                break;
            } else {
                clickSlot(emptySlotList.get(0));
            }
        }
    }

    /**
     * Fills the slot that frameNo names when decoding ends with the file at imagePath. A path with
     * no existing file starts no task, shows no message and changes nothing.
     */
    public void loadSingleImage(String imagePath) {
        File imgFile = new File(imagePath);
        if (imgFile.exists()) {
            new SingleImageLoadTask().execute(imagePath);
        }
    }

    /**
     * Fills the given slot whatever frameNo is. The slot number travels to the task as a string
     * and is parsed back there.
     */
    public void loadImageToSlot(String imagePath, int slotNo) {
        File imgFile = new File(imagePath);
        if (imgFile.exists()) {
            new MultiImageLoadTask().execute(imagePath, String.valueOf(slotNo));
        }
    }

    public void onPathChanged(String path) {
    }

    /**
     * Null until the first 2002 message reaches the handler and builds the adapter.
     */
    public AlbumAdapter getAlbumAdapter() {
        return albumAdapter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request code 2000 with RESULT_OK. A non-null data Intent becomes this
        // activity's result without finishing it; any other result is ignored.
        if ((requestCode == 2000) && (resultCode == RESULT_OK)) {
            if (data != null) {
                setResult(RESULT_OK, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Slot 1 is tinted before either leaving or swapping fragments.
        applyToolbarTint();
        // A count of 1 means only the transaction added in onCreate is on the stack, so back
        // leaves the activity. With a deeper stack, one entry is popped and a fresh
        // AlbumSelectFragment is put in the container by a transaction that is not added to the
        // back stack.
        if (fragmentManager.getBackStackEntryCount() == 1) {
            super.onBackPressed();
            // Set after super.onBackPressed, and it replaces any result forwarded earlier by
            // onActivityResult.
            setResult(RESULT_CANCELED);
            finish();
        } else {
            fragmentManager.popBackStack();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.album_container, new AlbumSelectFragment());
            transaction.commit();
        }
    }

    @Override
    public void onClick(View v) {
        // Every click first clears all tints and borders. A slot click then sets frameNo and
        // re-highlights that slot, so exactly one slot looks current.
        int vid = v.getId();
        //when any slot is clicked
        clearFrameTints();
        if (vid == R.id.iv1) {
            frameNo = 1;
            highlightSlot(frameNo);
        } else if (vid == R.id.iv2) {
            frameNo = 2;
            highlightSlot(frameNo);
        } else if (vid == R.id.iv3) {
            frameNo = 3;
            highlightSlot(frameNo);
        } else if (vid == R.id.iv4) {
            frameNo = 4;
            highlightSlot(frameNo);
        } else if (vid == R.id.iv5) {
            frameNo = 5;
            highlightSlot(frameNo);
        } else if (vid == R.id.iv6) {
            frameNo = 6;
            highlightSlot(frameNo);
        } else if (vid == R.id.iv7) {
            frameNo = 7;
            highlightSlot(frameNo);
        } else if (vid == R.id.iv8) {
            frameNo = 8;
            highlightSlot(frameNo);
        } else if (vid == R.id.iv9) {
            frameNo = 9;
            highlightSlot(frameNo);
        }
        //close button clicks
        if (vid == R.id.close1) {
            // Closing a slot makes it current and tints its background. It also removes the image
            // and hides the button, lowers selectedCount, and resets the entry to the placeholder
            // with position 0. The border stays clear because highlightSlot is not called, and a
            // later loadSingleImage refills this same slot.
            frameNo = 1;
            tintSelectedFrame(slotImage1);
            slotImage1.setImageBitmap(null);
            closeButton1.setVisibility(View.GONE);
            selectedCount = selectedCount - 1;
            selectedImages.set(0, new SelectedImage(emptyPath, 0));
            changed = true;
        } else if (vid == R.id.close2) {
            frameNo = 2;
            tintSelectedFrame(slotImage2);
            slotImage2.setImageBitmap(null);
            closeButton2.setVisibility(View.GONE);
            selectedCount = selectedCount - 1;
            selectedImages.set(1, new SelectedImage(emptyPath, 0));
            changed = true;
        } else if (vid == R.id.close3) {
            frameNo = 3;
            tintSelectedFrame(slotImage3);
            slotImage3.setImageBitmap(null);
            closeButton3.setVisibility(View.GONE);
            selectedCount = selectedCount - 1;
            selectedImages.set(2, new SelectedImage(emptyPath, 0));
            changed = true;
        } else if (vid == R.id.close4) {
            frameNo = 4;
            tintSelectedFrame(slotImage4);
            slotImage4.setImageBitmap(null);
            closeButton4.setVisibility(View.GONE);
            selectedCount = selectedCount - 1;
            selectedImages.set(3, new SelectedImage(emptyPath, 0));
            changed = true;
        } else if (vid == R.id.close5) {
            frameNo = 5;
            tintSelectedFrame(slotImage5);
            slotImage5.setImageBitmap(null);
            closeButton5.setVisibility(View.GONE);
            selectedCount = selectedCount - 1;
            selectedImages.set(4, new SelectedImage(emptyPath, 0));
            changed = true;
        } else if (vid == R.id.close6) {
            frameNo = 6;
            tintSelectedFrame(slotImage6);
            slotImage6.setImageBitmap(null);
            closeButton6.setVisibility(View.GONE);
            selectedCount = selectedCount - 1;
            selectedImages.set(5, new SelectedImage(emptyPath, 0));
            changed = true;
        } else if (vid == R.id.close7) {
            frameNo = 7;
            tintSelectedFrame(slotImage7);
            slotImage7.setImageBitmap(null);
            closeButton7.setVisibility(View.GONE);
            selectedCount = selectedCount - 1;
            selectedImages.set(6, new SelectedImage(emptyPath, 0));
            changed = true;
        } else if (vid == R.id.close8) {
            frameNo = 8;
            tintSelectedFrame(slotImage8);
            slotImage8.setImageBitmap(null);
            closeButton8.setVisibility(View.GONE);
            selectedCount = selectedCount - 1;
            selectedImages.set(7, new SelectedImage(emptyPath, 0));
            changed = true;
        } else if (vid == R.id.close9) {
            frameNo = 9;
            tintSelectedFrame(slotImage9);
            slotImage9.setImageBitmap(null);
            closeButton9.setVisibility(View.GONE);
            selectedCount = selectedCount - 1;
            selectedImages.set(8, new SelectedImage(emptyPath, 0));
            changed = true;
        }

        // Runs for every click, so the count text and done colors follow each slot, close or fab
        // click.
        updateDoneState();
        // Checked last, so the result holds selectedImages as they stand after any close handled
        // above.
        if (vid == R.id.fab) {
            finishWithResult();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the album column width for the orientation just reported.
        updateAlbumWidth(newConfig.orientation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_select);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        //fetch screen height and width
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        // Nine placeholders exist before anything can write a slot, so every set(n-1) in
        // restoreSelections and the tasks has an index to replace.
        selectedImages = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            selectedImages.add(new SelectedImage(emptyPath, 0));
        }

        Typeface.createFromAsset(getAssets(), "fonts/BEBASNEUE_BOLD.OTF");
        //get intent data
        final Intent intent = getIntent();
        //null check the intent
        if (intent == null) {
            finish();
        }
        // Defaults apply when an extra is missing: limit 10, grid_no 1 and frame_no 1.
        limit = intent.getIntExtra("limit", 10);
        //images already placed in the slots
        initialImages.clear();
        initialImages = intent.getParcelableArrayListExtra("images");

        // gridNo picks the slot backgrounds in applyLayout. frameNo names the slot highlighted at
        // the end of onCreate and the first one SingleImageLoadTask fills.
        gridNo = intent.getIntExtra("grid_no", 1);

        frameNo = intent.getIntExtra("frame_no", 1);

        fragmentManager = getFragmentManager();
        //set album fragment
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // addToBackStack makes the back stack count 1, which is the value onBackPressed treats as
        // the last screen.
        ft.replace(R.id.album_container, new AlbumSelectFragment());
        ft.addToBackStack(null);
        ft.commit();

        //take over all the views and set needed listeners
        slotImage1 = (ImageView) findViewById(R.id.iv1);
        slotImage2 = (ImageView) findViewById(R.id.iv2);
        slotImage3 = (ImageView) findViewById(R.id.iv3);
        slotImage4 = (ImageView) findViewById(R.id.iv4);
        slotImage5 = (ImageView) findViewById(R.id.iv5);
        slotImage6 = (ImageView) findViewById(R.id.iv6);
        slotImage7 = (ImageView) findViewById(R.id.iv7);
        slotImage8 = (ImageView) findViewById(R.id.iv8);
        slotImage9 = (ImageView) findViewById(R.id.iv9);

        closeButton1 = (Button) findViewById(R.id.close1);
        closeButton2 = (Button) findViewById(R.id.close2);
        closeButton3 = (Button) findViewById(R.id.close3);
        closeButton4 = (Button) findViewById(R.id.close4);
        closeButton5 = (Button) findViewById(R.id.close5);
        closeButton6 = (Button) findViewById(R.id.close6);
        closeButton7 = (Button) findViewById(R.id.close7);
        closeButton8 = (Button) findViewById(R.id.close8);
        closeButton9 = (Button) findViewById(R.id.close9);

        countText = (TextView) findViewById(R.id.tvimage_count);
        doneFab = (FloatingActionButton) findViewById(R.id.fab);

        // The border layouts must be found before applyLayout runs, because it calls
        // clearFrameTints on them.
        slotFrame1 = (FrameLayout) findViewById(R.id.fl1);
        slotFrame2 = (FrameLayout) findViewById(R.id.fl2);
        slotFrame3 = (FrameLayout) findViewById(R.id.fl3);
        slotFrame4 = (FrameLayout) findViewById(R.id.fl4);
        slotFrame5 = (FrameLayout) findViewById(R.id.fl5);
        slotFrame6 = (FrameLayout) findViewById(R.id.fl6);
        slotFrame7 = (FrameLayout) findViewById(R.id.fl7);
        slotFrame8 = (FrameLayout) findViewById(R.id.fl8);
        slotFrame9 = (FrameLayout) findViewById(R.id.fl9);

        //setup sizes
        applyThumbnailSizes();

        //set listeners
        bindClickListeners();

        //setup no of slots based on limit
        showSlots(limit);

        //set up layout
        applyLayout(gridNo);

        //everything is setup now set done button state
        updateDoneState();

        //if appended photos then set it up
        if (initialImages != null) {
            // Earlier picks are restored after applyLayout, so the load tasks work on skinned
            // slots. The count text set just before still shows 0 until a task finishes or a click
            // arrives.
            restoreSelections();
        }
        // Runs before any restored bitmap arrives, so no close button is shown yet and no border
        // is colored. MultiImageLoadTask draws the border through highlightFrame once it fills the
        // slot equal to frameNo.
        highlightSlot(frameNo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (actionBar != null)
            actionBar.setHomeAsUpIndicator(null);

        // Clears the reference to albums, since the adapter also uses the same
        // references, it will be cleared in the next line.
        albums = null;

        // Release the adapter
        if (albumAdapter != null)
            albumAdapter.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home button goes through onBackPressed, so it leaves the activity or swaps the
        // fragment exactly as back does.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Initializing the media handler for reloading albums
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The handler is built without a looper argument in onStart, so it runs on the
                // main thread. 2002 builds the adapter on the first result and later only notifies
                // it, 2003 starts a reload, and 2001, 2004 and 2005 are received and ignored.
                switch (msg.what) {
                    // albums loaded
                    case 2002:
                        // On the first result, the adapter is built over albums and sized for the
                        // current orientation. It is handed to the fragment only if the container
                        // holds an AlbumSelectFragment at that moment.
                        if (albumAdapter == null) {
                            albumAdapter = new AlbumAdapter(getApplicationContext(), albums);
                            updateAlbumWidth(getResources().getConfiguration().orientation);
                            if (fragmentManager.findFragmentById(R.id.album_container) instanceof AlbumSelectFragment)
                                ((AlbumSelectFragment) fragmentManager.findFragmentById(R.id.album_container)).showAlbums(albumAdapter);
                        } else {
                            // The adapter keeps the albums list instance, which the loader clears
                            // and refills in place, so a notify is enough to show new rows.
                            albumAdapter.notifyDataSetChanged();
                        }

                        break;
                    case 2005:

                        break;
                    case 2001:

                        break;
                    case 2004:

                        break;
                    // reload requested
                    case 2003:
                        // 2003 is sent once per onStart and by no other shown code; media changes
                        // call reloadAlbums directly.
                        reloadAlbums();
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };

        // Created with handler, so onChange is delivered on the main thread. There reloadAlbums
        // interrupts and joins any running loader before starting another.
        mediaObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                AlbumSelectActivity.this.reloadAlbums();
            }
        };
        // With notifyForDescendants false, only changes reported on this URI or its ancestors
        // reach onChange, not those reported only on a single image's URI below it.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false,
                mediaObserver);
        // The first reload runs later as a queued message on the main thread, not inline during
        // onStart.
        handler.sendEmptyMessage(2003);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The loader is stopped and joined before handler is set to null. The runnable calls
        // handler.obtainMessage, which would throw on a null handler.
        stopLoaderThread();

        getContentResolver().unregisterContentObserver(mediaObserver);
        mediaObserver = null;

        // Removing pending messages
        if (handler != null) {
            // A null token removes every pending message and callback, so a queued 2002 or 2003
            // does not run after the stop.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Decodes a file for an explicit slot; the params are the path and the slot number as a
     * string. The bitmap goes into bitmapCache and this task's own field, and onPostExecute places
     * it, updates selectedImages and selectedCount, and may move the current slot.
     */
    class MultiImageLoadTask extends AsyncTask<String, Integer, HashMap<Integer, Bitmap>> {
        /**
         * These defaults hold until doInBackground replaces path and slotIndex with the params.
         */
        String path = emptyPath;
        String slotIndex = "1";
        Bitmap bitmap = null;
        int slot = 1;

        /**
         * The dialog is built when the task object is constructed. Each task has its own, so
         * restoreSelections with several images shows one dialog per image.
         */
        ProgressDialog progressDialog = new ProgressDialog(AlbumSelectActivity.this);

        @Override
        protected HashMap<Integer, Bitmap> doInBackground(String... params) {
            path = params[0];
            slotIndex = params[1];
            //load the image as bitmap
            // Kept in this task's own field, so another task's load cannot replace it.
            bitmap = new ImageLoader(AlbumSelectActivity.this).loadBitmap(path, 150);
            // slotIndex must parse as an int; a non-numeric value throws on the background thread.
            bitmapCache.put(Integer.parseInt(slotIndex), bitmap);
            // The shared map is returned, but onPostExecute reads only this task's bitmap and
            // slotIndex fields.
            return bitmapCache;
        }

        @Override
        protected void onPreExecute() {
            // Non-cancelable, so back cannot dismiss the dialog while the decode runs.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(HashMap<Integer, Bitmap> bitmapCache) {
            // The dialog is dismissed before the null check, so a failed decode clears it too.
            progressDialog.dismiss();
            // A null bitmap, such as a file the loader could not decode, shows a toast and changes
            // no slot, entry or count.
            if (bitmap != null) {
                if (slotIndex != null) {
                    // If slotIndex is null, the slot stays at its default of 1.
                    slot = Integer.parseInt(slotIndex);
                }
                switch (slot) {
                    case 1:
                        // For each slot, the bitmap is set and the close button shown. If the
                        // entry was still the placeholder, the count rises and the next slot, when
                        // shown, is clicked, moving frameNo to it. The entry is then replaced, and
                        // the border is drawn only if frameNo still equals this slot. For example,
                        // filling empty slot 1 while slot 2 is shown leaves frameNo at 2 and no
                        // border on slot 1.
                        slotImage1.setImageBitmap(bitmap);
                        closeButton1.setVisibility(View.VISIBLE);
                        if (selectedImages.get(0).path.equals(emptyPath)) {
                            selectedCount = selectedCount + 1;
                            // isShown is false for slots hidden past the limit, so the click does
                            // not move frameNo onto a slot the user cannot see.
                            if (slotImage2.isShown()) {
                                slotImage2.performClick();
                            }
                        }
                        selectedImages.set(0, new SelectedImage(path, 1));
                        if (slotImage1.getDrawable() != null) {
                            if ((frameNo == slot)) {
                                highlightFrame(1);
                            }
                        }
                        break;

                    case 2:
                        slotImage2.setImageBitmap(bitmap);
                        closeButton2.setVisibility(View.VISIBLE);
                        if (selectedImages.get(1).path.equals(emptyPath)) {
                            selectedCount = selectedCount + 1;
                            if (slotImage3.isShown()) {
                                slotImage3.performClick();
                            }
                        }
                        selectedImages.set(1, new SelectedImage(path, 2));
                        if (slotImage2.getDrawable() != null) {
                            if ((frameNo == slot)) {
                                highlightFrame(2);
                            }
                        }
                        break;

                    case 3:
                        slotImage3.setImageBitmap(bitmap);
                        closeButton3.setVisibility(View.VISIBLE);
                        if (selectedImages.get(2).path.equals(emptyPath)) {
                            selectedCount = selectedCount + 1;
                            if (slotImage4.isShown()) {
                                slotImage4.performClick();
                            }
                        }
                        selectedImages.set(2, new SelectedImage(path, 3));

                        if (slotImage3.getDrawable() != null) {
                            if ((frameNo == slot)) {
                                highlightFrame(3);
                            }
                        }
                        break;

                    case 4:
                        slotImage4.setImageBitmap(bitmap);
                        closeButton4.setVisibility(View.VISIBLE);
                        if (selectedImages.get(3).path.equals(emptyPath)) {
                            selectedCount = selectedCount + 1;
                            if (slotImage5.isShown()) {
                                slotImage5.performClick();
                            }
                        }
                        selectedImages.set(3, new SelectedImage(path, 4));

                        if (slotImage4.getDrawable() != null) {
                            if ((frameNo == slot)) {
                                highlightFrame(4);
                            }
                        }
                        break;

                    case 5:
                        slotImage5.setImageBitmap(bitmap);
                        closeButton5.setVisibility(View.VISIBLE);
                        if (selectedImages.get(4).path.equals(emptyPath)) {
                            selectedCount = selectedCount + 1;
                            if (slotImage6.isShown()) {
                                slotImage6.performClick();
                            }
                        }
                        selectedImages.set(4, new SelectedImage(path, 5));

                        if (slotImage5.getDrawable() != null) {
                            if ((frameNo == slot)) {
                                highlightFrame(5);
                            }
                        }
                        break;

                    case 6:
                        slotImage6.setImageBitmap(bitmap);
                        closeButton6.setVisibility(View.VISIBLE);
                        if (selectedImages.get(5).path.equals(emptyPath)) {
                            selectedCount = selectedCount + 1;
                            if (slotImage7.isShown()) {
                                slotImage7.performClick();
                            }
                        }

                        selectedImages.set(5, new SelectedImage(path, 6));

                        if (slotImage6.getDrawable() != null) {
                            if ((frameNo == slot)) {
                                highlightFrame(6);
                            }
                        }
                        break;

                    case 7:
                        slotImage7.setImageBitmap(bitmap);
                        closeButton7.setVisibility(View.VISIBLE);
                        if (selectedImages.get(6).path.equals(emptyPath)) {
                            selectedCount = selectedCount + 1;
                            if (slotImage8.isShown()) {
                                slotImage8.performClick();
                            }
                        }

                        selectedImages.set(6, new SelectedImage(path, 7));

                        if (slotImage7.getDrawable() != null) {
                            if ((frameNo == slot)) {
                                highlightFrame(7);
                            }
                        }
                        break;

                    case 8:
                        slotImage8.setImageBitmap(bitmap);
                        closeButton8.setVisibility(View.VISIBLE);
                        if (selectedImages.get(7).path.equals(emptyPath)) {
                            selectedCount = selectedCount + 1;
                            if (slotImage9.isShown()) {
                                slotImage9.performClick();
                            }
                        }
                        selectedImages.set(7, new SelectedImage(path, 8));
                        if (slotImage8.getDrawable() != null) {
                            if ((frameNo == slot)) {
                                highlightFrame(8);
                            }
                        }
                        break;

                    case 9:
                        // Slot 9 has no next slot to click, so frameNo is not moved here and the
                        // border is drawn whenever slot 9 is current.
                        slotImage9.setImageBitmap(bitmap);
                        closeButton9.setVisibility(View.VISIBLE);
                        if (selectedImages.get(8).path.equals(emptyPath)) {
                            selectedCount = selectedCount + 1;
                        }

                        selectedImages.set(8, new SelectedImage(path, 9));
                        if (slotImage9.getDrawable() != null) {
                            if ((frameNo == slot)) {
                                highlightFrame(9);
                            }
                        }

                        break;
                }

                // Refreshed after every successful decode, including one whose slot number matched
                // no case.
                updateDoneState();
            } else {
                Toast.makeText(AlbumSelectActivity.this, "Image format not supported", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Decodes a file into the shared loadedBitmap field. When done, it places the image in the
     * slot frameNo names at that moment, storing the path on the task and the path with its slot
     * number in selectedImages.
     */
    class SingleImageLoadTask extends AsyncTask<String, Integer, String> {
        String path = emptyPath;
        ProgressDialog progressDialog = new ProgressDialog(AlbumSelectActivity.this);

        @Override
        protected String doInBackground(String... params) {
            path = params[0];
            //load the image as bitmap
            loadedBitmap = new ImageLoader(AlbumSelectActivity.this).loadBitmap(path, 150);
            // Nothing is returned; onPostExecute reads loadedBitmap instead.
            return null;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            // Non-null means the most recent decode written by any SingleImageLoadTask produced a
            // bitmap. A null value shows the toast and leaves slots, entries and the count
            // unchanged.
            if (loadedBitmap != null) {
                // frameNo is read here, after decoding, so a slot click during the load changes
                // where the image lands. A value outside 1 to 9 places nothing but still refreshes
                // the done state.
                switch (frameNo) {
                    case 1:
                        slotImage1.setImageBitmap(loadedBitmap);
                        closeButton1.setVisibility(View.VISIBLE);
                        // If the slot was empty, the count rises and selectNextEmptySlot clicks
                        // another empty slot, moving frameNo. Replacing an image in a filled slot
                        // keeps both the count and the current slot. The current slot is excluded
                        // from that search, so writing its entry afterwards changes no choice made
                        // there.
                        if (selectedImages.get(0).path.equals(emptyPath)) {
                            selectedCount = selectedCount + 1;
                            selectNextEmptySlot(1);
                        }
                        selectedImages.set(0, new SelectedImage(path, 1));
                        break;
                    case 2:
                        slotImage2.setImageBitmap(loadedBitmap);
                        closeButton2.setVisibility(View.VISIBLE);
                        if (selectedImages.get(1).path.equals(emptyPath)) {
                            selectedCount = selectedCount + 1;
                            selectNextEmptySlot(2);
                        }
                        selectedImages.set(1, new SelectedImage(path, 2));
                        break;
                    case 3:
                        slotImage3.setImageBitmap(loadedBitmap);
                        closeButton3.setVisibility(View.VISIBLE);
                        if (selectedImages.get(2).path.equals(emptyPath)) {
                            selectedCount = selectedCount + 1;
                            selectNextEmptySlot(3);
                        }
                        selectedImages.set(2, new SelectedImage(path, 3));
                        break;
                    case 4:
                        slotImage4.setImageBitmap(loadedBitmap);
                        closeButton4.setVisibility(View.VISIBLE);
                        if (selectedImages.get(3).path.equals(emptyPath)) {
                            selectedCount = selectedCount + 1;
                            selectNextEmptySlot(4);
                        }
                        selectedImages.set(3, new SelectedImage(path, 4));
                        break;
                    case 5:
                        slotImage5.setImageBitmap(loadedBitmap);
                        closeButton5.setVisibility(View.VISIBLE);
                        if (selectedImages.get(4).path.equals(emptyPath)) {
                            selectedCount = selectedCount + 1;
                            selectNextEmptySlot(5);
                        }
                        selectedImages.set(4, new SelectedImage(path, 5));
                        break;
                    case 6:
                        slotImage6.setImageBitmap(loadedBitmap);
                        closeButton6.setVisibility(View.VISIBLE);
                        if (selectedImages.get(5).path.equals(emptyPath)) {
                            selectedCount = selectedCount + 1;
                            selectNextEmptySlot(6);
                        }
                        selectedImages.set(5, new SelectedImage(path, 6));
                        break;
                    case 7:
                        slotImage7.setImageBitmap(loadedBitmap);
                        closeButton7.setVisibility(View.VISIBLE);
                        if (selectedImages.get(6).path.equals(emptyPath)) {
                            selectedCount = selectedCount + 1;
                            selectNextEmptySlot(7);
                        }
                        selectedImages.set(6, new SelectedImage(path, 7));
                        break;
                    case 8:
                        slotImage8.setImageBitmap(loadedBitmap);
                        closeButton8.setVisibility(View.VISIBLE);
                        if (selectedImages.get(7).path.equals(emptyPath)) {
                            selectedCount = selectedCount + 1;
                            selectNextEmptySlot(8);
                        }
                        selectedImages.set(7, new SelectedImage(path, 8));
                        break;
                    case 9:
                        slotImage9.setImageBitmap(loadedBitmap);
                        closeButton9.setVisibility(View.VISIBLE);
                        if (selectedImages.get(8).path.equals(emptyPath)) {
                            selectedCount = selectedCount + 1;
                            selectNextEmptySlot(9);
                        }
                        selectedImages.set(8, new SelectedImage(path, 9));
                        break;
                }

                updateDoneState();
            } else {
                Toast.makeText(AlbumSelectActivity.this, "Image format not supported", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs on loaderThread at background priority. It queries the bucket name and file path of
     * every external image, builds one Album per bucket, replaces the contents of albums and sends
     * 2002. It sends 2001 first when no adapter exists yet, and 2005 when the query returns null.
     */
    private class AlbumQueryRunnable implements Runnable {
        @Override
        public void run() {
            // Lowers only this thread's priority, so the query competes less with the main
            // thread's drawing.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // Notify the handler before the first load
            if (albumAdapter == null) {
                // Notify the handler of the event
                Message msg = handler.obtainMessage();
                // Sent only while no adapter exists, that is before the first 2002 is handled; the
                // handler ignores it.
                msg.what = 2001;
                msg.sendToTarget();
            }

            // Checked before the query, so an interrupt that arrives early skips the database
            // work.
            if (Thread.interrupted())
                return;

            // Cursor for retrieving images
            final Cursor cursor = getApplicationContext().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    null, null, MediaStore.Images.Media.DATE_ADDED);

            // If cursor is null, then notify error and end queries
            if (cursor == null) {
                // Notifying about error
                Message msg = handler.obtainMessage();
                // 2005 ends the run with albums unchanged, and the handler ignores it.
                msg.what = 2005;
                msg.sendToTarget();
                return;
            }

            // List for storing albums
            final ArrayList<Album> albumList = new ArrayList<>(cursor.getCount());
            // HashSet for storing unique album names
            final HashSet<String> albumNames = new HashSet<>();

            // Temporary variables for fetching from cursor
            String album;
            String path;

            // Index variables for columns in the cursor
            int albumNameCol;
            int pathCol;

            // Fetching the Indexes
            albumNameCol = cursor.getColumnIndex(projection[0]);
            // Column indexes follow projection order: index 0 is the bucket name and index 1 the
            // file path.
            pathCol = cursor.getColumnIndex(projection[1]);

            // Iterate over cursor and retrieve albums
            if (cursor.moveToLast()) {
                // Rows are sorted by DATE_ADDED ascending and walked from the last row. So the
                // first row kept for each bucket name is its newest file that still exists, and
                // that path is stored with the Album. A row with no path is skipped. An interrupt
                // closes the cursor and ends the run inside this loop. In that case albums is not
                // touched and 2002 is not sent.
                do {
                    // check if thread is interrupted
                    if (Thread.interrupted()) {
                        // The cursor is closed before returning, so a cancelled reload does not
                        // leave it open.
                        cursor.close();
                        return;
                    }

                    // Fetch the name of the album for this row
                    album = cursor.getString(albumNameCol);
                    // Fetch the path of the image file for this row
                    path = cursor.getString(pathCol);

                    // Skip a row that has no file path
                    if (path == null)
                        continue;

                    // A row whose file no longer exists is skipped too, so an older row of the
                    // same bucket can supply that album's path.
                    if (!new File(path).exists())
                        continue;

                    // If album is not already present in albumnames, then add
                    // its entry to albumList as Album Object
                    if (!albumNames.contains(album)) {
                        // Adding the album name to HashSet
                        albumNames.add(album);
                        // Adding the Album Object to albumList
                        albumList.add(new Album(album, path));
                    }
                } while (cursor.moveToPrevious()); // Repeat for all rows
            }
            // close the cursor
            cursor.close();

            // Initialize if albums is null
            if (albums == null)
                albums = new ArrayList<>();
            // Make changes in the albums list
            albums.clear();
            // After the first run the list is cleared and refilled in place rather than replaced,
            // so the adapter holding it sees the new rows once 2002 arrives. This runs on the
            // loader thread.
            albums.addAll(albumList);

            // Notify the handler to change the adapter
            Message msg = handler.obtainMessage();
            // Sent even when no row qualified, so the handler builds or notifies the adapter with
            // an empty list.
            msg.what = 2002;
            msg.sendToTarget();

            // clear the interrupted flag
            if (Thread.interrupted())
                return;
        }
    }
}
