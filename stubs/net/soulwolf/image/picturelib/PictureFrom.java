// Replacement for PictureChooseLib (net.soulwolf.image.picturelib), which no registry serves (and whose
// published API differs from the app's copy): where PictureProcess takes pictures from.
package net.soulwolf.image.picturelib;

public enum PictureFrom {
    /** A photo taken with the camera app. */
    CAMERA,
    /** Pictures chosen in GalleryActivity. */
    GALLERY,
    /** Videos chosen in any app that offers video files. */
    VIDEO
}
