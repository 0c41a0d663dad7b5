/*
 * Stand-in for the Genius Scan document-scanning SDK: the real one is a licensed vendor library that no
 * registry serves. Only the members the app code calls are written here.
 */
package com.thegrizzlylabs.geniusscan.sdk.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.thegrizzlylabs.geniusscan.sdk.core.ImageType;
import com.thegrizzlylabs.geniusscan.sdk.core.Quadrangle;
import com.thegrizzlylabs.geniusscan.sdk.core.Scan;
import com.thegrizzlylabs.geniusscan.sdk.core.ScanContainer;

import java.util.UUID;

/**
 * One page of the scan flow: a new Page names fresh files for its original and enhanced images.
 * Parcelable, so it travels between the scan fragments.
 */
public class Page extends ScanContainer implements Parcelable {

    private boolean distortionCorrectionEnabled = true;

    public Page() {
        this(UUID.randomUUID().toString());
    }

    private Page(String id) {
        super(new Scan(id + "-original.jpg"), new Scan(id + "-enhanced.jpg"));
    }

    private Page(Parcel in) {
        super(new Scan(in.readString()), new Scan(in.readString()));
        String imageType = in.readString();
        setImageType(imageType == null ? null : ImageType.valueOf(imageType));
        if (in.readInt() == 1) {
            Quadrangle quadrangle = new Quadrangle();
            for (int i = 0; i < 4; i++) {
                quadrangle.points[i].set(in.readFloat(), in.readFloat());
            }
            setQuadrangle(quadrangle);
        }
        distortionCorrectionEnabled = in.readInt() == 1;
    }

    public boolean isDistortionCorrectionEnabled() {
        return distortionCorrectionEnabled;
    }

    public void setDistortionCorrectionEnabled(boolean distortionCorrectionEnabled) {
        this.distortionCorrectionEnabled = distortionCorrectionEnabled;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(getOriginalImage().getFileName());
        out.writeString(getEnhancedImage().getFileName());
        out.writeString(getImageType() == null ? null : getImageType().name());
        Quadrangle quadrangle = getQuadrangle();
        out.writeInt(quadrangle == null ? 0 : 1);
        if (quadrangle != null) {
            for (int i = 0; i < 4; i++) {
                out.writeFloat(quadrangle.points[i].x);
                out.writeFloat(quadrangle.points[i].y);
            }
        }
        out.writeInt(distortionCorrectionEnabled ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Page> CREATOR = new Creator<Page>() {
        @Override
        public Page createFromParcel(Parcel in) {
            return new Page(in);
        }

        @Override
        public Page[] newArray(int size) {
            return new Page[size];
        }
    };
}
