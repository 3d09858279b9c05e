// Stand-in for the photopicker library's PhotoPreview (not served here): only the members this app calls.
package com.photopicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

/** Opens the chosen photo in the system's image viewer. */
public class PhotoPreview {

    public static PhotoPreviewBuilder builder() {
        return new PhotoPreviewBuilder();
    }

    public static class PhotoPreviewBuilder {
        private ArrayList<String> photos = new ArrayList<>();
        private int currentItem;

        public PhotoPreviewBuilder setPhotos(ArrayList<String> photos) {
            this.photos = photos;
            return this;
        }

        public PhotoPreviewBuilder setCurrentItem(int currentItem) {
            this.currentItem = currentItem;
            return this;
        }

        /** The current item is kept inside the list, as a pager would. */
        public void start(Activity activity) {
            if (photos == null || photos.isEmpty()) {
                return;
            }
            String path = photos.get(Math.max(0, Math.min(currentItem, photos.size() - 1)));
            Uri uri = path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.w("PhotoPreview", "no image viewer for " + path);
            }
        }
    }
}
