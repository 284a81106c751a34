/*
 * Shows a navigation menu grid with a title, a feedback button and an optional roadside assistance
 * area, and reports taps to the host activity through MenuActionsListener. The newInstance methods
 * put the settings into the argument bundle, onAttach checks the host's type, onCreateView looks
 * up the views, and onViewCreated reads the arguments, fills the title and vehicle text, and wires
 * the click handlers. Tiles live in an adapter that is created with the fragment, so initMenuItems
 * can run before any view exists. The view-touching setters do nothing while the fragment is not
 * added. selectedItemTag remembers the chosen tile, and the selection is applied again when the
 * view is rebuilt.
 */
package com.briratro.reveal.driver.ui.nav;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.util.VINFormatUtils;

import java.util.List;

public class MenuFragment extends Fragment {

    public static final String TAG = MenuFragment.class.getName();
    /**
     * Button tags passed to onMenuButtonClicked: this one for the roadside call area, and
     * ASSIGN_VEHICLE_TAG for the assign-vehicle link; the feedback button passes the training_help
     * string instead.
     */
    public static final String CALL_RSA_NOW_TAG = "CALL_NOW";
    public static final String ASSIGN_VEHICLE_TAG = "ASSIGN_VEHICLE";

    /**
     * Keys into the argument bundle written by newInstance and read in onViewCreated and
     * noVehicleAssigned.
     */
    private static final String ARG_TITLE = "TITLE";
    private static final String VIN = "VEHICLE_IDENTIFICATION_NUMBER";
    private static final String ROADSIDE_ASSISTANCE_ENABLED = "ROADSIDE_ASSISTANCE_ENABLED";
    private static final String HAS_VEHICLE_ASSIGNED = "HAS_VEHICLE_ASSIGNED";
    private static final String VEHICLE_ASSIGN_ENABLED = "VEHICLE_ASSIGN_ENABLED";
    /**
     * Built once per fragment instance rather than per view, so tiles added before onCreateView,
     * or kept across a view rebuild, survive and are reattached to the new grid.
     */
    private final MenuItemAdapter menuItemAdapter = new MenuItemAdapter();
    private GridView menuGrid;
    private TextView menuTitle;
    private Button feedbackButton;
    private View callRSAClickableArea;
    private ConstraintLayout rsaContainer;
    private MenuActionsListener menuActionsListener;
    /**
     * Tag of the last selectable tile tapped. Tapping a non-selectable tile sets it back to null.
     */
    private String selectedItemTag;
    private TextView textViewVin;

    /**
     * Stores only the title; Bundle.getBoolean defaults to false, so the roadside area is hidden
     * and the VIN text is left as the layout defines it.
     */
    public static MenuFragment newInstance(String title) {
        MenuFragment fragment = new MenuFragment();
        Bundle args = new Bundle();
        args.putCharSequence(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    public static MenuFragment newInstance(String title, boolean hasVehicleAssigned, String vin, boolean isRoadsideAssistanceEnabled, boolean isVehicleAssignEnabled) {
        MenuFragment fragment = new MenuFragment();
        Bundle args = new Bundle();
        args.putCharSequence(ARG_TITLE, title);
        args.putBoolean(HAS_VEHICLE_ASSIGNED, hasVehicleAssigned);
        args.putString(VIN, vin);
        args.putBoolean(ROADSIDE_ASSISTANCE_ENABLED, isRoadsideAssistanceEnabled);
        args.putBoolean(VEHICLE_ASSIGN_ENABLED, isVehicleAssignEnabled);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Throws unless the host implements MenuActionsListener, so the listener is set before any
     * click handler can run.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof MenuActionsListener)) {
            throw new IllegalStateException(
                    activity.getClass().getSimpleName() + " must implement " + MenuActionsListener.class.getSimpleName()
            );
        }

        this.menuActionsListener = (MenuActionsListener) activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View fragView = inflater.inflate(R.layout.fragment_nav_menu, container, false);
        menuGrid = fragView.findViewById(R.id.menu_grid);
        menuTitle = fragView.findViewById(R.id.menu_title);
        feedbackButton = fragView.findViewById(R.id.feedback_button);
        rsaContainer = fragView.findViewById(R.id.linear_layout_rsa_container);
        textViewVin = fragView.findViewById(R.id.text_view_vin);
        callRSAClickableArea = fragView.findViewById(R.id.call_rsa_clickable_area);


        return fragView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Needs the arguments set by newInstance; without them getArguments() returns null.
        final CharSequence title = getArguments().getCharSequence(ARG_TITLE);
        menuTitle.setText(title);
        boolean areRoadsideAssistanceDetailsEnabled = getArguments().getBoolean(ROADSIDE_ASSISTANCE_ENABLED);
        setRSAVisibility(areRoadsideAssistanceDetailsEnabled);

        // The VIN text is handled only when roadside details are enabled. With a vehicle assigned,
        // it shows the formatted VIN. Without one, it shows an assign link or is hidden, depending
        // on VEHICLE_ASSIGN_ENABLED.
        if (areRoadsideAssistanceDetailsEnabled) {
            boolean isVehicleAssigned = getArguments().getBoolean(HAS_VEHICLE_ASSIGNED);
            if (isVehicleAssigned) {
                String vinNumber = getArguments().getString(VIN);
                setVIN(vinNumber);
            } else {
                noVehicleAssigned();
            }
        }

        // Puts a selection remembered from before a view rebuild back onto the adapter before the
        // adapter is attached to the grid.
        if (selectedItemTag != null) {
            menuItemAdapter.setSelected(menuItemAdapter.getItem(selectedItemTag));
        }
        menuGrid.setAdapter(menuItemAdapter);
        // Blank tiles are ignored. A non-selectable tile still reaches setSelected and the
        // listener, but it clears the stored tag, so no selection is restored for it later.
        menuGrid.setOnItemClickListener((parent, view1, position, id) -> {
            final MenuTile item = (MenuTile) menuItemAdapter.getItem(position);
            if (!item.isBlank()) {
                selectedItemTag = item.isSelectable() ? item.getTag() : null;
                menuItemAdapter.setSelected(item);
                menuActionsListener.onMenuItemClicked(item);
            }
        });

        feedbackButton.setOnClickListener(v -> menuActionsListener.onMenuButtonClicked(getString(R.string.training_help)));

        callRSAClickableArea.setOnClickListener(view1 -> menuActionsListener.onMenuButtonClicked(CALL_RSA_NOW_TAG));
    }

    /**
     * GONE removes the container from the layout entirely, instead of leaving empty space.
     */
    public void setRSAVisibility(boolean shouldBeVisible) {
        if (shouldBeVisible) {
            rsaContainer.setVisibility(View.VISIBLE);
        } else {
            rsaContainer.setVisibility(View.GONE);
        }
    }

    /**
     * When assignment is enabled, the VIN view becomes a link whose tap sends ASSIGN_VEHICLE_TAG;
     * otherwise the view is removed.
     */
    public void noVehicleAssigned() {
        boolean isVehicleAssignEnabled = getArguments().getBoolean(VEHICLE_ASSIGN_ENABLED);
        if (isVehicleAssignEnabled) {
            textViewVin.setVisibility(View.VISIBLE);
            textViewVin.setText(VINFormatUtils.transformToLink(getActivity(), getString(R.string.assign_vehicle)));
            textViewVin.setOnClickListener(view -> menuActionsListener.onMenuButtonClicked(MenuFragment.ASSIGN_VEHICLE_TAG));
        } else {
            textViewVin.setVisibility(View.GONE);
        }
    }

    /**
     * Clears any click listener left by noVehicleAssigned, so a view that now shows a real VIN no
     * longer opens the assign flow.
     */
    public void setVIN(String vin) {
        textViewVin.setVisibility(View.VISIBLE);
        textViewVin.setText(VINFormatUtils.formatVIN(getActivity(), vin));
        textViewVin.setOnClickListener(null);
    }

    /**
     * Replaces every tile in the adapter, because the list overload clears first. It skips the
     * isAdded check and can run before the view exists.
     */
    public void initMenuItems(List<MenuTile> menuTile) {
        menuItemAdapter.add(menuTile);
    }

    /**
     * A tile whose tag already exists replaces the old tile in its existing grid position. The
     * call is ignored unless the fragment is added.
     */
    public void addMenuItem(MenuTile menuTile) {
        if (isAdded()) {
            menuItemAdapter.add(menuTile);
        }
    }

    public void setTitle(CharSequence title) {
        if (isAdded()) {
            menuTitle.setText(title);
        }
    }

    public void updateBadgeText(String tag, String badgeTxt) {
        if (isAdded()) {
            menuItemAdapter.updateBadgeText(tag, badgeTxt);
        }
    }

    public String getSelectedItemTag() {
        return selectedItemTag;
    }

    public void setSelectedItemTag(String selectedMenuItemTag) {
        this.selectedItemTag = selectedMenuItemTag;
    }

    /**
     * Marks the tile in the adapter and also stores its tag, so the selection survives a view
     * rebuild.
     */
    public void setSelectedItem(String itemTag) {
        menuItemAdapter.setSelected(menuItemAdapter.getItem(itemTag));
        setSelectedItemTag(itemTag);
    }

    /**
     * Must be implemented by the host activity; button taps arrive as string tags, and grid taps
     * arrive as the tapped tile.
     */
    public interface MenuActionsListener {
        void onMenuItemClicked(MenuTile menuItem);

        void onMenuButtonClicked(String buttonTag);
    }

}
