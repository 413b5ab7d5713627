package com.mellelia.android.components.ntstore.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A Gallery drawn as a cover flow: the centred item faces the viewer, the items beside it are
 * turned away and pushed back the further they are from the centre.
 */
public class CoverFlow3DGallery extends Gallery {

    private static final int MAX_ROTATION_ANGLE = 50;
    private static final int MAX_DEPTH = 200;

    private Camera mCamera = new Camera();

    public CoverFlow3DGallery(Context context) {
        this(context, null);
    }

    public CoverFlow3DGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        int childWidth = child.getWidth();
        if (childWidth == 0) {
            return false;
        }
        int galleryCenter = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
        int childCenter = child.getLeft() + childWidth / 2;
        // -1 for an item one width to the left of the centre, 1 for one to the right.
        float offset = Math.max(-1f, Math.min(1f, (float) (childCenter - galleryCenter) / childWidth));

        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);
        Matrix matrix = t.getMatrix();
        mCamera.save();
        mCamera.translate(0f, 0f, MAX_DEPTH * Math.abs(offset));
        mCamera.rotateY(-offset * MAX_ROTATION_ANGLE);
        mCamera.getMatrix(matrix);
        mCamera.restore();
        // turn around the child's centre, not its top left corner
        int halfWidth = childWidth / 2;
        int halfHeight = child.getHeight() / 2;
        matrix.preTranslate(-halfWidth, -halfHeight);
        matrix.postTranslate(halfWidth, halfHeight);
        return true;
    }
}
