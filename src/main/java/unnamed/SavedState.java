/*
 * Carries a view's text, zoom level, expanded flag, label, scroll position and width through a
 * Parcel on top of the superclass state.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public final class SavedState extends View.BaseSavedState {
    public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();
    public String text;
    public int height;
    public float zoomLevel;
    public boolean expanded;
    public String label;
    public int scrollPosition;
    public int width;

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeString(this.text);
        parcel.writeFloat(this.zoomLevel);
        parcel.writeInt(this.expanded ? 1 : 0);
        parcel.writeString(this.label);
        parcel.writeInt(this.scrollPosition);
        parcel.writeInt(this.width);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: string, float, int flag,
     * string, int, int; a change on one side must be matched on the other.
     */
    public SavedState(Parcel parcel) {
        super(parcel);
        this.text = parcel.readString();
        this.zoomLevel = parcel.readFloat();
        this.expanded = parcel.readInt() != 0;
        this.label = parcel.readString();
        this.scrollPosition = parcel.readInt();
        this.width = parcel.readInt();
    }

    /**
     * Wraps only the superclass state; the added fields keep their Java defaults until assigned.
     */
    public SavedState(Parcelable parcelable) {
        super(parcelable);
    }
}
