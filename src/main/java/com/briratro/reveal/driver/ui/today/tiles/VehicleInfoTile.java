/*
 * Shows the vehicle currently assigned on the Today screen, or a not-assigned message with a
 * prompt when there is none. A vehicle counts as assigned only when it is non-null and has a
 * non-empty label, and that single check drives the text, its colour and whether the assign prompt
 * is visible. getView reuses a recycled row through a holder kept in its tag and repaints all
 * three on each call.
 */
package com.briratro.reveal.driver.ui.today.tiles;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briratro.reveal.driver.R;
import com.briratro.reveal.driver.data.db.model.BaseVehicle;
import com.briratro.reveal.driver.ui.tiles.InfoTile;

/**
 * Displays the assigned vehicle on the Today screen. When no vehicle with a label is assigned,
 * a lozenge is shown prompting the user to assign a vehicle.
 */
public class VehicleInfoTile extends InfoTile {
    private final LayoutInflater inflater;
    private final BaseVehicle vehicle;
    private final Context context;

    public VehicleInfoTile(Context context, BaseVehicle vehicle) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.vehicle = vehicle;
    }

    public static VehicleInfoTile create(Context context, BaseVehicle vehicle) {
        return new VehicleInfoTile(context, vehicle);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        final View view;
        final ViewHolder viewHolder;

        if (null == convertView) {
            view = inflater.inflate(R.layout.view_info_tile_vehicle, parent, false);
            viewHolder = new ViewHolder(
                    (TextView)view.findViewById(R.id.info_tile_vehicle_info), view.findViewById(R.id.info_tile_assign_vehicle_lozenge));
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        // Either branch sets both visibility and colour, so a recycled row shows no leftover
        // state.
        viewHolder.vehicleName.setText(getAssignedVehicleName());
        if(vehicleIsAssigned()) {
            viewHolder.assignLozenge.setVisibility(View.GONE);
            viewHolder.vehicleName.setTextColor(context.getResources().getColor(R.color.vehicle_info_tile_vehicle_name_color));
        } else {
            viewHolder.assignLozenge.setVisibility(View.VISIBLE);
            viewHolder.vehicleName.setTextColor(context.getResources().getColor(R.color.primary_salmon));
        }

        return view;
    }

    @Override
    public Type getViewType() {
        return Type.VEHICLE_INFO;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Two tiles of this class are equal whenever the parent's equality holds, because
        // getViewType returns the same constant for both; the vehicle itself is not compared.
        if (!super.equals(o)) return false;

        VehicleInfoTile that = (VehicleInfoTile) o;

        return getViewType() == that.getViewType();
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mixes in the vehicle's hash with the usual factor of 31, counting a null vehicle as 0.
        result = 31 * result + (vehicle != null ? vehicle.hashCode() : 0);
        return result;
    }

    private boolean vehicleIsAssigned() {
        // A vehicle with a null or empty label is treated as unassigned, so it shows the
        // not-assigned text in the salmon colour with the prompt visible.
        return null != vehicle && !(TextUtils.isEmpty(vehicle.getLabel()));
    }

    private String getAssignedVehicleName() {
        // Starts from the not-assigned text and replaces it with the label only when
        // vehicleIsAssigned passes.
        String vehicleNameText = context.getString(R.string.vehicle_info_tile_not_assigned);

        if (vehicleIsAssigned()) {
            vehicleNameText = vehicle.getLabel();
        }

        return vehicleNameText;
    }

    private static final class ViewHolder {
        private TextView vehicleName;
        private View assignLozenge;

        private ViewHolder(final TextView vehicleName, final View assignButton) {
            this.vehicleName = vehicleName;
            this.assignLozenge = assignButton;
        }
    }
}
