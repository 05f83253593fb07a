package com.norvevo.timesaverz.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.norvevo.timesaverz.app.TimeSaverzApplication;
import com.norvevo.timesaverz.exception.FileAccessException;
import com.norvevo.timesaverz.exception.InvalidPathException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets an image for a support ticket from the gallery or the camera, as a file of the app's own
 * that can be uploaded. The activity passed in starts the picker or the camera for a result, and
 * hands the result back to {@link #onActivityResult(int, int, Intent, String)}, which returns the
 * file's Uri (a file:// Uri, so its path is the file's path).
 * <p>
 * The file is named after the user ("support_ticket_&lt;userID&gt;.jpg" in the application's
 * support images folder), so a result still finds it when the activity was recreated while the
 * camera ran.
 * <p>
 * The camera writes the full photo into that file through the FileProvider with the authority
 * "&lt;package&gt;.fileprovider" (android.support.v4.content.FileProvider, whose paths must
 * include the app's external Pictures folder). Without that provider, the
 * camera's small preview bitmap is saved instead.
 */
public class ImageManager {

    private static final String TAG = ImageManager.class.getSimpleName();

    /** Request code of the gallery pick. */
    public static final int REQUEST_CODE_GALLERY = 11;
    /** Request code of the camera capture. */
    public static final int REQUEST_CODE_CAMERA = 12;

    private static final String FILE_PROVIDER_SUFFIX = ".fileprovider";
    private static final int JPEG_QUALITY = 90;

    private final Activity activity;

    /**
     * @param activity the activity that starts the picker and the camera and receives their
     *                 results
     */
    public ImageManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Opens the gallery to pick one image; the result comes back with {@link #REQUEST_CODE_GALLERY}.
     * Without a gallery app, any app that offers images is asked; without one either, a toast
     * says so.
     */
    public void selectImageFromGallery() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");
        try {
            activity.startActivityForResult(pickIntent, REQUEST_CODE_GALLERY);
        } catch (ActivityNotFoundException e) {
            Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentIntent.setType("image/*");
            contentIntent.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                activity.startActivityForResult(contentIntent, REQUEST_CODE_GALLERY);
            } catch (ActivityNotFoundException notFound) {
                Log.e(TAG, notFound.getMessage(), notFound);
                Toast.makeText(activity, "No app found to pick an image", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens the camera to take a photo for the user; the result comes back with
     * {@link #REQUEST_CODE_CAMERA}.
     *
     * @param userID the user the image is for; it names the image file
     * @throws IOException               when the old image file cannot be replaced
     * @throws InvalidPathException      when the images folder cannot be made
     * @throws ActivityNotFoundException when there is no camera app
     */
    public void captureImage(String userID) throws IOException, InvalidPathException {
        File imageFile = getImageFile(userID);
        if (imageFile.exists() && !imageFile.delete()) {
            throw new IOException("Could not replace " + imageFile);
        }

        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri outputUri = null;
        try {
            outputUri = FileProvider.getUriForFile(activity,
                    activity.getPackageName() + FILE_PROVIDER_SUFFIX, imageFile);
        } catch (IllegalArgumentException | NullPointerException e) {
            // No FileProvider for this folder (the support library's FileProvider throws a
            // NullPointerException when the provider is not declared at all): the camera returns
            // its preview bitmap instead.
            Log.w(TAG, "No file provider for " + imageFile + ", using the camera preview", e);
        }
        if (outputUri != null) {
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        activity.startActivityForResult(captureIntent, REQUEST_CODE_CAMERA);
    }

    /**
     * Turns the result of the gallery or the camera into the image file of the user.
     *
     * @param requestCode {@link #REQUEST_CODE_GALLERY} or {@link #REQUEST_CODE_CAMERA}
     * @param resultCode  the result code; only {@link Activity#RESULT_OK} carries an image
     * @param data        the result intent (the picked image's Uri, or the camera's preview)
     * @param userID      the user given to {@link #captureImage(String)}
     * @return the file:// Uri of the image file
     * @throws IOException          when the result holds no image or it cannot be saved
     * @throws InvalidPathException when the images folder cannot be made
     */
    public Uri onActivityResult(int requestCode, int resultCode, Intent data, String userID)
            throws IOException, InvalidPathException {
        if (resultCode != Activity.RESULT_OK) {
            throw new IOException("No image was chosen");
        }
        File imageFile = getImageFile(userID);
        if (requestCode == REQUEST_CODE_GALLERY) {
            Uri picked = data != null ? data.getData() : null;
            if (picked == null) {
                throw new IOException("The gallery returned no image");
            }
            copyToFile(picked, imageFile);
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            if (!imageFile.exists() || imageFile.length() == 0) {
                savePreviewBitmap(data, imageFile);
            }
        } else {
            throw new IOException("Not an image request: " + requestCode);
        }
        return Uri.fromFile(imageFile);
    }

    private void copyToFile(Uri source, File target) throws IOException {
        InputStream in = activity.getContentResolver().openInputStream(source);
        if (in == null) {
            throw new IOException("Could not open " + source);
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }

    private void savePreviewBitmap(Intent data, File target) throws IOException {
        Bundle extras = data != null ? data.getExtras() : null;
        Object preview = extras != null ? extras.get("data") : null;
        if (!(preview instanceof Bitmap)) {
            throw new IOException("The camera returned no image");
        }
        OutputStream out = new FileOutputStream(target);
        try {
            if (!((Bitmap) preview).compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                throw new IOException("Could not save the camera image");
            }
        } finally {
            out.close();
        }
    }

    /**
     * The image file of a user, in the app's external Pictures folder, or in its internal support
     * images folder when there is no external storage (both made by TimeSaverzApplication).
     *
     * @throws FileAccessException  when the application has made neither folder
     * @throws InvalidPathException when the folder does not exist and cannot be made
     */
    private File getImageFile(String userID) throws InvalidPathException {
        File folder = TimeSaverzApplication.getExternalFilesDir();
        if (folder == null) {
            folder = TimeSaverzApplication.getInternalSupportImagesDir();
        }
        if (folder == null) {
            throw new FileAccessException();
        }
        if (!folder.exists() && !folder.mkdirs()) {
            throw new InvalidPathException("Could not create " + folder.getPath());
        }
        String safeUserID = userID == null ? "" : userID.replaceAll("[^A-Za-z0-9_-]", "_");
        return new File(folder, "support_ticket_" + safeUserID + ".jpg");
    }
}
