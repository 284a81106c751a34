/*
 * Shows a spinner of the regions for the platform stored earlier, saves the user's pick and starts
 * login when Next is tapped. onCreate builds the presenter from the shared authentication
 * controller, shared preferences and navigation helper, then calls created(), which hands the
 * region list back through initRegionList. Spinner picks and Next taps go to the presenter, which
 * answers by calling showProgress, openLoginWithError or sendSuccessBroadcast as the login reports
 * its outcome.
 */
package com.telmera.vzcauth.region_selection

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
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.constraintlayout.widget.Group
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.telmera.vzcauth.AuthHelper
import com.telmera.vzcauth.R
import com.telmera.vzcauth.data.IRegionConfig
import com.telmera.vzcauth.login.LoginActivity
import com.telmera.vzcauth.navigation.NavigationHelper
import com.telmera.vzcauth.preferences.LocalSharedPreferences

/**
 * Region Selection activity class
 */
class RegionSelectionActivity : AppCompatActivity(), RegionSelectionContract.View {

  private lateinit var presenter: RegionSelectionContract.Presenter

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.vzc_activity_region_selection)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    // Must be assigned before created() and before the click and spinner listeners run, since they
    // all reach the presenter through this lateinit field.
    presenter = RegionSelectionPresenter(
      view = this,
      authenticationController = AuthHelper.authenticationController,
      localPreferenceProvider = LocalSharedPreferences(this),
      navigationHelper = NavigationHelper
    )
    // The presenter calls back into initRegionList from here, so the layout must already be set
    // above.
    presenter.created()
    findViewById<Button>(R.id.buttonNext).setOnClickListener {
      presenter.nextButtonClicked()
    }
  }

  override fun initRegionList(regionList: List<IRegionConfig>) {
    // Labels are mapped from regionList in order, so spinner position 2 shows regionList[2]'s
    // description; the selection listener relies on that order.
    val adapter =
      ArrayAdapter(this, android.R.layout.simple_spinner_item, regionList.map { it.description(this) })
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    findViewById<AppCompatSpinner>(R.id.spinnerRegion).apply {
      this.adapter = adapter
      this.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
          presenter.regionSelected(regionList[position])
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {}
      }
    }
  }

  override fun showProgress() {
    // Hiding the content group keeps Next from being tapped again while login runs; nothing in
    // this class shows it again.
    findViewById<Group>(R.id.groupContent).visibility = View.GONE
    findViewById<ProgressBar>(R.id.progressBarLoading).visibility = View.VISIBLE
  }

  override fun openLoginWithError() {
    startActivity(
      LoginActivity.newIntentWithError(this),
      ActivityOptions.makeSceneTransitionAnimation(this).toBundle()
    )
  }

  /**
   * Local broadcasts reach only receivers registered in this app's process.
   */
  override fun sendSuccessBroadcast() {
    LocalBroadcastManager
      .getInstance(this)
      .sendBroadcast(AuthHelper.generateEventIntent(AuthHelper.AuthEventType.LOGIN_COMPLETED))
  }

  override fun onOptionsItemSelected(item: MenuItem?): Boolean {
    // The Up arrow enabled in onCreate acts like the back button.
    if (item?.itemId == android.R.id.home) {
      onBackPressed()
      return true
    }
    return super.onOptionsItemSelected(item)
  }

  companion object {
    /**
     * Carries no extras; the platform comes from preferences through the presenter.
     */
    fun newIntent(context: Context): Intent {
      return Intent(context, RegionSelectionActivity::class.java)
    }
  }
}
