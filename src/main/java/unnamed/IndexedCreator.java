package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator of SavedState (variant 10): its parcel constructor reads the fields back in
 * the written order.
 */
public final class IndexedCreator implements Parcelable.Creator<SavedState> {
    public final int variant;

    public IndexedCreator(int variant) {
        this.variant = variant;
    }

    @Override
    public final SavedState createFromParcel(Parcel parcel) {
        return new SavedState(parcel);
    }

    @Override
    public final SavedState[] newArray(int size) {
        return new SavedState[size];
    }
}
