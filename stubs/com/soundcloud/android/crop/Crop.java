// Replacement for android-crop's Crop (com.soundcloud.android:android-crop): no served version has the API
// the app calls (0.9.10 keeps getIntent package-private, 1.0.x has no public constructor or output()).
// Builds the intent that opens CropImageActivity on the source image and writes the crop to the output uri.
package com.soundcloud.android.crop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class Crop {

    private final Intent cropIntent;

    public Crop(Uri source) {
        cropIntent = new Intent().setData(source);
    }

    public Crop output(Uri output) {
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return this;
    }

    /**
     * The intent to start for a result: RESULT_OK once the crop is written to the output uri.
     */
    public Intent getIntent(Context context) {
        return new Intent(cropIntent).setClass(context, CropImageActivity.class);
    }
}
