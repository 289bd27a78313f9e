/*
 * Hosts the photo preview fragment, and on request from fragments through two listener interfaces,
 * it also shows a second preview fragment with a row of share buttons for a saved image. onCreate
 * measures the action bar and screen, then sizes the buttons and wires them to verificaShareApp,
 * which reads sharePath. startShare records that path, swaps sharePreviewLayout in for
 * mainLayoutContainter and stacks the SDK preview fragment, and onBackPressed reverses the swap.
 * Fragment tags and back-stack names are the strings these methods compare, so loadFragment,
 * startShare and onBackPressed must keep them in step.
 */
package com.alnoza.cutecam.share;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alnoza.cutecam.R;
import com.alnoza.stylebaby.SDKMasterPreviewProFragment;
import com.alnoza.stylebaby.support.AppUtils;

import java.io.File;

public class FragmentMainActivity extends FragmentActivity implements Preview1.PriviewFragmentInteractionListener,
        SDKMasterPreviewProFragment.OnSDKPreviewFragmentInteractionListener {

    public static final String WHATSAPP = "com.whatsapp";
    public static final String FACEBOOK = "com.facebook.katana";
    public static final String TWITTER = "com.twitter.android";
    public static final String INSTAGRAM = "com.instagram.android";
    public static final String EMAIL = "com.google.android.gm";
    /**
     * Pixel height of the theme's actionBarSize, filled by initViewFraSize; it stays 0 if the
     * theme does not resolve that attribute.
     */
    private int actionBarHeight;
    TypedValue tv;

    int screenHeight, screenWidth;
    private Preview1 mPeview;
    private RelativeLayout sharePreviewLayout;
    private ProgressDialog advdialog;
    private FrameLayout mainLayoutContainter;
    /**
     * Path of the image to share, null until startShare runs; each share button reads it at click
     * time, so a later startShare changes what every button sends.
     */
    private String sharePath = null;
    private ProgressDialog progressdialog;

    /**
     * Sizes each share button to a square of 70% of the action bar height, cast down to int: a
     * 56dp bar at density 2.0 is 112 px, giving 78 px (78.4 truncated). It must run after
     * initViewFraSize, or actionBarHeight is 0 and the buttons get zero size. It also caches the
     * two containers that startShare and onBackPressed toggle.
     */
    private void initShareViews() {
        int btnH = (int) (0.7 * actionBarHeight);
        sharePreviewLayout = (RelativeLayout) findViewById(R.id.share_preview_lay);
        mainLayoutContainter = (FrameLayout) findViewById(R.id.frameLayout);
        Button pv_instagram = (Button) findViewById(R.id.pv_instagram);
        pv_instagram.getLayoutParams().height = btnH;
        pv_instagram.getLayoutParams().width = btnH;

        Button pv_facebook = (Button) findViewById(R.id.pv_facebook);
        pv_facebook.getLayoutParams().height = btnH;
        pv_facebook.getLayoutParams().width = btnH;

        Button pv_twitter = (Button) findViewById(R.id.pv_twitter);
        pv_twitter.getLayoutParams().height = btnH;
        pv_twitter.getLayoutParams().width = btnH;

        Button pb_mail = (Button) findViewById(R.id.pv_mail);
        pb_mail.getLayoutParams().height = btnH;
        pb_mail.getLayoutParams().width = btnH;

        Button pb_whatsapp = (Button) findViewById(R.id.pv_whatapp);
        pb_whatsapp.getLayoutParams().height = btnH;
        pb_whatsapp.getLayoutParams().width = btnH;

        // All five listeners pass their package constant and the current sharePath to
        // verificaShareApp; only the first three show a toast first.
        pv_instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "Istagram", Toast.LENGTH_SHORT).show();
                verificaShareApp(INSTAGRAM, sharePath);
            }
        });
        pv_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "Facebook", Toast.LENGTH_SHORT).show();
                verificaShareApp(FACEBOOK, sharePath);
            }
        });
        pv_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "Twitter", Toast.LENGTH_SHORT).show();
                verificaShareApp(TWITTER, sharePath);
            }
        });

        pb_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verificaShareApp(EMAIL, sharePath);
            }
        });

        pb_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verificaShareApp(WHATSAPP, sharePath);
            }
        });

    }

    /**
     * Adds rather than replaces, so the fragment sits on top of whatever is in frameLayout. The
     * tag and back-stack name are both "Preview1", and onCreate looks the fragment up by that tag
     * after recreation. commitAllowingStateLoss lets the commit go through even after state has
     * been saved, at the cost of losing the transaction if the activity is then recreated.
     */
    private void loadFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.editor_old_fragment_slide_left_enter, R.anim.editor_old_fragment_slide_left_exit,
                        R.anim.editor_old_fragment_slide_right_enter, R.anim.editor_old_fragment_slide_right_exit)
                .add(R.id.frameLayout, fragment, "Preview1")
                .addToBackStack("Preview1")
                .commitAllowingStateLoss();
    }

    /**
     * Turns system auto-rotation off, then checks that the target package is installed. If it is
     * missing, the method opens its store page (or says that no app can) and returns false. If it
     * is present, it sends ACTION_SEND limited to that package. It also returns false when building
     * the stream extra throws.
     */
    private boolean verificaShareApp(String pacote, String file) {
        boolean installed = false;
        // The system auto-rotate setting is written to 0 before any check, so it changes even when
        // the package turns out to be missing.
        setAutoOrientationEnabled(this, false);
        try {
            // Used only as a presence test: the returned info is discarded, and a missing package
            // throws NameNotFoundException.
            getPackageManager().getApplicationInfo(pacote, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK puts the store screen in its own task rather than on this activity's stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + pacote));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getApplicationContext(), "No app can open the store", Toast.LENGTH_SHORT).show();
            }
            installed = false;
        }
        if (installed) {
            // Callers pass the class constants, so the case-insensitive match behaves like an
            // exact one here.
            if (pacote.equalsIgnoreCase(INSTAGRAM)) {
                Uri imageUri = Uri.fromFile(new File(file));
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                shareIntent.setPackage(INSTAGRAM);
                startActivity(shareIntent);
            } else {
                Intent extShare = new Intent();
                extShare.setAction(Intent.ACTION_SEND);
                extShare.setPackage(pacote);
                // Only the EMAIL target gets a subject and body text; other packages receive just
                // the image stream.
                if (pacote.equalsIgnoreCase(EMAIL)) {
                    extShare.putExtra(Intent.EXTRA_SUBJECT, "CuteCam");
                    extShare.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.photoshare");
                }
                try {
                    // The read-grant flag is added only from API 23 (M) upward.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        extShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    // With a null path, new File throws NullPointerException here, and the catch
                    // turns that into a false return without starting any activity.
                    extShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(file)));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
                }
                extShare.setType("image/jpeg");
                startActivity(extShare);
            }
        }
        // true means the share intent was started; false means the package was missing, in which
        // case the store page was opened or a toast shown.
        return installed;
    }

    /**
     * Resolves android:actionBarSize from the current theme and converts its complex dimension to
     * pixels with the display metrics; for 56dp at density 3.0 the result is 168. It also records
     * the full display size in pixels.
     */
    void initViewFraSize() {
        tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight =
                    TypedValue.complexToDimensionPixelSize(tv.data,
                            getResources().getDisplayMetrics());
        }
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
    }

    @Override
    public void onBackPressed() {
        // Back handling has three cases. With an empty back stack, the default behaviour finishes
        // the activity. If the SDK preview fragment is on top, it is popped and the share layout
        // is swapped back out, undoing startShare. With exactly one entry left, the Preview1 entry
        // from loadFragment, the press is delegated to mPeview. Any other state consumes the press
        // without action.
        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        String topName = AppUtils.getTopBackStackName(getSupportFragmentManager());
        if (backStackCount == 0)
            super.onBackPressed();
        else if (topName != null && topName.equalsIgnoreCase(SDKMasterPreviewProFragment.class.getSimpleName())) {
            // popBackStackImmediate runs the pop now, so the visibility swap below happens after
            // the fragment is gone.
            getSupportFragmentManager().popBackStackImmediate();
            System.gc();
            sharePreviewLayout.setVisibility(View.GONE);
            mainLayoutContainter.setVisibility(View.VISIBLE);
        } else if (backStackCount == 1) {
            mPeview.OnBackFragmentMethod();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.fragment_preview);
        // After a recreation the fragment manager has restored Preview1 and its back stack entry.
        mPeview = (Preview1) getSupportFragmentManager().findFragmentByTag("Preview1");
        // Only a first creation adds a new Preview1; adding again after recreation would stack a
        // second copy over the restored one.
        if (mPeview == null) {
            mPeview = new Preview1();
            loadFragment(mPeview);
        }

        // Order matters: initShareViews sizes the buttons from actionBarHeight, which
        // initViewFraSize sets.
        initViewFraSize();
        initShareViews();
    }

    @Override
    public void popupFragmentAndFinishActivity() {

        // Pops the top back-stack entry synchronously before finish, so the fragment is removed
        // while the activity is still running.
        getSupportFragmentManager().popBackStackImmediate();

        finish();
    }

    /**
     * Writing Settings.System needs the write-settings permission; if the write throws, for
     * example with a SecurityException, the stack trace is printed and the caller carries on.
     */
    void setAutoOrientationEnabled(Context context, boolean enabled) {
        try {
            Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, enabled ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showDialog() {
        // Each call builds a fresh non-cancelable dialog and overwrites advdialog, so
        // stopSDKAnimation dismisses the one created last.
        advdialog = new ProgressDialog(this);
        advdialog.setTitle("Loading Please Wait");
        advdialog.setCanceledOnTouchOutside(false);
        advdialog.setIndeterminate(false);
        advdialog.setCancelable(false);
        advdialog.show();
    }

    @Override
    public void startSDKForProduct(Intent intent) {
        startActivity(intent);
        // overridePendingTransition applies to the transition just started, so it has to follow
        // startActivity.
        overridePendingTransition(R.anim.editor_slide_in_right, R.anim.editor_slide_out_left);
    }

    @Override
    public void startShare(String path) {
        // Stored before the swap so the share buttons, already wired in initShareViews, send this
        // path.
        sharePath = path;
        sharePreviewLayout.setVisibility(View.VISIBLE);
        mainLayoutContainter.setVisibility(View.GONE);

        SDKMasterPreviewProFragment fragmentSDK = SDKMasterPreviewProFragment.newInstance(path);
        // If an SDK preview fragment is already on top, it is popped first, so repeated calls
        // replace it instead of layering another.
        String topName = AppUtils.getTopBackStackName(getSupportFragmentManager());
        if (topName != null && topName.equalsIgnoreCase(SDKMasterPreviewProFragment.class.getSimpleName())) {
            getSupportFragmentManager().popBackStackImmediate();
        }
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.editor_old_fragment_slide_left_enter, R.anim.editor_old_fragment_slide_left_exit,
                        R.anim.editor_old_fragment_slide_right_enter, R.anim.editor_old_fragment_slide_right_exit)
                .add(R.id.erasor_promotion_layout_, fragmentSDK, SDKMasterPreviewProFragment.class.getSimpleName())
                .addToBackStack(SDKMasterPreviewProFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    @Override
    public void stopSDKAnimation() {
        // The null check covers a call made before showDialog ever ran.
        if (advdialog != null) {
            advdialog.dismiss();
        }
    }


    public void textEditOnCLick(View view) {
        // Forwards to the Preview1 instance found or created in onCreate.
        mPeview.textEditOnCLick(view);
    }

}
