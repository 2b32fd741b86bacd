// Stand-in for Matisse (com.zhihu.android:matisse): picks images through the platform's picker and reads its answer.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {
    /** The limit of the last selection started; the platform picker can't enforce it itself. */
    static int maxSelectable = 1;

    private final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(activity, mimeTypes);
    }

    /** The picked items: every item of the ClipData of a multiple pick, else the single data Uri. */
    public static List<Uri> obtainResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            // Picks beyond the limit are dropped here in the order given, whereas Matisse's own
            // screen stops the user at the limit.
            for (int i = 0; i < clip.getItemCount() && uris.size() < maxSelectable; i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }
}
