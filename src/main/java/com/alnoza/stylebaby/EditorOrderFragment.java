/*
 * Shows two tabs: a delivery-address form saved to the default shared preferences, and a list of
 * the user's orders fetched from a server. onCreateView wires the tabs, binds a RecyclerView to
 * the static orderList, calls initDeliveryForm, then starts FetchOrdersTask; saving the form
 * clears the list and starts that task again. FetchOrdersTask and FetchOrderTask both open the
 * looping GIF dialog from showDownloadDialog in onPreExecute and POST multipart fields to
 * AppUtils.orderDetailUrl. They parse the JSON array of orders into OrderDetails on the background
 * thread. Back on the UI thread they dismiss the dialog and either refresh the list or open
 * showOrderDetails. gifView, progressDialog and the downloading flag are shared by the dialog and
 * whichever task is running, and each task run replaces them.
 */
package com.alnoza.stylebaby;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.andreabaccega.widget.FormEditText;
import com.alnoza.stylebaby.adapters.CountrySpinnerAdapter;
import com.alnoza.stylebaby.adapters.DesignItem;
import com.alnoza.stylebaby.adapters.EditorItemAdapter;
import com.alnoza.stylebaby.adapters.OrderAdapter;
import com.alnoza.stylebaby.adapters.OrderDetails;
import com.alnoza.stylebaby.gifView.EditorMasterGifImageView;
import com.alnoza.stylebaby.gifView.GifLoadTask;
import com.alnoza.stylebaby.support.Address;
import com.alnoza.stylebaby.support.AppUtils;
import com.alnoza.stylebaby.support.CategoryItem;
import com.alnoza.stylebaby.support.ProgressMultipartEntity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the OrderAdapter click listener in onCreateView, so a tap on a list row arrives
 * here through onOrderClicked with the row position.
 */
public class EditorOrderFragment extends Fragment implements OrderAdapter.OrderClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Static and shared by every instance. The OrderAdapter is built over this same list object,
     * so the code changes it in place (clear, addAll) and then calls notifyDataSetChanged instead
     * of replacing it. onDetach empties it, so the next instance starts with no rows.
     */
    public static List<OrderDetails> orderList = new ArrayList<>();
    RecyclerView orderRecyclerView;
    OrderAdapter orderAdapter;
    TextView errorMessage;
    /**
     * Pixel height resolved from the theme's actionBarSize in onCreateView and passed to
     * EditorItemAdapter; it stays 0 when the attribute does not resolve.
     */
    int actionBarHeight;
    TypedValue typedValue;
    EditText orderNumberField;
    ImageView searchButton;
    /**
     * Set by showDownloadDialog on every task run; handleResult stops and clears whichever
     * instance was created last.
     */
    EditorMasterGifImageView gifView;
    /**
     * A new dialog is built by each showDownloadDialog call; it cannot be cancelled, so it closes
     * only through the dismiss in a task's handleResult.
     */
    Dialog progressDialog;
    private TextView clearButton, addressText, addressHint;
    private EditText emailField, nameField, addressField, pincodeField, cityField, mobileField, stateField, lastNameField;
    private Button saveButton;
    private String paramOne, paramTwo;
    private OrderFragmentListener listener;
    RelativeLayout addressView;
    LinearLayout deliveryLayout;
    /**
     * Hold the values from the last successful save; countryCode is also rewritten whenever the
     * spinner selection changes.
     */
    public String email, name, street, pincode, city, state, telephone, lastName, countryCode;
    TextView addressEditButton;
    Spinner countrySpinner;
    CountrySpinnerAdapter countryAdapter;
    SharedPreferences prefs;
    Button orderTabButton, userTabButton;
    View rootView, userInfoView;
    LinearLayout myOrdersLayout;
    RelativeLayout orderLayout;
    int screenWidth, screenHeight;
    /**
     * After initDeliveryForm runs, this holds exactly one entry, "India", which is the only choice
     * the spinner offers.
     */
    ArrayList<String> countries = new ArrayList<String>();
    /**
     * Rebuilt either from preferences in initDeliveryForm or from the form fields on save; its
     * getters supply the text of the read-only address summary.
     */
    Address address = new Address();
    /**
     * True while a fetch is in progress. The GIF's stop listener restarts the animation only while
     * this is true, so handleResult sets it back to false to end the loop.
     */
    boolean downloading = false;

    public EditorOrderFragment() {
    }

    /**
     * Stores the two strings in the arguments bundle; onCreate reads them back into paramOne and
     * paramTwo under the same keys.
     */
    public static EditorOrderFragment newInstance(String param1, String param2) {
        EditorOrderFragment fragment = new EditorOrderFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Requires the whole string to match Android's EMAIL_ADDRESS pattern. The save handler calls
     * this only after every field validator and both length checks have passed.
     */
    private boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Must run after rootView is inflated, because every view lookup goes through it. If a saved
     * address exists (userStatus "1"), the fields are filled from preferences and a read-only
     * summary is shown. Otherwise the empty editable form and the save button are shown.
     */
    private void initDeliveryForm() {
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        deliveryLayout = (LinearLayout) rootView.findViewById(R.id.editor_delivery_parentLayout);
        addressView = (RelativeLayout) rootView.findViewById(R.id.editor_delivery_address_view);
        addressHint = (TextView) rootView.findViewById(R.id.img_txt_address);
        addressHint.setVisibility(View.GONE);
        clearButton = (TextView) rootView.findViewById(R.id.editor_delivery_clearField);
        addressText = (TextView) rootView.findViewById(R.id.editor_delivery_address_view_text);
        emailField = (EditText) rootView.findViewById(R.id.editor_delivery_email);
        nameField = (EditText) rootView.findViewById(R.id.editor_delivery_nameET);
        lastNameField = (EditText) rootView.findViewById(R.id.editor_delivery_last_nameET);
        addressField = (EditText) rootView.findViewById(R.id.editor_delivery_addressET);
        pincodeField = (EditText) rootView.findViewById(R.id.editor_delivery_pincodeET);
        cityField = (EditText) rootView.findViewById(R.id.editor_delivery_cityET);
        mobileField = (EditText) rootView.findViewById(R.id.editor_delivery_MobileNoET);
        stateField = (EditText) rootView.findViewById(R.id.editor_delivery_selectStateET);
        addressEditButton = (TextView) rootView.findViewById(R.id.editor_delivery_address_edit_Btn);
        saveButton = (Button) rootView.findViewById(R.id.editor_delivery_btn);
        saveButton.setText("Save Changes");
        countrySpinner = (Spinner) rootView.findViewById(R.id.editor_delivery_country_sp);
        // Rebuilds the country list so that it holds only "India", and creates it again if the
        // field is null.
        if (countries != null && countries.size() > 0) {
            countries.clear();
        }
        if (countries != null) {
            countries.add("India");
        } else {
            countries = new ArrayList<String>();
            countries.add("India");
        }
        // Any earlier adapter is emptied and invalidated before a new one is built over the
        // countries list.
        if (countryAdapter != null && countryAdapter.getCount() > 0) {
            countryAdapter.clear();
            countryAdapter.notifyDataSetInvalidated();
        }
        countryAdapter = new CountrySpinnerAdapter(getActivity(), R.layout.country_spinner_items, countries);
        countrySpinner.setAdapter(countryAdapter);
        countrySpinner.setSelection(0);
        // Maps the chosen country name to a code with AppUtils.getCountryCodeByName, which reads
        // the app's assets. If that fails, the error is only logged and the previous countryCode
        // is kept.
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    countryCode = AppUtils.getCountryCodeByName(getActivity().getAssets(), countries.get(position));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        addressText.setText("");
        // Switches from the read-only summary back to the editable form and brings back the save
        // button.
        addressEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliveryLayout.setVisibility(View.VISIBLE);
                addressView.setVisibility(View.GONE);
                saveButton.setVisibility(View.VISIBLE);
            }
        });
        // "1" is the marker the save handler writes after a successful save. Comparing from the
        // literal side means a missing key, which returns null here, takes the else branch instead
        // of throwing.
        if ("1".equals(prefs.getString("userStatus", null))) {
            try {
                emailField.setText(prefs.getString("userEmailID", null));
                nameField.setText(prefs.getString("userName", null));
                lastNameField.setText(prefs.getString("lastName", null));
                addressField.setText(prefs.getString("street", null));
                pincodeField.setText(prefs.getString("pincode", null));
                cityField.setText(prefs.getString("city", null));
                stateField.setText(prefs.getString("state", null));
                mobileField.setText(prefs.getString("telephone", null));
                // The stored code is turned back into a name for the summary's country line only;
                // the spinner is simply reset to position 0 below.
                String countryName = AppUtils.getCountryNameByCode(getActivity().getAssets(), prefs.getString("countryCode", null));
                // Puts "India" back if the list was emptied, so setSelection(0) has an item to
                // select.
                if (countries.size() <= 0) {
                    countries.add("India");
                    if (countryAdapter != null) {
                        countryAdapter.notifyDataSetInvalidated();
                    }
                }
                countrySpinner.setSelection(0);
                address = new Address("0", prefs.getString("userEmailID", null), prefs.getString("userName", null)
                        , prefs.getString("lastName", null), prefs.getString("street", null)
                        , prefs.getString("pincode", null), prefs.getString("city", null)
                        , prefs.getString("state", null), countryName, prefs.getString("telephone", null));
                // Puts each field on its own line ending in a comma, then the country and pincode
                // joined by " - ", then the phone with a "+91-" prefix. For example, country
                // "India" and pincode "560001" give the line "India - 560001.".
                addressText.setText(address.getEmail() + ",\n" + address.getFirstName() + ",\n" + address.getLastName() + ",\n" + address.getStreet() + ",\n" + address.getCity() + ",\n" + address.getState() + ",\n" + address.getCountry()
                        + " - " + address.getPincode() + ".\n" + "Ph : +91-" + address.getTelephone() + ".\n");
                deliveryLayout.setVisibility(View.GONE); //deliveryLayout
                addressView.setVisibility(View.VISIBLE); //addressView
                saveButton.setVisibility(View.GONE);
                // Keeps the soft keyboard hidden while only the read-only summary is visible.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            deliveryLayout.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);
            addressView.setVisibility(View.GONE);
        }
        ((RelativeLayout) rootView.findViewById(R.id.editor_delivery_address_second_layout)).setOnClickListener(new View.OnClickListener() {
            // An empty handler still makes the layout clickable, so taps on it are consumed there
            // instead of reaching the views behind it.
            @Override
            public void onClick(View v) {

            }
        });
        // Empties all eight text fields; the spinner is left alone. nameField is the last field to
        // call requestFocus, so the cursor ends up there.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emailField.toString() != null) {
                    emailField.setText("");
                    emailField.requestFocus();
                }
                if (nameField.toString() != null) {
                    nameField.setText("");
                    nameField.requestFocus();
                }
                if (lastNameField.getText().toString() == null) {
                    lastNameField.setText("");
                    lastNameField.requestFocus();
                }
                if (lastNameField.toString() != null) {
                    lastNameField.setText("");
                }
                if (addressField.toString() != null) {
                    addressField.setText("");
                }
                if (pincodeField.toString() != null) {
                    pincodeField.setText("");
                }
                if (cityField.toString() != null) {
                    cityField.setText("");
                }
                if (stateField.toString() != null) {
                    stateField.setText("");
                }
                if (mobileField.toString() != null) {
                    mobileField.setText("");
                }
                if (stateField.toString() != null) {
                    mobileField.setText("");
                }
            }
        });

        // Validates the form in stages and, only when every stage passes, saves to preferences,
        // shows the summary and refetches the orders. Each stage that fails marks its field with
        // an error icon and stops the save.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each cast requires the layout to declare these views as FormEditText; a plain
                // EditText would throw ClassCastException when the button is tapped.
                FormEditText[] allFields = {
                        (FormEditText) emailField,
                        (FormEditText) nameField,
                        (FormEditText) lastNameField,
                        (FormEditText) addressField,
                        (FormEditText) pincodeField,
                        (FormEditText) cityField,
                        (FormEditText) stateField,
                        (FormEditText) mobileField
                };
                boolean allValid = true;
                for (FormEditText field : allFields) {
                    // testValidity is called before the && so that every field runs its validator
                    // and shows its own error even after an earlier field has failed. Putting
                    // allValid first would skip the remaining checks.
                    allValid = field.testValidity() && allValid;
                }
                if (allValid) {
                    // Because this is an else-if, only one of the two length errors appears per
                    // tap, and the mobile number is checked first. For example, a 9-digit mobile
                    // number with a 5-digit pincode marks only the mobile field.
                    if (mobileField.getText().toString().length() != 10) {
                        Drawable dr = getContext().getDrawable(R.drawable.indicator_input_error);
                        // setError with a Drawable needs the icon's bounds set beforehand; here
                        // they are set to its intrinsic size.
                        dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
                        mobileField.setError("Enter 10 Digit Mobile No", dr);
                        allValid = false;
                    } else if (pincodeField.getText().toString().length() != 6) {
                        Drawable dr = getContext().getDrawable(R.drawable.indicator_input_error);
                        dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
                        pincodeField.setError("Enter valid Pincode", dr);
                        allValid = false;
                    }
                    if (allValid) {
                        // The email pattern check runs only after the field validators and the
                        // mobile and pincode lengths have all passed.
                        if (!isValidEmail(emailField.getText().toString())) {
                            Drawable dr = getContext().getDrawable(R.drawable.indicator_input_error);
                            dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
                            emailField.setError("Invalid Email Id", dr);
                            allValid = false;
                        }
                    }

                    if (allValid) {
                        email = emailField.getText().toString();
                        name = nameField.getText().toString();
                        lastName = lastNameField.getText().toString();
                        street = addressField.getText().toString();
                        pincode = pincodeField.getText().toString();
                        city = cityField.getText().toString();
                        state = stateField.getText().toString();
                        telephone = mobileField.getText().toString();
                        // The country code is looked up from the spinner's selected name, so it
                        // matches what is shown even if the selection listener never ran.
                        countryCode = AppUtils.getCountryCodeByName(getActivity().getAssets(), countrySpinner.getSelectedItem().toString());
                        // The first constructor argument is fixed at "0" here, the same as in the
                        // restore path in initDeliveryForm.
                        address = new Address("0", email, name, lastName, street, pincode, city, state, countrySpinner.getSelectedItem().toString(), telephone);
                        // Writes the userStatus marker that initDeliveryForm checks, so the next
                        // time the form is built it shows this address as a summary.
                        AppUtils.savePreference("userStatus", "1", getActivity());
                        AppUtils.savePreference("userEmailID", email, getActivity());
                        AppUtils.savePreference("userName", name, getActivity());
                        AppUtils.savePreference("lastName", lastName, getActivity());
                        AppUtils.savePreference("street", street, getActivity());
                        AppUtils.savePreference("pincode", pincode, getActivity());
                        AppUtils.savePreference("city", city, getActivity());
                        AppUtils.savePreference("state", state, getActivity());
                        AppUtils.savePreference("telephone", telephone, getActivity());
                        AppUtils.savePreference("countryCode", countryCode, getActivity());
                        addressText.setText(address.getEmail() + ",\n" + address.getFirstName() + ",\n" + address.getLastName() + ",\n" + address.getStreet() + ",\n" + address.getCity() + ",\n" + address.getState() + ",\n" + address.getCountry()
                                + " - " + address.getPincode() + ".\n" + "Ph : +91-" + address.getTelephone() + ".\n");
                        deliveryLayout.setVisibility(View.GONE);
                        saveButton.setVisibility(View.GONE);
                        addressView.setVisibility(View.VISIBLE);
                        Toast.makeText(getActivity(), "Updated", Toast.LENGTH_SHORT).show();
                        // Force a refresh
                        if (orderList != null && orderList.size() > 0) {
                            orderList.clear();
                        }
                        if (orderAdapter != null) {
                            orderAdapter.notifyDataSetChanged();
                        }
                        new FetchOrdersTask().execute(new String[0]);
                    }
                }
            }
        });
    }

    /**
     * Builds the progress dialog and stores it in progressDialog but does not show it; each task's
     * onPreExecute calls show. The GIF bytes are read by GifLoadTask, so the animation can start
     * after the dialog is already visible.
     */
    void showDownloadDialog() {
        progressDialog = new Dialog(getActivity());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.upload_dialog_view);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        gifView = (EditorMasterGifImageView) progressDialog.findViewById(R.id.upload_imageview);
        TextView message = (TextView) progressDialog.findViewById(R.id.upload_imageview_tv);
        message.setText("Downloading...");
        // The dialog cannot be cancelled, so back presses do not close it while a fetch runs.
        progressDialog.setCancelable(false);
        gifView.setOnFrameAvailable(new EditorMasterGifImageView.FrameCallback() {
            @Override
            public Bitmap onFrameAvailable(Bitmap bitmap) {
                // Returns each frame unchanged, so no frames are altered.
                return bitmap;
            }
        });
        gifView.setOnAnimationStop(new EditorMasterGifImageView.AnimationStopListener() {
            @Override
            public void onAnimationStop() {
                try {
                    // The restart is posted to the UI thread. If the fragment is detached,
                    // getActivity() returns null and the resulting exception is caught and logged.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // The GIF is restarted from its first frame only while downloading is
                            // true, which gives a loop for as long as a fetch is in progress.
                            if (downloading) {
                                gifView.resetAnimation();
                                gifView.startAnimation();//start at beginning
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        new GifLoadTask(getActivity()) {
            protected void onBytesLoaded(byte[] bytes) {
                // Hands the loaded bytes to the view, starts the animation and marks a download as
                // running, which enables the restart-on-stop loop.
                gifView.setBytes(bytes);
                gifView.startAnimation();
                downloading = true;
            }

            @Override
            protected void onPostExecute(Object result) {
                // GifLoadTask's result is cast to byte[] here; any other result type would throw
                // ClassCastException.
                onBytesLoaded((byte[]) result);
            }
        }.execute("cloud_to_device.gif");
    }

    @Override
    public void onOrderClicked(int position) {
        // The position comes from OrderAdapter, which displays this same orderList, so it indexes
        // the tapped order directly.
        showOrderDetails(orderList.get(position));
    }

    /**
     * Shows a full-screen dialog. Its list starts with two CategoryItem rows, delivery address and
     * payment note, followed by one row for each DesignItem in the order. Any exception while
     * building it is logged, and the dialog may already be showing in part.
     */
    public void showOrderDetails(OrderDetails details) {
        try {
            List<Object> detailRows = new ArrayList<>();
            detailRows.add(new CategoryItem("Delivery Address", details.getShippingAddress(), R.drawable.ic_editor_delivery));
            detailRows.add(new CategoryItem("Payment Details", details.getPaymentNote(), R.drawable.ic_editor_payment));
            for (DesignItem item : details.getItems()) {
                detailRows.add(item);
            }
            final EditorItemAdapter adapter = new EditorItemAdapter(getActivity(), detailRows, screenHeight, screenWidth, actionBarHeight);
            final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.editor_fragment_order_detail_view);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins((int) (screenWidth * 0.25), (int) (screenHeight * 0.72), 0, 0);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            dialog.show();
            ImageView close = (ImageView) dialog.findViewById(R.id.close_btn_od);
            TextView date = (TextView) dialog.findViewById(R.id.date_textView_od);
            TextView total = (TextView) dialog.findViewById(R.id.total_textView_od);
            TextView orderId = (TextView) dialog.findViewById(R.id.order_no_textView_od);
            RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.product_listView_od);
            // A one-column GridLayoutManager lays the rows out as a plain vertical list.
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
            recyclerView.setAdapter(adapter);
            // The raw order date is converted between the two date patterns given here by
            // AppUtils.reformatDate.
            date.setText(AppUtils.reformatDate(details.getDate(), "dd MMM,yyyy", "yyyy-MM-dd hh:mm:ss"));
            total.setText(" ₹ " + details.getTotal());
            orderId.setText("Order Details: #" + details.getOrderId());
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The close button clears the adapter's items and then dismisses. A
                        // dismiss does not fire the cancel listener below, so clearItems runs only
                        // once.
                        adapter.clearItems();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            });
            // Covers a back press, which cancels the dialog because it was made cancelable; the
            // dialog dismisses itself after a cancel.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    try {
                        adapter.clearItems();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OrderFragmentListener) {
            listener = (OrderFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnSDKPreviewFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            paramOne = getArguments().getString(ARG_PARAM1);
            paramTwo = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_editor_order, container, false);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        typedValue = new TypedValue();
        // actionBarHeight is assigned only when the theme resolves actionBarSize; otherwise it
        // keeps its previous value, which starts at 0.
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        orderTabButton = (Button) rootView.findViewById(R.id.editor_order_btn);
        userTabButton = (Button) rootView.findViewById(R.id.editor_user_btn);
        userInfoView = rootView.findViewById(R.id.editor_user_ip_view);
        myOrdersLayout = (LinearLayout) rootView.findViewById(R.id.my_order_parent_view);
        orderLayout = (RelativeLayout) rootView.findViewById(R.id.editor_order_Layout);
        errorMessage = (TextView) rootView.findViewById(R.id.error_msg_mo);
        searchButton = (ImageView) rootView.findViewById(R.id.search_order_no_btn);
        orderNumberField = (EditText) rootView.findViewById(R.id.editor_order_no);
        // The accent color marks the selected tab. The user tab starts selected, with the address
        // view visible and the order list hidden.
        userTabButton.setTextColor(getResources().getColor(R.color.editor_colorAccent));
        orderTabButton.setTextColor(getResources().getColor(R.color.black));
        userInfoView.setVisibility(View.VISIBLE);
        myOrdersLayout.setVisibility(View.GONE);
        // An empty listener makes the order layout clickable, so it consumes taps without doing
        // anything.
        orderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        orderTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderTabButton.setTextColor(getResources().getColor(R.color.editor_colorAccent));
                userTabButton.setTextColor(getResources().getColor(R.color.black));
                userInfoView.setVisibility(View.GONE);
                myOrdersLayout.setVisibility(View.VISIBLE);
            }
        });
        userTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching back to the user tab hides the keyboard and clears the order-number
                // search box.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                userTabButton.setTextColor(getResources().getColor(R.color.editor_colorAccent));
                orderTabButton.setTextColor(getResources().getColor(R.color.black));
                userInfoView.setVisibility(View.VISIBLE);
                myOrdersLayout.setVisibility(View.GONE);
                orderNumberField.setText("");
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search runs only when the order-number field passes its FormEditText
                // validator; the entered text becomes the orderId posted by FetchOrderTask.
                if (((FormEditText) orderNumberField).testValidity()) {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    new FetchOrderTask(orderNumberField.getText().toString()).execute(new String[0]);
                }
            }
        });    /*
         * Get user's order details and delivery address and display here
         */
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        orderRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_order_list);
        orderRecyclerView.setLayoutManager(layoutManager);
        // The adapter receives the static list itself, not a copy, which is what lets
        // FetchOrdersTask refresh it through addAll and notifyDataSetChanged.
        orderAdapter = new OrderAdapter(getActivity(), this, EditorOrderFragment.orderList, screenHeight, screenWidth);
        orderRecyclerView.setAdapter(orderAdapter);
        initDeliveryForm();
        new FetchOrdersTask().execute(new String[0]);
        return rootView;
    }

    @Override
    public void onDetach() {
        // Drops the host reference and empties the static list so a later instance does not show
        // stale orders.
        super.onDetach();
        listener = null;
        if (orderList != null && orderList.size() > 0) {
            orderList.clear();
        }
        if (orderAdapter != null) {
            orderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Declares no methods; onAttach only checks that the host activity implements it.
     */
    public interface OrderFragmentListener {
    }

    /**
     * Loads every order for the saved email. fetchOrders runs on the background thread and fills
     * fetched; handleResult runs on the UI thread and copies it into orderList. The result field
     * starts as "error" and is returned when nothing usable was parsed.
     */
    private class FetchOrdersTask extends AsyncTask {
        /**
         * Records the request size before sending; nothing else reads it.
         */
        long contentLength;
        String result = "error";
        /**
         * Written only on the background thread and read in handleResult after the task finishes,
         * so orderList itself is changed only on the UI thread.
         */
        List<OrderDetails> fetched = new ArrayList<>();

        /**
         * Stops the GIF loop and dismisses the dialog. On "OK" the list is replaced with the
         * fetched orders. Otherwise the current rows are kept, or errorMessage is shown if there
         * are none.
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);
            if (gifView != null && gifView.isAnimating()) {//stop loop
                gifView.stopAnimation();
                gifView.clear();
                downloading = false;
            }
            progressDialog.dismiss();
            if (result.equals("OK")) {
                orderList.clear();
                orderList.addAll(fetched);
                orderAdapter.notifyDataSetChanged();
            } else {
                if (orderList.size() > 0) {
                    orderAdapter.notifyDataSetChanged();
                } else {
                    errorMessage.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Posts emailId, which falls back to "INVALID" when no address has been saved, along with
         * the consumerKey and consumerSecret parts. It returns "OK" when the whole array parses.
         * Otherwise it returns the result field, which becomes "OK" as soon as any order with a
         * non-empty product_list has been read.
         */
        protected String fetchOrders(String... params) {
            try {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                String sResponse;
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(new AppUtils().orderDetailUrl);
                ProgressMultipartEntity entity = new ProgressMultipartEntity(
                        new ProgressMultipartEntity.ProgressListener() {
                            @Override
                            public void onProgress(long progress) {

                            }
                        });
                try {
                    entity.addPart("emailId", new StringBody(preferences.getString("userEmailID", "INVALID"), ContentType.TEXT_PLAIN));
                    entity.addPart("consumerKey", new StringBody("YOUR_CONSUMER_KEY", ContentType.TEXT_PLAIN));
                    entity.addPart("consumerSecret", new StringBody("YOUR_CONSUMER_SECRET", ContentType.TEXT_PLAIN));
                    contentLength = entity.getContentLength();
                    post.setEntity(entity);

                    // Response success
                    HttpResponse response = client.execute(post);
                    // Only an HTTP 200 response is read; any other status falls through and
                    // returns the result field unchanged.
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        sResponse = EntityUtils.toString(response.getEntity());
                        // A body of 10 characters or fewer counts as no data. An empty array "[]"
                        // has 2 characters, so it is skipped, result stays "error", and
                        // handleResult shows errorMessage when the list is empty.
                        if (sResponse != null && sResponse.length() > 10) {
                            String orderId, orderDate, orderStatus, productId, productName, orderTotal, productPrice, productQuantity, productImage;
                            String shippingInfo, subTotal, grandTotal, couponCode, couponDesc, discount, paymentTitle;
                            try {
                                // Emptied before parsing, so fetched holds only the orders from
                                // this response.
                                fetched.clear();
                                JSONArray orders = new JSONArray(sResponse);
                                for (int i = 0; i < orders.length(); i++) {
                                    JSONObject eachOrder = orders.getJSONObject(i);
                                    // Only the first element of shipping_address is used. A
                                    // missing key or an empty array throws JSONException, which
                                    // ends the parse of the whole response.
                                    JSONObject shippingAddress = eachOrder.getJSONArray("shipping_address").getJSONObject(0);
                                    // Null or missing parts are skipped, except that region
                                    // becomes "", postcode "_" and telephone "-"; the country line
                                    // is always "India". For example, street "12 Main Rd", city
                                    // "Pune", no region, postcode "411001" and no telephone give
                                    // "12 Main Rd, Pune\n - 411001\nIndia\nPhone: +91 -\n".
                                    shippingInfo = (!shippingAddress.isNull("prefix") ? shippingAddress.getString("prefix") : "") +
                                            (!shippingAddress.isNull("firstname") ? shippingAddress.getString("firstname") + " " : "") +
                                            (!shippingAddress.isNull("middlename") ? shippingAddress.getString("middlename") + " " : "") +
                                            (!shippingAddress.isNull("lastname") ? shippingAddress.getString("lastname") + "\n" : "") +
                                            (!shippingAddress.isNull("street") ? shippingAddress.getString("street") + ", " : "") +
                                            (!shippingAddress.isNull("city") ? shippingAddress.getString("city") + "\n" : "") +
                                            (!shippingAddress.isNull("region") ? shippingAddress.getString("region") : "") + " - " +
                                            (!shippingAddress.isNull("postcode") ? shippingAddress.getString("postcode") : "_") + "\n" + "India" + "\n" +
                                            "Phone: +91 " + (!shippingAddress.isNull("telephone") ? shippingAddress.getString("telephone") : "-") + "\n";
                                    // A null or missing payment_title is shown as "-".
                                    paymentTitle = !eachOrder.isNull("payment_title") ? eachOrder.getString("payment_title") : "-";
                                    List<DesignItem> designItemList = new ArrayList<>();
                                    // isNull is also true for a missing key, so an order without
                                    // product_list gets an empty item list instead of failing.
                                    if (!eachOrder.isNull("product_list")) {
                                        JSONArray designObjectArray = eachOrder.getJSONArray("product_list");
                                        if (designObjectArray.length() > 0) {
                                            for (int j = 0; j < designObjectArray.length(); j++) {
                                                JSONObject product = designObjectArray.getJSONObject(j);
                                                productId = product.getString("product_id");
                                                productName = product.getString("name");
                                                // The price is rounded to two places by
                                                // AppUtils.roundTo before being turned into text;
                                                // qty must be an integer value.
                                                productPrice = AppUtils.roundTo(2, product.getDouble("price")) + "";
                                                productQuantity = product.getInt("qty") + "";
                                                productImage = product.getString("image_url");
                                                DesignItem item = new DesignItem(productId, productName, productPrice, productQuantity, productImage);
                                                designItemList.add(item);
                                            }
                                            result = "OK";
                                        }
                                    }
                                    // These keys are read with getString, so any one that is
                                    // missing throws JSONException and drops every order parsed so
                                    // far from the return value.
                                    orderId = eachOrder.getString("order_id");
                                    orderDate = eachOrder.getString("order_date");
                                    subTotal = eachOrder.getString("sub_total");
                                    grandTotal = eachOrder.getString("grand_total");
                                    couponCode = eachOrder.getString("coupon_code");
                                    couponDesc = eachOrder.getString("coupon_description");
                                    discount = eachOrder.getString("discount_amount");
                                    orderStatus = eachOrder.getString("order_status");
                                    // total_price must be numeric; it is rounded to two places
                                    // like the item prices.
                                    orderTotal = AppUtils.roundTo(2, eachOrder.getDouble("total_price")) + "";
                                    OrderDetails details = new OrderDetails(orderId, orderDate, orderTotal, orderStatus, designItemList,
                                            subTotal, grandTotal, couponCode, couponDesc, discount, shippingInfo, paymentTitle);
                                    fetched.add(details);
                                }
                                return "OK";
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (UnsupportedEncodingException u) {
                    u.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every path out of the request, so each call shuts down the
                    // connection manager of the client it created.
                    client.getConnectionManager().shutdown();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            showDownloadDialog();
            progressDialog.show();
            downloading = true;
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchOrders((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((String) result);
        }
    }

    /**
     * Looks up a single order by number and shows it in the detail dialog instead of adding it to
     * orderList.
     */
    private class FetchOrderTask extends AsyncTask {
        long contentLength;
        /**
         * orderId is set by the constructor and posted as the orderId part. The local orderId
         * declared during parsing hides this field, but the request part is built before that
         * point, so it sends the constructor value.
         */
        String result = "error", orderId;
        /**
         * New for each task, so it holds only this lookup's orders; handleResult opens the first
         * one.
         */
        List<OrderDetails> searchResults = new ArrayList<>();

        public FetchOrderTask(String orderId) {
            this.orderId = orderId;
        }

        /**
         * Tears down the GIF and dialog the same way as FetchOrdersTask. On "OK" it clears the
         * search box and opens the first result. Otherwise it shows a toast, but only while the
         * fragment is still attached.
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);
            if (gifView != null && gifView.isAnimating()) {//stop loop
                gifView.stopAnimation();
                gifView.clear();
                downloading = false;
            }
            progressDialog.dismiss();
            if (result.equals("OK")) {
                orderNumberField.setText("");
                showOrderDetails(searchResults.get(0));
            } else if (getActivity() != null) {
                Toast.makeText(getActivity(), "No record found", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Sends the same request as fetchOrders, with orderId in place of emailId, and parses the
         * response with identical rules into searchResults.
         */
        protected String fetchOrder(String... params) {
            try {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                String sResponse;
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(new AppUtils().orderDetailUrl);
                ProgressMultipartEntity entity = new ProgressMultipartEntity(
                        new ProgressMultipartEntity.ProgressListener() {
                            @Override
                            public void onProgress(long progress) {

                            }
                        });
                try {
                    entity.addPart("orderId", new StringBody(orderId, ContentType.TEXT_PLAIN));
                    entity.addPart("consumerKey", new StringBody("YOUR_CONSUMER_KEY", ContentType.TEXT_PLAIN));
                    entity.addPart("consumerSecret", new StringBody("YOUR_CONSUMER_SECRET", ContentType.TEXT_PLAIN));
                    contentLength = entity.getContentLength();
                    post.setEntity(entity);

                    // Response success
                    HttpResponse response = client.execute(post);
                    // Non-200 responses fall through to return the result field, which
                    // handleResult reports as "No record found".
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        sResponse = EntityUtils.toString(response.getEntity());
                        // Responses of 10 characters or fewer, such as "[]", count as no order.
                        if (sResponse != null && sResponse.length() > 10) {
                            String orderId, orderDate, orderStatus, productId, productName, orderTotal, productPrice, productQuantity, productImage;
                            String shippingInfo, subTotal, grandTotal, couponCode, couponDesc, discount, paymentTitle;
                            try {
                                JSONArray orders = new JSONArray(sResponse);
                                for (int i = 0; i < orders.length(); i++) {
                                    JSONObject eachOrder = orders.getJSONObject(i);
                                    // Only the first shipping address is used. A missing key
                                    // throws JSONException and returns the result field, which is
                                    // still "error" unless an order with products was already
                                    // read.
                                    JSONObject shippingAddress = eachOrder.getJSONArray("shipping_address").getJSONObject(0);
                                    shippingInfo = (!shippingAddress.isNull("prefix") ? shippingAddress.getString("prefix") : "") +
                                            (!shippingAddress.isNull("firstname") ? shippingAddress.getString("firstname") + " " : "") +
                                            (!shippingAddress.isNull("middlename") ? shippingAddress.getString("middlename") + " " : "") +
                                            (!shippingAddress.isNull("lastname") ? shippingAddress.getString("lastname") + "\n" : "") +
                                            (!shippingAddress.isNull("street") ? shippingAddress.getString("street") + ", " : "") +
                                            (!shippingAddress.isNull("city") ? shippingAddress.getString("city") + "\n" : "") +
                                            (!shippingAddress.isNull("region") ? shippingAddress.getString("region") : "") + " - " +
                                            (!shippingAddress.isNull("postcode") ? shippingAddress.getString("postcode") : "_") + "\n" + "India" + "\n" +
                                            "Phone: +91 " + (!shippingAddress.isNull("telephone") ? shippingAddress.getString("telephone") : "-") + "\n";
                                    paymentTitle = !eachOrder.isNull("payment_title") ? eachOrder.getString("payment_title") : "-";
                                    List<DesignItem> designItemList = new ArrayList<>();
                                    if (!eachOrder.isNull("product_list")) {
                                        JSONArray designObjectArray = eachOrder.getJSONArray("product_list");
                                        if (designObjectArray.length() > 0) {
                                            for (int j = 0; j < designObjectArray.length(); j++) {
                                                JSONObject product = designObjectArray.getJSONObject(j);
                                                productId = product.getString("product_id");
                                                productName = product.getString("name");
                                                productPrice = AppUtils.roundTo(2, product.getDouble("price")) + "";
                                                productQuantity = product.getInt("qty") + "";
                                                productImage = product.getString("image_url");
                                                DesignItem item = new DesignItem(productId, productName, productPrice, productQuantity, productImage);
                                                designItemList.add(item);
                                            }
                                            // Set only when the product_list is non-empty, so this
                                            // value is "OK" if parsing fails after such an order
                                            // was read.
                                            result = "OK";
                                        }
                                    }
                                    orderId = eachOrder.getString("order_id");
                                    orderDate = eachOrder.getString("order_date");
                                    subTotal = eachOrder.getString("sub_total");
                                    grandTotal = eachOrder.getString("grand_total");
                                    couponCode = eachOrder.getString("coupon_code");
                                    couponDesc = eachOrder.getString("coupon_description");
                                    discount = eachOrder.getString("discount_amount");
                                    orderStatus = eachOrder.getString("order_status");
                                    orderTotal = AppUtils.roundTo(2, eachOrder.getDouble("total_price")) + "";
                                    OrderDetails details = new OrderDetails(orderId, orderDate, orderTotal, orderStatus, designItemList,
                                            subTotal, grandTotal, couponCode, couponDesc, discount, shippingInfo, paymentTitle);
                                    // Parsed orders are appended in response order; only index 0
                                    // is displayed.
                                    searchResults.add(details);
                                }
                                return "OK";
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (UnsupportedEncodingException u) {
                    u.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Shuts down this call's connection manager whether or not the request or
                    // parsing succeeded.
                    client.getConnectionManager().shutdown();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            // Each search builds a new progress dialog and GIF, replacing the references any
            // earlier task left in progressDialog and gifView.
            showDownloadDialog();
            progressDialog.show();
            downloading = true;
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // params is the String[0] passed to execute; fetchOrder ignores it and uses the
            // orderId field instead.
            return fetchOrder((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((String) result);
        }
    }
}
