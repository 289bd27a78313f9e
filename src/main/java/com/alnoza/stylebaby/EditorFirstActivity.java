/*
 * Runs one screen of a product designer: the user picks a photo, sees it inside a product outline,
 * and saves the framed result into the local cart. A tap on the frame or the gallery button asks
 * for storage permission when needed and opens the image chooser. The chooser's result comes back
 * through onActivityResult and onImageChosen to loadImageFromPath, which rates the photo's
 * resolution and places a rotated copy inside the masked frame. The save button runs
 * CreateDesignTask, which calls createDesignAndCart to write a PNG snapshot, copy the original
 * photo and store the product and cart rows, then opens the cart screen. Later results from the
 * cart and web screens are passed back to the caller. Fields such as imagePath, the size fields,
 * productType and productSize are shared between loading and saving, so a photo must load before a
 * save can succeed.
 */
package com.alnoza.stylebaby;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.alnoza.stylebaby.adapters.HorizontalSizeAdapter;
import com.alnoza.stylebaby.database.CartDatabase;
import com.alnoza.stylebaby.database.CartEntry;
import com.alnoza.stylebaby.database.CartItem;
import com.alnoza.stylebaby.database.ProductDao;
import com.alnoza.stylebaby.database.ProductImageInfo;
import com.alnoza.stylebaby.gifView.EditorMasterGifImageView;
import com.alnoza.stylebaby.gifView.GifLoadTask;
import com.alnoza.stylebaby.support.AppUtils;
import com.alnoza.stylebaby.support.ServiceException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the mask frame and the gallery button, as the image chooser's
 * callback target and as the size list's selection callback, so all three feed state into the same
 * fields.
 */
public class EditorFirstActivity extends Activity implements View.OnClickListener, ImageChooserListener, HorizontalSizeAdapter.OnSizeSelectedListener {
	/* Image Selection Variables */
	private ImageView galleryImage;
	private ImageView infoButton;
	private TextView galleryText;
	private int screenWidth;
	private int screenHeight;
	private Context appContext;
	/**
	 * Kept so that initImageChooser can build a new chooser with the same request code after the
	 * activity is recreated.
	 */
	private int chooserRequestCode;
	private ImageChooserManager imageChooser;
	private ProgressDialog downloadDialog;
	/**
	 * Path of the last photo, set from the chooser result or from the edit image URL passed at
	 * launch.
	 */
	private String chosenImagePath;
	private String productType;
	private String productSize;
    /**
     * Read from the "overlay_states" extra; when true an overlay bitmap is decoded and drawn over
     * the frame.
     */
    private boolean hasOverlay;
    /**
     * Process-wide singleton, set up in onCreate; decodeRotatedBitmap and showSizeInfo both use
     * it.
     */
    ImageLoader imageLoader;
    ImageLoaderConfiguration.Builder loaderConfig;
    DisplayImageOptions displayOptions;
    TypedValue typedValue;
	/**
	 * actionBarHeight stays 0 when the theme has no actionBarSize, which shrinks the info button
	 * and bottom bar to 0 px.
	 */
	int actionBarHeight, sdkVersion;
	/* Frame Layout Variables */
	EditorMaskableFrameLayout maskFrame;
	FrameLayout frameContainer;
	Button saveButton;
	RatingBar qualityBar;
	TextView qualityText;
	/* Template Variables */
	CardView cardTop, cardBottom;
	RelativeLayout rootLayout;
	LinearLayout sizeLayout;
	/**
	 * Set by decodeRotatedBitmap; createDesignAndCart copies this file as the "_org.png" original.
	 */
	String imagePath;
	/**
	 * Clockwise EXIF rotation in degrees; must be set before decodeRotatedBitmap reads it.
	 */
	float rotation;
	FrameLayout fullFrame;
	LinearLayout frameLinear;
	private final int PERMISSION_REQUEST_CODE = 777;
	/* FLags for photo loaded */
	float origWidth = 0, origHeight = 0, origAspect = 0;
	/**
	 * Size after decoding and rotation, which can differ from the raw size when the loader scales
	 * the image down.
	 */
	float bitmapWidth = 0, bitmapHeight = 0, bitmapAspect = 0;
	Bitmap editedBitmap = null;
	/**
	 * Either flag lets the save button proceed; both are reset when a load fails.
	 */
	boolean imageLoaded = false, maskReset = false;
	int loadedCount = 0;
	Bitmap decodedBitmap = null;
	private EditorSandboxView sandboxView;
	/**
	 * Milliseconds the save button stays disabled after a tap.
	 */
	int debounceDelay = 1000;
	/**
	 * Names or file paths of the mask, phone and overlay images; onCreate treats each as a
	 * drawable name first, then as a file path.
	 */
	String maskImageName = null,
			phoneImageName = null,
			customImageName,
			overlayImageName = null,
			customModel;
	SharedPreferences prefs;
	AppUtils resourceHelper;
	RecyclerView sizeList;

	/**
	 * Static, so the counter is shared by every instance in the process and each save gets a new
	 * file-name suffix. createDesignAndCart skips the suffixes of design files already saved.
	 */
	static int fileCounter = 0;
	/**
	 * Static, so the save debounce is shared by every instance of this activity in the process.
	 */
	static boolean clickEnabled = true;
	/* Flags for click */
	private boolean busy = false;
	/**
	 * Value returned by choose(), handed to reinitialize when the chooser has to be rebuilt.
	 */
	private String chooserResult = "";
	/* image maniputaliom properties */
	private int miniHeight = 1400, miniWidth = 700;
	/* Bitmap variables */
	private Bitmap maskBitmap = null, phoneBitmap = null, loadedBitmap = null, overlayBitmap = null;

	/**
	 * Request code 291 must match the branch in onActivityResult. The value from choose() is kept so
	 * that initImageChooser can rebuild the chooser if it is null when the result arrives.
	 */
	protected void startImageChooser() {
		// Request code 291 must match the branch in onActivityResult.
		chooserRequestCode = 291;
		imageChooser = new ImageChooserManager(this,
				291, false);
		imageChooser.setImageChooserListener(this);
		// Clears files left from earlier picks before a new choose() call.
		imageChooser.clearOldFiles();
		try {
			// A failure here is only logged, so no chooser screen appears and nothing else
			// changes.
			this.chooserResult = imageChooser.choose();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the directory with the files in it at call time. A file that is not a directory is
	 * left alone.
	 */
	private void deleteTempDirectory(File file) {
		try {
			if (file != null && file.isDirectory())
				org.apache.commons.io.FileUtils.deleteDirectory(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Default save folder, replaced in onCreate by the CUSTOM_IMAGE_PATH extra when extras exist.
	 */
	private String customImagePath = Environment.getExternalStorageDirectory()
			+ "/PhoneCaseMaker.nomedia/";
	/**
	 * Default prices, overwritten from extras in onCreate; stored with the product in
	 * createDesignAndCart.
	 */
	private String originalPrice = "599", splPrice = "699";
	/**
	 * Only OK runs the listener; Cancel just closes the dialog.
	 */
	private void showConfirmDialog(String message,
			DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton("OK", listener)
				.setNegativeButton("Cancel", null).create().show();
	}

	/**
	 * Returns false only when the permission is missing and the system says no rationale should be
	 * shown. Every missing permission is added to the list, whatever the return value.
	 */
	@TargetApi(Build.VERSION_CODES.M) private boolean addPermissionIfMissing(
			List<String> permissions, String permission) {
		if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			permissions.add(permission);
			// Check for Rationale Option
			if (!shouldShowRequestPermissionRationale(permission))
				return false;
		}
		return true;
	}

	/**
	 * All work is posted with runOnUiThread, so it may be called from any thread; when already on
	 * the UI thread it runs at once.
	 */
	private void loadImageFromPath(final String path) {
		if (path != null) {
			// Unsupported extensions only show a toast and reset loadedCount; the previous image,
			// if any, stays in the frame.
			if (isUnsupportedFile(path)) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(appContext, "This file is not supported..",
								Toast.LENGTH_SHORT).show();
						loadedCount = 0;
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							readImageSize(path);
							// Rating is the photo's pixel area as a percent of the target area,
							// reduced to 1..10 and halved to 0..5. Example: a 700x700 photo
							// against 1400x700 gives 50, clampRating gives 5, halved to 2, shown
							// as "Poor" in the accent color.
							int quality = clampRating((int) (origWidth * origHeight
									/ (miniHeight * miniWidth) * 100.0F)) / 2;
							if (quality < 3) {
								qualityText.setTextColor(getResources().getColor(R.color.editor_colorAccent));
							} else {
								qualityText.setTextColor(getResources().getColor(R.color.black));
							}
							qualityText.setText("Photo quality : "
									+ qualityLabel(quality) + " ");
							qualityBar.setRating(quality);
							qualityBar.setVisibility(View.VISIBLE);
							qualityBar.setIsIndicator(true);

							// EXIF rotation must be read first because decodeRotatedBitmap applies
							// the rotation field.
							rotation = readExifRotation(path);
							loadedBitmap = decodeRotatedBitmap(path);
							if (loadedBitmap != null) {
								bitmapWidth = loadedBitmap.getWidth();
								bitmapHeight = loadedBitmap.getHeight();
								bitmapAspect = bitmapWidth / bitmapHeight;
								editedBitmap = loadedBitmap;
								// Removing the old views keeps only one sandbox image inside the
								// mask when the user picks again.
								maskFrame.removeAllViews();
								// The mask bitmap clips the sandbox view to the product outline.
								maskFrame.setMask(new BitmapDrawable(appContext
										.getResources(), maskBitmap));
								if (loadedBitmap != null) {
									sandboxView = new EditorSandboxView(
											appContext, loadedBitmap);

									maskFrame.addView(sandboxView);
									maskReset = false;
								}
								// Counts successful loads; the save button accepts a nonzero count
								// even if imageLoaded is later false.
								loadedCount++;
								imageLoaded = true;
							} else {
								Toast.makeText(appContext, "Problem while loading image..",
										Toast.LENGTH_SHORT)
										.show();
								imageLoaded = false;
								loadedCount = 0;
								maskFrame.removeAllViews();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(appContext, e.toString(),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(appContext, "image not found..",
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Must run after the screen size and actionBarHeight are known, since several views are sized
	 * from them, and before layoutPreview, which uses cardTop, frameContainer and sizeLayout.
	 */
	private void bindViews() {


		galleryImage = (ImageView)findViewById(R.id.imageGallery);
        infoButton = (ImageView)findViewById(R.id.editor_info_btn);

        // Square info button at 84% of the action bar height; a 168 px bar gives 141 px.
        infoButton.getLayoutParams().height = (int)(actionBarHeight * 0.84);
        infoButton.getLayoutParams().width = (int)(actionBarHeight * 0.84);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSizeInfo();
            }
        });
        galleryText = (TextView) findViewById(R.id.textGallery);
		frameContainer = (FrameLayout)findViewById(R.id.rlSelectedFrame);
		sizeLayout = (LinearLayout)findViewById(R.id.editor_size_layout);
		LinearLayout buttonGallery = (LinearLayout) findViewById(R.id.btnGallery);
		// Square gallery button at 11% of screen height; 1920 px gives 211 px.
		buttonGallery.getLayoutParams().width = (int)(screenHeight * 0.11);
		buttonGallery.getLayoutParams().height = (int)(screenHeight * 0.11);
		buttonGallery.setOnClickListener(this);
		LinearLayout bottomLayout = (LinearLayout)findViewById(R.id.bottomlayout);
		bottomLayout.getLayoutParams().height = (int)(actionBarHeight * 1.1);
		bottomLayout.getLayoutParams().width = actionBarHeight;
		cardTop = (CardView)findViewById(R.id.cardview);
		qualityText = (TextView) findViewById(R.id.img_rating_txt);
		qualityBar = (RatingBar) findViewById(R.id.img_ratingBar);

		qualityBar.setVisibility(View.INVISIBLE);
		// In the rating bar's layered drawable, layer 0 is the background, 1 the secondary
		// progress and 2 the filled stars; each gets its own tint.
		LayerDrawable stars = (LayerDrawable) qualityBar.getProgressDrawable();
		// getColor with a theme argument exists only from API 23, hence the split.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			stars.getDrawable(2).setColorFilter(getResources().getColor(R.color.editor_colorAccent, null), PorterDuff.Mode.SRC_ATOP);
			stars.getDrawable(1).setColorFilter(getResources().getColor(R.color.editor_colorSecondaryText, null), PorterDuff.Mode.SRC_ATOP);
			stars.getDrawable(0).setColorFilter(getResources().getColor(R.color.darkgray, null), PorterDuff.Mode.SRC_ATOP);
		}
		else
		{
			stars.getDrawable(2).setColorFilter(getResources().getColor(R.color.editor_colorAccent), PorterDuff.Mode.SRC_ATOP);
			stars.getDrawable(1).setColorFilter(getResources().getColor(R.color.editor_colorSecondaryText), PorterDuff.Mode.SRC_ATOP);
			stars.getDrawable(0).setColorFilter(getResources().getColor(R.color.darkgray), PorterDuff.Mode.SRC_ATOP);
		}
		saveButton = (Button) findViewById(R.id.save_next_fab_btn);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The flag is cleared by a Timer thread after debounceDelay, so taps within one
				// second of each other start at most one save.
				if (clickEnabled) {
					clickEnabled = false;
					new Timer().schedule(new TimerTask() {

						@Override
						public void run() {
							clickEnabled = true;
						}
					}, debounceDelay);
					// Without a loaded photo there is nothing to snapshot, so only a toast is
					// shown.
					if (imageLoaded || loadedCount > 0) {
						startSaveTask();
					} else {
						Toast.makeText(EditorFirstActivity.this,
								"Please select image",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		rootLayout = (RelativeLayout)findViewById(R.id.parent_rel);
		cardBottom = (CardView)findViewById(R.id.cardviewBottom);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
	}

	/**
	 * inJustDecodeBounds reads only the header, so no pixel memory is allocated. An IOException is
	 * only logged and the fields take whatever outWidth and outHeight hold.
	 */
	private void readImageSize(String path) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		try {
			FileInputStream in = new FileInputStream(path);
			BitmapFactory.decodeStream(in, null, opt);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		origWidth = opt.outWidth;
		origHeight = opt.outHeight;
		origAspect = origWidth / origHeight;
	}

	/**
	 * Missing permissions are collected first. If any label was added, the request waits for OK in
	 * a dialog; otherwise the system prompt opens directly. With nothing missing the chooser opens
	 * at once.
	 */
	@TargetApi(Build.VERSION_CODES.M) private void requestStoragePermissions() {
		List<String> permissionLabels = new ArrayList<String>(), missingPermissions = new ArrayList<String>();
		if (!addPermissionIfMissing(missingPermissions,
				Manifest.permission.READ_EXTERNAL_STORAGE)) {
			permissionLabels.add("Read ");
		}
		if (!addPermissionIfMissing(missingPermissions,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			permissionLabels.add("& Write SD card");
		}

		if (missingPermissions.size() > 0) {
			if (permissionLabels.size() > 0) {
				// With both labels the text becomes "You need to grant access to Read , & Write SD
				// card".
				String message = "You need to grant access to "
						+ permissionLabels.get(0);

				for (int i = 1; i < permissionLabels.size(); i++)
					message = message + ", " + permissionLabels.get(i);
				showConfirmDialog(message, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The result comes back to onRequestPermissionsResult under
						// PERMISSION_REQUEST_CODE.
						requestPermissions(missingPermissions
								.toArray(new String[missingPermissions
										.size()]),
								PERMISSION_REQUEST_CODE);
					}
				});
			} else {
				requestPermissions(
						missingPermissions.toArray(new String[missingPermissions.size()]),
						PERMISSION_REQUEST_CODE);
			}
		} else {
			startImageChooser();
		}
	}

	/**
	 * Returns true unless the path ends in one of the listed suffixes. The match is
	 * case-sensitive, so "photo.Jpg" counts as unsupported, as do other formats such as GIF.
	 */
	private boolean isUnsupportedFile(String path) {
		return (!path.endsWith(".JPEG") && !path.endsWith(".jpeg")
				&& !path.endsWith(".PNG") && !path.endsWith(".png")
				&& !path.endsWith(".JPG") && !path.endsWith(".jpg")
				&& !path.endsWith(".bmp") && !path.endsWith(".BMP"));
	}

	/**
	 * Maps the EXIF orientation to a clockwise angle. Mirrored, normal or absent tags give 0, and
	 * an unreadable file gives 0 as well.
	 */
	private float readExifRotation(String path) {
		float degrees = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degrees = 90.0f;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degrees = 180.0f;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degrees = 270.0f;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degrees;
	}

	/**
	 * Used when onActivityResult finds no chooser, for example after the activity was recreated;
	 * it builds a chooser with the saved request code and the saved choose() result.
	 */
	private void initImageChooser() {
		imageChooser = new ImageChooserManager(this, chooserRequestCode, false);
		// set image chooser listener
		imageChooser.setImageChooserListener(this);
		imageChooser.reinitialize(this.chooserResult);
	}

	/**
	 * Loads the full image through the image loader and applies the rotation field. It returns
	 * null on any exception, including a null imageLoader, and the caller then shows an error
	 * toast.
	 */
	private Bitmap decodeRotatedBitmap(String path) {
		Bitmap rotatedBitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			FileInputStream in = new FileInputStream(path);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			decodedBitmap = imageLoader.loadImageSync("file://" + path);
			imagePath = path;
			Matrix matrix = new Matrix();
			// With 90 degrees, a 4000x3000 bitmap becomes 3000x4000.
			matrix.postRotate(rotation);

			rotatedBitmap = Bitmap.createBitmap(decodedBitmap, 0, 0,
					decodedBitmap.getWidth(), decodedBitmap.getHeight(), matrix,
					true);
			// Drops the field's reference to the unrotated bitmap once the rotated copy exists.
			decodedBitmap = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rotatedBitmap;

	}

	/**
	 * Shown while the chooser processes a result; hidden in onImageChosen, onError or when submit
	 * throws.
	 */
	private void showDownloadDialog() {
		downloadDialog = new ProgressDialog(appContext);
		downloadDialog.setTitle("Downloading file");
		downloadDialog.setMessage("please wait..");
		downloadDialog.setCanceledOnTouchOutside(true);
		downloadDialog.setIndeterminate(false);
		downloadDialog.setCancelable(false);
		downloadDialog.show();
	}

	/**
	 * Does nothing when the dialog was never created or is already closed.
	 */
	private void hideDownloadDialog() {
		if (downloadDialog != null) {
			// Check if dialog is showing.
			if (downloadDialog.isShowing()) {
				downloadDialog.dismiss();
			}
		}
	}

	/**
	 * Runs on the AsyncTask worker thread. It returns the cart id to open, or throws
	 * ServiceException on a failed design image, original image copy, insert or cart add. An EDITOR_EDIT_PRODUCT_ID of "0" means a
	 * new product. Any other value updates that product and reuses LOCAL_CART_ID from prefs.
	 */
	private long createDesignAndCart() throws Exception {
		long cartId = -1;
		// Both file names are built before fileCounter++, so the pair shares a suffix. For
		// example, name "case" with counter 0 gives "case0.png" and "case0_org.png". The counter
		// starts at 0 in each process, so a suffix whose design file exists is skipped.
		while (new File(customImagePath + File.separator + customImageName + fileCounter + ".png").exists())
			fileCounter++;
		String customImageFname = customImagePath + File.separator
				+ customImageName + fileCounter + ".png";
		// Drops any stale cache so the snapshot reflects the current frame. The view is drawn on
		// the UI thread; this worker thread waits for it.
		FutureTask<Bitmap> snapshot = new FutureTask<Bitmap>(new Callable<Bitmap>() {
			@Override
			public Bitmap call() {
				frameContainer.destroyDrawingCache();
				return saveViewAsPng(frameContainer, customImageFname);
			}
		});
		// This method runs on a worker thread, so the snapshot is posted to the UI thread, where
		// views may be drawn.
		runOnUiThread(snapshot);
		// get blocks until the UI thread has run the task; an exception inside call surfaces here
		// as an ExecutionException and ends the save.
		if (snapshot.get() == null)
			throw new ServiceException("Error while saving the design image");
		String orgImage = customImagePath + File.separator + customImageName
				+ fileCounter + "_org.png";
		// Incremented only after both names are built, so the design file and the original share a
		// suffix.
		fileCounter++;
		// imagePath was set by the last successful decodeRotatedBitmap.
		copyFile(new File(imagePath), new File(orgImage));
		ProductImageInfo imageInfo = new ProductImageInfo();
		JSONObject imgPathInfo;
		try {
			// Phone cases store position and scale as "0" plus the raw and decoded sizes as
			// strings, such as "3000.0"; T-shirts store the selected size instead.
			if (productType != null
					&& productType.equals(AppUtils.ProductType.PHONE_CASE.toString())) {
				JSONObject json = new JSONObject();
				try {
					json.put("pos_y", "0");
					json.put("pos_x", "0");
					json.put("view_height", "0");
					json.put("view_width", "0");
					json.put("scale_factor", "0");
					json.put("org_height", origHeight + "");
					json.put("org_width", origWidth + "");
					json.put("red_height", bitmapHeight + "");
					json.put("red_width", bitmapWidth + "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				imgPathInfo = imageInfo.build(productType, customImageFname, orgImage, "1", json);
			} else if (productType != null
					&& productType.equals(AppUtils.ProductType.T_SHIRT.toString())) {
				imgPathInfo = imageInfo.buildWithSize(productType, customImageFname,
						orgImage, "1", productSize);
			} else {
				imgPathInfo = imageInfo.build(productType, customImageFname,
						orgImage, "1");
			}
		} catch (ServiceException se) { throw se; } catch (Exception e) {
			e.printStackTrace();
			throw new ServiceException("Error while creating product Image path");
		}

		// openCart rewrites this extra to "0" after a save, so a second save from the same screen
		// creates a new product.
		String productId = getIntent().getExtras().getString("EDITOR_EDIT_PRODUCT_ID");
		CartItem product = new CartItem(customModel, this.productType, "1", 1, imgPathInfo,
				1, "0", "0",
				AppUtils.currentTimestamp(), customImageFname,
				originalPrice, splPrice,
				"Custom phone case", "0", "0",
				getIntent().getExtras().getString("EDITOR_EDIT_MASK_URL"),
				getIntent().getExtras().getString("EDITOR_EDIT_COVER_URL"),
				getIntent().getExtras().getString("EDITOR_EDIT_MODEL_NAME"),
				getIntent().getExtras().getString("OVERLAY_IMAGE"),
				getIntent().getExtras().getBoolean("overlay_states"), "0", getIntent().getExtras().getString("PRODUCT_SHIPPING_PRICE"), getIntent().getExtras().getString("PRODUCT_COD_CHARGES"), getIntent().getExtras().getString("PRODUCT_PREPAID_OFF_PRICES"), "0", "0", "0","0");
		ProductDao productDao = new ProductDao(this);
		productDao.openWritable();
		// A new product must be inserted before the cart entry, because the cart row refers to the
		// new product id.
		if("0".equals(productId)) {
			long createdProductId = productDao.insertProduct(product);
			productDao.close();
			// An insert failure stops the save before any cart row is written.
			if(createdProductId <=0) throw new ServiceException("Error while creating product");
			CartDatabase cartDb = new CartDatabase(this);
			cartDb.openWritable();
			try {
				CartEntry cart = new CartEntry(-1, new JSONObject(), 1, "1", "0", AppUtils.currentTimestamp());
				cartId = cartDb.addProductToCart(cart, Long.toString(createdProductId));
			} catch (Exception e) {
				e.printStackTrace();
			}
			cartDb.close();
			if(cartId<=0) throw new ServiceException("Error while Adding product to cart");
		} else {
			// Editing updates the existing row and reuses the cart id saved in preferences. When
			// the update reports no row, cartId stays -1 and is returned as is.
			long updatedProductId = productDao.updateProduct(product, productId);
			productDao.close();
			if(updatedProductId > 0) {
				cartId = Long.parseLong(prefs.getString("LOCAL_CART_ID", "0"));
			}
		}
		return cartId;
	}

	/**
	 * Divides by ten and limits the result to 1..10. Examples: 75 gives 7, 5 gives 1, 250 gives
	 * 10.
	 */
	public int clampRating(int rating) {
		rating = rating / 10;
		rating = rating < 1 ? 1 : rating > 10 ? 10 : rating;
		return rating;
	}

	/**
	 * Snapshots the view through its drawing cache. An existing file is deleted first so the PNG
	 * replaces it. The quality value 100 has no effect for lossless PNG. Returns null when the
	 * snapshot or the file write failed.
	 */
	public Bitmap saveViewAsPng(View view, String filePath) {
		Bitmap bitmap = null;
		FileOutputStream outStream = null;
		try {
			// The drawing cache renders the view as it is currently laid out, including the mask
			// and overlay children.
			view.setDrawingCacheEnabled(true);
			view.buildDrawingCache();
			bitmap = view.getDrawingCache();
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
			outStream = new FileOutputStream(file);
			// A false result from compress becomes an IOException so the catch returns null.
			if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream))
				throw new IOException("PNG not written: " + filePath);
			outStream.flush();
			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		} finally {
			// Runs in finally, so the cache is released on failure too; createDesignAndCart only
			// checks the result for null.
			view.destroyDrawingCache();
			org.apache.commons.io.IOUtils.closeQuietly(outStream);
		}
		System.gc();
		return bitmap;
	}

	/**
	 * The chart image height is 40.5% of 78% of the screen height; 1920 px gives 1497, then 606
	 * px.
	 */
	void showSizeInfo() {
		int dialogWidth = (int)(screenHeight * 0.78);
		final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.editor_size_info);
		dialog.show();
		ImageView img = (ImageView) dialog.findViewById(R.id.sdk_coupon_img_);
		img.getLayoutParams().height =(int)(dialogWidth * 0.405);
		// Loads asynchronously, showing the stub drawable while loading and on failure.
		imageLoader.displayImage("http://www.assets.example/sdk/mobilecases/info/size_chart_info.webp", img, displayOptions);
	}

	/**
	 * Resets this screen to new-product mode with size "S" before leaving, so returning here and
	 * saving again creates another product. The result arrives under request code 6548.
	 */
	void openCart(long cartId) {
		Intent localCartIntent = new Intent(this, LocalCartActivity.class);
		localCartIntent.putExtra("CART_ID", Long.toString(cartId));
		localCartIntent.putExtra("EDITOR_EDIT_PRODUCT_ID", "0");
		localCartIntent.putExtra("product_size", "S");
		getIntent().putExtra("product_size", "S");
		getIntent().putExtra("EDITOR_EDIT_PRODUCT_ID", "0");
		saveButton.setText("Add To Cart");
		startActivityForResult(localCartIntent, 6548);
		overridePendingTransition(R.anim.editor_slide_in_right, R.anim.editor_slide_out_left);
	}

	/**
	 * Turns an IOException into a ServiceException so createDesignAndCart stops with a clear
	 * message.
	 */
	public void copyFile(File src, File dst) throws ServiceException {
		try {
			org.apache.commons.io.FileUtils.copyFile(src, dst);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ServiceException("Error while copying the original image");
		}

	}

	@Override
	public void onSizeSelected(String size) {
		productSize = size;
	}

	/**
	 * Ratings 0, 1 and 2 all map to "Poor".
	 */
	public String qualityLabel(int quality) {
		return quality == 5 ? "Best" : quality == 4 ? "Good" : quality == 3 ? "Ok" : "Poor";
	}

	/**
	 * Inflates the mask frame into the container and sizes it per product type. It needs the
	 * bitmaps decoded in onCreate and the views from bindViews. Any exception is only logged,
	 * which can leave maskFrame null.
	 */
	public void layoutPreview() {
		try {
			// The top card takes the full width and 80% of the screen height.
			cardTop.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, (int)(screenHeight * 0.80)));

			frameContainer.setVisibility(FrameLayout.VISIBLE);

			View view = getLayoutInflater().inflate(R.layout.mask_frame_layout, frameContainer, false);
			frameContainer.addView(view);

			maskFrame = (EditorMaskableFrameLayout) view
					.findViewById(R.id.frame1);

			fullFrame = (FrameLayout) view
					.findViewById(R.id.frameLayoutFull);
			frameLinear = (LinearLayout) view
					.findViewById(R.id.linearLFrame);
			LinearLayout overlayFrame = (LinearLayout) view
					.findViewById(R.id.overlayFrame);
			RelativeLayout rlMainLayout = (RelativeLayout) view
					.findViewById(R.id.mainlayout);

			// The mask bitmap is also the frame's background, so the outline shows before any
			// photo is chosen.
			maskFrame.setBackground(new BitmapDrawable(
					appContext.getResources(), maskBitmap));
			frameLinear.setBackground(new BitmapDrawable(appContext
					.getResources(), phoneBitmap));

			if (hasOverlay) {
				overlayFrame.setBackground(new BitmapDrawable(appContext
						.getResources(), overlayBitmap));
			}
			// Hidden by default; only the T-shirt branch shows the size list.
			sizeLayout.setVisibility(View.GONE);
			if(productType != null &&
					productType.equals(AppUtils.ProductType.PHONE_CASE.toString())) {
				// Phone case frame at 65% by 70% of the screen; 1080x1920 gives 702x1344.
				RelativeLayout.LayoutParams frameLinearParams = new RelativeLayout.LayoutParams(
						(int) (screenWidth * 0.65),
						(int) (screenHeight * 0.70));
				LinearLayout.LayoutParams maskFrameParams = new LinearLayout.LayoutParams(
						(int) (screenWidth * 0.65),
						(int) (screenHeight * 0.70));
				maskFrameParams.gravity = Gravity.CENTER;
				frameLinear.setLayoutParams(frameLinearParams);
				maskFrame.setLayoutParams(maskFrameParams);
			}
			else if(productType != null &&
					productType.equals(AppUtils.ProductType.T_SHIRT.toString())) {
				sizeLayout.setVisibility(View.VISIBLE);
				// T-shirt frame; 1080x1920 gives 907x1305, and the size panel gets 62% of that
				// height, 809 px.
				int maxWidth =(int)(screenWidth * 0.84),maxHeight = (int)(screenHeight * 0.68);
				sizeLayout.getLayoutParams().height = (int)(maxHeight * 0.62);
				frameLinear.getLayoutParams().height = maxHeight;
				frameLinear.getLayoutParams().width = maxWidth;
				maskFrame.getLayoutParams().height = maxHeight;
				maskFrame.getLayoutParams().width = maxWidth;
				overlayFrame.getLayoutParams().height = maxHeight;
				overlayFrame.getLayoutParams().width = maxWidth;
				setupSizeList();
			}
			else {
				// Any other product gets a square frame as wide as the screen.
				rlMainLayout.getLayoutParams().height = screenWidth;
				rlMainLayout.getLayoutParams().width = screenWidth;
				frameLinear.getLayoutParams().height = screenWidth;
				frameLinear.getLayoutParams().width = screenWidth;
				maskFrame.getLayoutParams().height = screenWidth;
				maskFrame.getLayoutParams().width = screenWidth;
				overlayFrame.getLayoutParams().height = screenWidth;
				overlayFrame.getLayoutParams().width = screenWidth;
			}
			// Taps on the mask frame reach onClick, which opens the chooser while no photo is
			// loaded.
			maskFrame.setOnClickListener(this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The web screen's result returns under request code 3216.
	 */
	void openWebView(String uri) {
		Intent webIntent = new Intent(this, EditorWebViewActivity.class);
		webIntent.putExtra("web_uri", uri);
		startActivityForResult(webIntent, 3216);
		overridePendingTransition(R.anim.editor_slide_in_right, R.anim.editor_slide_out_left);
	}

	void setupSizeList() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(this,
				LinearLayoutManager.VERTICAL, false);
		sizeList = (RecyclerView) findViewById(R.id.editor_size_selection_list);

		// The list is 40% of 68% of the screen height; 1920 px gives 522 px.
		LinearLayout.LayoutParams sizeListParams = new LinearLayout.LayoutParams(sizeList.getLayoutParams().width, (int)(screenHeight * 0.68 * 0.40));
		sizeList.setLayoutParams(sizeListParams);
		sizeList.setLayoutManager(layoutManager);
		ArrayList<String> tshirtlist = new ArrayList<String>() {{
			add("S");
			add("M");
			add("L");
			add("XL");
		}};
		// A missing or unknown size falls back to "S", so indexOf below never returns -1.
		if (!tshirtlist.contains(productSize))
			productSize = "S";
		HorizontalSizeAdapter adapter = new HorizontalSizeAdapter(this, tshirtlist, actionBarHeight, this, tshirtlist.indexOf(productSize));
		sizeList.setAdapter(adapter);
	}
	/**
	 * Ends this screen and passes the web screen's cart URI back to the caller.
	 */
	void returnCartResult(String uri) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("cart_uri", uri);
		setResult(RESULT_OK, resultIntent);
		finish();

		overridePendingTransition(R.anim.editor_slide_in_right, R.anim.editor_slide_out_left);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/*
		 * Image chooser returns with request code 291
		 */
		if (requestCode == 291) {
			if (resultCode == RESULT_OK) {
				try {
					// The chooser can be null if the activity was recreated while the chooser
					// screen was open.
					if (imageChooser == null) {
						initImageChooser();
					}
					showDownloadDialog();
					// The chooser reports back through onImageChosen or onError, which hide the
					// progress dialog.
					imageChooser
							.submit(requestCode,
									data);
				} catch (Exception exp) {
					hideDownloadDialog();
					Toast.makeText(appContext, "image not found..",
							Toast.LENGTH_SHORT).show();
				}

			}
		}
		else if(requestCode == 3216) {
			if (resultCode == RESULT_OK) {
				// Web screen finished with a cart URI, which is forwarded to this activity's
				// caller.
				returnCartResult(data.getStringExtra("cart_uri"));
			}
		}
		else if(requestCode == 6548) {
			// Cart screen returned: OK opens the URL it sent in the web screen, and 8080 is passed
			// straight to this activity's caller.
			if(resultCode == RESULT_OK) {
				openWebView(data.getStringExtra("URL"));
			}
			else if(resultCode == 8080) {
				setResult(8080, data);
				finish();

				overridePendingTransition(R.anim.editor_slide_in_right, R.anim.editor_slide_out_left);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.editor_slide_in_right, R.anim.editor_slide_out_left);
		try {
			deleteTempDirectory(new File(Environment
					.getExternalStorageDirectory() + "/bichooser"));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		// Tapping the frame opens the chooser only while no photo is loaded; after that the tap
		// does nothing.
		if (v.getId() == R.id.frame1) {
			if (!busy) {
				busy = true;
				v.postDelayed(new Runnable() {
					@Override
					public void run() {
						busy = false;
					}
				}, 1000);

				if (!imageLoaded) {
					try {
						// Below API 23 permissions are granted at install time, so the chooser
						// opens directly.
						if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							requestStoragePermissions();
						} else {
							startImageChooser();
						}
					} catch (Exception e) {
					}
				}
			}
		}
		else if(v.getId() == R.id.btnGallery) {
			// The gallery button always opens the chooser, even after a photo is loaded, and
			// highlights its icon and label.
			if(!busy) {
				busy = true;
				v.postDelayed(new Runnable() {
					@Override
					public void run() {
						busy = false;
					}
				}, 1000);
				galleryImage.setImageResource(R.drawable.gallery_act);
				if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					galleryText.setTextColor(getResources().getColor(R.color.yellow, null));
				}
				else {
					galleryText.setTextColor(getResources().getColor(R.color.yellow));
				}
				try {
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						requestStoragePermissions();
					} else {
						startImageChooser();
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Order matters: the image loader must exist before loadImageFromPath, the bitmaps before
	 * layoutPreview, and the screen size before bindViews.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editor_firstactivity);
		appContext = this;
		typedValue = new TypedValue();

		// This Gets the actionbar height (assuming it's exist)
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data,getResources().getDisplayMetrics());
		}

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;
		try {
			String externalPath = Environment.getExternalStorageDirectory()
					+ File.separator + "PhoneCaseMaker.nomedia";
			File cacheDir = new File(externalPath + File.separator
					+ "imgcachedir");
			// Folder for the image loader's disk cache.
			if (!(cacheDir.exists())) {
				cacheDir.mkdir();
			}

			displayOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.showImageOnLoading(R.drawable.ic_stub)
					.showImageForEmptyUri(R.drawable.ic_stub)
					.showImageOnFail(R.drawable.ic_stub)
					.build();

			// Loader settings: LIFO ordering so the newest request loads first, one cached size
			// per image in memory, and an unlimited disk cache in cacheDir.
			loaderConfig = new ImageLoaderConfiguration.Builder(appContext);
			loaderConfig.threadPriority(3);
			loaderConfig.denyCacheImageMultipleSizesInMemory();
			loaderConfig.diskCacheSize(50 * 1024 * 1024);
			loaderConfig.tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO);
			loaderConfig.writeDebugLogs().diskCache(
					new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(cacheDir));

			imageLoader = ImageLoader.getInstance();
			imageLoader.init(loaderConfig.build());
		}
		catch (Exception e){
			e.printStackTrace();
		}
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			maskImageName = extras.getString("MASK_IMAGE");
			phoneImageName = extras.getString("PHONE_IMAGE");
			customImageName = extras.getString("CUSTOM_IMAGE");
			customImagePath = extras.getString("CUSTOM_IMAGE_PATH");
			// Bundle.getInt returns 0 for a missing key, replacing the defaults.
			miniHeight = extras.getInt("server_mini_height");
			miniWidth = extras.getInt("server_mini_width");
			customModel = extras.getString("CUSTOM_MODEL");
			productType = extras.getString("product_type");
			if(extras.containsKey("product_size")) {
				productSize = extras.getString("product_size");
			}

			originalPrice = extras.getString("EDITOR_EDIT_PRODUCT_ORG_PRICE");
			splPrice = extras.getString("EDITOR_EDIT_PRODUCT_SPL_PRICE");
			hasOverlay = extras.getBoolean("overlay_states");
			if (hasOverlay) {
				overlayImageName = extras.getString("LOAD_OVERLAY_IMAGE");
			}

		}
		/* get image properties */
		try {
			resourceHelper = new AppUtils();
			// A positive id means the names are drawables bundled with the app; otherwise they are
			// treated as file paths.
			int resId_phone = resourceHelper.getResourceId(phoneImageName, "drawable", EditorFirstActivity.this);
			if (resId_phone > 0) {

				phoneBitmap = BitmapFactory.decodeResource(appContext.getResources(),
						resourceHelper.getResourceId(phoneImageName, "drawable", EditorFirstActivity.this));
				maskBitmap = BitmapFactory.decodeResource(appContext.getResources(),
						resourceHelper.getResourceId(maskImageName, "drawable", EditorFirstActivity.this));
				if (hasOverlay)
					overlayBitmap = BitmapFactory
							.decodeResource(appContext.getResources(),
									resourceHelper.getResourceId(overlayImageName,
											"drawable",
											EditorFirstActivity.this));
			} else {
				File phoneImageFile = new File(phoneImageName);
				File maskImageFile = new File(maskImageName);
				phoneBitmap = BitmapFactory
						.decodeFile(phoneImageFile
								.getAbsolutePath());
				maskBitmap = BitmapFactory
						.decodeFile(maskImageFile
								.getAbsolutePath());
				if(hasOverlay)
					overlayBitmap = BitmapFactory
					.decodeFile((new File(overlayImageName))
							.getAbsolutePath());
			}
		}catch(Exception e){
			e.printStackTrace();
		}



		sdkVersion = Build.VERSION.SDK_INT;

		bindViews();
		layoutPreview();
		frameContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});
		cardTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});
		// "0" means a new product, so the button reads "Add To Cart"; any other id edits an
		// existing product.
		String productId = getIntent().getExtras().getString("EDITOR_EDIT_PRODUCT_ID");
		if(productId != null && "0".equals(productId)) {
			saveButton.setText(" Add To Cart ");
		} else {
			saveButton.setText(" Done ");
		}
		String callbackType = extras != null ? extras.getString("callbacktype") : null;
		// When reopened to edit a product, the stored original image loads at once; otherwise the
		// chooser's folder is cleared.
		if ("editorCallBack".equalsIgnoreCase(callbackType)) {
			String imageUrl = extras.getString("EDITOR_EDIT_ORG_IMAGE_URL");
			if (imageUrl != null) {
				chosenImagePath = imageUrl;
				loadImageFromPath(imageUrl);
			}
		} else {
			try {
				deleteTempDirectory(new File(Environment
						.getExternalStorageDirectory() + "/bichooser"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called by the chooser on failure; the toast is posted because the calling thread may not be
	 * the UI thread.
	 */
	@Override
	public void onError(String message) {
		hideDownloadDialog();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(appContext, "image not found..",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onImageChosen(ChosenImage chosenImage) {
		hideDownloadDialog();
		chosenImagePath = chosenImage.getFilePathOriginal();
		loadImageFromPath(chosenImagePath);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Answers the request made in requestStoragePermissions.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int grantResults[]) {
		switch (requestCode) {
		case PERMISSION_REQUEST_CODE: {

			// Permissions missing from the results count as granted
			Map<String, Integer> perms = new HashMap<String, Integer>();
			perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,
					PackageManager.PERMISSION_GRANTED);

			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
				perms.put(Manifest.permission.READ_EXTERNAL_STORAGE,
						PackageManager.PERMISSION_GRANTED);
			perms.put(Manifest.permission.READ_CONTACTS,
					PackageManager.PERMISSION_GRANTED);
			perms.put(Manifest.permission.WRITE_CONTACTS,
					PackageManager.PERMISSION_GRANTED);
			// Reported results override the defaults; any permission not reported keeps its preset
			// granted value.
			for (int i = 0; i < permissions.length; i++) {
				perms.put(permissions[i], grantResults[i]);
			}
			// The chooser opens only if write storage and both contacts entries are granted; the
			// read result is not part of this check.
			if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
					&& perms.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
					&& perms.get(Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
				// All Permissions Granted
				startImageChooser();
			} else {
				Toast.makeText(EditorFirstActivity.this,
						"Some Permission is Denied", Toast.LENGTH_LONG).show();
			}
			break;
		}
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Saves the design off the UI thread (its snapshot is drawn on the UI thread) and opens the
	 * cart on success. status is "OK" only when createDesignAndCart returned without throwing.
	 */
	private class CreateDesignTask extends AsyncTask {
		/**
		 * Written in the background and read in onPostExecute, which AsyncTask runs after
		 * doInBackground has finished.
		 */
		long createdCartId = -1;

		/**
		 * Clearing keepAnimating lets the GIF stop listener close the dialog too; on "OK" the cart
		 * opens with the new id.
		 */
		protected void handleResult(String status) {
			super.onPostExecute(status);
			keepAnimating = false;
			uploadDialog.dismiss();
			if (status != null && "OK".equalsIgnoreCase(status)) {
				openCart(createdCartId);
			} else {
				Toast.makeText(EditorFirstActivity.this, "Sorry!! Some thing went wrong ,Try after some time", Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Catches every failure, so a null status is what signals the error toast.
		 */
		protected String runCreateDesign(Integer... params) {
			String status = null;
			try {
				createdCartId = createDesignAndCart();
				status = "OK";
			} catch (ServiceException se) {
				se.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return status;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return runCreateDesign((Integer[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((String) result);
		}

		@Override
		protected void onPreExecute() {
			// Builds the animated progress dialog before the background work starts.
			showUploadDialog("Creating your design...");
			uploadDialog.show();
			super.onPreExecute();
		}
	}

	/**
	 * Each tap that passes the save debounce starts a new task.
	 */
	void startSaveTask() {
		new CreateDesignTask().execute(new Integer[0]);
	}

	/**
	 * Read by the GIF stop listener to decide whether to restart the animation or close the
	 * dialog.
	 */
	boolean keepAnimating = false;
	Dialog uploadDialog;
	EditorMasterGifImageView gifView;

	/**
	 * Builds a non-cancelable dialog with a transparent background that plays a looping GIF. The
	 * GIF bytes load asynchronously, so the dialog may appear before the animation starts.
	 */
	void showUploadDialog(String message) {
		uploadDialog = new Dialog(this);
		uploadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		uploadDialog.setContentView(R.layout.upload_dialog_view);
		uploadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		gifView = (EditorMasterGifImageView)uploadDialog.findViewById(R.id.upload_imageview);
		TextView messageView = (TextView)uploadDialog.findViewById(R.id.upload_imageview_tv);
		messageView.setText(message);
		uploadDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_left_right;
		uploadDialog.setCancelable(false);
		keepAnimating = true;
		gifView.setOnFrameAvailable(new EditorMasterGifImageView.FrameCallback() {

			@Override
			public Bitmap onFrameAvailable(Bitmap bitmap) {
				return bitmap;
			}
		});
		gifView.setOnAnimationStop(new EditorMasterGifImageView.AnimationStopListener() {

			@Override
			public void onAnimationStop() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Loop the animation until the task has finished
						if(keepAnimating) {
							gifView.resetAnimation();
							gifView.startAnimation();
						}
						else {
							// The task has finished, so the dialog is closed once the current loop
							// ends.
							uploadDialog.dismiss();
						}
					}
				});
			}
		});

		GifLoadTask task = new GifLoadTask(this) {
			// Starts playback once the GIF bytes have arrived from the loader task.
			protected void onGifLoaded(byte[] gif) {
				gifView.setBytes(gif);
				gifView.startAnimation();
				keepAnimating = true;
			}

			@Override
			protected void onPostExecute(Object gif) {
				onGifLoaded((byte[]) gif);

			}
		};
		// Loads the GIF named in the argument array.
		task.execute(new String[]{"gear_moment_giff.gif"});
	}
}
