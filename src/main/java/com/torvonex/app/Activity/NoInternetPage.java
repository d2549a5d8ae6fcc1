/*
 * Shows a no-connection screen whose try-again text starts SplashScreen again and closes this
 * activity.
 */
package com.torvonex.app.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.torvonex.app.ActivityHelper;
import com.torvonex.app.R;

public class NoInternetPage extends AppCompatActivity {

    private TextView tryAgainView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet_page);
        tryAgainView = (TextView)findViewById(R.id.tryagain);
        tryAgainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(),SplashScreen.class);
                startActivity(intent);
                // finish() removes this page from the back stack, so Back from the splash flow
                // does not return here.
                finish();
            }
        });
        ActivityHelper helper = new ActivityHelper(this);
        helper.init();

    }
}
