package android.support.wearable.view;

/**
 * Stand-in for the wearable support library's WearableListView, which no registry here serves:
 * only the listener that its rows implement.
 */
public class WearableListView {

    public interface OnCenterProximityListener {
        void onCenterPosition(boolean animate);

        void onNonCenterPosition(boolean animate);
    }
}
