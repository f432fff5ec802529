package ru.cydeza.datamosh;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FilePath {

    // The file behind a video's Uri: the gallery and the camera hand back content:// Uris,
    // whose MediaStore row holds the path; a file:// Uri or a plain path is that path.
    public static String getPath(Context context, Uri uri) {
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        // A provider may return a null cursor; try-with-resources skips close() on a null
        // resource, and the check below covers it.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        // Null when there is no cursor or no row, so callers must handle null.
        return null;
    }
}
