/*
 * Shows the app version and offers contact and legal links. The call, email, privacy and terms
 * buttons go through the shared onClick, while the WhatsApp button has its own listener that opens
 * a prefilled chat. onCreate sets the layout and toolbar before initViews looks up the views, so
 * the lookups find them.
 */
package com.torvonex.app.Activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.torvonex.app.ActivityHelper;
import com.torvonex.app.CustomControls.CustomButton;
import com.torvonex.app.CustomControls.CustomTextView;
import com.torvonex.app.R;
import com.torvonex.app.util.ValidationUtils;

import java.net.URLEncoder;

public class FragmentAccountActivity extends AppCompatActivity implements View.OnClickListener
{
    private CustomButton callButton, privacyButton, termsButton, whatsappButton, emailButton;
    private  CustomTextView  versionText;

    /**
     * The version text becomes the app_version string, " : ", then the package's versionName. If
     * the package lookup fails, versionText keeps what the layout gave it.
     */
    private void initViews()
    {
        callButton = (CustomButton)findViewById(R.id.button);
        versionText = (CustomTextView)findViewById(R.id.version);
        privacyButton = (CustomButton)findViewById(R.id.privacy);
        whatsappButton = (CustomButton)findViewById(R.id.whatsappbtn);
        termsButton = (CustomButton)findViewById(R.id.terms);
        emailButton = (CustomButton)findViewById(R.id.button2);


        String versionNumber;
        PackageInfo pInfo;
        try {
            pInfo = FragmentAccountActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0);
            versionNumber = pInfo.versionName;
            versionText.setText( getString(R.string.app_version)+ " : "+versionNumber);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        callButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);
        privacyButton.setOnClickListener(this);
        termsButton.setOnClickListener(this);



        // Builds a send link with a URL-encoded greeting and restricts the intent to the
        // com.whatsapp package. When that app is not installed, resolveActivity returns null and
        // the tap does nothing. The catch also covers the UnsupportedEncodingException that
        // URLEncoder.encode declares.
        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PackageManager packageManager = getPackageManager();
                Intent i = new Intent(Intent.ACTION_VIEW);

                try {
                    String url = "https://api.whatsapp.com/send?phone="+ "+910000000000" +"&text=" + URLEncoder.encode("Hello", "UTF-8");
                    i.setPackage("com.whatsapp");
                    i.setData(Uri.parse(url));
                    if (i.resolveActivity(packageManager) != null)
                    {
                        startActivity(i);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Dials the support number with ACTION_CALL, which needs the CALL_PHONE permission at run
     * time. An ActivityNotFoundException from startActivity shows the try-later message.
     */
    private void makePhoneCall()
    {
        try
        {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:+910000000000"));
            // Without the CALL_PHONE grant this asks for it and returns; once granted, the next tap
            // places the call.
            if (ActivityCompat.checkSelfPermission(FragmentAccountActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
            {
                // Request code 1 identifies this permission request in any result callback.
                ActivityCompat.requestPermissions(FragmentAccountActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                return;
            }
            startActivity(callIntent);
        }
        catch (ActivityNotFoundException activityException)
        {
            ValidationUtils.showMessage(getApplicationContext(),getString(R.string.try_latter));
        }
    }



    @Override
    public void onClick(View v)
    {
        // Call, email, privacy and terms are dispatched here. WhatsApp has its own listener above.
        int id = v.getId();
        switch (id)
        {
            case R.id.button:
                makePhoneCall();
                break;


            case R.id.button2:
                // ACTION_SENDTO with a mailto URI limits the chooser to email apps. The subject
                // comes from subject_here, and the chooser is given no title.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","support@company.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.subject_here));
                startActivity(Intent.createChooser(emailIntent, null));
                break;

            case R.id.privacy:
                startActivity(new Intent(this, PrivacyPolicy.class));
                break;

            case R.id.terms:
                startActivity(new Intent(this, TermsActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_fragment_about_us);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        final ActivityHelper activityHelper = new ActivityHelper(this);
        activityHelper.init();


        // initViews runs after setContentView, because its findViewById calls need the layout in
        // place.
        initViews();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow finishes this activity. The case has no return, so the result still comes
        // from the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();   // close this activity and return to preview activity (if there is any)

        }

        return super.onOptionsItemSelected(item);
    }


}
