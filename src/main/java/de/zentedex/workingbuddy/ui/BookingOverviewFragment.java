/*
 * Shows the bookings overview page: a text view that scrolls its own content inside a custom
 * scroll view.
 */
package de.zentedex.workingbuddy.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.zentedex.workingbuddy.R;
import de.zentedex.workingbuddy.ui.utilities.CustomScrollView;

public class BookingOverviewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_booking_overview, container, false);
        TextView textView = (TextView) view.findViewById(R.id.bookingsOverview);
        // Lets the text view scroll when its content is longer than its visible height.
        textView.setMovementMethod(new ScrollingMovementMethod());

        final CustomScrollView customScrollView = (CustomScrollView) view.findViewById(R.id.scrollView);
        customScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Asking the parent not to intercept keeps the gesture with the scroll view
                // instead of letting an enclosing view take it; returning false leaves the event
                // to the scroll view's normal handling.
                customScrollView.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        return view;
    }
}
