/*
 * Shows the page with the start-booking button; pressing it shows a long toast reading "Test".
 */
package de.zentedex.workingbuddy.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.support.wearable.view.CircledImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import de.zentedex.workingbuddy.R;

public class SetBookingFragment extends Fragment {

    /**
     * Kept as a field so initializeUiEvents can reach the view found in onCreateView.
     */
    private CircledImageView startBooking;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_set_booking, container, false);

        startBooking = (CircledImageView) view.findViewById(R.id.start_booking);
        // Must run after startBooking is looked up, since the listener is attached to that view; a
        // layout lacking start_booking would make it throw NullPointerException.
        initializeUiEvents();

        return view;
    }

    private void initializeUiEvents() {

        startBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Toast toast = Toast.makeText(getActivity(), "Test", Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }
}
