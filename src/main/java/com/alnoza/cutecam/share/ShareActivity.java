/*
 * A standalone screen that shares one image, whose path arrives as the "shareimagepath" intent
 * extra, through five buttons that are each bound to a target package. onCreate reads the path and
 * measures the action bar, then sizes and wires the buttons. Each click goes to verificaShareApp,
 * which opens the store page when the package is missing and otherwise sends ACTION_SEND
 * restricted to that package.
 */
package com.alnoza.cutecam.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alnoza.cutecam.R;

import java.io.File;

public class ShareActivity extends AppCompatActivity {
    /**
     * Null when the launching intent lacks the extra; every button reads it at click time.
     */
    private String imagePath=null;
    public static final String WHATSAPP   = "com.whatsapp";
    public static final String FACEBOOK   = "com.facebook.katana";
    public static final String TWITTER    = "com.twitter.android";
    public static final String INSTAGRAM  = "com.instagram.android";
    public static final String EMAIL      = "com.google.android.gm";
    /**
     * Set by initViewFraSize; it stays 0 if the theme lacks actionBarSize, which would make every
     * button zero-sized.
     */
    private int actionBarHeight;
    TypedValue tv;

    int screenHeight,screenWidth;

    /**
     * Buttons become squares of 0.7 × actionBarHeight truncated to int; for example, a 48dp bar at
     * density 2.0 is 96 px and gives 67 px. initViewFraSize must have run first.
     */
    private void initView() {
        int btnH = (int) (0.7 * actionBarHeight);

      Button pv_instagram=(Button)findViewById(R.id.pv_instagram);
        pv_instagram.getLayoutParams().height=btnH;
        pv_instagram.getLayoutParams().width=btnH;

        Button pv_facebook=(Button)findViewById(R.id.pv_facebook);
        pv_facebook.getLayoutParams().height=btnH;
        pv_facebook.getLayoutParams().width=btnH;

        Button pv_twitter=(Button)findViewById(R.id.pv_twitter);
        pv_twitter.getLayoutParams().height=btnH;
        pv_twitter.getLayoutParams().width=btnH;

        Button pb_mail=(Button)findViewById(R.id.pv_mail);
        pb_mail.getLayoutParams().height=btnH;
        pb_mail.getLayoutParams().width=btnH;

        Button  pb_whatsapp=(Button)findViewById(R.id.pv_whatapp);
        pb_whatsapp.getLayoutParams().height=btnH;
        pb_whatsapp.getLayoutParams().width=btnH;

        pv_instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"Istagram",Toast.LENGTH_SHORT).show();
                verificaShareApp(INSTAGRAM,imagePath);
            }
        });
        pv_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"Facebook",Toast.LENGTH_SHORT).show();
                verificaShareApp(FACEBOOK,imagePath);
            }
        });
        pv_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"Twitter",Toast.LENGTH_SHORT).show();
                verificaShareApp(TWITTER,imagePath);
            }
        });

        pb_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verificaShareApp(EMAIL,imagePath);
            }
        });

        pb_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verificaShareApp(WHATSAPP,imagePath);
            }
        });

    }
    /**
     * Disables system auto-rotation, then tests whether pacote is installed. If it is missing, the
     * method starts the store page for it and returns false. If it is present, the method builds
     * ACTION_SEND limited to that package with the image as a file URI stream and returns true.
     * The exception is when building the stream throws, such as new File(null) for a null
     * imagePath in the generic branch, which returns false.
     */
    private boolean verificaShareApp(String pacote, String file)
    {
        boolean installed = false;
        setAutoOrientationEnabled(this, false);
        try {
            getPackageManager().getApplicationInfo(pacote, PackageManager.GET_ACTIVITIES);
            installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The store intent runs in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id="+pacote));
            startActivity(intent);
            installed = false;
        }
        if(installed)
        {
            if(pacote.equalsIgnoreCase(INSTAGRAM)){
                Uri imageUri = Uri.fromFile(new File(file));
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                shareIntent.setPackage(INSTAGRAM);
                startActivity(shareIntent);
            }else{
                Intent extShare = new Intent();
                extShare.setAction(Intent.ACTION_SEND);
                extShare.setPackage(pacote);
                // Only the EMAIL target gets a subject and body text.
                if(pacote.equalsIgnoreCase(EMAIL))
                {
                    extShare.putExtra(Intent.EXTRA_SUBJECT, "StyleBaby Support");
                    extShare.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.photoshare");
                }
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        extShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    extShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(file)));
                }
                catch(Exception ex) {
                    ex.printStackTrace();
                    return false;
                }
                extShare.setType("image/jpeg");
                startActivity(extShare);
            }
        }
        return installed;
    }

    void  initViewFraSize(){
        tv = new TypedValue();
        // Converts the theme's complex actionBarSize to pixels; for 56dp at density 3.0 that is
        // 168 px.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight =
                    TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());

        }
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
         screenWidth = displaymetrics.widthPixels;
         screenHeight = displaymetrics.heightPixels;
    }

    @Override
    public void onBackPressed() {
        // Called after super, which finishes the activity by default, so the given animations
        // replace the default exit transition.
        super.onBackPressed();
        overridePendingTransition(R.anim.editor_slide_in_right, R.anim.editor_slide_out_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold all five button ids used by initView, whose casts and
        // getLayoutParams calls assume they exist.
        setContentView(R.layout.activity_main2);
        imagePath=getIntent().getStringExtra("shareimagepath");
        // initViewFraSize must precede initView so that actionBarHeight is set when the buttons
        // are sized.
        initViewFraSize();
        initView();
    }
    void setAutoOrientationEnabled(Context context, boolean enabled)
    {
        try {
            // Needs the write-settings permission; a thrown exception is only printed, so sharing
            // continues either way.
            Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, enabled ? 1 : 0);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
