/*
 * A screen where the user picks a platform from a spinner and then moves on to region selection,
 * to login with an error, or to a completed-login broadcast. The activity only renders views and
 * forwards clicks. A PlatformSelectionPresenter built in onCreate makes every decision and calls
 * back through the View methods. Choosing a spinner item stores the platform through the
 * presenter, and the next button asks the presenter to route on that stored choice. showProgress
 * and hideProgress switch the content group and the progress bar together, so only one of them is
 * visible at a time.
 */
package com.telmera.vzcauth.platform_selection

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.constraintlayout.widget.Group
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.telmera.vzcauth.AuthHelper
import com.telmera.vzcauth.R
import com.telmera.vzcauth.data.VZCPlatform
import com.telmera.vzcauth.login.LoginActivity
import com.telmera.vzcauth.navigation.NavigationHelper
import com.telmera.vzcauth.preferences.LocalSharedPreferences
import com.telmera.vzcauth.region_selection.RegionSelectionActivity

internal class PlatformSelectionActivity : AppCompatActivity(), PlatformSelectionContract.View {

  companion object {
    fun newIntent(context: Context): Intent = Intent(context, PlatformSelectionActivity::class.java)
  }

  /**
   * Assigned in onCreate before any listener is attached, so the click and selection handlers can
   * rely on it being set.
   */
  private lateinit var presenter: PlatformSelectionContract.Presenter

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.vzc_activity_platform_selection)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    presenter = PlatformSelectionPresenter(
      view = this,
      authenticationController = AuthHelper.authenticationController,
      localPreferenceProvider = LocalSharedPreferences(this),
      navigationHelper = NavigationHelper
    )
    // created() calls back into initializePlatforms, which fills the spinner and attaches its
    // selection listener before the buttons get their click handlers.
    presenter.created()
    findViewById<Button>(R.id.buttonNext).setOnClickListener {
      presenter.nextButtonClicked()
    }

    findViewById<TextView>(R.id.textViewNotSure).setOnClickListener {
      presenter.findOutMoreClicked()
    }
  }

  override fun initializePlatforms(platforms: Array<VZCPlatform>) {
    val spinnerArrayAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, platforms)
    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    val spinner = findViewById<AppCompatSpinner>(R.id.spinnerAccountType)
    spinner.adapter = spinnerArrayAdapter
    spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
      override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        l: Long
      ) {
        // The position indexes the same array that was handed to the adapter, so spinner rows and
        // platforms line up one to one.
        presenter.platformSelected(selectedPlatform = platforms[position])
      }

      // Leaves the platform that was stored earlier unchanged.
      override fun onNothingSelected(parent: AdapterView<*>?) = Unit
    }
  }

  override fun openFindOutMore() {
    // The options bundle turns on a scene transition animation for the help screen; opening region
    // selection passes no such bundle.
    startActivity(
      PlatformHelpActivity.newIntent(this),
      ActivityOptions.makeSceneTransitionAnimation(this).toBundle()
    )
  }

  override fun openRegionSelection() {
    startActivity(RegionSelectionActivity.newIntent(this))
  }

  override fun openLoginWithError() {
    startActivity(LoginActivity.newIntentWithError(this),ActivityOptions.makeSceneTransitionAnimation(this).toBundle())
  }

  override fun showProgress() {
    findViewById<Group>(R.id.groupContent).visibility = View.GONE
    findViewById<ProgressBar>(R.id.progressBarLoading).visibility = View.VISIBLE
  }

  override fun hideProgress() {
    findViewById<Group>(R.id.groupContent).visibility = View.VISIBLE
    findViewById<ProgressBar>(R.id.progressBarLoading).visibility = View.GONE
  }

  /**
   * LocalBroadcastManager delivers this login-completed event only to receivers registered through
   * it in the same app process.
   */
  override fun sendSuccessBroadcast() {
    LocalBroadcastManager.getInstance(this)
      .sendBroadcast(
        AuthHelper.generateEventIntent(AuthHelper.AuthEventType.LOGIN_COMPLETED)
      )
  }

  /**
   * The up arrow behaves like back, matching PlatformHelpActivity; every other item falls through
   * to the default handling.
   */
  override fun onOptionsItemSelected(item: MenuItem?): Boolean {
    return when (item?.itemId) {
      android.R.id.home -> {
        onBackPressed()
        return true
      }
      else -> {
        super.onOptionsItemSelected(item)
      }
    }
  }
}
