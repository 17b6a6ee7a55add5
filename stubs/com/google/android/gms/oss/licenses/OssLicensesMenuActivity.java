/*
 * Stand-in for the open-source licences screen (not served here): a plain list of the libraries
 * that the app is built with.
 */
package com.google.android.gms.oss.licenses;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class OssLicensesMenuActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Open-source licences");
        ListView list = new ListView(this);
        // Fixed rows that open nothing; the library's screen opens each licence's text on a tap.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new String[] {
            "AndroidX (Apache License 2.0)",
            "Material Components for Android (Apache License 2.0)",
            "Kotlin Standard Library (Apache License 2.0)"
        }));
        setContentView(list);
    }
}
