/*
 * Callback interface receiving scale gestures from CompatibilityScaleGestureDetector and returning
 * a boolean.
 */
package cn.com.telnoto.compatibility;

/**
 * 缩放手势监听类，兼容低版本
 */

public interface CompatibilityScaleGestureListener {
    boolean onScale(CompatibilityScaleGestureDetector detector);
}
