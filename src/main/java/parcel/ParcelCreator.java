/*
 * One creator class serves two types, fixed by kind at construction, and createFromParcel and
 * newArray switch on the same value.
 */
package parcel;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

import app.activityresult.ActivityResult;
import app.activityresult.IntentSenderRequest;

/**
 * kind 7 creates ActivityResult and any other value IntentSenderRequest, each read in
 * the order that its writeToParcel writes.
 */
public final class ParcelCreator implements Parcelable.Creator {
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (this.kind) {
            case 7:
                // The result code comes first, then an int flag, then the intent if one is
                // present.
                int resultCode = parcel.readInt();
                // A flag of 0 gives null data; any other value means a full Intent is read next.
                return new ActivityResult(parcel.readInt() == 0 ? null : Intent.CREATOR.createFromParcel(parcel), resultCode);
            default:
                IntentSender sender = parcel.readParcelable(IntentSender.class.getClassLoader());
                Intent fillInIntent = parcel.readParcelable(Intent.class.getClassLoader());
                // Java evaluates arguments left to right, so the first int read becomes the third
                // constructor argument and the second becomes the fourth, flagsValues.
                return new IntentSenderRequest(sender, fillInIntent, parcel.readInt(), parcel.readInt());
        }
    }

    @Override
    public final Object[] newArray(int size) {
        switch (this.kind) {
            case 7:
                return new ActivityResult[size];
            default:
                return new IntentSenderRequest[size];
        }
    }
}
