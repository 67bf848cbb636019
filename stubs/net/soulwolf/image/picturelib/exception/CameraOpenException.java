// Replacement for PictureChooseLib (net.soulwolf.image.picturelib), which no registry serves: the error
// PictureProcess reports when no camera app can take the photo.
package net.soulwolf.image.picturelib.exception;

public class CameraOpenException extends Exception {
    public CameraOpenException(String message, Throwable cause) {
        super(message, cause);
    }
}
