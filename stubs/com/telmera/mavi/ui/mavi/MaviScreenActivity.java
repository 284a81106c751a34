// Stand-in for the common part of the screens of the maker's Mavi version library (not served);
// written from the callers: each screen is started with the MaviResponse under "MAVI_RESPONSE_EXTRA"
// and shows its title and message, an update button when the screen offers one and the store link is
// known, and a close button. Views are built in code.
package com.telmera.mavi.ui.mavi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telmera.mavi.network.MaviResponse;
import com.telmera.mavi.storage.MaviDataStore;

public abstract class MaviScreenActivity extends Activity {

    static final String EXTRA_MAVI_RESPONSE = "MAVI_RESPONSE_EXTRA";

    private MaviResponse response;

    /** Title shown when the response carries none. */
    protected abstract String getDefaultTitle();

    /** Whether this screen offers the store link. */
    protected abstract boolean offersUpdate();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        response = getIntent().getParcelableExtra(EXTRA_MAVI_RESPONSE);
        if (response == null) {
            finish();
            return;
        }
        int padding = dp(24);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        title.setGravity(Gravity.CENTER);
        title.setText(TextUtils.isEmpty(response.getTitle()) ? getDefaultTitle() : response.getTitle());
        content.addView(title);

        TextView message = new TextView(this);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        message.setGravity(Gravity.CENTER);
        message.setPadding(0, padding, 0, padding);
        message.setText(response.getMessage());
        content.addView(message);

        final String storeUrl = response.getStoreUrl();
        if (offersUpdate() && !TextUtils.isEmpty(storeUrl)) {
            Button update = new Button(this);
            update.setText("Update");
            update.setOnClickListener(v -> openStore(storeUrl));
            content.addView(update);
        }

        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> close());
        content.addView(close);

        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(true);
        scrollView.addView(content);
        setContentView(scrollView);
    }

    private void openStore(String storeUrl) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
        } catch (ActivityNotFoundException e) {
            Log.w("MaviScreenActivity", "No app can open " + storeUrl, e);
        }
    }

    private void close() {
        MaviDataStore.setMaviMessageShown(response, this);
        finish();
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
