/*
 * The fragment form of the same share panel. newInstance packs a package name and an image path
 * into the arguments, onCreate unpacks them, and onCreateView inflates the layout, measures the
 * action bar and screen through the host activity, then sizes and wires five share buttons. Each
 * button calls verificaShareApp with its package constant and imagePath. That method disables
 * auto-rotation, then either opens the store page for a missing package or sends ACTION_SEND
 * restricted to the package with the image as a file URI. Most calls go through getActivity(), so
 * they need the fragment to be attached.
 */
package com.alnoza.cutecam.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnoza.cutecam.R;

import java.io.File;

public class ShareFragment extends Fragment {

    /**
     * Argument keys shared by newInstance and onCreate; changing one without the other leaves the
     * field null.
     */
    private static final String ARG_PACKAGE_NAME = "param1";
    private static final String ARG_IMAGE_PATH = "param2";
    /**
     * Root view kept from onCreateView; initView looks the buttons up through it because getView()
     * still returns null while onCreateView is running.
     */
    View view;
    private String packageName;
    /**
     * Null if the fragment was created without arguments or without an image path; every button
     * reads it when clicked.
     */
    private String imagePath;
    public static final String WHATSAPP   = "com.whatsapp";
    public static final String FACEBOOK   = "com.facebook.katana";
    public static final String TWITTER    = "com.twitter.android";
    public static final String INSTAGRAM  = "com.instagram.android";
    public static final String EMAIL      = "com.google.android.gm";
    /**
     * Pixel height of actionBarSize, set by initViewFraSize; it stays 0 if the theme lacks the
     * attribute.
     */
    private int actionBarHeight;
    TypedValue tv;

    int screenHeight,screenWidth;

    /**
     * Makes each button a square of 0.7 × actionBarHeight cast to int, so 112 px gives 78 px. It
     * must run after initViewFraSize and after view is inflated.
     */
    private void initView() {
        int btnH = (int) (0.7 * actionBarHeight);

        Button pv_instagram=(Button)view.findViewById(R.id.pv_instagram);
        pv_instagram.getLayoutParams().height=btnH;
        pv_instagram.getLayoutParams().width=btnH;

        Button pv_facebook=(Button)view.findViewById(R.id.pv_facebook);
        pv_facebook.getLayoutParams().height=btnH;
        pv_facebook.getLayoutParams().width=btnH;

        Button pv_twitter=(Button)view.findViewById(R.id.pv_twitter);
        pv_twitter.getLayoutParams().height=btnH;
        pv_twitter.getLayoutParams().width=btnH;

        Button pb_mail=(Button)view.findViewById(R.id.pv_mail);
        pb_mail.getLayoutParams().height=btnH;
        pb_mail.getLayoutParams().width=btnH;

        Button  pb_whatsapp=(Button)view.findViewById(R.id.pv_whatapp);
        pb_whatsapp.getLayoutParams().height=btnH;
        pb_whatsapp.getLayoutParams().width=btnH;

        pv_instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(),"Istagram",Toast.LENGTH_SHORT).show();
                verificaShareApp(INSTAGRAM,imagePath);
            }
        });
        pv_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(),"Facebook",Toast.LENGTH_SHORT).show();
                verificaShareApp(FACEBOOK,imagePath);
            }
        });
        pv_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(),"Twitter",Toast.LENGTH_SHORT).show();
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
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ShareFragment.
     */
    public static ShareFragment newInstance(String packageName, String imagePath) {
        ShareFragment fragment = new ShareFragment();
        Bundle args = new Bundle();
        // Arguments set with setArguments are kept by the framework and handed back when the
        // fragment is recreated, so the values go into a Bundle rather than straight into fields.
        args.putString(ARG_PACKAGE_NAME, packageName);
        args.putString(ARG_IMAGE_PATH, imagePath);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns true once ACTION_SEND is started for an installed package. It returns false if the
     * package is missing, in which case the store page is started instead, or if building the
     * stream extra throws, such as new File(null) in the generic branch.
     */
    private boolean verificaShareApp(String pacote, String file)
    {
        boolean installed = false;
        // The system setting is written before the presence check, so it changes even when the
        // package is missing.
        setAutoOrientationEnabled( getActivity(), false);
        try {
            // Only the exception matters here; the returned ApplicationInfo is discarded.
            getActivity().getPackageManager().getApplicationInfo(pacote, PackageManager.GET_ACTIVITIES);
            installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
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
                // Only the EMAIL target adds subject and body text.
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
        // The activity's theme is used because actionBarSize is a theme attribute; with 56dp at
        // density 3.0 the result is 168 px.
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight =
                    TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());

        }
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
    }

    public ShareFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guards against a fragment built with the public constructor and no arguments; both
        // fields then stay null.
        if (getArguments() != null) {
            packageName = getArguments().getString(ARG_PACKAGE_NAME);
            imagePath = getArguments().getString(ARG_IMAGE_PATH);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_effect, container, false);
        // Runs after inflation and before the view is returned, so view is set by the time
        // initView uses it.
        initViewFraSize();
        initView();
        return view;
    }



    @Override
    public void onDetach() {
        super.onDetach();

    }
    void setAutoOrientationEnabled(Context context, boolean enabled) {
        try {
            // Writing Settings.System needs the write-settings permission; any exception is
            // printed and swallowed.
            Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, enabled ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class ViewHolder{
        private ImageView filterIcon;
        private TextView filterTitle;
    }


}
