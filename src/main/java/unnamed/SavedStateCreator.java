/*
 * Parcelable creator for SavedState: createFromParcel hands the parcel to its Parcel constructor,
 * and newArray allocates an empty array of the given size.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator of SavedState: its parcel constructor reads the fields back in the written
 * order.
 */
public final class SavedStateCreator implements Parcelable.Creator<SavedState> {
    @Override
    public final SavedState createFromParcel(Parcel parcel) {
        return new SavedState(parcel);
    }

    @Override
    public final SavedState[] newArray(int size) {
        return new SavedState[size];
    }
}
