package android.support.wearable.view;

/** Stand-in for the Wear view library's ImageReference (not served): an image by drawable id. */
public final class ImageReference {

    final int mResId;

    private ImageReference(int resId) {
        mResId = resId;
    }

    public static ImageReference forDrawable(int resId) {
        return new ImageReference(resId);
    }
}
