/*
 * Splits the region screen into a passive view and a presenter: the view forwards lifecycle and
 * user events, and the presenter answers through View calls.
 */
package com.telmera.vzcauth.region_selection

import com.telmera.vzcauth.data.IRegionConfig

/**
 * Region Selection contract (MVP)
 */
interface RegionSelectionContract {

  interface Presenter {

    fun created()

    fun nextButtonClicked()

    fun regionSelected(region: IRegionConfig)
  }

  interface View {

    fun initRegionList(regionList: List<IRegionConfig>)

    fun showProgress()

    fun openLoginWithError()

    fun sendSuccessBroadcast()
  }
}
