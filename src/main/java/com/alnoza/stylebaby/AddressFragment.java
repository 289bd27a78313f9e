/*
 * Collects a delivery address in a form that is pre-filled from the default shared preferences. On
 * submit it validates the form, writes each value back under the same keys, and tells the host
 * activity through OnAddressFragmentInteractionListener. onCreateView inflates the layout, then
 * initViews finds the views, builds a one-entry country spinner, restores saved values and builds
 * the summary text. Submit runs each field's testValidity first; only if all pass does it check
 * the phone and pincode lengths, then the email pattern. A static flag with a timer limits how
 * often submit can run.
 */
package com.alnoza.stylebaby;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.andreabaccega.widget.FormEditText;
import com.alnoza.stylebaby.adapters.CountrySpinnerAdapter;
import com.alnoza.stylebaby.support.Address;
import com.alnoza.stylebaby.support.AppUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link AddressFragment#newInstance} factory method to
 * create an instance of this fragment.
 * <p/>
 * Fragment for adding user address
 */
public class AddressFragment extends Fragment {

    /**
     * Read from the arguments in onCreate under the keys "param1" and "param2".
     */
    private String param1;
    private String param2;
    /**
     * The host activity, cast in onAttach and cleared in onDetach; the submit handler calls it
     * once the address is saved.
     */
    private OnAddressFragmentInteractionListener listener;
    private View rootView;

    //Address View
    TextView addressEditButton;
    /**
     * The summary view and the editing form; initViews leaves the form visible and the summary
     * gone.
     */
    TextView addressText;
    RelativeLayout addressLayout;
    LinearLayout editLayout;

    //Edit View
    public String email;
    public String firstName;
    public String lastName;
    public String street;
    public String pincode;
    public String city;
    public String state;
    public String phone;
    public String countryCode;

    /**
     * Replaced in initViews with the address read back from preferences, and again on each
     * successful submit.
     */
    Address address;

    private EditText emailField;
    private EditText firstNameField;
    private EditText lastNameField;
    private EditText streetField;
    private EditText pincodeField;
    private EditText cityField;
    private EditText stateField;
    private EditText phoneField;
    private TextView clearButton;
    private Button submitButton;

    Spinner countrySpinner;

    /**
     * Backs the country spinner; initViews leaves it holding the single entry "India".
     */
    ArrayList<String> countryList;
    CountrySpinnerAdapter countryAdapter;
    SharedPreferences preferences;

    /**
     * Factory method to create a new instance of
     * this fragment using the provided parameters
     *
     * @param param1 Parameter 1
     * @param param2 Parameter 2
     * @return a new instance of fragment AddressFragment
     *
     **/
    public static AddressFragment newInstance(String param1, String param2) {
        // The values go into a Bundle because arguments survive when the system re-creates the
        // fragment through its no-argument constructor, and constructor parameters would not.
        AddressFragment fragment = new AddressFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
	 * null constructor
	 */
    public AddressFragment() {
        // countryList starts empty and address blank; initViews fills the list and replaces the
        // address.
        countryList = new ArrayList<>();
        address = new Address();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Needs the activity, which is attached by the time onCreate runs. initViews later
        // switches the keyboard to always hidden once saved values are restored.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.editor_fragment_delivery, container, false);
        // Must be set before initViews, which reads the saved address from these preferences.
        preferences=PreferenceManager.getDefaultSharedPreferences(getActivity());
        initViews();
        // Runs after initViews has restored saved values, so an empty first or last name here
        // means none was saved, and the field shows an error at once.
        if (firstNameField.getText().toString().length() != 0) {
            firstName = firstNameField.getText().toString();
        }else{
            firstNameField.setError("Name is required!");
        }

        if (lastNameField.getText().toString().length() != 0 && lastNameField.getText().toString() != null) {
            lastName = lastNameField.getText().toString();
        }else{
            lastNameField.setError("Name is required");
        }

        if (firstNameField.toString() != null) {
            // Street and pincode are copied from their fields as restored, even when empty.
            street = streetField.getText().toString();
        } else {
            Toast.makeText(getActivity(), "address cannot be null", Toast.LENGTH_SHORT).show();
        }
        if (pincodeField.toString() != null) {
            pincode = pincodeField.getText().toString();
        } else {
            Toast.makeText(getActivity(), "pincode cannot be null", Toast.LENGTH_SHORT).show();
        }

        /**
         * clear the address input fields.
         */
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empties the input fields; the spinner selection and the saved preferences keep
                // their values.
                if (emailField.toString() != null) {
                    emailField.setText("");
                    emailField.requestFocus();
                }
                if (firstNameField.toString() != null) {
                    firstNameField.setText("");
                    firstNameField.requestFocus();
                }
                if (lastNameField.getText().toString() == null) {
                    lastNameField.setText("");
                    lastNameField.requestFocus();
                }
                if (lastNameField.toString() != null) {
                    lastNameField.setText("");
                }
                if (streetField.toString() != null) {
                    streetField.setText("");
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
                if (phoneField.toString() != null) {
                    phoneField.setText("");
                }
                if (stateField.toString() != null) {
                    phoneField.setText("");
                }
            }
        });

        /**
         * save submitted address info.
         */
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	// clickAllowed is static, so one submit per delayMillis (1000 ms) is allowed
            	// across all instances. The Timer resets it on its own thread, then ends.
            	if(clickAllowed)
            	{
            		// Cleared before any check runs, so the one-second window starts even when
            		// validation fails.
            		clickAllowed = false;
            		final Timer timer = new Timer();
            		timer.schedule(new TimerTask() {
            			
            			@Override
            			public void run() {
            				clickAllowed = true;
            				timer.cancel();
            			}
            		}, delayMillis);

					// Starts true and is only ever set false, by any failing check below.
					boolean all_validated = true;
			        // The cast needs each of these views to be a FormEditText in the layout;
			        // otherwise a ClassCastException is thrown here.
			        FormEditText[] allFields    = new FormEditText[]{ (FormEditText) emailField, (FormEditText) firstNameField, (FormEditText) lastNameField, (FormEditText) streetField, (FormEditText) pincodeField, (FormEditText) cityField, (FormEditText) stateField, (FormEditText) phoneField };
			        // Every field runs testValidity() with no early exit.
			        for(FormEditText field: allFields){
			        	
			            if(!field.testValidity()){
			                all_validated = false;
			            }
			            
			        }
			        if(all_validated){
			            // Phone must have exactly 10 characters, and pincode is checked for 6 only
			            // when phone passes. For example, phone "98765" gets the phone error and
			            // pincode is not checked. all_validated then turns false, so the email
			            // check and the save are both skipped.
			            if (phoneField.getText().toString().length() != 10) {
			                // setError shows the drawable with the bounds it already has, so they
			                // are set to its intrinsic size first.
			                Drawable err_indicator = getContext().getDrawable(R.drawable.indicator_input_error);
			                err_indicator.setBounds(0, 0, err_indicator.getIntrinsicWidth(), err_indicator.getIntrinsicHeight());
			                phoneField.setError("Enter 10 Digit Mobile No", err_indicator);
			                all_validated = false;
			            }else if(pincodeField.getText().toString().length() != 6){
			                Drawable err_indicator = getContext().getDrawable(R.drawable.indicator_input_error);
			                err_indicator.setBounds(0, 0, err_indicator.getIntrinsicWidth(), err_indicator.getIntrinsicHeight());
			                pincodeField.setError("Enter valid Pincode", err_indicator);
			                all_validated = false;
			            }
			
			            // Email is checked only once every other check has passed; an invalid
			            // address shows an error and nothing is saved.
			            if (all_validated && !isValidEmail(emailField.getText().toString())) {
			                Drawable err_indicator = getContext().getDrawable(R.drawable.indicator_input_error);
			                err_indicator.setBounds(0, 0, err_indicator.getIntrinsicWidth(), err_indicator.getIntrinsicHeight());
			                emailField.setError("Invalid Email Id", err_indicator);
			            } else if (all_validated) {
			                // Every value is read again from its field here, replacing anything
			                // taken in onCreateView.
			                email = emailField.getText().toString();
			                firstName = firstNameField.getText().toString();
			                lastName = lastNameField.getText().toString();
			                street = streetField.getText().toString();
			                pincode = pincodeField.getText().toString();
			                city = cityField.getText().toString();
			                state = stateField.getText().toString();
			                phone = phoneField.getText().toString();
			                // The country code is looked up in the app's assets by the name of the
			                // spinner's selected item.
			                countryCode = AppUtils.getCountryCodeByName(getActivity().getAssets(), countrySpinner.getSelectedItem().toString());
			
			                // The country is stored here as its code, while initViews builds its
			                // address with the country name.
			                address = new Address("0", email, firstName, lastName, street, pincode, city, state, countryCode, phone);
			                // Each value goes under the key that initViews reads back, so the form
			                // is pre-filled the next time it is built; userStatus is set to "1".
			                AppUtils.savePreference("userStatus", "1", getActivity());
			                AppUtils.savePreference("userEmailID", email, getActivity());
			                AppUtils.savePreference("userName", firstName, getActivity());
			                AppUtils.savePreference("lastName", lastName, getActivity());
			                AppUtils.savePreference("street", street, getActivity());
			                AppUtils.savePreference("pincode", pincode, getActivity());
			                AppUtils.savePreference("city", city, getActivity());
			                AppUtils.savePreference("state", state, getActivity());
			                AppUtils.savePreference("telephone", phone, getActivity());
			                AppUtils.savePreference("countryCode", countryCode, getActivity());
			                // listener is non-null only between onAttach and onDetach, so this
			                // call relies on the fragment still being attached.
			                listener.onAddressSaved();
			            }
			        }
            	}
            }
        });

        return rootView;
    }

    /**
     * initialize ui controls in this layout from resources
     */
    private void initViews() {
        // Called only from onCreateView, after rootView has been inflated.
        editLayout = (LinearLayout) rootView.findViewById(R.id.editor_delivery_parentLayout);
        addressLayout = (RelativeLayout) rootView.findViewById(R.id.editor_delivery_address_view);
        clearButton = (TextView) rootView.findViewById(R.id.editor_delivery_clearField);
        addressText = (TextView) rootView.findViewById(R.id.editor_delivery_address_view_text);

        emailField = (EditText) rootView.findViewById(R.id.editor_delivery_email);
        firstNameField = (EditText) rootView.findViewById(R.id.editor_delivery_nameET);
        lastNameField = (EditText) rootView.findViewById(R.id.editor_delivery_last_nameET);
        streetField = (EditText) rootView.findViewById(R.id.editor_delivery_addressET);
        pincodeField = (EditText) rootView.findViewById(R.id.editor_delivery_pincodeET);
        cityField = (EditText) rootView.findViewById(R.id.editor_delivery_cityET);
        phoneField = (EditText) rootView.findViewById(R.id.editor_delivery_MobileNoET);
        stateField = (EditText) rootView.findViewById(R.id.editor_delivery_selectStateET);
        addressEditButton = (TextView) rootView.findViewById(R.id.editor_delivery_address_edit_Btn);
        submitButton = (Button) rootView.findViewById(R.id.editor_delivery_btn);

        countrySpinner = (Spinner) rootView.findViewById(R.id.editor_delivery_country_sp);
        // Resets the list to the single entry "India" each time the view is built, so a re-created
        // view does not get a second copy.
        if (countryList != null && countryList.size() > 0)
            countryList.clear();
        if (countryList != null)
            countryList.add("India");
        else {
            countryList = new ArrayList<>();
            countryList.add("India");
        }

        if (countryAdapter != null && countryAdapter.getCount() > 0) {
            countryAdapter.clear();
            countryAdapter.notifyDataSetInvalidated();
        }
        countryAdapter = new CountrySpinnerAdapter(getActivity(), R.layout.country_spinner_items, countryList);
        countrySpinner.setAdapter(countryAdapter);
        countrySpinner.setSelection(0);
        // Keeps countryCode in step with the chosen country; a failed lookup is printed and leaves
        // countryCode unchanged.
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    countryCode = AppUtils.getCountryCodeByName(getActivity().getAssets(), countryList.get(position));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Cleared before restoring, so it stays empty if reading preferences throws before the
        // summary is set.
        addressText.setText("");
        // Switches from the summary layout back to the editing form.
        addressEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editLayout.setVisibility(View.VISIBLE);
                addressLayout.setVisibility(View.GONE);
            }
        });

        try {
            // Each key is the one the submit handler writes; a key that was never saved gives
            // null.
            emailField.setText(preferences.getString("userEmailID", null));
            firstNameField.setText(preferences.getString("userName", null));
            lastNameField.setText(preferences.getString("lastName", null));
            streetField.setText(preferences.getString("street", null));
            pincodeField.setText(preferences.getString("pincode", null));
            cityField.setText(preferences.getString("city", null));
            stateField.setText(preferences.getString("state", null));
            phoneField.setText(preferences.getString("telephone", null));
            // The country is saved as a code and turned back into a name for the summary.
            String countryName = AppUtils.getCountryNameByCode(getActivity().getAssets(), preferences.getString("countryCode", null));

            if (countryList.size() <= 0) {
                countryList.add("India");
                if (countryAdapter != null)
                    countryAdapter.notifyDataSetInvalidated();
            }
            // The spinner ends on its first entry whatever country was saved.
            countrySpinner.setSelection(0);

            address = new Address("0", preferences.getString("userEmailID", null), preferences.getString("userName", null),
                    preferences.getString("lastName", null), preferences.getString("street", null), preferences.getString("pincode", null),
                    preferences.getString("city", null), preferences.getString("state", null),
                    countryName, preferences.getString("telephone", null));

            // Summary text with one value per line, and the phone number after a fixed "+91-"
            // prefix.
            addressText.setText(address.getEmail() + ",\n" + address.getFirstName() + ",\n" +
                    address.getLastName() + ",\n" + address.getStreet() + ",\n" + address.getCity() + ",\n" + address.getState()
                    + ",\n" + address.getCountry() + " - " + address.getPincode() + ".\nPh : +91-" + address.getTelephone() + ".\n");
            // The form stays on screen with the summary hidden, and the keyboard is then kept
            // hidden, overriding the visible state asked for in onCreate.
            editLayout.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.GONE);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
            // A failure while restoring ends this block early and keeps the fields restored so
            // far; the setup below still runs.
            e.printStackTrace();
        }

        RelativeLayout mainLayout=(RelativeLayout)rootView.findViewById(R.id.editor_delivery_address_second_layout);
        // swallows taps on this layout
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * verify email validation
     * @param target---email to be matched against the email pattern
     * @return status---true if pattern matched else false
     */
    private boolean isValidEmail(String target) {
        // matches() requires the whole string to fit the address pattern, not just a part of it.
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement the listener, so a wrong host fails at attach time and
        // not later on submit.
        try {
            listener = (OnAddressFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new RuntimeException(context.toString() + " must implement OnAddressFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment holds no reference to a detached activity.
        listener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment; it is notified when the address has been saved.
     */
    public interface OnAddressFragmentInteractionListener {
        void onAddressSaved();
    }
    
    
    /**
     * volatile, because the Timer's own thread sets it back to true while the UI thread reads it.
     */
    static volatile boolean clickAllowed=true;
	/**
	 * Read when the Timer is scheduled, so a change only affects later clicks.
	 */
	int delayMillis=1000;
}
