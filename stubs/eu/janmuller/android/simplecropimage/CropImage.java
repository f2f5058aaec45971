// Stand-in for CropImage of simple-crop-image-lib: no cropping screen. It crops the image at "image-path" at once to
// the largest centred aspectX:aspectY rectangle, writes it back to the same file as JPEG and returns RESULT_OK with
// "image-path". ("scale" only matters with outputX/outputY, which the app does not pass.)
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity {

	private static final String IMAGE_PATH = "image-path";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getStringExtra(IMAGE_PATH);
		Bitmap source = path == null ? null : BitmapFactory.decodeFile(path);
		if (source == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		int aspectX = getIntent().getIntExtra("aspectX", 0);
		int aspectY = getIntent().getIntExtra("aspectY", 0);
		int width = source.getWidth();
		int height = source.getHeight();
		if (aspectX > 0 && aspectY > 0) {
			if ((long) width * aspectY > (long) height * aspectX) {
				width = (int) ((long) height * aspectX / aspectY);
			} else {
				height = (int) ((long) width * aspectY / aspectX);
			}
		}
		Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, path));
		} catch (IOException e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
