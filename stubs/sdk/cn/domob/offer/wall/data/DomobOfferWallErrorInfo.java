package cn.domob.offer.wall.data;

/**
 * Stand-in for the Domob offer-wall SDK (an ad service, not rebuilt here): why the ad wall could
 * not be shown.
 */
public class DomobOfferWallErrorInfo {

    private String mErrorMessage;

    public DomobOfferWallErrorInfo(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return mErrorMessage;
    }
}
