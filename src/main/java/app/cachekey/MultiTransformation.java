/*
 * Chains several Transformations into one, applying them in order and combining their cache-key
 * contributions. The constructor fixes an ordered list. updateDigest feeds each member's digest in
 * that order, so the same members in a different order give a different key. equals and hashCode
 * compare the list element by element. transform hands each output to the next member and returns
 * the last one.
 */
package app.cachekey;

import android.content.Context;

import com.bumptech.glide.load.engine.Resource;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public class MultiTransformation implements Transformation {

    private final Collection transformations;

    public MultiTransformation(Transformation... transformations) {
        if (transformations.length == 0) {
            throw new IllegalArgumentException("MultiTransformation must contain at least one Transformation");
        }
        this.transformations = Arrays.asList(transformations);
    }

    @Override
    public void updateDigest(MessageDigest messageDigest) {
        for (Iterator i = transformations.iterator() ; i.hasNext() ;)  {
            Transformation transformation = (Transformation) i.next();
            transformation.updateDigest(messageDigest);
        }
    }

    @Override
    public Resource transform(Context context, Resource resource, int outWidth, int outHeight) {
        Resource previous = resource;
        for (Iterator i = transformations.iterator() ; i.hasNext() ;)  {
            Transformation transformation = (Transformation) i.next();
            Resource transformed = transformation.transform(context, previous, outWidth, outHeight);
            // An intermediate result is recycled once it has been replaced, but never the caller's
            // input or the value this step just returned, which is still in use.
            if (previous != null && !previous.equals(resource) && !previous.equals(transformed)) {
                previous.recycle();
            }
            previous = transformed;
        }
        return previous;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MultiTransformation) {
            MultiTransformation other = (MultiTransformation) o;
            return transformations.equals(other.transformations);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return transformations.hashCode();
    }
}
