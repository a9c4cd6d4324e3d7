/*
 * Carries one search's keyword and its related hashtag names between Android components as a
 * Parcelable; the parcel constructor must read the fields in the order writeToParcel writes them,
 * tag then list, or each field would read the other's bytes.
 */
package obvenor.tagking.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One search's keyword and the names of its related hashtags, in the order the search gave them.
 */
public class Tags implements Parcelable {

    public String tag;
    public ArrayList<String> relationHashTags;

    public Tags() {
    }

    Tags(Parcel in) {
        tag = in.readString();
        // A null list written by writeStringList comes back as null here.
        relationHashTags = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tag);
        dest.writeStringList(relationHashTags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Tags> CREATOR = new Creator<Tags>() {
        @Override
        public Tags createFromParcel(Parcel in) {
            return new Tags(in);
        }

        @Override
        public Tags[] newArray(int size) {
            return new Tags[size];
        }
    };
}
