// Stand-in for the RongCloud IM kit: the input-bar button that sends a camera photo.
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public class CameraInputProvider extends InputProvider.ExtendProvider {

    /**
     * No icon, title or click handling, unlike the kit's provider.
     */
    public CameraInputProvider(RongContext context) {
        super(context);
    }
}
