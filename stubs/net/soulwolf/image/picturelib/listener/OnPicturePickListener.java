// Replacement for PictureChooseLib (net.soulwolf.image.picturelib), which no registry serves: what
// PictureProcess tells when pictures have been picked.
package net.soulwolf.image.picturelib.listener;

import java.util.List;

public interface OnPicturePickListener {
    /** The paths of the picked pictures or videos, in the order chosen. */
    void onSuccess(List<String> paths);

    void onError(Exception exception);
}
