/*
 * Declares intent extra keys for a notification id and an image URL, and refuses binding by
 * returning null from onBind.
 */
package quanevex.maskow.org.quanevex;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class LikeService extends Service {
    private static final String NOTIFICATION_ID_EXTRA = "notificationId";
    private static final String IMAGE_URL_EXTRA = "imageUrl";

    @Override
    public IBinder onBind(Intent intent) {
        return null;}
}
