/*
 * Builds the screen from its launching intent's extras: the logo arrives as a Parcelable bitmap,
 * and the texts and demo flag as plain extras. The sign-in button starts LoginActivity. The demo
 * button only sends a DEMO_BUTTON_CLICKED event through LocalBroadcastManager, leaving its
 * handling to any receiver registered for it. newIntentClearTask writes each extra under the keys
 * onCreate reads, and its NEW_TASK and CLEAR_TASK flags drop the activities already in the task.
 */
package com.telmera.vzcauth.initial

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.telmera.vzcauth.AuthHelper
import com.telmera.vzcauth.R
import com.telmera.vzcauth.login.LoginActivity

/**
 * First screen of the sign-in flow: the caller's logo, title and description, a sign-in button
 * and, when enabled, a demo button. Values not given are not shown.
 */
class InitialActivity : AppCompatActivity() {

    /**
     * Extra keys shared by newIntentClearTask and onCreate; a key renamed in one place only makes
     * that value read as missing.
     */
    companion object {
        private const val EXTRA_DEMO_BUTTON_VISIBLE = "extraDemoButtonVisible"
        private const val EXTRA_LOGO = "extraLogo"
        private const val EXTRA_TITLE = "extraTitle"
        private const val EXTRA_DESCRIPTION = "extraDescription"

        /**
         * Opens the initial page as the only screen of a new task.
         */
        fun newIntentClearTask(
            context: Context,
            demoButtonVisible: Boolean,
            initialScreenLogo: Bitmap?,
            initialScreenTitle: String?,
            initialScreenDescription: String?
        ): Intent = Intent(context, InitialActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            .putExtra(EXTRA_DEMO_BUTTON_VISIBLE, demoButtonVisible)
            .putExtra(EXTRA_LOGO, initialScreenLogo)
            .putExtra(EXTRA_TITLE, initialScreenTitle)
            .putExtra(EXTRA_DESCRIPTION, initialScreenDescription)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vzc_activity_initial)

        val logoView = findViewById<ImageView>(R.id.imageViewLogo)
        val logo = intent.getParcelableExtra<Bitmap>(EXTRA_LOGO)
        if (logo == null) {
            logoView.visibility = View.GONE
        } else {
            logoView.setImageBitmap(logo)
        }
        showTextOrHide(findViewById(R.id.textViewTitle), intent.getStringExtra(EXTRA_TITLE))
        showTextOrHide(findViewById(R.id.textViewDescription), intent.getStringExtra(EXTRA_DESCRIPTION))

        findViewById<Button>(R.id.buttonLogin).setOnClickListener {
            startActivity(LoginActivity.newIntent(this))
        }
        val demoButton = findViewById<Button>(R.id.buttonDemo)
        // The extra defaults to false, so an intent without it hides the demo button.
        demoButton.visibility =
            if (intent.getBooleanExtra(EXTRA_DEMO_BUTTON_VISIBLE, false)) View.VISIBLE else View.GONE
        // The listener is set even while the button is hidden; a gone view receives no clicks.
        demoButton.setOnClickListener {
            LocalBroadcastManager.getInstance(this)
                .sendBroadcast(AuthHelper.generateEventIntent(AuthHelper.AuthEventType.DEMO_BUTTON_CLICKED))
        }
    }

    private fun showTextOrHide(textView: TextView, text: String?) {
        // Only null hides the view; an empty string keeps it visible but blank.
        if (text == null) {
            textView.visibility = View.GONE
        } else {
            textView.text = text
        }
    }
}
