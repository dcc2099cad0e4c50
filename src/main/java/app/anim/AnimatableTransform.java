/*
 * Holds a set of animatable transform properties as final fields, fixed by the constructor and
 * returned unchanged by plain getters. createContent hands the whole object to a new
 * TransformAnimation, which can then read the properties back through those getters.
 */
package app.anim;

import android.graphics.PointF;

import content.Content;
import keyframe.TransformAnimation;
import layer.BaseLayer;
import model.ContentModel;

public class AnimatableTransform implements ContentModel {
    private final AnimatablePathValue path;
    private final AnimatableValue<PointF, PointF> position;
    private final AnimatableRotationValue rotation;
    private final AnimatableFloatValue opacity;
    private final AnimatableSkewValue skew;
    private final AnimatableFloatValue anchor;
    private final AnimatableFloatValue startOpacity;
    private final AnimatableFloatValue endOpacity;
    private final AnimatableFloatValue scale;

    /**
     * Every property is null here, so code that reads an instance made this way through the
     * getters must handle null values.
     */
    public AnimatableTransform() {
        this(null, null, null, null, null, null, null, null, null);
    }

    /**
     * Arguments are stored as given, with no null checks. The caller's value objects are therefore
     * shared with this transform and with any animation made from it.
     */
    public AnimatableTransform(AnimatablePathValue path, AnimatableValue<PointF, PointF> position, AnimatableRotationValue rotation,
                               AnimatableFloatValue opacity, AnimatableSkewValue skew,
                               AnimatableFloatValue anchor, AnimatableFloatValue startOpacity,
                               AnimatableFloatValue endOpacity, AnimatableFloatValue scale) {
        this.path = path;
        this.position = position;
        this.rotation = rotation;
        this.opacity = opacity;
        this.skew = skew;
        this.anchor = anchor;
        this.startOpacity = startOpacity;
        this.endOpacity = endOpacity;
        this.scale = scale;
    }

    @Override
    public Content toContent(com.airbnb.lottie.f_2 composition, BaseLayer layer) {
        return null;
    }

    /**
     * Each call builds a new TransformAnimation over this same instance, so several animations
     * made from one transform see the same property objects.
     */
    public TransformAnimation createContent() {
        return new TransformAnimation(this);
    }

    public AnimatablePathValue getPath() {
        return path;
    }

    public AnimatableFloatValue getStartOpacity() {
        return startOpacity;
    }

    public AnimatableSkewValue getSkew() {
        return skew;
    }

    public AnimatableValue<PointF, PointF> getPosition() {
        return position;
    }

    public AnimatableFloatValue getOpacity() {
        return opacity;
    }

    public AnimatableRotationValue getRotation() {
        return rotation;
    }

    public AnimatableFloatValue getEndOpacity() {
        return endOpacity;
    }

    public AnimatableFloatValue getScale() {
        return scale;
    }

    public AnimatableFloatValue getAnchor() {
        return anchor;
    }
}
