/*
 * Parcelable holder for one layer plus its POIs and reference images. The parcel constructor reads
 * the values in the same order writeToParcel writes them: the layer, then the POI count and each
 * POI, then the image count and each image.
 */
package com.pelvalia.savedcontent;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvalia.data.POI;
import com.pelvalia.data.ReferenceImage;
import com.pelvalia.data.layer.Layer20;

import java.util.ArrayList;
import java.util.List;

public class SavedContent implements Parcelable {
    private Layer20 layer;
    private List pois;
    private List referenceImages;
    
    private SavedContent() { }
    
    /**
     * Each list is rebuilt from the count read just before it, so a count of 0 gives an empty list
     * rather than null; for example, a count of 2 leads to exactly two readParcelable calls.
     */
    SavedContent(Parcel parcel) {
        layer = (Layer20) parcel.readParcelable(Layer20.class.getClassLoader());
        pois = new ArrayList();
        int numOfPois = parcel.readInt();
        for (int i = 0; i < numOfPois; i++) {
            pois.add((POI) parcel.readParcelable(POI.class.getClassLoader()));
        }
        referenceImages = new ArrayList();
        int numOfReferenceImages = parcel.readInt();
        for (int i = 0; i < numOfReferenceImages; i++) {
            referenceImages.add((ReferenceImage) parcel.readParcelable(ReferenceImage.class.getClassLoader()));
        }
    }
    
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(layer, 0);
        // The size goes ahead of the elements so the reading constructor knows how many entries
        // follow; each element is cast to POI, so any other element type throws ClassCastException
        // here.
        dest.writeInt(pois.size());
        for (Object poi : pois) {
            dest.writeParcelable((POI)poi, 0);
        }
        dest.writeInt(referenceImages.size());
        for (Object image : referenceImages) {
            dest.writeParcelable((ReferenceImage)image, 0);
        }
    }

    public static final Parcelable.Creator CREATOR = new SavedContentCreator();
}
