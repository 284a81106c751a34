/*
 * Shows the journeys recorded for one nearby vehicle as a single-choice list and lets the host
 * activity act on the chosen one. The host must implement JourneyDetailsActionListener; onAttach
 * enforces this and registers the fragment on the app event bus, and onDetach undoes both. Once
 * the view exists, the list is hidden behind a progress wheel and the host is asked to load
 * journeys. The result arrives as a GetNearbyVehicleJourneysEvent, which fills the adapter and
 * stops the wheel. When the wheel reports that its animation has finished, the list fades in, and
 * the Done and Back buttons only appear if there is at least one journey.
 */
package com.briratro.reveal.driver.ui.nearby_vehicles;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.briratro.reveal.driver.DriverApp;
import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.data.db.model.NearbyVehicle;
import com.briratro.reveal.driver.data.db.model.NearbyVehicleJourney;
import com.briratro.reveal.driver.eventbus.vehicle.GetNearbyVehicleJourneysEvent;
import com.briratro.reveal.driver.ui.views.SmallProgressWheel;
import com.briratro.reveal.driver.util.animation.AnimationFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JourneyDetailsFragment extends ListFragment
  implements SmallProgressWheel.ProgressAnimationFinishedListener
{
  public static final String TAG = "JourneyDetailsFragment";
  private static final String BUNDLE_SELECTED_JOURNEY = "Bundle.SELECTED_JOURNEY";
  private static final String BUNDLE_SELECTED_VEHICLE = "Bundle.SELECTED_VEHICLE";
  private JourneyDetailsActionListener journeyDetailsActionListener;
  private NearbyVehicleJourneysAdapter nearbyVehicleJourneysAdapter;
  private TextView spinnerLoadingLabel;
  private SmallProgressWheel smallProgressWheel;
  private View buttonsLayout;
  private View dividerBottom;
  private Button doneButton;
  private Button backButton;
  private int selectedJourney = 0;
  private FrameLayout listContainer;
  private NearbyVehicle selectedVehicle;

  /**
   * Reuses the instance already held by the fragment manager under TAG. In that case the passed
   * vehicle is not applied; only a new instance carries it in its arguments.
   */
  public static JourneyDetailsFragment create(FragmentManager fragmentManager, NearbyVehicle selectedVehicle)
  {
    JourneyDetailsFragment journeyDetailsFragment = (JourneyDetailsFragment)fragmentManager.findFragmentByTag(TAG);
    return journeyDetailsFragment == null ? newInstance(selectedVehicle) : journeyDetailsFragment;
  }

  private static JourneyDetailsFragment newInstance(NearbyVehicle selectedVehicle)
  {
    JourneyDetailsFragment journeyDetailsFragment = new JourneyDetailsFragment();
    Bundle args = new Bundle();
    args.putParcelable(BUNDLE_SELECTED_VEHICLE, selectedVehicle);
    journeyDetailsFragment.setArguments(args);
    return journeyDetailsFragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_journey_details, container, false);

    doneButton = (Button) root.findViewById(R.id.done_button);
    backButton = (Button) root.findViewById(R.id.back_button);

    buttonsLayout = root.findViewById(R.id.fragment_bottom_layout);

    dividerBottom = root.findViewById(R.id.fragment_divider_bottom);
    // The divider and buttons start INVISIBLE rather than GONE, so they keep their space and are
    // faded in only after loading. The wheel and its label stay hidden until showProgress.
    dividerBottom.setVisibility(View.INVISIBLE);

    buttonsLayout.setVisibility(View.INVISIBLE);

    listContainer = (FrameLayout) root.findViewById(R.id.list_container_id);

    smallProgressWheel = (SmallProgressWheel) root.findViewById(R.id.spinner_loading);
    smallProgressWheel.setVisibility(View.GONE);
    // The fragment is the wheel's completion listener, and that callback is where the list is
    // revealed after loading.
    smallProgressWheel.setProgressAnimationFinishedListener(this);

    spinnerLoadingLabel = (TextView) root.findViewById(R.id.spinner_loading_label);
    spinnerLoadingLabel.setVisibility(View.GONE);
    return root;
  }


  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    doneButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        journeyDetailsActionListener.onJourneyDetailsDone(getSelectedJourneyDetail());
      }
    });

    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        journeyDetailsActionListener.onJourneyDetailsBack();
      }
    });

    // Starts empty; rows come only from a journeys event. The adapter copies this list, so later
    // setData calls never touch the immutable empty list.
    nearbyVehicleJourneysAdapter = new NearbyVehicleJourneysAdapter(getActivity(), Collections.EMPTY_LIST);
    setListAdapter(nearbyVehicleJourneysAdapter);
    getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

    // selectedJourney is 0 for a new fragment, or the index restored in onCreate.
    getListView().setItemChecked(selectedJourney, true);
    getListView().setSelection(selectedJourney);

    // Hides the list until the load result arrives.
    showProgress(true);

    // The listener is set in onAttach, which runs before the view is created. Loading is the
    // host's job, and its answer comes back on the event bus registered there.
    if(journeyDetailsActionListener != null) {
      journeyDetailsActionListener.runGetJourneyDetails();
    }
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    // Stored so that Done returns the item at this index, and so that the choice survives
    // recreation through onSaveInstanceState.
    selectedJourney = position;
    // Forwarded so the adapter moves its highlight to this row and redraws the list.
    nearbyVehicleJourneysAdapter.onItemClick((AdapterView<?>) v.getParent(), v, position, id);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Fails fast when the host cannot receive Done, Back and load requests.
    if(!(activity instanceof JourneyDetailsActionListener)) {
      throw new IllegalStateException(activity.getClass().getSimpleName() + " must implement " + JourneyDetailsActionListener.class.getSimpleName());
    }
    journeyDetailsActionListener = (JourneyDetailsActionListener) activity;

    // Registration happens before the load request in onViewCreated, so the fragment is already
    // listening when the journeys event is posted. onDetach unregisters.
    DriverApp.appEventBus.register(this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    selectedVehicle = getArguments().getParcelable(BUNDLE_SELECTED_VEHICLE);
    // Saved state takes precedence over the arguments, so after recreation both the vehicle and
    // the selected index come from onSaveInstanceState.
    if(savedInstanceState != null) {
      selectedJourney = savedInstanceState.getInt(BUNDLE_SELECTED_JOURNEY);
      selectedVehicle = savedInstanceState.getParcelable(BUNDLE_SELECTED_VEHICLE);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt(BUNDLE_SELECTED_JOURNEY, selectedJourney);
    outState.putParcelable(BUNDLE_SELECTED_VEHICLE, selectedVehicle);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Clearing the host reference keeps the detached fragment from holding on to the old activity.
    journeyDetailsActionListener = null;
    DriverApp.appEventBus.unregister(this);
  }

  /**
   * Returns the adapter's journey at the stored index, which is passed to the host as an Object on
   * Done.
   */
  private Object getSelectedJourneyDetail() {
    return nearbyVehicleJourneysAdapter.getItem(selectedJourney);
  }

  @Override
  public void onProgressAnimationFinished(String text) {
    smallProgressWheel.setVisibility(View.GONE);
    spinnerLoadingLabel.setVisibility(View.GONE);
    AnimationFactory.fadeIn(getActivity(), listContainer, 500, 0);

    // Reveal the buttons if there is at least one journey in the list
    if(nearbyVehicleJourneysAdapter.getCount() > 0) {
      AnimationFactory.fadeIn(getActivity(), dividerBottom, 500, 250);
      AnimationFactory.fadeIn(getActivity(), buttonsLayout, 500, 250);
    } else {
      dividerBottom.setVisibility(View.INVISIBLE);
      buttonsLayout.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * withRingAnimation is handed to the wheel. The list is set to GONE while loading, which frees
   * its space for the wheel.
   */
  private void showProgress(boolean withRingAnimation) {
    listContainer.setVisibility(View.GONE);
    smallProgressWheel.setVisibility(View.VISIBLE);
    spinnerLoadingLabel.setVisibility(View.VISIBLE);
    smallProgressWheel.startProgress(withRingAnimation);
  }

  private boolean isProgressShowing() {
    return smallProgressWheel.getVisibility() == View.VISIBLE;
  }

  private void hideProgress(String text) {
    smallProgressWheel.stopProgress(text);
  }

  @SuppressWarnings("unused")
  public void onEventMainThread(GetNearbyVehicleJourneysEvent getNearbyVehicleJourneysEvent) {
    // Events that arrive before onViewCreated has created the adapter are ignored for data. A
    // non-SUCCESS result, or a null or empty journey list, leaves the adapter as it was.
    if(getNearbyVehicleJourneysEvent != null && nearbyVehicleJourneysAdapter != null) {
      switch (getNearbyVehicleJourneysEvent.getOperationResult()) {
        case SUCCESS:
          if(getNearbyVehicleJourneysEvent.getNearbyVehicleJourneys() != null && getNearbyVehicleJourneysEvent.getNearbyVehicleJourneys().size() > 0) {
            List<NearbyVehicleJourney> nearbyVehicleJourneys = new ArrayList<>();

            // Each network journey is copied into the db model (start time, duration, distance and
            // address), which is the type the adapter renders.
            for(com.briratro.reveal.driver.data.network.models.NearbyVehicleJourney nearbyVehicleJourney : getNearbyVehicleJourneysEvent.getNearbyVehicleJourneys()) {
              nearbyVehicleJourneys.add(new NearbyVehicleJourney(nearbyVehicleJourney.getStartTime(),
                nearbyVehicleJourney.getDuration(), nearbyVehicleJourney.getDistance(), nearbyVehicleJourney.getAddress()));
            }

            nearbyVehicleJourneysAdapter.setData(nearbyVehicleJourneys);
          }
          break;
        default:
          break;
      }
    }
    // Called for every event, so the wheel is stopped after a failure or an empty result as well
    // as after a success.
    hideProgress(null);
  }

  /**
   * Host contract: Done receives the selected adapter item, Back carries no data, and
   * runGetJourneyDetails starts the load whose result this fragment receives as a
   * GetNearbyVehicleJourneysEvent.
   */
  public interface JourneyDetailsActionListener {
    void onJourneyDetailsDone(Object object);
    void onJourneyDetailsBack();
    void runGetJourneyDetails();
  }

}
