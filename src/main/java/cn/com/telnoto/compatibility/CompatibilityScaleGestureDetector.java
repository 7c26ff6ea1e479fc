package cn.com.telnoto.compatibility;

/**
 * 缩放手势识别类，兼容低版本；CompatibilityScaleGestureListener.onScale把它传回给处理者。
 * Only the type is used so far.
 */
public class CompatibilityScaleGestureDetector {
}
