/*
 * Shares an image of a view, combined with a map snapshot when a map is given, after making sure
 * external storage write permission is granted. requestPermissionAndShare either shares at once or
 * asks for the permission with request code 295; the activity must pass its permission result to
 * onRequestPermissionsResult, which shares only on a grant. The image is stored into the media
 * store through BitmapUtils and handed to ShareUtils with the title and message.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import n.a.a.a.b.overlays.MapItemManager;
import pl.garbevio.m.comboclientmobile.tools.BitmapUtils;

public class ScreenshotSharer {
	private Activity activity;
	private MapItemManager mapView;
	private View view;
	private String message;
	private String title;
	private boolean useMapCrop;

	public ScreenshotSharer(Activity activity, MapItemManager mapView, View view, String title, String message, boolean useMapCrop) {
		this.activity = activity;
		this.mapView = mapView;
		this.title = title;
		this.message = message;
		this.view = view;
		this.useMapCrop = useMapCrop;
	}

	private void shareSnapshot() {
		if (mapView != null) {
			// The snapshot arrives asynchronously, so the view is captured at that moment, not
			// when sharing was requested.
			mapView.takeSnapshot(new MapItemManager.SnapshotListener() {
				@Override
				public void onSnapshotReady(Bitmap bitmap) {
					// useMapCrop stacks the map above the view; otherwise the view sits to the
					// left of the map.
					ShareUtils.share(activity, new String[0], title, message, BitmapUtils.insertIntoMediaStore(activity, useMapCrop ? BitmapUtils.appendVertically(bitmap, BitmapUtils.captureView(view))
																							  : BitmapUtils.appendHorizontally(BitmapUtils.captureView(view), bitmap)));
				}
			});
		} else {
			ShareUtils.share(activity, new String[0], title, message, BitmapUtils.insertIntoMediaStore(activity, BitmapUtils.captureView(view)));
		}
	}

	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
		// Other request codes fall through with no effect.
		switch (requestCode) {
			// Request code of the external storage write permission
			case 295: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					shareSnapshot();
				}
				return;
			}
		}
	}

	public void requestPermissionAndShare() {
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 295);
		} else {
			shareSnapshot();
		}
	}
}
