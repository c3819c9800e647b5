package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator of SavedState (variant 10): reads the fields back in the written order.
 */
public final class IndexedCreator implements Parcelable.Creator<SavedState> {
    public final int variant;

    public IndexedCreator(int variant) {
        this.variant = variant;
    }

    @Override
    public final SavedState createFromParcel(Parcel parcel) {
        SavedState savedState = new SavedState(parcel);
        savedState.text = parcel.readString();
        savedState.zoomLevel = parcel.readFloat();
        savedState.expanded = parcel.readInt() != 0;
        savedState.label = parcel.readString();
        savedState.scrollPosition = parcel.readInt();
        savedState.width = parcel.readInt();
        return savedState;
    }

    @Override
    public final SavedState[] newArray(int size) {
        return new SavedState[size];
    }
}
