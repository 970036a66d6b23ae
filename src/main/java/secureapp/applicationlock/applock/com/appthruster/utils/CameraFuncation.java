/*
 * Opens the first camera that reports CAMERA_FACING_FRONT, starts a preview on the given
 * SurfaceView and takes one still image. The JPEG bytes arrive later in a callback, which writes
 * them under the app's private files directory. The camera is released in that callback after
 * writing, or in the outer catch if opening, previewing or capturing throws.
 */
package secureapp.applicationlock.applock.com.appthruster.utils;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Takes the intruder photo with the front camera and saves it as
 * files/intruder/<package>_<time>.jpg. Without a front camera nothing happens.
 */
public class CameraFuncation {
    private Context context;
    private SurfaceView surfaceView;

    public CameraFuncation(Context context, SurfaceView surfaceView) {
        this.context = context;
        this.surfaceView = surfaceView;
    }

    public void tackPicture(final String packageName) {
        Camera camera = null;
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            int id = -1;
            // Stops at the first front-facing camera; id stays -1 when there is none.
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    id = i;
                    break;
                }
            }
            if (id == -1) {
                return;
            }
            camera = Camera.open(id);
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
            // takePicture returns at once, and the file is written later in onPictureTaken.
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera cam) {
                    try {
                        File dir = new File(context.getFilesDir(), "intruder");
                        // mkdirs returns false when the folder already exists, and that result is
                        // ignored.
                        dir.mkdirs();
                        // The millisecond suffix separates photos of the same package, giving
                        // names like <package>_<millis>.jpg.
                        FileOutputStream out = new FileOutputStream(new File(dir, packageName + "_" + System.currentTimeMillis() + ".jpg"));
                        out.write(data);
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Releases the camera even when writing failed, because the catch above does
                    // not return.
                    cam.release();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (camera != null) {
                camera.release();
            }
        }
    }
}
