/*
 * Uploads a prescription image as a multipart POST, shrinking it first when a side exceeds 1280
 * pixels. buildRequest decodes the file with a sample size. If a side is still over 1280, it
 * scales the bitmap and passes it to getScaledImageRequest, which writes a JPEG copy to the cache,
 * rotated by the file's EXIF orientation, and posts that copy. Images within the limit, and any
 * failure while writing the copy, send the original file unchanged. A file that cannot be decoded
 * ends in a ServiceException.
 */
package com.galrilix.galrilix.restservices.method.prescriptionmethod;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.galrilix.galrilix.GalriLixApplication;
import com.github.kevinsawicki.http.HttpRequest;
import com.galrilix.galrilix.restservices.ServerAPIFactory;
import com.galrilix.galrilix.restservices.exception.ServiceErrorCode;
import com.galrilix.galrilix.restservices.exception.ServiceException;
import com.galrilix.galrilix.restservices.method.BaseRestMethod;
import com.galrilix.galrilix.security.AuthManager;
import com.galrilix.galrilix.utils.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressWarnings("unused")
public class CreatePrescriptionMethod extends BaseRestMethod {

    /**
     * Path of the chosen image; it is decoded from, read for EXIF, and uploaded directly when no
     * scaling is needed.
     */
    private String mFilePath;

    public CreatePrescriptionMethod(String filePath) {
        super(ServerAPIFactory.CREATE_MEDICINE_RECEIPT_URL);
        mFilePath = filePath;
    }

    @Override
    public HttpRequest buildRequest() {
        HttpRequest result;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass fills only the dimensions into options and allocates no pixels, so the
        // sample size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mFilePath, options);

        // The decoder shrinks each side by this factor; a factor of 2 turns 4000x3000 into
        // 2000x1500.
        options.inSampleSize = ImageLoader.calculateInSampleSize(options,
                1280, 720);

        Bitmap b;
        // At a sample size of 1 the plain decode is used; otherwise inJustDecodeBounds must be
        // cleared first, or the second decode would again return no bitmap.
        if (options.inSampleSize > 1) {
            options.inJustDecodeBounds = false;
            b = BitmapFactory.decodeFile(mFilePath, options);
        } else {
            b = BitmapFactory.decodeFile(mFilePath);
        }
        // A missing, unreadable or undecodable file gives no bitmap
        if (b == null) {
            throw new ServiceException(ServiceErrorCode.UNKNOWN_ERROR, "Cannot read the image " + mFilePath);
        }

        // Width is checked first, so an image that is over 1280 on both sides is fitted by width,
        // and a taller-than-wide one can stay over 1280 in height; 2000x1500 gives ratio 0.64 and
        // 1280x960, while 1500x3000 gives 1280x2560.
        if (b.getWidth() > 1280) {
            float ratio = 1280.0F / b.getWidth();
            // The cast truncates, so the scaled height can come out one pixel under the exact
            // ratio.
            Bitmap out = Bitmap.createScaledBitmap(b,
                    1280, (int) (b.getHeight() * ratio), false);
            result = getScaledImageRequest(out);
        } else if (b.getHeight() > 1280) {
            // Example: 900x1600 gives ratio 0.8 and 720x1280.
            float ratio = 1280.0F / b.getHeight();
            Bitmap out = Bitmap.createScaledBitmap(b,
                    (int) (b.getWidth() * ratio), 1280, false);
            result = getScaledImageRequest(out);
        } else {
            // Within the limit the original file is sent byte for byte, so no EXIF rotation is
            // applied on this path.
            File file = new File(mFilePath);
            String url = HttpRequest.append(mUrl,
                    "access_token", AuthManager.getInstance().getAuthInfo().getAccessToken());
            result = newRequest(url, "POST")
                    .part("file", file.getName(), "multipart/form-data", file);
        }

        return result;
    }

    /**
     * Redraws source through a matrix rotated by the angle the EXIF tag names; any other tag
     * value, such as a mirrored one, leaves the matrix unrotated and the size unchanged. A 90 or
     * 270 turn swaps width and height, and the true flag turns on filtering while transforming.
     */
    public Bitmap rotateBitmap(Bitmap source, int exifOrientationTag) {
        Matrix matrix = new Matrix();
        if (exifOrientationTag == ExifInterface.ORIENTATION_ROTATE_90) {
            matrix.postRotate(90);
        } else if (exifOrientationTag == ExifInterface.ORIENTATION_ROTATE_180) {
            matrix.postRotate(180);
        } else if (exifOrientationTag == ExifInterface.ORIENTATION_ROTATE_270) {
            matrix.postRotate(270);
        }
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Writes out to a fixed cache file and returns a POST whose file part is that copy, falling
     * back to the original file on any exception; out is recycled here, so the caller must not use
     * it afterwards.
     */
    private HttpRequest getScaledImageRequest(Bitmap out) {
        HttpRequest result;

        // The resized image stays in the app's own cache and is deleted once it is in the request.
        File path = GalriLixApplication.getAppContext().getCacheDir();
        // The fixed name means each call overwrites the previous copy.
        File scale = new File(path, "prescription_resize.jpg");

        FileOutputStream fOut = null;
        try {
            // Orientation is read from the original path because a decoded bitmap carries no EXIF
            // tags.
            ExifInterface exif = new ExifInterface(mFilePath);
            // A missing tag counts as the normal orientation.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            fOut = new FileOutputStream(scale);
            // Only a normal tag skips rotation; every other value goes through rotateBitmap, which
            // leaves unrecognised values unrotated. Quality 100 is the highest JPEG setting.
            if (orientation == ExifInterface.ORIENTATION_NORMAL) {
                out.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            } else {
                Bitmap rotatedBitmap = rotateBitmap(out, orientation);
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            }

            // The stream is flushed and closed before the file is attached, so the whole JPEG is
            // on disk when part reads it.
            fOut.flush();
            fOut.close();

            String url = HttpRequest.append(mUrl,
                    "access_token", AuthManager.getInstance().getAuthInfo().getAccessToken());
            result = newRequest(url, "POST")
                    .part("file", scale.getName(), "multipart/form-data", scale);
        } catch (Exception e) {
            // fall back to uploading the original file
            File file = new File(mFilePath);
            // The fallback posts the full-size original, not the scaled bitmap.
            String url = HttpRequest.append(mUrl,
                    "access_token", AuthManager.getInstance().getAuthInfo().getAccessToken());
            result = newRequest(url, "POST")
                    .part("file", file.getName(), "multipart/form-data", file);
        } finally {
            // Runs on both paths; the scaled bitmap and file are not used after the request has
            // taken them.
            out.recycle();
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    // already closed or failed; the file is deleted anyway
                }
            }
            // Deleting here also removes a partly written copy when compression failed.
            scale.delete();
        }
        return result;
    }
}
