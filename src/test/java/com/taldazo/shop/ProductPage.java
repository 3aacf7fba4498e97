package com.taldazo.shop;

import com.cyvirio.logging.android.AutoLoggingActivity;

/** An app's page that logs its views through AutoLoggingActivity. */
public class ProductPage extends AutoLoggingActivity {
}
