package com.telmera.vzcauth.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.material.textfield.TextInputLayout

import com.telmera.vzcauth.AuthHelper
import com.telmera.vzcauth.R
import com.telmera.vzcauth.data.VZCEnvironment
import com.telmera.vzcauth.data.VZCPlatform
import com.telmera.vzcauth.navigation.NavigationHelper
import com.telmera.vzcauth.network.user_discovery.UserPlatformRegionHttpProvider
import com.telmera.vzcauth.platform_selection.PlatformSelectionActivity
import com.telmera.vzcauth.preferences.LocalSharedPreferences
import com.telmera.vzcauth.preferences.SessionSharedPreferences
import com.telmera.vzcauth.region_selection.RegionSelectionActivity
import com.telmera.vzcauth.utils.InputLayoutTextWatcher

/**
 * Sign-in screen: user name and password, then (through LoginPresenter) platform and region
 * selection when the user has more than one location.
 */
class LoginActivity : AppCompatActivity(), LoginContract.View {

    companion object {
        private const val EXTRA_BACK_BUTTON = "extraBackButton"
        private const val EXTRA_CREDENTIAL_ERROR = "extraCredentialError"

        /**
         * Opens the login as the only screen of a new task.
         */
        fun newIntentClearTask(context: Context): Intent =
            Intent(context, LoginActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

        /**
         * Opens the login on top of the current screens, with an up arrow back to them.
         */
        fun newIntent(context: Context): Intent {
            val intent = Intent(context, LoginActivity::class.java)
                .putExtra(EXTRA_BACK_BUTTON, true)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            return intent
        }

        /**
         * Returns to the login below the platform/region screens and shows the sign-in error.
         */
        fun newIntentWithError(context: Context): Intent =
            Intent(context, LoginActivity::class.java)
                .putExtra(EXTRA_CREDENTIAL_ERROR, true)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    }

    private lateinit var presenter: LoginContract.Presenter

    private lateinit var usernameLayout: TextInputLayout
    private lateinit var passwordLayout: TextInputLayout
    private lateinit var usernameEditText: EditText
    private lateinit var passwordEditText: EditText
    private lateinit var loginButton: Button
    private lateinit var progressBar: ProgressBar
    private lateinit var errorTextView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vzc_activity_login)
        supportActionBar?.setDisplayHomeAsUpEnabled(intent.getBooleanExtra(EXTRA_BACK_BUTTON, false))

        usernameLayout = findViewById(R.id.textInputLayoutUsername)
        passwordLayout = findViewById(R.id.textInputLayoutPassword)
        usernameEditText = findViewById(R.id.editTextUsername)
        passwordEditText = findViewById(R.id.editTextPassword)
        loginButton = findViewById(R.id.buttonLogin)
        progressBar = findViewById(R.id.progressBarLoading)
        errorTextView = findViewById(R.id.textViewLoginError)

        val localPreferences = LocalSharedPreferences(this)
        val logo = if (localPreferences.selectedPlatform == VZCPlatform.FLEET) {
            localPreferences.loginScreenLogoFleet
        } else {
            localPreferences.loginScreenLogo
        }
        logo?.let { findViewById<ImageView>(R.id.imageViewLogo).setImageBitmap(it) }

        // LoginPresenter hands itself to setPresenter from its init block.
        LoginPresenter(
            view = this,
            authenticationController = AuthHelper.authenticationController,
            localPreferenceProvider = localPreferences,
            sessionSharedPreferences = SessionSharedPreferences(this),
            userPlatformRegionProvider = UserPlatformRegionHttpProvider(),
            navigationHelper = NavigationHelper
        )
        presenter.onCreate()

        usernameEditText.addTextChangedListener(InputLayoutTextWatcher(usernameLayout))
        passwordEditText.addTextChangedListener(InputLayoutTextWatcher(passwordLayout))
        loginButton.setOnClickListener {
            errorTextView.visibility = View.GONE
            presenter.loginButtonClicked(
                usernameEditText.text.toString(),
                passwordEditText.text.toString()
            )
        }
        findViewById<TextView>(R.id.textViewForgotPassword).setOnClickListener {
            presenter.forgotPasswordClicked()
        }
        findViewById<TextView>(R.id.textViewPrivacyPolicy).setOnClickListener {
            presenter.privacyPolicyClicked()
        }
        findViewById<TextView>(R.id.textViewTermsAndConditions).setOnClickListener {
            presenter.termsAndConditionsClicked()
        }

        if (intent.getBooleanExtra(EXTRA_CREDENTIAL_ERROR, false)) {
            presenter.hasCredentialError()
        }
    }

    override fun onStop() {
        super.onStop()
        presenter.onStopCalled()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun setPresenter(presenter: LoginContract.Presenter) {
        this.presenter = presenter
    }

    override fun showDebugViews() {
        findViewById<Spinner>(R.id.spinnerEnvironment).visibility = View.VISIBLE
    }

    override fun initEnvironmentSpinner(environments: List<VZCEnvironment>) {
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, environments)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val spinner = findViewById<Spinner>(R.id.spinnerEnvironment)
        spinner.adapter = adapter
        val selected = environments.indexOf(LocalSharedPreferences(this).selectedEnvironment)
        if (selected >= 0) {
            spinner.setSelection(selected)
        }
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                presenter.environmentSelected(environments[position])
            }

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
    }

    override fun showLoading() {
        progressBar.visibility = View.VISIBLE
        loginButton.isEnabled = false
    }

    override fun hideLoading() {
        progressBar.visibility = View.GONE
        loginButton.isEnabled = true
    }

    override fun navigateToPlatformSelectionPage() {
        startActivity(PlatformSelectionActivity.newIntent(this))
    }

    override fun navigateToRegionSelectionPage() {
        startActivity(RegionSelectionActivity.newIntent(this))
    }

    override fun showLoginError() {
        errorTextView.setText(R.string.vzc_login_error)
        errorTextView.visibility = View.VISIBLE
    }

    override fun showConnectionError() {
        errorTextView.setText(R.string.vzc_login_connection_error)
        errorTextView.visibility = View.VISIBLE
    }

    override fun showUsernameWarning() {
        usernameLayout.error = getString(R.string.vzc_login_username_empty)
    }

    override fun showPasswordWarning() {
        passwordLayout.error = getString(R.string.vzc_login_password_empty)
    }

    override fun setUsername(username: String) {
        usernameEditText.setText(username)
    }

    override fun setPassword(password: String) {
        passwordEditText.setText(password)
    }

    override fun openRevealPrivacyPolicyPage() {
        openPage(R.string.vzc_privacy_policy_reveal_url)
    }

    override fun openFleetPrivacyPolicyPage() {
        openPage(R.string.vzc_privacy_policy_fleet_url)
    }

    override fun openTermsAndConditions() {
        openPage(R.string.vzc_terms_and_conditions_url)
    }

    override fun sendForgotPasswordBroadcast() {
        LocalBroadcastManager.getInstance(this)
            .sendBroadcast(AuthHelper.generateEventIntent(AuthHelper.AuthEventType.FORGOT_PASSWORD_CLICKED))
    }

    override fun sendSuccessBroadcast() {
        LocalBroadcastManager.getInstance(this)
            .sendBroadcast(AuthHelper.generateEventIntent(AuthHelper.AuthEventType.LOGIN_COMPLETED))
    }

    private fun openPage(urlResId: Int) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(urlResId))))
    }
}
