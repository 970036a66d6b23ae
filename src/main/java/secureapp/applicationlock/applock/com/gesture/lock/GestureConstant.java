/*
 * Holds the gesture-library entry names used by the lock activities, plus a helper that blurs a
 * bitmap with RenderScript's intrinsic blur and returns the result as a drawable.
 */
package secureapp.applicationlock.applock.com.gesture.lock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class GestureConstant {
	
	/**
	 * This is the entry name under which the pattern sits in the gesture library.
	 * ConfirmGesturePstternLock removes this entry when a confirmation is abandoned.
	 */
	public static String GesterName = "GesterPattern";
	public static String TempGesture = "tempgesture";

    @SuppressLint("NewApi")
    public static Drawable createBitmap_ScriptIntrinsicBlur( Bitmap src, float radius, Context context) {
        // ScriptIntrinsicBlur accepts radii from just above 0 up to 25, so the input is clamped
        // first. A radius of 0 or less becomes 0.1, and 40 becomes 25.
        if (radius <= 0) {
            radius = 0.1f;
        } else if (radius > 25) {
            radius = 25F;
        }
        // The output matches the source size. The source is read through one allocation and
        // blurred into a second, and the result is copied back into dst before the RenderScript
        // context is destroyed.
        Bitmap dst = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
                Bitmap.Config.ARGB_8888);
        RenderScript renderScript = RenderScript.create(context);
        Allocation input = Allocation.createFromBitmap(renderScript, src);
        Allocation output = Allocation.createFromBitmap(renderScript, dst);
        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        scriptIntrinsicBlur.setInput(input);
        scriptIntrinsicBlur.setRadius(radius);
        scriptIntrinsicBlur.forEach(output);
        output.copyTo(dst);
        renderScript.destroy();
        return new BitmapDrawable(context.getResources(), dst);
    }
}
