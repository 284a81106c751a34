/*
 * Lets the driver choose between two navigation options, index 0 for Google Maps and index 1 for
 * the telogisOption row, and reports the choice through NavOptionsSelectListener when Continue is
 * pressed. onCreateView wires the views and shows or hides the index-1 row according to the
 * account's "navigation" feature. onViewCreated then applies the stored preference, and that step
 * depends on the row's visibility already being set. The choice lives in selectedOption, which the
 * option clicks, the Continue handler and the saved instance state all share. Continue stays
 * disabled until setSelectedNavOption runs with a value other than -1.
 */
package com.briratro.reveal.driver.ui.stops.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.data.db.model.Account;
import com.briratro.reveal.driver.data.db.model.AccountFeature;
import com.briratro.reveal.driver.preferences.AppPreferences;

import java.util.Collections;
import java.util.Iterator;

public class NavigationOptionSelectFragment extends Fragment {

	private static final String ACCOUNT_FEATURE_NAVIGATION = "navigation";
	
	public static final String TAG = NavigationOptionSelectFragment.class.getName();

	private LinearLayout googleMapsOptionRootView;
	private LinearLayout telogisOptionRootView;

	private TextView googleMapsOption;
	private TextView telogisOption;

	private ImageView googleMapsOptionTickView;
	private ImageView telogisOptionTickView;

	private Button continueButton;
	private Button cancelButton;

	private boolean layoutDone;

	private NavOptionsSelectListener navOptionsSelectListener;

	/**
	 * Defaults to 1 before any choice is made, but onCreateView disables Continue, so this default
	 * can't be sent until a selection enables the button.
	 */
	private int selectedOption = 1; 

	public void setNavOptionsSelectListener(
			NavOptionsSelectListener navOptionsSelectListener) {
		this.navOptionsSelectListener = navOptionsSelectListener;
	}

	public static NavigationOptionSelectFragment newInstance() {

		return new NavigationOptionSelectFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the value written under the same key in onSaveInstanceState; onViewCreated
			// may then overwrite it with the stored preference.
			selectedOption = savedInstanceState.getInt("selectedOption", 1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_nav_options_select,
				container, false);

		cancelButton = (Button) view.findViewById(R.id.fragment_cancel_button);
		continueButton = (Button) view
				.findViewById(R.id.fragment_continue_button);
		// Continue starts dimmed and disabled on every view creation, including after a restore.
		// Only setSelectedNavOption enables it again.
		continueButton
				.setTextColor(getResources().getColor(R.color.white_opacity_60));
		continueButton.setEnabled(false);

		googleMapsOptionRootView = (LinearLayout) view
				.findViewById(R.id.google_maps_option_rootview);

		telogisOptionRootView = (LinearLayout) view
				.findViewById(R.id.telogis_nav_option_rootview);

		googleMapsOption = (TextView) view
				.findViewById(R.id.google_maps_option);
		telogisOption = (TextView) view.findViewById(R.id.telogis_nav_option);

		googleMapsOptionTickView = (ImageView) view
				.findViewById(R.id.google_maps_option_tick_view);

		telogisOptionTickView = (ImageView) view
				.findViewById(R.id.telogis_nav_option_tick_view);

		googleMapsOption.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				setSelectedNavOption(0);

			}
		});

		telogisOption.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				setSelectedNavOption(1);

			}
		});

		// Must run here, before onViewCreated, because the preference check there reads the
		// index-1 row's visibility.
		checkNavigationFeature();

		return view;
	}

	private void checkNavigationFeature() {

		Account account = DriverApp.getInstance().getAccount();
		// After sorting, each feature named ACCOUNT_FEATURE_NAVIGATION sets the row's visibility
		// in turn. With duplicates, the last one in sorted order wins; with none, the row keeps
		// the visibility from the layout.
		Collections.sort(account.getAccountFeatures());
		Iterator<AccountFeature> it = account.getAccountFeatures().iterator();
		
		while (it.hasNext()) {
			AccountFeature accountFeature = it.next();
			if(accountFeature.getName().equals(ACCOUNT_FEATURE_NAVIGATION))
			showNavigation(accountFeature.isEnabled());
		}
	}

	private void showNavigation(boolean shouldShowNav) {

		if (shouldShowNav) {

			telogisOptionRootView.setVisibility(View.VISIBLE);

		} else {
			telogisOptionRootView.setVisibility(View.GONE);

		}

	}

	/**
	 * Example: option 0 ticks the first row, clears the second tick with resource 0 and marks only
	 * the first root view selected; option 1 does the reverse.
	 */
	private void setSelectedNavOption(int option) {
		// A value of -1 changes nothing: Continue keeps its current state and selectedOption keeps
		// its value.
		if (option == -1) {
			return;
		}

		// The first real selection enables Continue and gives it full white text; later calls skip
		// this step.
		if (!continueButton.isEnabled()) {
			continueButton.setEnabled(true);
			continueButton.setTextColor(getResources().getColor(R.color.white));
		}

		selectedOption = option;

		switch (option) {

		case 0:

			googleMapsOptionTickView.setImageResource(R.drawable.tick);
			telogisOptionTickView.setImageResource(0);

			googleMapsOptionRootView.setSelected(true);
			telogisOptionRootView.setSelected(false);

			break;
		case 1:

			googleMapsOptionTickView.setImageResource(0);
			telogisOptionTickView.setImageResource(R.drawable.tick);

			googleMapsOptionRootView.setSelected(false);
			telogisOptionRootView.setSelected(true);

			break;

		default:
			break;
		}
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		view.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {

						if (!layoutDone) {
							layoutDone = true;
							/*
							 * Only the first layout pass is of interest.
							 */
							view.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						}
					}
				});

		cancelButton.setOnClickListener(view1 -> {

			if (navOptionsSelectListener != null) {
				navOptionsSelectListener.onCancelButtonClicked();
			}
		});

		continueButton.setOnClickListener(view1 -> {

			if (navOptionsSelectListener != null) {

				switch (selectedOption) {

				case 0:

					navOptionsSelectListener.onContinueWithGoogleMapsClicked();

					break;
				case 1:

					navOptionsSelectListener.onContinueWithTelogisNavClicked();

					break;

				default:
					break;
				}

			}
		});

		// This runs after onCreate has restored the saved value, so the stored preference replaces
		// that value unless it names a hidden telogis option. A preference of -1 leaves the
		// restored value in place with Continue still disabled.
		int storedOption = AppPreferences.get().getNavOptionSelected();
		// Example: a stored 0 always selects the first option, while a stored 1 is applied only if
		// checkNavigationFeature left the index-1 row visible.
		if (storedOption != 1 || telogisOptionRootView.getVisibility() == View.VISIBLE) {
			setSelectedNavOption(storedOption);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saved under the key that onCreate reads, so the choice survives recreation even though
		// Continue is disabled again afterwards.
		outState.putInt("selectedOption", selectedOption);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Implemented by the host. The fragment holds at most one listener, and each button handler
	 * checks it for null at click time, so it can be set after the view exists.
	 */
	public interface NavOptionsSelectListener {
		void onCancelButtonClicked();

		void onContinueClicked();

		void onContinueWithGoogleMapsClicked();

		void onContinueWithTelogisNavClicked();

	}

}
