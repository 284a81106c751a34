package com.briratro.reveal.driver.ui.vehicle;

import android.content.Context;

import com.briratro.reveal.driver.data.db.model.BaseVehicle;
import com.briratro.reveal.driver.data.db.model.NearbyVehicle;
import com.briratro.reveal.driver.data.db.model.Vehicle;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The sorting logic for the vehicle list.
 */
class VehicleUiSort {
    private final Collator collator;

    VehicleUiSort(Context context) {
        // The collator follows the device locale, so nearby ordering can differ between languages.
        collator = Collator.getInstance(context.getResources().getConfiguration().locale);
    }
    /**
     * Sorting Logic:
     * 1 -    Any vehicle beginning with a letter.
     * 2 -    Any vehicle beginning with a digit.
     *  Else - Anything else.
     * Each group is sorted with {@link Vehicle.VehicleComparator}.
     *
     * @param vehicles The list of vehicles to sort
     * @return a sorted list of vehicles
     */
    public List<Vehicle> sortVehicles(final List<BaseVehicle> vehicles) {
        // There will be 3 lists for sorting
        // [0] Any vehicle beginning with an alphabetical character.
        // [1] Any vehicle beginning with a digit.
        // [2] Anything else.
        final List<Vehicle> alphabeticalVehicles = new ArrayList<>();
        final List<Vehicle> numericalVehicles = new ArrayList<>();
        final List<Vehicle> otherVehicles = new ArrayList<>();

        // Separate the vehicles into the three lists mentioned above
        for (BaseVehicle currentVehicle : vehicles) {
            // We only want to operate on Vehicle and not NearbyVehicle entity
            if(currentVehicle instanceof Vehicle) {
                Vehicle vehicle = (Vehicle) currentVehicle;
                // Only ASCII letters count here. An accented first letter such as "É", or an empty
                // label, falls through to the later groups.
                if (currentVehicle.getLabel().matches("^[a-z].*$") || currentVehicle.getLabel().matches("^[A-Z].*$")) {
                    alphabeticalVehicles.add(vehicle);
                } else if (vehicle.getLabel().length() > 0 && Character.isDigit(vehicle.getLabel().charAt(0))) {
                    numericalVehicles.add(vehicle);
                } else {
                    otherVehicles.add(vehicle);
                }
            }
        }

        // perform comparator sorting on each individual list
        Collections.sort(alphabeticalVehicles, new Vehicle.VehicleComparator());
        Collections.sort(numericalVehicles, new Vehicle.VehicleComparator());
        Collections.sort(otherVehicles, new Vehicle.VehicleComparator());

        // The groups are concatenated in order. For example, "van 2", "12" and "#3" end up ordered
        // as "van 2", "12", "#3".
        alphabeticalVehicles.addAll(numericalVehicles);
        alphabeticalVehicles.addAll(otherVehicles);

        return alphabeticalVehicles;
    }

    /**
     * NearBy Vehicle sort: sort by label using Collator and in case of a tie break,
     * by ascending proximity value.
     */
    public Collection<NearbyVehicle> sortNearByVehicles(final List<BaseVehicle> vehicles) {
        // Extract nearby vehicles from the set of possible vehicles
        List<NearbyVehicle> nearVehicles = new ArrayList<>();
        // Vehicle entries are dropped, so the result holds only nearby vehicles.
        for(BaseVehicle vehicle : vehicles){
            if(vehicle instanceof NearbyVehicle) {
                nearVehicles.add((NearbyVehicle)vehicle);
            }
        }
        // Sort the nearby vehicle list
        Collections.sort(nearVehicles, nearbyVehicleComparator);

        return nearVehicles;
    }

    /**
     * Sort by label, then by proximity.
     */
    private final Comparator<NearbyVehicle> nearbyVehicleComparator = new Comparator<NearbyVehicle>() {

        @Override
        public int compare(NearbyVehicle o1, NearbyVehicle o2) {
            final int comparison = collator.compare(o1.getLabel(), o2.getLabel());
            if (comparison != 0) {
                return comparison;
            } else {
                // Labels equal under the collator are ordered by ascending proximity value.
                final Integer s1 = o1.getProximityInt();
                final Integer s2 = o2.getProximityInt();
                return s1.compareTo(s2);
            }
        }
    };

}
