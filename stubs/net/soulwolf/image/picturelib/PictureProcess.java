// Replacement for PictureChooseLib (net.soulwolf.image.picturelib), which no registry serves (and whose
// published API differs from the app's copy). Picks pictures through Android intents: a photo from the camera
// app, pictures from GalleryActivity, videos from any app offering them; crops with the android-crop
// replacement (com.soundcloud.android.crop.Crop) when clip is set. The caller passes its onActivityResult on
// to onProcessResult, and the listener gets local file paths: camera photos and crops as ".temp" JPEG files
// in the cache folder, videos copied there with their type's extension.
package net.soulwolf.image.picturelib;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.soundcloud.android.crop.Crop;

import net.soulwolf.image.picturelib.exception.CameraOpenException;
import net.soulwolf.image.picturelib.listener.OnPicturePickListener;
import net.soulwolf.image.picturelib.ui.GalleryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PictureProcess {

    static final int REQUEST_CAMERA = 1105;
    static final int REQUEST_CAMERA_CLIP = 1106;
    static final int REQUEST_GALLERY = 1107;
    static final int REQUEST_CROP = 1108;
    static final int REQUEST_VIDEO = 1109;

    private final Activity activity;
    private final Fragment fragment;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PictureFrom pictureFrom = PictureFrom.GALLERY;
    private boolean clip;
    private int maxPictureCount = 1;
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private OnPicturePickListener listener;
    private Uri cameraUri;
    private File cropSource;
    private File cropOutput;

    /** context must be the Activity whose onActivityResult calls onProcessResult. */
    public PictureProcess(Context context) {
        this.activity = (Activity) context;
        this.fragment = null;
    }

    /** For a fragment whose onActivityResult calls onProcessResult. */
    public PictureProcess(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    public void setPictureFrom(PictureFrom pictureFrom) {
        this.pictureFrom = pictureFrom;
    }

    /** Whether a photo or a chosen picture is cropped before it is handed over; a crop takes one picture. */
    public void setClip(boolean clip) {
        this.clip = clip;
    }

    public void setMaxPictureCount(int maxPictureCount) {
        this.maxPictureCount = maxPictureCount;
    }

    /** The screen orientation of the gallery (ActivityInfo.SCREEN_ORIENTATION_*: 0 landscape, 1 portrait). */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    private Activity host() {
        return fragment != null ? fragment.getActivity() : activity;
    }

    private void startForResult(Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public void execute(OnPicturePickListener listener) {
        this.listener = listener;
        if (pictureFrom == PictureFrom.CAMERA) {
            openCamera();
        } else if (pictureFrom == PictureFrom.GALLERY) {
            startForResult(new Intent(host(), GalleryActivity.class)
                    .putExtra(GalleryActivity.EXTRA_MAX_COUNT, clip ? 1 : maxPictureCount)
                    .putExtra(GalleryActivity.EXTRA_ORIENTATION, orientation), REQUEST_GALLERY);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("video/*")
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxPictureCount > 1);
            try {
                startForResult(intent, REQUEST_VIDEO);
            } catch (ActivityNotFoundException e) {
                listener.onError(e);
            }
        }
    }

    private void openCamera() {
        // An entry left by a capture whose result never came back is dropped first.
        deleteCameraEntry();
        try {
            // The camera app writes into a new media store entry, which needs no file provider.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            cameraUri = host().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (cameraUri == null) {
                throw new IllegalStateException("the media store gave no entry for the photo");
            }
            startForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            .putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
                            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION),
                    clip ? REQUEST_CAMERA_CLIP : REQUEST_CAMERA);
        } catch (RuntimeException e) {
            deleteCameraEntry();
            listener.onError(new CameraOpenException("cannot open the camera", e));
        }
    }

    private void deleteCameraEntry() {
        if (cameraUri != null) {
            try {
                host().getContentResolver().delete(cameraUri, null, null);
            } catch (RuntimeException e) {
                android.util.Log.w("PictureProcess", "cannot delete " + cameraUri, e);
            }
            cameraUri = null;
        }
    }

    /** Crops the image file and hands the crop to the listener. */
    public void cropImageFile(File file, OnPicturePickListener listener) {
        this.listener = listener;
        startCrop(file, false);
    }

    private void startCrop(File source, boolean ownSource) {
        cropSource = ownSource ? source : null;
        cropOutput = new File(host().getCacheDir(), "crop_" + System.currentTimeMillis() + ".temp");
        startForResult(new Crop(Uri.fromFile(source)).output(Uri.fromFile(cropOutput)).getIntent(host()),
                REQUEST_CROP);
    }

    /** Takes every activity result of the caller; acts on those of the requests it started. */
    public void onProcessResult(int requestCode, int resultCode, Intent data) {
        if (requestCode < REQUEST_CAMERA || requestCode > REQUEST_VIDEO || listener == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            deleteCameraEntry();
            return;
        }
        switch (requestCode) {
            case REQUEST_CAMERA:
            case REQUEST_CAMERA_CLIP:
                Uri photo = cameraUri;
                cameraUri = null;
                copyAndDeliver(Collections.singletonList(photo), "temp", requestCode == REQUEST_CAMERA_CLIP, true);
                break;
            case REQUEST_GALLERY:
                ArrayList<String> paths = data == null ? null : data.getStringArrayListExtra(GalleryActivity.EXTRA_RESULT);
                if (paths == null || paths.isEmpty()) {
                    return;
                }
                if (clip) {
                    startCrop(new File(paths.get(0)), false);
                } else {
                    listener.onSuccess(paths);
                }
                break;
            case REQUEST_CROP:
                if (cropSource != null) {
                    cropSource.delete();
                }
                listener.onSuccess(Collections.singletonList(cropOutput.getAbsolutePath()));
                break;
            default:
                List<Uri> videos = new ArrayList<>();
                if (data != null && data.getClipData() != null) {
                    for (int i = 0; i < data.getClipData().getItemCount() && videos.size() < maxPictureCount; i++) {
                        videos.add(data.getClipData().getItemAt(i).getUri());
                    }
                } else if (data != null && data.getData() != null) {
                    videos.add(data.getData());
                }
                if (!videos.isEmpty()) {
                    copyAndDeliver(videos, null, false, false);
                }
                break;
        }
    }

    /**
     * Copies the content of the uris into the cache folder off the main thread, then, on the main thread,
     * crops the first copy or hands the copies to the listener. A null extension takes each one's type's.
     */
    private void copyAndDeliver(final List<Uri> uris, final String extension, final boolean thenCrop,
                                final boolean deleteSource) {
        final Context context = host().getApplicationContext();
        final OnPicturePickListener target = listener;
        new Thread(() -> {
            ContentResolver resolver = context.getContentResolver();
            try {
                final List<String> paths = new ArrayList<>();
                for (Uri uri : uris) {
                    String ext = extension;
                    if (ext == null) {
                        ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
                    }
                    File file = new File(context.getCacheDir(), "pick_" + System.nanoTime() + "." + (ext == null ? "mp4" : ext));
                    try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                        if (in == null) {
                            throw new IOException("cannot read " + uri);
                        }
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    }
                    paths.add(file.getAbsolutePath());
                    if (deleteSource) {
                        resolver.delete(uri, null, null);
                    }
                }
                mainHandler.post(() -> {
                    if (thenCrop) {
                        startCrop(new File(paths.get(0)), true);
                    } else {
                        target.onSuccess(paths);
                    }
                });
            } catch (IOException | RuntimeException e) {
                mainHandler.post(() -> target.onError(e));
            }
        }, "PictureProcess").start();
    }
}
