package cn.domob.offer.wall.data;

import android.content.Context;

/**
 * Stand-in for the Domob offer-wall SDK. Ad services are not rebuilt here: the wall has no ads
 * to offer, so it shows nothing and answers through the listener that it failed.
 */
public class DomobOfferWallManager {

    public interface AddWallListener {
        void onAddWallSucess();

        void onAddWallFailed(DomobOfferWallErrorInfo errorInfo);

        void onAddWallClose();
    }

    public DomobOfferWallManager(Context context) {
    }

    /**
     * Answers at once through the listener: no ads, nothing shown.
     */
    public void loadOfferWall(AddWallListener listener) {
        if (listener != null) {
            listener.onAddWallFailed(new DomobOfferWallErrorInfo("No ads"));
        }
    }
}
