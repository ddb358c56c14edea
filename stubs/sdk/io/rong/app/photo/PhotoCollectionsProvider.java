// Stand-in for the RongCloud IM kit's photo-album input provider: the input-bar button that
// sends photos from the album.
package io.rong.app.photo;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.InputProvider;

public class PhotoCollectionsProvider extends InputProvider.ExtendProvider {

    /**
     * No icon, title or click handling, unlike the kit's provider.
     */
    public PhotoCollectionsProvider(RongContext context) {
        super(context);
    }
}
