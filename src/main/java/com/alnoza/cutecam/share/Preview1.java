/*
 * Shows one photo for editing before it is shared. The picture arrives either as a camera file,
 * which CaptureImageTask rotates, crops and mirrors, or as a gallery path, which GalleryImageTask
 * decodes; both leave the base image in filterBitmap and on cap_image. Filter taps run GPUImage
 * effects on filterBitmap, and watermark taps swap a single overlay in watermarkFrame. Text labels
 * and stickers are added as children of mFrameLayout, and textViewId names the label that the seek
 * bars, fonts, colours and alignment act on. Sharing captures mFrameLayout's drawing cache, writes
 * it as a JPEG and passes the path to the host through PriviewFragmentInteractionListener, which
 * onAttach requires; back handling closes the innermost open panel and ends in a discard prompt.
 */
package com.alnoza.cutecam.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.alnoza.cutecam.CreateSDKApplication;
import com.alnoza.cutecam.R;
import com.alnoza.cutecam.gpufilters.GPUImageFilterTools;
import com.alnoza.cutecam.text.LetterSpacingTextView;
import com.alnoza.cutecam.utils.CircularImageView1;
import com.alnoza.cutecam.utils.RealImagePathUtil;
import com.alnoza.cutecam.utils.ResizeImage;
import com.alnoza.cutecam.utils.ScanFile;
import com.google.android.gms.ads.MobileAds;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;
import com.out.multitouch.ClipArt;
import com.evnonex.stickerlib.ui.MainStickerActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.EnumSet;
import java.util.UUID;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Acts as click listener for the toolbar icons, their captions, the floating buttons, the ad popup
 * and the image frame, and dispatches in onClick by view id; the text edit panel's actions are
 * handled separately in textEditOnCLick, which is keyed by view tag.
 */
public class Preview1 extends Fragment implements OnClickListener {

	private View view;
	/**
	 * Factor applied to the line-gap seek progress before it becomes the line spacing multiplier.
	 * It starts at 1, is set to 0.5 when the line-gap tab is opened while the base bitmap is wider
	 * than tall, and nothing shown sets it back.
	 */
	private float seekbarMuliplier = 1;
	/**
	 * Host callbacks, assigned in onAttach; used to start sharing and to close the screen after a
	 * discard.
	 */
	PriviewFragmentInteractionListener mListener;
	ImageView watermark_button, delete_button, sticker_button,
			cap_image;
	private ImageView imageViewDimmed;
	private ImageView tickedImageView;

	private FloatingActionButton share_button, back_btn;
	ImageView filter_button;
	LinearLayout share_layout;
	private FrameLayout watermarkFrame;

	private static final int ACTION_REQUEST_CREATIVESDK = 1;

	/** CONSTANTS **/
	int nextStickerId = 500;
	/**
	 * Request code for the sticker picker. Each sticker returned under it gets the next value of
	 * nextStickerId (500, 501, ...), which keeps sticker ids above the 0 to 216 range that the
	 * watermark, effect, dimmed and tick icons use.
	 */
	private final int STICKER_REQUEST_CODE = 11;
	private static final int ACTION_REQUEST_GALLERY = 99;
	private static final int ACTION_REQUEST_SHARE = 3;
	/**
	 * Launch options copied from intent extras in onCreateView. cropMode 1 asks for a centred
	 * square and 0 for the full frame, rotation is compared against 45 degree bands in
	 * CaptureImageTask, cameraId 1 selects front-camera rotation and mirroring, and filterPos is
	 * the effect index applied first to a camera image.
	 */
	int cropMode = 0, rotation = 0, cameraId = 0, filterPos = 0;
	/**
	 * Random UUID used as the file name of the last JPEG written by saveImage.
	 */
	private String savedImageName = null;
	/**
	 * Latest effect output shown in cap_image. Image_effect recycles the previous one only after
	 * its replacement is on screen, and onDestroy recycles the last one.
	 */
	private Bitmap filteredBmp = null;
	/**
	 * Base image that every effect is applied to, so effects never stack on each other. The
	 * filter, watermark and delete actions finish the activity when it is null or recycled.
	 */
	Bitmap filterBitmap = null;
	/**
	 * Drawing cache of mFrameLayout captured when sharing; callGc drops the reference once the
	 * file has been written.
	 */
	private Bitmap mFinalBitmap;
	/**
	 * Path returned by saveImage, or null when saving failed.
	 */
	private String finalImagePath;

	/** FILTER VARIABLES **/
	private LinearLayout filterGallery;
	private HorizontalScrollView filterScrollView;
	private LinearLayout filterLayout_sec;
	/**
	 * Display size in pixels taken in onCreate; screenWidth sets the watermark margin in
	 * GalleryImageTask.
	 */
	private int screenWidth;
	private int screenHeight;
	private View overlay_view;
	private TextView overlay_filterName;
	/**
	 * Reused for each effect icon while setIcon_Overlay builds the gallery, so after the loop it
	 * holds only the last icon.
	 */
	private CircularImageView1 imageView;
	private FloatingActionButton text_ok_fab, text_cancel_fab;

	/** Text Related **/

	private ImageView mTextAddBtn, mfontBtn, mColorBtn, mAlignBtn, mAdjustBtn,
			mTextDeleteBtn, mLeftAlignBtn, mRightAlignBtn, mCenterAlignBtn,
			mTextGapBtn, mTextLineGapBtn, mTextOpacityBtn, mTextShadowBtn;
	private FrameLayout mSeekBarLayout;
	private TextView mTextAddTxt;
	private LinearLayout mMainBtnLayout, mTxtEditBtnLayout,
			mTextAlignBtnLayout, mTextAdjustBtnLayout;
	/**
	 * Seek bars for letter spacing, line gap, opacity and shadow. Only one is made visible at a
	 * time, and each acts on the label tagged textViewId.
	 */
	private SeekBar mTextGapSeek, mLineGapSeek, mOpacitySeek, mShadowSeek;
	private LinearLayout eneterfontLayout;
	private EditText mEdittextView;
	private TextView mTextGapTextView, mLinegapTextView, mOpacityTextView,
			mShadowTextView;
	/**
	 * Tint colours for the toolbar icons in activeShare; activeText and deActiveText colour the
	 * adjust captions so that one of them stands out.
	 */
	int activeColor, deactiveColor;
	private int activeText, deActiveText;

	private InputMethodManager imm;

	/** Filter Related *****/
	private GPUImage mGPUImage;
	/**
	 * Filter currently set on mGPUImage; switchFilterTo compares the chosen filter against it by
	 * instance.
	 */
	private GPUImageFilter mFilter;

	/**
	 * Watermark drawables. An icon's position in this array is also its view id in filterGallery
	 * and the index passed to setWaterMarktoFrameLayout, which places entry 0 at startup.
	 */
	private Integer[] watermarksForApply = { R.drawable.cutecam_w1,
			R.drawable.cutecam_w2, R.drawable.cutecam_w3, R.drawable.cutecam_w4,
			R.drawable.cutecam_w5, R.drawable.cutecam_w6, R.drawable.cutecam_w7,
			R.drawable.cutecam_w8, R.drawable.cutecam_w9,
			R.drawable.cutecam_w10, R.drawable.cutecam_w11,
			R.drawable.cutecam_w12, R.drawable.cutecam_w13,
			R.drawable.cutecam_w14, R.drawable.cutecam_w15,
			R.drawable.cutecam_w16, R.drawable.cutecam_w17,
			R.drawable.cutecam_w18, R.drawable.cutecam_w19,
			R.drawable.cutecam_w20, R.drawable.cutecam_w21,
			R.drawable.cutecam_w22, R.drawable.cutecam_w23,
			R.drawable.cutecam_w24, R.drawable.cutecam_w25,
			R.drawable.cutecam_w26, R.drawable.cutecam_w27,
			R.drawable.cutecam_w28, R.drawable.cutecam_w29,
			R.drawable.cutecam_w30, R.drawable.cutecam_w31,
			R.drawable.cutecam_w32, R.drawable.cutecam_w33,
			R.drawable.cutecam_w34, R.drawable.cutecam_w35,
			R.drawable.cutecam_w36, R.drawable.cutecam_w37 };

	/**
	 * Colour swatches for text, handled by index: 0 opens the colour picker, and 1 to 5 set white,
	 * red, blue, green and yellow. The branches in setColorBackground must follow this order.
	 */
	private Integer[] smallColorGrids = { R.drawable.color1, R.drawable.wcolor,
			R.drawable.color2, R.drawable.color3, R.drawable.color4,
			R.drawable.color5, };
	/**
	 * Placeholder captions. setTextStyles replaces the caption and font for indices 0 to 9, so an
	 * entry added past index 9 would keep its placeholder text and apply no font.
	 */
	private String[] smallTextStyleGrids = { "Sample 1",
			"Sample 2", "Sample 3",
			"Sample 4",	"Sample 5",	"Sample 6",
			"Sample 7",	"Sample 8",	"Sample 9",
			"Sample 10" };

	/**
	 * Frame that holds the picture together with added labels and stickers; its drawing cache is
	 * what gets saved on share.
	 */
	private FrameLayout mFrameLayout;
	private RelativeLayout mMainRelativeLay;
	/**
	 * Frame size captured when a label is added (tag 15); MyOnTouch uses it as the drag bounds.
	 */
	private int layoutHeight;
	private int layoutWidth;

	/**
	 * Most recently added label. Handlers only test it for null, as proof that a label exists, and
	 * then look up the label to change by the textViewId tag.
	 */
	private LetterSpacingTextView tv;
	/**
	 * Counter for label tags: the first label gets 1 and each later one the next integer.
	 * textViewId holds the tag of the label being edited and is set when a label is added and on
	 * every touch of a label.
	 */
	private int TagTextview = 0;
	private int textViewId = 1;
	/**
	 * Static scratch slot overwritten whenever a font file is loaded; it does not track the
	 * selected label's font.
	 */
	private static Typeface externalFont;
	private Typeface roboto_light;
	private Typeface roboto_medium;
	private Typeface roboto_regular;
	private ProgressDialog advdialog;

	private LinearLayout requestPopup;
	private HorizontalScrollView textScrollView;
	private LinearLayout textGallery;
	TypedValue typeVal;
	DisplayMetrics displaymetrics;

	private Context context;
	/**
	 * Side in pixels of each effect icon and its dimmed overlay, chosen in onCreate from the
	 * screen size bucket.
	 */
	private int filterButtonHeight;
	/**
	 * Theme action bar height in pixels. It stays 0 if the attribute does not resolve, which also
	 * makes size 0.
	 */
	private int actionBarHeight;
	/**
	 * Height from the stripHeight extra. When non-zero the share bar is forced to it; otherwise
	 * the bar height is derived from the filter section.
	 */
	private int bottomBarHeight;
	/**
	 * True when the filter section was opened from the filter or watermark buttons, false while it
	 * shows fonts or colours. Back handling uses it to return either to the main bar or to the
	 * text edit bar.
	 */
	private boolean isfilterGalVisable = false;
	/**
	 * Side in pixels for the toolbar and text edit icons, 45 percent of actionBarHeight.
	 */
	private int size;
	/**
	 * Camera file path from the file_cap extra. When it is set, the camera route is taken, and the
	 * file is deleted on share or discard.
	 */
	String file_camera = null;
	MoPubNative mMoPubNative;
	Dialog nativeAddsDilog;

	private final String FRAGMENT_TAG = "ShareFragment";

	private SharedPreferences deviceIdPreferences;
	ResizeImage resizeImage;
	ScanFile scanFile;

	private Display display;
	MoPubStaticNativeAdRenderer adRenderer;
	ViewBinder viewBinder;
	private Animation anim_bottom_show, anim_btnapply;
	private ProgressDialog progressdialog;
	private Animation animhidebtn, animsgallerybtn, animshowbtnup,
			animshowbtndown;
	private Animation animation;
	MoPubNative.MoPubNativeNetworkListener moPubNativeListener;

	private MoPubInterstitial moPubInterstitial;
	private boolean isSeekBarVisible = false;

	/**
	 * Time of the last accepted share or discard, in elapsed-realtime milliseconds. Share ignores
	 * repeats within 2000 ms and discard within 1000 ms, and both update this same field.
	 */
	private long mLastClickTime = 0;

	private TextView filterTextView, watermarkTextView, deleteTextView;

	private View waterMarkView;
	private ImageView watermarkImgView;
	private Dialog dialog;

	/** For Delete Drawing Button dialog **/
	private Dialog deleteAlrtDialog = null;

	/**
	 * Captions for the effect icons, read in step with image_effects. Both hold 17 entries, and
	 * the index is also the effect number handed to GPUImageFilterTools, so the two arrays must
	 * keep the same length and order.
	 */
	private String[] filter_names = { "ORIGINAL", "1977", "AMARO", "BRANNAN",
			"EARLYBIRD", "HEFE", "HUDSON", "INKWELL", "LOMO", "LORD KELVIN",
			"NASHVILLE", "RISE", "SIERRA", "SUTRO", "TOASTER", "VALENCIAL",
			"XPROLL" };

	/**
	 * Effect thumbnails. The array length sets how many icons, dimmed overlays and ticks are built
	 * and searched, and it must stay under 100 so the ids i, i+100 and i+200 don't collide.
	 */
	private Integer[] image_effects = { R.drawable.orginal, R.drawable.old,
			R.drawable.amaro, R.drawable.brannan, R.drawable.earlybird,
			R.drawable.hefe, R.drawable.hudson, R.drawable.inkwell,
			R.drawable.lomo, R.drawable.lord_kelvin, R.drawable.nashville,
			R.drawable.rise, R.drawable.sierra, R.drawable.sutro,
			R.drawable.toaster, R.drawable.valencial, R.drawable.xproll,

	};

	public Preview1() {
	}

	/**
	 * Throws a RuntimeException when the host context does not implement
	 * PriviewFragmentInteractionListener, since sharing and closing both call through it.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		if (context instanceof PriviewFragmentInteractionListener) {
			mListener = (PriviewFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnSDKPreviewFragmentInteractionListener");
		}
	}

	/**
	 * Loads the caption font, initialises the ad SDKs, measures the display, stores the
	 * manufacturer name, and derives the icon size and action bar height. The resize and scan
	 * helpers built last take the activity as their context.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		roboto_medium = Typeface
				.createFromAsset(getActivity().getAssets(), "roboto_medium.ttf");
		context = getActivity();
		MoPubRewardedVideos.initializeRewardedVideo(getActivity());
		MobileAds.initialize(getActivity(), "YOUR_ADMOB_APP_ID");

		// Kept for onActivityResult, which sizes stickers from this display.
		display = getActivity().getWindowManager().getDefaultDisplay();

		displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);

		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;

		deviceIdPreferences = getActivity().getSharedPreferences("USER_INFO",
				Context.MODE_PRIVATE);
		Editor editor = deviceIdPreferences.edit();

		// The manufacturer name stored here is what CaptureImageTask compares to decide its rotation path.
		editor.putString("device_name", Build.MANUFACTURER);
		// commit writes synchronously, so the value is stored before onCreateView can start
		// CaptureImageTask, which reads device_name from these preferences.
		editor.commit();

		// Small and normal screens get 100 px icons, large and extra large screens get 80 px, and
		// anything else gets 100 px.
		switch (getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			filterButtonHeight = 100;
			break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			filterButtonHeight = 100;
			break;
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			filterButtonHeight = 80;
			break;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			filterButtonHeight = 80;
			break;

		default:
			filterButtonHeight = 100;
			break;

		}

		// ================GET ACTION BAR HEIGHT================

		typeVal = new TypedValue();
		// resolveAttribute fills typeVal with the actionBarSize dimension, and
		// complexToDimensionPixelSize turns it into pixels for this display.
		if (getActivity().getTheme().resolveAttribute(
				android.R.attr.actionBarSize, typeVal, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(
					typeVal.data, getResources().getDisplayMetrics());
		}

		resizeImage = new ResizeImage(context);
		scanFile = new ScanFile(context);
	}

	/**
	 * Inflates the preview layout. Only when the activity intent carries extras does it wire every
	 * view, start the matching loading task and install the seek bar listeners; without extras the
	 * activity is finished and the bare view is returned, with none of the view fields set.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		view = inflater.inflate(R.layout.preview, container, false);

		Intent intent = getActivity().getIntent();

		if (intent.getExtras() != null) {

			// The ad popup pulses with an endlessly repeating scale animation; tapping it or its
			// caption opens the native ad dialog.
			requestPopup = (LinearLayout) view.findViewById(R.id.popupButtonSec);
			requestPopup.setEnabled(true);
			animation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_mopub);
			animation.setRepeatCount(Animation.INFINITE);
			requestPopup.startAnimation(animation);

			requestPopup.setOnClickListener(Preview1.this);

			((TextView) view.findViewById(R.id.adtextsec)).setOnClickListener(Preview1.this);

			activeColor = getResources().getColor(R.color.activeColor);
			deactiveColor = getResources().getColor(R.color.deactiveColor);

			activeText = getResources().getColor(R.color.activeColor);
			deActiveText = getResources().getColor(R.color.black);

			filterGallery = (LinearLayout) view
					.findViewById(R.id.filter_effects);
			cap_image = (ImageView) view.findViewById(R.id.cap_image);
			share_button = (FloatingActionButton) view
					.findViewById(R.id.share_button);
			back_btn = (FloatingActionButton) view.findViewById(R.id.back_button);
			filter_button = (ImageView) view.findViewById(R.id.filter_button);
			delete_button = (ImageView) view.findViewById(R.id.delete_button);
			watermark_button = (ImageView) view
					.findViewById(R.id.watermark_button);
			sticker_button = (ImageView) view.findViewById(R.id.sticker_btn);

			// The icon side is 45 percent of the action bar height, truncated to int: a 168 px bar
			// gives 75.6, stored as 75.
			size = (int) (actionBarHeight * (0.45));

			filter_button.getLayoutParams().height = size;
			filter_button.getLayoutParams().width = size;
			delete_button.getLayoutParams().height = size;
			delete_button.getLayoutParams().width = size;
			watermark_button.getLayoutParams().height = size;
			watermark_button.getLayoutParams().width = size;
			sticker_button.getLayoutParams().height = size;
			sticker_button.getLayoutParams().width = size;

			animhidebtn = AnimationUtils.loadAnimation(getActivity(),
					R.anim.hide_button_anims);
			animsgallerybtn = AnimationUtils.loadAnimation(getActivity(),
					R.anim.rightleft_gallery_anims);
			animshowbtnup = AnimationUtils.loadAnimation(getActivity(),
					R.anim.show_button_anims_up);
			anim_btnapply = AnimationUtils.loadAnimation(getActivity(), R.anim.show_button_anims_up);
			animshowbtndown = AnimationUtils.loadAnimation(getActivity(), R.anim.show_button_anims_down);
			anim_bottom_show = AnimationUtils.loadAnimation(getActivity(), R.anim.hide_button_anims_up);

			filterTextView = (TextView) view
					.findViewById(R.id.text_filtertxt);
			watermarkTextView = (TextView) view
					.findViewById(R.id.text_watermarktxt);
			deleteTextView = (TextView) view
					.findViewById(R.id.text_deletetxt);

			share_layout = (LinearLayout) view.findViewById(R.id.share_layout);
			watermarkFrame = (FrameLayout) view
					.findViewById(R.id.watermark_layout);
			mFrameLayout = (FrameLayout) view.findViewById(R.id.mainframe_lay);
			mMainRelativeLay = (RelativeLayout) view.findViewById(R.id.main_lay_preview);
			filterLayout_sec = (LinearLayout) view
					.findViewById(R.id.filter_and_watermrk_layout);
			// INVISIBLE rather than GONE keeps the filter section in the layout, so the global
			// layout listener below can read its measured height.
			filterLayout_sec.setVisibility(View.INVISIBLE);
			filterScrollView = (HorizontalScrollView) view
					.findViewById(R.id.filter_scollbar);
			textScrollView = (HorizontalScrollView) view
					.findViewById(R.id.text_scollbar);
			textGallery = (LinearLayout) view
					.findViewById(R.id.text_gallary);
			// Used by Image_effect for taps on effect icons; the startup filterPos effect uses a
			// separate GPUImage in CaptureImageTask.
			mGPUImage = new GPUImage(getActivity());

			// Each int extra is copied only when non-zero, so a missing extra leaves the field at
			// 0; filterPos is read unconditionally with the same default.
			if (intent.getIntExtra("flag", 0) != 0)
				cropMode = intent.getIntExtra("flag", 0);
			if (intent.getIntExtra("rotation", 0) != 0)
				rotation = intent.getIntExtra("rotation", 0);
			if (intent.getIntExtra("cameraId", 0) != 0)
				cameraId = intent.getIntExtra("cameraId", 0);
			if (intent.getIntExtra("stripHeight", 0) != 0)
				bottomBarHeight = intent.getIntExtra("stripHeight", 0);
			if (intent.getStringExtra("file_cap") != null)
				file_camera = intent.getStringExtra("file_cap");
			filterPos = intent.getIntExtra("filterPos", 0);

			// Camera route. The file is decoded at screen width, and a null or zero-width result
			// shows a toast and finishes the activity. Otherwise an interstitial held by the
			// application is shown if it is ready, null is handed back to the application, and
			// CaptureImageTask processes the bitmap off the main thread.
			if (file_camera != null) {
				Bitmap bitmap = null;
				bitmap = resizeImage.getBitmap(file_camera,
						displaymetrics.widthPixels);
				if(bitmap==null||bitmap.getWidth()<=0) {
					Toast.makeText(context,"couldn't load captured image.", Toast.LENGTH_SHORT).show();
					getActivity().finish();
				} else {
					moPubInterstitial = ((CreateSDKApplication)getActivity().getApplication()).getMoPubInterstitial();
					if (moPubInterstitial != null && moPubInterstitial.isReady()) {
						moPubInterstitial.show();
						((CreateSDKApplication)getActivity().getApplication()).setMoPubInterstitial(null);
					}
					new CaptureImageTask(context, bitmap).execute();
				}
			} else {
				// Gallery route: the same interstitial handling, then GalleryImageTask decodes the
				// path from the image extra.
				moPubInterstitial = ((CreateSDKApplication)getActivity().getApplication()).getMoPubInterstitial();
				if (moPubInterstitial != null && moPubInterstitial.isReady()) {
					moPubInterstitial.show();
					((CreateSDKApplication)getActivity().getApplication()).setMoPubInterstitial(null);
				}
				new GalleryImageTask(context).execute();
			}
			// Listeners are bound, the watermark icons fill filterGallery and watermark 0 is
			// placed, all before the loading task has finished.
			setEventListeners();
			setWatermarkIcon();
			setWaterMarktoFrameLayout(0);

			// Runs once after the first layout pass and removes itself with the API-specific
			// method name. When stripHeight was supplied, the share bar takes that height and the
			// floating buttons are positioned from the bar's measured width.
			share_layout.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {

							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
								share_layout.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
							} else {
								share_layout.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
							}

							if (bottomBarHeight != 0) {

								ViewGroup.LayoutParams params = share_layout
										.getLayoutParams();
								params.height = bottomBarHeight;
								share_layout.setLayoutParams(params);

								MarginLayoutParams shareButtonParams = (MarginLayoutParams) share_button
										.getLayoutParams();

								// The right margin is width/4 - width/8 - half the button width: a
								// 1080 px bar and a 168 px button give 270 - 135 - 84 = 51 px. The
								// bottom margin is minus half the button height.
								shareButtonParams.rightMargin = share_layout
										.getMeasuredWidth() / 4
										- (share_layout.getMeasuredWidth() / 8)
										- (share_button.getWidth() / 2);
								shareButtonParams.bottomMargin = -(share_button.getHeight() / 2);

								MarginLayoutParams backButtonParams = (MarginLayoutParams) back_btn
										.getLayoutParams();

								// The back button copies the share button's margins, so both sit
								// in the same spot and the code shows one or the other.
								backButtonParams.rightMargin = shareButtonParams.rightMargin;
								backButtonParams.bottomMargin = -(share_button
										.getHeight() / 2);

								back_btn.setLayoutParams(backButtonParams);
								back_btn.requestLayout();
							}

						}
					});

			// Also a one-shot layout listener; it covers the case without stripHeight. The share
			// bar is sized to 1.4 times the filter section's measured height (a 150 px section
			// gives 210 px), and the buttons are placed with the same arithmetic as above.
			filterLayout_sec.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {

							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
								filterLayout_sec.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
							} else {
								filterLayout_sec.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
							}

							int filterSecHeight = filterLayout_sec
									.getMeasuredHeight();

							if (bottomBarHeight == 0) {
								ViewGroup.LayoutParams params = share_layout
										.getLayoutParams();

								params.height = (int) (filterSecHeight * 1.4);
								share_layout.setLayoutParams(params);

								MarginLayoutParams shareButtonParams = (MarginLayoutParams) share_button
										.getLayoutParams();

								shareButtonParams.rightMargin = share_layout
										.getMeasuredWidth() / 4
										- (share_layout.getMeasuredWidth() / 8)
										- (share_button.getWidth() / 2);
								shareButtonParams.bottomMargin = -(share_button
										.getHeight() / 2);

								MarginLayoutParams backButtonParams = (MarginLayoutParams) back_btn
										.getLayoutParams();

								backButtonParams.rightMargin = shareButtonParams.rightMargin;
								backButtonParams.bottomMargin = -(share_button
										.getHeight() / 2);
							}
						}
					});
			// Must run before the listeners below, because it assigns the seek bar fields they are
			// attached to.
			initViews();

			// Each seek listener does nothing until a label has been added (tv non-null). After
			// that it applies the progress to the label whose tag equals textViewId; the inner
			// local tv shadows the field.
			mTextGapSeek
					.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							if (tv != null) {
								LetterSpacingTextView tv = (LetterSpacingTextView) mFrameLayout
										.findViewWithTag(textViewId);

								if (tv != null) {
									tv.setSpacing(progress);
								}
							}
						}
					});

			mLineGapSeek
					.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {

							Log.i("SeekBar", "seekbarchnage"+seekbarMuliplier);
							if (tv != null) {
								LetterSpacingTextView tv = (LetterSpacingTextView) mFrameLayout
										.findViewWithTag(textViewId);

								if (tv != null) {
									// The line spacing multiplier is progress times
									// seekbarMuliplier, with no extra spacing added. Progress 3
									// gives 3.0 on a portrait image and 1.5 on a landscape one.
									tv.setLineSpacing(0,progress * seekbarMuliplier);
								}
							}

						}
					});

			mOpacitySeek
					.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {

							if (tv != null) {

								LetterSpacingTextView tv = (LetterSpacingTextView) mFrameLayout
										.findViewWithTag(textViewId);

								if (tv != null) {
									tv.onSetAlpha(progress);
								}
							}
						}
					});

			mShadowSeek
					.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {

							if (tv != null) {

								LetterSpacingTextView tv = (LetterSpacingTextView) mFrameLayout
										.findViewWithTag(textViewId);

								if (tv != null) {
									// The shadow radius follows the progress, with zero offset and
									// in dark grey; progress 0 gives radius 0, which removes the
									// shadow layer.
									tv.setShadowLayer(progress, 0, 0,
											Color.DKGRAY);
								}
							}
						}
					});

		} else {
			// unable to load images.
			getActivity().finish();
		}

		return view;

	}

	/**
	 * Registers this fragment for clicks on the toolbar icons, their captions, the floating
	 * buttons and the frame; a tap on the frame calls disableall.
	 */
	private void setEventListeners() {
		watermark_button.setOnClickListener(this);
		delete_button.setOnClickListener(this);
		share_button.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		filter_button.setOnClickListener(this);

		filterTextView.setOnClickListener(this);
		watermarkTextView.setOnClickListener(this);
		deleteTextView.setOnClickListener(this);
		mFrameLayout.setOnClickListener(this);
	}

	/**
	 * Rebuilds filterGallery with one inflated icon per watermark. Each is tinted black, 150 px
	 * square with 10 px padding, and given its array index as view id.
	 */
	private void setWatermarkIcon() {
		filterGallery.removeAllViews();
		for (int i = 0; i < watermarksForApply.length; i++) {
			waterMarkView = getActivity().getLayoutInflater().inflate(
					R.layout.watermark_layout, null);
			watermarkImgView = (ImageView) waterMarkView
					.findViewById(R.id.watermark_img);
			watermarkImgView.setId(i);
			watermarkImgView.setImageResource(watermarksForApply[i]);
			watermarkImgView.setColorFilter(Color.BLACK);
			watermarkImgView.setLayoutParams(new LinearLayout.LayoutParams(150,
					150));
			watermarkImgView.setPadding(10, 10, 10, 10);
			filterGallery.addView(waterMarkView);
		}
	}

	/**
	 * Looks each icon up by its index id and binds a listener that captures that index when it is
	 * created. It must follow setWatermarkIcon, because effect icons also use ids 0 to 16 and only
	 * one set is in filterGallery at a time.
	 */
	private void applyWaterMark() {

		for (int i = 0; i < watermarksForApply.length; i++) {
			// watermark icons carry their index as view id
			final ImageView imageView = (ImageView) view
					.findViewById(i);
			imageView.setOnClickListener(new OnClickListener() {
				int watermarkPos = imageView.getId();

				@Override
				public void onClick(View v) {

					setWaterMarktoFrameLayout(watermarkPos);

				}

			});
		}
	}

	/**
	 * Inflates a fresh 100 px watermark from entry pos and replaces whatever watermarkFrame held,
	 * so at most one watermark is shown; pos must be a valid index into watermarksForApply.
	 */
	private void setWaterMarktoFrameLayout(int pos) {

		LinearLayout water_layout = (LinearLayout) getActivity()
				.getLayoutInflater().inflate(R.layout.watermark_layout, null);
		ImageView imageViewSec = (ImageView) water_layout
				.findViewById(R.id.watermark_img);
		imageViewSec.setImageResource(watermarksForApply[pos]);
		imageViewSec.setLayoutParams(new LinearLayout.LayoutParams(100, 100));
		watermarkFrame.removeAllViews();
		watermarkFrame.addView(water_layout);
		watermarkFrame.requestLayout();

	}

	/**
	 * Hides the share bar and shows the filter section at the share bar's current height, with the
	 * effect scroller instead of the text scroller. It then builds the effect icons and binds
	 * their listeners, in that order.
	 */
	private void setFilters() {
		share_layout.setVisibility(View.INVISIBLE);

		filterLayout_sec.setVisibility(View.VISIBLE);

		ViewGroup.LayoutParams params = filterLayout_sec
				.getLayoutParams();
		params.height = share_layout.getHeight();
		filterLayout_sec.setLayoutParams(params);
		textScrollView.setVisibility(View.GONE);
		filterScrollView.setVisibility(View.VISIBLE);
		setIcon_Overlay();
		setEffectIconListeners();
	}

	/**
	 * method for Overlay effects
	 */
	private void setIcon_Overlay() {
		// Each effect gets an icon with id i, a dimmed overlay with id i+100 and a tick with id
		// i+200; effect 3 uses 3, 103 and 203. The dimmed image is decoded and passed through
		// getCircularBitmap again for every icon.
		filterGallery.removeAllViews();
		for (int i = 0; i < image_effects.length; i++) {
			overlay_view = getActivity().getLayoutInflater().inflate(
					R.layout.overlay_layout, null);
			imageView = (CircularImageView1) overlay_view
					.findViewById(R.id.overlay_img);
			imageViewDimmed = (ImageView) overlay_view
					.findViewById(R.id.dimmed_img);
			tickedImageView = (ImageView) overlay_view.findViewById(R.id.tick);
			overlay_filterName = (TextView) overlay_view
					.findViewById(R.id.overlay_filter_name);

			imageView.setId(i);
			imageViewDimmed.setId(i + 100);
			tickedImageView.setId(i + 200);

			imageView.setImageResource(image_effects[i]);
			overlay_filterName.setText(filter_names[i]);
			overlay_filterName.setTypeface(roboto_medium);

			imageView
					.setLayoutParams(new RelativeLayout.LayoutParams(
							filterButtonHeight, filterButtonHeight));

			imageViewDimmed
					.setImageBitmap(RealImagePathUtil.getCircularBitmap(BitmapFactory
								.decodeResource(getResources(),
										R.drawable.dimmedimg)));
			imageViewDimmed.setLayoutParams(new RelativeLayout.LayoutParams(filterButtonHeight,
							filterButtonHeight));
			imageView.setBorderWidth(0);// hide border
			filterGallery.addView(overlay_view);
		}
	}

	/**
	 * method for Overlay effects click listener
	 */
	private void setEffectIconListeners() {
		// Binds each effect icon. A tap hides every dimmed overlay and tick, shows the pair for
		// the tapped index (effectIndex+100 and effectIndex+200), and applies that effect.
		for (int i = 0; i < image_effects.length; i++) {
			// effect icons carry their index as view id
			final ImageView imageView = (ImageView) view.findViewById(i);
			imageView.setOnClickListener(new OnClickListener() {
				int effectIndex = imageView.getId();

				@Override
				public void onClick(View v) {

					disableOtherImageView();

					ImageView tempImageViewDimmed = (ImageView) view
							.findViewById(effectIndex + 100);

					ImageView tempImageViewtick = (ImageView) view
							.findViewById(effectIndex + 200);
					tempImageViewDimmed.setVisibility(View.VISIBLE);
					tempImageViewtick.setVisibility(View.VISIBLE);
					Image_effect(effectIndex);// call the method to apply
												// effects
					System.gc();

				}

			});
		}
	}

	/**
	 * Asks GPUImageFilterTools for the filter of effectNum. In the callback the filter is set on
	 * mGPUImage, filterBitmap is rendered through it into a new filteredBmp shown in cap_image,
	 * and only then is the previous filteredBmp recycled, once cap_image no longer shows it.
	 */
	protected void Image_effect(final int effectNum) {

		new GPUImageFilterTools().Applyeffects(effectNum,
				getActivity().getApplicationContext(),
				new GPUImageFilterTools.OnGpuImageFilterChosenListener() {

					@Override
					public void onGpuImageFilterChosenListener(
							final GPUImageFilter filter) {
						switchFilterTo(filter);
						mGPUImage.requestRender();
						Bitmap bmptemp=filteredBmp;
						filteredBmp = mGPUImage
								.getBitmapWithFilterApplied(filterBitmap);
						cap_image.setImageBitmap(filteredBmp);

						if( bmptemp!=null && !bmptemp.isRecycled() )
						{
							bmptemp.recycle();
							System.gc();
						}

					}
				});

	}

	private void switchFilterTo(final GPUImageFilter filter) {
		// The GPU filter is swapped when none is set yet or another one is chosen (effects may
		// share a filter class, so instances are compared).
		if (mFilter == null
				|| (filter != null && mFilter != filter)) {
			mFilter = filter;
			mGPUImage.setFilter(mFilter);
		}
	}

	/**
	 * Hide the dimmed and tick markers of all effect icons
	 */
	private void disableOtherImageView() {
		// Hides the dimmed overlay and tick of every effect; it expects all effect icons to be
		// present, as they are after setIcon_Overlay.
		for (int i = 0; i < image_effects.length; i++) {
			ImageView dimmedView = (ImageView) view.findViewById(i + 100);
			ImageView tickView = (ImageView) view.findViewById(i + 200);
			dimmedView.setVisibility(View.INVISIBLE);
			tickView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * After a save, drops the captured bitmap reference, clears the frame's disappearing children
	 * and destroys its drawing cache, so the next share captures afresh. Nothing happens if no
	 * bitmap was captured.
	 */
	private void callGc() {
		if (mFinalBitmap != null) {
			mFinalBitmap = null;
			mFrameLayout.clearDisappearingChildren();
			mFrameLayout.destroyDrawingCache();
			System.gc();
		}
	}

	/**
	 * Sets the share button icon, using the theme-aware getDrawable from API 21 and the older
	 * overload below it.
	 */
	private void changeFloatingButtonIcon(int drawableId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			share_button.setImageDrawable(getResources().getDrawable(drawableId, context.getTheme()));
		} else {
			share_button.setImageDrawable(getResources().getDrawable(drawableId));
		}
	}

	/**
	 * Converts dp to px by display density: 16 dp at density 3.0 gives 48 px.
	 */
	private int setMarginInDp(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * Save Image
	 */
	private String saveImage(String base_folder, int quality, Bitmap bmImage) {
		// Writes bmImage as a JPEG named by a fresh UUID under base_folder on external storage and
		// returns its path. It returns null when the stream cannot be opened, when compress
		// reports failure, or when bmImage is null (caught as NullPointerException). The file is
		// created before writing, so it stays on disk when the write fails. The media scanner is
		// then asked to index it, and callGc releases the captured frame.
		String image_path = null;
		File file_path = null;

		String root_path = Environment.getExternalStorageDirectory()
				+ File.separator + base_folder + File.separator;
		file_path = new File(root_path);
		// If the folder cannot be created, opening the stream below throws FileNotFoundException,
		// and null is returned.
		file_path.mkdirs();

		try {

			savedImageName = UUID.randomUUID().toString();
			// The path is assigned before any writing and set back to null if the write fails.
			image_path = root_path + savedImageName + ".jpg";
			File f = new File(image_path);
			// A UUID name is expected to be new; if the file does exist, it is deleted and
			// recreated so the JPEG starts from an empty file. createNewFile failures are only
			// logged, because FileOutputStream creates a missing file itself.
			if (!f.exists()) {
				try {
					f.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				f.delete();
				try {
					f.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			FileOutputStream out = new FileOutputStream(f);
			BufferedOutputStream bos = new BufferedOutputStream(out);
			// The buffered stream is closed in finally even when compress throws, and closing it
			// also closes the underlying FileOutputStream.
			try {
				if (!bmImage.compress(Bitmap.CompressFormat.JPEG, quality, bos))
					image_path = null;
				bos.flush();
			} catch (NullPointerException e) {
				image_path = null;
			} finally {
				bos.close();
			}
			// Call media scanner
			MediaScannerConnection.scanFile(getActivity(),
					new String[] { f.toString() }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
						}
					});

			callGc();
		} catch (FileNotFoundException e) {
			image_path = null;
		} catch (IOException e) {
			image_path = null;
		}
		return image_path;
	}

	/**
	 * Synchronous form of GalleryImageTask's decode. It reads the image extra, checks the width
	 * with a bounds-only decode, then either resamples to screen width or decodes at full size,
	 * shows the share bar and sizes cap_image with setPreviewImageFitToScreen.
	 */
	private void pickFromGallery() {

		editedImagePath = getActivity().getIntent().getStringExtra("image");

		if (editedImagePath != null) {

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(editedImagePath, options);

			if (options.outWidth > displaymetrics.widthPixels) {

				filterBitmap = resizeImage.getBitmap(editedImagePath,
						displaymetrics.widthPixels);
				share_layout.setVisibility(View.VISIBLE);
				cap_image.setImageBitmap(filterBitmap);
				setPreviewImageFitToScreen();

			} else {
				share_layout.setVisibility(View.VISIBLE);

				options.inJustDecodeBounds = false;
				filterBitmap = BitmapFactory.decodeFile(editedImagePath,
						options);
				cap_image.setImageBitmap(filterBitmap);
				setPreviewImageFitToScreen();
			}

		}

	}

	/**
	 * Gallery path from the image extra, set by GalleryImageTask and by pickFromGallery.
	 */
	String editedImagePath;

	/**
	 * Decodes the gallery image off the main thread behind a progress dialog that cannot be
	 * cancelled. onPostExecute then lays out cap_image, the frame and the watermark around the
	 * image.
	 */
	private class GalleryImageTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog asyncDialog;
		Bitmap tempBmp = null;

		Context gallaryTaskContext;

		public GalleryImageTask(Context context) {
			this.gallaryTaskContext = context;
		}

		/**
		 * A bounds-only decode reads the width without allocating pixels. Images wider than the
		 * screen go through resizeImage.getBitmap at screen width, and others are decoded in full.
		 * If the bounds decode fails, outWidth is -1, so the full decode runs and filterBitmap
		 * ends up null. With no image extra, filterBitmap keeps its previous value.
		 */
		@Override
		protected Void doInBackground(Void... params) {

			editedImagePath = getActivity().getIntent().getStringExtra("image");

			if (editedImagePath != null) {

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(editedImagePath, options);

				if (options.outWidth > displaymetrics.widthPixels) {
					filterBitmap = resizeImage.getBitmap(editedImagePath,
							displaymetrics.widthPixels);

				} else {

					options.inJustDecodeBounds = false;
					filterBitmap = BitmapFactory.decodeFile(editedImagePath,
							options);

				}

			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			asyncDialog = new ProgressDialog(getActivity());
			asyncDialog.setMessage("Please wait..");
			asyncDialog.setCanceledOnTouchOutside(false);
			asyncDialog.setIndeterminate(false);
			asyncDialog.setCancelable(false);
			asyncDialog.show();

		}

		/**
		 * An image narrower than the screen is scaled up to screen width, and cap_image is sized
		 * exactly to it; wider ones are shown as decoded. Any exception, including one from a null
		 * filterBitmap, or an OutOfMemoryError finishes the activity.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (filterBitmap.getWidth() < displaymetrics.widthPixels)
				{
					filterBitmap = resizeImage.scaleToFitWidth(filterBitmap,displaymetrics.widthPixels);
					cap_image.setImageBitmap(filterBitmap);
					ViewGroup.LayoutParams layoutParams = cap_image.getLayoutParams();
					layoutParams.width = filterBitmap.getWidth();
					layoutParams.height= filterBitmap.getHeight();
					cap_image.setLayoutParams(layoutParams);
				}
				else
				 cap_image.setImageBitmap(filterBitmap);

				cap_image.getDrawable().getIntrinsicHeight();

				// The free height left beside the share bar is halved into the frame's bottom
				// margin: 1920 total, a 210 bar and a 1440 image give 270, so bottomMargin becomes
				// 135. Nothing changes when the image fills or exceeds the space.
				int heightDiff = mMainRelativeLay.getHeight()
						- share_layout.getHeight() - filterBitmap.getHeight();

				if (heightDiff > 0) {
					MarginLayoutParams mfl_params = (MarginLayoutParams) mFrameLayout
							.getLayoutParams();
					mfl_params.bottomMargin = heightDiff / 2;
				}

				// When the image is narrower than the screen, the watermark's right margin is the
				// unused width plus 10 px: a 1080 px screen and a 1000 px image give 90.
				if ((screenWidth - filterBitmap.getWidth()) > 0) {
					MarginLayoutParams wm_params = (MarginLayoutParams)
							watermarkFrame.getLayoutParams();

					wm_params.rightMargin = screenWidth - filterBitmap.getWidth() + 10;

				}

				if (asyncDialog != null && asyncDialog.isShowing())
					asyncDialog.dismiss();
			} catch (Exception e) {
				getActivity().finish();
			} catch (OutOfMemoryError e1) {
				getActivity().finish();
			}
		}

	}

	/**
	 * Sizes cap_image to the bitmap plus twice the gap between the container width and the bitmap
	 * width, on both axes: a 1080 px container and a 1000 x 750 bitmap give 1160 x 910.
	 */
	private void setPreviewImageFitToScreen() {

		int diff = mMainRelativeLay.getWidth() - filterBitmap.getWidth();

		ViewGroup.LayoutParams layoutParams = cap_image.getLayoutParams();
		layoutParams.width= filterBitmap.getWidth() + (2 * diff);
		layoutParams.height=filterBitmap.getHeight() + (2 * diff);

		cap_image.setLayoutParams(layoutParams);
	}

	/**
	 * Rebuilds textGallery with ten font buttons whose view ids are 0 to 9, each showing its
	 * font's name in that font. A tap loads the same font file again and applies it to the label
	 * tagged textViewId, so index and font file must match in both chains.
	 */
	private void setTextStyles() {
		textGallery.removeAllViews();
		for (int i = 0; i < smallTextStyleGrids.length; i++) {
			View view = getActivity().getLayoutInflater().inflate(
					R.layout.textstyle_bg_layout, null);
			Button bgIcon = (Button) view.findViewById(R.id.bg_icon_btn);

			bgIcon.setId(i);
			bgIcon.setText(smallTextStyleGrids[i]);

			if (i == 0) {
				externalFont = Typeface.createFromAsset(getActivity().getAssets(),
								"cutecamfonts/AmaticRegular.ttf");
				bgIcon.setTypeface(externalFont);
				bgIcon.setText("Amatic Regular");

			} else if (i == 1) {
				externalFont = Typeface.createFromAsset(getActivity().getAssets(),
						"cutecamfonts/BebasNeue.otf");
				bgIcon.setTypeface(externalFont);
				bgIcon.setText("Bebas Neue");
			} else if (i == 2) {
				externalFont = Typeface.createFromAsset(getActivity().getAssets(),
								"cutecamfonts/BeltaRegular.ttf");
				bgIcon.setTypeface(externalFont);
				bgIcon.setText("Belta Regular");
			}

			else if (i == 3) {
				externalFont = Typeface.createFromAsset(getActivity().getAssets(),
						"cutecamfonts/CenturyGothicBold.ttf");
				bgIcon.setTypeface(externalFont);
				bgIcon.setText("CenturyGothic Bold");
			}
			else if (i == 4) {
				externalFont = Typeface.createFromAsset(getActivity().getAssets(),
								"cutecamfonts/ComfortaaBold.ttf");
				bgIcon.setTypeface(externalFont);
				bgIcon.setText("Comfortaa Bold");
			} else if (i == 5) {
				externalFont = Typeface.createFromAsset(getActivity().getAssets(),
						"cutecamfonts/ComicAndy.ttf");
				bgIcon.setTypeface(externalFont);
				bgIcon.setText("Comic Andy");
			}
			else if (i == 6) {
				externalFont = Typeface.createFromAsset(getActivity().getAssets(),
						"cutecamfonts/deftonestylus.otf");
				bgIcon.setTypeface(externalFont);
				bgIcon.setText("Deftone Stylus");
			}
			 else if (i == 7) {
				externalFont = Typeface.createFromAsset(getActivity().getAssets(),
								"cutecamfonts/DistrictThin.otf");
				bgIcon.setTypeface(externalFont);
				bgIcon.setText("District Thin");
			}
			else if (i == 8) {
				externalFont = Typeface.createFromAsset(getActivity().getAssets(),
								"cutecamfonts/MonotonRegular.ttf");
				bgIcon.setTypeface(externalFont);
				bgIcon.setText("Monoton");
			}
			 else if (i == 9) {
				externalFont = Typeface.createFromAsset(getActivity().getAssets(),
						"cutecamfonts/BUBBLEBOY2.ttf");
				bgIcon.setTypeface(externalFont);
				bgIcon.setText("Bubble Boyz");
			}
			textGallery.addView(view);

			bgIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (v.getId() == 0) {

						if (tv != null) {

							LetterSpacingTextView tv = (LetterSpacingTextView) mFrameLayout
									.findViewWithTag(textViewId);
							externalFont = Typeface.createFromAsset(getActivity().getAssets(),
											"cutecamfonts/AmaticRegular.ttf");
							if (tv != null)
								tv.setTypeface(externalFont);

						}

					}
					else if (v.getId() == 1) {
						if (tv != null) {

							LetterSpacingTextView tv = (LetterSpacingTextView) mFrameLayout
									.findViewWithTag(textViewId);
							externalFont = Typeface.createFromAsset(getActivity().getAssets(),
											"cutecamfonts/BebasNeue.otf");
							if (tv != null)
								tv.setTypeface(externalFont);

						}
					}
					else if (v.getId() == 2) {
						if (tv != null) {

							LetterSpacingTextView tv = (LetterSpacingTextView) mFrameLayout
									.findViewWithTag(textViewId);
							externalFont = Typeface.createFromAsset(getActivity().getAssets(),
											"cutecamfonts/BeltaRegular.ttf");
							if (tv != null)
								tv.setTypeface(externalFont);

						}
					}
					else if (v.getId() == 3) {
						if (tv != null) {

							LetterSpacingTextView tv = (LetterSpacingTextView) mFrameLayout
									.findViewWithTag(textViewId);
							externalFont = Typeface.createFromAsset(getActivity().getAssets(),
											"cutecamfonts/CenturyGothicBold.ttf");
							if (tv != null)
								tv.setTypeface(externalFont);

						}
					}
					else if (v.getId() == 4) {
						if (tv != null) {

							LetterSpacingTextView tv = (LetterSpacingTextView) mFrameLayout
									.findViewWithTag(textViewId);
							externalFont = Typeface.createFromAsset(getActivity().getAssets(),
											"cutecamfonts/ComfortaaBold.ttf");
							if (tv != null)
								tv.setTypeface(externalFont);

						}
					}
					else if (v.getId() == 5) {
						if (tv != null) {

							LetterSpacingTextView tv = (LetterSpacingTextView) mFrameLayout
									.findViewWithTag(textViewId);
							externalFont = Typeface.createFromAsset(getActivity().getAssets(),
											"cutecamfonts/ComicAndy.ttf");
							if (tv != null)
								tv.setTypeface(externalFont);

						}

					}
					else if (v.getId() == 6) {
						if (tv != null) {

							LetterSpacingTextView tv = (LetterSpacingTextView) mFrameLayout
									.findViewWithTag(textViewId);
							externalFont = Typeface.createFromAsset(getActivity().getAssets(),
											"cutecamfonts/deftonestylus.otf");
							if (tv != null)
								tv.setTypeface(externalFont);

						}
					}
					else if (v.getId() == 7) {
						if (tv != null) {

							LetterSpacingTextView tv = (LetterSpacingTextView) mFrameLayout
									.findViewWithTag(textViewId);
							externalFont = Typeface.createFromAsset(getActivity().getAssets(),
											"cutecamfonts/DistrictThin.otf");
							if (tv != null)
								tv.setTypeface(externalFont);

						}

					}
					else if (v.getId() == 8) {
						if (tv != null) {

							LetterSpacingTextView tv = (LetterSpacingTextView) mFrameLayout
									.findViewWithTag(textViewId);
							externalFont = Typeface.createFromAsset(getActivity().getAssets(),
											"cutecamfonts/MonotonRegular.ttf");
							if (tv != null)
								tv.setTypeface(externalFont);

						}
					}
					else if (v.getId() == 9) {
						if (tv != null) {

							LetterSpacingTextView tv = (LetterSpacingTextView) mFrameLayout
									.findViewWithTag(textViewId);
							externalFont = Typeface.createFromAsset(getActivity().getAssets(),
											"cutecamfonts/BUBBLEBOY2.ttf");
							if (tv != null)
								tv.setTypeface(externalFont);

						}
					}
				}
			});
		}
	}

	/**
	 * Rebuilds textGallery with the colour swatches, each with its index as id. Swatch 0 opens the
	 * colour picker, and 1 to 5 set a fixed colour on the label tagged textViewId; nothing happens
	 * if no label exists.
	 */
	private void setColorBackground() {
		textGallery.removeAllViews();
		for (int i = 0; i < smallColorGrids.length; i++) {
			View view = getActivity().getLayoutInflater().inflate(
					R.layout.color_bg_layout, null);
			ImageView bgIcon = (ImageView) view.findViewById(R.id.bg_icon_iv);

			bgIcon.setId(i);
			bgIcon.setImageResource(smallColorGrids[i]);
			textGallery.addView(view);

			bgIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v.getId() == 0) {
						colorPicker();

					} else if (v.getId() == 1) {
						if (tv != null) {

							LetterSpacingTextView tv = (LetterSpacingTextView) mFrameLayout
									.findViewWithTag(textViewId);

							if (tv != null)
								tv.setTextColor(Color.WHITE);

						}

					} else if (v.getId() == 2) {
						if (tv != null) {

							LetterSpacingTextView tv = (LetterSpacingTextView) mFrameLayout
									.findViewWithTag(textViewId);
							if (tv != null)
								tv.setTextColor(Color.RED);

						}
					} else if (v.getId() == 3) {
						if (tv != null) {

							LetterSpacingTextView tv = (LetterSpacingTextView) mFrameLayout
									.findViewWithTag(textViewId);
							if (tv != null)
								tv.setTextColor(Color.BLUE);

						}
					} else if (v.getId() == 4) {
						if (tv != null) {

							LetterSpacingTextView tv = (LetterSpacingTextView) mFrameLayout
									.findViewWithTag(textViewId);
							if (tv != null)
								tv.setTextColor(Color.GREEN);

						}

					} else if (v.getId() == 5) {
						if (tv != null) {

							LetterSpacingTextView tv = (LetterSpacingTextView) mFrameLayout
									.findViewWithTag(textViewId);
							if (tv != null)
								tv.setTextColor(Color.YELLOW);
						}
					}

				}
			});
		}
	}

	/**
	 * Opens a colour wheel that starts at green. OK applies the picked colour to the current
	 * label, and cancel changes nothing.
	 */
	protected void colorPicker() {

		AmbilWarnaDialog dialog = new AmbilWarnaDialog(getActivity(),
				Color.GREEN, new AmbilWarnaDialog.OnAmbilWarnaListener() {

					@Override
					public void onOk(AmbilWarnaDialog dialog, int color) {

						if (tv != null) {

							LetterSpacingTextView tv = (LetterSpacingTextView) mFrameLayout
									.findViewWithTag(textViewId);
							if (tv != null)
								tv.setTextColor(color);
						}
					}

					@Override
					public void onCancel(AmbilWarnaDialog dialog) {
					}
				});
		dialog.show();
	}

	/**
	 * Dispatches taps on the views registered in setEventListeners and onCreateView; the branches
	 * are tested in order and at most one runs.
	 */
	@Override
	public void onClick(View v) {
		// R ids are not constants in this build, so the ids are compared one by one.
		int viewId = v.getId();
		{

			// The ad popup and its caption open the native ad dialog; a tap on the frame itself
			// calls disable() on every sticker.
			if (viewId == R.id.adtextsec
					|| viewId == R.id.popupButtonSec) {
			initNativeAddsDialog();
			}

			else if (viewId == R.id.mainframe_lay) {
			disableall();
			}


			else if (viewId == R.id.text_filtertxt
					|| viewId == R.id.filter_button) {

			// The filter and watermark panels need a live base bitmap; if it is null or recycled,
			// the activity is finished instead. Opening either panel marks the filter section as
			// coming from the main bar and swaps the share button for the back button.
			if (filterBitmap != null && !filterBitmap.isRecycled()) {
				filterGallery.startAnimation(animsgallerybtn);
				setFilters();
				isfilterGalVisable = true;
				share_button.setVisibility(View.GONE);
				back_btn.setVisibility(View.VISIBLE);
			} else {
				getActivity().finish();
			}
			}

			else if (viewId == R.id.text_watermarktxt
					|| viewId == R.id.watermark_button) {

			if (filterBitmap != null && !filterBitmap.isRecycled()) {

				filterGallery.startAnimation(animsgallerybtn);

				setWaterMark();
				isfilterGalVisable = true;
				share_button.setVisibility(View.GONE);
				back_btn.setVisibility(View.VISIBLE);
			} else
				getActivity().finish();
			}

			else if (viewId == R.id.delete_button
					|| viewId == R.id.text_deletetxt) {

			if (filterBitmap != null && !filterBitmap.isRecycled()) {
				callAllertToExit();
			} else {
				getActivity().finish();
			}
			}

			else if (viewId == R.id.share_button) {
			// Sharing clears the panel flag before the frame is captured.
			isfilterGalVisable = false;
			sharePreviewImage();
			}

			else if (viewId == R.id.back_button) {

			// The back button closes the innermost open panel. The text edit bar returns to the
			// main bar; the align or adjust bar returns to the text edit bar, and adjust also
			// resets its captions. The filter section returns to the main bar or the text edit bar
			// depending on isfilterGalVisable. With none of these open, the tap does nothing.
			if (mTxtEditBtnLayout.getVisibility() == View.VISIBLE) {
				back_btn.setVisibility(View.GONE);
				share_button.setVisibility(View.VISIBLE);
				mMainBtnLayout.setVisibility(View.VISIBLE);
				mMainBtnLayout.startAnimation(animsgallerybtn);
				mTextAlignBtnLayout.setVisibility(View.GONE);
				mTextAdjustBtnLayout.setVisibility(View.GONE);
				mTxtEditBtnLayout.setVisibility(View.GONE);
				filterLayout_sec.setVisibility(View.GONE);
				eneterfontLayout.setVisibility(View.GONE);
				mSeekBarLayout.setVisibility(View.GONE);
			} else if (mTextAlignBtnLayout.getVisibility() == View.VISIBLE) {
				back_btn.setVisibility(View.VISIBLE);
				share_button.setVisibility(View.GONE);
				mMainBtnLayout.setVisibility(View.GONE);
				mTextAlignBtnLayout.setVisibility(View.GONE);
				mTextAdjustBtnLayout.setVisibility(View.GONE);
				mTxtEditBtnLayout.setVisibility(View.VISIBLE);
				mTxtEditBtnLayout.startAnimation(animsgallerybtn);
				filterLayout_sec.setVisibility(View.GONE);
				eneterfontLayout.setVisibility(View.GONE);
				mSeekBarLayout.setVisibility(View.GONE);
			} else if (mTextAdjustBtnLayout.getVisibility() == View.VISIBLE) {
				back_btn.setVisibility(View.VISIBLE);
				share_button.setVisibility(View.GONE);
				mMainBtnLayout.setVisibility(View.GONE);
				mTextAlignBtnLayout.setVisibility(View.GONE);
				mTextAdjustBtnLayout.setVisibility(View.GONE);
				mTxtEditBtnLayout.setVisibility(View.VISIBLE);
				mTxtEditBtnLayout.startAnimation(animsgallerybtn);
				filterLayout_sec.setVisibility(View.GONE);
				eneterfontLayout.setVisibility(View.GONE);
				mSeekBarLayout.setVisibility(View.GONE);
				deactiveAll();
			} else if (filterLayout_sec.getVisibility() == View.VISIBLE) {
				if (isfilterGalVisable) {
					isfilterGalVisable = false;

					back_btn.setVisibility(View.GONE);
					share_button.setVisibility(View.VISIBLE);
					share_layout.setVisibility(View.VISIBLE);
					mMainBtnLayout.setVisibility(View.VISIBLE);
					mMainBtnLayout.startAnimation(animsgallerybtn);
					mTextAlignBtnLayout.setVisibility(View.GONE);
					mTextAdjustBtnLayout.setVisibility(View.GONE);
					mTxtEditBtnLayout.setVisibility(View.GONE);
					filterLayout_sec.setVisibility(View.GONE);
					eneterfontLayout.setVisibility(View.GONE);
					mSeekBarLayout.setVisibility(View.GONE);
				} else {
					back_btn.setVisibility(View.VISIBLE);
					share_button.setVisibility(View.GONE);
					share_layout.setVisibility(View.VISIBLE);
					mMainBtnLayout.setVisibility(View.GONE);
					mTextAlignBtnLayout.setVisibility(View.GONE);
					mTextAdjustBtnLayout.setVisibility(View.GONE);
					mTxtEditBtnLayout.setVisibility(View.VISIBLE);
					filterLayout_sec.setVisibility(View.GONE);
					eneterfontLayout.setVisibility(View.GONE);
					mSeekBarLayout.setVisibility(View.GONE);
				}
			}

			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Adds a sticker returned by the picker as a ClipArt in the frame, sized against the
		// display. From API 17 it uses getWidth and getHeight; below that it finds the hidden
		// getRawWidth and getRawHeight by reflection, leaving 0 x 0 if those calls fail. Each
		// sticker takes the next id from 500 upward, and tapping one calls disableall.
		if (requestCode == STICKER_REQUEST_CODE && resultCode == Activity.RESULT_OK
				&& data.hasExtra("stickerImage")) {
			int width = 0;
			int height = 0;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				width = display.getWidth();
				height = display.getHeight();
			} else {
				// raw display size through hidden Display methods
				try {
					Method getRawHeight = Display.class.getMethod("getRawHeight");
					Method getRawWidth = Display.class.getMethod("getRawWidth");
					width = (Integer) getRawWidth.invoke(display);
					height = (Integer) getRawHeight.invoke(display);
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}

			ClipArt clipArt = new ClipArt(getActivity(),
					(Bitmap) data.getParcelableExtra("stickerImage"), width, height);
			mFrameLayout.addView(clipArt);
			clipArt.setId(nextStickerId++);
			clipArt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					disableall();
				}
			});
		}
	}

	/* Inactive all text edit btns */
	private void deactiveAll() {
		// Returns all four adjust captions to the inactive colour.
		mTextGapTextView.setTextColor(deActiveText);
		mLinegapTextView.setTextColor(deActiveText);
		mOpacityTextView.setTextColor(deActiveText);
		mShadowTextView.setTextColor(deActiveText);
	}

	/* Active text gap label */
	private void activeTextGap() {

		// Each of these active methods colours one adjust caption with activeText and the other
		// three with deActiveText, showing which seek bar is visible.
		mTextGapTextView.setTextColor(activeText);
		mLinegapTextView.setTextColor(deActiveText);
		mOpacityTextView.setTextColor(deActiveText);
		mShadowTextView.setTextColor(deActiveText);

	}

	/* Active line gap label */
	private void activeLineGap() {
		mTextGapTextView.setTextColor(deActiveText);
		mLinegapTextView.setTextColor(activeText);
		mOpacityTextView.setTextColor(deActiveText);
		mShadowTextView.setTextColor(deActiveText);
	}

	private void activeOpacity() {
		mTextGapTextView.setTextColor(deActiveText);
		mLinegapTextView.setTextColor(deActiveText);
		mOpacityTextView.setTextColor(activeText);
		mShadowTextView.setTextColor(deActiveText);
	}

	private void activeShadow() {
		mTextGapTextView.setTextColor(deActiveText);
		mLinegapTextView.setTextColor(deActiveText);
		mOpacityTextView.setTextColor(deActiveText);
		mShadowTextView.setTextColor(activeText);
	}

	/**
	 * Tints the share icon active and the watermark and delete icons inactive.
	 */
	private void activeShare() {
		watermark_button.setColorFilter(deactiveColor);
		delete_button.setColorFilter(deactiveColor);
		share_button.setColorFilter(activeColor);
	}

	/**
	 * Does the same swap as setFilters but fills filterGallery with watermark icons;
	 * setWatermarkIcon must run before applyWaterMark, which finds the icons by id.
	 */
	private void setWaterMark() {
		share_layout.setVisibility(View.INVISIBLE);

		filterLayout_sec.setVisibility(View.VISIBLE);

		ViewGroup.LayoutParams params = filterLayout_sec
				.getLayoutParams();
		params.height = share_layout.getHeight();
		filterLayout_sec.setLayoutParams(params);
		textScrollView.setVisibility(View.GONE);
		filterScrollView.setVisibility(View.VISIBLE);
		setWatermarkIcon();
		applyWaterMark();

	}

	/**
	 * Converts dp using the physical horizontal dpi rather than the density bucket: an xdpi of 320
	 * gives a factor of 320/160 = 2, so 10 dp becomes 20 px.
	 */
	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}

	/**
	 * Picks the filter for pos and sets it on the given GPUImage rather than mGPUImage, so the
	 * startup effect leaves mFilter untouched.
	 */
	private void setModifiedFilter(final GPUImage temp_mGPUImage, int pos) {

		new GPUImageFilterTools().Applyeffects(pos,
				getActivity().getApplicationContext(),
				new GPUImageFilterTools.OnGpuImageFilterChosenListener() {

					@Override
					public void onGpuImageFilterChosenListener(
							final GPUImageFilter filter) {
						switchFilterTo(temp_mGPUImage, filter);
						temp_mGPUImage.requestRender();
					}
				});
	}

	/**
	 * A null filter is ignored, leaving the previous filter on temp_mGPUImage.
	 */
	private void switchFilterTo(final GPUImage temp_mGPUImage,
			final GPUImageFilter filter) {

		if (filter != null) {
			temp_mGPUImage.setFilter(filter);
		}

	}

	/**
	 * Recycles filterBitmap, mFinalBitmap and filteredBmp when they are still live, and nulls each
	 * field it recycles.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (filterBitmap != null && !filterBitmap.isRecycled()) {
			filterBitmap.recycle();
			filterBitmap = null;
			System.gc();
		}
		if (mFinalBitmap != null && !mFinalBitmap.isRecycled()) {
			mFinalBitmap.recycle();
			mFinalBitmap = null;
			System.gc();
		}

		if (filteredBmp != null && !filteredBmp.isRecycled()) {
			filteredBmp.recycle();
			filteredBmp = null;
			System.gc();
		}

	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Callbacks the host must provide: startShare receives the saved JPEG path, showDialog is
	 * called just before it, and popupFragmentAndFinishActivity is called after a discard
	 * completes.
	 */
	public interface PriviewFragmentInteractionListener {
		void startShare(String path);

		void showDialog();

		void popupFragmentAndFinishActivity();
	}

	/**
	 * Back handling checked in priority order: an open dialog, the text entry (which also hides
	 * the keyboard), the text edit bar, the align bar, the adjust bar, then the filter section. If
	 * none is open, the discard prompt is shown.
	 */
	public void OnBackFragmentMethod() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog.cancel();
		} else if (eneterfontLayout.getVisibility() == View.VISIBLE) {
			imm = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEdittextView.getWindowToken(), 0);
			back_btn.setVisibility(View.GONE);
			share_button.setVisibility(View.VISIBLE);
			mMainBtnLayout.setVisibility(View.VISIBLE);
			mMainBtnLayout.startAnimation(animsgallerybtn);
			mTextAlignBtnLayout.setVisibility(View.GONE);
			mTextAdjustBtnLayout.setVisibility(View.GONE);
			mTxtEditBtnLayout.setVisibility(View.GONE);
			filterLayout_sec.setVisibility(View.GONE);
			eneterfontLayout.setVisibility(View.GONE);
			mSeekBarLayout.setVisibility(View.GONE);
		} else if (mTxtEditBtnLayout.getVisibility() == View.VISIBLE) {
			back_btn.setVisibility(View.GONE);
			share_button.setVisibility(View.VISIBLE);
			mMainBtnLayout.setVisibility(View.VISIBLE);
			mMainBtnLayout.startAnimation(animsgallerybtn);
			mTextAlignBtnLayout.setVisibility(View.GONE);
			mTextAdjustBtnLayout.setVisibility(View.GONE);
			mTxtEditBtnLayout.setVisibility(View.GONE);
			filterLayout_sec.setVisibility(View.GONE);
			eneterfontLayout.setVisibility(View.GONE);
			mSeekBarLayout.setVisibility(View.GONE);
		} else if (mTextAlignBtnLayout.getVisibility() == View.VISIBLE) {
			back_btn.setVisibility(View.VISIBLE);
			share_button.setVisibility(View.GONE);
			mMainBtnLayout.setVisibility(View.GONE);
			mTextAlignBtnLayout.setVisibility(View.GONE);
			mTextAdjustBtnLayout.setVisibility(View.GONE);
			mTxtEditBtnLayout.setVisibility(View.VISIBLE);
			mTxtEditBtnLayout.startAnimation(animsgallerybtn);
			filterLayout_sec.setVisibility(View.GONE);
			eneterfontLayout.setVisibility(View.GONE);
			mSeekBarLayout.setVisibility(View.GONE);
		} else if (mTextAdjustBtnLayout.getVisibility() == View.VISIBLE) {
			back_btn.setVisibility(View.VISIBLE);
			share_button.setVisibility(View.GONE);
			mMainBtnLayout.setVisibility(View.GONE);
			mTextAlignBtnLayout.setVisibility(View.GONE);
			mTextAdjustBtnLayout.setVisibility(View.GONE);
			mTxtEditBtnLayout.setVisibility(View.VISIBLE);
			mTxtEditBtnLayout.startAnimation(animsgallerybtn);
			filterLayout_sec.setVisibility(View.GONE);
			eneterfontLayout.setVisibility(View.GONE);
			mSeekBarLayout.setVisibility(View.GONE);
			deactiveAll();
		} else if (filterLayout_sec.getVisibility() == View.VISIBLE) {
			// The share bar is shown again whichever bar the filter section gives way to.
			share_layout.setVisibility(View.VISIBLE);
			if (isfilterGalVisable) {
				isfilterGalVisable = false;
				back_btn.setVisibility(View.GONE);
				share_button.setVisibility(View.VISIBLE);
				mMainBtnLayout.setVisibility(View.VISIBLE);
				mMainBtnLayout.startAnimation(animsgallerybtn);
				mTextAlignBtnLayout.setVisibility(View.GONE);
				mTextAdjustBtnLayout.setVisibility(View.GONE);
				mTxtEditBtnLayout.setVisibility(View.GONE);
				filterLayout_sec.setVisibility(View.GONE);
				eneterfontLayout.setVisibility(View.GONE);
				mSeekBarLayout.setVisibility(View.GONE);
			} else {
				back_btn.setVisibility(View.VISIBLE);
				share_button.setVisibility(View.GONE);
				mMainBtnLayout.setVisibility(View.GONE);
				mTextAlignBtnLayout.setVisibility(View.GONE);
				mTextAdjustBtnLayout.setVisibility(View.GONE);
				mTxtEditBtnLayout.setVisibility(View.VISIBLE);
				filterLayout_sec.setVisibility(View.GONE);
				eneterfontLayout.setVisibility(View.GONE);
				mSeekBarLayout.setVisibility(View.GONE);
			}
		} else if (eneterfontLayout.getVisibility() == View.VISIBLE) {
			back_btn.setVisibility(View.GONE);
			share_button.setVisibility(View.VISIBLE);
			mMainBtnLayout.setVisibility(View.GONE);
			mTextAlignBtnLayout.setVisibility(View.GONE);
			mTextAdjustBtnLayout.setVisibility(View.GONE);
			mTxtEditBtnLayout.setVisibility(View.GONE);
			filterLayout_sec.setVisibility(View.GONE);
			eneterfontLayout.setVisibility(View.GONE);
			mSeekBarLayout.setVisibility(View.GONE);
		} else {
			callAllertToExit();
		}
	}

	/**
	 * Confirms leaving. YES runs DiscardEditTask, which deletes the working files and then closes
	 * through the host; NO only dismisses the prompt.
	 */
	private void callAllertToExit() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				getActivity());
		builder.setTitle("Are you sure?");
		builder.setMessage("You will loose all of your changes!!")
				.setPositiveButton("YES",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								new DiscardEditTask().execute();
							}

						})
				.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		builder.create().show();

	}

	/**
	 * Shows a blocking progress dialog and disables the delete button, deletes files in the
	 * background, then dismisses the dialog and asks the host to close. The host is called even
	 * when the debounce in deletePreviewImage skipped the deletion.
	 */
	private class DiscardEditTask extends AsyncTask<Integer, Integer,
			Void> {

		@Override
		protected void onPreExecute() {

			progressdialog = new ProgressDialog(getActivity());
			progressdialog.setTitle("Loading Please Wait");
			progressdialog.setCanceledOnTouchOutside(false);
			progressdialog.setIndeterminate(false);
			progressdialog.setCancelable(false);
			progressdialog.show();

			delete_button.setEnabled(false);

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Integer... params) {

			deletePreviewImage();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if( progressdialog!=null )
				progressdialog.dismiss();

			mListener.popupFragmentAndFinishActivity();
		}
	}

	/**
	 * Deletes the app cache directory tree and the camera file, if there is one; a failure pops
	 * the fragment back stack and finishes the activity.
	 */
	private void deleteImage() {
		try {
			File deleteDir = getActivity().getCacheDir();
			scanFile.deleteRecursiveFile(deleteDir);

			if (file_camera != null) {
				File file = new File(file_camera);
				scanFile.deleteRecursiveFile(file);

			}

		} catch (Exception e) {
			e.printStackTrace();
			getActivity().getSupportFragmentManager().popBackStackImmediate();
			getActivity().finish();

		}
	}

	public void deletePreviewImage() {
		// ignore repeated taps within one second
		if (SystemClock.elapsedRealtime() - mLastClickTime >= 1000) {
			mLastClickTime = SystemClock.elapsedRealtime();
			deleteImage();
		}
	}

	/**
	 * Clears the cache directory and the camera file first; these deletions come before the
	 * debounce check, so they run on every tap. Unless a share was accepted less than 2000 ms ago,
	 * it then calls disableall, grabs the frame's drawing cache and saves it at JPEG quality 100
	 * under the CuteCam folder. Any exception finishes the activity.
	 */
	private void sharePreviewImage() {
		try {
			File deleteDir = getActivity().getCacheDir();
			scanFile.deleteRecursiveFile(deleteDir);
			if (file_camera != null) {
				File file = new File(file_camera);
				scanFile.deleteRecursiveFile(file);

			}
			if (SystemClock.elapsedRealtime() - mLastClickTime < 2000)
				return;
			else {
				disableall();
				mLastClickTime = SystemClock.elapsedRealtime();
				// Enabling the drawing cache lets getDrawingCache return a bitmap of the frame
				// with its current labels and stickers.
				mFrameLayout.setDrawingCacheEnabled(true);
				mFinalBitmap = mFrameLayout.getDrawingCache();

				finalImagePath = saveImage("CuteCam", 100, mFinalBitmap);
				// The image is saved on every release, but the host is only asked to show its
				// dialog and share from API 18 upward, and only when the save succeeded.
				if (finalImagePath == null) {
					Toast.makeText(context, "couldn't save image.", Toast.LENGTH_SHORT).show();
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					mListener.showDialog();
					mListener.startShare(finalImagePath);
				}
			}
		} catch (Exception e) {
			getActivity().finish();
		}

	}

	/**
	 * Turns the decoded camera bitmap into the base image in the background: rotate, crop per
	 * cropMode, mirror for the front camera, then make it mutable. onPostExecute applies the
	 * filterPos effect and lays out the preview.
	 */
	private class CaptureImageTask extends AsyncTask<Void, Void, Bitmap> {

		ProgressDialog dialog;
		Context asyncContext;
		Bitmap asyncBitmap;
		Bitmap rotatedBitmap;
		Bitmap finalBitmap;
		Bitmap flippedBitmap;

		public CaptureImageTask(Context context, Bitmap bitmap) {
			this.asyncContext = context;
			this.asyncBitmap = bitmap;
		}

		@Override
		protected Bitmap doInBackground(Void... voids) {

			// The rotation source is chosen in order. If the stored manufacturer equals the string
			// compared here and the display is portrait, resizeImage.rotateBitmap is used with the
			// file and cameraId. Otherwise a rotation from 46 to 315 picks a fixed angle, and
			// anything else is decided by the camera side.
			if (deviceIdPreferences.getString("device_name", "Empty").equals(
					"samsung")

					&& displaymetrics.heightPixels > displaymetrics.widthPixels)
			{

				try {
					rotatedBitmap = resizeImage.rotateBitmap(file_camera,
							asyncBitmap, cameraId);
				} catch (IOException e) {
					e.printStackTrace();
				}

			} else if (rotation <= 315 && rotation > 45) {

				// Bands: 46 to 135 rotates 180 degrees, 136 to 225 rotates 270, and 226 to 315
				// rotates 0. A rotation extra of 90 therefore gives 180.
				if (rotation > 45 && rotation <= 135) {

					rotatedBitmap = resizeImage.rotateImage(asyncBitmap, 180);
				} else if (rotation > 135 && rotation <= 225)

				{
					rotatedBitmap = resizeImage.rotateImage(asyncBitmap, 270);
				} else if (rotation > 225 && rotation <= 315) {
					rotatedBitmap = resizeImage.rotateImage(asyncBitmap, 0);
				}

			} else {
				// A rotation of 45 or less, including a missing extra, or above 315 gives 270 for
				// cameraId 1 and 90 for any other id.
				if (cameraId == 1) {
					// Front facing
					rotatedBitmap = resizeImage.rotateImage(asyncBitmap,
							270);

				} else {
					// back-facing
					rotatedBitmap = resizeImage.rotateImage(asyncBitmap,
							90);

				}

			}
			// DENSITY_NONE stops the bitmap from being density-scaled when it is drawn.
			rotatedBitmap.setDensity(Bitmap.DENSITY_NONE);

			if (cropMode == 1) {
				// cropMode 1 cuts a centred square whose side is the shorter edge. For a 4000x3000
				// bitmap that is x = (4000-3000)/2 = 500 and width 4000-1000 = 3000, giving a
				// 3000x3000 crop. For 3000x4000 the same numbers apply on the y axis. cropMode 0 keeps
				// the full frame. With any other cropMode value, finalBitmap is never assigned here.
				if (rotatedBitmap.getWidth() > rotatedBitmap.getHeight()) {
					finalBitmap = Bitmap.createBitmap(
							rotatedBitmap,
							(rotatedBitmap.getWidth() - rotatedBitmap
									.getHeight()) / 2,
							0,
							rotatedBitmap.getHeight(),

							rotatedBitmap.getHeight());
				} else {
					finalBitmap = Bitmap.createBitmap(
							rotatedBitmap,
							0,
							(rotatedBitmap.getHeight() - rotatedBitmap
									.getWidth()) / 2, rotatedBitmap.getWidth(),

							rotatedBitmap.getWidth());

				}
			}

			else if (cropMode == 0)

				finalBitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0,
						rotatedBitmap.getWidth(), rotatedBitmap.getHeight());

			// Only cameraId 1 is mirrored horizontally; other ids pass Direction.no_flip.
			if (cameraId == 1) // Front Facing
				flippedBitmap = resizeImage.flip(finalBitmap,
						Direction.HORIZONTAL);
			else // Back Facing
				flippedBitmap = resizeImage.flip(finalBitmap, Direction.no_flip);

			// The result goes through ResizeImage.convertToMutable before onPostExecute receives
			// it.
			return ResizeImage.convertToMutable(flippedBitmap);
		}

		/**
		 * Runs on the main thread. It filters the result with a throwaway GPUImage, stores it as
		 * filterBitmap, passes it to resizeImage.saveImage with the camera file's name, and sizes
		 * the preview. Any exception or OutOfMemoryError finishes the activity.
		 */
		@Override
		protected void onPostExecute(Bitmap result) {

			try {
				GPUImage tempGPuImage = new GPUImage(getActivity());
				tempGPuImage.setImage(result);

				// The filter for filterPos is set on tempGPuImage before the filtered bitmap is
				// read from it below.
				setModifiedFilter(tempGPuImage, filterPos);

				filterBitmap = tempGPuImage.getBitmapWithFilterApplied();
				cap_image.setImageBitmap(filterBitmap);

				Log.i("ScreenWidth", "relative_layout.."
						+ mMainRelativeLay.getWidth() + "....filterBitmap width.."
						+ filterBitmap.getWidth() + "..difference..."
						+ (mMainRelativeLay.getWidth() - filterBitmap.getWidth()));

				// diff is the container width minus the bitmap width, and the preview grows by 1.5
				// times that on both axes: a 1080 px container and a 1000 x 750 bitmap give 1120 x
				// 870. A bitmap wider than the container makes diff negative and shrinks the
				// preview.
				int diff = mMainRelativeLay.getWidth() - filterBitmap.getWidth();

				resizeImage.saveImage(filterBitmap, new File(file_camera).getName());

				ViewGroup.LayoutParams layoutParams = cap_image.getLayoutParams();

				layoutParams.width = filterBitmap.getWidth() + (int) (1.5 * diff);
				layoutParams.height = filterBitmap.getHeight() + (int) (1.5 * diff);

				cap_image.setLayoutParams(layoutParams);

				// The free height beside the share bar is computed from that enlarged height, and
				// half of a positive gap becomes the frame's bottom margin.
				int imageHeight = filterBitmap.getHeight() + (int) (1.5 * diff);
				int heightDiff = mMainRelativeLay.getHeight()
						- share_layout.getHeight() - imageHeight;

				if (heightDiff>0) {
					MarginLayoutParams mfl_params = (MarginLayoutParams) mFrameLayout
							.getLayoutParams();
					mfl_params.bottomMargin = heightDiff/2;
				}
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (Exception e) {
				getActivity().finish();
			} catch (OutOfMemoryError e1) {
				getActivity().finish();
			}

		}

		/**
		 * The dialog cannot be cancelled; onPostExecute dismisses it only once the layout steps
		 * succeed.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage("Please wait..");
			dialog.setCanceledOnTouchOutside(false);
			dialog.setIndeterminate(false);
			dialog.setCancelable(false);
			dialog.show();
		}

	}

	/**
	 * Builds a full-screen dialog and a new native ad request on every call. The dialog is shown
	 * at once; the ad view is added to its container once loaded, and a failed load leaves the
	 * container empty.
	 */
	void initNativeAddsDialog() {
		nativeAddsDilog = new Dialog(getActivity(), R.style.MY_DIALOG);
		nativeAddsDilog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		nativeAddsDilog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		nativeAddsDilog.setContentView(R.layout.nativeadds_view_ly);

		moPubNativeListener = new MoPubNative.MoPubNativeNetworkListener() {
			@Override
			public void onNativeLoad(NativeAd nativeAd) {

				// On load, the container is cleared, then the ad view is created, filled with the
				// ad's data, prepared for interaction and added.
				LinearLayout nativeAdContainer = (LinearLayout) nativeAddsDilog
						.findViewById(R.id.nativeAdContainer);
				nativeAdContainer.removeAllViews();

				// Set the Native Ad onto the layout.
				View adView = nativeAd
						.createAdView(getActivity(), nativeAdContainer);
				// Bind data to views in this ad
				nativeAd.renderAdView(adView);
				// Prepare the ad for user interaction
				nativeAd.prepare(adView);

				nativeAdContainer.addView(adView);

			}

			@Override
			public void onNativeFail(NativeErrorCode errorCode) {
			}
		};

		mMoPubNative = new MoPubNative(getActivity(),
				"YOUR_MOPUB_AD_UNIT_ID", moPubNativeListener);

		// One binder maps the ad's main image, icon, title, body, call to action and privacy icon
		// onto the list item layout; all three renderers registered below share it.
		viewBinder = new ViewBinder.Builder(R.layout.blur_native_ad_list_item)
				.mainImageId(R.id.blur_nativeAdMedia)
				.iconImageId(R.id.blur_nativeAdIcon)
				.titleId(R.id.blur_nativeAdTitle).textId(R.id.blur_nativeAdBody)
				.callToActionId(R.id.blur_nativeAdCallToAction)
				.privacyInformationIconImageId(R.id.blur_privacyInformationAd)
				.build();

		MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(
				viewBinder);
		FacebookAdRenderer facebookAdRenderer = new FacebookAdRenderer(
				viewBinder);
		GooglePlayServicesAdRenderer googlePlayServicesAdRenderer = new GooglePlayServicesAdRenderer(
				viewBinder);

		mMoPubNative.registerAdRenderer(moPubStaticNativeAdRenderer);
		mMoPubNative.registerAdRenderer(facebookAdRenderer);
		mMoPubNative.registerAdRenderer(googlePlayServicesAdRenderer);

		// The request carries a fixed location and keyword string and asks for the title, text,
		// main image and icon assets.
		Location locationTest = new Location("example_location");
		locationTest.setLatitude(22.0);
		locationTest.setLongitude(84.0);
		locationTest.setAccuracy(100.0f);

		EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(
				RequestParameters.NativeAdAsset.TITLE,
				RequestParameters.NativeAdAsset.TEXT,
				RequestParameters.NativeAdAsset.MAIN_IMAGE,
				RequestParameters.NativeAdAsset.ICON_IMAGE);
		RequestParameters mRequestParameters = new RequestParameters.Builder()
				.keywords("gender:m,age:27").location(locationTest)
				.desiredAssets(desiredAssets).build();

		/*
		 * This will load ad from the server. Once the ad has been loaded, the
		 * MoPubNativeNetworkListener will be called.
		 */
		mMoPubNative.makeRequest(mRequestParameters);

		// The window animation is set before show, so the dialog opens with it.
		nativeAddsDilog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_left_right;
		nativeAddsDilog.show();

	}

	/**
	 * Drags a text label inside the frame and makes it the edited label. Every event sets
	 * textViewId from the view's tag, so touching a label retargets the seek bars, fonts, colours,
	 * alignment and delete.
	 */
	private class MyOnTouch implements OnTouchListener {

		/**
		 * dx and dy hold the grip offset taken on ACTION_DOWN; newX and newY hold the last
		 * position computed on ACTION_MOVE.
		 */
		float dx, dy, newX, newY;

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			int action = event.getAction();
			textViewId = Integer.parseInt(view.getTag().toString());
			Log.i("TAG", "onTouch: " + textViewId);

			switch (action) {

			// On down, the offset between the view's position and the raw finger position is
			// stored. On move, the new position is the raw finger position plus that offset, so
			// the label keeps its grip point.
			case MotionEvent.ACTION_DOWN:
				dx = view.getX() - event.getRawX();
				dy = view.getY() - event.getRawY();
				break;

			case MotionEvent.ACTION_MOVE:
				newX = event.getRawX() + dx;
				newY = event.getRawY() + dy;

				// A label as wide as the frame can't pass the horizontal test below, because newX
				// would have to lie strictly between 0 and 0. For that case only Y is updated
				// here, kept strictly between 0 and layoutHeight minus the label height.
				if (layoutWidth == view.getWidth()) {
					Log.i("TAG", "onTouch: X" + newX + "    Y" + newY);

					if (newY <= 0
							|| newY >= layoutHeight
									- view.getHeight()) {

					} else {
						view.setY(newY);
					}
				}

				// Otherwise the label moves only while both coordinates lie strictly inside the
				// frame size minus the label size. With a 1080 x 1440 frame and a 300 x 100 label,
				// X must be above 0 and below 780 and Y above 0 and below 1340; a move outside
				// that range is dropped, not clamped.
				if ((newX <= 0 || newX >= layoutWidth
						- view.getWidth())
						|| (newY <= 0 || newY >= layoutHeight
								- view.getHeight())) {

				} else {
					view.setX(newX);
					view.setY(newY);
				}
				break;

			default:
				break;

			}
			mFrameLayout.invalidate();
			// Returning true consumes the touch, so the label handles the whole gesture itself.
			return true;
		}

	}

	/**
	 * method for text edit onClick
	 * 
	 * @param view
	 */

	public void textEditOnCLick(View view) {
		// Switches on the integer in the clicked view's tag: 1 opens text entry, 2 fonts, 3
		// colours, 4 align, 5 adjust, 6 delete, 7 to 9 alignment, 10 to 13 the adjust tabs, 14
		// closes entry, 15 adds the label and 16 opens the sticker picker. A tag that is not an
		// integer throws NumberFormatException.
		switch (Integer.parseInt(view.getTag().toString())) {
		case 14: // Close text entry
		{
			imm = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEdittextView.getWindowToken(), 0);
			back_btn.setVisibility(View.GONE);
			share_button.setVisibility(View.VISIBLE);
			mMainBtnLayout.setVisibility(View.VISIBLE);
			mMainBtnLayout.startAnimation(animsgallerybtn);
			mTextAlignBtnLayout.setVisibility(View.GONE);
			mTextAdjustBtnLayout.setVisibility(View.GONE);
			mTxtEditBtnLayout.setVisibility(View.GONE);
			filterLayout_sec.setVisibility(View.GONE);
			eneterfontLayout.setVisibility(View.GONE);
			mSeekBarLayout.setVisibility(View.GONE);
		}
			break;
		// Opening entry clears the field, sets the default font on it and asks for the soft
		// keyboard with SHOW_IMPLICIT.
		case 1: // Open text entry
		{
			back_btn.setVisibility(View.VISIBLE);
			share_button.setVisibility(View.GONE);
			mMainBtnLayout.setVisibility(View.GONE);
			mTextAlignBtnLayout.setVisibility(View.GONE);
			mTextAdjustBtnLayout.setVisibility(View.GONE);
			mTxtEditBtnLayout.setVisibility(View.GONE);
			filterLayout_sec.setVisibility(View.GONE);
			eneterfontLayout.setVisibility(View.VISIBLE);
			mEdittextView.requestFocus();
			mEdittextView.setText("");
			mEdittextView.clearComposingText();
			mEdittextView.getBackground().clearColorFilter();
			externalFont = Typeface.createFromAsset(getActivity().getAssets(),
					"cutecamfonts/BebasNeue.otf");
			mEdittextView.setTypeface(externalFont);
			imm = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(mEdittextView, InputMethodManager.SHOW_IMPLICIT);
			mSeekBarLayout.setVisibility(View.GONE);
		}
			break;
		// Fonts and colours share the filter section: the text scroller replaces the effect
		// scroller at the share bar's height. isfilterGalVisable is left unchanged, so back
		// returns to the text edit bar while the flag is false.
		case 2: // Text styles
		{
			back_btn.setVisibility(View.VISIBLE);
			share_button.setVisibility(View.GONE);
			mMainBtnLayout.setVisibility(View.GONE);
			mTextAlignBtnLayout.setVisibility(View.GONE);
			mTextAdjustBtnLayout.setVisibility(View.GONE);
			mTxtEditBtnLayout.setVisibility(View.GONE);
			filterLayout_sec.setVisibility(View.VISIBLE);
			filterGallery.startAnimation(animsgallerybtn);
			eneterfontLayout.setVisibility(View.GONE);
			mSeekBarLayout.setVisibility(View.GONE);
			textScrollView.setVisibility(View.VISIBLE);
			filterScrollView.setVisibility(View.GONE);

			ViewGroup.LayoutParams params = filterLayout_sec
					.getLayoutParams();
			params.height = share_layout.getHeight();
			filterLayout_sec.setLayoutParams(params);
			textScrollView.startAnimation(animsgallerybtn);
			setTextStyles();

		}
			break;

		case 3:// color Picker

		{
			back_btn.setVisibility(View.VISIBLE);
			share_button.setVisibility(View.GONE);
			mMainBtnLayout.setVisibility(View.GONE);
			mTextAlignBtnLayout.setVisibility(View.GONE);
			mTextAdjustBtnLayout.setVisibility(View.GONE);
			mTxtEditBtnLayout.setVisibility(View.GONE);
			filterLayout_sec.setVisibility(View.VISIBLE);
			filterGallery.startAnimation(animsgallerybtn);
			eneterfontLayout.setVisibility(View.GONE);
			mSeekBarLayout.setVisibility(View.GONE);
			textScrollView.setVisibility(View.VISIBLE);
			filterScrollView.setVisibility(View.GONE);

			ViewGroup.LayoutParams params = filterLayout_sec
					.getLayoutParams();
			params.height = share_layout.getHeight();
			filterLayout_sec.setLayoutParams(params);
			textScrollView.startAnimation(animsgallerybtn);
			setColorBackground();

		}
			break;

		case 4: // Text Edit Aligns
		{
			back_btn.setVisibility(View.VISIBLE);
			share_button.setVisibility(View.GONE);
			mMainBtnLayout.setVisibility(View.GONE);
			mTextAlignBtnLayout.setVisibility(View.VISIBLE);
			mTextAlignBtnLayout.startAnimation(animsgallerybtn);
			mTextAdjustBtnLayout.setVisibility(View.GONE);
			mTxtEditBtnLayout.setVisibility(View.GONE);
			filterLayout_sec.setVisibility(View.GONE);
			eneterfontLayout.setVisibility(View.GONE);
			mSeekBarLayout.setVisibility(View.GONE);
		}
			break;
		// The adjust bar opens on the letter-spacing tab.
		case 5: // Text Edit Adjust
		{
			back_btn.setVisibility(View.VISIBLE);
			share_button.setVisibility(View.GONE);
			mMainBtnLayout.setVisibility(View.GONE);
			mTextAlignBtnLayout.setVisibility(View.GONE);
			mTextAdjustBtnLayout.setVisibility(View.VISIBLE);
			mTextAdjustBtnLayout.startAnimation(animsgallerybtn);
			mTxtEditBtnLayout.setVisibility(View.GONE);
			filterLayout_sec.setVisibility(View.GONE);
			eneterfontLayout.setVisibility(View.GONE);
			mSeekBarLayout.setVisibility(View.VISIBLE);
			mTextGapSeek.setVisibility(View.VISIBLE);
			mLineGapSeek.setVisibility(View.GONE);
			mOpacitySeek.setVisibility(View.GONE);
			mShadowSeek.setVisibility(View.GONE);
			activeTextGap();
		}
			break;
		case 6: // Text Edit Delete

			// Removes the frame child that is a TextView with a tag equal to textViewId, then
			// returns to the main bar. The tag is an Integer, so equals compares it with the
			// autoboxed textViewId by value. Nothing happens before the first label is added.
			if (tv != null) {

				for (int i = 0; i < mFrameLayout.getChildCount(); i++) {
					if (mFrameLayout.getChildAt(i) instanceof TextView) {

						if (mFrameLayout.getChildAt(i).getTag().equals(textViewId))
						{
							mFrameLayout.removeView(mFrameLayout
								.getChildAt(i));
						mFrameLayout.invalidate();
						back_btn.setVisibility(View.GONE);
						share_button.setVisibility(View.VISIBLE);
						mMainBtnLayout.setVisibility(View.VISIBLE);
						mMainBtnLayout.startAnimation(animsgallerybtn);
						mTextAlignBtnLayout.setVisibility(View.GONE);
						mTextAdjustBtnLayout.setVisibility(View.GONE);
						mTxtEditBtnLayout.setVisibility(View.GONE);
						filterLayout_sec.setVisibility(View.GONE);
						eneterfontLayout.setVisibility(View.GONE);
						mSeekBarLayout.setVisibility(View.GONE);
						}
					}
				}
			}

			break;
		// Tags 7, 8 and 9 set left, centre or right gravity on the label tagged textViewId.
		case 7:// LEFT ALIGN
		{
			if (tv != null) {

				LetterSpacingTextView tv = (LetterSpacingTextView) mFrameLayout
						.findViewWithTag(textViewId);
				if (tv != null)
					tv.setGravity(Gravity.LEFT);

			}
		}
			break;
		case 8:// Center Align text
		{
			if (tv != null) {

				LetterSpacingTextView tv = (LetterSpacingTextView) mFrameLayout
						.findViewWithTag(textViewId);
				if (tv != null)
					tv.setGravity(Gravity.CENTER);

			}
		}
			break;

		case 9: // Text Align Right
		{

			if (tv != null) {

				LetterSpacingTextView tv = (LetterSpacingTextView) mFrameLayout
						.findViewWithTag(textViewId);

				if (tv != null)
					tv.setGravity(Gravity.RIGHT);

			}

		}
			break;

		case 10: // Text Edit Text Gap
		{
			mTextGapSeek.setVisibility(View.VISIBLE);
			mLineGapSeek.setVisibility(View.GONE);
			mOpacitySeek.setVisibility(View.GONE);
			mShadowSeek.setVisibility(View.GONE);
			activeTextGap();
		}
			break;
		// Opening the line-gap tab on an image wider than tall halves the spacing step: progress 4
		// then gives a 2.0 multiplier instead of 4.0.
		case 11: // Text Line Gap
		{
			if(filterBitmap.getWidth()>filterBitmap.getHeight()){
				seekbarMuliplier=0.5f;
			}
			mTextGapSeek.setVisibility(View.GONE);
			mLineGapSeek.setVisibility(View.VISIBLE);
			mOpacitySeek.setVisibility(View.GONE);

			mShadowSeek.setVisibility(View.GONE);
			activeLineGap();
		}
			break;
		case 12:
			mTextGapSeek.setVisibility(View.GONE);
			mLineGapSeek.setVisibility(View.GONE);
			mOpacitySeek.setVisibility(View.VISIBLE);
			mShadowSeek.setVisibility(View.GONE);
			activeOpacity();
			break;
		case 13:
			mTextGapSeek.setVisibility(View.GONE);
			mLineGapSeek.setVisibility(View.GONE);
			mOpacitySeek.setVisibility(View.GONE);
			mShadowSeek.setVisibility(View.VISIBLE);
			activeShadow();
			break;

		// Adds a label only if the entry is non-blank after trimming; a blank entry just returns
		// to the main bar. The frame size captured here becomes MyOnTouch's drag bounds.
		case 15: // Add the entered text to the frame
			imm = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEdittextView.getWindowToken(), 0);
			layoutWidth = mFrameLayout.getWidth();
			layoutHeight = mFrameLayout.getHeight();
			if (!mEdittextView.getText().toString().trim().matches("")) {

				FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

				textParams.gravity = Gravity.CENTER;

				// The new label is centred in the frame, capped at the frame width, white, 60 sp
				// in the default font and tagged with the next counter value. It becomes the
				// edited label before the text edit bar opens.
				tv = new LetterSpacingTextView(getActivity());

				tv.setLayoutParams(textParams);

				tv.setMaxWidth(layoutWidth);

				tv.setText(mEdittextView.getText());

				TagTextview += 1;

				textViewId = TagTextview;
				tv.setTag(TagTextview);

				tv.setTextSize(60);
				externalFont = Typeface.createFromAsset(getActivity().getAssets(),
						"cutecamfonts/BebasNeue.otf");

				tv.setTypeface(externalFont);

				tv.setTextColor(Color.WHITE);

				// Each label gets its own MyOnTouch, so the grip offsets are kept per label.
				tv.setOnTouchListener(new MyOnTouch());
				mFrameLayout.addView(tv);

				back_btn.setVisibility(View.VISIBLE);
				share_button.setVisibility(View.GONE);
				mMainBtnLayout.setVisibility(View.GONE);
				mTextAlignBtnLayout.setVisibility(View.GONE);
				mTextAdjustBtnLayout.setVisibility(View.GONE);
				mTxtEditBtnLayout.setVisibility(View.VISIBLE);
				mTxtEditBtnLayout.startAnimation(animsgallerybtn);
				filterLayout_sec.setVisibility(View.GONE);
				eneterfontLayout.setVisibility(View.GONE);
				mSeekBarLayout.setVisibility(View.GONE);

			} else {
				imm = (InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEdittextView.getWindowToken(), 0);

				back_btn.setVisibility(View.GONE);
				share_button.setVisibility(View.VISIBLE);
				mMainBtnLayout.setVisibility(View.VISIBLE);
				mTextAlignBtnLayout.setVisibility(View.GONE);
				mTextAdjustBtnLayout.setVisibility(View.GONE);
				mMainBtnLayout.startAnimation(animsgallerybtn);
				mTxtEditBtnLayout.setVisibility(View.GONE);
				filterLayout_sec.setVisibility(View.GONE);
				eneterfontLayout.setVisibility(View.GONE);
				mSeekBarLayout.setVisibility(View.GONE);
			}

			break;

		// Calls disableall, then opens the sticker picker; its result arrives in onActivityResult
		// under STICKER_REQUEST_CODE.
		case 16:
			disableall();
			startActivityForResult(new Intent(getActivity(),
					MainStickerActivity.class), STICKER_REQUEST_CODE);
			break;

		default:
			break;
		}

	}

	/**
	 * Calls ClipArt.disable on every sticker in the frame and skips labels and other children.
	 */
	public void disableall() {
		for (int i = 0; i < mFrameLayout.getChildCount(); i++) {
			if (mFrameLayout.getChildAt(i) instanceof ClipArt) {
				((ClipArt) mFrameLayout.getChildAt(i)).disable();
			}
		}
	}

	/**
	 * Flip option passed to resizeImage.flip; only front-camera images use HORIZONTAL.
	 */
	public static enum Direction {
		no_flip, HORIZONTAL
	}

	/**
	 * View Initialisation
	 */
	private void initViews() {
		// Binds the text editing views. It relies on size being set in onCreateView, so every text
		// edit icon gets the same side as the main toolbar icons.
		mTextAddBtn = (ImageView) view.findViewById(R.id.text_add_btn);
		mfontBtn = (ImageView) view.findViewById(R.id.text_font_btn);
		mColorBtn = (ImageView) view.findViewById(R.id.text_color_btn);
		mAlignBtn = (ImageView) view.findViewById(R.id.text_align_btn);
		mAdjustBtn = (ImageView) view.findViewById(R.id.text_adjust_btn);
		mTextDeleteBtn = (ImageView) view.findViewById(R.id.text_delete_btn);
		mLeftAlignBtn = (ImageView) view.findViewById(R.id.left_align_btn);
		mRightAlignBtn = (ImageView) view.findViewById(R.id.right_align_btn);
		mCenterAlignBtn = (ImageView) view.findViewById(R.id.center_align_btn);
		mTextGapBtn = (ImageView) view.findViewById(R.id.text_gap_btn);
		mTextLineGapBtn = (ImageView) view.findViewById(R.id.line_gap_btn);
		mTextOpacityBtn = (ImageView) view.findViewById(R.id.opacity_btn);
		mTextShadowBtn = (ImageView) view.findViewById(R.id.shadow_btn);
		mSeekBarLayout = (FrameLayout) view.findViewById(R.id.seekbars_lay);
		text_ok_fab = (FloatingActionButton) view
				.findViewById(R.id.text_ok_fab);
		text_cancel_fab = (FloatingActionButton) view
				.findViewById(R.id.text_cancel_fab);

		mTextGapTextView = (TextView) view.findViewById(R.id.text_gap_txt);
		mLinegapTextView = (TextView) view.findViewById(R.id.line_gap_txt);
		mOpacityTextView = (TextView) view.findViewById(R.id.opacity_txt);
		mShadowTextView = (TextView) view.findViewById(R.id.shadow_txt);

		mTextAddBtn.getLayoutParams().height = size;
		mTextAddBtn.getLayoutParams().width = size;
		mfontBtn.getLayoutParams().height = size;
		mfontBtn.getLayoutParams().width = size;
		mColorBtn.getLayoutParams().height = size;
		mColorBtn.getLayoutParams().width = size;
		mAlignBtn.getLayoutParams().height = size;
		mAlignBtn.getLayoutParams().width = size;
		mAdjustBtn.getLayoutParams().height = size;
		mAdjustBtn.getLayoutParams().width = size;
		mTextDeleteBtn.getLayoutParams().height = size;
		mTextDeleteBtn.getLayoutParams().width = size;
		mLeftAlignBtn.getLayoutParams().height = size;
		mLeftAlignBtn.getLayoutParams().width = size;
		mRightAlignBtn.getLayoutParams().height = size;
		mRightAlignBtn.getLayoutParams().width = size;
		mCenterAlignBtn.getLayoutParams().height = size;
		mCenterAlignBtn.getLayoutParams().width = size;
		mTextGapBtn.getLayoutParams().height = size;
		mTextGapBtn.getLayoutParams().width = size;
		mTextLineGapBtn.getLayoutParams().height = size;
		mTextLineGapBtn.getLayoutParams().width = size;
		mTextOpacityBtn.getLayoutParams().height = size;
		mTextOpacityBtn.getLayoutParams().width = size;
		mTextShadowBtn.getLayoutParams().height = size;
		mTextShadowBtn.getLayoutParams().width = size;

		mTextAddTxt = (TextView) view.findViewById(R.id.text_add_txt);

		// The four button bars that back handling and textEditOnCLick switch between: the main
		// bar, the text edit bar, the align bar and the adjust bar.
		mMainBtnLayout = (LinearLayout) view.findViewById(R.id.sharesubLay);
		mTxtEditBtnLayout = (LinearLayout) view
				.findViewById(R.id.texteditsublayout);
		mTextAlignBtnLayout = (LinearLayout) view
				.findViewById(R.id.text_align_btnlayout);
		mTextAdjustBtnLayout = (LinearLayout) view
				.findViewById(R.id.Adjustlayout);
		mTextGapSeek = (SeekBar) view.findViewById(R.id.textgap_seekbar);

		mLineGapSeek = (SeekBar) view.findViewById(R.id.linegap_seekbar);
		mOpacitySeek = (SeekBar) view.findViewById(R.id.opacity_seekbar);
		mShadowSeek = (SeekBar) view.findViewById(R.id.shadow_seekbar);

		eneterfontLayout = (LinearLayout) view.findViewById(R.id.eneterfont);
		mEdittextView = (EditText) view.findViewById(R.id.writetext);

	}

}
