/*
 * Test helper that draws an activity's laid-out window into a bitmap and saves it as a PNG file.
 */
package com.veldavio.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Renders an activity's window (decor view) into a PNG with Robolectric's native graphics. */
final class Screenshots {
    private Screenshots() {}

    static Bitmap render(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be measured and laid out; a width or height of 0 makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    static File writePng(Bitmap bitmap, String path) throws IOException {
        File file = new File(path).getAbsoluteFile();
        // Creates missing folders so a path such as target/screenshots/launch.png works on a clean
        // build.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // compress reports failure by returning false rather than throwing, so that case is
            // turned into an exception here.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) throw new IOException("compress failed");
        }
        return file;
    }
}
